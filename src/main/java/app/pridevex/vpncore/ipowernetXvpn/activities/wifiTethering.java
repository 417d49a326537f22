/*
 * Runs a screen that lets the user start and stop a local proxy service on a chosen port and shows
 * the device's IPv4 address for other devices to use. The port is validated, checked by a
 * background bind test, saved to private preferences, and passed to the service in an Intent. The
 * buttons and port field follow the static running flag of ProxyService. onCreate must load prefs
 * and the layout before bindViews and setListeners run, because both read the views and the stored
 * port.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.ipowernetXvpn.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.AppResources;
import unnamed.DrawableIds;
import unnamed.IconRes;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.ViewIds;

/**
 * The activity holds view references in public fields that bindViews fills; any handler used
 * before bindViews would hit null fields.
 */
public class wifiTethering extends OpenVPNClientBase {

    // Checks whether the given port can be bound locally
    public static class PortChecker extends AsyncTask<Integer, Void, Boolean> {
        /**
         * The result is true when a server socket can be opened and closed on the port, and false
         * on any exception. Examples are a port already in use or out of range.
         */
        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                // The socket is closed at once, so the check does not keep the port reserved for
                // the service.
                new ServerSocket(params[0]).close();
            } catch (Exception ex) {
                return false;
            }
            return true;
        }
    }
    /**
     * Set in onCreate before bindViews, which reads the saved port from it.
     */
    public SharedPreferences prefs;
    public EditText portEdit;
    public Button startButton;
    public Button stopButton;
    public ImageView iconView;
    public TextView errorText;
    public TextView statusText;

    public Button infoButton;
    public Button refreshButton;

    /**
     * The dialog uses its own layout with one confirm button, because the cancel view is hidden.
     * Since it is not cancelable, the confirm button is the only way to close it.
     */
    private void showInfoDialog(String title, String message) {
        final View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_info, null);
        final AlertDialog builder = new AlertDialog.Builder(this).create();

        RelativeLayout dialogConfirm = view.findViewById(ViewIds.dialog_confirm);
        TextView dialogTitle = view.findViewById(ViewIds.dialog_title);
        TextView dialogMessage = view.findViewById(ViewIds.dialog_message);
        TextView confirmButton = view.findViewById(ViewIds.dialog_confirm_text);

        dialogMessage.setTextColor(getConfig().getTextColor());
        view.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getThemeColor());
        dialogConfirm.setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
        dialogTitle.setText(title);
        confirmButton.setText(StringDecoder.decode("", ""));

        view.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        dialogConfirm.setOnClickListener(v -> builder.dismiss());

        // Line breaks are replaced before HTML parsing, because Html.fromHtml collapses plain
        // newlines.
        dialogMessage.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));

        builder.setView(view);
        builder.setCancelable(false);
        // The animation is set on the window attributes before show(), so it applies when the
        // dialog first appears.
        builder.getWindow().getAttributes().windowAnimations = IconRes.dialogAnimation;
        builder.show();
    }


    /**
     * The checks run in order: port format, then a local address, then port availability. Each
     * failure writes a message and returns before the service starts or any preference changes.
     */
    private void startProxy() {
        if (!portEdit.getText().toString().matches(StringDecoder.decode("", ""))) {
            errorText.setText(StringDecoder.decode("", ""));
            statusText.setText("");
            return;
        }

        int port = Integer.parseInt(portEdit.getText().toString());
        // If the first IPv4 address found does not start with the expected prefix, the method
        // opens the settings screen and returns. The proxy is not started in that case.
        if (!getLocalIp(true).trim().startsWith(StringDecoder.decode("", ""))) {
            openSettings();
            return;
        }

        try {
            // Calling get() blocks the calling thread until the background bind test finishes, so
            // the result is known before the service starts.
            boolean available = new PortChecker().execute(port).get();
            if (!available) {
                refreshButton.setVisibility(View.GONE);
                errorText.setText(StringDecoder.decode("", ""));
                statusText.setText("");
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            errorText.setText(StringDecoder.decode("", ""));
            statusText.setText("");
            return;
        }

        Intent i = new Intent(this, ProxyService.class);
        i.putExtra(StringDecoder.decode("", ""), port);
        // The port text is saved only after every check passes. On the next visit bindViews
        // restores it.
        prefs.edit().putString(StringDecoder.decode("", ""), portEdit.getText().toString()).apply();
        startService(i);

        errorText.setText(StringDecoder.decode("", ""));
        // The status text is formatted with the same IPv4 address lookup and the numeric port.
        statusText.setText(String.format(StringDecoder.decode("", ""), getLocalIp(true), port));
        // While the proxy runs, the port field stays locked until stopProxy re-enables it.
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portEdit.setEnabled(false);
    }

    /**
     * Both branches show the start button and hide the stop button. The last line then re-enables
     * the port field in either case.
     */
    private void stopProxy() {
        Intent i = new Intent(this, ProxyService.class);
        stopService(i);

        errorText.setText(StringDecoder.decode("", ""));
        statusText.setText("");
        if (ProxyService.running){
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portEdit.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portEdit.setEnabled(true);
    }

    public String getLocalIp(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // An address is treated as IPv6 exactly when its text form contains a
                        // colon.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // eat exceptions
        // An empty string is returned when no address matches or the lookup throws, so callers get
        // a string and not null.
        return "";
    }

    public final void setListeners() {
        iconView.setOnClickListener(this::onIconClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        infoButton.setOnClickListener(this::onInfoClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    /**
     * This method must run after setContentView, or every findViewById call returns null. It must
     * also run after prefs is set, because it reads the saved port.
     */
    public final void bindViews() {
        portEdit = findViewById(ViewIds.wifi_port);
        startButton = findViewById(ViewIds.wifi_start);
        stopButton = findViewById(ViewIds.wifi_stop);
        iconView = findViewById(ViewIds.wifi_icon);
        errorText = findViewById(ViewIds.wifi_error);
        statusText = findViewById(ViewIds.wifi_status);
        infoButton = findViewById(ViewIds.wifi_info);
        refreshButton = findViewById(ViewIds.wifi_refresh);

        // The icon is tinted black or white depending on the theme, using SRC_IN.
        iconView.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);

        // The buttons and port field are restored from the service flag, so reopening the screen
        // while the proxy runs shows the stop button.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portEdit.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portEdit.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        findViewById(ViewIds.wifi_start_background).setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
        findViewById(ViewIds.wifi_stop_background).setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));

        infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
    }

    public final void onIconClick(View view) {
        openSettings();
    }

    public final void onRefreshClick(View view) { refresh(); }

    public final void onInfoClick(View view) {
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
                String.valueOf(Html.fromHtml(StringDecoder.decode("",
                        ""))));
    }

    public final void onStartClick(View view) {
        startProxy();
    }

    public final void onStopClick(View view) {
        stopProxy();
    }

    /**
     * The Intent names an explicit package and class, so it opens that exact activity and no
     * chooser.
     */
    public final void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        startActivity(intent);
    }

    /**
     * recreate() runs onCreate again, which reloads the layout, the address check state and the
     * saved port.
     */
    public void refresh() { recreate(); }

    /**
     * The order matters here: prefs and the layout must both exist before bindViews, and the views
     * must be bound before setListeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        prefs = getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);
        setContentView(LayoutIds.activity_wifi_tethering);
        Toolbar toolbar = findViewById(ViewIds.wifi_toolbar);
        toolbar.setTitle(resString(AppResources.wifi_sharing));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getThemeColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableIds.back_light : DrawableIds.back_dark);
        setSupportActionBar(toolbar);
        // Leaving through the toolbar back arrow stops the proxy service before closing the
        // screen.
        toolbar.setNavigationOnClickListener(v -> {
            stopProxy();
            finish();
        });
        bindViews();
        setListeners();
    }
}
