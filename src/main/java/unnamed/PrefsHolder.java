package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;
import com.tencent.mmkv.MMKV;

import java.util.UUID;

/** The MMKV profile store: profiles and their raw configs by key, subscriptions by id, the selected key, settings. */
public final class PrefsHolder {
    public static final PrefsHolder INSTANCE = new PrefsHolder();

    private static final int MULTI_PROCESS_MODE = 2;

    private String importTag;
    private boolean importFlag;

    private PrefsHolder() {
    }

    private MMKV profileStorage() {
        return MMKV.mmkvWithID("profiles", MULTI_PROCESS_MODE);
    }

    private MMKV rawStorage() {
        return MMKV.mmkvWithID("profile_raw", MULTI_PROCESS_MODE);
    }

    private MMKV subscriptionStorage() {
        return MMKV.mmkvWithID("subscriptions", MULTI_PROCESS_MODE);
    }

    public MMKV settingsStorage() {
        return MMKV.mmkvWithID("settings", MULTI_PROCESS_MODE);
    }

    /** The tag and flag of the import under way (custom-server tag, legacy flag), set before its profiles are saved. */
    public void setImportTag(String importTag) {
        this.importTag = importTag;
    }

    public void setImportFlag(boolean importFlag) {
        this.importFlag = importFlag;
    }

    public ProfileItem decodeProfile(String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        String json = profileStorage().decodeString(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JsonUtils.INSTANCE.fromJson(json, ProfileItem.class);
    }

    /** Saves the profile under the key, or under a new key when the key is empty; returns the key. */
    public String saveProfile(String key, ProfileItem profile) {
        String profileKey = key == null || key.trim().isEmpty() ? UUID.randomUUID().toString().replace("-", "") : key;
        profileStorage().encode(profileKey, JsonUtils.INSTANCE.toJson(profile));
        return profileKey;
    }

    public void saveRaw(String key, String raw) {
        rawStorage().encode(key, raw);
    }

    /** Removes every profile of the subscription (and its raw config); profiles of no subscription stay. */
    public void removeBySubscription(String subid) {
        if (subid == null || subid.trim().isEmpty()) {
            return;
        }
        for (String key : profileStorage().allKeys()) {
            ProfileItem profile = decodeProfile(key);
            if (profile != null && subid.equals(profile.getSubscriptionId())) {
                profileStorage().removeValueForKey(key);
                rawStorage().removeValueForKey(key);
            }
        }
    }

    public SubscriptionItem getSubscription(String subid) {
        String json = subid == null || subid.isEmpty() ? null : subscriptionStorage().decodeString(subid);
        return json == null || json.isEmpty() ? null : JsonUtils.INSTANCE.fromJson(json, SubscriptionItem.class);
    }

    // the store and key that ProfileImporter.importBatch reads the selected key from
    public String getSelectedKey() {
        return ProfileImporter.INSTANCE.getMmkv().decodeString(StringDecoder.decode("", ""));
    }

    public void setSelected(String key) {
        ProfileImporter.INSTANCE.getMmkv().encode(StringDecoder.decode("", ""), key);
    }
}
