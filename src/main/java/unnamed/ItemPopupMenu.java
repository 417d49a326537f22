package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

// The menu of one list item (edit, delete, export): AppCompat's PopupMenu anchored on the item's menu button.
public class ItemPopupMenu extends PopupMenu {

    public ItemPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
