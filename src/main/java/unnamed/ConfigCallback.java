package unnamed;

import org.json.JSONObject;

// Hands the entry a config dialog saved back to its caller. ConfigDialog calls onConfig, VpnConfigDialog accept.
public interface ConfigCallback {

    void onConfig(JSONObject config);

    default void accept(JSONObject config) {
        onConfig(config);
    }
}
