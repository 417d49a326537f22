package unnamed;

public final class FailureDispatch extends Zl implements ta {
    public int label;

    public final PageFetcher fetcher;

    public FailureDispatch(PageFetcher fetcher, Y5 continuation) {
        super(2, continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object h(Object result) {
        Hb.c();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.a("", ""));
        }
        Dj.b(result);
        PageFetcher.accessListener(this.fetcher).onSuccess(StringDecoder.a("", ""));
        return ho.a;
    }

    @Override
    public final Y5 a(Object value, Y5 continuation) {
        return new FailureDispatch(this.fetcher, continuation);
    }

    @Override
    public Object j(Object value, Object continuation) {
        return runSuspend((l6) value, (Y5) continuation);
    }

    public final Object runSuspend(l6 coroutineScope, Y5 continuation) {
        return ((FailureDispatch) this.a(coroutineScope, continuation)).h(ho.a);
    }
}
