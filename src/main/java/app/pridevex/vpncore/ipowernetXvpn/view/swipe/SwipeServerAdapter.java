/*
 * Feeds a draggable list of configuration entries, each stored as a JSON string inside a ListItem,
 * to the DragItemAdapter base class, and binds each row's title, labels, expiry text, icon and
 * selection background. allItems keeps every entry, while visibleItems and the library's mItemList
 * hold the rows being shown, so filter can narrow the rows and resetItems can bring them back.
 * Adding, editing, deleting and clipboard import work the same way: they serialize the shown list
 * into a JSONArray, change that array, rebuild ListItems numbered from 0, pass them to
 * setItemList, and report the affected position to the ItemListener. Settings read from
 * SharedPreferences steer how rows are drawn, and setListener must be called before any of these
 * changes run.
 */
package app.pridevex.vpncore.ipowernetXvpn.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.ServerDialog;
import unnamed.FileHelper;
import unnamed.VpnConfigDialog;
import unnamed.AnimIds;
import unnamed.DeviceInfo;
import unnamed.StringConstants;
import unnamed.VpnPrefs;
import unnamed.ConfigDialog;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.ListItem;

public class SwipeServerAdapter
        extends com.woxthebox.draglistview.DragItemAdapter
        implements StringConstants {

    /**
     * True while a non-empty search is active. bindItem reads it to hide each row's menu view, so
     * row actions are not offered on a filtered subset.
     */
    public boolean filtering = false;
    public final Context context;

    /**
     * prefs and prefsEditor come from the application's shared preferences. Every write in this
     * class goes through the one editor and is committed with apply().
     */
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;
    public final VpnPrefs settings;
    /**
     * Every entry, whatever the current search. filter scans this list rather than visibleItems,
     * so narrowing the search more than once never loses entries.
     */
    public final ArrayList allItems;
    /**
     * Selects how rows are drawn and how edits are routed. 0 takes the remark, expiry and
     * secondary-label path; 1 also highlights the row found by findSelectedIndex; any other value
     * gets the primary-label path with no highlight.
     */
    public final int mode;
    public final int layoutRes;
    public final int grabHandleId;
    /**
     * Always false and passed to every view holder, so the base class does not start a drag on a
     * long press; dragging goes through the view whose id is grabHandleId.
     */
    public final boolean dragOnLongPress;
    /**
     * The list received by the constructor. filter empties and refills it in place and then hands
     * it back to the base class with setItemList.
     */
    public final ArrayList visibleItems;
    /**
     * Must be set through setListener before any add, edit, delete, import or row click, because
     * those paths call it without a null check.
     */
    public ItemListener listener;

    /**
     * Callbacks to the owning screen: onItemChosen receives the title of a clicked row, and
     * onItemAppended receives the position that changed after the list is rebuilt (the new last
     * index after an add, the edited index after an edit, 0 after a delete).
     */
    public interface ItemListener {
        void onItemChosen(String name);
        void onItemAppended(int position);
    }

    /**
     * The given items become the visible list, and a separate copy goes into allItems. setItemList
     * then gives the same list to the base class, so the first bind shows every entry unfiltered.
     */
    public SwipeServerAdapter(Context context, ArrayList<ListItem> items, int layoutResId, int grabHandleId, int listMode) {
        this.context = context;
        this.prefs = PrideVexApplication.getPreferences();
        this.prefsEditor = prefs.edit();
        this.settings = VpnPrefs.getInstance(context);
        this.allItems = new ArrayList();
        this.mode = listMode;
        this.layoutRes = layoutResId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = false;
        this.visibleItems = items;
        this.allItems.addAll(items);
        setItemList(items);
    }

    /**
     * Chooses the status text for rows outside mode 0 by testing integer fields in order; the
     * first field equal to its expected value decides the label, and otherwise a two-way fallback
     * applies. getInt throws JSONException when a field is missing, and bindItem catches that by
     * writing the message into the title.
     */
    private String getPrimaryLabel(JSONObject configObj) throws JSONException {
        if (configObj.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (configObj.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (configObj.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        return (configObj.getInt(StringDecoder.decode("", "")) == 2 || configObj.getInt(StringDecoder.decode("", "")) == 3)
                ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * Status text for mode 0 rows: an integer field equal to 0 gives the first label, and
     * otherwise a chained test for 1 and then 2 picks one of three further labels. A missing field
     * throws JSONException to the caller.
     */
    private String getSecondaryLabel(JSONObject configObj) throws JSONException {
        if (configObj.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        return configObj.getInt(StringDecoder.decode("", "")) == 1 ? StringDecoder.decode("", "") : configObj.getInt(StringDecoder.decode("", "")) == 2 ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * The stored value is text whose part before a separator is an epoch time in milliseconds. For
     * example, "1700000000000" followed by the separator and a status parses to 1700000000000, and
     * the entry counts as expired once the clock reaches that time. A missing field, a value that
     * does not parse, or a value of 0 or less all give false.
     */
    private boolean isExpired(JSONObject configObj) {
        try {
            if (configObj.has(StringDecoder.decode("", ""))) {
                long expireMillis = Long.parseLong(configObj.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                return expireMillis > 0 && isTimestampPassed(expireMillis);
            }
            return false;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * The check is inclusive: an entry whose millis equals the current time already counts as
     * passed. 0 is treated as having no expiry at all.
     */
    private boolean isTimestampPassed(long millis) {
        if (millis == 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTime().getTime();
        return now >= millis;
    }

    @Override
    public long getUniqueItemId(int position) {
        // ListItem ids are reassigned 0..n-1 every time the list is rebuilt, so the ids stay
        // unique within the list the base class sees.
        return ((ListItem) mItemList.get(position)).id;
    }

    /**
     * Opens an empty server dialog. The fresh list captured by the save callback receives the
     * rebuilt ListItems in appendServer, so each dialog has its own list.
     */
    public void addServer() {
        ArrayList configs = new ArrayList();
        ServerDialog serverDialog = new ServerDialog(context);
        serverDialog.prepareNew();
        serverDialog.setOnSaveListener((cfg) -> appendServer(configs, cfg));
        serverDialog.show();
    }

    /**
     * Same flow as addServer, with the network dialog and appendNetwork.
     */
    public void addNetwork() {
        ArrayList configs = new ArrayList();
        ConfigDialog dialog = new ConfigDialog(context);
        dialog.prepareNew();
        dialog.setOnSaveListener((cfg) -> appendNetwork(configs, cfg));
        dialog.show();
    }

    /**
     * Same flow as addServer, with the VPN configuration dialog and appendVpnConfig.
     */
    public void addVpnConfig() {
        ArrayList configs = new ArrayList();
        VpnConfigDialog dialog = new VpnConfigDialog(context);
        dialog.prepareNew();
        dialog.setOnSaveListener((cfg) -> appendVpnConfig(configs, cfg));
        dialog.show();
    }

    /**
     * Matching ignores case in the default locale and tests whether the keyword is a substring of
     * the entry's name or of either of two optional fields; a missing optional field counts as ""
     * and only matches an empty keyword. For example, "de" matches a name containing "DE". An
     * empty keyword restores every entry in its stored order and turns filtering off.
     */
    public void filter(String keyword) {
        try {
            String search = keyword.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            // Both the visible list and the base class's list are emptied first, so every matching
            // entry is added back exactly once.
            clearItems();
            if (search.isEmpty()) {
                filtering = false;
                visibleItems.addAll(allItems);
            } else {
                filtering = true;
                for (ListItem item : (ArrayList<ListItem>) allItems) {
                    // Each item's JSON is parsed again for each field. A missing name throws,
                    // which jumps to the catch, and then neither setItemList nor the refresh below
                    // runs.
                    String name = new JSONObject(item.json).getString(StringDecoder.decode("", ""));
                    String uuid = new JSONObject(item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";
                    String id = new JSONObject(item.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(item.json).getString(StringDecoder.decode("", "")) : "";

                    if (name.toLowerCase(Locale.getDefault()).contains(search) ||
                            id.toLowerCase(Locale.getDefault()).contains(search) ||
                            uuid.toLowerCase(Locale.getDefault()).contains(search)) {
                        visibleItems.add(item);
                    }
                }
            }
            setItemList(visibleItems);
            notifyDataSetChanged();
        } catch (Exception err) {
            DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
        }
    }

    /**
     * Reads the name field of the row at position in the shown list. It returns null when the
     * position is out of range or the JSON has no such field, and onItemClicked passes that null
     * on to the listener.
     */
    public String getItemName(int position) {
        try {
            return new JSONObject(((ListItem) mItemList.get(position)).json)
                    .getString(StringDecoder.decode("", ""));
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Finds the position of the selected network in the saved list kept in preferences, not in the
     * rows shown. The comparison ignores case, so a selection "abc" matches an entry holding "ABC"
     * at index 2 and gives 2. No selection, no match or unreadable saved JSON all give 0, so row 0
     * is highlighted in those cases.
     */
    public int findSelectedIndex() {
        try {
            JSONArray array = new JSONArray(prefs.getString(StringConstants.KEY_SERVER_LIST, StringDecoder.decode("", "")));
            String selectedKey = settings.getSelectedNetwork();

            if (selectedKey == null || selectedKey.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String itemKey = item.optString(StringDecoder.decode("", ""), "");

                if (itemKey.equalsIgnoreCase(selectedKey)) {
                    return i;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Serializes the rows in their current on-screen order, including any reordering done by
     * dragging. While a search is active only the matched rows are included, so callers that
     * rebuild the whole list call resetItems first. On failure it shows a message and returns
     * null.
     */
    public String buildJsonArray() {
        try {
            JSONArray newArray = new JSONArray();
            List<ListItem> items = getItemList();

            for (ListItem item : items) {
                String json = item.json;
                newArray.put(new JSONObject(json));
            }

            return newArray.toString();

        } catch (Exception err) {
            DeviceInfo.showMessage(
                    StringDecoder.decode("", ""),
                    err.getMessage()
            );
        }

        return null;
    }

    /**
     * In mode 0 it writes back an int setting chosen by the stored value 0, 4, 1, 2 or 3 and
     * returns true. In any other mode, a stored 0 or 1 leads to writing 0, a 4 leads to 1, and 2
     * and 3 keep their value, and it returns false. For value 3, both branches also copy another
     * stored int into a second key. Any other stored value writes nothing.
     */
    public boolean cycleMode() {
        if (mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        } else {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return false;
        }
    }

    /**
     * resetItems must run first so that buildJsonArray sees every entry; if it did not, adding
     * during a search would keep only the matched rows plus the new one. The new object goes last,
     * every ListItem is renumbered from 0, and the listener gets the new entry's index, which is
     * the old count.
     */
    public final void appendServer(ArrayList<ListItem> configList, JSONObject json) {
        try {
            resetItems();
            String configsJson = buildJsonArray();
            JSONArray configsArray = new JSONArray(configsJson);
            configsArray.put(json);

            // Both lists are emptied before the rebuild so that no entry appears twice; allItems
            // is then refilled from the same ListItems the base class shows.
            allItems.clear();
            clearItems();

            for (int i = 0; i < configsArray.length(); i++) {
                configList.add(new ListItem((long) i, configsArray.getJSONObject(i).toString()));
            }

            allItems.addAll(configList);
            setItemList(configList);
            notifyDataSetChanged();
            listener.onItemAppended(configsArray.length() - 1);

        } catch (JSONException err) {
            DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
        }
    }

    /**
     * Same steps as appendServer for entries saved from the network dialog: reset the filter,
     * append the object at the end, renumber and report the last index.
     */
    public final void appendNetwork(ArrayList<ListItem> configList, JSONObject json) {
        try {
            resetItems();
            String configsJson = buildJsonArray();
            JSONArray configsArray = new JSONArray(configsJson);
            configsArray.put(json);

            allItems.clear();
            clearItems();

            for (int i = 0; i < configsArray.length(); i++) {
                configList.add(new ListItem((long) i, configsArray.getJSONObject(i).toString()));
            }

            allItems.addAll(configList);
            setItemList(configList);
            notifyDataSetChanged();
            listener.onItemAppended(configsArray.length() - 1);

        } catch (JSONException err) {
            DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
        }
    }

    /**
     * Same steps as appendServer for VPN configuration entries. Unlike the other two append
     * methods, it catches every Exception, so a null from buildJsonArray also ends with a message
     * rather than a crash.
     */
    public final void appendVpnConfig(ArrayList<ListItem> configList, JSONObject json) {
        try {

            resetItems();
            String configsJson = buildJsonArray();
            JSONArray configsArray = new JSONArray(configsJson);
            configsArray.put(json);

            allItems.clear();
            clearItems();

            for (int i = 0; i < configsArray.length(); i++) {
                configList.add(new ListItem((long) i, configsArray.getJSONObject(i).toString()));
            }

            allItems.addAll(configList);
            setItemList(configList);
            notifyDataSetChanged();
            listener.onItemAppended(configsArray.length() - 1);

        } catch (Exception err) {
            DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
        }
    }

    /**
     * Binds one row from its stored JSON. Any exception thrown during binding, such as a missing
     * field or a missing icon asset, is written into the row's title instead of crashing the list,
     * and the icon is then left as it was.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        // Calling the base class first lets it prepare the row's drag state before the row's
        // contents are set.
        super.onBindViewHolder(holder, position);
        try {
            JSONObject json = new JSONObject(((ListItem) mItemList.get(position)).json);
            // The menu button appears only when the entry has a given key and editing is switched
            // on through startEditing.
            if (json.has(StringDecoder.decode("", "")) &&
                    prefs.getBoolean(StringConstants.KEY_SHOW_ITEM_MENU, false)) {
                holder.itemView.findViewById(ViewIds.menu_button).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(ViewIds.menu_button).setVisibility(View.GONE);
            }

            holder.titleView.setText(json.getString(StringDecoder.decode("", "")));
            // The ListItem is stored as the row's tag, so other code can get the entry from the
            // view.
            holder.itemView.setTag(mItemList.get(position));

            InputStream iconStream;

            if (mode == 0) {
                holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
                if (json.has(StringDecoder.decode("", "")) && !json.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkView.setText(json.getString(StringDecoder.decode("", "")));
                    holder.remarkView.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkView.setVisibility(View.GONE);
                }

                // Entries without the expiry key show no expiry line. Clearing the animation
                // matters because views are reused, and a reused view could otherwise keep
                // blinking from an expired entry.
                if (json.has(StringDecoder.decode("", ""))) {
                    Animation blinkAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.blink);
                    String expireText = formatExpiry(json);
                    holder.expiryView.setVisibility(expireText.isEmpty() ? View.GONE : View.VISIBLE);
                    // An expired entry gets red expiry text, fixed labels, a fixed badge tint and
                    // a blinking row. A live entry gets theme-dependent text colour, the secondary
                    // label and the remaining-time text from formatExpiry.
                    if (isExpired(json)) {
                        holder.expiryView.setTextColor(Color.RED);
                        holder.statusView.setText(StringDecoder.decode("", ""));
                        holder.expiryView.setText(StringDecoder.decode("", ""));
                        holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemLayout.startAnimation(blinkAnim);
                    } else {
                        blinkAnim.cancel();
                        holder.expiryView.setTextColor(Color.parseColor(settings.isDarkTheme() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.statusView.setText(getSecondaryLabel(json));
                        holder.expiryView.setText(expireText);
                        holder.itemLayout.clearAnimation();
                    }
                } else {
                    holder.statusView.setText(getSecondaryLabel(json));
                    holder.expiryView.setVisibility(View.GONE);
                    holder.itemLayout.clearAnimation();
                }
                // The icon is read from the app's assets, at a path made of a prefix, one field of
                // the entry and a suffix. If no such asset exists, open throws and the catch below
                // takes over.
                iconStream = context.getAssets().open(StringDecoder.decode("", "") + json.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));

            } else {
                holder.statusView.setText(getPrimaryLabel(json));
                if (json.has(StringDecoder.decode("", "")) && !json.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.remarkView.setText(json.getString(StringDecoder.decode("", "")));
                    holder.remarkView.setVisibility(View.VISIBLE);
                } else {
                    holder.remarkView.setVisibility(View.GONE);
                }
                iconStream = context.getAssets().open(StringDecoder.decode("", "") + json.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));

                // The badge is visible in every case. Only when the device summary matches neither
                // of the two strings does the badge also get the theme colour as its tint.
                if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                } else if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                    holder.badgeLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
                }
            }

            // Row actions are hidden during a search, because edits and deletes work on positions
            // in the shown list.
            holder.menuView.setVisibility(filtering ? View.GONE : View.VISIBLE);

            // In mode 0 the highlighted row is the index stored in preferences, but a stored
            // boolean flag set to true gives even that row the plain background. In mode 1
            // findSelectedIndex parses the saved list on every bind. Every other row, and every
            // row in other modes, gets the plain background.
            if (position == this.prefs.getInt(StringConstants.KEY_SELECTED_INDEX, 0) && this.mode == 0) {
                holder.itemLayout.setBackgroundResource(this.prefs.getBoolean(StringDecoder.decode("", ""), false) ? DrawableIds.item_background : DrawableIds.item_background_selected);
            } else if (position == findSelectedIndex() && this.mode == 1) {
                holder.itemLayout.setBackgroundResource(DrawableIds.item_background_selected);
            } else {
                holder.itemLayout.setBackgroundResource(DrawableIds.item_background);
            }

            // The drawable is built from the stream before the stream is closed.
            holder.iconView.setImageDrawable(Drawable.createFromStream(iconStream, null));
            iconStream.close();

        } catch (Exception err) {
            holder.titleView.setText(err.getMessage());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the single layout given to the constructor; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is an ItemViewHolder, so the cast always holds for
        // holders from onCreateViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Holds the views of one row, and handles clicks and the row's popup menu. Edit, delete and
     * export act on the row's adapter position within the list as it stands when the menu opens.
     */
    public class ItemViewHolder extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout badgeLayout, menuView;
        public TextView titleView, expiryView, statusView, remarkView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            // Passing the adapter's grab handle id and its long-press setting lets the base class
            // start drags from the handle view.
            super(itemView, SwipeServerAdapter.this.grabHandleId, SwipeServerAdapter.this.dragOnLongPress);

            this.itemLayout = itemView.findViewById(ViewIds.item_layout);
            this.badgeLayout = itemView.findViewById(ViewIds.badge_layout);
            this.titleView = itemView.findViewById(ViewIds.title_view);
            this.expiryView = itemView.findViewById(ViewIds.expiry_view);
            this.statusView = itemView.findViewById(ViewIds.status_view);
            this.remarkView = itemView.findViewById(ViewIds.remark_view);
            this.iconView = itemView.findViewById(ViewIds.icon_view);
            this.menuView = itemView.findViewById(ViewIds.menu_view);

            // Text colours and sizes are set once, when the holder is created, so changing the
            // theme only affects rows inflated afterwards.
            this.titleView.setTextColor(SwipeServerAdapter.this.settings.getTextColor());
            this.statusView.setTextColor(SwipeServerAdapter.this.settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
            this.remarkView.setTextColor(SwipeServerAdapter.this.settings.getThemeColor());
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            this.expiryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
            this.statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);

            // The menu button opens showItemMenu for whatever row this holder is bound to at the
            // time of the click.
            itemView.findViewById(ViewIds.menu_button).setOnClickListener(v -> showItemMenu(v));
        }

        @Override
        public void onItemClicked(View itemView) {
            SwipeServerAdapter.this.listener.onItemChosen(getItemName(getAdapterPosition()));
        }

        @Override
        public boolean onItemLongClicked(View itemView) {
            // Returning true consumes the long press, so it does nothing more for the row.
            return true;
        }

        /**
         * Called when the server dialog saves an edit. It first removes every field in the key
         * list from the entry at index and then copies the first result.length() keys from result.
         * For example, a result with 3 entries writes fields[0..2]. result must hold each of those
         * keys and no more entries than the list has, or a JSONException or an array index error
         * follows. The list is 16 keys, or 17 when the entry's boolean flag is true.
         */
        public final void updateFieldsFull(JSONArray subsArray, int index, ArrayList<ListItem> itemsList, JSONObject result) {
            try {

                // Both lists are emptied before the rebuild; the edited array then becomes the
                // whole list, renumbered from 0.
                SwipeServerAdapter.this.allItems.clear();
                SwipeServerAdapter.this.clearItems();
                String[] fields = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                };

                if (subsArray.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                    };
                }
                for (String key : fields) {
                    subsArray.getJSONObject(index).remove(key);
                }
                for (int i = 0; i < result.length(); i++) {
                    subsArray.getJSONObject(index).put(fields[i], result.getString(fields[i]));
                }
                for (int i = 0; i < subsArray.length(); i++) {
                    itemsList.add(new ListItem((long) i, subsArray.getJSONObject(i).toString()));
                }

                SwipeServerAdapter.this.allItems.addAll(itemsList);
                SwipeServerAdapter.this.setItemList(itemsList);
                SwipeServerAdapter.this.notifyDataSetChanged();
                // The listener gets the edited row's index, not the last index.
                SwipeServerAdapter.this.listener.onItemAppended(index);

            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }

        /**
         * Same remove-then-copy update as updateFieldsFull, used by the network dialog, with a
         * list of 13 keys, or 14 when the entry's boolean flag is true. The result must not have
         * more entries than the chosen list has keys.
         */
        public final void updateFieldsBasic(JSONArray subsArray, int index, ArrayList<ListItem> itemsList, JSONObject result) {
            try {
                SwipeServerAdapter.this.allItems.clear();
                SwipeServerAdapter.this.clearItems();
                String[] fields = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };
                if (subsArray.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                }
                for (String key : fields) {
                    subsArray.getJSONObject(index).remove(key);
                }
                for (int i = 0; i < result.length(); i++) {
                    subsArray.getJSONObject(index).put(fields[i], result.getString(fields[i]));
                }
                for (int i = 0; i < subsArray.length(); i++) {
                    itemsList.add(new ListItem((long) i, subsArray.getJSONObject(i).toString()));
                }
                SwipeServerAdapter.this.allItems.addAll(itemsList);
                SwipeServerAdapter.this.setItemList(itemsList);
                SwipeServerAdapter.this.notifyDataSetChanged();
                SwipeServerAdapter.this.listener.onItemAppended(index);
            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }

        /**
         * Same remove-then-copy update, used by the VPN configuration dialog, with a list of 25
         * keys, or 26 when the entry's boolean flag is true. The rebuilt list replaces every
         * entry, and the listener gets selectedIndex.
         */
        public final void updateFieldsExtended(JSONArray itemsArray, int selectedIndex, ArrayList<ListItem> visibleList, JSONObject profile) {
            try {
                SwipeServerAdapter.this.allItems.clear();
                SwipeServerAdapter.this.clearItems();

                String[] keys = new String[]{
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                };
                if (itemsArray.getJSONObject(selectedIndex).getBoolean(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    };
                }
                for (String key : keys) {
                    itemsArray.getJSONObject(selectedIndex).remove(key);
                }
                for (int i = 0; i < profile.length(); i++) {
                    itemsArray.getJSONObject(selectedIndex).put(keys[i], profile.getString(keys[i]));
                }
                for (int i = 0; i < itemsArray.length(); i++) {
                    visibleList.add(new ListItem((long) i, itemsArray.getJSONObject(i).toString()));
                }
                SwipeServerAdapter.this.allItems.addAll(visibleList);
                SwipeServerAdapter.this.setItemList(visibleList);
                SwipeServerAdapter.this.notifyDataSetChanged();
                SwipeServerAdapter.this.listener.onItemAppended(selectedIndex);
            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }

        // Menu ids: 0 edits the item, 1 deletes it, 2 exports it
        public final boolean onMenuItemSelected(JSONObject profileObj, JSONArray itemsArray, int selectedIndex, MenuItem item) {
            // profileObj and itemsArray come from the snapshot taken when the menu opened, so the
            // shown list changes only through the rebuilds below.
            switch (item.getItemId()) {
                case 0: {
                    try {
                        if (profileObj.has(StringDecoder.decode("", ""))) {
                            if (SwipeServerAdapter.this.mode == 0) {
                                if (profileObj.has(StringDecoder.decode("", ""))) {
                                    editVpnConfig();

                                }

                            } else {
                                // Outside mode 0 the edit dialog depends on an integer type field,
                                // which is 0 when missing: types 3, 4 and 5 open the network
                                // dialog and any other type opens the server dialog. Each dialog
                                // opens only if the entry has the key that dialog expects, and any
                                // error is ignored without a message.
                                int entryType = profileObj.optInt(StringDecoder.decode("", ""), 0);
                                if (entryType == 3 || entryType == 4 || entryType == 5) {
                                    if (profileObj.has(StringDecoder.decode("", ""))) {
                                        editNetwork();

                                    }
                                } else if (profileObj.has(StringDecoder.decode("", ""))) {
                                    editServer();

                                }
                            }
                        }
                    } catch (Exception err) {
                    }
                }
                break;
                case 1: {
                    try {
                        // The delete builds a new array without the selected index, so later
                        // entries move up one place; with 4 entries and index 1, the old entries
                        // 0, 2 and 3 become 0, 1 and 2.
                        JSONArray remainingItems = new JSONArray();
                        for (int i = 0; i < itemsArray.length(); i++) {
                            if (i != selectedIndex) {
                                remainingItems.put(itemsArray.getJSONObject(i));
                            }
                        }
                        ArrayList<ListItem> visibleList = new ArrayList<>();
                        SwipeServerAdapter.this.allItems.clear();
                        SwipeServerAdapter.this.clearItems();
                        for (int i = 0; i < remainingItems.length(); i++) {
                            visibleList.add(new ListItem((long) i, remainingItems.getJSONObject(i).toString()));
                        }
                        SwipeServerAdapter.this.allItems.addAll(visibleList);
                        SwipeServerAdapter.this.setItemList(visibleList);
                        SwipeServerAdapter.this.notifyDataSetChanged();
                        // The listener gets 0 after a delete, whichever row was removed.
                        SwipeServerAdapter.this.listener.onItemAppended(0);
                    } catch (Exception err) {
                        DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
                    }
                }
                break;
                case 2: {
                    // The export changes only the snapshot object. A string field is given a
                    // suffix unless it already ends with one, and a boolean field is set to false.
                    // Then a prefix plus the encoded JSON is written to the clipboard.
                    if (profileObj.has(StringDecoder.decode("", ""))) {
                        try {
                            String serverAddr = profileObj.getString(StringDecoder.decode("", ""));
                            if (serverAddr.endsWith(StringDecoder.decode("", ""))) {
                                profileObj.put(StringDecoder.decode("", ""), profileObj.getString(StringDecoder.decode("", "")));
                            } else {
                                profileObj.put(StringDecoder.decode("", ""), profileObj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }

                            profileObj.put(StringDecoder.decode("", ""), false);
                            FileHelper.writeClipboard(SwipeServerAdapter.this.context, StringDecoder.decode("", "") + FileHelper.encode(profileObj.toString()));
                            DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        } catch (Exception err) {
                            DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
                        }

                    }

                }
                break;
            }

            // Always returns true, so the menu treats every selection as handled, including ids
            // with no case above.
            return true;
        }

        /**
         * Each time the menu opens, it serializes the shown list and looks up this holder's
         * current position. A position outside the list, which includes -1 for a row being
         * removed, shows a message and no menu.
         */
        public final void showItemMenu(View view) {
            PopupMenu profileMenu = new PopupMenu(SwipeServerAdapter.this.context, view);
            int selectedIndex;
            try {
                JSONArray itemsArray = new JSONArray(SwipeServerAdapter.this.buildJsonArray());
                selectedIndex = getAdapterPosition();
                if (selectedIndex < 0 || selectedIndex >= itemsArray.length()) {
                    DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else {
                    JSONObject selectedObject = itemsArray.getJSONObject(selectedIndex);
                    // Entries without the key get a menu with no items. Edit needs the entry's
                    // boolean flag to be true and editing not to be locked; delete needs editing
                    // not to be locked; export is always offered. The ids 0, 1 and 2 match the
                    // cases in onMenuItemSelected.
                    if (selectedObject.has(StringDecoder.decode("", ""))) {
                        boolean editLocked = SwipeServerAdapter.this.prefs.getBoolean(StringConstants.KEY_EDIT_LOCKED, false);
                        if (selectedObject.getBoolean(StringDecoder.decode("", "")) && !editLocked) {
                            profileMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                        }
                        if (!editLocked) {
                            profileMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                        }
                        profileMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                    }
                    profileMenu.setOnMenuItemClickListener((item) -> onMenuItemSelected(selectedObject, itemsArray, selectedIndex, item));
                    profileMenu.show();
                }
            } catch (Exception err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        /**
         * The position and the array are captured when the dialog opens, and saving later calls
         * updateFieldsFull on that same snapshot. The dialog is filled with the entry's values
         * only when its boolean flag is true; otherwise it opens empty.
         */
        public final void editServer() {
            int idx = getAdapterPosition();
            ServerDialog serverDialog = new ServerDialog(SwipeServerAdapter.this.context);
            try {
                JSONArray itemsArray = new JSONArray(SwipeServerAdapter.this.buildJsonArray());
                ArrayList<ListItem> subsList = new ArrayList<>();
                if (itemsArray.getJSONObject(idx).getBoolean(StringDecoder.decode("", ""))) {
                    serverDialog.loadConfig(itemsArray.getJSONObject(idx));
                }
                serverDialog.setOnSaveListener((obj) -> updateFieldsFull(itemsArray, idx, subsList, obj));
                serverDialog.show();
            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }

        /**
         * Same flow as editServer with the network dialog. Saving calls updateFieldsBasic on the
         * array and index captured here.
         */
        public final void editNetwork() {
            int index = getAdapterPosition();
            ConfigDialog networkDialog = new ConfigDialog(context);
            try {
                JSONArray itemsArray = new JSONArray(buildJsonArray());
                ArrayList<ListItem> subsList = new ArrayList<>();
                if (itemsArray.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    networkDialog.loadConfig(itemsArray.getJSONObject(index));
                }
                networkDialog.setOnSaveListener((obj) -> updateFieldsBasic(itemsArray, index, subsList, obj));
                networkDialog.show();

            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }

        /**
         * Same flow as editServer with the VPN configuration dialog. Saving calls
         * updateFieldsExtended on the array and index captured here.
         */
        public final void editVpnConfig() {
            int vpnIndex = getAdapterPosition();
            VpnConfigDialog vpnConfigDialog = new VpnConfigDialog(context);
            try {
                JSONArray itemsArray = new JSONArray(buildJsonArray());
                ArrayList<ListItem> subsList = new ArrayList<>();
                if (itemsArray.getJSONObject(vpnIndex).getBoolean(StringDecoder.decode("", ""))) {
                    vpnConfigDialog.loadConfig(itemsArray.getJSONObject(vpnIndex));
                }
                vpnConfigDialog.setOnSaveListener((obj) -> updateFieldsExtended(itemsArray, vpnIndex, subsList, obj));
                vpnConfigDialog.show();
            } catch (JSONException err) {
                DeviceInfo.showMessage(StringDecoder.decode("", ""), err.getMessage());
            }
        }
    }

    /**
     * Accepts only clipboard text that begins with a fixed prefix. Every occurrence of the prefix
     * is removed, the rest is trimmed and decoded with FileHelper, and the result must parse as
     * one JSON object. That object is then appended exactly as in appendServer: reset the filter,
     * add it last, renumber, and report the last index. Any failure, including decoding, parsing
     * or an unset listener, ends in a message that includes the exception text.
     */
    public void importFromClipboard() {
        try {

            String text = FileHelper.readClipboard(context);
            if (text != null && text.startsWith(StringDecoder.decode("", ""))) {

                text = text.replace(StringDecoder.decode("", ""), "").trim();
                text = FileHelper.decode(text);

                JSONObject newProfile = new JSONObject(text);
                resetItems();
                String json = buildJsonArray();
                JSONArray jsonArray = new JSONArray(json);
                jsonArray.put(newProfile);

                ArrayList<ListItem> items = new ArrayList<>();
                allItems.clear();
                clearItems();

                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(new ListItem((long) i, jsonArray.getJSONObject(i).toString()));
                }

                allItems.addAll(items);
                setItemList(items);
                notifyDataSetChanged();
                listener.onItemAppended(jsonArray.length() - 1);
                DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {

                DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception err) {
            DeviceInfo.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", "") + err.getMessage());
        }
    }

    /**
     * The expiry field must hold the millis, a separator and a status text. A value without the
     * second part throws an array index error, which bindItem catches. The remaining days use
     * whole-unit integer division: 3 days and 5 hours ahead gives 277200 seconds, then 4620
     * minutes, then 77 hours, then 3 days. A time already passed gives zero or a negative count.
     * The status text is appended after the formatted days and date, and a millis value of 0 gives
     * "".
     */
    public final String formatExpiry(JSONObject json) throws JSONException {
        if (json.has(StringDecoder.decode("", ""))) {
            long expireMillis = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
            String expireStatus = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
            if (expireMillis == 0) {
                return "";
            }
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            calendar.setTimeInMillis(now + 86400000);
            Format formatter = DateFormat.getDateInstance();
            long remainSecs = (expireMillis - now) / 1000;
            long remainMins = remainSecs / 60;
            long remainHours = remainMins / 60;
            long remainDays = remainHours / 24;
            String formatted = String.format(StringDecoder.decode("", ""), remainDays, formatter.format(expireMillis));
            return formatted.startsWith(StringDecoder.decode("", ""))
                    ? String.format(StringDecoder.decode("", ""), remainDays, formatter.format(expireMillis)) + expireStatus
                    : String.format(StringDecoder.decode("", ""), remainDays, formatter.format(expireMillis)) + expireStatus;
        } else {
            return "";
        }
    }

    public void setListener(ItemListener listener) {
        // Replaces any earlier listener; only one listener is kept.
        this.listener = listener;
    }

    // The library's adapter has no clear: the shown list is emptied before it is rebuilt.
    private void clearItems() {
        mItemList.clear();
    }

    // Editing shows each item's menu (edit, delete, export): bindItem reads the same flag.
    public boolean isEditing() {
        return prefs.getBoolean(StringConstants.KEY_SHOW_ITEM_MENU, false);
    }

    public void startEditing() {
        // The flag is saved in preferences, so editing mode lasts across screens and restarts
        // until stopEditing clears it; the refresh rebinds every row to show the menu buttons.
        prefsEditor.putBoolean(StringConstants.KEY_SHOW_ITEM_MENU, true).apply();
        notifyDataSetChanged();
    }

    public void stopEditing() {
        // Clears the saved flag and rebinds every row, which hides the menu buttons again.
        prefsEditor.putBoolean(StringConstants.KEY_SHOW_ITEM_MENU, false).apply();
        notifyDataSetChanged();
    }

    // Uses all configs, as the screen's select button does (its flag, hidden like every key): no single one is marked.
    public void selectAllItems() {
        prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
        notifyDataSetChanged();
    }

    // Drops the search filter: every item is shown again in its saved order.
    public void resetItems() {
        // An empty keyword takes filter's restore branch, so this also sets filtering to false and
        // refreshes the list.
        filter("");
    }
}
