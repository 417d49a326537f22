/*
 * Robolectric tests for VPNTunnelService start-up and the Pdnsd helper. Both paths end by starting
 * PrideVexService with the default message as a reconnect request. Each test logs a status so that
 * a session counts as on, and endSession logs NOPROCESS afterwards so no session carries into the
 * next test. The first test gives the active network one DNS server and drives the service through
 * START_ACTION. The second runs Pdnsd against a shell script placed where its binary is expected,
 * then reads back the config and arguments it received.
 */
package app.pridevex.vpncore.ipowernetXvpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;
import app.pridevex.vpncore.ipowernetXvpn.core.vpnutils.Pdnsd;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppLogger;
import unnamed.FreshSettings;
import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class VPNTunnelServiceTest {

    @Before
    public void reset() {
        FreshSettings.reset();
    }

    @After
    public void endSession() {
        AppLogger.logStatus("NOPROCESS", "");
    }

    @Test
    public void tunnelStopsAtTheHiddenRouteAndAsksTheSessionToReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("127.0.0.53"));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        AppLogger.logStatus("", "");

        ServiceController<VPNTunnelService> controller = Robolectric.buildService(VPNTunnelService.class,
                new Intent(VPNTunnelService.START_ACTION)).create();
        // every hidden key is "": clear what the app and VpnPrefs stored under it
        PrideVexApplication.getPreferences().edit().clear().commit();
        PrideVexApplication.getDefaultPreferences().edit().clear().commit();
        VPNTunnelService service = controller.startCommand(0, 1).get();
        // The service entered the foreground before the route step failed, so a foreground
        // notification was posted.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // the tun address is taken; the default route's address is a hidden "", so the session is asked to reconnect
        // (polled: the failure path also clears the worker thread field)
        Intent restart = shadowOf(app).getNextStartedService();
        // Up to 100 polls, 100 ms apart, wait for the restart intent that the worker thread sends.
        for (int i = 0; i < 100 && restart == null; i++) {
            Thread.sleep(100);
            restart = shadowOf(app).getNextStartedService();
        }
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
        // The reconnect request carries the app's default message string as an extra.
        assertEquals(app.getString(StringRes.defaultMessage), restart.getStringExtra(""));
    }

    @Test
    public void pdnsdWritesItsConfigRunsItsOwnBinaryAndItsExitRestartsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives the app no native library directory; pdnsd's binary there is a script that records its arguments and exits
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        File binary = new File(app.getApplicationInfo().nativeLibraryDir, "libpdnsd.so");
        // In the script, "$@" expands to all its arguments and $0 to its own path, so the
        // arguments land in a .args file beside the binary.
        Files.write(binary.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\n".getBytes(StandardCharsets.UTF_8));
        VPNTunnelService service = Robolectric.buildService(VPNTunnelService.class).create().get();
        AppLogger.logStatus("", ""); // a session is on

        // The 8091 argument must appear in the written config as server_port=8091.
        Pdnsd pdnsd = new Pdnsd(service, new String[]{"127.0.0.53"}, 53, "10.0.0.1", 8091);
        pdnsd.start();
        // Pdnsd runs as a thread. join waits up to ten seconds for the script to exit and the
        // thread to end.
        pdnsd.join(10000);
        File conf = new File(service.getFilesDir(), "pdnsd.conf");
        assertTrue(new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8).contains("server_port=8091;"));
        File args = new File(binary.getPath() + ".args");
        // The binary must receive only -c followed by the config's absolute path.
        assertEquals("-c " + conf.getAbsolutePath(), new String(Files.readAllBytes(args.toPath()), StandardCharsets.UTF_8).trim());
        // Because the thread has already ended, its restart request is queued by now and is read
        // without polling.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getString(StringRes.defaultMessage), restart.getStringExtra(""));
    }
}
