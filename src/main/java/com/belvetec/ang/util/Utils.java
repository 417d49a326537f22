package com.belvetec.ang.util;

import android.content.Context;
import android.util.Log;

import com.belvetec.ang.dto.ProfileItem;

import java.net.URLDecoder;
import java.util.Base64;

import unnamed.PrefsHolder;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /** Escapes the characters share links carry unescaped, so java.net.URI takes them. */
    public String fixUri(String str) {
        return str.replace(" ", "%20").replace("|", "%7C");
    }

    /** URL-decodes a link part; a part that isn't valid percent-encoding is kept as it is. */
    public String decodeUrl(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** The number in the text, or null when it holds none. */
    public Integer parseInt(String str) {
        try {
            return Integer.valueOf(str.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** An IPv6 address in brackets (for host:port), any other host as it is. */
    public String wrapIpv6(String address) {
        if (address != null && address.contains(":") && !address.startsWith("[")) {
            return "[" + address + "]";
        }
        return address;
    }

    /** Decodes base64 text, standard or URL-safe, padded or not; null when it isn't base64. */
    public String decodeBase64(String text) {
        try {
            String s = text.trim().replace('-', '+').replace('_', '/').replace("=", "");
            while (s.length() % 4 != 0) {
                s += "=";
            }
            return new String(Base64.getDecoder().decode(s), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // Stand-in for the V2Ray/Xray core, which is not bundled: it checks that a profile is selected and logs the
    // start/stop the core would carry out.
    public static boolean startV2RayService(Context context) {
        PrefsHolder prefs = PrefsHolder.INSTANCE;
        String key = prefs.getSelectedKey();
        ProfileItem profile = prefs.decodeProfile(key == null ? "" : key);
        if (profile == null) {
            return false;
        }
        Log.i("V2Ray", "start " + profile.getConfigType() + " " + profile.getServer() + ":" + profile.getServerPort());
        return true;
    }

    public static void stopV2RayService(Context context) {
        Log.i("V2Ray", "stop");
    }
}
