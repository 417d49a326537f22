package app.pridevex.vpncore.ipowernetXvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;
import app.pridevex.vpncore.ipowernetXvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;
import app.pridevex.vpncore.ipowernetXvpn.utils.dnsUtil.dnsActivity;
import unnamed.AppLogger;
import unnamed.FreshSettings;
import unnamed.StringRes;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    @Before
    public void freshSettings() {
        FreshSettings.reset();
    }

    @Test
    public void mainScreenConnectsAndOpensEveryScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrideVexApplication);
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ShadowApplication shadowApp = shadowOf(app);

        activity.findViewById(ViewIds.main_connect).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowApp.getNextStartedService());
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
        assertEquals(PrideVexService.ACTION_START, started.getAction());

        int[] buttons = {ViewIds.main_configs, ViewIds.main_settings, ViewIds.main_dns, ViewIds.main_web, ViewIds.main_wifi};
        Class<?>[] screens = {ConfigSpinnerAdapter.class, advanceSettings.class, dnsActivity.class, webActivity.class, wifiTethering.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void reportedStateReachesTheScreen() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        AppLogger.logStatus("CONNECTED", "tunnel up");
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(ViewIds.main_status);
        TextView connect = activity.findViewById(ViewIds.main_connect);
        assertEquals(activity.getString(StringRes.connectedTicker), status.getText().toString());
        assertEquals(activity.getString(StringRes.disconnect), connect.getText().toString());

        connect.performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrideVexService.ACTION_STOP, stop.getAction());
        AppLogger.logStatus("NOPROCESS", "");
    }
}
