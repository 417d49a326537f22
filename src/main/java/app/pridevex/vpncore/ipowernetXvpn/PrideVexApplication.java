/*
 * Keeps the single Application object in a static field from process start, so static helpers can
 * reach preferences and resources without being handed a Context. onCreate also constructs
 * DeviceInfo and FileHelper with the application.
 */
package app.pridevex.vpncore.ipowernetXvpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.DeviceInfo;
import unnamed.FileHelper;

public class PrideVexApplication extends Application {
    /**
     * Null until onCreate runs, and every static accessor dereferences it, so calling one earlier
     * throws a NullPointerException.
     */
    private static PrideVexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new DeviceInfo(this);
        new FileHelper(this);
    }

    public static PrideVexApplication getInstance() {
        return instance;
    }

    /** The app's own store: session state and values fetched from the server. */
    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(instance.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The user's settings. */
    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static String getResourceString(int id) {
        return instance.getString(id);
    }
}
