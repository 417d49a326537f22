/*
 * Holds a flat list of IPv4 networks, each marked as in or out of the tunnel, and resolves that
 * list into the included address set. getPositiveIPList cuts the address line at each network's
 * first address and at one past its last address. It asks decides which entry wins for each piece
 * and passes each run of included pieces to addRange, which turns it into aligned CIDR blocks.
 */
package app.pridevex.vpncore.ipowernetXvpn.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * IPv4 networks that are routed into the tunnel (included) or kept out of it (excluded). The most
 * specific network that holds an address decides for it; where the same network is both, it stays out.
 */
public class NetworkSpace {

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        ipAddress(long address, int prefix, boolean include) {
            this.networkMask = prefix;
            this.netAddress = address & maskOf(prefix);
            this.included = include;
        }

        static long maskOf(int prefix) {
            // Prefix 24 gives 0xffffff00; the final AND keeps the value to 32 bits.
            return prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
        }

        long lastAddress() {
            return netAddress | (~maskOf(networkMask) & 0xffffffffL);
        }

        public String getIPv4Address() {
            return CIDRIP.toDotted(netAddress);
        }

        /** Whether {@code other} lies wholly inside this network. */
        public boolean containsNet(ipAddress other) {
            return other.networkMask >= networkMask
                    && (other.netAddress & maskOf(networkMask)) == netAddress;
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    private final List<ipAddress> networks = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        networks.add(new ipAddress(ip, include));
    }

    public void clear() {
        networks.clear();
    }

    /** The networks as added, included or excluded ones. */
    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> out = new ArrayList<>();
        for (ipAddress net : networks) {
            if (net.included == included) {
                out.add(net);
            }
        }
        return out;
    }

    /** The fewest networks that cover exactly the addresses routed into the tunnel. */
    public Collection<ipAddress> getPositiveIPList() {
        TreeSet<Long> bounds = new TreeSet<>();
        for (ipAddress net : networks) {
            bounds.add(net.netAddress);
            bounds.add(net.lastAddress() + 1);
        }
        List<ipAddress> out = new ArrayList<>();
        // -1 marks that no run is open; real addresses are never negative.
        long runStart = -1;
        Long previous = null;
        for (long bound : bounds) {
            if (previous != null) {
                boolean in = decides(previous);
                if (in && runStart < 0) {
                    runStart = previous;
                } else if (!in && runStart >= 0) {
                    addRange(out, runStart, previous);
                    runStart = -1;
                }
            }
            previous = bound;
        }
        // The last bound lies one past the highest network end, so nothing beyond it is included
        // and only a run still open needs closing.
        if (runStart >= 0) {
            addRange(out, runStart, previous);
        }
        return out;
    }

    private boolean decides(long address) {
        ipAddress best = null;
        for (ipAddress net : networks) {
            // The longest prefix that holds the address wins. On equal prefixes an excluded entry
            // replaces an included one, so exclusion wins ties in any insertion order. An address
            // no network holds counts as out.
            if (address >= net.netAddress && address <= net.lastAddress()
                    && (best == null || net.networkMask > best.networkMask
                    || (net.networkMask == best.networkMask && !net.included))) {
                best = net;
            }
        }
        return best != null && best.included;
    }

    // Splits [start, end) into aligned CIDR blocks
    private static void addRange(List<ipAddress> out, long start, long end) {
        while (start < end) {
            int prefix = 32;
            while (prefix > 0) {
                long size = 1L << (32 - (prefix - 1));
                if ((start & (size - 1)) != 0 || start + size > end) {
                    break;
                }
                prefix--;
            }
            out.add(new ipAddress(start, prefix, true));
            start += 1L << (32 - prefix);
        }
    }
}
