// Stand-in for the OpenVPN engine's service, which is not had here.
// It takes the actions sent to it and reports through AppLogger that no OpenVPN process runs.
package app.pridevex.vpncore.ipowernetXvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLogger;

public class OpenVPNService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logStatus("NOPROCESS", "");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
