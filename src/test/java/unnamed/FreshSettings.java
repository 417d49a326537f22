package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;

/**
 * Robolectric hands every test a new Application with empty preferences, but the settings store and the helpers keep
 * the previous test's in static fields: point them at this test's Application, as a new process would.
 */
public final class FreshSettings {
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        VpnPrefs.instance = null;
        new DeviceInfo(app);
        new FileHelper(app);
    }

    /** As Android would, a bind to PrideVexService gets the binder of a service it creates: that service. */
    public static PrideVexService bindablePrideVexService() {
        Application app = RuntimeEnvironment.getApplication();
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrideVexService.class), service.onBind(null));
        return service;
    }
}
