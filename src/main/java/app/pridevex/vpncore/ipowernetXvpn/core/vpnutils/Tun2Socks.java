/*
 * Builds the tun2socks command line from the tunnel settings. Once the process runs, it passes the
 * tun file descriptor to it through the filesystem socket named by --sock-path. If that handover
 * keeps failing, started throws and the base thread treats it as a failed start.
 */
package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * tun2socks: carries the tun interface's traffic to the SOCKS server (UDP through the udpgw, DNS
 * to dnsgw). The tun descriptor goes to the process over a local socket.
 */
public class Tun2Socks extends NativeProcessThread {

    private final ParcelFileDescriptor tunInterface;
    private final int mtu;
    private final String router;
    private final String netmask;
    private final String socksServer;
    private final String udpgwServer;
    private final String dnsgw;
    private final boolean transparentDns;
    private File sockFile;

    public Tun2Socks(Context context, ParcelFileDescriptor tunInterface, int mtu, String router, String netmask,
                     String socksServer, String udpgwServer, String dnsgw, boolean transparentDns) {
        super(context, "libtun2socks.so");
        this.tunInterface = tunInterface;
        this.mtu = mtu;
        this.router = router;
        this.netmask = netmask;
        this.socksServer = socksServer;
        this.udpgwServer = udpgwServer;
        this.dnsgw = dnsgw;
        this.transparentDns = transparentDns;
    }

    @Override
    protected List<String> arguments() {
        sockFile = new File(context.getFilesDir(), "sock_path");
        // A socket file left from an earlier run is removed first, so the connect in started
        // reaches only the socket this process creates.
        sockFile.delete();
        List<String> args = new ArrayList<>(Arrays.asList(
                "--netif-ipaddr", router, "--netif-netmask", netmask, "--socks-server-addr", socksServer,
                "--tunmtu", String.valueOf(mtu), "--loglevel", "3", "--sock-path", sockFile.getAbsolutePath()));
        // The udpgw address and its transparent DNS option go on the command line only when a
        // udpgw server is set; transparentDns on its own adds nothing.
        if (udpgwServer != null) {
            args.addAll(Arrays.asList("--udpgw-remote-server-addr", udpgwServer));
            if (transparentDns) {
                args.add("--udpgw-transparent-dns");
            }
        }
        if (dnsgw != null) {
            args.addAll(Arrays.asList("--dnsgw", dnsgw));
        }
        return args;
    }

    @Override
    protected void started() throws IOException {
        // Retries while the process sets up its socket, sleeping 100, 200, 400, 800 and then 1600
        // ms, about 11 s over ten waits. The eleventh failure is rethrown.
        for (int attempt = 0; ; attempt++) {
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(new LocalSocketAddress(sockFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tunInterface.getFileDescriptor()});
                // The descriptor goes out with the next write, so one byte of data is sent to
                // carry it.
                socket.getOutputStream().write(42);
                return;
            } catch (IOException e) {
                if (attempt == 10) {
                    throw e;
                }
                try {
                    Thread.sleep(100L << Math.min(attempt, 4));
                } catch (InterruptedException ie) {
                    // An interrupt during the wait ends the handover as an IOException, which run
                    // handles; because interrupt has already set the stopping flag, no restart
                    // follows.
                    throw new IOException(ie);
                }
            }
        }
    }
}
