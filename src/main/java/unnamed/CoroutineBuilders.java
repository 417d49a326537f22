package unnamed;

public abstract class CoroutineBuilders {

    public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        AbstractChildJob coroutine;
        if (start.isLazy()) {
            coroutine = new DeferredCoroutine(newContext, block);
        } else {
            coroutine = new ActiveCoroutine(newContext, true);
        }

        coroutine.startWith(start, coroutine, block);
        return coroutine;
    }

    // Substitutes the default context and start for each bit set in the mask.
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int defaultsMask, Object unused) {
        if ((defaultsMask & 1) != 0) {
            context = Dispatchers.Default;
        }

        if ((defaultsMask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }

        return BuildersKt.launch(scope, context, start, block);
    }

    public static final Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
        CoroutineContext oldContext = continuation.getContext();
        CoroutineContext newContext = CoroutineContextKt.foldContexts(oldContext, context);
        ContextChecks.checkContext(newContext);
        Object result;
        if (newContext == oldContext) {
            ScopeCoroutine coroutine = new ScopeCoroutine(newContext, continuation);
            result = CoroutineIntrinsics.startUndispatched(coroutine, coroutine, block);
        } else if (Checks.areEqual(newContext.get(ContinuationInterceptor.Key), oldContext.get(ContinuationInterceptor.Key))) {
            DispatchedCoroutine coroutine = new DispatchedCoroutine(newContext, continuation);
            Object oldValue = ThreadContextKt.updateThreadContext(newContext, null);

            try {
                result = CoroutineIntrinsics.startUndispatched(coroutine, coroutine, block);
            } finally {
                ThreadContextKt.restoreThreadContext(newContext, oldValue);
            }
        } else {
            BlockingCoroutine coroutine = new BlockingCoroutine(newContext, continuation);
            CoroutineStartKt.startCoroutine(block, coroutine, coroutine, null, 4, null);
            result = coroutine.joinBlocking();
        }

        if (result == CoroutineMarkers.getCOROUTINE_SUSPENDED()) {
            DebugProbes.probeCoroutineSuspended(continuation);
        }

        return result;
    }
}
