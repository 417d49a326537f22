package unnamed;

public final class SuccessDispatch extends Zl implements ta {
    public int label;

    public final String text;

    public final PageFetcher fetcher;

    public SuccessDispatch(String text, PageFetcher fetcher, Y5 continuation) {
        super(2, continuation);
        this.text = text;
        this.fetcher = fetcher;
    }

    @Override
    public final Y5 a(Object value, Y5 continuation) {
        return new SuccessDispatch(this.text, this.fetcher, continuation);
    }

    @Override
    public final Object h(Object result) {
        Hb.c();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.a("", ""));
        }
        Dj.b(result);
        if (Nl.B(this.text, StringDecoder.a("", ""), false, 2, null)) {
            PageFetcher.accessListener(this.fetcher).onSuccess(this.text);
        } else {
            PageFetcher.accessListener(this.fetcher).onFailure(this.text);
        }

        return ho.a;
    }

    @Override
    public Object j(Object value, Object continuation) {
        return runSuspend((l6) value, (Y5) continuation);
    }

    public final Object runSuspend(l6 coroutineScope, Y5 continuation) {
        return ((SuccessDispatch) this.a(coroutineScope, continuation)).h(ho.a);
    }
}
