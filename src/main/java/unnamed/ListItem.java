package unnamed;

// An item of the drag list: its stable id and the entry's JSON text.
public class ListItem {

    public final Long id;
    public final String json;

    public ListItem(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
