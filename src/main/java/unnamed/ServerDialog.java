/*
 * Builds its dialog entirely in code: a non-cancelable AlertDialog holding an EditText with a
 * cancel button and a save button under it. prepareNew or loadConfig fills the text and installs
 * the layout, and setOnSaveListener gives the save button its action. The view is set only by
 * those two methods, so one of them has to run before show.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

// Dialog for the network entries that ConfigDialog's form (types 3-5) doesn't cover: the entry is
// edited as its JSON text; save hands the parsed object to the listener, text that is no JSON object stays.
public class ServerDialog {

    private final Context context;
    private final AlertDialog dialog;
    private final EditText jsonEdit;
    private final Button cancelButton, saveButton;

    public ServerDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, VpnPrefs.getInstance(context).getDialogTheme()).create();
        // Back presses and outside taps do nothing; the dialog closes only through cancel or a
        // save whose text parses.
        dialog.setCancelable(false);
        jsonEdit = new EditText(context);
        jsonEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        saveButton = new Button(context);
        // Save has no click action until setOnSaveListener attaches one.
        saveButton.setText(android.R.string.ok);
    }

    public void prepareNew() {
        jsonEdit.setText(new JSONObject().toString());
        dialog.setView(buildView());
    }

    public void loadConfig(JSONObject config) {
        try {
            // Indents by two spaces for editing; if that formatting throws, the compact
            // single-line form is used instead.
            jsonEdit.setText(config.toString(2));
        } catch (JSONException e) {
            jsonEdit.setText(config.toString());
        }
        dialog.setView(buildView());
    }

    public void setOnSaveListener(ConfigCallback callback) {
        saveButton.setOnClickListener(v -> {
            try {
                JSONObject config = new JSONObject(jsonEdit.getText().toString());
                callback.onConfig(config);
                // Dismissed only after the text parsed and the callback returned.
                dialog.dismiss();
            } catch (JSONException e) {
                // The parser's message is shown on the field, and the dialog stays open with the
                // text as typed.
                jsonEdit.setError(e.getMessage());
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private View buildView() {
        LinearLayout buttons = new LinearLayout(context);
        // The row uses LinearLayout's default horizontal orientation, which puts cancel to the
        // left of save.
        buttons.addView(cancelButton);
        buttons.addView(saveButton);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(jsonEdit);
        root.addView(buttons);
        return root;
    }
}
