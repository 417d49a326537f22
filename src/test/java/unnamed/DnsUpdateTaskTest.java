/*
 * Tests DnsUpdateTask against a small UDP DNS server on loopback that each test starts and stops.
 * run() executes the task with a domain and a "host:port" server and waits up to ten seconds for
 * it. It then idles the main looper so that the status, delivered there, reaches the listener.
 * Each run must produce exactly one status text. One case expects an NXDOMAIN answer, the other a
 * query to a port where nothing listens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DnsUpdateTaskTest {

    private DatagramSocket server;
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = startDnsServer();
    }

    /** A DNS server on 127.0.0.1: "example.test" has two A records (compressed names), every other name is NXDOMAIN.
     * It serves until the socket is closed. */
    public static DatagramSocket startDnsServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread serverThread = new Thread(() -> {
            // A single 512-byte buffer is reused for every query, which is the size limit for DNS
            // over UDP.
            byte[] buf = new byte[512];
            // close() in stopServer makes receive throw, so the thread returns and the loop ends.
            while (!server.isClosed()) {
                try {
                    DatagramPacket q = new DatagramPacket(buf, buf.length);
                    server.receive(q);
                    byte[] reply = answer(buf, q.getLength());
                    server.send(new DatagramPacket(reply, reply.length, q.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        serverThread.start();
        return server;
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static byte[] answer(byte[] q, int len) {
        // The question name starts after the 12-byte header and is read as labels, each a length
        // byte followed by that many bytes. "example.test" arrives as 7 "example" 4 "test" 0, and
        // pos stops on the zero byte.
        int pos = 12;
        StringBuilder name = new StringBuilder();
        while (q[pos] != 0) {
            if (name.length() > 0) name.append('.');
            name.append(new String(q, pos + 1, q[pos]));
            pos += q[pos] + 1;
        }
        // The question ends at pos + 5: the zero byte, two bytes of qtype, two of qclass.
        int qEnd = pos + 5;
        int qtype = ((q[pos + 1] & 0xff) << 8) | (q[pos + 2] & 0xff);
        boolean rd = (q[2] & 0x01) != 0;
        // An answer is given only to an A query (qtype 1) for example.test with recursion desired;
        // anything else gets rcode 3.
        boolean found = name.toString().equals("example.test") && qtype == 1 && rd;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        out.write(0x81); // response, recursion desired
        out.write(found ? 0x80 : 0x83); // recursion available; rcode 0 or 3 (NXDOMAIN)
        // Counts: one question, two answers or none, and zero authority and additional records.
        out.write(0);
        out.write(1);
        out.write(0);
        out.write(found ? 2 : 0);
        for (int i = 0; i < 4; i++) out.write(0);
        // The question is copied back unchanged, as responses repeat it.
        out.write(q, 12, qEnd - 12);
        if (found) {
            for (int last : new int[]{3, 4}) {
                out.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 1, 2, (byte) last}, 0, 16);
            }
        }
        return out.toByteArray();
    }

    private String run(String domain, String dnsServer) throws Exception {
        DnsUpdateTask task = new DnsUpdateTask(statuses::add);
        task.execute(domain, dnsServer);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one status per run is expected; removing it leaves the list empty for the next
        // run in the same test.
        assertEquals(1, statuses.size());
        return statuses.remove(0);
    }

    @Test
    public void reportsFailures() throws Exception {
        // the server answers NXDOMAIN
        assertTrue(run("missing.test", "127.0.0.1:" + server.getLocalPort()).contains("rcode 3"));
        // nothing listens on the port
        DatagramSocket closed = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The socket is bound and then closed to obtain a loopback port with nothing listening, so
        // the query must fail and the status must name an exception.
        int port = closed.getLocalPort();
        closed.close();
        String status = run("example.test", "127.0.0.1:" + port);
        assertTrue(status, status.contains("Exception"));
    }
}
