/*
 * Robolectric tests of the OpenVPNClient main screen working with PrideVexService; before each
 * test, settings are reset and a bindable service is obtained. One test walks the connect flow
 * from VPN consent to ACTION_START and checks that each main button opens its own screen. Another
 * checks that the shown activity becomes the service's listener and that an OpenVPN message starts
 * OpenVPNService. The last checks that a connecting status offers disconnect and that tapping it
 * sends ACTION_STOP.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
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
import app.pridevex.vpncore.ipowernetXvpn.service.OpenVPNService;
import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;
import app.pridevex.vpncore.ipowernetXvpn.utils.dnsUtil.dnsActivity;
import unnamed.AppLogger;
import unnamed.FreshSettings;
import unnamed.StringConstants;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    private PrideVexService service;

    @Before
    public void freshSettingsAndTheServiceToBind() {
        // The reset runs first, so the service below is made against fresh settings.
        FreshSettings.reset();
        service = FreshSettings.bindablePrideVexService();
    }

    @Test
    public void mainScreenConnectsAndOpensEveryScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrideVexApplication);
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices(); // the screen's bind to PrideVexService

        activity.findViewById(ViewIds.main_connect).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowApp.getNextStartedService());
        // Handing RESULT_OK back as the consent's result is what makes the screen start
        // PrideVexService.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
        assertEquals(PrideVexService.ACTION_START, started.getAction());

        // Buttons and expected screens are paired by index, so both arrays must keep the same
        // length and order.
        int[] buttons = {ViewIds.main_configs, ViewIds.main_settings, ViewIds.main_dns, ViewIds.main_web, ViewIds.main_wifi};
        Class<?>[] screens = {ConfigSpinnerAdapter.class, advanceSettings.class, dnsActivity.class, webActivity.class, wifiTethering.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent from its own tap.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void shownMainScreenIsTheServicesOpenVpnListenerAndItsMessageStartsTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // Idling lets the posted work that connects the screen to the service run before the
        // listener is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, service.listener);

        // the service runs its modes only when the device setting is not the hidden custom-server value
        VpnPrefs.settingsEditor.putString(StringConstants.deviceSettingKey, "openvpn").commit();
        // Earlier started services are cleared, so the next one read comes from the message below.
        shadowOf(app).clearStartedServices();
        // The message targets the service's own handler with MSG_OPENVPN and is passed straight to
        // handleMessage instead of through the queue.
        service.handleMessage(Message.obtain(service.handler, service.MSG_OPENVPN));
        assertEquals(OpenVPNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sessionReportedUnderAHiddenStateOffersDisconnectAndSendsStop() {
        OpenVPNClient activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // The logged text is not what appears on screen: for this status the screen shows
        // connectingMessage and switches connect to disconnect.
        AppLogger.logStatus("", "tunnel on its way");
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(ViewIds.main_status);
        TextView connect = activity.findViewById(ViewIds.main_connect);
        assertEquals(activity.getString(StringRes.connectingMessage), status.getText().toString());
        assertEquals(activity.getString(StringRes.disconnect), connect.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the screen's bind to PrideVexService
        connect.performClick();
        // no VPN consent is asked for: the tap goes straight to the service as its stop action
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), stop.getComponent().getClassName());
        assertEquals(PrideVexService.ACTION_STOP, stop.getAction());
        // Logs "NOPROCESS" once the test is done, so the connecting status is not what AppLogger
        // reports afterwards.
        AppLogger.logStatus("NOPROCESS", "");
    }
}
