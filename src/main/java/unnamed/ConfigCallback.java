package unnamed;

import org.json.JSONObject;

// Hands the entry a config dialog saved back to its caller.
public interface ConfigCallback {

    void onConfig(JSONObject config);
}
