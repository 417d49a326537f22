/*
 * Base type for receivers that are given a Throwable through onError.
 */
package unnamed;

public abstract class ErrorHandler {
    public abstract void onError(Throwable th);
}
