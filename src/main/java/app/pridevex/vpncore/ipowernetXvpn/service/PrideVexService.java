/*
 * Runs a foreground Android service that starts, reconnects and stops a tunnel for the mode read
 * from VpnPrefs, driven by the Intent actions handled in onStartCommand. A start request registers
 * with AppLogger, posts the foreground notification, takes a partial wake lock and sends a handler
 * message whose code is chosen by the current mode. handleMessage turns that code into a helper
 * thread, a listener call or a V2Ray service start. The static serviceRunning and stopRequested
 * flags, together with AppLogger.isEnabled, gate many steps through isRunning. stopVpn clears
 * those flags, stops the tunnel and the helper threads, and then removes the notification on a
 * background thread.
 */
package app.pridevex.vpncore.ipowernetXvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import com.belvetec.ang.util.SpeedtestUtil;
import com.belvetec.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.Alphabet;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.ConnectionState;
import unnamed.DeviceInfo;
import unnamed.DrawableIds;
import androidx.core.app.NotificationCompat;
import unnamed.FileHelper;
import unnamed.HttpPageClient;
import unnamed.NotificationSetup;
import unnamed.CoreProcessThread;
import unnamed.ReconnectThread;
import unnamed.ShadowsocksService;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.TrafficMonitor;
import androidx.core.content.ContextCompat;
import unnamed.VpnPrefs;

/**
 * Handler.Callback lets the handler built in onCreate route messages to handleMessage. The two
 * listener interfaces let AppLogger push status and traffic changes that rewrite the notification.
 */
public class PrideVexService extends Service implements Handler.Callback,
        StringConstants,
        AppLogger.StatusListener,
        AppLogger.TrafficListener {

    /**
     * These actions are matched in onStartCommand. ACTION_RECONNECT and ACTION_STOP are also what
     * the notification buttons send back to this service.
     */
    public static final String ACTION_START = StringDecoder.decode("", "");
    public static final String ACTION_STOP = StringDecoder.decode("", "");
    public static final String ACTION_RECONNECT = StringDecoder.decode("", "");
    public static final String ACTION_START_OPENVPN = StringDecoder.decode("", "");
    /**
     * The same id is given to both the builder and the channel, so notifications land in the
     * channel created in startNotificationBuilder.
     */
    public static final String CHANNEL_ID = StringDecoder.decode("", "");

    /**
     * These flags are static, so the whole process sees them. A start sets serviceRunning true and
     * stopRequested false, and stopVpn inverts both; a true stopRequested makes reconnectVpn and
     * dispatchStopMessage do nothing.
     */
    public static boolean serviceRunning = false;
    public static boolean stopRequested = false;
    /**
     * Reread from settings.getDeviceSummary on every non-null action. Many methods call equals on
     * it, so they need onStartCommand to have handled such an action first.
     */
    public static String currentMode;
    /**
     * True only while the last status from onVpnStatus was CONNECTED. It enables traffic text in
     * updateTrafficStats and drops the prefix in updateNotification.
     */
    public static boolean speedMode = false;
    /**
     * Reason text passed in with stop and reconnect requests. reconnectVpn and stopVpn compare it
     * with resource strings to pick a status line, so it must be non-null when they run; a start
     * resets it to an empty string.
     */
    public static String lastMessage;

    public interface OpenVpnListener { void startOpenVPN(); }

    /**
     * notify, startForeground and cancel all use this id, so they act on the same single
     * notification.
     */
    public final int notificationId = 123;
    /**
     * Message codes compared against msg.what in handleMessage. They are instance fields, not
     * constants, so they cannot serve as switch case labels.
     */
    public int MSG_OPENVPN = 0;
    public int MSG_CONNECT = 1;
    public int MSG_V2RAY = 2;
    public int MSG_PING = 3;
    public int MSG_WATCHDOG = 4;

    public NotificationCompat.Builder notificationBuilder = null;
    public Handler handler;
    public HttpPageClient configFetcher;
    public ShadowsocksService timerThread;
    public SharedPreferences prefs;
    public VpnPrefs settings;
    /**
     * Each thread field holds only the latest instance. The start methods interrupt the previous
     * one before replacing it, and interruptThreads clears all of them.
     */
    public Thread speedThread;
    public CoreProcessThread watchdogThread;
    public ReconnectThread reconnectThread;
    public OpenVpnListener listener;
    public PowerManager.WakeLock wakeLock;
    public NotificationManager notificationManager;
    /**
     * Counts passes of the ping loop in startSpeedCheck. It is reset when the check starts and
     * again when the loop ends.
     */
    public int retryCount = 0;

    public class LocalBinder extends Binder {
        public PrideVexService getService() { return PrideVexService.this; }
    }

    /**
     * Each bind returns a new LocalBinder, but every one hands back this same service instance, so
     * a bound client can call setOpenVpnListener directly.
     */
    @Override public IBinder onBind(Intent intent) { return new LocalBinder(); }

    /**
     * handleMessage calls the listener without a null check, so it must be set before an
     * MSG_OPENVPN message is handled.
     */
    public void setOpenVpnListener(OpenVpnListener openVpnListener) { listener = openVpnListener; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a START_STICKY restart can deliver, only logs a message. An intent
        // with no action does the same.
        if (intent != null) {
            String action = intent.getAction();
            BaseBundle extras = intent.getExtras();
            if (action != null) {
                // Refreshing settings and mode on every action means a mode change between
                // commands is picked up.
                settings = VpnPrefs.getInstance(this);
                currentMode = settings.getDeviceSummary();
                if (action.equals(ACTION_START)) {
                    // Order matters here. serviceRunning must be true before dispatchStartMessage,
                    // because that method does nothing unless isRunning holds.
                    lastMessage = "";
                    AppLogger.registerStatusListener(this);
                    AppLogger.registerTrafficListener(this);
                    startNotificationBuilder();
                    serviceRunning = true;
                    stopRequested = false;
                    settings.showNetworkWarning();
                    acquireWakeLock();
                    dispatchStartMessage();
                    // new Handler() binds to the looper of the calling thread. After 8000 ms, if
                    // still running, the health check is scheduled, which waits another 15000 ms,
                    // so fetchConfig runs about 23 s after the start.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isRunning()) { PrideVexService.this.scheduleHealthCheck(); }
                        }
                    }, 8000);
                } else if (action.equals(ACTION_STOP)) {
                    // The reason is stored before stopVpn so that stopVpn can choose between the
                    // stop-reason and disconnected status lines.
                    if (extras != null) { lastMessage = extras.getString(StringDecoder.decode("", "")); }
                    stopVpn();
                } else if (action.equals(ACTION_RECONNECT)) {
                    // When extras are present, reconnectVpn runs without a network check here.
                    // When extras are absent, nothing happens unless the device reports a
                    // connected network.
                    if (extras != null) {
                        lastMessage = extras.getString(StringDecoder.decode("", ""));
                        reconnectVpn();
                    } else if (DeviceInfo.isNetworkConnected(this)) {
                        if (isRunning()) {
                            AppLogger.reset();
                            AppLogger.logStatus(StringDecoder.decode("", ""),
                                    getResources().getString(AppResources.reconnectingMessage));
                        }
                        // In one mode, while running, the restart is delegated to OpenVPNService.
                        // Otherwise the reconnecting text becomes the reason for reconnectVpn.
                        if (currentMode.equals(StringDecoder.decode("", "")) && isRunning()) {
                            startService(new Intent(this, OpenVPNService.class)
                                    .setAction(StringDecoder.decode("", "")));
                        } else {
                            lastMessage = getResources().getString(AppResources.reconnectingMessage);
                            reconnectVpn();
                        }
                    }
                } else if (action.equals(ACTION_START_OPENVPN)) {
                    // Starts OpenVPNService with a true boolean extra, then launches the watchdog
                    // through the handler, so the isCustomServer check in handleMessage still
                    // applies.
                    startService(new Intent(this, OpenVPNService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""), true));
                    showMessage(getResources().getString(AppResources.reconnectingMessage));
                    handler.sendEmptyMessage(MSG_WATCHDOG);
                } else if (action.equals(StringDecoder.decode("", ""))) {
                    if (currentMode.equals(StringDecoder.decode("", ""))) {
                        if (extras != null) {
                            lastMessage = extras.getString(StringDecoder.decode("", ""));
                        }
                        stopVpn();
                    }
                } else if (action.equals(StringDecoder.decode("", ""))) {
                    startConnection();
                }
            } else { showMessage(StringDecoder.decode("", "")); }
        } else { showMessage(StringDecoder.decode("", "")); }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null-intent case above exists.
        return START_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When isCustomServer is true, no code runs and true is returned, so the message counts as
        // handled. Otherwise each known code runs its step and returns false, which lets Handler's
        // own handleMessage run; on a plain Handler that does nothing. Unknown codes also return
        // true.
        if (!settings.isCustomServer()) {
            int what = msg.what;
            if (what == MSG_OPENVPN) { listener.startOpenVPN(); return false; }
            if (what == MSG_CONNECT) { startReconnectThread(); return false; }
            if (what == MSG_V2RAY) {
                // Any failure starting the V2Ray service stops the whole VPN.
                try { Utils.startV2RayService(this); } catch (Exception e) { stopVpn(); }
                return false;
            }
            if (what == MSG_PING) { startTimerThread(); return false; }
            if (what == MSG_WATCHDOG) { startWatchdog(); return false; }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The new policy permits network access on the thread calling onCreate, so network calls
        // made there do not raise StrictMode's network-on-main-thread error.
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        // Bound to the looper of the creating thread, so handleMessage runs on that thread.
        handler = new Handler(this);
        prefs = PrideVexApplication.getPreferences();
        settings = VpnPrefs.getInstance(this);
        // The cast requires the decoded name to select the notification service.
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    }

    public final void addNotificationActions(NotificationCompat.Builder builder) {
        // PendingIntents built on Android 12 and later must declare mutability, so FLAG_IMMUTABLE
        // is used there. Both intents share request code 0 but differ by action, so they stay
        // distinct PendingIntents.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent reconnectIntent = PendingIntent.getService(
                this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_RECONNECT), flags);
        PendingIntent stopIntent = PendingIntent.getService(
                this, 0, new Intent(this, PrideVexService.class).setAction(ACTION_STOP), flags);
        builder.addAction(DrawableIds.iconConnected, StringDecoder.decode("", ""), reconnectIntent);
        builder.addAction(DrawableIds.iconDisconnected, StringDecoder.decode("", ""), stopIntent);
    }

    /**
     * Any state other than CONNECTED maps to the disconnected icon.
     */
    public final int iconFor(ConnectionState state) {
        return state.equals(ConnectionState.CONNECTED)
                ? DrawableIds.iconConnected : DrawableIds.iconDisconnected;
    }

    /**
     * Logs the connecting status, then picks a start step from the mode and
     * settings.getStatusCode. Branches are tested in order, so a mode whose status code is 3 or 4
     * goes to the watchdog in the first branch even if a later branch tests the same mode string.
     * The final else chooses between the watchdog and the OpenVPN listener using
     * isDisconnectAllowed.
     */
    public final void dispatchStartMessage() {
        AppLogger.logStatus(StringDecoder.decode("", ""), getResources().getString(AppResources.connectingMessage));
        if (isRunning()) {
            if ((currentMode.equals(StringDecoder.decode("", "")) && settings.getStatusCode() == 3)
                    || (currentMode.equals(StringDecoder.decode("", "")) && settings.getStatusCode() == 4)) {
                showMessage(getResources().getString(AppResources.connectingMessage));
                handler.sendEmptyMessage(MSG_WATCHDOG);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                showMessage(getResources().getString(AppResources.connectingMessage));
                handler.sendEmptyMessage(MSG_CONNECT);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                showMessage(getResources().getString(AppResources.connectingMessage));
                if (settings.getStatusCode() == 6) {
                    // With status code 6, startWatchdog is posted directly after 300 ms. This
                    // skips handleMessage, so the isCustomServer check is not applied on this
                    // path.
                    handler.postDelayed(new Runnable() {
                        @Override public void run() { PrideVexService.this.startWatchdog(); }
                    }, 300);
                } else {
                    handler.sendEmptyMessage(MSG_CONNECT);
                }
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                // The same connecting and three setup lines are logged before the ping or V2Ray
                // step is sent, as in the next branch.
                showMessage(getResources().getString(AppResources.connectingMessage));
                showMessage(getResources().getString(AppResources.setupFirstMessage));
                showMessage(getResources().getString(AppResources.setupSecondMessage));
                showMessage(getResources().getString(AppResources.setupThirdMessage));
                handler.sendEmptyMessage(MSG_PING);
            } else if (currentMode.equals(StringDecoder.decode("", ""))) {
                showMessage(getResources().getString(AppResources.connectingMessage));
                showMessage(getResources().getString(AppResources.setupFirstMessage));
                showMessage(getResources().getString(AppResources.setupSecondMessage));
                showMessage(getResources().getString(AppResources.setupThirdMessage));
                handler.sendEmptyMessage(MSG_V2RAY);
            } else {
                handler.sendEmptyMessage(settings.isDisconnectAllowed() ? MSG_WATCHDOG : MSG_OPENVPN);
            }
        }
    }

    /**
     * Called from the timer thread's stop callback. It re-sends MSG_PING or MSG_V2RAY for two
     * modes, logs a no-network line when offline, and does nothing after a stop or for other
     * modes.
     */
    public final void dispatchStopMessage() {
        if (!stopRequested && isRunning()) {
            if (!DeviceInfo.isNetworkConnected(this)) {
                showMessage(getResources().getString(AppResources.noNetworkMessage));
            } else {
                try {
                    String s = currentMode;
                    // This is a string switch in if form. The hash code narrows the candidate and
                    // equals confirms it, so type stays -1 unless both match.
                    int code = s.hashCode();
                    int type = -1;
                    if (code != 350031494) {
                        if (code == 1349584339 && s.equals(StringDecoder.decode("", ""))) { type = 1; }
                    } else if (s.equals(StringDecoder.decode("", ""))) { type = 0; }
                    if (type == 0) {
                        showMessage(getResources().getString(AppResources.setupFirstMessage));
                        showMessage(getResources().getString(AppResources.setupSecondMessage));
                        showMessage(getResources().getString(AppResources.setupThirdMessage));
                        handler.sendEmptyMessage(MSG_PING);
                    } else if (type == 1) {
                        showMessage(getResources().getString(AppResources.setupFirstMessage));
                        showMessage(getResources().getString(AppResources.setupSecondMessage));
                        showMessage(getResources().getString(AppResources.setupThirdMessage));
                        handler.sendEmptyMessage(MSG_V2RAY);
                    }
                } catch (Exception e) {
                    stopVpn();
                }
            }
        }
    }

    /**
     * For two modes only a message is logged. For the rest, startTunnelService(false) first sends
     * the tunnel its non-start action, and then the network and proxy checks decide what follows.
     * If the network is connected but the proxy is off, that tunnel action is the only effect.
     */
    public final void reconnectVpn() {
        if (!stopRequested && isRunning()) {
            if (Objects.equals(currentMode, StringDecoder.decode("", ""))
                    || Objects.equals(currentMode, StringDecoder.decode("", ""))) {
                showMessage(StringDecoder.decode("", ""));
            } else {
                startTunnelService(false);
                if (!DeviceInfo.isNetworkConnected(this)) {
                    AppLogger.logStatus(StringDecoder.decode("", ""),
                            getResources().getString(AppResources.noNetworkMessage));
                    showMessage(getResources().getString(AppResources.noNetworkMessage));
                } else if (DeviceInfo.isNetworkConnected(this) && settings.isProxyEnabled()) {
                    // The three comparisons are independent; each logs a status line only when
                    // lastMessage equals that resource text.
                    if (lastMessage.equals(getResources().getString(AppResources.noNetworkMessage))) {
                        AppLogger.logStatus(StringDecoder.decode("", ""),
                                getResources().getString(AppResources.noNetworkMessage));
                    }
                    if (lastMessage.equals(getResources().getString(AppResources.reconnectReasonMessage))) {
                        AppLogger.logStatus(StringDecoder.decode("", ""),
                                getResources().getString(AppResources.reconnectReasonMessage));
                    }
                    if (lastMessage.equals(getResources().getString(AppResources.reconnectingMessage))) {
                        AppLogger.logStatus(StringDecoder.decode("", ""),
                                getResources().getString(AppResources.reconnectingMessage));
                    }
                    // An empty reason falls back to the reconnecting text, so some line is always
                    // shown.
                    showMessage(lastMessage.isEmpty() ? getResources().getString(AppResources.reconnectingMessage) : lastMessage);
                    try {
                        String s = currentMode;
                        int code = s.hashCode();
                        int type = -1;
                        // Types 2 and 3 reuse the existing reconnect thread. If none has been
                        // started, nothing restarts for those modes.
                        switch (code) {
                            case -1724001843:
                                if (s.equals(StringDecoder.decode("", ""))) { type = 3; }
                                break;
                            case 350031494:
                                if (s.equals(StringDecoder.decode("", ""))) { type = 0; }
                                break;
                            case 1349584339:
                                if (s.equals(StringDecoder.decode("", ""))) { type = 1; }
                                break;
                            case 2035869678:
                                if (s.equals(StringDecoder.decode("", ""))) { type = 2; }
                                break;
                        }
                        if (type == 0) {
                            showMessage(getResources().getString(AppResources.setupFirstMessage));
                            showMessage(getResources().getString(AppResources.setupSecondMessage));
                            showMessage(getResources().getString(AppResources.setupThirdMessage));
                            handler.sendEmptyMessage(MSG_PING);
                        } else if (type == 1) {
                            showMessage(getResources().getString(AppResources.setupFirstMessage));
                            showMessage(getResources().getString(AppResources.setupSecondMessage));
                            showMessage(getResources().getString(AppResources.setupThirdMessage));
                            handler.sendEmptyMessage(MSG_V2RAY);
                        } else if (type == 2 || type == 3) {
                            if (reconnectThread != null) { reconnectThread.reconnect(); }
                        }
                    } catch (Exception e2) {
                        stopVpn();
                    }
                }
            }
        }
    }

    /**
     * Interrupting the old thread only requests a stop, so it may still run briefly after its
     * replacement starts. The new thread calls dispatchStopMessage when it signals a stop.
     */
    public final void startTimerThread() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        timerThread = new ShadowsocksService(this, new ShadowsocksService.StopCallback() {
            @Override public void stop() { PrideVexService.this.dispatchStopMessage(); }
        });
        timerThread.start();
    }

    public final void startWatchdog() {
        if (watchdogThread != null) {
            watchdogThread.interrupt();
            watchdogThread = null;
        }
        // The watchdog's callback stops the whole VPN.
        watchdogThread = new CoreProcessThread(this, this::stopVpn);
        watchdogThread.start();
    }

    /**
     * Sets a preference flag before starting the ping loop. Failures, including the not-running
     * exception from startSpeedCheck, are logged and not rethrown.
     */
    public final void startConnection() {
        if (isRunning()) {
            prefs.edit()
                    .putBoolean(StringDecoder.decode("", ""), true).apply();
            try { startSpeedCheck(); }
            catch (Exception e) {
                AppLogger.log(StringDecoder.decode("", "") + e.getMessage());
            }
        }
    }

    /**
     * The interval is read once here, so a later change takes effect only on the next start. The
     * loop runs while isRunning holds, which is why stopVpn clearing serviceRunning also ends it.
     */
    public final void startSpeedCheck() throws Exception {
        retryCount = 0;
        final int interval = settings.getPingInterval();
        if (!isRunning()) { throw new Exception(); }
        AppLogger.log(StringDecoder.decode("", ""));
        speedThread = new Thread() {
            public void run() {
                while (isRunning()) {
                    retryCount++;
                    // The limit check only runs while the flag reads true, and only then is the
                    // stored string parsed, so it must hold a decimal integer. With a limit of 3,
                    // the third pass exits before pinging.
                    if (prefs
                            .getBoolean(StringDecoder.decode("", ""), false)
                            && retryCount == Integer.parseInt(prefs
                            .getString(StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")))) {
                        AppLogger.log(StringDecoder.decode("", ""));
                        interrupt();
                        // The field is cleared only if it still points at this thread, so a newer
                        // speed thread is not dropped.
                        if (speedThread == this) speedThread = null;
                        break;
                    }
                    try { pingOnce(); }
                    catch (InterruptedException e) { break; }
                }
                // These run after any exit from the loop: the counter is reset, the flag is set
                // back to true, and a line is logged.
                retryCount = 0;
                prefs.edit()
                        .putBoolean(StringDecoder.decode("", ""), true).apply();
                AppLogger.log(StringDecoder.decode("", ""));
            }

            // Synchronized on the anonymous thread object, so only this loop contends for it.
            private synchronized void pingOnce() throws InterruptedException {
                try {
                    long ping = SpeedtestUtil.getPing(
                            prefs.getString(
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")),
                            String.valueOf(settings.getPingInterval()));
                    // Picks one of two formats. For example, 120 uses the first, while 450, 0, 1
                    // or -1 use the second.
                    String result = (ping < 400 && ping != 0
                            && ping != 1 && ping != -1)
                            ? StringDecoder.decode("", "") + ping + StringDecoder.decode("", "")
                            : StringDecoder.decode("", "") + ping + StringDecoder.decode("", "");
                    prefs.edit()
                            .putBoolean(StringDecoder.decode("", ""), false).apply();
                    AppLogger.log(result);
                } catch (Exception e) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                }
                // An interval of 0 returns at once, so pings run back to back with no pause. An
                // interval of 5 sleeps 5000 ms; multiplying by 1000L avoids int overflow.
                if (interval == 0) { return; }
                if (interval <= 0) {
                    AppLogger.log(StringDecoder.decode("", ""));
                    throw new InterruptedException();
                }
                Thread.sleep(interval * 1000L);
            }
        };
        speedThread.start();
    }

    /**
     * Teardown runs on a new thread, so stopVpn returns before the notification is removed.
     */
    public final void scheduleTeardown() {
        new Thread(new Runnable() {
            @Override public void run() { PrideVexService.this.teardown(); }
        }).start();
    }

    public final void teardown() {
        // The STOP_FOREGROUND_REMOVE form exists from API 24; older versions use the boolean form.
        // Unregistering afterwards stops AppLogger events from calling updateNotification, which
        // would post the notification and call startForeground again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { stopForeground(STOP_FOREGROUND_REMOVE); }
        else { stopForeground(true); }
        notificationManager.cancel(notificationId);
        AppLogger.unregisterStatusListener(this);
        AppLogger.unregisterTrafficListener(this);
    }

    /**
     * With true, Android 8 and later need startForegroundService for the tunnel, and that service
     * must then enter the foreground itself. With false, a different action is sent through plain
     * startService. Failures are only logged.
     */
    public void startTunnelService(boolean start) {
        try {
            Intent intent = new Intent(getApplicationContext(), VPNTunnelService.class);
            if (start) {
                intent.setAction(StringDecoder.decode("", ""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getApplicationContext(), intent);
                    return;
                }
                startService(intent);
            } else {
                intent.setAction(StringDecoder.decode("", ""));
                startService(intent);
            }
        } catch (Exception e) {
            showMessage(StringDecoder.decode("", ""));
        }
    }

    /**
     * All status text passes through here, so settings must already be loaded, which onCreate
     * does, and message must be non-null.
     */
    public void showMessage(String message) {
        String logKey = settings.resolveKey(StringConstants.LOG_KEY);
        String authUser = settings.resolveKey(StringConstants.AUTH_USER);
        // A line that holds all hidden values is not logged
        if (!message.contains(StringDecoder.decode("", ""))
                || !message.contains(logKey)
                || !message.contains(authUser)) {
            AppLogger.log(message.trim());
        }
    }

    /**
     * Logs the stopped line only if the VPN was running, then clears the flags so isRunning turns
     * false for the helper loops. A second call skips that line but repeats every later step.
     */
    public final void stopVpn() {
        if (isRunning()) {
            showMessage(String.format(StringDecoder.decode("", ""),
                    getResources().getString(AppResources.appName),
                    getResources().getString(AppResources.stoppedLabel)));
        }
        serviceRunning = false;
        stopRequested = true;
        releaseWakeLock();
        // Traffic counters are zeroed so the next session starts from nothing.
        TrafficMonitor.getInstance().getStats().reset();
        startTunnelService(false);
        if (currentMode.equals(StringDecoder.decode("", ""))) {
            try { Utils.stopV2RayService(this); }
            catch (Exception e) {}
        }
        if (currentMode.equals(StringDecoder.decode("", ""))) {
            startService(new Intent(this, OpenVPNService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""), true));
        }
        // The helper threads are interrupted off the calling thread, so stopVpn does not wait on
        // them.
        new Thread(new Runnable() {
            @Override public void run() { PrideVexService.this.interruptThreads(); }
        }).start();
        // lastMessage must be non-null here. It chooses between the stop-reason and disconnected
        // status lines.
        if (lastMessage.equals(getResources().getString(AppResources.stopReasonMessage))) {
            AppLogger.logStatus(StringDecoder.decode("", ""),
                    getResources().getString(AppResources.stopReasonMessage));
        } else {
            AppLogger.logStatus(StringDecoder.decode("", ""),
                    getResources().getString(AppResources.disconnectedMessage));
        }
        scheduleTeardown();
    }

    public final void interruptThreads() {
        // Each interrupt has its own try, so one failure does not skip the rest. Nulling each
        // field makes the start methods create fresh threads.
        try { if (speedThread != null) { speedThread.interrupt(); speedThread = null; } } catch (Exception e) {}
        try { if (reconnectThread != null) { reconnectThread.interrupt(); reconnectThread = null; } } catch (Exception e) {}
        try { if (timerThread != null) { timerThread.interrupt(); timerThread = null; } } catch (Exception e) {}
        try { if (watchdogThread != null) { watchdogThread.interrupt(); watchdogThread = null; } } catch (Exception e) {}
    }

    public final void startReconnectThread() {
        if (reconnectThread != null) { reconnectThread.interrupt(); reconnectThread = null; }
        // If the reconnect thread signals failure, the whole VPN stops.
        reconnectThread = new ReconnectThread(this, () -> PrideVexService.this.stopVpn());
        reconnectThread.start();
    }

    /**
     * Runs only with a connected network and a non-empty log key and auth user in the preferences.
     * The request data joins the log key, auth user, device id and Build.MODEL with decoded
     * separators. The callbacks read the configFetcher field, so it is assigned before start is
     * called.
     */
    public final void fetchConfig() {
        if (DeviceInfo.isNetworkConnected(this)) {
            String url = prefs.getString(StringConstants.PREF_CHECK_URL, "");
            String logKey = prefs.getString(StringConstants.PREF_LOG_KEY, "");
            String authUser = prefs.getString(StringConstants.PREF_AUTH_USER, "");
            if (!logKey.isEmpty() && !authUser.isEmpty()) {
                String model = Build.MODEL;
                String deviceTk = settings.getDeviceId();
                String extra = StringDecoder.decode("", "") + logKey
                        + StringDecoder.decode("", "") + authUser
                        + StringDecoder.decode("", "") + deviceTk
                        + StringDecoder.decode("", "") + model;
                configFetcher = new HttpPageClient(url, extra, currentMode, isRunning(), new HttpPageClient.Callback() {
                    @Override public void onFailure(String s) { configFetcher.close(); }
                    @Override public void setCookie(String accessKey, String userApi) {
                        try {
                            // When the encoded key matches the first combination, the token and
                            // auth values are stored and the VPN stops. The second test, run
                            // regardless, stores them whenever the raw key differs from another
                            // combination; the finally block closes the client either way.
                            if (Alphabet.encode(accessKey).equals(Alphabet.combine(StringDecoder.decode("", ""), Alphabet.decode(Alphabet.key)))) {
                                settings.setTokenKey(Alphabet.encode(accessKey));
                                settings.setAuthKey(userApi);
                                stopVpn();
                            }
                            if (!accessKey.equals(Alphabet.combine(StringDecoder.decode("", ""), FileHelper.fromHex(Alphabet.key)))) {
                                settings.setTokenKey(Alphabet.encode(accessKey));
                                settings.setAuthKey(userApi);
                            }
                        } catch (Exception e2) { throw new RuntimeException(e2); }
                        finally { configFetcher.close(); }
                    }
                    // clearCookies and finish both stop the VPN and close the client. A thrown
                    // exception is wrapped in RuntimeException after the close.
                    @Override public void clearCookies() {
                        try {
                            stopVpn();
                        } catch (Exception e) { throw new RuntimeException(e); }
                        finally { configFetcher.close(); }
                    }
                    @Override public void finish() {
                        try {
                            stopVpn();
                        } catch (Exception e) { throw new RuntimeException(e); }
                        finally { configFetcher.close(); }
                    }
                });
                configFetcher.start();
            }
        }
    }

    /**
     * fetchConfig always runs 15000 ms later and does not itself check isRunning. If the retry
     * flag, an active cert and running all hold now, the VPN stops 90000 ms later when the cert is
     * still active, about 98 s after the start.
     */
    public final void scheduleHealthCheck() {
        final PrideVexService self = this;
        new Handler().postDelayed(new Runnable() {
            @Override public void run() { self.fetchConfig(); }
        }, 15000);
        if (settings.isRetryFlag() && settings.hasActiveCert() && isRunning()) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if (settings.hasActiveCert()) { stopVpn(); }
                }
            }, 90000);
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. acquire() without a timeout
     * holds it until releaseWakeLock, and an existing lock is not requested again.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode("", ""));
                wakeLock.acquire();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                e.getMessage();
            }
        }
    }

    /**
     * Releases only a held lock and then nulls the field, so the next start asks for a new one.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }
    }

    /**
     * Notification channels exist from Android 8, so the channel is created only there. The note
     * is posted with notify and then passed to startForeground under the same id, which keeps the
     * service in the foreground.
     */
    public final void startNotificationBuilder() {
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSetup.init();
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                    getResources().getString(AppResources.channelName), NotificationManager.IMPORTANCE_DEFAULT);
            ch.setDescription(getResources().getString(AppResources.channelDescription));
            ch.enableVibration(true);
            ch.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(ch);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        notificationBuilder.setContentIntent(VpnPrefs.getPendingIntent(this))
                .setSmallIcon(DrawableIds.iconDisconnected)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.appIcon))
                .setContentTitle(buildNotificationText())
                .setContentText(StringDecoder.decode("", "") + getResources().getString(AppResources.connectingMessage))
                .setOnlyAlertOnce(true).setOngoing(true).setWhen(new Date().getTime()).setPriority(Notification.PRIORITY_DEFAULT);
        addNotificationActions(notificationBuilder);
        applyNotificationFlags(notificationBuilder);
        applyNotificationDefaults(notificationBuilder);
        Notification note = notificationBuilder.build();
        if (notificationManager != null) { notificationManager.notify(notificationId, note); }
        startForeground(notificationId, note);
    }

    /**
     * Looks up public builder methods by decoded name through reflection. The int setter is called
     * with 2 only on Android 7 and later, and the boolean setter with true. A failed lookup or
     * call is ignored, and an early failure skips the steps after it.
     */
    public final void applyNotificationFlags(NotificationCompat.Builder target) {
        try {
            Method flagsSetter = target.getClass().getMethod(
                    StringDecoder.decode("", ""), int.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { flagsSetter.invoke(target, 2); }
            Method colorizeSetter = target.getClass().getMethod(
                    StringDecoder.decode("", ""), Boolean.TYPE);
            colorizeSetter.invoke(target, true);
        } catch (NoSuchMethodException
                | IllegalArgumentException
                | InvocationTargetException
                | IllegalAccessException e) {}
    }

    /**
     * setLocalOnly keeps the notification from being bridged to other connected devices.
     */
    public final void applyNotificationDefaults(NotificationCompat.Builder target) {
        target.setCategory(StringDecoder.decode("", ""));
        target.setLocalOnly(true);
    }

    /**
     * Does nothing before startNotificationBuilder has run. Calling startForeground again with the
     * rebuilt note keeps the foreground notification current; the ticker changes only on
     * CONNECTED.
     */
    public final void updateNotification(String message, ConnectionState state) {
        int icon = iconFor(state);
        if (notificationBuilder != null) {
            if (state.equals(ConnectionState.CONNECTED)) {
                notificationBuilder.setTicker(getResources().getString(AppResources.connectedTicker));
            }
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle(buildNotificationText());
            // Outside speedMode the text gets a decoded prefix. Traffic text in speedMode is shown
            // as given.
            notificationBuilder.setContentText(!speedMode ? StringDecoder.decode("", "") + message : message);
            Notification note = notificationBuilder.build();
            notificationManager.notify(notificationId, note);
            startForeground(notificationId, note);
        }
    }

    /**
     * Both branches join the log key value and status text, differing only in the decoded
     * separator chosen by mode.
     */
    public final String buildNotificationText() {
        return currentMode.equals(StringDecoder.decode("", ""))
                ? settings.getLogKeyValue() + StringDecoder.decode("", "") + settings.getStatusText()
                : settings.getLogKeyValue() + StringDecoder.decode("", "") + settings.getStatusText();
    }

    /**
     * Ignored unless the last status was CONNECTED. The rates and totals are formatted by
     * VpnPrefs.formatTraffic, with the boolean false for the first value of each pair and true for
     * the second, and placed into the trafficFormat resource.
     */
    @Override
    public void updateTrafficStats(long down, long up, long bytesDown, long bytesUp) {
        if (speedMode) {
            updateNotification(String.format(
                    getResources().getString(AppResources.trafficFormat,
                            VpnPrefs.formatTraffic(down, false),
                            VpnPrefs.formatTraffic(bytesDown, true),
                            VpnPrefs.formatTraffic(up, false),
                            VpnPrefs.formatTraffic(bytesUp, true))),
                    ConnectionState.CONNECTED);
        }
    }

    /**
     * The passed title and text id are ignored; the label comes from AppLogger's current status
     * code. speedMode is set before updateNotification so that the text prefix matches the new
     * state.
     */
    @Override
    public void onVpnStatus(String process, String title, int statusTextId, ConnectionState state) {
        String statusLabel = getString(AppLogger.statusStringId(AppLogger.currentStatusCode()));
        speedMode = state.equals(ConnectionState.CONNECTED);
        updateNotification(statusLabel, state);
    }

    /**
     * Both the static flag and AppLogger.isEnabled must be true; either one alone makes every
     * gated step skip.
     */
    public static boolean isRunning() { return serviceRunning && AppLogger.isEnabled(); }

    /**
     * rdt is implemented in the library loaded by the static initializer, so a load failure makes
     * the class unusable. In applyKey, any exception leaves the warn key unchanged.
     */
    private static native String rdt();
    public static String getNativeString() { return rdt(); }

    public static void applyKey(VpnPrefs prefs) {
        try { prefs.setWarnKey(getNativeString()); } catch (Exception e) {}
    }

    static { System.loadLibrary(StringDecoder.decode("", "")); }
}
