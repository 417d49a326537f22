package unnamed;

import android.content.Context;

/**
 * Keeps the core process of a session running: a {@link CoreProcessThread} that {@link #reconnect()}
 * replaces by a fresh one. Only the current process reports its failure.
 */
public class ReconnectThread extends Thread {

    public final Context context;
    public final CoreProcessThread.FailureCallback failureCallback;
    private CoreProcessThread core;

    public ReconnectThread(Context context, CoreProcessThread.FailureCallback failureCallback) {
        this.context = context;
        this.failureCallback = failureCallback;
    }

    @Override
    public void run() {
        reconnect();
    }

    public synchronized void reconnect() {
        CoreProcessThread old = core;
        CoreProcessThread[] fresh = new CoreProcessThread[1];
        fresh[0] = new CoreProcessThread(context, () -> {
            if (current() == fresh[0]) {
                failureCallback.onFailure();
            }
        });
        core = fresh[0];
        if (old != null) {
            old.interrupt();
        }
        core.start();
    }

    private synchronized CoreProcessThread current() {
        return core;
    }

    @Override
    public void interrupt() {
        synchronized (this) {
            if (core != null) {
                core.interrupt();
                core = null;
            }
        }
        super.interrupt();
    }
}
