/*
 * Runs a DNS lookup off the main thread. doInBackground splits the server into host and port,
 * sends one type-A query over UDP and waits for the reply carrying the same ID. It then collects
 * the IPv4 addresses from the answer records. The addresses, joined by newlines, or the text of
 * whatever exception occurred, arrive in onPostExecute and go to the listener. buildQuery,
 * parseAnswer and skipName all work on the RFC 1035 wire layout.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.IDN;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a domain through the chosen DNS server with a plain UDP query (RFC 1035, type A)
 * and reports the addresses, or what went wrong, through the StatusListener.
 * execute(domain, server): the server is "address", "address:port" or "[v6 address]:port".
 */
public class DnsUpdateTask extends AsyncTask<String, Void, String> {

    /**
     * The port used when the server string names none.
     */
    private static final int DNS_PORT = 53;
    /**
     * Each receive call waits at most 5 seconds. Stray datagrams that the loop discards can
     * stretch the total wait.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int TYPE_A = 1;
    private static final int CLASS_IN = 1;

    private final StatusListener listener;

    public DnsUpdateTask(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] is the domain and params[1] the server. Too few or null params throw
            // inside the try and are reported like any other failure.
            return TextUtils.join("\n", resolve(params[0].trim(), params[1].trim()));
        } catch (Exception e) {
            // Failures come back as Throwable.toString text, for example "java.io.IOException: DNS
            // error, rcode 3", in the same channel as a success.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String status) {
        // Runs on the main thread. Only the text shows whether it holds addresses or an error.
        listener.onStatusUpdate(status);
    }

    private static List<String> resolve(String domain, String server) throws IOException {
        String host = server;
        int port = DNS_PORT;
        // Bracketed form: the host is the text between the brackets, and a port follows "]:" when
        // present. For example, "[2001:db8::1]:5353" gives 2001:db8::1 and 5353. A missing "]"
        // makes substring throw.
        if (server.startsWith("[")) {
            int end = server.indexOf(']');
            host = server.substring(1, end);
            if (server.startsWith(":", end + 1)) port = Integer.parseInt(server.substring(end + 2));
        } else if (server.indexOf(':') > 0 && server.indexOf(':') == server.lastIndexOf(':')) {
            host = server.substring(0, server.indexOf(':'));
            port = Integer.parseInt(server.substring(server.indexOf(':') + 1));
        }
        // A random 16-bit ID ties the reply to this query.
        int id = new SecureRandom().nextInt(0x10000);
        byte[] query = buildQuery(id, domain);
        byte[] buf = new byte[4096];
        DatagramPacket answer = new DatagramPacket(buf, buf.length);
        // Connecting the socket limits receive to datagrams from that server address and port.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.connect(new InetSocketAddress(InetAddress.getByName(host), port));
            socket.send(new DatagramPacket(query, query.length));
            // Datagrams shorter than the 12-byte header, or carrying another ID, are dropped and
            // the wait continues until the timeout.
            do {
                socket.receive(answer);
            } while (answer.getLength() < 12 || u16(buf, 0) != id);
        }
        // The received length bounds parsing, since the 4096-byte buffer may hold stale bytes
        // beyond it.
        return parseAnswer(buf, answer.getLength());
    }

    private static byte[] buildQuery(int id, String domain) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is six 16-bit fields written big-endian: ID, flags 0x0100 (recursion
        // desired), QDCOUNT 1 and three zero counts.
        int[] header = {id, 0x0100, 1, 0, 0, 0}; // recursion desired, one question
        for (int v : header) {
            out.write(v >> 8);
            out.write(v & 0xff);
        }
        // IDN.toASCII turns an internationalized name into its ASCII-compatible form, so every
        // label is plain ASCII bytes.
        String name = IDN.toASCII(domain);
        // One trailing dot is dropped, so "example.com." and "example.com" encode the same.
        if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
        if (name.isEmpty()) throw new IOException("empty domain");
        for (String label : name.split("\\.", -1)) {
            byte[] b = label.getBytes("US-ASCII");
            // Labels must be 1 to 63 bytes, because the length byte's top two bits are reserved
            // for pointers.
            if (b.length == 0 || b.length > 63) throw new IOException("bad label in " + domain);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        // The zero byte ends the name. QTYPE 1 and QCLASS 1 follow, two bytes each.
        out.write(0);
        out.write(0);
        out.write(TYPE_A);
        out.write(0);
        out.write(CLASS_IN);
        return out.toByteArray();
    }

    private static List<String> parseAnswer(byte[] m, int len) throws IOException {
        // The QR bit, the high bit of byte 2, marks a response. RCODE is the low 4 bits of byte 3,
        // and any nonzero value is reported as an error.
        if ((m[2] & 0x80) == 0) throw new IOException("not a DNS response");
        int rcode = m[3] & 0x0f;
        if (rcode != 0) throw new IOException("DNS error, rcode " + rcode);
        int qd = u16(m, 4);
        int an = u16(m, 6);
        int pos = 12;
        // Each question is skipped as its name plus 4 bytes of QTYPE and QCLASS.
        for (int i = 0; i < qd; i++) pos = skipName(m, pos, len) + 4;
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < an; i++) {
            pos = skipName(m, pos, len);
            // The fixed record part is 10 bytes: TYPE 2, CLASS 2, TTL 4 and RDLENGTH 2. The TTL is
            // never read.
            if (pos + 10 > len) throw new IOException("truncated DNS response");
            int type = u16(m, pos);
            int cls = u16(m, pos + 2);
            int rdlen = u16(m, pos + 8);
            pos += 10;
            if (pos + rdlen > len) throw new IOException("truncated DNS response");
            if (type == TYPE_A && cls == CLASS_IN && rdlen == 4) {
                addresses.add((m[pos] & 0xff) + "." + (m[pos + 1] & 0xff) + "."
                        + (m[pos + 2] & 0xff) + "." + (m[pos + 3] & 0xff));
            }
            pos += rdlen;
        }
        // A response without any A record, for instance one holding only a CNAME, is reported as
        // an error.
        if (addresses.isEmpty()) throw new IOException("no address in DNS response");
        return addresses;
    }

    // Returns the offset just past a (possibly compressed) name.
    private static int skipName(byte[] m, int pos, int len) throws IOException {
        // A zero byte ends the name. A byte with both top bits set starts a 2-byte pointer, which
        // also ends the name here because the pointer target isn't followed. Any other byte is a
        // label length, and the label is skipped.
        while (true) {
            if (pos >= len) throw new IOException("truncated DNS response");
            int b = m[pos] & 0xff;
            if (b == 0) return pos + 1;
            if ((b & 0xc0) == 0xc0) return pos + 2;
            pos += b + 1;
        }
    }

    /**
     * Reads a big-endian unsigned 16-bit value from 0 to 65535. The caller must ensure pos + 1 is
     * inside the array.
     */
    private static int u16(byte[] m, int pos) {
        return ((m[pos] & 0xff) << 8) | (m[pos + 1] & 0xff);
    }
}
