/*
 * Each static method forwards its arguments unchanged to one PrefUtil method and returns that
 * method's result. The class holds no state and, being abstract with only static members, is used
 * without an instance. Callers depend on PrefUtil for every behaviour, including how null or
 * default arguments are treated.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.ipowernetXvpn.utils.PrefUtil;

public abstract class PrefUtilBridge {
    /**
     * The second argument is passed through as given, so any default handling is PrefUtil's.
     */
    public static String decrypt(String k, String def) {
        return PrefUtil.sN(k, def);
    }

    public static String encrypt(String k, String v) {
        return PrefUtil.sEn(k, v);
    }

    public static String decodeText(String v) {
        return PrefUtil.DeEx(v);
    }

    public static String encodeUser(String k, String def) {
        return PrefUtil.Nx(k, def);
    }

    public static String encodePass(String k, String v) {
        return PrefUtil.PbX(k, v);
    }

    public static String encodeHost(String k, String def) {
        return PrefUtil.Ap(k, def);
    }

    public static String encodeText(String v) {
        return PrefUtil.EnEx(v);
    }

    public static String decodeData(String v) {
        return PrefUtil.deS(v);
    }

    public static String decodeStored(String v) {
        return PrefUtil.dX(v);
    }

    public static String encodeData(String v) {
        return PrefUtil.enS(v);
    }

    public static String encodeToken(String v) {
        return PrefUtil.eX(v);
    }

    /**
     * The Context is passed straight through; this class keeps no reference to it.
     */
    public static String generateTextKey(Context ctx) {
        return PrefUtil.aX(ctx);
    }

    public static String generateCipherSeed(Context ctx) {
        return PrefUtil.aBx(ctx);
    }

    public static String decodeConfig(String k, String def) {
        return PrefUtil.xQ(k, def);
    }

    public static String encodePayload(String k, String v) {
        return PrefUtil.xO(k, v);
    }
}
