/*
 * Java-callable wrappers over kotlinx.coroutines job helpers, where each $default variant decodes
 * an omission bit mask before forwarding.
 */
package app.coroutines;

import java.util.concurrent.CancellationException;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;

public final class JobKt {
    /**
     * Bit 0 of mask swaps the given exception for null; marker is unused.
     */
    public static void cancel$default(CoroutineContext context, CancellationException cancellationException, int mask, Object marker) {
        kotlinx.coroutines.JobKt.cancel(context, (mask & 1) != 0 ? null : cancellationException);
    }

    /**
     * With bit 0 set the new job has no parent; otherwise job becomes its parent.
     */
    public static CompletableJob attachHandle$default(Job job, int mask, Object marker) {
        return kotlinx.coroutines.JobKt.Job((mask & 1) != 0 ? null : job);
    }

    public final static CompletableJob attachHandle(Job job) {
        return kotlinx.coroutines.JobKt.Job(job);
    }

    public static final void cancel(CoroutineContext context, CancellationException cancellationException) {
        kotlinx.coroutines.JobKt.cancel(context, cancellationException);
    }

    public static final void cancelJob(Job job) {
        job.cancel(null);
    }

    /**
     * Throws CancellationException when the context holds a Job that is no longer active.
     */
    public final static void ensureActive(CoroutineContext context) {
        kotlinx.coroutines.JobKt.ensureActive(context);
    }
}
