/*
 * Runs an Android VpnService that builds a TUN interface and passes its descriptor to a Tun2Socks
 * forwarder, with an optional local Pdnsd DNS proxy alongside it. onStartCommand handles the start
 * action by entering foreground mode and calling startConnection. That method takes a snapshot of
 * settings and then runs resolveServerAddress and establishVpn on a worker thread. establishVpn
 * fills the shared NetworkSpace with included and excluded ranges, configures a
 * VpnService.Builder, swaps in the new descriptor and calls startTunnel. The atomics connected,
 * starting and tunDescriptor are shared across these threads, and onCreate must run first because
 * it creates them and loads settings. Failures go to restartOnFailure, which tears everything
 * down.
 */
package app.pridevex.vpncore.ipowernetXvpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClient;
import app.pridevex.vpncore.ipowernetXvpn.core.CIDRIP;
import app.pridevex.vpncore.ipowernetXvpn.core.NetworkSpace;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.VpnUtils;


import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.DrawableIds;
import unnamed.NotificationSetup;
import androidx.core.app.NotificationCompat;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.VpnPrefs;

/**
 * Implementing StringConstants makes SERVER_HOST_KEY, PROXY_HOST_KEY and DEVICE_NAME_KEY usable
 * here without qualification.
 */
public class VPNTunnelService extends VpnService implements StringConstants {
    /**
     * Compared against intent actions in both onBind and onStartCommand.
     */
    public static final String START_ACTION = StringDecoder.decode("", "");
    public static final String STOP_ACTION = StringDecoder.decode("", "");
    /**
     * Handed to Tun2Socks together with the private router address.
     */
    public static final String TUN_NETMASK = StringDecoder.decode("", "");
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");
    /**
     * Set true only after startTunnel succeeds inside establishVpn, and cleared at the end of
     * stopTunnels; it decides whether restartOnFailure and stopTunnels log their messages.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public VpnPrefs settings;
    public NotificationManager notificationManager;
    public Tun2Socks tunnel;
    public Pdnsd dnsProxy;
    /**
     * Guard for startTunnel: its compareAndSet lets one call through after each reset, and
     * establishVpn resets it just before calling startTunnel.
     */
    public AtomicBoolean starting;
    /**
     * Owns the live TUN descriptor. establishVpn swaps it with getAndSet and closes the previous
     * one, and stopTunnels takes it with getAndSet(null), so each descriptor is closed by exactly
     * one of them.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;
    /**
     * Used both for builder.setMtu and for Tun2Socks, so the interface and the forwarder agree on
     * packet size.
     */
    public int mtu = 1500;
    /**
     * Collects ranges during establishVpn, each with a boolean flag (true for the allowed list,
     * false for the disallowed one); it is cleared only after startTunnel succeeds.
     */
    public NetworkSpace routes;
    /**
     * Chosen again on every establishVpn call; its IP, prefix, subnet and router fields feed the
     * builder, the routes, Pdnsd and Tun2Socks.
     */
    public VpnUtils.PrivateAddress privateAddress;
    public Thread workerThread;
    public final IBinder binder = new TunnelBinder();

    /**
     * Drops a message only when it contains all three resolved values (server host, proxy host and
     * device name); a message holding just two of them is still passed to AppLogger.
     */
    private void logMessage(String message) {
        String certName = settings.resolveKey(SERVER_HOST_KEY);
        String proxyName = settings.resolveKey(PROXY_HOST_KEY);
        String deviceName = settings.resolveKey(DEVICE_NAME_KEY);
        boolean isSecured = (message.contains(certName) && message.contains(proxyName) && message.contains(deviceName));
        if (!isSecured) {
            AppLogger.log(message);
        }
    }

    /**
     * Checks the device summary against three decoded constants in turn and returns the text
     * paired with the first match, or the last text if none match; buildNotification uses it as
     * the content text.
     */
    private String getStatusText() {
        if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else {
            if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                return StringDecoder.decode("", "");
            } else {
                if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                    return StringDecoder.decode("", "");
                } else {
                    return StringDecoder.decode("", "");
                }
            }
        }
    }

    /**
     * Tapping the notification opens OpenVPNClient through an immutable PendingIntent; the
     * notification is ongoing and silent and shows no timestamp.
     */
    public final Notification buildNotification() {
        Intent intent = new Intent(this, OpenVPNClient.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(StringDecoder.decode("", ""))
                        .setContentText(getStatusText())
                        .setSmallIcon(DrawableIds.smallIcon)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setShowWhen(false)
                        .setSilent(true)
                        .setContentIntent(pendingIntent);
        // The channel is created before the notification is returned, so startForeground finds
        // NOTIFICATION_CHANNEL_ID on Android O and later; recreating an existing channel id only
        // updates its name and description.
        createNotificationChannel();
        return mBuilder.build();
    }

    /**
     * Does nothing below API 26 or when onCreate got no NotificationManager; IMPORTANCE_LOW keeps
     * the channel from making sound.
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationSetup.init();
                CharSequence name = StringDecoder.decode("", "");
                String description = StringDecoder.decode("", "");
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel =
                        new NotificationChannel(
                                NOTIFICATION_CHANNEL_ID, name, importance);
                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Teardown runs on a fresh thread, so the caller returns at once even when it is the worker
     * thread that stopTunnels interrupts. The intent to PrideVexService, carrying an action and
     * the defaultMessage resource as an extra, is sent only while AppLogger is enabled.
     */
    public final void restartOnFailure() {
        if (connected.get()) {
            logMessage(StringDecoder.decode("", ""));
        }
        stopTunnelsAsync();
        if (AppLogger.isEnabled()) {
            startService(new Intent(this, PrideVexService.class)
                    .setAction(StringDecoder.decode("", ""))
                    .putExtra(StringDecoder.decode("", ""),
                            getResources().getString(AppResources.defaultMessage))
            );
        }
    }

    /**
     * Has three outcomes based on the device summary: the raw SERVER_HOST_KEY value without
     * resolution, null (so establishVpn adds no bypass routes), or a DNS lookup. For the lookup,
     * the server host is used unless status code 3 switches it to the proxy host; a further
     * summary match with an account key different from the constant switches it back. A lookup can
     * block, which is why startConnection calls this inside the worker lambda. An
     * UnknownHostException leaves serverAddr null.
     */
    public final String resolveServerAddress() {
        String serverAddr = null;
        try {
            if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                return settings.resolveKey(SERVER_HOST_KEY);
            } else if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                return null;
            } else {
                String profileDomain = settings.resolveKey(SERVER_HOST_KEY);
                if (settings.getStatusCode() == 3) {
                    profileDomain = settings.resolveKey(PROXY_HOST_KEY);
                }
                if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))
                        && !settings.getAccountKey().equals(StringDecoder.decode("", ""))) {
                    profileDomain = settings.resolveKey(SERVER_HOST_KEY);
                }
                InetAddress htargetAddr = InetAddress.getByName(profileDomain);
                serverAddr = htargetAddr.getHostAddress();
            }
        } catch (UnknownHostException ex) {
        }
        return serverAddr;
    }

    /**
     * STOP_FOREGROUND_REMOVE (API 24+) and stopForeground(true) both remove the notification;
     * cancel then uses the same id 12121 that startForegroundMode posted.
     */
    public final void stopForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        if (notificationManager != null) {
            notificationManager.cancel(12121);
        }
    }

    /**
     * Stops the forwarder, then the DNS proxy, then closes the descriptor, then interrupts the
     * worker. Each step has its own try, so one failure does not skip the rest.
     */
    public final void stopTunnels() {
        // Read before teardown; when this summary matches, the disconnect message is not logged
        // even though the tunnel was connected.
        boolean isAntiBlockRunning = settings.getDeviceSummary().equals(StringDecoder.decode("", ""));
        try {
            if (tunnel != null) {
                tunnel.interrupt();
                tunnel = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }
        try {
            // getAndSet(null) means that if two async teardowns overlap, only one of them sees and
            // closes the descriptor.
            ParcelFileDescriptor tunIFace = tunDescriptor.getAndSet(null);
            if (tunIFace != null) {
                tunIFace.close();
            }
        } catch (Exception e) {
        }
        try {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
        } catch (Exception ignored) {
        }
        boolean isConnected = connected.get();
        if (isConnected && !isAntiBlockRunning) {
            logMessage(StringDecoder.decode("", ""));
        }
        // Cleared whatever the earlier steps did, so a later restartOnFailure stays quiet.
        connected.set(false);
    }

    /**
     * Every call starts its own unnamed thread, and nothing waits for it to finish.
     */
    public final void stopTunnelsAsync() {
        new Thread(this::stopTunnels).start();
    }

    /**
     * Any exception from establishVpn, including the wrapped builder errors, triggers
     * restartOnFailure; the exception itself is not logged here.
     */
    public final void startTunnelSafely(
            final boolean customDns,
            final String[] dnsServers,
            final String serverAddress,
            final boolean filterApps,
            final boolean disallowApps,
            final Set appsSet,
            final boolean isDisallowedMode,
            final boolean excludeOwnApp) {
        try {
            establishVpn(customDns, dnsServers, serverAddress, filterApps, disallowApps,
                    appsSet, isDisallowedMode, excludeOwnApp);
        } catch (Exception e) {
            restartOnFailure();
        }
    }

    /**
     * Interrupts any earlier worker before starting a new one.
     */
    public final void startConnection() {
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        // Settings are read on the calling thread, so the worker runs on a fixed snapshot.
        // isCompressEnabled becomes appsDisallowed, isLogEnabled becomes filterApps,
        // isRetryEnabled becomes disallowApps and isAutoStartEnabled becomes customDns.
        final boolean compressionDisabled = settings.isCompressEnabled();
        final boolean excludeOwnApp = settings.getDeviceSummary().equals(StringDecoder.decode("", ""));
        final boolean filterApps = settings.isLogEnabled();
        final boolean disallowApps = settings.isRetryEnabled();
        final boolean customDns = settings.isAutoStartEnabled();
        final String[] dnsServers = getDnsServers();
        final Set appsSet = settings.getStringSet();
        // resolveServerAddress is evaluated inside the lambda, so its DNS lookup happens on the
        // worker thread and not the caller's.
        workerThread = new Thread(() -> startTunnelSafely(customDns, dnsServers,
                resolveServerAddress(), filterApps, disallowApps, appsSet, compressionDisabled,
                excludeOwnApp));
        workerThread.start();
    }

    /**
     * Uses the same flag as customDns: when it is set, the configured server parts are returned.
     * Otherwise only the first DNS server of the current network is used, and that list must be
     * non-empty because get(0) runs outside any try.
     */
    public final String[] getDnsServers() {
        String[] dnsServers;
        if (settings.isAutoStartEnabled()) {
            dnsServers = settings.getServerParts();
        } else {
            List<String> dnsList = VpnUtils.getNetworkDnsServer(this);
            dnsServers = new String[]{dnsList.get(0)};
        }
        return dnsServers;
    }

    public final boolean startTunnel(String socksServer,
                                String[] dnsServers,
                                boolean customDns,
                                String udpgwServer,
                                boolean transparentDns) {
        // A second call made before establishVpn resets the flag fails here and goes to
        // restartOnFailure.
        if (!starting.compareAndSet(false, true)) {
            restartOnFailure();
            return false;
        }
        ParcelFileDescriptor tunIFace = tunDescriptor.get();
        if (tunIFace == null) {
            restartOnFailure();
            return false;
        }
        String virtualDNS = null;
        // Pdnsd receives the upstream servers, 53, the private IP and a port found by
        // findAvailablePort(8091, 10). That same IP and port, formatted into virtualDNS, go to
        // Tun2Socks; without customDns, virtualDNS stays null.
        if (customDns) {
            int dnsPort = VpnUtils.findAvailablePort(8091, 10);
            virtualDNS = String.format(StringDecoder.decode("", ""), privateAddress.mIpAddress, dnsPort);
            dnsProxy = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, dnsPort);
            dnsProxy.start();
        }
        tunnel = new Tun2Socks(this, tunIFace, mtu, privateAddress.mRouter,
                TUN_NETMASK, socksServer, udpgwServer, virtualDNS, transparentDns);
        tunnel.start();
        // Returns true as soon as the forwarder thread is started, without waiting for it to run.
        return true;
    }

    public final void startForegroundMode() {
        // Id 12121 matches the cancel in stopForegroundService.
        startForeground(12121, buildNotification());
    }

    public final void establishVpn(
            boolean customDns,
            String[] dnsServers,
            String serverAddress,
            boolean filterApps,
            boolean disallowApps,
            Set appsSet,
            boolean appsDisallowed,
            boolean excludeOwnApp)
            throws Exception {
        String socksServer = StringDecoder.decode("", "") + settings.getCertName();
        String udpgwServer = null;
        boolean transparentDns = false;
        if (settings.isProxyEnabled()) {
            udpgwServer = settings.getProfileName();
        }
        // transparentDns is true exactly when customDns and the presence of udpgw disagree. With
        // customDns and no udpgw it is true; without customDns but with udpgw it is true; when
        // both are set or both are absent it stays false.
        if ((customDns && (udpgwServer == null)) || !customDns && (udpgwServer != null)) {
            transparentDns = true;
        }
        StringBuilder builderAllow = new StringBuilder(StringDecoder.decode("", ""));
        StringBuilder builderDisallowed = new StringBuilder(StringDecoder.decode("", ""));
        // A new private address is picked on each attempt, before any route or builder call uses
        // it.
        privateAddress = VpnUtils.selectPrivateAddress();
        String[] bypassHosts;
        // Each trimmed entry is resolved. IPv4 hosts become /32 ranges flagged false, the flag of
        // the disallowed list. Other address types, and hosts that fail to resolve, are only
        // logged.
        if (serverAddress != null) {
            bypassHosts = serverAddress.split(StringDecoder.decode("", ""));
            for (String host : bypassHosts) {
                host = host.trim();
                InetAddress hostIP = null;
                try {
                    hostIP = InetAddress.getByName(host);
                    if (hostIP instanceof Inet4Address) {
                        routes.addIP(new CIDRIP(host, 32), false);
                    } else {
                        logMessage(StringDecoder.decode("", "") + host);
                    }
                } catch (Exception e) {
                    logMessage(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                }
            }
        }
        Locale default_locale = Locale.getDefault();
        // The default locale is swapped until the finally block restores it, so the String.format
        // calls in between run under it, even when an exception is thrown.
        Locale.setDefault(new Locale(StringDecoder.decode("", "")));
        try {
            VpnService.Builder builder =
                    new VpnService.Builder()
                            .addAddress(InetAddress.getByName(privateAddress.mIpAddress), privateAddress.mPrefixLength);
            // A prefix-0 range is flagged true; the prefix-8 range and the private subnet that
            // follow are flagged false inside it.
            routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 0), true);
            routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 8), false);
            routes.addIP(
                    new CIDRIP(
                            privateAddress.mSubnet,
                            privateAddress.mPrefixLength),
                    false);
            // The value from isCompressEnabled adds three more ranges flagged false.
            if (appsDisallowed) {
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 23), false);
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
                routes.addIP(new CIDRIP(StringDecoder.decode("", ""), 24), false);
            }
            // addDnsServer runs first, so an address it rejects is left out of the routes too.
            // Valid servers get a /32 flagged with customDns, which puts them in the allowed list
            // only when customDns is set.
            for (String dnsServer : dnsServers) {
                try {
                    builder.addDnsServer(dnsServer);
                    routes.addIP(new CIDRIP(dnsServer, 32), customDns);
                } catch (IllegalArgumentException ex) {
                    logMessage(
                            String.format(
                                    StringDecoder.decode("", ""),
                                    dnsServer,
                                    ex.getLocalizedMessage()));
                }
            }
            builder.setMtu(mtu);
            for (NetworkSpace.ipAddress route : routes.getNetworks(true)) {
                builderAllow.append(
                        String.format(
                                StringDecoder.decode("", ""),
                                route.getIPv4Address(),
                                route.networkMask));
                builderAllow.append(StringDecoder.decode("", ""));
            }
            // Removes the separator appended after the last network; the prefix-0 range added
            // above makes sure at least one network is present.
            builderAllow.deleteCharAt(builderAllow.lastIndexOf(StringDecoder.decode("", "")));
            for (NetworkSpace.ipAddress route : routes.getNetworks(false)) {
                builderDisallowed.append(
                        String.format(
                                StringDecoder.decode("", ""),
                                route.getIPv4Address(),
                                route.networkMask));
                builderDisallowed.append(StringDecoder.decode("", ""));
            }
            builderDisallowed.deleteCharAt(
                    builderDisallowed.lastIndexOf(StringDecoder.decode("", "")));
            logMessage(builderAllow.toString());
            // Occurrences of the serverAddress text are replaced before the disallowed list is
            // logged.
            if (serverAddress != null) {
                String temp = builderDisallowed.toString();
                temp = temp.replace(serverAddress, StringDecoder.decode("", ""));
                logMessage(temp);
            } else {
                logMessage(builderDisallowed.toString());
            }
            // Positive routes that fall inside this prefix-3 range are only logged and never
            // passed to addRoute.
            NetworkSpace.ipAddress skippedRange =
                    new NetworkSpace.ipAddress(new CIDRIP(StringDecoder.decode("", ""), 3), true);
            for (NetworkSpace.ipAddress route : routes.getPositiveIPList()) {
                if (skippedRange.containsNet(route)) {
                    logMessage(StringDecoder.decode("", "") + route);
                } else {
                    try {
                        // A route the builder rejects with IllegalArgumentException is logged and
                        // skipped, and the loop continues.
                        builder.addRoute(route.getIPv4Address(), route.networkMask);
                    } catch (IllegalArgumentException ex) {
                        logMessage(
                                StringDecoder.decode("", "")
                                        + route
                                        + " "
                                        + ex.getLocalizedMessage());
                    }
                }
            }
            // VpnService.Builder rejects any mix of allowed and disallowed applications with
            // UnsupportedOperationException. That exception is not among those caught below, so it
            // reaches startTunnelSafely; excluding our own package therefore works together with
            // filterApps only in disallow mode.
            if (excludeOwnApp) {
                builder.addDisallowedApplication(this.getPackageName());
            }
            if (filterApps) {
                Iterator it = appsSet.iterator();
                while (it.hasNext()) {
                    // appsSet is a raw Set, so each entry is cast to String. A package that is not
                    // installed raises NameNotFoundException, which is logged and skipped.
                    String appName = (String) it.next();
                    try {
                        if (disallowApps) {
                            builder.addDisallowedApplication(appName);
                            logMessage(String.format(StringDecoder.decode("", ""), appName));
                        } else {
                            builder.addAllowedApplication(appName);
                            logMessage(String.format(StringDecoder.decode("", ""), appName));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        logMessage(
                                StringDecoder.decode("", "")
                                        + appName
                                        + StringDecoder.decode("", ""));
                    }
                }
            }
            // establish returns null when the app is not prepared for VPN or its permission was
            // revoked; that case goes to restartOnFailure, and the finally block still restores
            // the locale.
            ParcelFileDescriptor tunIFace =
                    builder.setSession(
                            String.format(
                                    StringDecoder.decode("", ""),
                                    getString(AppResources.sessionName),
                                    settings.getLogKeyValue()))
                            .setConfigureIntent(VpnPrefs.getPendingIntent(this))
                            .establish();
            if (tunIFace == null) {
                restartOnFailure();
                return;
            }
            // The old forwarder and proxy are interrupted before the swap. dnsProxy is nulled so a
            // start without customDns keeps no stale reference; tunnel is simply replaced inside
            // startTunnel.
            if (tunnel != null) tunnel.interrupt();
            if (dnsProxy != null) dnsProxy.interrupt();
            dnsProxy = null;
            // The previous descriptor is closed only after the new one is stored.
            ParcelFileDescriptor oldIFace = tunDescriptor.getAndSet(tunIFace);
            if (oldIFace != null) oldIFace.close();
            // Reset so the compareAndSet in startTunnel succeeds for this descriptor.
            starting.set(false);
            if (startTunnel(socksServer, dnsServers, customDns, udpgwServer, transparentDns)) {
                // Clearing routes only after success means the next attempt starts with an empty
                // NetworkSpace.
                routes.clear();
                connected.set(true);
                logMessage(StringDecoder.decode("", ""));
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ex) {
            // Builder errors are wrapped in a checked Exception, which startTunnelSafely catches.
            throw new Exception(
                    StringDecoder.decode("", ""), ex);
        } finally {
            Locale.setDefault(default_locale);
        }
    }

    /**
     * Only intents whose action equals START_ACTION get the local binder; others go to
     * VpnService.onBind, which handles the system's VpnService.SERVICE_INTERFACE binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        return (action != null && action.equals(START_ACTION)) ? binder : super.onBind(intent);
    }

    /**
     * Has no members, so clients that bind get no callable methods.
     */
    public class TunnelBinder extends Binder {
    }

    /**
     * Sets a StrictMode policy that permits everything on the main thread, then creates the shared
     * state (settings, descriptor holder, start guard, routes) that every other method here relies
     * on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        settings = VpnPrefs.getInstance(this);
        tunDescriptor = new AtomicReference<>();
        starting = new AtomicBoolean(false);
        routes = new NetworkSpace();
        notificationManager =
                (NotificationManager) getSystemService(StringDecoder.decode("", ""));
    }

    /**
     * A null intent, such as the one the system delivers when it restarts a START_STICKY service,
     * is only logged. Start enters foreground mode before connecting, stop removes the
     * notification before the async teardown, and the sticky result is returned in every case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            logMessage(StringDecoder.decode("", ""));
        } else {
            String action = intent.getAction();
            if (action == null) {
                logMessage(StringDecoder.decode("", ""));
            } else if (action.equals(START_ACTION)) {
                startForegroundMode();
                logMessage(StringDecoder.decode("", ""));
                startConnection();
            } else if (action.equals(STOP_ACTION)) {
                stopForegroundService();
                stopTunnelsAsync();
            } else {
                logMessage(StringDecoder.decode("", "") + action);
            }
        }
        return START_STICKY;
    }
}
