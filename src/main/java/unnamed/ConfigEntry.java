package unnamed;

// One row of the config list screen: the entry's name and its place in the stored list.
public class ConfigEntry {

    private final String name;
    private final int index;

    public ConfigEntry(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
