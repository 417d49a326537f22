/*
 * Drives the VPN session from the main screen. The connect button sends PrideVexService either a
 * stop action or, after the system VPN consent, a start action, both as started-service intents.
 * While the activity is started it stays bound to PrideVexService and registers itself as that
 * service's listener. While resumed it receives status and traffic callbacks from AppLogger and
 * redraws the status text, button label, progress ring and traffic chart on the UI thread. A
 * coroutine on the IO dispatcher runs loadServer when the screen is created.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;
import android.widget.TextView;

import app.pridevex.vpncore.ipowernetXvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.ipowernetXvpn.service.OpenVPNService;
import app.pridevex.vpncore.ipowernetXvpn.service.PrideVexService;
import app.pridevex.vpncore.ipowernetXvpn.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.ipowernetXvpn.view.CircleProgressBar;
import app.pridevex.vpncore.ipowernetXvpn.view.LinearInView;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import unnamed.AppLogger;
import unnamed.ConnectionState;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.VpnPrefs;

/** The main screen: connects and disconnects the session and opens the other screens. */
public class OpenVPNClient extends OpenVPNClientBase
        implements AppLogger.StatusListener, AppLogger.TrafficListener, PrideVexService.OpenVpnListener {
    /**
     * Request code that links the consent dialog's result in onActivityResult back to the connect
     * button.
     */
    private static final int VPN_CONSENT = 1;
    private TextView statusView;
    private TextView trafficView;
    private CircleProgressBar progressBar;
    private LinearInView trafficChart;
    private Button connectButton;
    /**
     * Mirrors the last reported state rather than asking the service, so it stays false until the
     * first status callback arrives.
     */
    private boolean sessionOn;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Once bound, hands this activity to the service as its listener. The cast requires
        // PrideVexService to return its LocalBinder from onBind, or a ClassCastException follows.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ((PrideVexService.LocalBinder) binder).getService().setOpenVpnListener(OpenVPNClient.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Tokens are stored as the app's hidden text, which this build decodes nothing of. */
    public static String decodeToken(String token) {
        return token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);
        VpnPrefs.setActivityClass(OpenVPNClient.class);
        statusView = findViewById(ViewIds.main_status);
        trafficView = findViewById(ViewIds.main_traffic);
        progressBar = findViewById(ViewIds.main_progress);
        trafficChart = findViewById(ViewIds.main_chart);
        connectButton = findViewById(ViewIds.main_connect);
        connectButton.setOnClickListener(v -> {
            // While any state other than NOT_CONNECTED is reported, the button stops the session,
            // including while it is still connecting.
            if (sessionOn) {
                sendToService(PrideVexService.ACTION_STOP);
                return;
            }
            // A null from VpnService.prepare means consent was already granted, so the start
            // action goes out at once. Otherwise the system dialog runs and the start waits for
            // onActivityResult.
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, VPN_CONSENT);
            } else {
                sendToService(PrideVexService.ACTION_START);
            }
        });
        findViewById(ViewIds.main_configs).setOnClickListener(v -> startActivity(
                new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
        findViewById(ViewIds.main_settings).setOnClickListener(v -> startActivity(new Intent(this, advanceSettings.class)));
        findViewById(ViewIds.main_dns).setOnClickListener(v -> startActivity(new Intent(this, dnsActivity.class)));
        findViewById(ViewIds.main_web).setOnClickListener(v -> startActivity(
                new Intent(this, webActivity.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""))));
        findViewById(ViewIds.main_wifi).setOnClickListener(v -> startActivity(new Intent(this, wifiTethering.class)));
        // A new scope over the IO dispatcher keeps loadServer's work off the main thread.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> OpenVPNClientBase.Companion.loadServer(this, VpnPrefs.getInstance(this), continuation));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied or cancelled consent gives a different result code, so nothing is sent and the
        // button keeps offering connect.
        if (requestCode == VPN_CONSENT && resultCode == RESULT_OK) {
            sendToService(PrideVexService.ACTION_START);
        }
    }

    @Override
    public void startOpenVPN() {
        startService(new Intent(this, OpenVPNService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, so each bind has a matching unbind; BIND_AUTO_CREATE
        // creates the service if it is not running.
        bindService(new Intent(this, PrideVexService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    private void sendToService(String action) {
        // The action travels on the intent, so the service receives it as a start command and is
        // created first if none runs.
        startService(new Intent(this, PrideVexService.class).setAction(action));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a hidden screen gets no callbacks;
        // onPause removes both listeners before the superclass call.
        AppLogger.registerStatusListener(this);
        AppLogger.registerTrafficListener(this);
    }

    @Override
    protected void onPause() {
        AppLogger.unregisterStatusListener(this);
        AppLogger.unregisterTrafficListener(this);
        super.onPause();
    }

    @Override
    public void onVpnStatus(String process, String title, int statusTextId, ConnectionState state) {
        // Callbacks may arrive on other threads, so views are touched only inside runOnUiThread.
        runOnUiThread(() -> {
            sessionOn = state != ConnectionState.NOT_CONNECTED;
            statusView.setText(statusTextId);
            connectButton.setText(sessionOn ? StringRes.disconnect : StringRes.connect);
            // The ring fills to 100 only on CONNECTED and drops back to 0 on every other state,
            // connecting included.
            progressBar.animateTo(state == ConnectionState.CONNECTED ? 100 : 0, 500);
        });
    }

    @Override
    public void updateTrafficStats(long down, long up, long bytesDown, long bytesUp) {
        runOnUiThread(() -> {
            // formatTraffic gets false for the current down and up values and true for the byte
            // totals; the chart plots only the download value.
            trafficView.setText(getString(StringRes.trafficFormat, VpnPrefs.formatTraffic(down, false),
                    VpnPrefs.formatTraffic(bytesDown, true), VpnPrefs.formatTraffic(up, false), VpnPrefs.formatTraffic(bytesUp, true)));
            trafficChart.addValue(down);
        });
    }
}
