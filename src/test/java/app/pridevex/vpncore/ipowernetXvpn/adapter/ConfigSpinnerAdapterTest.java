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

import app.pridevex.vpncore.ipowernetXvpn.view.swipe.SwipeServerAdapter;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LayoutIds;
import unnamed.ListItem;
import unnamed.StringDecoder;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ConfigSpinnerAdapterTest {

    // Every key of the app is a hidden string: the mode extra, the preference keys and the JSON field names.
    static final String HIDDEN_KEY = StringDecoder.decode("", "");

    static ArrayList<ListItem> items(String... names) throws Exception {
        ArrayList<ListItem> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(new ListItem((long) i, new JSONObject().put(HIDDEN_KEY, names[i]).toString()));
        }
        return list;
    }

    static List<String> names(SwipeServerAdapter adapter) throws Exception {
        List<String> names = new ArrayList<>();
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

    static DragListView layout(DragListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.getRecyclerView().layout(0, 0, 480, 1600);
        return list;
    }

    static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void screenOpensWithItsModeExtraAndStopsWhereTheModeNamesAreHidden() {
        // The main screen opens the list with the mode extra ("0" configs, "1" networks). The names the mode is
        // compared with are hidden, so neither list is read: the layout's views are all found, then the adapter
        // gets no items.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigSpinnerAdapter.class)
                .putExtra(HIDDEN_KEY, "1");
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(ConfigSpinnerAdapter.class, intent).setup());
        List<String> appFrames = new ArrayList<>();
        for (StackTraceElement frame : stop.getStackTrace()) {
            if (frame.getClassName().startsWith("app.pridevex")) appFrames.add(frame.getClassName() + "." + frame.getMethodName());
        }
        assertEquals(SwipeServerAdapter.class.getName() + ".<init>", appFrames.get(0));
        assertEquals(ConfigSpinnerAdapter.class.getName() + ".onCreate", appFrames.get(1));
    }

    @Test
    public void filterKeepsNamesContainingTheTermAndEmptyTermOrResetShowsAllInOrder() throws Exception {
        SwipeServerAdapter adapter = new SwipeServerAdapter(activity(), items("Alpha", "beta", "Alphabet"),
                LayoutIds.itemConfig, ViewIds.dragHandle, 1);
        adapter.filter("ALPHA");
        assertEquals(List.of("Alpha", "Alphabet"), names(adapter));
        assertTrue(adapter.filtering);
        adapter.filter("zzz");
        assertEquals(0, adapter.getItemCount());
        adapter.filter("");
        assertEquals(List.of("Alpha", "beta", "Alphabet"), names(adapter));
        adapter.filter("bet");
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
        View second = list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView;
        second.performClick();
        assertEquals(List.of("second"), chosen);

        assertFalse(adapter.isEditing());
        assertEquals(View.GONE, second.findViewById(ViewIds.menu_button).getVisibility());
        adapter.startEditing();
        layout(list);
        assertTrue(adapter.isEditing());
        View first = list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.menu_button).getVisibility());
        adapter.stopEditing();
        assertFalse(adapter.isEditing());
    }
}
