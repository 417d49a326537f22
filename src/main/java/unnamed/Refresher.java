package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the two values the settings screen shows (the cipher seed and the text key made from this
 * device) off the main thread, then tells the listener on the main thread.
 */
public class Refresher {

    public interface Listener {
        void onSuccess();

        void onFailure();
    }

    private final Context context;
    private Listener listener;

    public Refresher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            try {
                FileHelper.refreshCipherSeed(context);
                FileHelper.refreshTextKey(context);
                ok = true;
            } catch (Throwable t) {
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> {
                if (listener == null) return;
                if (success) listener.onSuccess();
                else listener.onFailure();
            });
        }).start();
    }
}
