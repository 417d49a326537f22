/*
 * Keeps the app's log lines and the VPN session state as static state shared across threads. log
 * stores lines in a capped list under a lock on that list. logStatus records the state name,
 * message and derived level in volatile fields, then pushes them to each status listener.
 * isEnabled and currentStatusCode read that level. The listener lists are copy-on-write, so
 * registering or removing during a notify loop doesn't disturb it, and a newly registered status
 * listener is sent the last state at once.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log and session state: log lines are kept (and written to logcat), state changes and
 * traffic go to the registered listeners, on the thread that reports them.
 */
public final class AppLogger {

    public interface StatusListener {
        void onVpnStatus(String process, String title, int statusTextId, ConnectionState state);
    }

    public interface TrafficListener {
        void updateTrafficStats(long down, long up, long bytesDown, long bytesUp);
    }

    private static final String TAG = "AppLogger";
    /**
     * When the buffer is full, the oldest line is dropped before the new one is added, so the size
     * never exceeds 1000.
     */
    private static final int MAX_LINES = 1000;
    private static final List<String> lines = new ArrayList<>();
    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<TrafficListener> trafficListeners = new CopyOnWriteArrayList<>();
    /**
     * These defaults stand until the first logStatus call. A listener registered before then
     * receives NOPROCESS, an empty message and NOT_CONNECTED.
     */
    private static volatile String lastState = "NOPROCESS";
    private static volatile String lastMessage = "";
    private static volatile ConnectionState level = ConnectionState.NOT_CONNECTED;

    private AppLogger() {
    }

    public static void log(String message) {
        synchronized (lines) {
            // The size check and the add sit under one lock, so concurrent callers can't push the
            // buffer past the cap.
            if (lines.size() == MAX_LINES) {
                lines.remove(0);
            }
            lines.add(message);
        }
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        log(message);
        // Error lines reach logcat twice: once at info level inside log, then again at error level
        // here.
        Log.e(TAG, message);
    }

    /** A new state of the session: logged and handed to the status listeners. */
    public static void logStatus(String state, String message) {
        lastState = state;
        lastMessage = message;
        // The level is derived from the state name here, so isEnabled and currentStatusCode follow
        // the latest state.
        level = levelOf(state);
        log(message);
        // Listeners run on the caller's thread in registration order. The copy-on-write iteration
        // lets a listener unregister itself during its own call.
        for (StatusListener listener : statusListeners) {
            notifyStatus(listener);
        }
    }

    // OpenVPN management state names; any other state is a session on its way
    private static ConnectionState levelOf(String state) {
        // A null state throws NullPointerException. For example, "CONNECTED" maps to CONNECTED,
        // "AUTH_FAILED" to NOT_CONNECTED, and any unlisted name such as "RECONNECTING" to
        // CONNECTING.
        switch (state) {
            case "CONNECTED":
                return ConnectionState.CONNECTED;
            case "NOPROCESS":
            case "EXITING":
            case "DISCONNECTED":
            case "AUTH_FAILED":
                return ConnectionState.NOT_CONNECTED;
            default:
                return ConnectionState.CONNECTING;
        }
    }

    /** Whether a session is on (connecting or connected). */
    public static boolean isEnabled() {
        return level != ConnectionState.NOT_CONNECTED;
    }

    /** Clears the log lines. */
    public static void reset() {
        synchronized (lines) {
            lines.clear();
        }
    }

    public static int currentStatusCode() {
        // The code follows the enum order: NOT_CONNECTED is 0, CONNECTING is 1 and CONNECTED is 2.
        // statusStringId takes the same code.
        return level.ordinal();
    }

    public static int statusStringId(int code) {
        // A code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        switch (ConnectionState.values()[code]) {
            case CONNECTED:
                return StringRes.connectedTicker;
            case CONNECTING:
                return StringRes.connectingMessage;
            default:
                return StringRes.disconnectedMessage;
        }
    }

    private static void notifyStatus(StatusListener listener) {
        listener.onVpnStatus(lastState, lastMessage, statusStringId(level.ordinal()), level);
    }

    public static void registerStatusListener(StatusListener listener) {
        // A duplicate registration, judged by equals, is ignored and gets no second initial call.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
            // The new listener learns the current state right away, without waiting for the next
            // logStatus.
            notifyStatus(listener);
        }
    }

    public static void unregisterStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerTrafficListener(TrafficListener listener) {
        // Unlike status listeners, traffic listeners are not notified when they register.
        if (!trafficListeners.contains(listener)) {
            trafficListeners.add(listener);
        }
    }

    public static void unregisterTrafficListener(TrafficListener listener) {
        trafficListeners.remove(listener);
    }
}
