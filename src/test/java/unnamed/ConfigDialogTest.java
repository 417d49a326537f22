/*
 * Tests for SwipeServerAdapter, which lists config entries in a DragListView, and for the dialogs
 * it opens to add, edit and delete entries. Each test builds an adapter over JSON entries and lays
 * the RecyclerView out so that row holders exist. It then drives the latest dialog through
 * ShadowDialog. Results are checked three ways: the item count, the positions the adapter reports
 * through onItemAppended, and the entries read back with buildJsonArray.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.ipowernetXvpn.view.swipe.SwipeServerAdapter;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigDialogTest {

    // JSON field names are hidden strings: every field of an entry is stored under this one name.
    static final String HIDDEN_KEY = StringDecoder.decode("", "");

    AppCompatActivity activity;
    DragListView list;
    /**
     * Every position the adapter reports through onItemAppended is recorded here in order, so a
     * test can compare it with an exact list.
     */
    List<Integer> appended = new ArrayList<>();

    @Before
    public void setUp() {
        FreshSettings.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(LayoutIds.activityConfigSpinner);
        list = activity.findViewById(ViewIds.configList);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Each value becomes one entry: a JSON object holding the value under HIDDEN_KEY, with an id
     * equal to its index. Ids and positions therefore match at the start. The mode is handed to
     * the adapter unchanged.
     */
    SwipeServerAdapter adapter(int mode, Object... values) throws Exception {
        ArrayList<ListItem> items = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            items.add(new ListItem((long) i, new JSONObject().put(HIDDEN_KEY, values[i]).toString()));
        }
        SwipeServerAdapter adapter = new SwipeServerAdapter(activity, items, LayoutIds.itemConfig, ViewIds.dragHandle, mode);
        adapter.setListener(new SwipeServerAdapter.ItemListener() {
            @Override public void onItemChosen(String name) { }
            @Override public void onItemAppended(int position) { appended.add(position); }
        });
        list.setAdapter(adapter, true);
        // Without this idle and layout pass, holder() would find no rows right after the adapter
        // is set.
        idle();
        return adapter;
    }

    /**
     * Runs the pending main-looper tasks, then measures and lays out the RecyclerView at 480×1600.
     * findViewHolderForAdapterPosition only finds holders of rows that have been laid out, so this
     * pass is what gives holder() something to return.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.getRecyclerView().layout(0, 0, 480, 1600);
    }

    /**
     * Returns null for a position whose row has not been laid out.
     */
    SwipeServerAdapter.ItemViewHolder holder(int position) {
        return (SwipeServerAdapter.ItemViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads the adapter's entries back through buildJsonArray and keeps each object's HIDDEN_KEY
     * value, so the list shows the stored order after edits and deletes.
     */
    static List<String> values(SwipeServerAdapter adapter) throws Exception {
        List<String> values = new ArrayList<>();
        JSONArray array = new JSONArray(adapter.buildJsonArray());
        for (int i = 0; i < array.length(); i++) values.add(array.getJSONObject(i).getString(HIDDEN_KEY));
        return values;
    }

    /**
     * A depth-first search that includes the root and follows child order. It finds dialog views
     * by class where no view id is used.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void networkAddedThroughConfigDialogIsListedAndHandedOnForSaving() throws Exception {
        // Two entries plus the saved one give 3, counted over the full list even while the filter
        // hides "other". The new entry is reported at position 2, the end of the full list.
        SwipeServerAdapter adapter = adapter(1, "first", "other");
        adapter.filter("fir"); // an import while searching keeps the entries the search hides
        adapter.addNetwork();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(ViewIds.modeSpinner)).setSelection(1);
        dialog.findViewById(ViewIds.saveButton).performClick();
        idle();

        assertEquals(3, adapter.getItemCount());
        assertEquals(List.of(2), appended);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void configDialogRefusesAnEntryWithNoModeChosen() throws Exception {
        SwipeServerAdapter adapter = adapter(1, "first");
        adapter.addNetwork();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The mode spinner opens at position 0; saving from there must leave the dialog open, add
        // nothing and report nothing.
        assertEquals(0, ((Spinner) dialog.findViewById(ViewIds.modeSpinner)).getSelectedItemPosition());
        dialog.findViewById(ViewIds.saveButton).performClick();
        idle();

        assertEquals(1, adapter.getItemCount());
        assertTrue(appended.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void configAddedThroughVpnConfigDialogIsListed() throws Exception {
        // The one entry sits at position 0, so the config saved under the name "second" must be
        // reported at position 1 and raise the count to 2.
        SwipeServerAdapter adapter = adapter(0, "first");
        adapter.addVpnConfig();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.name_input)).setText("second");
        dialog.findViewById(ViewIds.save_button).performClick();
        idle();

        assertEquals(2, adapter.getItemCount());
        assertEquals(List.of(1), appended);
    }

    @Test
    public void rowReusedForAnEntryWithoutRemarkHidesTheRemarkItShowed() throws Exception {
        SwipeServerAdapter adapter = adapter(0, "note", "");
        // Row 0 holds "note" and shows its remark. Binding the same holder to the entry with the
        // empty remark must hide the view again, not leave the old remark showing.
        SwipeServerAdapter.ItemViewHolder row = holder(0);
        assertEquals(View.VISIBLE, row.remarkView.getVisibility());
        adapter.bindItem(row, 1);
        assertEquals(View.GONE, row.remarkView.getVisibility());
    }

    @Test
    public void editDialogsShowTheStoredAddressesAndCredentials() throws Exception {
        // every field is stored under the one hidden name, so each input shows that one value
        adapter(0, true);
        holder(0).editVpnConfig();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{ViewIds.host_input, ViewIds.server_input, ViewIds.address_input,
                ViewIds.password_input, ViewIds.proxy_user_input, ViewIds.proxy_pass_input}) {
            assertEquals("true", ((EditText) dialog.findViewById(id)).getText().toString());
        }

        // loadConfig followed by show must fill ipEdit with the stored value, here "3".
        ConfigDialog network = new ConfigDialog(activity);
        network.loadConfig(new JSONObject().put(HIDDEN_KEY, "3"));
        network.show();
        assertEquals("3", ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.ipEdit)).getText().toString());
    }

    @Test
    public void networkEditedInItsDialogThenDeleted() throws Exception {
        // an entry that may be edited carries the saved flag; the other is shown only
        SwipeServerAdapter adapter = adapter(1, true, "keep");
        // The menu handler is given a snapshot of the stored array, together with the entry and
        // its position.
        JSONArray stored = new JSONArray(adapter.buildJsonArray());
        // Menu item id 0 opens the edit dialog for row 0, and item id 1 is used further down to
        // delete row 1.
        holder(0).onMenuItemSelected(stored.getJSONObject(0), stored, 0, new RoboMenuItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's first EditText holds the entry as JSON text. The save button has no id used
        // here, so it is found by its OK label.
        EditText text = find(dialog.getWindow().getDecorView(), EditText.class).get(0);
        Button save = null;
        for (Button b : find(dialog.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(activity.getString(android.R.string.ok))) save = b;
        }
        assertNotNull(save);

        // Text that does not parse as JSON is refused: the dialog stays open and no position is
        // reported.
        text.setText("no json");
        save.performClick();
        assertTrue(dialog.isShowing());
        assertTrue(appended.isEmpty());

        // Valid JSON replaces entry 0 in place, keeping the order "renamed", "keep", and position
        // 0 is reported.
        text.setText(new JSONObject().put(HIDDEN_KEY, "renamed").toString());
        save.performClick();
        idle();
        assertEquals(List.of("renamed", "keep"), values(adapter));
        assertEquals(List.of(0), appended);

        stored = new JSONArray(adapter.buildJsonArray());
        // Deleting row 1 leaves only "renamed", and the listener is told position 0 again.
        holder(1).onMenuItemSelected(stored.getJSONObject(1), stored, 1, new RoboMenuItem(1));
        assertEquals(List.of("renamed"), values(adapter));
        assertEquals(List.of(0, 0), appended);
    }
}
