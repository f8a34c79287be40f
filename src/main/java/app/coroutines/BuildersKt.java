/*
 * Java-callable forwarders to kotlinx.coroutines builders: starting a coroutine in a scope and
 * getting its Job back, and running a suspending block under another context, with a $default
 * entry point that fills in omitted arguments first.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class BuildersKt {
    /**
     * Bit 0 of mask picks the empty context and bit 1 the default start, so mask 3 ignores both
     * passed values; marker is never read.
     */
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2 block, int mask, Object marker) {
        // kotlinx' own launch$default is synthetic (not callable from Java): its defaults applied here
        return kotlinx.coroutines.BuildersKt.launch(coroutineScope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : coroutineStart, block);
    }

    /**
     * Being a suspending call seen from Java, the result may be the suspension marker rather than
     * a T when the block suspends.
     */
    public final static <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope,? super Continuation<? super T>,? extends Object> block, Continuation<? super T> continuation) {
        return kotlinx.coroutines.BuildersKt.withContext(context, block, continuation);
    }

    public static final Job launch(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2<? super CoroutineScope,? super Continuation<? super Unit>,? extends Object> block) {
        return kotlinx.coroutines.BuildersKt.launch(coroutineScope, context, coroutineStart, block);
    }
}
