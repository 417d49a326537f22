/*
 * Parses a dotted IPv4 string into a 32-bit value held in a long, keeping the trimmed text and
 * prefix length beside it, and formats such values back into text. The address is stored exactly
 * as given and is not masked to the prefix.
 */
package app.pridevex.vpncore.ipowernetXvpn.core;

import java.util.Locale;

/** An IPv4 address with a prefix length ("10.0.0.1", 8). */
public class CIDRIP {
    public final String mIp;
    public final int len;
    public final long address;

    public CIDRIP(String ip, int len) {
        if (len < 0 || len > 32) {
            throw new IllegalArgumentException("prefix length " + len);
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." counts five parts and is rejected
        // instead of passing as four.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        this.mIp = ip.trim();
        this.len = len;
        this.address = value;
    }

    public static String toDotted(long value) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                (value >> 24) & 0xff, (value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
    }

    @Override
    public String toString() {
        return mIp + "/" + len;
    }
}
