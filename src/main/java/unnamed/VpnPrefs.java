/*
 * Wraps two SharedPreferences stores from PrideVexApplication behind typed getters and setters for
 * a VPN client's connection, server, theme and credential values. The first is a general store and
 * the second a default settings store. All state lives in static fields that each construction
 * overwrites, so getInstance hands out one shared object and only refreshes its context on later
 * calls. Each setter writes through a shared Editor and calls apply() at once. Many getters pass
 * stored text through FileHelper's decode, unscramble and decodeValue steps, and resolveKey,
 * getEffectiveServer and getLastStatus combine several stored values into the strings other
 * classes read. The class also builds PendingIntents for notifications and formats traffic counts
 * and network state for AppLogger.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;
import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements StringConstants, so key names and option arrays such as portOptions and secretOptions
 * come from that interface; every instance method relies on the static store fields the
 * constructor fills.
 */
public class VpnPrefs implements StringConstants {

    /**
     * General store; holds connection values such as route, port, account, title and status keys,
     * many of which the getters read back through FileHelper decoding.
     */
    public static SharedPreferences prefs;
    /**
     * Default settings store; holds user options such as flags, status code, server setting, theme
     * color and the per-field cipher keys.
     */
    public static SharedPreferences settingsPrefs;
    /**
     * Editors are created once per construction and reused by every setter; each setter calls
     * apply(), which commits asynchronously, so a read right after a write still sees the new
     * value in memory.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences.Editor settingsEditor;

    /**
     * Activity used by getActivityIntent; while it is null, getPendingIntent falls back to
     * getLaunchIntent.
     */
    public static Class activityClass;
    /**
     * Overwritten by the constructor and by every getInstance call, so color lookups use the most
     * recent context passed in.
     */
    public static Context context;
    public static VpnPrefs instance;
    /**
     * Last text logNetworkState produced; static, so the change check spans all instances.
     */
    public static String lastNetworkState;
    /**
     * Taken from the context of the first construction; later getInstance calls change context but
     * keep this manager.
     */
    public final ConnectivityManager connectivityManager;

    /**
     * Fills the static store and editor fields before any getter runs; calling it directly also
     * replaces the shared fields that the singleton uses.
     */
    public VpnPrefs(Context vpnContext) {
        context = vpnContext;
        prefs = PrideVexApplication.getPreferences();
        settingsPrefs = PrideVexApplication.getDefaultPreferences();
        prefsEditor = prefs.edit();
        settingsEditor = settingsPrefs.edit();
        // The service name comes from StringDecoder, and the cast assumes the returned service is
        // a ConnectivityManager.
        connectivityManager = (ConnectivityManager) vpnContext.getSystemService(StringDecoder.decode("", ""));
    }

    public static void setActivityClass(Class activity) {
        activityClass = activity;
    }

    public static PendingIntent getLaunchIntent(Context context) {
        Intent intent = new Intent();
        // Targets a component in this app's own package whose class name is the package name plus
        // a decoded suffix, so no class reference is needed.
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_IMMUTABLE: the flags and extras set above are fixed into the
        // PendingIntent at this point.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pendingIntent;
    }

    /**
     * Lazily creates the single instance on the first call, then on every call refreshes only the
     * static context so later color lookups use the caller's context.
     */
    public static VpnPrefs getInstance(Context vpnContext) {
        if (instance == null) {
            instance = new VpnPrefs(vpnContext);
        }
        context = vpnContext;
        return instance;
    }

    /**
     * Formats a count with a unit prefix: in SI mode the byte count becomes bits and steps of 1000
     * are used, otherwise steps of 1024. For example 1536 bytes with isSi false gives exp 1 and a
     * value of 1.5 with the first prefix character; 250 bytes with isSi true becomes 2000 bits,
     * exp 1, value 2.0.
     */
    public static String formatTraffic(long bytes, boolean isSi) {
        if (isSi)
            bytes *= 8; // Convert bytes to bits
        int unit = isSi ? 1000 : 1024;
        // Values below one unit, including zero and negatives, skip the logarithm and are returned
        // as a whole number with a decoded suffix that depends on isSi.
        if (bytes < unit) {
            return bytes + StringDecoder.decode(isSi ? "dRIAVA==\n" : "", "");
        }
        double bytesDouble = bytes;
        // exp is the integer part of the logarithm in base unit, so 1536 bytes in binary mode give
        // exp 1; the prefix string is then indexed at exp - 1.
        int exp = (int) (Math.log(bytesDouble) / Math.log(unit));
        String prefix = StringDecoder.decode("", "").charAt(exp - 1) + "";
        if (isSi) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytesDouble / Math.pow(unit, exp), prefix);
        } else {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytesDouble / Math.pow(unit, exp), prefix);
        }
    }

    /**
     * Prefers the activity-class intent; getActivityIntent returns null when no class is set or
     * building it fails, and then the package-based launch intent is used.
     */
    public static PendingIntent getPendingIntent(Context context) {
        PendingIntent activityIntent = getActivityIntent(context);
        return (activityIntent != null) ? activityIntent : getLaunchIntent(context);
    }

    /**
     * Builds a PendingIntent for activityClass, optionally adding one int extra whose name and
     * value are read by reflection from two public static fields of that class.
     */
    public static PendingIntent getActivityIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                try {
                    // Any failure here, such as a missing field, a null value or a value that does
                    // not parse as an integer, is swallowed, so the intent is still built without
                    // the extra.
                    String key = Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString();
                    String value = Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString();
                    intent.putExtra(key, Integer.valueOf(Integer.parseInt(value)));
                } catch (Exception ignored) {
                }
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT with request code 0 means an existing matching PendingIntent
                // has its extras replaced rather than a new one being created.
                return PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            // Failures outside the inner block are logged with the context's class name and lead
            // to the null result below.
            AppLogger.logError(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;
    }

    /**
     * Reads headerTokenKey from the settings store, the key setHeaderKey writes; any exception is
     * rethrown unchecked.
     */
    public String getStoredToken() {
        try {
            return settingsPrefs.getString(StringConstants.headerTokenKey, "");
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    /**
     * Returns true only when current is strictly newer than available. Leading equal parts are
     * skipped; at the first differing pair both are compared as integers, and if one list runs out
     * the longer one wins. Parts [1,2,10] against [1,2,9] stop at index 2 and give true; [1,2]
     * against [1,2,0] run out at index 2 and give false, since 2 - 3 is negative.
     */
    public boolean isVersionNewer(String current, String available) {
        String[] currentParts = current.split(StringDecoder.decode("", ""));
        String[] availableParts = available.split(StringDecoder.decode("", ""));

        int i = 0;
        while (i < currentParts.length && i < availableParts.length && currentParts[i].equals(availableParts[i])) {
            i++;
        }

        // Parts that differ as text but are numerically equal, such as 01 and 1, compare as 0 and
        // yield false; a non-numeric part throws NumberFormatException.
        return (i < currentParts.length && i < availableParts.length) ? Integer.signum(Integer.valueOf(currentParts[i]).compareTo(Integer.valueOf(availableParts[i]))) > 0
                : Integer.signum(currentParts.length - availableParts.length) > 0;
    }

    /**
     * Same resource choice as getPrimaryTheme; both follow isDarkTheme.
     */
    public int getDialogTheme() {
        return isDarkTheme() ? IconRes.primaryDark : IconRes.primaryLight;
    }

    public boolean isAutoStartEnabled() {
        return settingsPrefs.getBoolean(StringConstants.autoStartKey, false);
    }

    /**
     * Writes lastStatusKey in the general store, which getLastStatus reads back through
     * FileHelper.decodeValue.
     */
    public void setStoredToken(String storedToken) {
        prefsEditor.putString(StringConstants.lastStatusKey, storedToken).apply();
    }

    /**
     * Splits the stored server address and returns its first two parts, or a pair of decoded
     * defaults. setAddressKey stores its default for addresses of nine characters or fewer.
     */
    public String[] getServerParts() {
        String serverAddress = settingsPrefs.getString(StringConstants.serverAddressKey, StringDecoder.decode("", ""));
        String[] serverParts = serverAddress.split(StringDecoder.decode("", ""));
        // Arrays.toString wraps the parts in brackets and joins them with comma and space, and the
        // length of that text is what is tested. The branch that passes reads serverParts[1], so
        // the stored address must split into at least two parts there.
        return Arrays.toString(serverParts).length() > 9 ? new String[]{serverParts[0], serverParts[1]}
                : new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    }

    public void setStringSet(Set<String> stringSet) {
        settingsEditor.putStringSet(StringConstants.stringSetKey, stringSet).apply();
    }

    /**
     * Resolves the accent color resource for the current theme through the static context.
     */
    public int getAccentColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, ColorIds.accentDark) : ContextCompat.getColor(context, ColorIds.accentLight);
    }

    public boolean isNotifyEnabled() {
        return settingsPrefs.getBoolean(StringConstants.notifyEnabledKey, true);
    }

    public void setAccountKey(String accountKey) {
        prefsEditor.putString(StringConstants.accountKey, accountKey).apply();
    }

    public String getProfileName() {
        return settingsPrefs.getString(StringConstants.profileNameKey, StringDecoder.decode("", ""));
    }

    public void setSecureName(String secureName) {
        settingsEditor.putString(StringConstants.secureNameKey, secureName).apply();
    }

    public boolean isFirstRun() {
        return settingsPrefs.getBoolean(StringConstants.firstRunKey, true);
    }

    public String getRemoteHost() {
        return settingsPrefs.getString(StringConstants.remoteHostKey, StringDecoder.decode("", ""));
    }

    public void setStatusCode(int statusCode) {
        settingsEditor.putInt(StringConstants.statusCodeKey, statusCode).apply();
    }

    public boolean isLogEnabled() {
        return settingsPrefs.getBoolean(StringConstants.logEnabledKey, false);
    }

    /**
     * Concatenates server setting, device setting and device key value in that order;
     * getFullSummary uses the same three values with the last two swapped.
     */
    public String getServerSummary() {

        String serverSetting = getServerSetting();
        String deviceSetting = getDeviceSetting();
        String deviceKeyValue = getDeviceKeyValue();
        return serverSetting + deviceSetting + deviceKeyValue;
    }

    public void setConnectFlag(Boolean connectFlag) {
        prefsEditor.putBoolean(StringConstants.connectFlagKey, connectFlag).apply();
    }

    public boolean isRetryEnabled() {
        return settingsPrefs.getBoolean(StringConstants.retryEnabledKey, false);
    }

    /**
     * Logs the network warning string as a status entry, then logs it again together with the
     * device summary when that summary differs from a decoded value.
     */
    public void showNetworkWarning() {
        AppLogger.logStatus(StringDecoder.decode("", ""), context.getResources().getString(StringRes.networkWarning));
        if (!getDeviceSummary().equals(StringDecoder.decode("", ""))) {
            AppLogger.log(String.format(StringDecoder.decode("", ""), getDeviceSummary(), context.getResources().getString(StringRes.networkWarning)));
        }
    }

    public void setDeviceName(String deviceName) {
        settingsEditor.putString(StringDecoder.decode("", ""), deviceName).apply();
    }

    public boolean isProxyEnabled() {
        return settingsPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Compares the stored server setting with a decoded constant; getStatusPrefix picks its text
     * from this result.
     */
    public boolean isDefaultServer() {
        return getServerSetting().equals(StringDecoder.decode("", ""));
    }

    /**
     * Stored under iconCountKey, which getPingInterval reads with a default of 3.
     */
    public void setPingInterval(int interval) {
        settingsEditor.putInt(StringConstants.iconCountKey, interval).apply();
    }

    public boolean isCompressEnabled() {
        return settingsPrefs.getBoolean(StringConstants.compressKey, false);
    }

    public boolean isCustomServer() {
        return getDeviceSetting().equals(StringDecoder.decode("", ""));
    }

    public void setTunnelFlag(boolean tunnelFlag) {
        settingsEditor.putBoolean(StringConstants.tunnelKey, tunnelFlag).apply();
    }

    /**
     * Reads userTokenKey. The fallback is decrypted by CryptoUtil on every call, even when a value
     * is stored, because Java evaluates the argument first; any decrypt failure becomes a
     * RuntimeException.
     */
    public String getUserKey() {
        try {
            return settingsPrefs.getString(StringConstants.userTokenKey, (CryptoUtil.decrypt(StringDecoder.decode("", ""), FileHelper.fromHex(CryptoUtil.key))));
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    public boolean isSecureServer() {
        return getDeviceKeyValue().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes profileValueKey, which getProfileKeyValue reads; the userTokenKey that getUserKey
     * reads is written by setTokenKey and setTargetKey instead.
     */
    public void setUserKey(String userKey) {
        settingsEditor.putString(StringConstants.profileValueKey, userKey).apply();
    }

    public String getCertName() {
        return settingsPrefs.getString(StringConstants.certNameKey, StringDecoder.decode("", ""));
    }

    /**
     * Compares getDecryptedToken's result with CryptoUtil's decryption of a decoded constant;
     * exceptions from either side are rethrown unchecked.
     */
    public boolean hasValidKey() {
        try {
            return getDecryptedToken().equals(CryptoUtil.decrypt(StringDecoder.decode("", ""), FileHelper.fromHex(CryptoUtil.key)));
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    /**
     * Writes certHostKey in the general store, which getRouteSummary decodes; getCertName reads
     * certNameKey instead, written by setPathKey.
     */
    public void setCertName(String certName) {
        prefsEditor.putString(StringConstants.certHostKey, certName).apply();
    }

    public int getSurfaceColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, ColorIds.surfaceDark) : ContextCompat.getColor(context, ColorIds.surfaceLight);
    }

    public boolean isLocalServer() {
        return getDeviceSetting().equals(StringDecoder.decode("", ""));
    }

    public void setSecretName(String secretName) {
        prefsEditor.putString(StringConstants.secretNameKey, secretName).apply();
    }

    /**
     * connectStatusKey is written by setRouteFlag and, through it, by setActionState.
     */
    public Boolean getConnectStatus() {
        return prefs.getBoolean(StringConstants.connectStatusKey, false);
    }

    public boolean isAltDns() {
        return settingsPrefs.getBoolean(StringConstants.altDnsKey, false);
    }

    public void setRetryCount(int retryCount) {
        settingsEditor.putInt(StringConstants.retryCountKey, retryCount).apply();
    }

    public Boolean getDebugFlag() {
        return prefs.getBoolean(StringConstants.debugFlagKey, false);
    }

    /**
     * Checks in order: status codes 1 and 8 give false, then a last status containing a decoded
     * marker gives false, then code 4 gives true. Any other code returns whether the resolved
     * account key lacks a second decoded marker. With nothing stored, getStatusCode defaults to 1,
     * so the result is false.
     */
    public boolean isDisconnectAllowed() {
        if (getStatusCode() == 1) {
            return false;
        } else if (getStatusCode() == 8) {
            return false;
        } else if (getLastStatus().contains(StringDecoder.decode("", ""))) {
            return false;
        } else if (getStatusCode() == 4) {
            return true;
        } else {
            // resolveKey(accountKey) substitutes route values into the decoded account text before
            // the marker test.
            boolean isUserKeyNotEmpty = !resolveKey(StringConstants.accountKey).contains(StringDecoder.decode("", ""));
            if (getStatusCode() == 5) {
                return isUserKeyNotEmpty;
            } else {
                getStatusCode();
                return isUserKeyNotEmpty;
            }
        }
    }

    /**
     * Stored under debugMessageKey, which getSelectedNetwork reads back.
     */
    public void setSelectedNetwork(String name) {
        settingsEditor.putString(StringConstants.debugMessageKey, name).apply();
    }

    /**
     * Reads networkSummaryKey, set by setTargetName, and runs it through FileHelper.unwrap, decode
     * and reformat in that order.
     */
    public String getNetworkSummary() {
        String remoteProxy = prefs.getString(StringConstants.networkSummaryKey, "");
        return FileHelper.reformat(FileHelper.decode(FileHelper.unwrap(remoteProxy)));
    }

    /**
     * Builds one line describing the active network and logs it only when it changed since the
     * last call or forceUpdate is true; the text is remembered either way.
     */
    public void logNetworkState(boolean forceUpdate) {
        String currentNetworkState;

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network yields a decoded placeholder text instead of a formatted line.
            if (networkInfo == null) {
                currentNetworkState = StringDecoder.decode("", "");
            } else {
                // Subtype and extra info may be null; they become empty strings so the format does
                // not print null for them.
                String subtypeName = networkInfo.getSubtypeName();
                if (subtypeName == null) {
                    subtypeName = "";
                }
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = "";
                }

                String typeName = networkInfo.getTypeName();
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                String format = StringDecoder.decode("", "");
                // The format receives type name, detailed state, extra info and subtype in that
                // order.
                currentNetworkState = String.format(format, typeName, detailedState, extraInfo, subtypeName);
            }
        } catch (Exception e) {
            // Any exception from the lookup replaces the state text with the exception's message.
            currentNetworkState = e.getMessage();
        }

        // Comparing against the static last value suppresses repeated identical lines unless
        // forceUpdate is set.
        if (forceUpdate || !currentNetworkState.equals(lastNetworkState)) {
            AppLogger.log(currentNetworkState);
        }

        lastNetworkState = currentNetworkState;
    }

    public void setRouteKey(String routeKey) {
        prefsEditor.putString(StringConstants.routeKey, routeKey).apply();
    }

    /**
     * Decodes lastStatusKey. When the decoded text lacks a decoded marker it appends a separator,
     * the remote route summary, a space, the resolved port and a newline; otherwise it returns the
     * decoded text unchanged.
     */
    public String getLastStatus() {
        if (!FileHelper.decodeValue(prefs.getString(StringConstants.lastStatusKey, "")).contains(StringDecoder.decode("", "")))
            return FileHelper.decodeValue(prefs.getString(StringConstants.lastStatusKey, "")) + StringDecoder.decode("", "") + getRemoteRouteSummary() + " " + resolveKey(StringConstants.portKey) + "\n";
        else return FileHelper.decodeValue(prefs.getString(StringConstants.lastStatusKey, ""));
    }

    public void setDnsKey(String dnsKey) {
        settingsEditor.putString(StringConstants.dnsKey, dnsKey).apply();
    }

    public String getFullSummary() {
        return getServerSetting() + getDeviceKeyValue() + getDeviceSetting();
    }

    public void setHostKey(String hostKey) {
        prefsEditor.putString(StringConstants.hostKey, hostKey).apply();
    }

    public void setPortKey(String portKey) {
        prefsEditor.putString(StringConstants.portKey, portKey).apply();
    }

    /**
     * An absent key gives a new empty HashSet, so callers do not get null.
     */
    public Set<String> getStringSet() {
        return settingsPrefs.getStringSet(StringConstants.stringSetKey, new HashSet<>());
    }

    public void setProfileKey(String profileKey) {
        prefsEditor.putString(StringConstants.profileKey, profileKey).apply();
    }

    public void setServerKey(String serverKey) {
        settingsEditor.putString(StringConstants.deviceSummaryKey, serverKey).apply();
    }

    /**
     * Reads secureNameKey, the key setSecureName writes; getSecureName reads a different, decoded
     * key.
     */
    public String getStatusText() {
        return settingsPrefs.getString(StringConstants.secureNameKey, "");
    }

    public void setUserName(String userName) {
        prefsEditor.putString(StringConstants.userNameKey, userName).apply();
    }

    public void setAltFlag(Boolean altFlag) {
        prefsEditor.putBoolean(StringConstants.altFlagKey, altFlag).apply();
    }

    /**
     * Defaults to 1, which isDisconnectAllowed treats as not allowed.
     */
    public int getStatusCode() {
        return settingsPrefs.getInt(StringConstants.statusCodeKey, 1);
    }

    public void setAutoFlag(boolean autoFlag) {
        settingsEditor.putBoolean(StringConstants.autoFlagKey, autoFlag).apply();
    }

    public void setLogKey(String logKey) {
        prefsEditor.putString(StringConstants.logKey, logKey).apply();
    }

    public void setNotifyFlag(boolean notifyFlag) {
        settingsEditor.putBoolean(StringConstants.notifyFlagKey, notifyFlag).apply();
    }

    public void setTokenKey(String tokenKey) {
        settingsEditor.putString(StringConstants.userTokenKey, tokenKey).apply();
    }

    public Boolean getConnectFlag() {
        return prefs.getBoolean(StringConstants.connectFlagKey, false);
    }

    public void setCodeKey(String codeKey) {
        prefsEditor.putString(StringConstants.codeKey, codeKey).apply();
    }

    public void setRetryFlag(boolean retryFlag) {
        settingsEditor.putBoolean(StringConstants.persistKey, retryFlag).apply();
    }

    public String getSecureName() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setSecureFlag(Boolean secureFlag) {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), secureFlag).apply();
    }

    public void setHostName(String hostName) {
        prefsEditor.putString(StringConstants.hostNameKey, hostName).apply();
    }

    public int getPingInterval() {
        return settingsPrefs.getInt(StringConstants.iconCountKey, 3);
    }

    public void setDeviceKey(String deviceKey) {
        settingsEditor.putString(StringConstants.serverSettingKey, deviceKey).apply();
    }

    public void setCertKey(String certKey) {
        settingsEditor.putString(StringConstants.accountValueKey, certKey).apply();
    }

    public boolean isTunnelEnabled() {
        return settingsPrefs.getBoolean(StringConstants.tunnelKey, false);
    }

    public void setRemoteKey(String remoteKey) {
        settingsEditor.putString(StringConstants.deviceSettingKey, remoteKey).apply();
    }

    public void setRetryLimit(int retryLimit) {
        settingsEditor.putInt(StringConstants.retryLimitKey, retryLimit).apply();
    }

    /**
     * Reads hostKey from the general store, written by setHostKey.
     */
    public String getLogText() {
        return prefs.getString(StringConstants.hostKey, "");
    }

    public int getIconColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, ColorIds.iconDark) : ContextCompat.getColor(context, ColorIds.iconLight);
    }

    public void setLoggingFlag(boolean loggingFlag) {
        settingsEditor.putBoolean(StringConstants.loggingKey, loggingFlag).apply();
    }

    public void setCompressFlag(boolean compressFlag) {
        settingsEditor.putBoolean(StringConstants.compressKey, compressFlag).apply();
    }

    public int getInactiveColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, ColorIds.darkColor) : ContextCompat.getColor(context, ColorIds.lightColor);
    }

    public String getProfileKeyValue() {
        return settingsPrefs.getString(StringConstants.profileValueKey, StringDecoder.decode("", ""));
    }

    public void setProxyFlag(boolean proxyFlag) {
        settingsEditor.putBoolean(StringConstants.proxyKey, proxyFlag).apply();
    }

    public void setMapKey(String mapKey) {
        prefsEditor.putString(StringConstants.mapKey, mapKey).apply();
    }

    /**
     * Appends a space to the stored profile name when isPersistEnabled is true, which it is by
     * default.
     */
    public String getPrefixedName() {
        return !isPersistEnabled() ? prefs.getString(StringConstants.profileKey, "") :
                prefs.getString(StringConstants.profileKey, "") + " ";
    }

    /**
     * Reverses the stored certHostKey value through FileHelper.decode, unscramble and decodeValue,
     * then normalizes it; getRemoteRouteSummary does the same for routeKey.
     */
    public String getRouteSummary() {
        String routeKey = FileHelper.decodeValue(FileHelper.unscramble(FileHelper.decode(prefs.getString(StringConstants.certHostKey, ""))));
        return FileHelper.normalize(routeKey);
    }

    public void setBypassFlag(boolean bypassFlag) {
        settingsEditor.putBoolean(StringConstants.bypassKey, bypassFlag).apply();
    }

    public void setConfigKey(String configKey) {
        prefsEditor.putString(StringConstants.configKey, configKey).apply();
    }

    public int getPrimaryTheme() {
        return isDarkTheme() ? IconRes.primaryDark : IconRes.primaryLight;
    }

    /**
     * Returns an empty string when the last status contains a decoded marker. Otherwise, if the
     * resolved account key contains a marker, it emits a formatted route server and route port
     * line followed by the account key; if not, it formats the first two parts of the profile key
     * value.
     */
    public String getHostSummary() {
        if (!getLastStatus().contains(StringDecoder.decode("", ""))) {
            String passKey = resolveKey(StringConstants.accountKey);
            // Split on both branches; the else branch reads index 1, so the profile key value must
            // split into at least two parts there.
            String[] portKeyArray = getProfileKeyValue().split(StringDecoder.decode("", ""));
            boolean isSecureKey = passKey.contains(StringDecoder.decode("", ""));

            StringBuilder result = new StringBuilder();
            new String(new byte[]{34});

            if (isSecureKey) {
                // resolveKey takes the route server from getEffectiveServer or getRouteSummary
                // depending on isAllowedApp, and the port from secretOptions or the stored secret
                // name.
                String routeServer = resolveKey(StringConstants.certHostKey);
                String routePort = resolveKey(StringConstants.secretNameKey);
                String format = StringDecoder.decode("", "");
                result.append(String.format(format, routeServer, routePort)).append("\n");
                result.append(passKey).append("\n");
            } else {
                String portPrefix = portKeyArray[0];
                String portNumber = portKeyArray[1];
                String format = StringDecoder.decode("", "");
                result.append(String.format(format, portPrefix, portNumber)).append("\n");
            }

            return result.toString();
        } else return "";
    }

    public void setReplaceKey(String replaceKey) {
        prefsEditor.putString(StringConstants.replaceKey, replaceKey).apply();
    }

    public void setOptionKey(String optionKey) {
        prefsEditor.putString(StringConstants.optionKey, optionKey).apply();
    }

    public String getNotifyName() {
        return prefs.getString(StringConstants.userNameKey, "");
    }

    /**
     * Builds the server text from the remote route summary. With alternate DNS on, a non-empty
     * replace value is appended after the route, else a non-empty subnet value is placed before
     * it. Otherwise, or when both are empty, the stored port or its decoded default is appended.
     * resolveKey splits this result and uses its first and second parts.
     */
    public String getEffectiveServer() {
        if (isAltDns()) {
            if (!FileHelper.decodeValue(prefs.getString(StringConstants.replaceKey, "")).isEmpty()) {
                return getRemoteRouteSummary() + StringDecoder.decode("", "") + FileHelper.decodeValue(prefs.getString(StringConstants.replaceKey, "")) + StringDecoder.decode("", "");
            }
            if (!FileHelper.decodeValue(prefs.getString(StringConstants.subnetKey, "")).isEmpty()) {
                return FileHelper.decodeValue(prefs.getString(StringConstants.subnetKey, "")) + StringDecoder.decode("", "") + getRemoteRouteSummary() + StringDecoder.decode("", "");
            }
        }
        // Only this branch uses portKey, and it reads the raw stored value without FileHelper
        // decoding.
        return getRemoteRouteSummary() + StringDecoder.decode("", "") + prefs.getString(StringConstants.portKey, StringDecoder.decode("", ""));
    }

    public void setThemeColor(int themeColor) {
        settingsEditor.putInt(StringConstants.mtuKey, themeColor).apply();
    }

    public void setFlagKey(String flagKey) {
        prefsEditor.putString(StringConstants.flagKey, flagKey).apply();
    }

    public String getStatusPrefix() {
        return isDefaultServer() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * Reads retryCountKey, written by setRetryCount, with a default of 5.
     */
    public int getLocalPort() {
        return settingsPrefs.getInt(StringConstants.retryCountKey, 5);
    }

    public void setPersistFlag(boolean persistFlag) {
        settingsEditor.putBoolean(StringConstants.securityKey, persistFlag).apply();
    }

    public void setExtraKey(String extraKey) {
        prefsEditor.putString(StringDecoder.decode("", ""), extraKey).apply();
    }

    /**
     * Reads autoFlagKey, written by setAutoFlag.
     */
    public boolean isRetryFlag() {
        return settingsPrefs.getBoolean(StringConstants.autoFlagKey, false);
    }

    public String getServerKeyName() {
        return settingsPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setHeartbeatFlag(boolean heartbeatFlag) {
        settingsEditor.putBoolean(StringConstants.heartbeatKey, heartbeatFlag).apply();
    }

    public void setResultKey(String resultKey) {
        prefsEditor.putString(StringConstants.resultKey, resultKey).apply();
    }

    public boolean isNotifyFlag() {
        return settingsPrefs.getBoolean(StringConstants.notifyFlagKey, true);
    }

    /**
     * Central lookup for connection values: each known key has its own rule, and any other key is
     * read raw from the general store with an empty default. Several branches depend on
     * getEffectiveServer, which in turn depends on isAltDns and the stored route.
     */
    public String resolveKey(String keyPrefix) {
        if (keyPrefix.equals(StringConstants.routeKey)) {
            // First part of the effective server text.
            return getEffectiveServer().split(StringDecoder.decode("", ""))[0];
        } else if (keyPrefix.equals(StringConstants.optionKey)) {
            String routeSummary = FileHelper.unscramble(FileHelper.decode(prefs.getString(StringConstants.optionKey, "")));
            return FileHelper.decodeValue(routeSummary);
        } else if (keyPrefix.equals(StringConstants.flagKey)) {
            String routeSummary = FileHelper.unscramble(FileHelper.decode(prefs.getString(StringConstants.flagKey, "")));
            return FileHelper.decodeValue(routeSummary);
        } else if (keyPrefix.equals(StringConstants.accountKey)) {
            // When isAllowedApp is true, the two decoded placeholders in the account text are
            // filled with getRouteSummary; otherwise they take the first part of
            // getEffectiveServer.
            if (isAllowedApp()) {
                return FileHelper.decodeValue(prefs.getString(StringConstants.accountKey, ""))
                        .replace(StringDecoder.decode("", ""), getRouteSummary())
                        .replace(StringDecoder.decode("", ""), getRouteSummary());
            } else {
                return FileHelper.decodeValue(prefs.getString(StringConstants.accountKey, ""))
                        .replace(StringDecoder.decode("", ""), getEffectiveServer().split(StringDecoder.decode("", ""))[0])
                        .replace(StringDecoder.decode("", ""), getEffectiveServer().split(StringDecoder.decode("", ""))[0]);
            }
        } else if (keyPrefix.equals(StringConstants.hostNameKey)) {
            // getStateSummary is the decoded hostNameKey value; its placeholders take the first
            // part of the effective server.
            return getStateSummary()
                    .replace(StringDecoder.decode("", ""), getEffectiveServer().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getEffectiveServer().split(StringDecoder.decode("", ""))[0]);
        } else if (keyPrefix.equals(StringConstants.certHostKey)) {
            // The choice here is the reverse of the account branch: when isAllowedApp is true the
            // effective server is used, otherwise the route summary.
            if (isAllowedApp()) return getEffectiveServer().split(StringDecoder.decode("", ""))[0];
            else return getRouteSummary();
        } else if (keyPrefix.equals(StringConstants.passKey)) {
            return FileHelper.decodeValue(prefs.getString(StringConstants.passKey, ""));
        } else if (keyPrefix.equals(StringConstants.noteKey)) {
            return FileHelper.decodeValue(prefs.getString(StringConstants.noteKey, ""));
        } else if (keyPrefix.equals(StringConstants.subnetKey)) {
            return FileHelper.decodeValue(prefs.getString(StringConstants.subnetKey, ""));
        } else if (keyPrefix.equals(StringConstants.replaceKey)) {
            return FileHelper.decodeValue(prefs.getString(StringConstants.replaceKey, ""));
        } else if (keyPrefix.equals(StringConstants.maskKey)) {
            // Removes every occurrence of a decoded marker from the mask value when present;
            // otherwise the decoded value is returned as is.
            String prefVal = FileHelper.decodeValue(prefs.getString(StringConstants.maskKey, ""));
            if (prefVal.contains(StringDecoder.decode("", ""))) {
                return prefVal.replace(StringDecoder.decode("", ""), "");
            } else {
                return prefVal;
            }
        } else if (keyPrefix.equals(StringConstants.portKey)) {
            // portIndexKey selects an entry of portOptions and defaults to index 0, so the stored
            // index must lie within the array. When that entry equals a decoded marker, the port
            // is the second part of getEffectiveServer.
            if (StringConstants.portOptions[prefs.getInt(StringConstants.portIndexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return getEffectiveServer().split(StringDecoder.decode("", ""))[1];
            } else
                return StringConstants.portOptions[prefs.getInt(StringConstants.portIndexKey, 0)];
        } else if (keyPrefix.equals(StringConstants.secretNameKey)) {
            // Same pattern with secretOptions and secretIndexKey, falling back to the stored
            // secret name with a decoded default.
            if (StringConstants.secretOptions[prefs.getInt(StringConstants.secretIndexKey, 0)].equals(StringDecoder.decode("", ""))) {
                return prefs.getString(StringConstants.secretNameKey, StringDecoder.decode("", ""));
            } else return StringConstants.secretOptions[prefs.getInt(StringConstants.secretIndexKey, 0)];
        } else
            return prefs.getString(keyPrefix, "");
    }

    public void setLeadKey(String leadKey) {
        prefsEditor.putString(StringConstants.leadKey, leadKey).apply();
    }

    public void setRemoteKeyAlt(String remoteKeyAlt) {
        prefsEditor.putString(StringConstants.deviceIdKey, remoteKeyAlt).apply();
    }

    public String getNotifyTitle() {
        return prefs.getString(StringConstants.codeKey, "");
    }

    public String getSelectedNetwork() {
        return settingsPrefs.getString(StringConstants.debugMessageKey, "");
    }

    public void setWarnKey(String warnKey) {
        settingsEditor.putString(StringConstants.deviceKeyValueKey, warnKey).apply();
    }

    public void setPolicyKey(String policyKey) {
        prefsEditor.putString(StringConstants.policyKey, policyKey).apply();
    }

    public Boolean getSignedFlag() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Same decode, unscramble, decodeValue and normalize chain as getRouteSummary, applied to
     * routeKey.
     */
    public String getRemoteRouteSummary() {
        String routeKey = FileHelper.decodeValue(FileHelper.unscramble(FileHelper.decode(prefs.getString(StringConstants.routeKey, ""))));
        return FileHelper.normalize(routeKey);
    }

    public void setNoteKey(String noteKey) {
        prefsEditor.putString(StringConstants.noteKey, noteKey).apply();
    }

    public void setInfoFlag(boolean infoFlag) {
        settingsEditor.putBoolean(StringConstants.autoStartKey, infoFlag).apply();
    }

    public String getServerSetting() {
        return settingsPrefs.getString(StringConstants.serverSettingKey, StringDecoder.decode("", ""));
    }

    public String getLogKeyValue() {
        return settingsPrefs.getString(StringConstants.dnsKey, "");
    }

    public void setPassKey(String passKey) {
        prefsEditor.putString(StringConstants.passKey, passKey).apply();
    }

    /**
     * Addresses of nine characters or fewer are replaced by a decoded default before storing,
     * which pairs with the length test in getServerParts.
     */
    public void setAddressKey(String addressKey) {
        String value = addressKey.length() <= 9 ? StringDecoder.decode("", "") : addressKey;
        settingsEditor.putString(StringConstants.serverAddressKey, value).apply();
    }

    public String getDeviceSetting() {
        return settingsPrefs.getString(StringConstants.deviceSettingKey, StringDecoder.decode("", ""));
    }

    /**
     * Same comparison as hasValidKey, but on getDecryptedKey, which reads blockKey.
     */
    public boolean hasActiveCert() {
        try {
            return (getDecryptedKey().equals(CryptoUtil.decrypt(StringDecoder.decode("", ""), FileHelper.fromHex(CryptoUtil.key))));
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    public void setMaskKey(String maskKey) {
        prefsEditor.putString(StringConstants.maskKey, maskKey).apply();
    }

    public void setDnsFlag(boolean dnsFlag) {
        settingsEditor.putBoolean(StringConstants.notifyEnabledKey, dnsFlag).apply();
    }

    public int getSecondaryTheme() {
        return isDarkTheme() ? IconRes.secondaryDark : IconRes.secondaryLight;
    }

    public String getDeviceSummary() {
        return settingsPrefs.getString(StringConstants.deviceSummaryKey, StringDecoder.decode("", ""));
    }

    public void setAuthKey(String authKey) {
        settingsEditor.putString(StringConstants.authKey, authKey).apply();
    }

    public void setPromptKey(String promptKey) {
        settingsEditor.putString(StringConstants.profileNameKey, promptKey).apply();
    }

    /**
     * Reads loggingKey, written by setLoggingFlag; every color and theme getter branches on this
     * flag.
     */
    public boolean isDarkTheme() {
        return settingsPrefs.getBoolean(StringConstants.loggingKey, false);
    }

    public Boolean getHeartbeatFlag() {
        return prefs.getBoolean(StringConstants.altFlagKey, false);
    }

    public void setSkipFlag(boolean skipFlag) {
        settingsEditor.putBoolean(StringConstants.firstRunKey, skipFlag).apply();
    }

    public void setDelayKey(String delayKey) {
        settingsEditor.putString(StringConstants.remoteHostKey, delayKey).apply();
    }

    /**
     * Reads proxyKey, written by setProxyFlag, defaulting to true.
     */
    public boolean isDualMode() {
        return settingsPrefs.getBoolean(StringConstants.proxyKey, true);
    }

    /**
     * Reads logKey, set by setLogKey, and runs it through unwrap, decode and reformat.
     */
    public String getSecretSummary() {
        return FileHelper.reformat(FileHelper.decode(FileHelper.unwrap(prefs.getString(StringConstants.logKey, ""))));
    }

    public void setTargetKey(String targetKey) {
        settingsEditor.putString(StringConstants.userTokenKey, targetKey).apply();
    }

    /**
     * False unless the device summary equals one of two decoded values; only then does the stored
     * bypass flag, default false, decide.
     */
    public boolean isAllowedApp() {
        if (!getDeviceSummary().equals(StringDecoder.decode("", "")) && !getDeviceSummary().equals(StringDecoder.decode("", ""))) {
            return false;
        } else
            return settingsPrefs.getBoolean(StringConstants.bypassKey, false);
    }

    public boolean isPersistEnabled() {
        return settingsPrefs.getBoolean(StringConstants.persistKey, true);
    }

    public void setBlockKey(String blockKey) {
        settingsEditor.putString(StringConstants.blockKey, blockKey).apply();
    }

    /**
     * Stored under mtuKey by setThemeColor; the fallback color resource is resolved with the
     * static context on every call.
     */
    public int getThemeColor() {
        return settingsPrefs.getInt(StringConstants.mtuKey, ContextCompat.getColor(context, ColorIds.defaultColor));
    }

    public String getAccountKey() {
        return settingsPrefs.getString(StringConstants.accountValueKey, StringDecoder.decode("", ""));
    }

    public void setHeaderKey(String headerKey) {
        settingsEditor.putString(StringConstants.headerTokenKey, headerKey).apply();
    }

    public boolean isSecurityEnabled() {
        return settingsPrefs.getBoolean(StringConstants.securityKey, true);
    }

    public int getLocalPortValue() {
        return settingsPrefs.getInt(StringConstants.retryLimitKey, 2);
    }

    public void setSubnetKey(String subnetKey) {
        prefsEditor.putString(StringConstants.subnetKey, subnetKey).apply();
    }

    /**
     * Reads leadKey and applies only FileHelper.decode, without the unscramble step.
     */
    public String getLogSummary() {
        String logKey = prefs.getString(StringConstants.leadKey, "");
        return FileHelper.decode(logKey);
    }

    /**
     * Reverses the hostNameKey value with the same chain as the route summaries;
     * resolveKey(hostNameKey) fills placeholders in this result.
     */
    public String getStateSummary() {
        String loginKey = prefs.getString(StringConstants.hostNameKey, "");
        String decryptedStatus = FileHelper.unscramble(FileHelper.decode(loginKey));
        String stateText = FileHelper.decodeValue(decryptedStatus);
        return FileHelper.normalize(stateText);
    }

    public void setCheckFlag(boolean checkFlag) {
        settingsEditor.putBoolean(StringConstants.logEnabledKey, checkFlag).apply();
    }

    /**
     * Empty titles are returned as is; non-empty ones get a decoded prefix added unless they
     * already start with a decoded prefix.
     */
    public String getCurrentTitle() {
        String result = prefs.getString(StringConstants.titleKey, "");
        if (!result.isEmpty()) {
            if (!result.startsWith(StringDecoder.decode("", ""))) {

                return StringDecoder.decode("", "") + result;
            } else return result;
        } else {
            return result;
        }
    }

    /**
     * Uses the opposite resource pair to getInactiveColor, so text contrasts with inactive
     * elements in either theme.
     */
    public int getTextColor() {
        return isDarkTheme() ? ContextCompat.getColor(context, ColorIds.lightColor) : ContextCompat.getColor(context, ColorIds.darkColor);
    }

    public void setVerifyFlag(boolean verifyFlag) {
        settingsEditor.putBoolean(StringConstants.retryEnabledKey, verifyFlag).apply();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Combines a JSON document stored under mapKey with a server value stored under configKey into
     * one formatted configuration string. Any parse error, missing field or wrong type makes it
     * return the decoded mapKey text unchanged.
     */
    public String buildServerConfig() {

        String remoteProxy = FileHelper.decodeValue(FileHelper.decode(prefs.getString(StringConstants.mapKey, "")));
        // The configKey value is unscrambled, decoded, unpacked and cleaned; when that yields an
        // empty string the server comes from the JSON instead.
        String remoteServer = FileHelper.cleanUp(FileHelper.unpack(FileHelper.decodeValue(FileHelper.unscramble(prefs.getString(StringConstants.configKey, "")))));

        try {
            JSONObject jsonObject = new JSONObject(remoteProxy);

            if (remoteServer.isEmpty()) {
                remoteServer = jsonObject.getString(StringDecoder.decode("", ""));
            }

            String processName = jsonObject.getString(StringDecoder.decode("", ""));
            String serverPort = jsonObject.getString(StringDecoder.decode("", ""));
            String serverPortAlt;
            // When the port field equals a decoded marker, the value is built from the resolved
            // option and flag keys joined by a decoded separator; otherwise another JSON field is
            // used.
            if (serverPort.equals(StringDecoder.decode("", ""))) {
                String serverAddress = resolveKey(StringConstants.optionKey);
                String serverPortValue = resolveKey(StringConstants.flagKey);
                serverPortAlt = serverAddress + StringDecoder.decode("", "") + serverPortValue;
            } else serverPortAlt = jsonObject.getString(StringDecoder.decode("", ""));

            int connectionMode = jsonObject.getInt(StringDecoder.decode("", ""));
            int connectionLimit = jsonObject.getInt(StringDecoder.decode("", ""));
            int connectionDelay = jsonObject.getInt(StringDecoder.decode("", ""));
            int timeout = jsonObject.getInt(StringDecoder.decode("", ""));
            // Both values come from a nested JSON object; getJSONObject throws if it is absent,
            // which ends in the catch below.
            String proxyHost = jsonObject.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            String proxyPort = jsonObject.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            boolean proxyEnabled = jsonObject.getBoolean(StringDecoder.decode("", ""));
            boolean compressEnabled = jsonObject.getBoolean(StringDecoder.decode("", ""));
            String connectionType = jsonObject.getString(StringDecoder.decode("", ""));
            int debugMode = jsonObject.getInt(StringDecoder.decode("", ""));
            int reconnectLimit = jsonObject.getInt(StringDecoder.decode("", ""));

            // Fourteen values are passed in a fixed order, and the decoded format must consume
            // them in that order and with matching types: strings, ints and booleans.
            return String.format(StringDecoder.decode("", ""),
                    processName, remoteServer, serverPortAlt, connectionMode, connectionLimit, connectionDelay, timeout, proxyHost, proxyPort, proxyEnabled, compressEnabled, connectionType, debugMode, reconnectLimit);

        } catch (Exception e) {
            return remoteProxy;
        }
    }

    public void setSystemFlag(boolean systemFlag) {
        settingsEditor.putBoolean(StringConstants.altDnsKey, systemFlag).apply();
    }

    public String getDeviceKeyValue() {
        return settingsPrefs.getString(StringConstants.deviceKeyValueKey, StringDecoder.decode("", ""));
    }

    /**
     * Reads userTokenKey with the CryptoUtil fallback and passes the result through
     * OpenVPNClient.decodeToken; failures are rethrown unchecked.
     */
    public String getDecryptedToken() {
        try {
            return OpenVPNClient.decodeToken(settingsPrefs.getString(StringConstants.userTokenKey, (CryptoUtil.decrypt(StringDecoder.decode("", ""), FileHelper.fromHex(CryptoUtil.key)))));
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    public void setBackupFlag(boolean backupFlag) {
        settingsEditor.putBoolean(StringDecoder.decode("", ""), backupFlag).apply();
    }

    public boolean isKeyMatched() {
        return settingsPrefs.getString(StringConstants.authKey, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * The fallback UUID is not saved, so until deviceIdKey is stored through setRemoteKeyAlt, each
     * call returns a different random ID; the fallback also passes through decodeValue.
     */
    public String getDeviceId() {

        String deviceId = prefs.getString(StringConstants.deviceIdKey, UUID.randomUUID().toString());
        return FileHelper.decodeValue(deviceId);
    }

    public void setPathKey(String pathKey) {
        settingsEditor.putString(StringConstants.certNameKey, pathKey).apply();
    }

    /**
     * True if any of four conditions holds, checked left to right with short-circuiting: notify
     * flag (default true), connect flag false, a valid key, or a custom server. hasValidKey, which
     * can throw, is only reached when the first two are false.
     */
    public boolean needsReconnect() {
        return isNotifyFlag() || !getConnectFlag()
                || hasValidKey()
                || isCustomServer();
    }

    public String getRawSetting() {
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setRouteFlag(Boolean routeFlag) {
        prefsEditor.putBoolean(StringConstants.connectStatusKey, routeFlag).apply();
    }

    public String getLastTitle() {
        return isSecureServer() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * Reads resultKey and applies decode then unscramble, without decodeValue.
     */
    public String getConfigSummary() {
        String configKey = prefs.getString(StringConstants.resultKey, "");
        String decryptedConfig = FileHelper.decode(configKey);
        return FileHelper.unscramble(decryptedConfig);
    }

    public void setMultiFlag(Boolean multiFlag) {
        prefsEditor.putBoolean(StringConstants.debugFlagKey, multiFlag).apply();
    }

    /**
     * Reads blockKey, set by setBlockKey, with the same CryptoUtil fallback as getDecryptedToken,
     * then decodes it through OpenVPNClient.
     */
    public String getDecryptedKey() {
        try {
            return (OpenVPNClient.decodeToken(settingsPrefs.getString(StringConstants.blockKey, (CryptoUtil.decrypt(StringDecoder.decode("", ""),
                    FileHelper.fromHex(CryptoUtil.key))
            ))));
        } catch (Exception s) {
            throw new RuntimeException(s);
        }
    }

    /**
     * Reads policyKey, set by setPolicyKey, with the same decode then unscramble steps as
     * getConfigSummary.
     */
    public String getCompressSummary() {
        String compressKey = prefs.getString(StringConstants.policyKey, "");
        String decryptedKey = FileHelper.decode(compressKey);
        return FileHelper.unscramble(decryptedKey);
    }

    public void setTargetName(String targetName) {
        prefsEditor.putString(StringConstants.networkSummaryKey, targetName).apply();
    }

    // The members FileHelper and VpnToggleReceiver call, on the keys and flags above.
    public String getVpnMode() {
        // Alias for the device summary stored by setServerKey.
        return getDeviceSummary();
    }

    public boolean isAutoToggleEnabled() {
        return isAutoStartEnabled();
    }

    public void setActionState(boolean actionState) {
        // Writes connectStatusKey through setRouteFlag; isActionActive reads it back.
        setRouteFlag(actionState);
    }

    public boolean isActionActive() {
        // Unboxes getConnectStatus, whose store default is false when the key is absent.
        return getConnectStatus();
    }

    public String getTextKey() {
        return prefs.getString(StringConstants.stringConstant82, "");
    }

    public void setTextKey(String textKey) {
        prefsEditor.putString(StringConstants.stringConstant82, textKey).apply();
    }

    public String getCipherSeed() {
        return prefs.getString(StringConstants.stringConstant83, "");
    }

    public void setCipherSeed(String cipherSeed) {
        prefsEditor.putString(StringConstants.stringConstant83, cipherSeed).apply();
    }

    public boolean isPlainConfig() {
        return settingsPrefs.getBoolean(StringConstants.stringConstant84, false);
    }

    public String getUserCipherKey() {
        // Per-field cipher keys each fall back to the shared text key when unset;
        // getConfigCipherKey falls back to the cipher seed instead.
        return settingsPrefs.getString(StringConstants.stringConstant85, getTextKey());
    }

    public String getPassCipherKey() {
        return settingsPrefs.getString(StringConstants.stringConstant86, getTextKey());
    }

    public String getHostCipherKey() {
        return settingsPrefs.getString(StringConstants.stringConstant87, getTextKey());
    }

    public String getPayloadCipherKey() {
        return settingsPrefs.getString(StringConstants.stringConstant88, getTextKey());
    }

    public String getConfigCipherKey() {
        return settingsPrefs.getString(StringConstants.stringConstant89, getCipherSeed());
    }

    // ApkClassLoader hands the key read from the APK here, as OpenVPNClientBase.Companion.loadServer does
    public void importProfile(String profile) {
        // Stores under serverSettingKey through setDeviceKey, so getServerSetting, isDefaultServer
        // and the summaries built on it see the imported value.
        setDeviceKey(profile);
    }
}
