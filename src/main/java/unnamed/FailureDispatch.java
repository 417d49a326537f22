/*
 * Suspend block that PageFetcher's fetch task runs on the main dispatcher after its fetch path
 * throws a non-cancellation exception. It hands a fixed decoded string to the fetcher's listener
 * through onSuccess. It never suspends, so its single state runs once and returns Unit.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FailureDispatch extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;

    public final PageFetcher fetcher;

    public FailureDispatch(PageFetcher fetcher, Continuation continuation) {
        super(2, continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Only state 0 exists, so an instance resumed with any other label is rejected.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        PageFetcher.accessListener(this.fetcher).onSuccess(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FailureDispatch(this.fetcher, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return runSuspend((CoroutineScope) value, (Continuation) continuation);
    }

    public final Object runSuspend(CoroutineScope coroutineScope, Continuation continuation) {
        // create builds a fresh instance bound to the given continuation, so each invocation
        // starts its own state machine at label 0.
        return ((FailureDispatch) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
