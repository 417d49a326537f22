package unnamed;

public abstract class ErrorHandler extends BaseSubscriber implements ErrorCallback {
    public abstract void onError(Throwable th);
}
