/*
 * Tests the server list screen and its SwipeServerAdapter: how the main screen launches it and
 * where its start-up throws, then filtering, drag reordering, item clicks and edit mode. Each item
 * is a ListItem whose JSON carries the name under the hidden key. names() reads the adapter's
 * current order back from buildJsonArray, so assertions compare plain lists of names. host() and
 * layout() place the adapter in the real layout's DragListView and force a measure and layout
 * pass, so bound rows exist to click.
 */
package app.pridevex.vpncore.ipowernetXvpn.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;
import app.pridevex.vpncore.ipowernetXvpn.activities.OpenVPNClient;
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

import unnamed.FreshSettings;
import unnamed.LayoutIds;
import unnamed.ListItem;
import unnamed.StringDecoder;
import unnamed.ViewIds;
import unnamed.VpnPrefs;

@RunWith(RobolectricTestRunner.class)
public class ConfigSpinnerAdapterTest {

    // Every key of the app is a hidden string: the mode extra, the preference keys and the JSON field names.
    static final String HIDDEN_KEY = StringDecoder.decode("", "");

    /**
     * Item ids are the positions at creation time, so items("a","b","c") gets ids 0, 1 and 2. The
     * drag test uses this to follow an item by its id.
     */
    static ArrayList<ListItem> items(String... names) throws Exception {
        ArrayList<ListItem> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Each item's data is a JSON string with a single field, the name, stored under the
            // hidden key.
            list.add(new ListItem((long) i, new JSONObject().put(HIDDEN_KEY, names[i]).toString()));
        }
        return list;
    }

    static List<String> names(SwipeServerAdapter adapter) throws Exception {
        List<String> names = new ArrayList<>();
        // buildJsonArray serialises the items the adapter currently holds, so parsing it shows the
        // current filtered or reordered order.
        JSONArray array = new JSONArray(adapter.buildJsonArray());
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).getString(HIDDEN_KEY));
        }
        return names;
    }

    /** The list as the screen shows it: the adapter in the screen layout's DragListView. */
    static DragListView host(SwipeServerAdapter adapter, AppCompatActivity activity) {
        activity.setContentView(LayoutIds.activityConfigSpinner);
        DragListView list = activity.findViewById(ViewIds.configList);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter, true);
        return layout(list);
    }

    /**
     * Drains the main looper so posted adapter updates apply, then measures and lays out the
     * RecyclerView at 480x1600 px. This binds holders for the few test rows; without this pass
     * findViewHolderForAdapterPosition returns null.
     */
    static DragListView layout(DragListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.getRecyclerView().layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * A bare AppCompatActivity, driven through resume, that serves as both adapter context and
     * host.
     */
    static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Before
    public void freshSettings() {
        FreshSettings.reset();
    }

    /**
     * Walks the stack from the innermost frame and returns the first frame whose class starts with
     * app.pridevex or unnamed., as Class.method. Returns null if no frame matches. This pins down
     * where a failure was thrown, not only its type.
     */
    static String firstAppFrame(Throwable stop) {
        for (StackTraceElement frame : stop.getStackTrace()) {
            if (frame.getClassName().startsWith("app.pridevex") || frame.getClassName().startsWith("unnamed.")) {
                return frame.getClassName() + "." + frame.getMethodName();
            }
        }
        return null;
    }

    @Test
    public void mainScreenOpensTheListWhichStopsAtHiddenKeysAndTheHiddenMode() {
        // The main screen's configs button opens the list with the mode extra; key and value are hidden names, so
        // the mode arrives as "". The main screen has already stored a String under the one hidden key, which the
        // list's theme check reads as a Boolean.
        FreshSettings.bindablePrideVexService();
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        main.findViewById(ViewIds.main_configs).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfigSpinnerAdapter.class.getName(), intent.getComponent().getClassName());
        assertEquals(HIDDEN_KEY, intent.getStringExtra(HIDDEN_KEY));
        // buildActivity is inside the lambda, so the expected exception may come from either
        // building or setting up the list screen.
        ClassCastException collision = assertThrows(ClassCastException.class,
                () -> Robolectric.buildActivity(ConfigSpinnerAdapter.class, intent).setup());
        assertEquals(VpnPrefs.class.getName() + ".isDarkTheme", firstAppFrame(collision));

        // With that key cleared the screen finds all its views and reads the saved list, then stops where it turns
        // the hidden mode into the list's number.
        PrideVexApplication.getDefaultPreferences().edit().remove(HIDDEN_KEY).commit();
        PrideVexApplication.getPreferences().edit().remove(HIDDEN_KEY).commit();
        NumberFormatException stop = assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(ConfigSpinnerAdapter.class, intent).setup());
        // The failure must now come from onCreate itself. That shows the theme read passed and
        // start-up reached the number conversion.
        assertEquals(ConfigSpinnerAdapter.class.getName() + ".onCreate", firstAppFrame(stop));
    }

    @Test
    public void filterKeepsNamesContainingTheTermAndEmptyTermOrResetShowsAllInOrder() throws Exception {
        SwipeServerAdapter adapter = new SwipeServerAdapter(activity(), items("Alpha", "beta", "Alphabet"),
                LayoutIds.itemConfig, ViewIds.dragHandle, 1);
        // Matching ignores case: "ALPHA" keeps "Alpha" and "Alphabet", drops "beta", and keeps
        // their original order.
        adapter.filter("ALPHA");
        assertEquals(List.of("Alpha", "Alphabet"), names(adapter));
        assertTrue(adapter.filtering);
        // A term that matches nothing leaves zero items, not the full list.
        adapter.filter("zzz");
        assertEquals(0, adapter.getItemCount());
        // An empty term brings all three items back in their original order.
        adapter.filter("");
        assertEquals(List.of("Alpha", "beta", "Alphabet"), names(adapter));
        adapter.filter("bet");
        // resetItems after a narrowing filter restores the full list and turns the filtering flag
        // off.
        adapter.resetItems();
        assertEquals(List.of("Alpha", "beta", "Alphabet"), names(adapter));
        assertFalse(adapter.filtering);
    }

    @Test
    public void draggedOrderIsTheListHandedOnForSaving() throws Exception {
        AppCompatActivity activity = activity();
        SwipeServerAdapter adapter = new SwipeServerAdapter(activity, items("a", "b", "c"),
                LayoutIds.itemConfig, ViewIds.dragHandle, 1);
        host(adapter, activity);
        // what the drag list does while an item is dragged from the top to the bottom
        adapter.changeItemPosition(0, 2);
        assertEquals(List.of("b", "c", "a"), names(adapter));
        assertEquals(0L, adapter.getItemId(2));
    }

    @Test
    public void clickChoosesTheItemByNameAndEditingShowsEachItemsMenu() throws Exception {
        AppCompatActivity activity = activity();
        SwipeServerAdapter adapter = new SwipeServerAdapter(activity, items("first", "second"),
                LayoutIds.itemConfig, ViewIds.dragHandle, 1);
        List<String> chosen = new ArrayList<>();
        adapter.setListener(new SwipeServerAdapter.ItemListener() {
            @Override public void onItemChosen(String name) { chosen.add(name); }
            @Override public void onItemAppended(int position) { }
        });
        DragListView list = host(adapter, activity);
        // The click lands on the bound row view at position 1. The listener receives that item's
        // name, not its position.
        View second = list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView;
        second.performClick();
        assertEquals(List.of("second"), chosen);

        assertFalse(adapter.isEditing());
        // Outside edit mode each row hides its menu button.
        assertEquals(View.GONE, second.findViewById(ViewIds.menu_button).getVisibility());
        adapter.startEditing();
        // Rows are laid out again after startEditing so the first row's button reflects edit mode
        // when it is read.
        layout(list);
        assertTrue(adapter.isEditing());
        View first = list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.menu_button).getVisibility());
        adapter.stopEditing();
        assertFalse(adapter.isEditing());
    }
}
