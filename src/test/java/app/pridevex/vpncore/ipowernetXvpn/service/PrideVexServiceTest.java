/*
 * Robolectric tests for PrideVexService and the toggle broadcast, checking which static flags they
 * set and where they stop. The service keeps speedMode, serviceRunning, stopRequested, lastMessage
 * and currentMode in static fields that outlive any one instance. reset() therefore wipes the
 * settings, logs the NOPROCESS status and clears those fields before every test. States are fed in
 * through AppLogger.logStatus.
 */
package app.pridevex.vpncore.ipowernetXvpn.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppLogger;
import unnamed.FreshSettings;
import unnamed.VpnPrefs;
import unnamed.VpnToggleReceiver;

@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {

    @Before
    public void reset() {
        FreshSettings.reset();
        AppLogger.logStatus("NOPROCESS", "");
        PrideVexService.speedMode = false;
        PrideVexService.serviceRunning = false;
        PrideVexService.stopRequested = false;
        PrideVexService.lastMessage = "";
    }

    @Test
    public void startActionRegistersTheSessionAndStopsAtTheHiddenNotificationService() {
        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class,
                new Intent(PrideVexService.ACTION_START)).create();
        // getSystemService("") gives no NotificationManager, so the notification can't be posted
        assertThrows(NullPointerException.class, () -> controller.startCommand(0, 1));
        try {
            // the state reaches the session, whose notification update stops at the same null manager
            assertThrows(NullPointerException.class, () -> AppLogger.logStatus("CONNECTED", ""));
            // speedMode turning true is the evidence that the session's listener handled the
            // status despite the exception.
            assertTrue("the session listens to the state", PrideVexService.speedMode);
        } finally {
            // Unregistering both listeners stops statuses logged by later tests from reaching this
            // instance.
            AppLogger.unregisterStatusListener(controller.get());
            AppLogger.unregisterTrafficListener(controller.get());
        }
    }

    @Test
    public void watchdogMessageStopsAtTheHiddenSettingAndAFailedCoreStopsTheSession() throws Exception {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        // Clearing both preference files after create removes whatever creation stored under the
        // hidden key.
        PrideVexApplication.getPreferences().edit().clear().commit();
        PrideVexApplication.getDefaultPreferences().edit().clear().commit();
        PrideVexService.currentMode = service.settings.getDeviceSummary();
        AppLogger.logStatus("", "");
        PrideVexService.serviceRunning = true;
        // The watchdog message is sent with the running flag set, and the looper is drained so the
        // handler processes it. No watchdog thread results.
        service.handler.sendEmptyMessage(service.MSG_WATCHDOG);
        shadowOf(Looper.getMainLooper()).idle();
        // isCustomServer() compares the setting with a hidden "" and holds the message back
        assertNull(service.watchdogThread);

        PrideVexService.stopRequested = false;
        // Calling startWatchdog directly skips that check. The test then waits up to ten seconds
        // for the core to fail and set stopRequested, which must also leave serviceRunning false.
        service.startWatchdog();
        for (int i = 0; i < 100 && !PrideVexService.stopRequested; i++) {
            Thread.sleep(100);
        }
        assertTrue(PrideVexService.stopRequested);
        assertFalse(PrideVexService.serviceRunning);
    }

    @Test
    public void toggleBroadcastSetsTheActionStateButFindsNoNetworkAtTheHiddenService() {
        Application app = RuntimeEnvironment.getApplication();
        AppLogger.logStatus("", "");
        // An explicit broadcast to VpnToggleReceiver, delivered when the looper is drained. It
        // marks the action active but starts no service.
        app.sendBroadcast(new Intent("").setClass(app, VpnToggleReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VpnPrefs.getInstance(app).isActionActive());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
