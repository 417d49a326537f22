/*
 * Java entry points for kotlinx.coroutines builders: launch forwards to the library, with an
 * overload that fills in defaults from a bit mask. withContext merges the caller's context with
 * the given one and picks one of three ways to start the block. It returns either the block's
 * value or the suspension marker, and with the marker the caller's continuation resumes later.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DispatchedCoroutine;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.intrinsics.CancellableKt;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

public abstract class CoroutineBuilders {

    public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
        return BuildersKt.launch(scope, context, start, block);
    }

    // Substitutes the default context and start for each bit set in the mask.
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int defaultsMask, Object unused) {
        // Bit 1 selects the empty context and bit 2 the default start, so mask 3 replaces both.
        if ((defaultsMask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }

        if ((defaultsMask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }

        return BuildersKt.launch(scope, context, start, block);
    }

    public static final Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
        CoroutineContext oldContext = continuation.getContext();
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(oldContext, context);
        // Throws at once if the merged context's job is already cancelled, before the block runs.
        JobKt.ensureActive(newContext);
        Object result;
        // With an unchanged context, the block runs in place without dispatching.
        if (newContext == oldContext) {
            ScopeCoroutine coroutine = new ScopeCoroutine(newContext, continuation);
            result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
        } else if (Intrinsics.areEqual(newContext.get(ContinuationInterceptor.Key), oldContext.get(ContinuationInterceptor.Key))) {
            // With the same interceptor but other elements, the block runs undispatched under the
            // new thread-context values, and the finally restores the old ones even if the block
            // throws.
            UndispatchedCoroutine coroutine = new UndispatchedCoroutine(newContext, continuation);
            Object oldValue = ThreadContextKt.updateThreadContext(newContext, null);

            try {
                result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
            } finally {
                ThreadContextKt.restoreThreadContext(newContext, oldValue);
            }
        } else {
            // A different interceptor means dispatching; the result read afterwards is a finished
            // value or the suspension marker.
            DispatchedCoroutine coroutine = new DispatchedCoroutine(newContext, continuation);
            CancellableKt.startCoroutineCancellable(block, coroutine, coroutine);
            result = coroutine.getResult$kotlinx_coroutines_core();
        }

        // Debug probes hear of a suspension only when the caller will be resumed later.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        return result;
    }
}
