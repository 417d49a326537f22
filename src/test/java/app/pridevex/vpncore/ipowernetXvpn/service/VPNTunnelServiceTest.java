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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppLogger;
import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class VPNTunnelServiceTest {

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
        service.workerThread.join(10000);

        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getString(StringRes.defaultMessage), restart.getStringExtra(""));
        AppLogger.logStatus("NOPROCESS", "");
    }
}
