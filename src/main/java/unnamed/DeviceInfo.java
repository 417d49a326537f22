/*
 * Static helpers that report device and connection state and show a themed toast, resolving their
 * Context through getAppContext, which prefers the context stored by the constructor and otherwise
 * falls back to the application instance. Signature reading goes through getPackageInfo, which
 * picks the signing flag by SDK level, and getAppSignature then digests each signer into one
 * joined string. Network helpers query ConnectivityManager and TelephonyManager and return decoded
 * constant strings for each outcome. showToast reads the shared prefs field, so a DeviceInfo must
 * be constructed before it or showMessage is called, or prefs is null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Device, network, app signature and toast helpers used across the app.
 */
public class DeviceInfo implements StringConstants {

    /**
     * Shared by the static helpers through getAppContext; the constructor overwrites it, so it
     * holds the context passed to the most recently constructed instance.
     */
    public static Context appContext;
    /**
     * Read by showToast for the theme choice; stays null until an instance is constructed.
     */
    public static VpnPrefs prefs;
    public static String empty = new String(new byte[]{});

    /**
     * Constructing an instance is how the static state gets initialized; each new instance
     * replaces both fields.
     */
    public DeviceInfo(Context context) {
        appContext = context;
        prefs = VpnPrefs.getInstance(context);
    }

    public static Context getAppContext() {
        // Fall back to PrideVexApplication instance if not set explicitly
        return appContext != null ? appContext : PrideVexApplication.getInstance();
    }

    /**
     * For each signer, digests its certificate bytes, formats every digest byte with a decoded
     * pattern, drops the last character of that hex text, then appends a decoded separator; the
     * last character of the joined text is dropped at the end. Returns null when signing info or
     * signatures are missing, or when the package or digest algorithm is not found.
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            Signature[] signatures;

            // API 28 and later fill signingInfo, requested through GET_SIGNING_CERTIFICATES in
            // getPackageInfo; earlier levels fill the signatures array, so this branch must match
            // the flag chosen there.
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) return null;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                signatures = packageInfo.signatures;
            }

            if (signatures == null || signatures.length == 0) return null;

            StringBuilder sb = new StringBuilder();
            for (Signature sig : signatures) {
                byte[] digest = MessageDigest.getInstance(
                        StringDecoder.decode("", ""))
                        .digest(sig.toByteArray());

                StringBuilder hexBuilder = new StringBuilder();
                for (byte b : digest) {
                    hexBuilder.append(String.format(
                            StringDecoder.decode("", ""),
                            new Object[]{b}));
                }
                sb.append(hexBuilder.substring(0, hexBuilder.length() - 1));
                sb.append(StringDecoder.decode("", ""));
            }
            return sb.toString().substring(0, sb.length() - 1);

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a Locale with only a region, so getDisplayCountry names that region in the device's
     * default language; the result depends entirely on what getSimCountryIso returns.
     */
    public static String getCountryName(Context context) {
        String simIso = getSimCountryIso(context);
        Locale locale = new Locale("", simIso);
        return locale.getDisplayCountry();
    }

    /**
     * Walks interfaces in the order the system enumerates them and returns the first non-loopback
     * IPv4 address found; IPv6 addresses are skipped. A SocketException or no match gives a
     * decoded constant instead.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                for (Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
                     addrs.hasMoreElements(); ) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
                        return addr.getHostAddress().toString();
                    }
                }
                // continue to next interface
            }
        } catch (SocketException e) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Reads the country of the current network, not the SIM; uppercasing with Locale.ROOT keeps
     * the result independent of locale case rules such as the Turkish dotless i. A null manager,
     * empty value or any exception falls through to the decoded fallback.
     */
    public static String getSimCountryIso(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(StringDecoder.decode("", ""));
            if (tm != null) {
                // Uses the country of the current network
                String networkIso = tm.getNetworkCountryIso();
                if (networkIso != null && !networkIso.isEmpty()) {
                    return networkIso.toUpperCase(Locale.ROOT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Maps the active network to a label in order: not connected, Wi-Fi, then mobile subtypes
     * grouped by generation, with unknown subtypes and other transport types each getting their
     * own return. cm is used without a null check here, unlike the other connectivity helpers.
     */
    public static String getNetworkType() {
        Context context = getAppContext();
        getAppContext();
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(StringDecoder.decode("", ""));

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return StringDecoder.decode("", "");

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return StringDecoder.decode("", "");
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtype values are TelephonyManager network type codes; for example subtype 8
            // (HSDPA) falls through to the second group's return, and 20 has a group to itself.
            switch (info.getSubtype()) {
                case 1:  // TelephonyManager.NETWORK_TYPE_GPRS
                case 2:  // NETWORK_TYPE_EDGE
                case 4:  // NETWORK_TYPE_CDMA
                case 7:  // NETWORK_TYPE_1xRTT
                case 11: // NETWORK_TYPE_IDEN
                case 16: // NETWORK_TYPE_GSM
                    return StringDecoder.decode("", "");

                case 3:  // NETWORK_TYPE_UMTS
                case 5:  // NETWORK_TYPE_EVDO_0
                case 6:  // NETWORK_TYPE_EVDO_A
                case 8:  // NETWORK_TYPE_HSDPA
                case 9:  // NETWORK_TYPE_HSUPA
                case 10: // NETWORK_TYPE_HSPA
                case 12: // NETWORK_TYPE_EVDO_B
                case 14: // NETWORK_TYPE_EHRPD
                case 15: // NETWORK_TYPE_HSPAP
                case 17: // NETWORK_TYPE_TD_SCDMA
                    return StringDecoder.decode("", "");

                case 13: // NETWORK_TYPE_LTE
                case 18: // NETWORK_TYPE_IWLAN
                case 19: // NETWORK_TYPE_LTE_CA
                    return StringDecoder.decode("", "");

                case 20: // NETWORK_TYPE_NR (5G)
                    return StringDecoder.decode("", "");

                default:
                    return StringDecoder.decode("", "");
            }
        }

        return StringDecoder.decode("", "");
    }

    /**
     * Chooses the signing flag per SDK level so that getAppSignature finds the matching field
     * populated; throws NameNotFoundException if the app's own package cannot be resolved.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 28) {
            return pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES);
        }
        return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    }

    /**
     * Both checks must match; the first mismatch returns false, so the package name is compared
     * only after the app-name string matches.
     */
    public static boolean isPackageGenuine() {
        // Compares a string resource and the package name against the expected values
        if (!getAppContext().getString(StringRes.appName).equals(StringDecoder.decode("", ""))) {
            return false;
        }
        if (!getAppContext().getPackageName().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return true;
    }

    /**
     * Requires the active network to be both available and connected; a null manager or no active
     * network yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(StringDecoder.decode("", ""));
        if (cm == null) return false;

        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * defaultValue is ignored entirely.
     */
    public static String passThrough(String defaultValue, String resolved) {
        // Returns the second argument unchanged
        return resolved;
    }

    /**
     * Inspects only the active network, so a VPN that is not the default network is not reported;
     * a SecurityException, such as when the network-state permission is missing, is treated as not
     * connected.
     */
    public static boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(StringDecoder.decode("", ""));
        if (cm == null) return false;
        try {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            return caps != null && caps.hasTransport(4); // TRANSPORT_VPN = 4
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Inflates a custom layout, chooses background and text colors from prefs.isDarkTheme(), fixes
     * text sizes in dp, and shows the result for the long duration.
     */
    public static void showToast(String title, String message) {
        Toast toast = new Toast(getAppContext());
        toast.setDuration(Toast.LENGTH_LONG);

        View layout = LayoutInflater.from(getAppContext())
                .inflate(LayoutIds.toastLayout, null);

        // The dark theme pairs the light background with black title text and the light sub-text
        // color; otherwise the dark background, white title and dark sub-text color are used.
        layout.findViewById(ViewIds.toastContainer).setBackgroundResource(
                prefs.isDarkTheme()
                        ? DrawableIds.toastBackgroundLight
                        : DrawableIds.toastBackgroundDark);

        TextView titleView = (TextView) layout.findViewById(ViewIds.titleText);
        TextView msgView = (TextView) layout.findViewById(ViewIds.messageText);

        titleView.setTextColor(prefs.isDarkTheme() ? Color.BLACK : Color.WHITE);

        int msgColor = prefs.isDarkTheme()
                ? ContextCompat.getColor(getAppContext(), ColorIds.subTextColorLight)
                : ContextCompat.getColor(getAppContext(), ColorIds.subTextColorDark);
        msgView.setTextColor(msgColor);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);

        titleView.setText(title);
        msgView.setText(message);

        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads a font from assets and writes it by reflection into the static Typeface field with the
     * given name, replacing that default typeface for the whole process; any failure, such as a
     * missing asset or unknown field, is shown as a short toast carrying the exception message.
     */
    public void applySystemFont(String fieldName, String ttfPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAppContext().getAssets(), ttfPath);
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Toast.makeText(getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // The other names callers use for the members above
    public static void showMessage(String title, String message) {
        // Delegates straight to showToast, so it has the same need for prefs to be set.
        showToast(title, message);
    }
}
