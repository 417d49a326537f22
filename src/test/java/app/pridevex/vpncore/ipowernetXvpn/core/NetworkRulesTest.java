/*
 * Plain JUnit tests, without Robolectric, for route building in NetworkSpace and CIDRIP, the
 * free-port search in VpnUtils, and SpeedtestUtil.getPing. The route tests mix included and
 * excluded networks and check that getPositiveIPList settles overlaps in favour of the most
 * specific prefix. The other tests run against real local sockets and an in-process HTTP server.
 */
package app.pridevex.vpncore.ipowernetXvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.VpnUtils;

import com.belvetec.ang.util.SpeedtestUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetworkRulesTest {

    private static List<String> names(Iterable<NetworkSpace.ipAddress> nets) {
        List<String> out = new ArrayList<>();
        for (NetworkSpace.ipAddress n : nets) {
            out.add(n.toString());
        }
        return out;
    }

    @Test
    public void mostSpecificNetworkDecidesTheRoutes() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("10.7.7.7", 8), true);
        space.addIP(new CIDRIP("10.0.0.0", 9), false);
        space.addIP(new CIDRIP("10.1.2.3", 16), true);
        space.addIP(new CIDRIP("192.168.0.0", 24), true);
        space.addIP(new CIDRIP("192.168.0.0", 24), false);
        // Trace: 10/8 is included, its lower half 10.0/9 excluded, and 10.1/16 inside that half
        // included again. The result keeps the upper half 10.128/9 and the nested 10.1/16.
        // 192.168.0/24, added both ways, yields no route, so the exclusion wins on a duplicate.
        assertEquals(List.of("10.1.0.0/16", "10.128.0.0/9"), names(space.getPositiveIPList()));
        // getNetworks(true) returns the included networks unsplit, and the duplicate /24 appears
        // once.
        assertEquals(List.of("10.0.0.0/8", "10.1.0.0/16", "192.168.0.0/24"), names(space.getNetworks(true)));

        NetworkSpace.ipAddress wide = new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 8), true);
        assertTrue(wide.containsNet(new NetworkSpace.ipAddress(new CIDRIP("10.200.0.0", 16), true)));
        assertFalse(wide.containsNet(new NetworkSpace.ipAddress(new CIDRIP("11.0.0.0", 16), true)));
        // containsNet works in one direction only: a /16 cannot contain the /8 around it.
        assertFalse(new NetworkSpace.ipAddress(new CIDRIP("10.0.0.0", 16), true).containsNet(wide));
        // An empty address and an octet above 255 are both rejected when the object is built.
        assertThrows(IllegalArgumentException.class, () -> new CIDRIP("", 0));
        assertThrows(IllegalArgumentException.class, () -> new CIDRIP("10.0.0.256", 8));
    }

    @Test
    public void defaultRouteWithHolesCoversEveryOtherAddressOnce() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("127.0.0.0", 8), false);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("192.168.1.77", 32), false);
        List<NetworkSpace.ipAddress> holes = new ArrayList<>(space.getNetworks(false));
        long total = 0;
        for (NetworkSpace.ipAddress route : space.getPositiveIPList()) {
            // A /n route spans 2^(32-n) addresses. The shift is done on a long so the sums stay
            // exact.
            total += 1L << (32 - route.networkMask);
            for (NetworkSpace.ipAddress hole : holes) {
                // No positive route may overlap a hole in either direction.
                assertFalse(route + " overlaps " + hole, route.containsNet(hole) || hole.containsNet(route));
            }
        }
        // Excluding 127/8 and 10/8 removes 2^24 addresses each, and the /32 removes one more. The
        // routes must therefore cover 4294967296 - 33554432 - 1 = 4261412863 addresses.
        assertEquals((1L << 32) - 2 * (1L << 24) - 1, total);
    }

    @Test
    public void freePortSearchSkipsPortsInUse() throws Exception {
        try (ServerSocket held = new ServerSocket(0)) {
            int port = held.getLocalPort();
            // The held port is busy, so the search starting there must return a later port within
            // the 10 it may try.
            int found = VpnUtils.findAvailablePort(port, 10);
            assertNotEquals(port, found);
            assertTrue(found > port && found < port + 10);
            // With a single attempt only the busy port is tried, so the search gives up with
            // IllegalStateException.
            assertThrows(IllegalStateException.class, () -> VpnUtils.findAvailablePort(port, 1));
        }
    }

    @Test
    public void pingTimesTcpAndHttpServersAndFailsOnClosedPort() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", ex -> {
            // A 204 response with length -1 sends headers and no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        int closedPort;
        try (ServerSocket tcp = new ServerSocket(0, 5, local)) {
            // A bare host with a port is timed against the listening socket. A full URL with port
            // "0" is timed against the HTTP server.
            assertTrue(SpeedtestUtil.getPing("127.0.0.1", String.valueOf(tcp.getLocalPort())) >= 0);
            assertTrue(SpeedtestUtil.getPing("http://127.0.0.1:" + http.getAddress().getPort() + "/", "0") >= 0);
            closedPort = tcp.getLocalPort();
        } finally {
            http.stop(0);
        }
        // Once try-with-resources has closed the socket, that port refuses connections and getPing
        // reports -1.
        assertEquals(-1, SpeedtestUtil.getPing("127.0.0.1", String.valueOf(closedPort)));
    }
}
