/*
 * Turns imported text into stored server profiles. Share-link text is split into lines, and each
 * line goes to addSingleConfig, which picks a parser by scheme prefix, applies the subscription's
 * remarks filter and saves through PrefsHolder. Text containing three fixed markers instead goes
 * to importJsonConfig, which stores each parsed profile with its raw text. Unless appending, an
 * import first removes the subscription's profiles and remembers the selected one, so a new
 * profile with the same server and port can be selected again.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ProfileImporter {
    public static final ProfileImporter INSTANCE = new ProfileImporter();

    /**
     * A Kotlin lazy, so MmkvProvider opens the store on first use rather than when the class
     * loads.
     */
    public static final kotlin.Lazy mmkvLazy = kotlin.LazyKt.lazy(MmkvProvider.INSTANCE);

    public final MMKV getMmkv() {
        return (MMKV) mmkvLazy.getValue();
    }

    /**
     * Same line-by-line import as importConfigString, but it first records importTag and isLegacy
     * on PrefsHolder, reads the selected key from the MMKV store, and never routes text to
     * importJsonConfig.
     */
    public final int importBatch(String batchConfig, String subid, boolean append, String importTag, boolean isLegacy) {
        int count = 0;
        if (batchConfig == null) {
            return count;
        }

        try {
            PrefsHolder prefs = PrefsHolder.INSTANCE;
            // Set before any parsing and left set even when the import later fails.
            prefs.setImportTag(importTag);
            prefs.setImportFlag(isLegacy);
            ProfileItem lastSelected = null;
            // The selection only needs remembering when the subscription is about to be wiped;
            // with append the old entries stay.
            if (!TextUtils.isEmpty(subid) && !append) {
                MMKV mmkv = this.getMmkv();
                String selectedKey;
                if (mmkv == null || (selectedKey = mmkv.decodeString(StringDecoder.decode("", ""))) == null) {
                    // A missing store or key falls back to an empty key for the lookup.
                    selectedKey = "";
                }
                ProfileItem selected = prefs.decodeProfile(selectedKey);
                if (selected != null) {
                    // Kept only if it belongs to the subscription being replaced, since only that
                    // subscription is removed below.
                    lastSelected = Intrinsics.areEqual(selected.getSubscriptionId(), subid) ? selected : null;
                }
            }

            if (!append) {
                // Must run after the selected profile is read, because this removal deletes it.
                PrefsHolder.INSTANCE.removeBySubscription(subid);
            }

            // Lines are taken in reverse, so for lines A, B, C the profile from C is saved first
            // and A last.
            Iterable servers = CollectionsKt.reversed(StringsKt.lines(batchConfig));
            Iterator iterator = servers.iterator();

            while(iterator.hasNext()) {
                String server = (String)iterator.next();
                // The subscription is fetched again for every line, whereas importConfigString
                // fetches it once.
                int result = INSTANCE.addSingleConfig(server, subid, prefs.getSubscription(subid), lastSelected);
                // Only a result of zero counts as saved; any other code is skipped without
                // stopping the loop.
                if (result == 0) {
                    ++count;
                }
            }
        } catch (Exception e) {
            // Any exception reports zero even though profiles saved earlier in this run stay
            // stored.
            return 0;
        }

        return count;
    }

    public final int importConfigString(String str, String subid, boolean append) {
        if (str == null) {
            return 0;
        } else {
            try {
                String oneConfigString;
                int successCount;
                ProfileItem lastProfile = null;
                // Text containing all three fixed markers is handed whole to importJsonConfig,
                // skipping the removal and reselection below.
                if (StringsKt.contains(str, StringDecoder.decode("", ""), false) && StringsKt.contains(str, StringDecoder.decode("", ""), false) && StringsKt.contains(str, StringDecoder.decode("", ""), false)) {
                    successCount = this.importJsonConfig(str, subid);
                    return successCount;
                } else {
                    if (!TextUtils.isEmpty(subid) && !append) {
                        PrefsHolder prefs = PrefsHolder.INSTANCE;
                        // Unlike importBatch, the selected key comes from PrefsHolder, not from
                        // the MMKV store.
                        String selectedKey = prefs.getSelectedKey();
                        ProfileItem selected = prefs.decodeProfile(selectedKey != null ? selectedKey : "");
                        if (selected != null && Intrinsics.areEqual(selected.getSubscriptionId(), subid)) {
                            lastProfile = selected;
                        }
                    }

                    if (!append) {
                        PrefsHolder.INSTANCE.removeBySubscription(subid);
                    }

                    SubscriptionItem subItem = PrefsHolder.INSTANCE.getSubscription(subid);
                    successCount = 0;
                    Iterable lines = CollectionsKt.reversed(StringsKt.lines(str));

                    for(Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
                        oneConfigString = (String)iterator.next();
                        int result = INSTANCE.addSingleConfig(oneConfigString, subid, subItem, lastProfile);
                        if (result == 0) {
                            ++successCount;
                        }
                    }

                    return successCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Returns 0 when a profile was saved, -1 when its remarks fail the subscription filter or
     * anything throws, and StringRes codes for empty input or an unmatched scheme. Prefixes are
     * tested in order and the first match wins.
     */
    public final int addSingleConfig(String configContent, String subid, SubscriptionItem subItem, ProfileItem selectedProfile) {
        try {
            if (configContent != null && !TextUtils.isEmpty(configContent)) {
                ProfileItem parsed;
                if (StringsKt.startsWith(configContent, EConfigType.VMESS.getProtocolScheme(), false)) {
                    parsed = VmessParser.INSTANCE.parse(configContent);
                } else if (StringsKt.startsWith(configContent, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
                    parsed = ShadowsocksParser.INSTANCE.parse(configContent);
                } else if (StringsKt.startsWith(configContent, EConfigType.SOCKS.getProtocolScheme(), false)) {
                    parsed = SocksProfileConverter.INSTANCE.parse(configContent);
                } else if (StringsKt.startsWith(configContent, EConfigType.TROJAN.getProtocolScheme(), false)) {
                    parsed = TrojanConfigParser.INSTANCE.parseTrojanLink(configContent);
                } else if (StringsKt.startsWith(configContent, EConfigType.VLESS.getProtocolScheme(), false)) {
                    parsed = VlessLinkConverter.INSTANCE.parseLink(configContent);
                } else if (StringsKt.startsWith(configContent, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
                    parsed = WireGuardParser.INSTANCE.parseLink(configContent);
                } else if (!StringsKt.startsWith(configContent, EConfigType.HYSTERIA2.getProtocolScheme(), false) && !StringsKt.startsWith(configContent, StringDecoder.decode("", ""), false)) {
                    parsed = null;
                } else {
                    parsed = Hysteria2Parser.INSTANCE.parse(configContent);
                }

                ProfileItem config = parsed;
                if (config == null) {
                    return StringRes.errorParse;
                } else if (subItem != null && subItem.getFilter() != null) {
                    CharSequence filter = subItem.getFilter();
                    if (filter != null && filter.length() > 0) {
                        // Profiles with empty remarks bypass the filter.
                        if (config.getRemarks().length() > 0) {
                            // The filter is a regular expression searched anywhere in the remarks:
                            // filter "HK" matches remarks "Fast HK 2". An invalid pattern throws
                            // and ends in the catch, returning -1.
                            Regex regex = new Regex(subItem.getFilter() != null ? subItem.getFilter() : "");
                            if (!regex.containsMatchIn(config.getRemarks())) {
                                return -1;
                            }
                        }
                    }

                    config.setSubscriptionId(subid);
                    PrefsHolder prefs = PrefsHolder.INSTANCE;
                    String key = prefs.saveProfile("", config);
                    // Matching uses server and port only. Because lines are saved in reverse, when
                    // several lines match, the one nearest the top of the text is saved last and
                    // keeps the selection.
                    if (selectedProfile != null && Intrinsics.areEqual(config.getServer(), selectedProfile.getServer()) && Intrinsics.areEqual(config.getServerPort(), selectedProfile.getServerPort())) {
                        prefs.setSelected(key);
                    }

                    return 0;
                } else {
                    config.setSubscriptionId(subid);
                    PrefsHolder prefs = PrefsHolder.INSTANCE;
                    String key = prefs.saveProfile("", config);
                    if (selectedProfile != null && Intrinsics.areEqual(config.getServer(), selectedProfile.getServer()) && Intrinsics.areEqual(config.getServerPort(), selectedProfile.getServerPort())) {
                        prefs.setSelected(key);
                    }

                    return 0;
                }
            } else {
                // Null or empty lines take this path before any parser is tried.
                return StringRes.errorEmpty;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the number of profiles saved. Unrecognised text gives 0, while a WireGuard-style
     * text its parser rejects gives StringRes.errorParse.
     */
    public final int importJsonConfig(String batchConfig, String subid) {
        if (batchConfig == null) {
            return 0;
        } else {
            ProfileItem config;
            String string;
            Object[] items;
            int count;
            if (StringsKt.contains(batchConfig, StringDecoder.decode("", ""), false) && StringsKt.contains(batchConfig, StringDecoder.decode("", ""), false) && StringsKt.contains(batchConfig, StringDecoder.decode("", ""), false)) {
                try {
                    // Tries the text as a JSON array first; each element is re-serialised and
                    // parsed alone, and its JSON is stored as raw text under its key.
                    items = (Object[])JsonUtils.INSTANCE.fromJson(batchConfig, Object[].class);
                    // An empty array falls through to the whole-text attempt below.
                    if (items.length != 0) {
                        count = 0;
                        List list = ArraysKt.asList(items);
                        int size = list.size();

                        for(int index = 0; index < size; ++index) {
                            Object configObj = list.get(index);
                            config = CustomConfigParser.INSTANCE.parse(JsonUtils.INSTANCE.toJson(configObj));
                            // Elements the parser rejects are skipped without ending the loop.
                            if (config != null) {
                                config.setSubscriptionId(subid);
                                PrefsHolder prefs = PrefsHolder.INSTANCE;
                                String key = prefs.saveProfile("", config);
                                string = JsonUtils.INSTANCE.toJson(configObj);
                                prefs.saveRaw(key, string != null ? string : "");
                                ++count;
                            }
                        }

                        return count;
                    }
                } catch (Exception e) {
                    // If reading it as an array throws, the text is parsed below as a single
                    // config.
                    e.printStackTrace();
                }

                try {
                    // Whole-text fallback: at most one profile, stored with the full input as its
                    // raw text.
                    config = CustomConfigParser.INSTANCE.parse(batchConfig);
                    if (config == null) {
                        return 0;
                    } else {
                        config.setSubscriptionId(subid);
                        PrefsHolder prefs = PrefsHolder.INSTANCE;
                        String key = prefs.saveProfile("", config);
                        prefs.saveRaw(key, batchConfig);
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            } else if (StringsKt.startsWith(batchConfig, StringDecoder.decode("", ""), false) && StringsKt.contains(batchConfig, StringDecoder.decode("", ""), false)) {
                try {
                    config = WireGuardParser.INSTANCE.parseWireGuardConfig(batchConfig);
                    if (config == null) {
                        return StringRes.errorParse;
                    } else {
                        // Unlike the other save paths, no subscription ID is set on this profile.
                        PrefsHolder prefs = PrefsHolder.INSTANCE;
                        String key = prefs.saveProfile("", config);
                        prefs.saveRaw(key, batchConfig);
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }
}
