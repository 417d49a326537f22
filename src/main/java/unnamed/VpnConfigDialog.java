/*
 * Builds and drives a modal dialog for editing one connection profile, either blank through
 * prepareNew or filled from a JSONObject through loadConfig. Both inflate the same layout, tint it
 * with theme colors from VpnPrefs, fill the file spinner from an asset folder listing, and install
 * a protocol listener that shows or hides field groups by spinner position. Callers must run
 * prepareNew or loadConfig first, then setOnSaveListener, then show, because the later two use the
 * inflated view. On save, each field is read back, passed through CryptoUtil where needed and put
 * under a decoded key in a fresh JSONObject for the callback. expiryMillis is shared by the date
 * picker, the loader, the expiry checkbox handlers and the save step.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds one AlertDialog for its whole life but swaps its content view each time prepareNew or
 * loadConfig runs; every view field below points into the latest inflated view.
 */
public class VpnConfigDialog implements StringConstants {

    /**
     * Used to inflate the layout, list assets, build the date picker and show toasts, so it must
     * be able to host dialogs.
     */
    private final Context context;
    /**
     * Source of the theme color, the dark-theme flag and the dialog theme used for every tint and
     * text color here.
     */
    private final VpnPrefs settings;
    /**
     * Application-wide preferences, read only to give the protocol and mode spinners their first
     * selection.
     */
    private final SharedPreferences prefs;
    /**
     * Created once in the constructor; both setup methods end by handing it their inflated view.
     */
    private final AlertDialog dialog;

    /**
     * Replaced by each setup call, so listeners added to an older inflation no longer reach the
     * views that these fields point to.
     */
    private View dialogView;
    private EditText nameField, usernameField, passwordField, secretField,
            customField, remarkField, hostField, portField, dnsField,
            proxyUserField, proxyPassField, sniField, noteField,
            addressField, serverField;
    private Spinner fileSpinner, protocolSpinner, cipherSpinner, modeSpinner;
    private CheckBox autoStartCheck, autoConnectCheck, expiryCheck;
    private TextView expiryLabel;
    private TextInputLayout expiryLayout;

    /**
     * Passed to formatTimestamp. -100 matches neither 0, 1 nor 2, so it always takes the last
     * branch: the current time in the system time format, for example a value like 14:05 or 2:05
     * PM depending on the 12/24-hour setting.
     */
    private final int defaultMode = -100;
    /**
     * Expiry instant in epoch milliseconds, with 0 meaning no expiry. The date picker, the expiry
     * checkbox handlers and loadConfig write it, and onSaveClicked reads it.
     */
    private long expiryMillis = 0;
    /**
     * When true, the save step adds one extra true flag under a decoded key. prepareNew always
     * sets it; loadConfig sets it only if the source object already has that key.
     */
    private boolean hasSavedConfig = false;

    /**
     * The dialog is non-cancelable, so the back key and outside taps do not close it. Only the
     * cancel button or a successful save dismiss it.
     */
    public VpnConfigDialog(Context context) {
        this.context = context;
        this.settings = VpnPrefs.getInstance(context);
        this.prefs = PrideVexApplication.getPreferences();
        this.dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        dialog.setCancelable(false);
    }

    /**
     * Sets up the dialog for a new entry. It inflates the layout, looks up every input, applies
     * theme colors, fills the file spinner, and wires the protocol and checkbox listeners. It then
     * attaches the view to the dialog. The protocol spinner stays enabled so the user can pick
     * one.
     */
    public void prepareNew() {
        // A null parent inflates a detached tree that the dialog adopts at setView time. The
        // tree's root layout parameters are therefore not applied from a parent.
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.config_dialog, null);
        dialogView.findViewById(ViewIds.header_bar).setBackgroundColor(settings.getThemeColor());
        TextView titleView = dialogView.findViewById(ViewIds.title_text);
        titleView.setTextColor(settings.getThemeColor());
        View saveBtn = dialogView.findViewById(ViewIds.save_button);
        saveBtn.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        nameField = dialogView.findViewById(ViewIds.name_input);
        serverField = dialogView.findViewById(ViewIds.server_input);
        addressField = dialogView.findViewById(ViewIds.address_input);
        fileSpinner = dialogView.findViewById(ViewIds.file_spinner);
        cipherSpinner = dialogView.findViewById(ViewIds.cipher_spinner);
        modeSpinner = dialogView.findViewById(ViewIds.mode_spinner);
        hostField = dialogView.findViewById(ViewIds.host_input);
        usernameField = dialogView.findViewById(ViewIds.username_input);
        passwordField = dialogView.findViewById(ViewIds.password_input);
        secretField = dialogView.findViewById(ViewIds.secret_input);
        customField = dialogView.findViewById(ViewIds.custom_input);
        remarkField = dialogView.findViewById(ViewIds.remark_input);
        sniField = dialogView.findViewById(ViewIds.sni_input);
        dnsField = dialogView.findViewById(ViewIds.dns_input);
        portField = dialogView.findViewById(ViewIds.port_input);
        proxyUserField = dialogView.findViewById(ViewIds.proxy_user_input);
        proxyPassField = dialogView.findViewById(ViewIds.proxy_pass_input);
        autoStartCheck = dialogView.findViewById(ViewIds.auto_start_check);
        autoConnectCheck = dialogView.findViewById(ViewIds.auto_connect_check);
        expiryCheck = dialogView.findViewById(ViewIds.expiry_check);
        noteField = dialogView.findViewById(ViewIds.note_input);
        expiryLayout = dialogView.findViewById(ViewIds.expiry_layout);
        expiryLabel = dialogView.findViewById(ViewIds.expiry_label);
        expiryLayout.setBoxStrokeColor(settings.getThemeColor());
        autoStartCheck.setTextColor(settings.getThemeColor());
        autoConnectCheck.setTextColor(settings.getThemeColor());
        expiryCheck.setTextColor(settings.getThemeColor());
        // The three checkboxes and the expiry label get a fixed 8dip text size, overriding
        // whatever the layout declares.
        autoStartCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        autoConnectCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        // Labels drawn on theme-colored areas get black text when the dark theme is on and white
        // text otherwise. The same rule applies to the section titles below.
        expiryLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        TextView scriptLabel = dialogView.findViewById(ViewIds.script_label);
        scriptLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        TextView whiteListLabel = dialogView.findViewById(ViewIds.white_list_label);
        whiteListLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        autoStartCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        autoConnectCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));

        // Each section title gets both the contrast text color and the theme color as background.
        // Each id must resolve to a TextView, or the cast or call fails with an exception.
        int[] textColorIds = {ViewIds.section_title_1, ViewIds.section_title_2, ViewIds.section_title_3,
                ViewIds.section_title_4, ViewIds.section_title_5};
        for (int id : textColorIds) {
            ((TextView) dialogView.findViewById(id)).setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(settings.getThemeColor());
        }

        // Every listed id must exist in the layout as a TextInputLayout. A missing one makes
        // findViewById return null and throws a NullPointerException, which aborts the rest of
        // setup.
        int[] boxStrokeIds = {ViewIds.input_layout_1, ViewIds.input_layout_2, ViewIds.input_layout_3,
                ViewIds.input_layout_4, ViewIds.username_layout, ViewIds.password_layout, ViewIds.custom_layout,
                ViewIds.remark_layout, ViewIds.dns_layout, ViewIds.port_layout, ViewIds.sni_layout,
                ViewIds.server_layout, ViewIds.host_layout, ViewIds.address_layout};
        for (int id : boxStrokeIds) {
            TextInputLayout layout = dialogView.findViewById(id);
            layout.setBoxStrokeColor(settings.getThemeColor());
        }

        // Lists an asset folder named by a decoded path and shows each entry in the spinner. On
        // any failure a toast shows the exception message and the spinner is left with no adapter,
        // so saving later cannot index a selection.
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> items = new ArrayList<>();
            Collections.addAll(items, files);
            FileListAdapter adapter = new FileListAdapter(context, items);
            fileSpinner.setAdapter(adapter);
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        protocolSpinner = dialogView.findViewById(ViewIds.protocol_spinner);
        // The first selection comes from a preference integer, defaulting to 0. Changing it fires
        // the listener below once the spinner is laid out.
        protocolSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // The mode spinner is shown but locked; its value comes only from preferences here, or
        // from the stored object in loadConfig.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // First resets the groups that the cases change most, then applies per-position rules.
        // Positions other than 0 to 4 keep only that reset. Because groups a case does not touch
        // keep their prior visibility, the result can depend on the previously selected position.
        // For example, the server field stays as it was when switching to position 2.
        protocolSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override 
            public void onItemSelected(android.widget.AdapterView<?> p, android.view.View v, int pos, long id) { 
                getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.VISIBLE);
                // The auto-connect box is hidden by default here and only position 0 shows it
                // again, so its SNI field can only appear for that protocol.
                getAutoConnectCheck().setVisibility(android.view.View.GONE);
                getDialogView().findViewById(ViewIds.username_layout).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.sni_layout).setVisibility(android.view.View.GONE);
                switch (pos) {
                    case 0:
                    // Positions 0 and 1 share one layout; they differ only in the custom-field
                    // hint and, for 0, the auto-connect box.
                    case 1:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.custom_layout)).setHint(pos == 0 ? 
                            StringDecoder.decode("", "") :
                            StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.extra_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        // For position 0 the SNI field follows the auto-connect box's current
                        // state. Example: box checked → SNI visible; unchecked → SNI hidden until
                        // the box is clicked.
                        if (pos == 0) {
                            getAutoConnectCheck().setVisibility(android.view.View.VISIBLE);
                            getDialogView().findViewById(ViewIds.sni_layout).setVisibility(getAutoConnectCheck().isChecked() ? android.view.View.VISIBLE : android.view.View.GONE);
                        }
                        break;
                    // Position 2 hides the protocol, mode, host and address groups. It leaves the
                    // extra options and server field as the previous position set them.
                    case 2:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        break;
                    // Position 3 is the only case that hides the username field; the password
                    // field stays, with a new hint.
                    case 3:
                        getDialogView().findViewById(ViewIds.username_layout).setVisibility(android.view.View.GONE);
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        break;
                    // Position 4 keeps only the protocol options and credential fields, hiding the
                    // third section, the custom and remark fields, and the extra options.
                    case 4:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.extra_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        
        // Each checkbox toggles its dependent group on click. New entries use onExpiryToggled,
        // which leaves the expiry label's visibility alone when unchecked.
        autoConnectCheck.setOnClickListener(this::onAutoConnectClicked);
        autoStartCheck.setOnClickListener(this::onAutoStartClicked);
        expiryCheck.setOnClickListener(this::onExpiryToggled);
        // Marks new entries so the save step always writes its extra flag for them.
        hasSavedConfig = true;
        // Must come last so the dialog shows the fully configured tree.
        dialog.setView(dialogView);
    }

    /**
     * Binds both buttons on the current dialogView, so call it after prepareNew or loadConfig;
     * before either, dialogView is null and this throws. Calling a setup method again afterwards
     * needs a new call here, since the buttons belong to the old view.
     */
    public void setOnSaveListener(ConfigCallback callback) {
        dialogView.findViewById(ViewIds.cancel_button).setOnClickListener(this::onCancelClicked);
        // The callback is captured per click, so the save handler always reports to the most
        // recent listener given.
        dialogView.findViewById(ViewIds.save_button).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    /**
     * Sets up the dialog for an existing entry. The view setup matches prepareNew, except that the
     * protocol spinner is locked. Then each stored value is copied into its field. Read failures
     * stop the copying silently but still attach the view.
     */
    public void loadConfig(JSONObject obj) {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.config_dialog, null);
        dialogView.findViewById(ViewIds.header_bar).setBackgroundColor(settings.getThemeColor());
        TextView titleView = dialogView.findViewById(ViewIds.title_text);
        titleView.setTextColor(settings.getThemeColor());
        dialogView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        nameField = dialogView.findViewById(ViewIds.name_input);
        addressField = dialogView.findViewById(ViewIds.address_input);
        fileSpinner = dialogView.findViewById(ViewIds.file_spinner);
        cipherSpinner = dialogView.findViewById(ViewIds.cipher_spinner);
        modeSpinner = dialogView.findViewById(ViewIds.mode_spinner);
        hostField = dialogView.findViewById(ViewIds.host_input);
        serverField = dialogView.findViewById(ViewIds.server_input);
        usernameField = dialogView.findViewById(ViewIds.username_input);
        passwordField = dialogView.findViewById(ViewIds.password_input);
        secretField = dialogView.findViewById(ViewIds.secret_input);
        customField = dialogView.findViewById(ViewIds.custom_input);
        remarkField = dialogView.findViewById(ViewIds.remark_input);
        sniField = dialogView.findViewById(ViewIds.sni_input);
        dnsField = dialogView.findViewById(ViewIds.dns_input);
        portField = dialogView.findViewById(ViewIds.port_input);
        proxyUserField = dialogView.findViewById(ViewIds.proxy_user_input);
        proxyPassField = dialogView.findViewById(ViewIds.proxy_pass_input);
        autoStartCheck = dialogView.findViewById(ViewIds.auto_start_check);
        autoConnectCheck = dialogView.findViewById(ViewIds.auto_connect_check);
        expiryCheck = dialogView.findViewById(ViewIds.expiry_check);
        expiryLayout = dialogView.findViewById(ViewIds.expiry_layout);
        noteField = dialogView.findViewById(ViewIds.note_input);
        expiryLabel = dialogView.findViewById(ViewIds.expiry_label);
        expiryLayout.setBoxStrokeColor(settings.getThemeColor());
        autoStartCheck.setTextColor(settings.getThemeColor());
        autoConnectCheck.setTextColor(settings.getThemeColor());
        expiryCheck.setTextColor(settings.getThemeColor());
        autoStartCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        autoConnectCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        TextView whiteListLabel = dialogView.findViewById(ViewIds.white_list_label);
        whiteListLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        TextView scriptLabel = dialogView.findViewById(ViewIds.script_label);
        scriptLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        expiryLabel.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
        autoStartCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        autoConnectCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));

        int[] labelIds = new int[]{ViewIds.section_title_1, ViewIds.section_title_2, ViewIds.section_title_3,
                ViewIds.section_title_4, ViewIds.section_title_5};
        for (int id : labelIds) {
            TextView labelView = dialogView.findViewById(id);
            labelView.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(settings.getThemeColor());
        }

        int[] strokeIds = new int[]{ViewIds.input_layout_1, ViewIds.input_layout_2, ViewIds.input_layout_3,
                ViewIds.input_layout_4, ViewIds.username_layout, ViewIds.password_layout, ViewIds.custom_layout,
                ViewIds.remark_layout, ViewIds.dns_layout, ViewIds.port_layout, ViewIds.sni_layout,
                ViewIds.server_layout, ViewIds.host_layout, ViewIds.address_layout};
        for (int id : strokeIds) {
            TextInputLayout layout = dialogView.findViewById(id);
            layout.setBoxStrokeColor(settings.getThemeColor());
        }

        try {
            String[] list = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> data = new ArrayList<>();
            for (String item : list) {
                data.add(item);
            }
            fileSpinner.setAdapter(new FileListAdapter(context, data));
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        protocolSpinner = dialogView.findViewById(ViewIds.protocol_spinner);
        // Locked so an existing entry keeps its protocol; the selection is set from the object
        // further down.
        protocolSpinner.setEnabled(false);
        // This preference-based selection is temporary. It is overwritten at the later protocol
        // read, unless an earlier read in the try block throws first.
        protocolSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        protocolSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override 
            public void onItemSelected(android.widget.AdapterView<?> p, android.view.View v, int pos, long id) { 
                getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.VISIBLE);
                getAutoConnectCheck().setVisibility(android.view.View.GONE);
                getDialogView().findViewById(ViewIds.username_layout).setVisibility(android.view.View.VISIBLE);
                getDialogView().findViewById(ViewIds.sni_layout).setVisibility(android.view.View.GONE);
                switch (pos) {
                    case 0:
                    case 1:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.custom_layout)).setHint(pos == 0 ? 
                            StringDecoder.decode("", "") :
                            StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.extra_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        if (pos == 0) {
                            getAutoConnectCheck().setVisibility(android.view.View.VISIBLE);
                            getDialogView().findViewById(ViewIds.sni_layout).setVisibility(getAutoConnectCheck().isChecked() ? 
                                android.view.View.VISIBLE : android.view.View.GONE);
                        }
                        break;
                    case 2:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        break;
                    case 3:
                        getDialogView().findViewById(ViewIds.username_layout).setVisibility(android.view.View.GONE);
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        break;
                    case 4:
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.username_layout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout)getDialogView().findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                        getDialogView().findViewById(ViewIds.protocol_options).setVisibility(android.view.View.VISIBLE);
                        getDialogView().findViewById(ViewIds.section_title_3).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.custom_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.remark_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.extra_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.mode_options).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.host_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.address_layout).setVisibility(android.view.View.GONE);
                        getDialogView().findViewById(ViewIds.server_layout).setVisibility(android.view.View.GONE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        
        autoConnectCheck.setOnClickListener(this::onAutoConnectClicked);
        autoStartCheck.setOnClickListener(this::onAutoStartClicked);
        // Loaded entries use onExpiryChanged, which also hides the expiry label when the box is
        // unchecked.
        expiryCheck.setOnClickListener(this::onExpiryChanged);
        // Keys read with getString, getBoolean or getInt throw if absent, and the empty catch ends
        // all copying at that point. Example: if the name key is missing, every later field stays
        // as inflated, but the dialog still opens.
        try {
            // Remembers whether the source object carries the extra flag, so saving this entry
            // writes it again only in that case.
            hasSavedConfig = obj.has(StringDecoder.decode("", ""));
            nameField.setText(obj.getString(StringDecoder.decode("", "")));
            // A stored boolean decides whether this field is filled. If it is, the stored text is
            // passed through CryptoUtil.encryptText for display, and the save step passes the
            // field through CryptoUtil.decryptText. If the flag is false, the field is left empty.
            usernameField.setText(obj.getBoolean(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            secretField.setText(obj.getBoolean(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            customField.setText(obj.getString(StringDecoder.decode("", "")));
            remarkField.setText(obj.getString(StringDecoder.decode("", "")));
            // The has() check makes this flag optional. An absent key or a false flag both leave
            // the field empty instead of throwing.
            dnsField.setText(obj.has(StringDecoder.decode("", "")) && obj.getBoolean(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            // The port is copied as plain text with no CryptoUtil step, matching the plain read in
            // the save step.
            portField.setText(obj.has(StringDecoder.decode("", "")) ? 
                obj.getString(StringDecoder.decode("", "")) : 
                "");
            sniField.setText(obj.has(StringDecoder.decode("", "")) && obj.getBoolean(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            // The host, server and address fields are filled through encryptText on load. The save
            // step reverses them with a three-step chain, not a single decryptText.
            hostField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            serverField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            addressField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            passwordField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            proxyUserField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            proxyPassField.setText(obj.has(StringDecoder.decode("", "")) ? 
                CryptoUtil.encryptText(obj.getString(StringDecoder.decode("", ""))) : 
                "");
            // An absent key means unchecked, so older objects without it load without aborting.
            autoConnectCheck.setChecked(obj.has(StringDecoder.decode("", "")) ? 
                obj.getBoolean(StringDecoder.decode("", "")) : 
                false);
            // Read with getBoolean and no has() check, so a missing key here ends the loading.
            autoStartCheck.setChecked(obj.getBoolean(StringDecoder.decode("", "")));
            // Finds the asset whose name, with two decoded substrings removed, equals the stored
            // file name, using the same stripping as the save step. If several match, the last one
            // wins. If none match, the spinner keeps its default first item.
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assets.length; i++) {
                String strippedName = assets[i].replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), "");
                if (strippedName.equals(obj.getString(StringDecoder.decode("", "")))) {
                    fileSpinner.setSelection(i);
                }
            }
            noteField.setText(obj.has(StringDecoder.decode("", "")) ? 
                obj.getString(StringDecoder.decode("", "")) : 
                "");
            // Setting the stored protocol position fires the locked spinner's listener after
            // layout, which then sets the group visibility for that protocol.
            protocolSpinner.setSelection(obj.getInt(StringDecoder.decode("", "")));
            cipherSpinner.setSelection(obj.getInt(StringDecoder.decode("", "")));
            modeSpinner.setSelection(obj.getInt(StringDecoder.decode("", "")));
            // Shows the auto-start options only when the stored flag is true, matching what
            // onAutoStartClicked would show for a checked box.
            dialogView.findViewById(ViewIds.auto_start_options).setVisibility(obj.getBoolean(StringDecoder.decode("", "")) ? 
                android.view.View.VISIBLE : 
                android.view.View.GONE);
            // Only stored protocol 0 has an SNI field, and only when its flag key exists;
            // otherwise the SNI field is hidden by the listener.
            if (obj.getInt(StringDecoder.decode("", "")) == 0 && obj.has(StringDecoder.decode("", ""))) {
                dialogView.findViewById(ViewIds.sni_layout).setVisibility(
                    obj.getBoolean(StringDecoder.decode("", "")) ? 
                    android.view.View.VISIBLE : 
                    android.view.View.GONE);
            }
            // The expiry value is a string split at a decoded separator. Part 0 is epoch
            // milliseconds and part 1 is a time text. A part 0 of 0 sets only the checkbox and
            // leaves the label and its box as inflated.
            if (obj.has(StringDecoder.decode("", ""))) {
                expiryCheck.setChecked(obj.getBoolean(StringDecoder.decode("", "")));
                if (Long.parseLong(obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]) != 0) {
                    expiryMillis = Long.parseLong(obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    String ts = obj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    long now = Calendar.getInstance().getTimeInMillis();
                    DateFormat df = DateFormat.getDateInstance();
                    // Integer division truncates toward zero. Example: 36 hours ahead gives
                    // 129,600,000 ms → 1 day, while 12 hours in the past gives 0 rather than -1.
                    long diffDays = (expiryMillis - now) / 1000 / 60 / 60 / 24;
                    expiryLabel.setVisibility(android.view.View.VISIBLE);
                    expiryLayout.setVisibility(android.view.View.VISIBLE);
                    // A first formatting is tested against a decoded prefix to choose between two
                    // patterns. The chosen text then gets the stored time text appended.
                    String desc = String.format(StringDecoder.decode("", ""), diffDays, df.format(expiryMillis));
                    if (desc.startsWith(StringDecoder.decode("", ""))) {
                        expiryLabel.setText(String.format(StringDecoder.decode("", ""), diffDays, df.format(expiryMillis)) + ts);
                    } else {
                        expiryLabel.setText(String.format(StringDecoder.decode("", ""), diffDays, df.format(expiryMillis)) + ts);
                    }
                }
            } else {
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                expiryLabel.setVisibility(android.view.View.GONE);
                expiryLayout.setVisibility(android.view.View.GONE);
            }
        } catch (Exception ex) {
        }
        // Runs even after a swallowed read failure, so a partly filled form is still shown.
        dialog.setView(dialogView);
    }

    /**
     * Shows whatever view the last setup call attached; call it after one of them and after
     * setOnSaveListener so the buttons work.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Closes without calling the save callback, so nothing from the form is reported.
     */
    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Builds a fresh object containing only the keys written here, so any other keys of a loaded
     * entry are not carried over. An exception anywhere, including in the callback, shows a toast
     * and leaves the dialog open.
     */
    private void onSaveClicked(ConfigCallback callback, View v) {
        JSONObject obj = new JSONObject();
        try {
            // The selected position indexes a fresh asset listing. A position of -1 (no adapter or
            // no items) throws, which the catch turns into a toast.
            int selectedIndex = fileSpinner.getSelectedItemPosition();
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            // The auto-connect choice only counts for protocol position 0; any other protocol
            // saves false even if the box was checked earlier.
            boolean autoConnect = protocolSpinner.getSelectedItemPosition() == 0 ? 
                autoConnectCheck.isChecked() : false;
            obj.put(StringDecoder.decode("", ""), nameField.getText().toString());
            obj.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            // Removes the same two decoded substrings that loadConfig strips, so the saved name
            // matches an asset again on reload.
            String configFile = assets[selectedIndex]
                .replace(StringDecoder.decode("", ""), "")
                .replace(StringDecoder.decode("", ""), "");
            obj.put(StringDecoder.decode("", ""), configFile);
            obj.put(StringDecoder.decode("", ""), cipherSpinner.getSelectedItemPosition());
            obj.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            // Host, server and address go through prepareText, then convertText, then decryptText.
            // The credential fields below only use decryptText.
            String host = CryptoUtil.decryptText(CryptoUtil.convertText(CryptoUtil.prepareText(hostField.getText().toString())));
            obj.put(StringDecoder.decode("", ""), host);
            String server = CryptoUtil.decryptText(CryptoUtil.convertText(CryptoUtil.prepareText(serverField.getText().toString())));
            obj.put(StringDecoder.decode("", ""), server);
            // Always writes an empty string under this key, whatever the form holds.
            obj.put(StringDecoder.decode("", ""), "");
            String username = CryptoUtil.decryptText(usernameField.getText().toString());
            obj.put(StringDecoder.decode("", ""), username);
            String address = CryptoUtil.decryptText(CryptoUtil.convertText(CryptoUtil.prepareText(addressField.getText().toString())));
            obj.put(StringDecoder.decode("", ""), address);
            String password = CryptoUtil.decryptText(passwordField.getText().toString());
            obj.put(StringDecoder.decode("", ""), password);
            String secret = CryptoUtil.decryptText(secretField.getText().toString());
            obj.put(StringDecoder.decode("", ""), secret);
            obj.put(StringDecoder.decode("", ""), customField.getText().toString());
            obj.put(StringDecoder.decode("", ""), remarkField.getText().toString());
            obj.put(StringDecoder.decode("", ""), CryptoUtil.decryptText(dnsField.getText().toString()));
            obj.put(StringDecoder.decode("", ""), portField.getText().toString());
            // One flag from the auto-start box, followed by a key that is always saved as false.
            obj.put(StringDecoder.decode("", ""), autoStartCheck.isChecked());
            obj.put(StringDecoder.decode("", ""), false);
            // Proxy credentials are saved only while auto-start is checked; otherwise empty
            // strings replace them, even if the fields hold text.
            obj.put(StringDecoder.decode("", ""), autoStartCheck.isChecked() ? 
                CryptoUtil.decryptText(proxyUserField.getText().toString()) : 
                "");
            obj.put(StringDecoder.decode("", ""), autoStartCheck.isChecked() ? 
                CryptoUtil.decryptText(proxyPassField.getText().toString()) : 
                "");
            obj.put(StringDecoder.decode("", ""), autoConnect);
            // SNI text is kept only when the effective auto-connect value is true, so other
            // protocols always save an empty SNI.
            obj.put(StringDecoder.decode("", ""), autoConnect ? 
                CryptoUtil.decryptText(sniField.getText().toString()) : 
                "");
            obj.put(StringDecoder.decode("", ""), expiryCheck.isChecked());
            // Joins expiryMillis, a decoded separator and the current local time, the layout
            // loadConfig splits apart. Example: no expiry gives "0" plus separator plus time, and
            // reloading sees 0 and skips the label.
            String expiryInfo = expiryMillis + StringDecoder.decode("", "") + formatTimestamp(defaultMode);
            obj.put(StringDecoder.decode("", ""), expiryInfo);
            obj.put(StringDecoder.decode("", ""), noteField.getText().toString());
            // Only adds the flag; when hasSavedConfig is false the key is simply absent, not
            // written as false.
            if (hasSavedConfig) {
                obj.put(StringDecoder.decode("", ""), true);
            }
            // The dialog closes only after the callback returns normally.
            callback.onConfig(obj);
            dialog.dismiss();
        } catch (Exception ex) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Shows the auto-start options panel exactly while the box is checked.
     */
    private void onAutoStartClicked(View v) {
        if (autoStartCheck.isChecked()) {
            dialogView.findViewById(ViewIds.auto_start_options).setVisibility(android.view.View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.auto_start_options).setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Shows the SNI field exactly while the box is checked. The box itself is only visible for
     * protocol position 0.
     */
    private void onAutoConnectClicked(View v) {
        if (autoConnectCheck.isChecked()) {
            dialogView.findViewById(ViewIds.sni_layout).setVisibility(android.view.View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.sni_layout).setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Checking opens the date picker, which immediately presets expiryMillis to one day ahead.
     * Unchecking hides the input box and clears the value but leaves the label's visibility
     * unchanged.
     */
    private void onExpiryToggled(View v) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(android.view.View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryLayout.setVisibility(android.view.View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Same as onExpiryToggled, except that unchecking also hides the expiry label.
     */
    private void onExpiryChanged(View v) {
        if (expiryCheck.isChecked()) {
            expiryLayout.setVisibility(android.view.View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryLabel.setVisibility(android.view.View.GONE);
            expiryLayout.setVisibility(android.view.View.GONE);
            expiryMillis = 0;
        }
    }

    /**
     * Opens a date picker preset to tomorrow. expiryMillis is set to tomorrow before the user
     * confirms, and the buttons and cancel listener then keep, replace or clear it.
     */
    private void showDatePicker(Context ctx) {
        // Shows an existing label only if it already has text, so an empty label stays hidden
        // while picking.
        expiryLabel.setVisibility(expiryLabel.getText().toString().isEmpty() ? 
            android.view.View.GONE : 
            android.view.View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // Adds one day to the current instant; Calendar handles month and year rollover, so 31
        // December moves to 1 January of the next year.
        cal.setTimeInMillis(DateUtils.DAY_IN_MILLIS + now);
        int yr = cal.get(Calendar.YEAR);
        int mo = cal.get(Calendar.MONTH);
        int dy = cal.get(Calendar.DAY_OF_MONTH);
        // Holds the preset until the user acts; if the picker stays open, the save step would
        // still see tomorrow.
        expiryMillis = cal.getTimeInMillis();
        DatePickerDialog picker = new DatePickerDialog(ctx, 
            (view, year, month, dayOfMonth) -> {
                // Calendar.set changes only year, month and day, so the stored instant keeps the
                // current time of day.
                Calendar selCal = Calendar.getInstance();
                selCal.set(year, month, dayOfMonth);
                expiryMillis = selCal.getTimeInMillis();
            }, 
            yr, mo, dy);
            
        picker.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode("", ""), 
            (dlg, which) -> {
                DateFormat fmt = DateFormat.getDateInstance();
                DatePicker dp = picker.getDatePicker();
                Calendar selCal = Calendar.getInstance();
                selCal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                expiryMillis = selCal.getTimeInMillis();
                // Compared with the instant the picker opened. Today passes because selCal carries
                // a later clock time; yesterday fails, clears the value and returns with the
                // checkbox still checked.
                if (expiryMillis < now) {
                    expiryMillis = 0;
                    Toast.makeText(ctx, 
                        StringDecoder.decode("", ""), 
                        Toast.LENGTH_SHORT).show();
                    return;
                }
                // Truncating division gives whole days left. Example: a date three days ahead at a
                // slightly later clock time gives just over 259,200,000 ms → 3.
                long daysLeft = (expiryMillis - now) / 1000 / 60 / 60 / 24;
                expiryLabel.setVisibility(android.view.View.VISIBLE);
                String msg = String.format(StringDecoder.decode("", ""), 
                    daysLeft, fmt.format(expiryMillis));
                // Chooses between two decoded patterns as loadConfig does. The label gets the
                // current time text appended, the same value the save step stores after the
                // separator.
                if (msg.startsWith(StringDecoder.decode("", ""))) {
                    expiryLabel.setText(String.format(StringDecoder.decode("", ""), 
                        daysLeft, fmt.format(expiryMillis)) + formatTimestamp(defaultMode));
                } else {
                    expiryLabel.setText(String.format(StringDecoder.decode("", ""), 
                        daysLeft, fmt.format(expiryMillis)) + formatTimestamp(defaultMode));
                }
            });
            
        // Declining clears the value and unchecks the box, so the form returns to having no
        // expiry.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode("", ""), 
            (dlg, which) -> {
                expiryLabel.setVisibility(android.view.View.GONE);
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                expiryLayout.setVisibility(android.view.View.GONE);
            });
            
        // Dismissing by back or an outside tap gets the same full reset as the negative button.
        picker.setOnCancelListener(dlg -> {
            expiryLabel.setVisibility(android.view.View.GONE);
            expiryMillis = 0;
            expiryLayout.setVisibility(android.view.View.GONE);
            expiryCheck.setChecked(false);
        });
        picker.show();
    }

    /**
     * Returns "" for 0. For 2 it uses a decoded pattern with the default locale, and for 1 a
     * decoded pattern through the one-argument SimpleDateFormat constructor. Any other value uses
     * the system time format. Here it is only called with defaultMode, so the last branch applies.
     */
    private String formatTimestamp(int format) {
        if (format != 0) {
            Date now = new Date(System.currentTimeMillis());
            DateFormat df;
            if (format == 2) {
                df = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
            } else if (format == 1) {
                df = new SimpleDateFormat(StringDecoder.decode("", ""));
            } else {
                df = android.text.format.DateFormat.getTimeFormat(context);
            }
            return df.format(now);
        }
        return "";
    }

    /**
     * Lets the anonymous protocol listener read the current view field. Because the field is read
     * at each call, it sees the latest inflation.
     */
    private View getDialogView() {
        return dialogView;
    }

    /**
     * Read on each selection event, so the SNI rule checks the checkbox belonging to the current
     * view.
     */
    private CheckBox getAutoConnectCheck() {
        return autoConnectCheck;
    }
}
