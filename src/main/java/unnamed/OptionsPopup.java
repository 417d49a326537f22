package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

// The options menu of the config list screen: AppCompat's PopupMenu anchored on the menu button.
public class OptionsPopup extends PopupMenu {

    public OptionsPopup(Context context, View anchor) {
        super(context, anchor);
    }
}
