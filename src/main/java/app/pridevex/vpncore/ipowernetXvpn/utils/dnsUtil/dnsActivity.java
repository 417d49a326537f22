/*
 * Screen that takes a domain and a DNS server choice and starts a DnsUpdateTask with them.
 * onCreate sets the layout, colours the status bar and toolbar from getConfig(), stores the status
 * view, then bindViews tints the inputs and wires the submit button to onSubmit, which validates
 * the input before starting the task. As a StatusListener, the activity shows each status string
 * it receives in statusText.
 */
package app.pridevex.vpncore.ipowernetXvpn.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppResources;
import unnamed.DeviceInfo;
import unnamed.DnsUpdateTask;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StatusListener;
import unnamed.StringDecoder;
import unnamed.ViewIds;

public class dnsActivity extends OpenVPNClientBase implements StatusListener {
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_dns);
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());


        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(AppResources.dns_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));

        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Light themes get a black title, subtitle and back arrow and dark themes white ones,
        // keeping them readable on the primary colour.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableIds.ic_arrow_back_black_24dp : DrawableIds.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());


        // Assigned here, before bindViews wires the submit button, so onStatusUpdate always finds
        // it set.
        statusText = findViewById(ViewIds.dns_status_text);

        bindViews();
    }

    public final void bindViews() {
        EditText editText = findViewById(ViewIds.dns_domain_input);
        Spinner dnsSpinner = findViewById(ViewIds.dns_server_spinner);
        Button submitButton = findViewById(ViewIds.dns_submit_button);

        TextInputLayout domainLayout = findViewById(ViewIds.dns_domain_layout);
        domainLayout.setBoxStrokeColor(getConfig().getPrimaryColor());
        View spinnerBackground = findViewById(ViewIds.dns_spinner_background);
        spinnerBackground.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        editText.setTextColor(getConfig().getTextColor());
        // The views are captured by the listener, so onSubmit reads their state at click time.
        submitButton.setOnClickListener(view -> onSubmit(editText,dnsSpinner,view));

    }

    public final void onSubmit(EditText editUrl, Spinner dnsSpinner, View view) {
        String domain = editUrl.getText().toString();

        // Spinner position 0 counts as no server chosen; the domain is not trimmed, so whitespace
        // alone passes this check.
        if(domain.isEmpty() || dnsSpinner.getSelectedItemPosition() == 0) {
            DeviceInfo.showToast(resString(AppResources.dns_title),StringDecoder.decode("", ""));
            return;
        }

        Object selectedServer = dnsSpinner.getSelectedItem();

        // The adapter may still return null past position 0; then nothing happens and no toast is
        // shown.
        if(selectedServer != null) {
            DeviceInfo.showToast(resString(AppResources.dns_title),StringDecoder.decode("", ""));
            // The activity passes itself, and the server goes as its toString() text.
            new DnsUpdateTask(this).execute(domain, selectedServer.toString());
        }

    }


    @Override
    public void onStatusUpdate(String status) {
        statusText.setText(status);

    }
}
