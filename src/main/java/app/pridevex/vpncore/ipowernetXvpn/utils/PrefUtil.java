/*
 * Wraps one caller-supplied SharedPreferences with typed getters and setters, including keyed
 * entries whose stored name combines a key and a subKey through buildKey. Reads catch
 * ClassCastException, so a key holding another type yields the default for booleans or null for
 * strings instead of failing. Writes use apply(), which updates memory at once and persists
 * asynchronously. Initialising the class also loads a native library, on which the static native
 * methods depend.
 */
package app.pridevex.vpncore.ipowernetXvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.FileHelper;
import unnamed.StringDecoder;

public class PrefUtil {

    public final SharedPreferences _preferences;
    public static final String sharedKey = StringDecoder.decode("", "");
    public Object cachedValue;

    public void removePref(String key) {
        SharedPreferences.Editor edit = _preferences.edit();
        String.format(StringDecoder.decode("", ""), key);
        edit.remove(key);
        edit.apply();
    }

    /**
     * Goes through buildKey like the keyed put and get, so all three address the same stored
     * entry.
     */
    public void removeKeyedPref(String key, String subKey) {
        SharedPreferences.Editor edit = _preferences.edit();
        String nKey = buildKey(key, subKey);
        String.format(StringDecoder.decode("", ""), nKey);
        edit.remove(nKey);
        edit.apply();
    }

    /**
     * Returns def both when the key is absent and when it holds a non-boolean value.
     */
    public boolean getBooleanPref(String key, boolean def) {
        boolean val;
        try {
            val = _preferences.getBoolean(key, def);
            String.format(StringDecoder.decode("", ""), key, val);
        }catch (ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
            val=def;
        }
        return val;
    }

    /**
     * null means either absent or stored as another type; the caller cannot tell which.
     */
    public String getStringPref(String key) {
        String val = null;
        try {
            val = _preferences.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, val);
        } catch (ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
        }
        return val;

    }
    public String getKeyedStringPref(String key, String subKey) {
        String val=null;
        try {
            val = _preferences.getString(buildKey(key,subKey), null);
            String.format(StringDecoder.decode("", ""),cachedValue,val);
        } catch (ClassCastException e) {
            StringDecoder.decode("", "");
        }
        return val;

    }

    /**
     * subKey is passed as the first format argument and key as the second; every keyed method
     * relies on this one function, so changing it leaves entries written under the old form
     * unreachable.
     */
    public final String buildKey(String key, String subKey) {
        return String.format(StringDecoder.decode("", ""), subKey, key);
    }

    public void putBooleanPref(String key, boolean val) {
        SharedPreferences.Editor edit = _preferences.edit();
        edit.putBoolean(key, val);
        String.format(StringDecoder.decode("", ""), key, val);
        // apply() returns without waiting for the disk write; a later read through the same
        // SharedPreferences already sees the new value.
        edit.apply();
    }

    public void putStringPref(String key, String val) {
        SharedPreferences.Editor edit = _preferences.edit();
        edit.putString(key, val);
        String.format(StringDecoder.decode("", ""), key, FileHelper.expandEmpty(val));
        edit.apply();
    }
    public void putKeyedStringPref(String key, String subKey, String val) {
        SharedPreferences.Editor edit = _preferences.edit();
        String nKey = buildKey(key, subKey);
        String.format(StringDecoder.decode("", ""), nKey, val);
        edit.putString(nKey, val);
        edit.apply();
    }

    public PrefUtil(SharedPreferences _preferences) {
        this._preferences = _preferences;
    }

    static {
        // Runs once when the class is initialised, which the first constructor call triggers, so
        // even plain preference use needs the library to load; a load failure surfaces as an error
        // during class initialisation.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * These methods have no Java body and are resolved from the library loaded above when first
     * called.
     */
    public static native String Ap(String str, String str2);

    public static native String PbX(String str, String str2);

    public static native String DeEx(String secret);

    public static native String deS(String b64);

    public static native String dX(String b64);

    public static native String EnEx(String clear);

    public static native String Nx(String str, String str2);

    public static native String sEn(String str, String str2);

    public static native String sN(String str, String str2);

    public static native String xO(String str, String str2);

    public static native String xQ(String str, String str2);

    public static native String enS(String str);

    public static native String eX(String str);

    public static native String aBx(Context ctx);

    public static native String aX(Context ctx);
}
