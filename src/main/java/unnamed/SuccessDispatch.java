/*
 * Main-dispatcher step of PageFetcher's fetch task that routes the fetched text to the listener.
 * Text starting with a decoded prefix goes to onSuccess, and anything else goes to onFailure. It
 * runs in one step without suspending.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.StringsKt;

public final class SuccessDispatch extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;

    public final String text;

    public final PageFetcher fetcher;

    /**
     * Text and fetcher are kept so create can copy them into each new instance bound to a
     * continuation.
     */
    public SuccessDispatch(String text, PageFetcher fetcher, Continuation continuation) {
        super(2, continuation);
        this.text = text;
        this.fetcher = fetcher;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SuccessDispatch(this.text, this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Only state 0 exists, so a resume with any other label is rejected.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        // The prefix match is case-sensitive: if the prefix were "abc", "abcdef" would go to
        // onSuccess and "ABCdef" to onFailure.
        if (StringsKt.startsWith(this.text, StringDecoder.decode("", ""), false)) {
            PageFetcher.accessListener(this.fetcher).onSuccess(this.text);
        } else {
            PageFetcher.accessListener(this.fetcher).onFailure(this.text);
        }

        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return runSuspend((CoroutineScope) value, (Continuation) continuation);
    }

    public final Object runSuspend(CoroutineScope coroutineScope, Continuation continuation) {
        // Each run starts from a fresh copy at label 0, carrying the same text and fetcher.
        return ((SuccessDispatch) this.create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
