/*
 * Builds and runs the server-configuration dialog: prepareNew sets up a blank form, and loadConfig
 * fills the same layout from a stored JSONObject. Both methods inflate a fresh view, tint it with
 * the theme colour, wire the same listeners and fill the file spinner from an asset folder, then
 * attach the view to one reusable AlertDialog. setOnSaveListener must come after one of them,
 * because it looks buttons up in dialogView, which is null until then. Save runs onSave, which
 * turns the widgets back into a JSONObject, hands it to the callback and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigDialog implements StringConstants {

    public final Context context;
    public final VpnPrefs settings;
    public final AlertDialog dialog;
    /**
     * Replaced on every prepareNew or loadConfig call, so every widget field below refers to the
     * most recently inflated layout.
     */
    public View dialogView;

    public EditText passwordEdit, noteEdit, extraEdit, timeoutEdit, remarkEdit, keyEdit, ipEdit;
    public Spinner fileSpinner, typeSpinner, modeSpinner;
    public CheckBox autoCheckBox;
    public RadioGroup typeGroup;
    /**
     * Set to true by prepareNew, and by loadConfig only when the loaded JSON has the marker key;
     * onSave writes the marker only while this is true, so a loaded config without the marker is
     * saved without it.
     */
    public boolean hasSavedFlag = false;

    public ConfigDialog(Context context) {
        this.context = context;
        settings = VpnPrefs.getInstance(context);
        // One dialog serves every prepareNew or loadConfig call; they only swap its content view,
        // and setCancelable(false) means only the Cancel and Save buttons close it.
        dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        dialog.setCancelable(false);
    }

    /**
     * Click handler for the auto checkbox: when checked, it puts a fixed value in the extra field
     * and locks both it and the timeout field; when unchecked, it clears the extra field and
     * unlocks both, so each toggle discards what was typed.
     */
    private void resetExtraFields(View v) {
        if (autoCheckBox.isChecked()) {
            extraEdit.setText(StringDecoder.decode("", ""));
            extraEdit.setEnabled(false);
            timeoutEdit.setEnabled(false);
        } else {
            extraEdit.setText("");
            extraEdit.setEnabled(true);
            timeoutEdit.setEnabled(true);
        }
    }

    /**
     * Maps the checked radio button to a mode string; any id other than the first two, including
     * -1 when nothing is checked, falls through to the third value.
     */
    private String getSelectedMode() {
        if (typeGroup.getCheckedRadioButtonId() == ViewIds.firstTypeRadio) return StringDecoder.decode("", "");
        if (typeGroup.getCheckedRadioButtonId() == ViewIds.secondTypeRadio) return StringDecoder.decode("", "");
        return StringDecoder.decode("", "");
    }

    /**
     * Starts a blank config: auto is checked, the extra and timeout fields are locked, and the
     * first type radio is selected.
     */
    public void prepareNew() {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);
        dialogView.findViewById(ViewIds.headerLayout).setBackgroundColor(settings.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.titleText)).setTextColor(settings.getThemeColor());
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        fileSpinner = dialogView.findViewById(ViewIds.fileSpinner);
        typeSpinner = dialogView.findViewById(ViewIds.typeSpinner);
        typeGroup = dialogView.findViewById(ViewIds.typeGroup);
        keyEdit = dialogView.findViewById(ViewIds.keyEdit);
        ipEdit = dialogView.findViewById(ViewIds.ipEdit);
        modeSpinner = dialogView.findViewById(ViewIds.modeSpinner);
        passwordEdit = dialogView.findViewById(ViewIds.passwordEdit);
        noteEdit = dialogView.findViewById(ViewIds.noteEdit);
        autoCheckBox = dialogView.findViewById(ViewIds.autoCheckBox);
        extraEdit = dialogView.findViewById(ViewIds.extraEdit);
        timeoutEdit = dialogView.findViewById(ViewIds.timeoutEdit);
        remarkEdit = dialogView.findViewById(ViewIds.remarkEdit);

        autoCheckBox.setTextColor(settings.getThemeColor());
        autoCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));

        // The same tint is used for the two labels and the section headers, whose backgrounds get
        // the theme colour.
        int textTint = settings.isDarkTheme() ? Color.BLACK : Color.WHITE;
        ((TextView) dialogView.findViewById(ViewIds.primaryLabel)).setTextColor(textTint);
        ((TextView) dialogView.findViewById(ViewIds.secondaryLabel)).setTextColor(textTint);

        int[] labelIds = {ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader};
        for (int labelId : labelIds) {
            ((TextView) dialogView.findViewById(labelId)).setTextColor(textTint);
            dialogView.findViewById(labelId).setBackgroundColor(settings.getThemeColor());
        }

        int[] radioIds = {ViewIds.firstTypeRadio, ViewIds.secondTypeRadio, ViewIds.thirdTypeRadio};
        for (int rid : radioIds) {
            ((RadioButton) dialogView.findViewById(rid)).setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        }

        int[] boxIds = {ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.seventhInputLayout};
        for (int bid : boxIds) {
            ((TextInputLayout) dialogView.findViewById(bid)).setBoxStrokeColor(settings.getThemeColor());
        }

        // These defaults match what resetExtraFields does for a checked box, so the form starts
        // out consistent without a click.
        autoCheckBox.setChecked(true);
        extraEdit.setEnabled(false);
        timeoutEdit.setEnabled(false);
        typeGroup.check(ViewIds.firstTypeRadio);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Type spinner positions 0, 1 and 2 show zero, one or both extra rows; any other
                // position leaves the rows as they were.
                if (position == 0) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.GONE);
                } else if (position == 2) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.VISIBLE);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // setOnClickListener rather than a checked-change listener, so the setChecked(true) call
        // above does not run resetExtraFields.
        autoCheckBox.setOnClickListener(this::resetExtraFields);

        try {
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> displayNames = new ArrayList<>();
            // Display names are asset file names with two substrings removed; the order must stay
            // the same as the asset listing, because onSave maps the selected position back into a
            // fresh listing.
            for (String f : assetFiles) {
                displayNames.add(f.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new FileListAdapter(context, displayNames));
        } catch (Exception e) {
            // A failed asset listing shows a toast and leaves the file spinner without an adapter;
            // the rest of the setup still runs.
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        hasSavedFlag = true;
        dialog.setView(dialogView);
    }

    /**
     * Rebuilds the form from a stored config. The stored values are read in a single try block, so
     * a missing or mistyped key throws, skips every later field and shows a toast, while fields
     * already set keep their values; the dialog view is attached either way.
     */
    public void loadConfig(JSONObject json) {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.configDialog, null);
        dialogView.findViewById(ViewIds.headerLayout).setBackgroundColor(settings.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.titleText)).setTextColor(settings.getThemeColor());
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
        fileSpinner = dialogView.findViewById(ViewIds.fileSpinner);
        typeSpinner = dialogView.findViewById(ViewIds.typeSpinner);
        typeGroup = dialogView.findViewById(ViewIds.typeGroup);
        keyEdit = dialogView.findViewById(ViewIds.keyEdit);
        ipEdit = dialogView.findViewById(ViewIds.ipEdit);
        passwordEdit = dialogView.findViewById(ViewIds.passwordEdit);
        modeSpinner = dialogView.findViewById(ViewIds.modeSpinner);
        noteEdit = dialogView.findViewById(ViewIds.noteEdit);
        autoCheckBox = dialogView.findViewById(ViewIds.autoCheckBox);
        extraEdit = dialogView.findViewById(ViewIds.extraEdit);
        timeoutEdit = dialogView.findViewById(ViewIds.timeoutEdit);
        remarkEdit = dialogView.findViewById(ViewIds.remarkEdit);

        // Unlike prepareNew, only the text colour of the checkbox is tinted here.
        autoCheckBox.setTextColor(settings.getThemeColor());

        int textTint = settings.isDarkTheme() ? Color.BLACK : Color.WHITE;
        ((TextView) dialogView.findViewById(ViewIds.primaryLabel)).setTextColor(textTint);
        ((TextView) dialogView.findViewById(ViewIds.secondaryLabel)).setTextColor(textTint);

        int[] labelIds = {ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader};
        for (int labelId : labelIds) {
            ((TextView) dialogView.findViewById(labelId)).setTextColor(textTint);
            dialogView.findViewById(labelId).setBackgroundColor(settings.getThemeColor());
        }

        int[] radioIds = {ViewIds.firstTypeRadio, ViewIds.secondTypeRadio, ViewIds.thirdTypeRadio};
        for (int rid : radioIds) {
            ((RadioButton) dialogView.findViewById(rid)).setButtonTintList(ColorStateList.valueOf(settings.getThemeColor()));
        }

        int[] boxIds = {ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.fifthInputLayout, ViewIds.sixthInputLayout, ViewIds.seventhInputLayout};
        for (int bid : boxIds) {
            ((TextInputLayout) dialogView.findViewById(bid)).setBoxStrokeColor(settings.getThemeColor());
        }

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.GONE);
                } else if (position == 2) {
                    dialogView.findViewById(ViewIds.firstExtraRow).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondExtraRow).setVisibility(View.VISIBLE);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        autoCheckBox.setOnClickListener(this::resetExtraFields);

        try {
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> displayNames = new ArrayList<>();
            for (String f : assetFiles) {
                displayNames.add(f.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new FileListAdapter(context, displayNames));
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // The asset folder is listed again here so that index i matches the adapter built above;
        // if no name equals the stored file, the spinner keeps its default selection.
        try {
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assetFiles.length; i++) {
                String fileName = assetFiles[i].replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), "");
                if (fileName.equals(json.getString(StringDecoder.decode("", "")))) {
                    fileSpinner.setSelection(i);
                }
            }

            // The type is stored as spinner position plus 3, so a stored 4 selects position 1,
            // matching the +3 in onSave.
            typeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")) - 3);
            keyEdit.setText(json.getString(StringDecoder.decode("", "")));
            // Stored values go through FileHelper.encryptText before display, while onSave passes
            // the same fields through FileHelper.decryptText, so the two calls are applied in
            // opposite directions around the dialog.
            ipEdit.setText(FileHelper.encryptText(json.getString(StringDecoder.decode("", ""))));
            // The password field is filled only when the stored boolean is true; otherwise it
            // stays empty.
            passwordEdit.setText(json.getBoolean(StringDecoder.decode("", ""))
                    ? FileHelper.encryptText(json.getString(StringDecoder.decode("", ""))) : "");
            modeSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            noteEdit.setText(json.getString(StringDecoder.decode("", "")));
            autoCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            timeoutEdit.setText(json.getString(StringDecoder.decode("", "")));
            remarkEdit.setText(json.getString(StringDecoder.decode("", "")));
            // Only the presence of the key counts, not its value.
            hasSavedFlag = json.has(StringDecoder.decode("", ""));

            // Each line compares the same stored mode against one of three constants and checks
            // the matching radio; loadConfig itself checks no radio if none match.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) typeGroup.check(ViewIds.firstTypeRadio);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) typeGroup.check(ViewIds.secondTypeRadio);
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) typeGroup.check(ViewIds.thirdTypeRadio);

            // The extra and timeout fields are set to the same states resetExtraFields would
            // produce, but the stored extra value is shown when auto is off.
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                extraEdit.setText(StringDecoder.decode("", ""));
                extraEdit.setEnabled(false);
                timeoutEdit.setEnabled(false);
            } else {
                extraEdit.setText(FileHelper.encryptText(json.getString(StringDecoder.decode("", ""))));
                extraEdit.setEnabled(true);
                timeoutEdit.setEnabled(true);
            }
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        dialog.setView(dialogView);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Dismisses the dialog without calling the callback.
     */
    public final void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Collects the form into a new JSONObject; the callback runs only if every step succeeds, and
     * any exception shows a toast and leaves the dialog open.
     */
    public final void onSave(ConfigCallback callback, View v) {
        JSONObject json = new JSONObject();
        try {
            // Mode position 0 cannot be saved: a toast appears and the dialog stays open with
            // nothing written.
            if (modeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }
            // The selected position indexes a fresh asset listing, which relies on the listing
            // order matching the names the adapter was built from.
            int selectedPos = fileSpinner.getSelectedItemPosition();
            String[] assetFiles = context.getAssets().list(StringDecoder.decode("", ""));
            json.put(StringDecoder.decode("", ""), assetFiles[selectedPos]
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), ""));
            // Reverses the -3 in loadConfig, so spinner position 0 is stored as 3.
            json.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition() + 3);
            json.put(StringDecoder.decode("", ""), getSelectedMode());
            json.put(StringDecoder.decode("", ""), keyEdit.getText().toString());
            // The country comes from the device at save time, not from the form.
            json.put(StringDecoder.decode("", ""), DeviceInfo.getCountryName(context));
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            // These three fields pass through FileHelper.decryptText before storage, the reverse
            // of the encryptText calls in loadConfig.
            json.put(StringDecoder.decode("", ""), FileHelper.decryptText(ipEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileHelper.decryptText(passwordEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), noteEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), autoCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), FileHelper.decryptText(extraEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), timeoutEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), remarkEdit.getText().toString());
            if (hasSavedFlag) json.put(StringDecoder.decode("", ""), true);

            // The dialog is dismissed only after the callback returns; if the callback throws, the
            // catch below shows a toast and the dialog stays open.
            callback.onConfig(json);
            dialog.dismiss();
        } catch (Exception e) {
            DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Call this after prepareNew or loadConfig and again after each re-inflation, because the
     * buttons belong to the current dialogView.
     */
    public void setOnSaveListener(ConfigCallback callback) {
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClicked);
        dialogView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSave(callback, v));
    }
}
