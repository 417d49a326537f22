/*
 * Picks a private range for the tun interface by comparing candidate networks against every IPv4
 * address on the device's interfaces. It also finds a local port that can be bound and reads the
 * active network's DNS servers. Helper processes are killed by matching /proc command lines
 * against a binary's path.
 */
package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import app.pridevex.vpncore.ipowernetXvpn.core.CIDRIP;
import app.pridevex.vpncore.ipowernetXvpn.core.NetworkSpace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Address and port choice for the tun interface, the network's DNS servers, and killing helper processes. */
public final class VpnUtils {

    /** The tun interface's address, its subnet and the address tun2socks answers on. */
    public static final class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        /**
         * The network address plus 2, one above mIpAddress.
         */
        public final String mRouter;

        public PrivateAddress(String ipAddress, String subnet, int prefixLength, String router) {
            mIpAddress = ipAddress;
            mSubnet = subnet;
            mPrefixLength = prefixLength;
            mRouter = router;
        }
    }

    // RFC 1918 and link-local ranges the tun interface may take
    private static final String[][] CANDIDATES = {
            {"10.0.0.0", "8"}, {"172.16.0.0", "12"}, {"192.168.0.0", "16"}, {"169.254.1.0", "24"}};

    /** The first candidate range that no interface of the device uses. */
    public static PrivateAddress selectPrivateAddress() {
        List<NetworkSpace.ipAddress> used = new ArrayList<>();
        try {
            // Any failure while listing interfaces is swallowed, leaving the used list as far as
            // it got, possibly empty.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                    if (a.getAddress() instanceof Inet4Address) {
                        used.add(new NetworkSpace.ipAddress(
                                new CIDRIP(a.getAddress().getHostAddress(), a.getNetworkPrefixLength()), true));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        for (String[] candidate : CANDIDATES) {
            NetworkSpace.ipAddress range = new NetworkSpace.ipAddress(
                    new CIDRIP(candidate[0], Integer.parseInt(candidate[1])), true);
            boolean free = true;
            for (NetworkSpace.ipAddress u : used) {
                if (range.containsNet(u) || u.containsNet(range)) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return new PrivateAddress(CIDRIP.toDotted(range.netAddress + 1), range.getIPv4Address(),
                        range.networkMask, CIDRIP.toDotted(range.netAddress + 2));
            }
        }
        // Null when all four candidates overlap a device network, so callers have to handle it.
        return null;
    }

    /** The first port from {@code startPort} on (of {@code count}) that nothing listens on. */
    public static int findAvailablePort(int startPort, int count) {
        // Tries startPort through startPort + count - 1: 1080 with 10 tries 1080 to 1089, and a
        // count of 0 throws at once.
        for (int port = startPort; port < startPort + count; port++) {
            // A port counts as free when a ServerSocket can bind it; the socket is closed again
            // before the number is returned.
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException ignored) {
            }
        }
        throw new IllegalStateException("no free port in " + startPort + ".." + (startPort + count - 1));
    }

    /** The DNS servers of the active network. */
    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any of these lookups may come back null, and a null at any step yields an empty list
        // rather than an error.
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties link = network == null ? null : cm.getLinkProperties(network);
        if (link != null) {
            for (InetAddress dns : link.getDnsServers()) {
                servers.add(dns.getHostAddress());
            }
        }
        return servers;
    }

    /** Kills this app's processes that run {@code binary}. */
    public static void killProcess(File binary) throws IOException {
        String path = binary.getCanonicalPath();
        // listFiles gives null when /proc can't be read, and then nothing is killed.
        File[] procs = new File("/proc").listFiles();
        if (procs == null) {
            return;
        }
        for (File proc : procs) {
            // Only numeric entries are process directories.
            if (!proc.getName().matches("\\d+")) {
                continue;
            }
            try (InputStream in = new FileInputStream(new File(proc, "cmdline"))) {
                // Reads only the path's length plus one byte, enough to compare argv[0] and the
                // NUL after it.
                byte[] buf = new byte[path.length() + 1];
                int n = in.read(buf);
                String cmd = n > 0 ? new String(buf, 0, n, StandardCharsets.UTF_8) : "";
                // /proc cmdline separates arguments with NUL. A process started as the path
                // followed by -c therefore reads back as the path plus NUL and matches. A longer
                // path that merely begins with this one has a different last byte and does not
                // match.
                if (cmd.equals(path) || cmd.equals(path + "\0")) {
                    android.os.Process.killProcess(Integer.parseInt(proc.getName()));
                }
            } catch (IOException ignored) {
            }
        }
    }
}
