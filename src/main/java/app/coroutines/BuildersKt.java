package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class BuildersKt {
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2 block, int mask, Object marker) {
        return CoroutineBuilders.launch$default(coroutineScope, context, coroutineStart, block, mask, marker);
    }

    public final static <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope,? super Continuation<? super T>,? extends Object> block, Continuation<? super T> continuation) {
        return CoroutineBuilders.withContext(context, block, continuation);
    }

    public static final Job launch(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2<? super CoroutineScope,? super Continuation<? super Unit>,? extends Object> block) {
        return CoroutineBuilders.launch(coroutineScope, context, coroutineStart, block);
    }
}
