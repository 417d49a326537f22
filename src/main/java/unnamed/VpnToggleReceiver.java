/*
 * Handles a broadcast by first recording an on or off action state from the intent action into
 * VpnPrefs. Then, only when AppLogger is enabled, the network is connected and auto toggle is on,
 * it logs a status and starts a service. The service class is chosen by comparing the VPN mode
 * with a fixed value, and the intent action is chosen by the stored state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;
import app.pridevex.vpncore.ipowernetXvpn.service.OpenVPNService;

public class VpnToggleReceiver extends BroadcastReceiver implements StringConstants {


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        VpnPrefs prefs = VpnPrefs.getInstance(context);
        boolean isOpenVpn=  prefs.getVpnMode().equals(StringDecoder.decode("", ""));
        boolean autoToggle =prefs.isAutoToggleEnabled();

        // A null or unmatched action leaves the stored state as it was, yet the branch below still
        // acts on that stored state.
        if (action != null) {
            if (StringDecoder.decode("", "").equals(action)) {
                prefs.setActionState(true);
            } else if (StringDecoder.decode("", "").equals(action)) {
                prefs.setActionState(false);
            }
        }
        // When logging is off or there is no network, nothing is started, although the state above
        // has already been saved.
        if (AppLogger.isEnabled() && DeviceInfo.isNetworkConnected(context)) {
            if (autoToggle) {
                if (prefs.isActionActive()) {
                    // The log is cleared only on the active branch, before the new status is
                    // written.
                    AppLogger.reset();
                    AppLogger.logStatus(StringDecoder.decode("", ""), context.getResources().getString(StringRes.ACTION_ACTIVE_MESSAGE));
                    if (isOpenVpn) {
                        Intent vpnIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                        context.startService(vpnIntent);
                    }
                    else {
                        // Only this service intent carries the status message as an extra; the
                        // other service gets the action alone.
                        Intent vpnIntent = new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""),context.getResources().getString(StringRes.ACTION_ACTIVE_MESSAGE));
                        context.startService(vpnIntent);
                    }
                } else {
                    AppLogger.logStatus(StringDecoder.decode("", ""), context.getResources().getString(StringRes.ACTION_INACTIVE_MESSAGE));
                    if (isOpenVpn) {
                        Intent vpnIntent = new Intent(context, OpenVPNService.class).setAction(StringDecoder.decode("", ""));
                        context.startService(vpnIntent);
                    }
                    else {
                        Intent vpnIntent = new Intent(context, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), context.getResources().getString(StringRes.ACTION_INACTIVE_MESSAGE));
                        context.startService(vpnIntent);
                    }
                }
            }

        }

    }

}
