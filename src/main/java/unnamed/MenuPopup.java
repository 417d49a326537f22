package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/** The browser's drop-down menu: AppCompat's PopupMenu anchored to a view. */
public class MenuPopup extends PopupMenu {

    public MenuPopup(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        setOnMenuItemClickListener(listener);
    }
}
