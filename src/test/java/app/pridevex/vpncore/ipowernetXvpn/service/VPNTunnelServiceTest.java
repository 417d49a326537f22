package app.pridevex.vpncore.ipowernetXvpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import java.net.InetAddress;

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
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // the tun address is taken; the default route's address is a hidden "", so the session is asked to reconnect
        // (polled: the failure path also clears the worker thread field)
        Intent restart = shadowOf(app).getNextStartedService();
        for (int i = 0; i < 100 && restart == null; i++) {
            Thread.sleep(100);
            restart = shadowOf(app).getNextStartedService();
        }
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getString(StringRes.defaultMessage), restart.getStringExtra(""));
    }
}
