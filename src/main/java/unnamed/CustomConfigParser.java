/*
 * Parses the text with JsonUtils and returns null when that yields no object. Otherwise it returns
 * a CUSTOM profile named by the config's remarks. Its server and port come from the first outbound
 * whose vnext or servers list starts with an entry that has an address. If no outbound qualifies,
 * the profile keeps whatever server fields create gave it.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import org.json.JSONArray;
import org.json.JSONObject;

/** A full V2Ray/Xray JSON config as one custom profile: its remarks and the server of its first proxy outbound. */
public final class CustomConfigParser {
    public static final CustomConfigParser INSTANCE = new CustomConfigParser();

    private CustomConfigParser() {
    }

    public ProfileItem parse(String str) {
        JSONObject fullConfig = JsonUtils.INSTANCE.parse(str);
        if (fullConfig == null) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.CUSTOM);
        String remarks = fullConfig.optString("remarks");
        // A config without remarks is named by the current time in milliseconds.
        config.setRemarks(remarks.isEmpty() ? String.valueOf(System.currentTimeMillis()) : remarks);
        JSONArray outbounds = fullConfig.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject settings = outbounds.optJSONObject(i) == null ? null : outbounds.optJSONObject(i).optJSONObject("settings");
            // vnext wins whenever that key exists. If its value isn't an array, this outbound is
            // skipped without looking at servers.
            JSONArray servers = settings == null ? null : settings.has("vnext") ? settings.optJSONArray("vnext") : settings.optJSONArray("servers");
            JSONObject server = servers == null ? null : servers.optJSONObject(0);
            // Only the first entry of each list is checked, and the loop stops at the first
            // outbound whose first entry has an address.
            if (server != null && server.has("address")) {
                config.setServer(server.optString("address"));
                // The port is read as text, so a JSON number 443 becomes "443".
                config.setServerPort(server.optString("port"));
                break;
            }
        }
        return config;
    }
}
