/*
 * Shows a screen that lists JSON entries kept in SharedPreferences and lets the user search,
 * reorder by vertical drag, add and pick one, writing the outcome back to preferences. onCreate
 * reads a numeric mode from the launching intent, builds the rows with buildItems, hands them to
 * SwipeServerAdapter inside the DragListView and wires the listeners; the mode then steers which
 * list is loaded, which keys are written and where the list scrolls. Reordering and appending pass
 * the adapter's JSON serialization to saveSelection, and choosing a row records its index and
 * closes the screen. Typed search text is stored per mode under a key suffixed with the mode, then
 * goes through the adapter's filter and refreshList, which rebinds the adapter and scrolls back to
 * the stored position.
 */
package app.pridevex.vpncore.ipowernetXvpn.adapter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;
import com.woxthebox.draglistview.DragListView;
import app.pridevex.vpncore.ipowernetXvpn.view.swipe.SwipeServerAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import unnamed.ColorIds;
import androidx.core.content.ContextCompat;
import unnamed.ConfigEntry;
import unnamed.DeviceInfo;
import unnamed.DrawableIds;
import unnamed.IconRes;
import unnamed.LayoutIds;
import unnamed.ListItem;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.VpnPrefs;
import unnamed.ViewIds;

/**
 * Runs as an activity; the handlers below share its fields and the preferences opened at the start
 * of onCreate.
 */
public class ConfigSpinnerAdapter extends AppCompatActivity implements StringConstants {


	private DragListView configList;
	private String mode;
	/**
	 * Name-and-index pairs kept alongside the adapter rows; buildItems clears and refills it, and
	 * onItemChosen scans it to turn a chosen name back into an index.
	 */
	private final ArrayList<ConfigEntry> items = new ArrayList<>();
	private ImageView clearButton, applyButton;
	private SwipeServerAdapter listAdapter;
	private VpnPrefs settings;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;

	private EditText searchInput;
	private LinearLayout leftTab, rightTab;
	private TextView leftTabText, rightTabText;

	@Override
	@SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The settings and preferences are obtained before anything else because the theme choice
		// and every later handler read them.
		settings = VpnPrefs.getInstance(this);
		prefs = PrideVexApplication.getPreferences();
		prefsEditor = prefs.edit();

		// The theme has to be set before setContentView, or the inflated layout would not pick it
		// up.
		if (settings.isDarkTheme())
			setTheme(IconRes.themePrimary);
		else
			setTheme(IconRes.themeSecondary);

		setContentView(LayoutIds.activityConfigSpinner);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no mode to decide what to list, so the screen closes at once.
		if (extras == null) {
			finish();
			return;
		}

		searchInput = findViewById(ViewIds.searchInput);
		configList = findViewById(ViewIds.configList);

		TextView titleView = findViewById(ViewIds.titleText);

        View selectButton = findViewById(ViewIds.selectButton);
		View hintView = findViewById(ViewIds.hintView);
		searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		titleView.setTextColor(settings.isDarkTheme()
				? Color.BLACK
				: Color.WHITE);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// The mode string is compared against decoded values throughout and is also parsed as an
		// integer when the adapter is built.
		mode = extras.getString(StringDecoder.decode("", ""));

		if (Objects.equals(mode, StringDecoder.decode("", ""))) {
			titleView.setText(StringDecoder.decode("", ""));
			selectButton.setVisibility(View.VISIBLE);
		} else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
			titleView.setText(StringDecoder.decode("", ""));
			selectButton.setVisibility(View.GONE);
		}

		configList.setBackgroundColor(Color.TRANSPARENT);
		((TextView) findViewById(ViewIds.headerTitle)).setTextColor(!settings.isDarkTheme()
			? Color.WHITE
				: Color.BLACK);
		((TextView) findViewById(ViewIds.headerSubtitle)).setTextColor(settings.getIconColor());
        ((TextView) findViewById(ViewIds.firstCaption)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        ((TextView) findViewById(ViewIds.secondCaption)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

        findViewById(ViewIds.headerBar).setBackgroundColor(settings.getThemeColor());
		findViewById(ViewIds.rootLayout).setBackgroundColor(settings.isDarkTheme()
				? ContextCompat.getColor(this, ColorIds.darkBackground)
				: Color.WHITE);

		hintView.setVisibility(prefs.getBoolean(StringConstants.showHintKey, false)
				? View.VISIBLE
				: View.GONE);

		configList.getRecyclerView().setVerticalScrollBarEnabled(false);
		configList.setLayoutManager(layoutManager);

		// Integer.parseInt requires the mode to be decimal text; a null or non-numeric mode throws
		// NumberFormatException here.
		listAdapter = new SwipeServerAdapter(this, buildItems(mode),
				LayoutIds.itemConfig, ViewIds.dragHandle, Integer.parseInt(mode));

		configList.setAdapter(listAdapter, true);
		configList.setCanDragHorizontally(false);
		configList.setCanDragVertically(true);

		// Once a drag ends, the adapter's current order is serialized and saved, and the drop
		// position becomes the stored selection; dragging a row from 5 to 2 stores 2.
		configList.setDragListListener(new DragListView.DragListListenerAdapter() {
			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
				saveSelection(getListAdapter().buildJsonArray(), toPosition);
			}
		});

		clearButton = findViewById(ViewIds.clearButton);
		applyButton = findViewById(ViewIds.applyButton);
		RelativeLayout cancelLayout = findViewById(ViewIds.cancelLayout);
		RelativeLayout saveLayout = findViewById(ViewIds.saveLayout);

		// The saved search text is restored before the TextWatcher is attached further down, so
		// this setText does not trigger the per-keystroke handler.
		searchInput.setText(prefs.getString(StringDecoder.decode("", "") + mode, ""));

		// bindTabViews calls refreshList with the adapter, so it has to run after the adapter is
		// created and attached.
		bindTabViews();

		listAdapter.setListener(new SwipeServerAdapter.ItemListener() {
			@Override
			public void onItemChosen(String name) {
				// Rebuilding refreshes the items list from preferences, so indices reflect any
				// reordering saved by an earlier drag.
				loadItems(mode);
				// Every match overwrites position, so the last duplicate name wins; with names A,
				// B, B and B chosen, position ends as 2, and with no match it stays 0.
				int position = 0;
				for (ConfigEntry item : items) {
					String itemName = item.getName();
					int newPosition = item.getIndex();
					if (itemName.equals(name)) {
						position = newPosition;
					}
				}


				if (Objects.equals(mode, StringDecoder.decode("", ""))) {
					getPrefsEditor().putInt(StringConstants.configPositionKey, position).apply();
					// Alongside the position, a boolean flag is reset to false; the select button
					// later sets the same kind of flag back to true.
					getPrefsEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
				} else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
					// Asegúrate de que se actualice en los settings y se guarde en SharedPreferences
					getSettings().setSelectedNetwork(name);
					getPrefsEditor().putInt(StringConstants.networkPositionKey, position).apply();
				}
				finish();
			}

			@Override
			public void onItemAppended(int position) {
				saveSelection(getListAdapter().buildJsonArray(), position);
				layoutManager.scrollToPosition(position);
				updateTabSelection(Objects.equals(getMode(), StringDecoder.decode("", "")), getPrefs().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

			}
		});

		// Pressing the keyboard action persists the trimmed term, filters, rebinds the list and
		// hides the keyboard; returning false lets the default editor action still run.
		searchInput.setOnEditorActionListener((v, actionId, event) -> {
			String term = searchInput.getText().toString().trim();
			prefsEditor.putString(StringDecoder.decode("", "") + mode, term).apply();

			if (TextUtils.isEmpty(term)) {
				listAdapter.filter("");
			} else {
				listAdapter.filter(term);
			}

			refreshList(configList, listAdapter);
			// The select button appears only when the flag is set, the mode matches and the
			// filtered list holds at least two rows.
			selectButton.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(mode, StringDecoder.decode("", "")) && getListAdapter().getItemList().size() >= 2
					? View.VISIBLE
					: View.GONE);

			InputMethodManager in = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
			in.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return false;
		});

		// Every keystroke repeats the search work; the clear and apply buttons follow the raw
		// length, so text of only spaces shows them even though the trimmed term is empty.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String term = searchInput.getText().toString().trim();
				prefsEditor.putString(StringDecoder.decode("", "") + mode, term).apply();

				clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
				applyButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

				if (TextUtils.isEmpty(term)) {
					getListAdapter().filter("");
				} else {
					getListAdapter().filter(term);
				}

				refreshList(getListView(), getListAdapter());

				selectButton.setVisibility(getPrefs().getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(getMode(), StringDecoder.decode("", "")) && getListAdapter().getItemList().size() >= 2
						? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clearing the text also fires onTextChanged; applySearch afterwards scrolls back to the
		// stored position, because the term is now empty.
		clearButton.setOnClickListener(v -> {
			searchInput.getText().clear();
			prefsEditor.putString(StringDecoder.decode("", "") + mode, "").apply();
			applySearch(layoutManager);
		});

		applyButton.setOnClickListener(v -> saveText(v));

		// The button background is chosen once from the flag as it stands when the screen opens.
		selectButton.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false)
				? DrawableIds.buttonEnabled
				: DrawableIds.buttonDisabled);
		// Selecting sets the flag to true before closing.
		selectButton.setOnClickListener(v -> {
			prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
			finish();
		});

		cancelLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
		saveLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
		findViewById(ViewIds.menuButton).setBackgroundResource(settings.isDarkTheme()
				? DrawableIds.menuBackgroundAlt
				: DrawableIds.menuBackground);
		((TextView) findViewById(ViewIds.accentText)).setTextColor(settings.getThemeColor());


		cancelLayout.setOnClickListener(v -> finish());
		saveLayout.setOnClickListener(v -> addConfig());

		bindMenuButton();

		// Runs last so the restored search text and the tab filter apply to the list once all
		// views and listeners exist.
		applySearch(layoutManager);
		if (prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(mode, StringDecoder.decode("", ""))) {
			selectButton.setVisibility(getListAdapter().getItemList().size() >= 2
					? View.VISIBLE
					: View.GONE);
		} else {
			selectButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows get ids 0, 1, 2 in list order, and the same index goes into the matching ConfigEntry;
	 * any exception, including a mode matching neither branch, ends in null with items possibly
	 * half filled.
	 */
	private ArrayList buildItems(String mode) {
		ArrayList<ListItem> serverItems = new ArrayList<>();
		items.clear();
		try {
			JSONArray networks = null;
			if (Objects.equals(mode, StringDecoder.decode("", "")))
				networks = getFilteredNetworks();
			else if (Objects.equals(mode, StringDecoder.decode("", "")))
				networks = getAllNetworks();
			for (int i = 0; i < networks.length(); i++) {
				String name = networks.getJSONObject(i).getString(StringDecoder.decode("", ""));
				final ConfigEntry entry = new ConfigEntry(name, i);
				items.add(entry);
				serverItems.add(new ListItem(Long.valueOf(i), networks.getJSONObject(i).toString()));
			}
			return serverItems;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Copies each object of the stored list into a new array; a parse failure shows a toast and
	 * returns null.
	 */
	public JSONArray getAllNetworks() {
		JSONArray entries = new JSONArray();
		try {
			final JSONArray networks = new JSONArray(prefs.getString(StringConstants.networksKey, StringDecoder.decode("", "")));
			for (int i = 0; i < networks.length(); i++) {
				entries.put(networks.getJSONObject(i));
			}
			return entries;
		} catch (JSONException e) {
			DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
		}
		return null;
	}

	/**
	 * Keeps only entries whose integer field equals the stored selector value 0 to 4; a selector
	 * of 0 over entries tagged 0, 1, 0 keeps two.
	 */
	public JSONArray getFilteredNetworks() {
		JSONArray entries = new JSONArray();
		try {
			final int protocol = prefs.getInt(StringDecoder.decode("", ""), 0);

			switch (protocol) {
				case 0:
					// A missing integer field on any entry makes getInt throw, which abandons the
					// whole list through the catch below.
					JSONArray  networks = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					for (int i = 0; i < networks.length(); i++) {
						JSONObject config = networks.getJSONObject(i);
						if (config.getInt(StringDecoder.decode("", "")) == 0) {
							entries.put(config);
						}
					}
					break;

				case 1:
					networks = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					for (int i = 0; i < networks.length(); i++) {
						JSONObject config = networks.getJSONObject(i);
						if (config.getInt(StringDecoder.decode("", "")) == 1) {
							entries.put(config);
						}
					}
					break;

				case 2:
					networks = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					for (int i = 0; i < networks.length(); i++) {
						JSONObject config = networks.getJSONObject(i);
						if (config.getInt(StringDecoder.decode("", "")) == 2) {
							entries.put(config);
						}
					}
					break;

				case 3:
					networks = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					// For selector 3, entries must also carry a second field equal to that field
					// on the network currently selected in the full list.
					int serverType = getAllNetworks().getJSONObject(getNetworkPosition()).getInt(StringDecoder.decode("", ""));
					for (int i = 0; i < networks.length(); i++) {
						JSONObject config = networks.getJSONObject(i);
						if (config.getInt(StringDecoder.decode("", "")) == 3 && config.has(StringDecoder.decode("", ""))
								&& config.getInt(StringDecoder.decode("", "")) == serverType) {
							entries.put(config);
						}
					}
					break;

				case 4:
					networks = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					for (int i = 0; i < networks.length(); i++) {
						JSONObject config = networks.getJSONObject(i);
						if (config.getInt(StringDecoder.decode("", "")) == 4) {
							entries.put(config);
						}
					}
					break;

				// Any other selector value leaves the result empty, so the flag below is written
				// false.
				default:
					break;
			}

			// The flag records whether at least two entries passed; it is what lets the select
			// button show.
			prefsEditor.putBoolean(StringDecoder.decode("", ""), entries.length() >= 2).apply();
			return entries;

		} catch (JSONException e) {
			prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
			prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
			DeviceInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
		}
		return null;
	}

	/**
	 * The terms were read once in bindTabViews; an empty value only clears the filter and leaves
	 * the saved filter keys unchanged.
	 */
	private void onLeftTabClick(String terms, View view) {
		if (TextUtils.isEmpty(terms)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(terms);

			prefsEditor.putString(savedFilterKey, terms).apply();

			prefsEditor.putBoolean(filterActiveKey, true).apply();
		}

		updateTabColors(); // aquí refrescamos visual
		scrollToSelection(view);
	}
	/**
	 * The right tab drops the filter and clears both stored keys, so applySearch will no longer
	 * prefer the saved term.
	 */
	private void onRightTabClick(View view) {
		listAdapter.filter("");
		prefsEditor.putString(savedFilterKey, "").apply();
		prefsEditor.putBoolean(filterActiveKey, false).apply();

		updateTabColors(); // aquí refrescamos visual
		scrollToSelection(view);
	}

	private void bindTabViews() {
		// The lambda below captures this value at bind time, so later changes to that preference
		// are not seen until the screen is created again.
		String savedTerms = prefs.getString(filterTermsKey, "");

		leftTab = findViewById(ViewIds.leftTab);
		rightTab = findViewById(ViewIds.rightTab);
		leftTabText = findViewById(ViewIds.leftTabText);
		rightTabText = findViewById(ViewIds.rightTabText);
		leftTabText.setText(StringDecoder.decode("", ""));

		refreshList(getListView(), getListAdapter());
		// Siempre actualiza colores
		updateTabColors();

		leftTab.setOnClickListener(view -> onLeftTabClick(savedTerms, view));

		rightTab.setOnClickListener(this::onRightTabClick);
	}

	private void bindMenuButton() {
		findViewById(ViewIds.menuButton).setOnClickListener(this::showOptionsMenu);
	}

	/**
	 * In the tab mode, an active saved filter takes precedence over typed text; it scrolls to the
	 * stored position and returns true only when there is no text and no active filter.
	 */
	private boolean applySearch(LinearLayoutManager layoutManager) {
		String term = searchInput.getText().toString().trim();

		String savedTerm = prefs.getString(savedFilterKey, "");

		clearButton.setVisibility(!term.isEmpty() ? View.VISIBLE : View.GONE);
		applyButton.setVisibility(!term.isEmpty() ? View.VISIBLE : View.GONE);

		if (prefs.getBoolean(filterActiveKey, false) && StringDecoder.decode("", "").equals(mode)) {
			listAdapter.filter(savedTerm);
		} else {
			if (!TextUtils.isEmpty(term)) {
				listAdapter.filter(term);
			} else {
				listAdapter.filter("");
			}
		}

		updateTabColors();

		if (TextUtils.isEmpty(term) && !prefs.getBoolean(filterActiveKey, false)) {
			if (Objects.equals(mode, StringDecoder.decode("", "")))
				layoutManager.scrollToPosition(prefs.getInt(configPositionKey, 0));
			else
				layoutManager.scrollToPosition(getNetworkPosition());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accessors used from the anonymous listener classes to reach the activity's state.
	 */
	private DragListView getListView() {
		return configList;
	}
	private String getMode() {
		return mode;
	}
	private SwipeServerAdapter getListAdapter() {
		return listAdapter;
	}
	private VpnPrefs getSettings() {
		return settings;
	}
	private SharedPreferences.Editor getPrefsEditor() {
		return prefsEditor;
	}
	private SharedPreferences getPrefs() {
		return prefs;
	}
	/**
	 * Called for its side effect of refilling items; the returned rows are discarded by
	 * onItemChosen.
	 */
	private ArrayList loadItems(String mode) {
		return buildItems(mode);
	}
	/**
	 * Applies the typed term the same way the keyboard action does, without updating the select
	 * button.
	 */
	private void saveText(View view) {
		String term = searchInput.getText().toString().trim();
		prefsEditor.putString(StringDecoder.decode("", "") + mode, term).apply();

		if (TextUtils.isEmpty(term)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(term);
		}

		refreshList(configList, listAdapter);
		InputMethodManager in = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
		in.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	private void showOptionsMenu(View v) {
		// The hint state is read once when the menu opens, so item 0's label and its toggle both
		// rest on this snapshot.
		boolean hintShown = prefs.getBoolean(showHintKey, false);

		final PopupMenu popup = new PopupMenu(this, v);
		Menu menu = popup.getMenu();
		menu.add(0, 0, 0, StringDecoder.decode(hintShown
                ? ""
                : "", ""));
		// Item 1's label depends on the device summary, a stored integer and the mode; item 2 is
		// added only in the last branch with a matching mode, and item 3 is added in every case.
		if (settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
			popup.getMenu().add(1, 1, 1, StringDecoder.decode(!Objects.equals(mode, StringDecoder.decode("", ""))
                    ? ""
                    : "", ""));
		} else if (prefs.getInt(StringDecoder.decode("", ""), 0) != 0 && !settings.getDeviceSummary().equals(StringDecoder.decode("", ""))) {
			popup.getMenu().add(1, 1, 1, StringDecoder.decode(!Objects.equals(mode, StringDecoder.decode("", ""))
                    ? ""
                    : "", ""));
		} else {
			popup.getMenu().add(1, 1, 1, StringDecoder.decode(Objects.equals(mode, StringDecoder.decode("", ""))
                    ? ""
                    : "", ""));
			if (Objects.equals(mode, StringDecoder.decode("", "")))
				popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
		}
		popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
		popup.setOnMenuItemClickListener(item -> onMenuItemSelected(hintShown, popup, item));
		popup.show();
	}

	/**
	 * Item 0 flips the hint preference from the snapshot and rebinds so the hint view updates;
	 * items 1 to 3 go to the adapter's edit toggle, select-all and reset.
	 */
	private boolean onMenuItemSelected(boolean hintShown, PopupMenu popup, MenuItem item) {
		if (item.getItemId() == 0) {
			if (hintShown) {
				prefsEditor.putBoolean(showHintKey, false).apply();
				refreshList(configList, listAdapter);
			} else {
				prefsEditor.putBoolean(showHintKey, true).apply();
				refreshList(configList, listAdapter);
			}
		} else if (item.getItemId() == 1) {
			if (listAdapter != null) {
				if (listAdapter.isEditing()) {
					listAdapter.stopEditing();
				} else {
					listAdapter.startEditing();
				}
			}
		} else if (item.getItemId() == 2) {
			if (listAdapter != null) {
				listAdapter.selectAllItems();
			}
		} else if (item.getItemId() == 3) {
			if (listAdapter != null) {
				listAdapter.resetItems();
			}
		}

		popup.dismiss(); // Cierra el menú
		return false;
	}

	/**
	 * A fresh layout manager is installed each time; its scrollToPosition is kept as pending and
	 * takes effect on the next layout pass.
	 */
	private void scrollToSelection(View v) {
		InputMethodManager in = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
		in.hideSoftInputFromWindow(v.getWindowToken(), 0);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		configList.setLayoutManager(layoutManager);

		if (Objects.equals(mode, StringDecoder.decode("", "")))
			layoutManager.scrollToPosition(prefs.getInt(configPositionKey, 0));
		else
			layoutManager.scrollToPosition(getNetworkPosition());
	}

	/**
	 * Finds the first stored network whose field matches the selected key ignoring case, so a key
	 * "abc" finds "ABC" at index 3 and returns 3; an empty key, no match or a parse error gives 0.
	 */
	public int getNetworkPosition() {
		try {
			JSONArray networks = new JSONArray(prefs.getString(StringConstants.networksKey, StringDecoder.decode("", "")));
			String networkKey = settings.getSelectedNetwork();
			if (networkKey == null || networkKey.isEmpty()) {
				return 0;
			}

			for (int i = 0; i < networks.length(); i++) {
				JSONObject network = networks.getJSONObject(i);
				if (network.optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(networkKey)) {
					return i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * In the first mode the stored integer selector (0, 4, 1, 2 or 3) picks which key receives the
	 * list; any other value keeps the initial key.
	 */
	private void saveSelection(String jsonArray, int position) {
		try {
			if (Objects.equals(mode, StringDecoder.decode("", ""))) {
				String netKey = StringDecoder.decode("", "");
				prefsEditor.putInt(configPositionKey, position).apply();

				if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0)
					netKey = StringDecoder.decode("", "");
				else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4)
					netKey = StringDecoder.decode("", "");
				else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1)
					netKey = StringDecoder.decode("", "");
				else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2)
					netKey = StringDecoder.decode("", "");
				else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3)
					netKey = StringDecoder.decode("", "");

				prefsEditor.putString(netKey, jsonArray).apply();
			} else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
				// In the second mode the list goes under networksKey, which is the same key
				// getAllNetworks and getNetworkPosition read.
				prefsEditor.putInt(networkPositionKey, position).apply();
				prefsEditor.putString(networksKey, jsonArray).apply();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebinding with a new layout manager resets the scroll offset, so it ends by scrolling back
	 * to the stored selection; drag settings are set again to match onCreate.
	 */
	private void refreshList(DragListView layout, SwipeServerAdapter adapter) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		findViewById(ViewIds.hintView).setVisibility(prefs.getBoolean(showHintKey, false)
			? View.VISIBLE
            : View.GONE);
		layout.setLayoutManager(layoutManager);
		layout.setAdapter(adapter, true);
		layout.setCanDragHorizontally(false);
		layout.setCanDragVertically(true);

		if (Objects.equals(mode, StringDecoder.decode("", "")))
			layoutManager.scrollToPosition(prefs.getInt(configPositionKey, 0));
		else
			layoutManager.scrollToPosition(getNetworkPosition());
	}

	/**
	 * One mode hides the tab bar entirely; the other tints the active tab with the theme color and
	 * hides the menu button while the left filter is active; any other mode changes nothing.
	 */
	private void updateTabColors() {
		if (StringDecoder.decode("", "").equals(mode)) {
            findViewById(ViewIds.tabBar).setVisibility(View.GONE);
			return;
		} else if (StringDecoder.decode("", "").equals(mode)) {
			boolean isLeftSelected = prefs.getBoolean(filterActiveKey, false);

			leftTab.setBackgroundTintList(ColorStateList.valueOf(isLeftSelected ? settings.getThemeColor() : settings.getInactiveColor()));
			rightTab.setBackgroundTintList(ColorStateList.valueOf(isLeftSelected ? settings.getInactiveColor() : settings.getThemeColor()));
            findViewById(ViewIds.tabBar).setBackgroundTintList(ColorStateList.valueOf(settings.getThemeColor()));
			leftTabText.setTextColor(isLeftSelected ? ContextCompat.getColor(this, ColorIds.tabText) : settings.getThemeColor());
			rightTabText.setTextColor(isLeftSelected ? settings.getThemeColor() : ContextCompat.getColor(this, ColorIds.tabText));

			findViewById(ViewIds.menuButton).setVisibility(isLeftSelected ? View.GONE : View.VISIBLE);
		}
	}

	private void updateTabSelection(boolean leftSelected, String term) {
	}

	// The add button: the config list adds through VpnConfigDialog, the network list through ConfigDialog;
	// the adapter hands the new entry to onItemAppended, which saves the list.
	private void addConfig() {
		if (listAdapter.cycleMode())
			listAdapter.addVpnConfig();
		else
			listAdapter.addNetwork();
	}
}
