package app.coroutines;

import java.util.concurrent.CancellationException;
import kotlin.coroutines.CoroutineContext;

public final class JobKt {
    public static void cancel$default(CoroutineContext context, CancellationException cancellationException, int mask, Object marker) {
        JobKernel.cancel$default(context, cancellationException, mask, marker);
    }

    public static JobHandle attachHandle$default(Job job, int mask, Object marker) {
        return JobKernel.attachHandle$default(job, mask, marker);
    }

    public final static JobHandle attachHandle(Job job) {
        return JobKernel.attachHandle(job);
    }

    public static final void cancel(CoroutineContext context, CancellationException cancellationException) {
        JobKernel.cancel(context, cancellationException);
    }

    public static final void cancelJob(Job job) {
        JobKernel.cancelJob(job);
    }

    public final static void ensureActive(CoroutineContext context) {
        JobKernel.ensureActive(context);
    }
}
