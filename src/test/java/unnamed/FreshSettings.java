package unnamed;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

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
}
