package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// Spinner adapter over the names of the asset files a config can point at.
public class FileListAdapter extends ArrayAdapter<String> {

    public FileListAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
