/*
 * Writes a fresh pdnsd configuration on each start and hands its path to the binary with -c; the
 * base thread then runs, logs and watches the process.
 */
package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** pdnsd: answers DNS on listenIp:listenPort by asking the upstream servers over TCP. */
public class Pdnsd extends NativeProcessThread {

    private final String[] dnsServers;
    private final int serverPort;
    private final String listenIp;
    private final int listenPort;

    public Pdnsd(Context context, String[] dnsServers, int serverPort, String listenIp, int listenPort) {
        super(context, "libpdnsd.so");
        this.dnsServers = dnsServers;
        this.serverPort = serverPort;
        this.listenIp = listenIp;
        this.listenPort = listenPort;
    }

    @Override
    protected List<String> arguments() throws IOException {
        File cacheDir = new File(context.getCacheDir(), "pdnsd");
        cacheDir.mkdirs();
        File conf = new File(context.getFilesDir(), "pdnsd.conf");
        // false overwrites the previous file, so each start uses only the current servers and
        // ports.
        try (Writer w = new FileWriter(conf, false)) {
            // daemon=off keeps pdnsd in the foreground, so the base thread's waitFor follows its
            // real lifetime. The upstream addresses are joined with commas and all of them share
            // serverPort.
            w.write("global {\n perm_cache=0;\n cache_dir=\"" + cacheDir.getAbsolutePath() + "\";\n"
                    + " server_ip=" + listenIp + ";\n server_port=" + listenPort + ";\n"
                    + " query_method=tcp_only;\n daemon=off;\n}\n"
                    + "server {\n label=\"upstream\";\n ip=" + String.join(",", Arrays.asList(dnsServers)) + ";\n"
                    + " port=" + serverPort + ";\n uptest=none;\n proxy_only=on;\n}\n");
        }
        // Wrapped in an ArrayList because the base thread inserts the binary path at the front.
        return new ArrayList<>(Arrays.asList("-c", conf.getAbsolutePath()));
    }
}
