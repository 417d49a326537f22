package unnamed;

import android.content.Context;

import app.pridevex.vpncore.ipowernetXvpn.utils.PrefUtil;

public abstract class PrefUtilBridge {
    public static String readSecure(String k, String def) {
        return PrefUtil.sN(k, def);
    }

    public static String writeSecure(String k, String v) {
        return PrefUtil.sEn(k, v);
    }

    public static String decryptValue(String v) {
        return PrefUtil.DeEx(v);
    }

    public static String readPrefValue(String k, String def) {
        return PrefUtil.Nx(k, def);
    }

    public static String writePrefValue(String k, String v) {
        return PrefUtil.PbX(k, v);
    }

    public static String readTokenPref(String k, String def) {
        return PrefUtil.Ap(k, def);
    }

    public static String encryptValue(String v) {
        return PrefUtil.EnEx(v);
    }

    public static String decryptStored(String v) {
        return PrefUtil.deS(v);
    }

    public static String decodeStored(String v) {
        return PrefUtil.dX(v);
    }

    public static String encodeStored(String v) {
        return PrefUtil.enS(v);
    }

    public static String encodeToken(String v) {
        return PrefUtil.eX(v);
    }

    public static String readAppId(Context ctx) {
        return PrefUtil.aX(ctx);
    }

    public static String readDeviceId(Context ctx) {
        return PrefUtil.aBx(ctx);
    }

    public static String readConfig(String k, String def) {
        return PrefUtil.xQ(k, def);
    }

    public static String writeConfig(String k, String v) {
        return PrefUtil.xO(k, v);
    }
}
