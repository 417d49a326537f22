/*
 * Settings screen that copies configuration fields and toggles from getConfig() into widgets and
 * writes each user change straight back. onCreate themes the toolbar and looks up views through
 * parallel id tables into index-aligned arrays. It attaches text watchers and click handlers, and
 * only then loads stored values, so those loads also pass through the watchers. A restriction
 * flag, read once from AppLog, disables fields and check boxes, stops row clicks from flipping
 * boxes and skips refresh loading. Any exception during setup is caught and shown as a toast, and
 * the rest of setup is left undone.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.AppLog;
import unnamed.DeviceInfo;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.Refresher;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * getConfig(), getPref() and resString() are not declared here and come from the OpenVPNClientBase
 * hierarchy.
 */
public class advanceSettings
        extends OpenVPNClientBase {
    /**
     * Loop counters for the setup loops in onCreate, kept as public fields; each loop resets its
     * counter to zero before use.
     */
    public int viewIndex = 0;
    public int checkBoxIndex = 0;
    public int editIndex = 0;
    public int layoutIndex = 0;
    /**
     * onCreate fills slots 0 to 8. Only slots 1 to 7 are wired to config toggles, both on click
     * and on load, so a new toggle needs a slot here and a case in both places.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    /**
     * onCreate fills the first 11 slots from the row id table; row click handling acts on rows 1
     * to 5 only.
     */
    public final View[] rowViews = new View[13];
    /**
     * Indexes match editIds and inputLayoutIds in onCreate: slot i holds the field bound to the
     * i-th id.
     */
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];
    /**
     * Returns the opposite state; onRowClicked passes a check box's current state here to flip it,
     * so true gives false.
     */
    public final boolean toggled(boolean checked
    ) {
        return !checked;
    }

    // A row click flips its check box unless editing is restricted, then stores the state.
    public final void onRowClicked(boolean restricted, View view) {
        // Each branch saves the box's state after the optional flip. When restricted, the click
        // leaves the box alone but still re-saves its existing value. Clicks on rows 0 and 6 to 10
        // match no branch and do nothing. Example: row 3 clicked while unrestricted, with box 3
        // unchecked, checks it and calls setToggle3(true).
        if (view.getId() == ViewIds.setting_row_1) {
            if (!restricted)
                checkBoxes[1].setChecked(
                        toggled(checkBoxes[1].isChecked())
                );
            getConfig().setToggle1(checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.setting_row_2) {
            if (!restricted)
                checkBoxes[2].setChecked(
                        toggled(checkBoxes[2].isChecked())
                );
            getConfig().setToggle2(checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.setting_row_3) {
            if (!restricted)
                checkBoxes[3].setChecked(
                        toggled(checkBoxes[3].isChecked())
                );
            getConfig().setToggle3(checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.setting_row_4) {
            if (!restricted)
                checkBoxes[4].setChecked(
                        toggled(checkBoxes[4].isChecked())
                );
            getConfig().setToggle4(checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.setting_row_5) {
            if (!restricted)
                checkBoxes[5].setChecked(
                        toggled(checkBoxes[5].isChecked())
                );
            getConfig().setToggle5(checkBoxes[5].isChecked());
        }
    }

    /**
     * Runs from the check box's own click listener. A CheckBox toggles itself before that listener
     * fires, so isChecked() already reports the new state being saved. Boxes 0 and 8 have no
     * mapping and are ignored.
     */
    public final void onCheckBoxClicked(View view) {
        if (view.getId() == ViewIds.setting_check_1) {
            getConfig().setToggle1(checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.setting_check_2) {
            getConfig().setToggle2(checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.setting_check_3) {
            getConfig().setToggle3(checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.setting_check_4) {
            getConfig().setToggle4(checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.setting_check_5) {
            getConfig().setToggle5(checkBoxes[5].isChecked());
        } else if (view.getId() == ViewIds.setting_check_6) {
            getConfig().setToggle6(checkBoxes[6].isChecked());
        } else if (view.getId() == ViewIds.setting_check_7) {
            getConfig().setToggle7(checkBoxes[7].isChecked());
        }
    }

    /**
     * Builds a fresh Refresher on each click and attaches the label updater before any load, so
     * the callbacks have a listener when loading starts.
     */
    public final void onRefreshClicked(TextView textView, TextView textView2, boolean restricted, View view
    ) {
        Refresher refresher = new Refresher(
                this
        );
        refresher.setListener(
                new TextRefreshListener(
                        this, textView, textView2
                )
        );
        // When restricted, the refresher is created but load() is not called, so this click starts
        // no refresh.
        if (!restricted)
            refresher.load();
    }

    @Override
    public void onBackPressed() {
        // Back goes to OpenVPNClient rather than to whatever screen lay below, with the transition
        // animation suppressed by the flag.
        Intent intent = new Intent(
                this, OpenVPNClient.class
        );
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // The activity finishes itself after launching the main screen; super.onBackPressed() then
        // runs the default back handling as well.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle
    ) {
        // super.onCreate must run before the window, content view and toolbar are touched.
        super.onCreate(bundle);
        this.getWindow().setStatusBarColor(
                this.getConfig().getThemeColor()
        );
        setContentView(LayoutIds.activity_advance_settings);
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle(
                this.resString(StringRes.advance_settings)
        );
        toolbar.setSubtitle(
                StringDecoder.decode("", "")
        );
        toolbar.setBackgroundColor(
                getConfig().getThemeColor()
        );
        // Light themes get black title and subtitle text and the dark back icon. Other themes get
        // white text and the light icon, which keeps contrast against the theme-colored toolbar.
        toolbar.setTitleTextColor(
                this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE
        );
        toolbar.setSubtitleTextColor(
                this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE
        );
        toolbar.setNavigationIcon(
                this.getConfig().isLightTheme() ? DrawableIds.ic_back_dark : DrawableIds.ic_back_light
        );
        this.setSupportActionBar(toolbar);
        // The toolbar's navigation arrow only finishes this screen, unlike onBackPressed, which
        // also starts OpenVPNClient.
        toolbar.setNavigationOnClickListener(view -> this.finish());
        try {
            // The four id tables are positional: entry i goes into slot i of the matching array.
            // Ids must stay in the order of the slots that the click and text handlers use.
            int[] rowIds = {
                    ViewIds.setting_row_0,
                    ViewIds.setting_row_1,
                    ViewIds.setting_row_2,
                    ViewIds.setting_row_3,
                    ViewIds.setting_row_4,
                    ViewIds.setting_row_5,
                    ViewIds.setting_row_6,
                    ViewIds.setting_row_7,
                    ViewIds.setting_row_8,
                    ViewIds.setting_row_9,
                    ViewIds.setting_row_10
            };
            final int[] checkBoxIds = {
                    ViewIds.setting_check_0,
                    ViewIds.setting_check_1,
                    ViewIds.setting_check_2,
                    ViewIds.setting_check_3,
                    ViewIds.setting_check_4,
                    ViewIds.setting_check_5,
                    ViewIds.setting_check_6,
                    ViewIds.setting_check_7,
                    ViewIds.setting_check_8
			};
            final int[] inputLayoutIds = {
                    ViewIds.setting_input_layout_0,
                    ViewIds.setting_input_layout_1,
                    ViewIds.setting_input_layout_2,
                    ViewIds.setting_input_layout_3,
                    ViewIds.setting_input_layout_4,
                    ViewIds.setting_input_layout_5,
                    ViewIds.setting_input_layout_6,
                    ViewIds.setting_input_layout_7,
                    ViewIds.setting_input_layout_8
            };
            final int[] editIds = {
                    ViewIds.setting_edit_0,
                    ViewIds.setting_edit_1,
                    ViewIds.setting_edit_2,
                    ViewIds.setting_edit_3,
                    ViewIds.setting_edit_4,
                    ViewIds.setting_edit_5,
                    ViewIds.setting_edit_6,
                    ViewIds.setting_edit_7,
                    ViewIds.setting_edit_8
            };
            // Read once here and captured by the click lambdas below, so a later change in
            // restriction does not affect this screen until it is recreated.
            boolean restricted = AppLog.isRestricted();
            this.editIndex = 0;
            while (true) {
                if (editIndex >= editTexts.length) {
                    break;
                } else {
                    editTexts[editIndex] = this.findViewById(
                            editIds[editIndex]);
                    // When restricted, no field can be edited. The 9 dip size is in
                    // density-independent pixels, so it scales with screen density.
                    editTexts[editIndex].setEnabled(!restricted);
                    editTexts[editIndex].setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP,
                            9.0f
                    );
                    editIndex += 1;
                }
            }
            layoutIndex = 0;
            while (true) {
                if (layoutIndex >= inputLayouts.length) break;
                else {
                    inputLayouts[layoutIndex]
                            = this.findViewById(
                            inputLayoutIds[layoutIndex]);
                    // The outline of each input box follows the configured theme color.
                    inputLayouts[layoutIndex].setBoxStrokeColor(
                            this.getConfig().getThemeColor()
                    );
                    layoutIndex += 1;
                }
            }
            // Watchers are attached before the stored values are loaded further down. Each setText
            // there therefore also runs the matching watcher and writes the value straight back to
            // the config.
            editTexts[0].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            // The trimmed text is saved on every change, so leading and trailing
                            // spaces do not reach setField0.
                            String string = editTexts[0].getText()
                                    .toString().trim();
                            getConfig().setField0(string);
                        }
                    }
            );
            editTexts[1].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            // Fields 1 and 2 feed one combined config value. This watcher reads
                            // its partner too and saves the two trimmed parts joined by a decoded
                            // separator.
                            String string = editTexts[1].getText()
                                    .toString().trim();
                            String string2 = editTexts[2].getText()
                                    .toString().trim();
                            getConfig().setFieldPair(
                                    string
                                            + StringDecoder.decode(
											"", ""
									) + string2);
                        }
                    }
            );
            editTexts[2].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            // Same combination as the field 1 watcher, so editing either half
                            // saves the full pair. During loading, setting field 1 first saves it
                            // with field 2's current text; setting field 2 then saves the complete
                            // stored pair again.
                            String string = editTexts[1].getText()
									.toString().trim();
                            String string2 = editTexts[2].getText()
									.toString().trim();
                            getConfig().setFieldPair(
									string
                                            + StringDecoder.decode(
											"", ""
									) + string2);
                        }
                    }
            );
            editTexts[4].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            String string = editTexts[4].getText()
									.toString().trim();
                            getConfig().setField4(string);
                        }
                    }
            );
            editTexts[5].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            // Empty input is replaced by a decoded fallback before parsing, so
                            // clearing the field does not pass an empty string to parseInt.
                            String string = editTexts[5].getText()
									.toString().trim();
                            // Text that is not a valid int, such as 12a or a number beyond the int
                            // range, throws NumberFormatException and is dropped. The previous
                            // config value stays in place.
                            try {
                            getConfig().setField5(
                                    Integer.parseInt(
                                            string.isEmpty()
                                                    ? StringDecoder.decode
											("", "")
                                                    : string
									)
                            );
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
            );
            editTexts[6].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            // Saved as trimmed text on every change, like field 0.
                            String string = editTexts[6].getText()
									.toString().trim();
                            getConfig().setField6(string);
                        }
                    }
            );
            editTexts[7].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            String string = editTexts[7].getText()
									.toString().trim();
                            getConfig().setField7(string);
                        }
                    }
            );
            editTexts[8].addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(
                                Editable editable) {
                        }

                        public void beforeTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                        }

                        public void onTextChanged(
                                CharSequence charSequence,
                                int n, int n2, int n3
                        ) {
                            String string = editTexts[8].getText()
									.toString().trim();
                            // Same parsing as field 5: empty input becomes a decoded fallback, and
                            // unparsable text is ignored without changing the saved value.
                            try {
                            getConfig().setField8(
                                    Integer.parseInt(
                                            string.isEmpty()
                                                    ? StringDecoder.decode
											("", "")
                                                    : string
									)
                            );
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
            );
            viewIndex = 0;
            while (true) {
                // The bound 11 equals rowIds.length. Each row click passes the captured
                // restriction flag into onRowClicked.
                if (viewIndex >= 11) break;
                else {
                    rowViews[viewIndex] = this.findViewById(
                            rowIds[viewIndex]);
                    rowViews[viewIndex].setOnClickListener(
                            view -> this.onRowClicked(
                                    restricted, view
                            )
                    );
                    viewIndex += 1;
                }
            }
            this.checkBoxIndex = 0;
            while (true) {
                // The bound 9 equals checkBoxIds.length, so the last array slot is never assigned.
                if (checkBoxIndex >= 9) break;
                else {
                    checkBoxes[checkBoxIndex]
                            = this.findViewById(checkBoxIds[checkBoxIndex]);
                    checkBoxes[checkBoxIndex].setOnClickListener(
                            view -> this.onCheckBoxClicked(
                                    view
                            )
                    );
                    // Disabled boxes cannot be clicked, so onCheckBoxClicked only saves changes
                    // made by unrestricted users.
                    checkBoxes[checkBoxIndex].setEnabled(!restricted);
                    checkBoxes[checkBoxIndex].setButtonTintList(
                            ColorStateList.valueOf(
                                    getConfig().getThemeColor()));
                    checkBoxIndex += 1;
                }
            }
            // The initial label text is built the same way as TextRefreshListener builds it, so
            // the labels look alike before and after a refresh.
            final TextView textView = this
                    .findViewById(ViewIds.pref_text_first);
            final TextView textView2 = this
                    .findViewById(ViewIds.pref_text_second);
            textView.setText(
                    StringDecoder.decode("", "")
                            + this.getPref()
							.getString(
							StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
            );
            textView2.setText(
                    StringDecoder.decode("", "")
                            + this.getPref()
							.getString(
							StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
            );
            // The refresh button reuses the two label views and the captured restriction flag.
            this.findViewById(ViewIds.refresh_button)
                    .setOnClickListener(
							view -> this.onRefreshClicked(
							textView, textView2, restricted, view
							)
                    );
            // Stored values are pushed into the widgets only after all listeners exist.
            // getFieldPair() is read once, and its two entries are split across fields 1 and 2.
            String[] fieldPair = this.getConfig()
					.getFieldPair();
            editTexts[0].setText(getConfig().getField0());
            editTexts[1].setText(fieldPair[0]);
            editTexts[2].setText(fieldPair[1]);
            editTexts[4].setText(getConfig().getField4());
            // Integer fields are shown as decimal text. The watcher, fired by this setText, parses
            // that text back into the same int and saves it.
            editTexts[5].setText(
                    String.valueOf(getConfig().getField5())
            );
            editTexts[6].setText(getConfig().getField6());
            editTexts[7].setText(getConfig().getField7());
            editTexts[8].setText(
                    String.valueOf(getConfig().getField8())
            );
            // setChecked does not trigger click listeners, so loading the toggles does not re-save
            // them.
            checkBoxes[1].setChecked(
                    this.getConfig().isToggle1()
            );
            checkBoxes[2].setChecked(
                    this.getConfig().isToggle2()
            );
            checkBoxes[3].setChecked(
                    this.getConfig().isToggle3()
            );
            checkBoxes[4].setChecked(
                    this.getConfig().isToggle4()
            );
            checkBoxes[5].setChecked(
                    this.getConfig().isToggle5()
            );
            checkBoxes[6].setChecked(
                    this.getConfig().isToggle6()
            );
            checkBoxes[7].setChecked(
                    this.getConfig().isToggle7()
            );
            ((TextView) this.findViewById(ViewIds.section_title))
                    .setTextColor(
							this.getConfig().getThemeColor()
					);
        } catch (Exception exc) {
            // Any failure above, such as a view id missing from the layout, skips the rest of
            // setup. It is shown as a toast with a decoded title and the exception message.
            DeviceInfo.showToast(
                    StringDecoder.decode("", ""),
                    exc.getMessage()
            );
        }
    }
}
