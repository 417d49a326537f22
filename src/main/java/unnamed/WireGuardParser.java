/*
 * Builds WireGuard ProfileItems from two text forms and turns a ProfileItem into a V2rayConfig
 * outbound. parseLink reads a URI, taking the secret key from its user info, the server from its
 * host and port, the remarks from its fragment and the other fields from query parameters.
 * parseWireGuardConfig reads sectioned text line by line into two maps and then copies known keys
 * across. Missing values become empty strings or decoded defaults. toOutbound writes the item into
 * a fresh WireGuard outbound bean, splitting the address and reserved lists and filling only the
 * first peer.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WireGuardParser extends BaseConfigParser {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final WireGuardParser INSTANCE = new WireGuardParser();

    /**
     * Can throw URISyntaxException when the fixed-up text is still not a valid URI.
     */
    public final ProfileItem parseLink(String str) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        ProfileItem item = ProfileItem.Companion.create(EConfigType.WIREGUARD);

        Utils utils = Utils.INSTANCE;
        String config = utils.fixUri(str);
        URI uri = new URI(config);
        String rawQuery = uri.getRawQuery();
        // A link without a query, such as one ending at host:port, returns null before any field
        // is set.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }
        Map<String, String> queryParam = parseQuery(uri);

        String fragment = uri.getFragment();
        item.setRemarks(utils.decodeUrl(fragment == null ? "" : fragment));

        item.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort gives -1 when the link has no port, so the stored port is then the string
        // "-1".
        item.setServerPort(String.valueOf(uri.getPort()));
        String userInfo = uri.getUserInfo();
        // getUserInfo returns the percent-decoded user info, and a link without it gives an empty
        // secret key.
        item.setSecretKey(userInfo == null ? "" : userInfo);

        String address = queryParam.get(StringDecoder.decode("", ""));
        item.setLocalAddress(address == null ? StringDecoder.decode("", "") : address);
        String publicKey = queryParam.get(StringDecoder.decode("", ""));
        item.setPublicKey(publicKey == null ? "" : publicKey);
        String preSharedKey = queryParam.get(StringDecoder.decode("", ""));
        item.setPreSharedKey(preSharedKey != null ? preSharedKey : "");
        String mtu = queryParam.get(StringDecoder.decode("", ""));
        // A missing mtu parameter falls back to a decoded default before utils.parseInt runs.
        item.setMtu(utils.parseInt(mtu == null ? StringDecoder.decode("", "") : mtu));
        String reserved = queryParam.get(StringDecoder.decode("", ""));
        item.setReserved(reserved == null ? StringDecoder.decode("", "") : reserved);

        return item;
    }

    /**
     * Never returns null, even for empty text. Key/value lines before the first section header are
     * ignored, keys are lowercased while values keep their case, and a repeated key in a section
     * keeps its last value.
     */
    public final ProfileItem parseWireGuardConfig(String str) {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        ProfileItem item = ProfileItem.Companion.create(EConfigType.WIREGUARD);

        Map<String, String> interfaceMap = new LinkedHashMap<>();
        Map<String, String> peerMap = new LinkedHashMap<>();
        String currentSection = null;

        // Serves both as the split limit and as the part count a usable pair must have.
        int numLimit = 2;

        Iterator iterator = StringsKt.lines(str).iterator();
        while (iterator.hasNext()) {
            String trimmed = StringsKt.trim((String) iterator.next()).toString();
            // Blank lines and lines starting with the decoded comment prefix are skipped, and the
            // prefix match is case-sensitive.
            if (trimmed.length() == 0
                    || StringsKt.startsWith(trimmed, StringDecoder.decode("", ""), false)) {
                continue;
            }

            // Section headers match regardless of case, and the section name stored is the decoded
            // constant, not the line's own spelling.
            if (StringsKt.equals(trimmed, StringDecoder.decode("", ""), true)) {
                currentSection = StringDecoder.decode("", "");
                continue;
            }
            if (StringsKt.equals(trimmed, StringDecoder.decode("", ""), true)) {
                currentSection = StringDecoder.decode("", "");
                continue;
            }
            if (currentSection != null) {
                // Split a "key <separator> value" line into at most two trimmed parts
                Iterable splitParts = StringsKt.split(trimmed, new String[]{StringDecoder.decode("", "")}, false, numLimit);
                ArrayList<String> parts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(splitParts, 10));
                for (String part : (Iterable<String>) splitParts) {
                    parts.add(StringsKt.trim(part).toString());
                }
                // A line with no separator yields one part and is dropped.
                if (parts.size() == numLimit) {
                    String key = parts.get(0).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, StringDecoder.decode("", ""));
                    String value = parts.get(1);
                    if (Intrinsics.areEqual(currentSection, StringDecoder.decode("", ""))) {
                        interfaceMap.put(key, value);
                        continue;
                    }
                    // A pair whose section matches neither name is discarded.
                    if (Intrinsics.areEqual(currentSection, StringDecoder.decode("", ""))) {
                        peerMap.put(key, value);
                    }
                }
            }
        }

        String secretKey = interfaceMap.get(StringDecoder.decode("", ""));
        item.setSecretKey(secretKey == null ? "" : secretKey);

        // Remarks come from the current time in milliseconds as a decimal string.
        item.setRemarks(String.valueOf(System.currentTimeMillis()));
        String localAddress = interfaceMap.get(StringDecoder.decode("", ""));
        item.setLocalAddress(localAddress == null ? StringDecoder.decode("", "") : localAddress);
        Utils utils = Utils.INSTANCE;
        String mtu = interfaceMap.get(StringDecoder.decode("", ""));
        item.setMtu(utils.parseInt(mtu == null ? StringDecoder.decode("", "") : mtu));
        String publicKey = peerMap.get(StringDecoder.decode("", ""));
        item.setPublicKey(publicKey == null ? "" : publicKey);
        String preSharedKey = peerMap.get(StringDecoder.decode("", ""));
        item.setPreSharedKey(preSharedKey == null ? "" : preSharedKey);

        String endpointStr = peerMap.get(StringDecoder.decode("", ""));
        if (endpointStr == null) {
            endpointStr = "";
        }
        // A missing endpoint becomes an empty string, which splits into one empty part, so server
        // and port both end up empty.
        List endpoint = StringsKt.split(endpointStr, new String[]{StringDecoder.decode("", "")}, false, numLimit);
        if (endpoint.size() == numLimit) {
            item.setServer((String) endpoint.get(0));
            item.setServerPort((String) endpoint.get(1));
        } else {
            item.setServer(endpointStr);
            item.setServerPort("");
        }
        String reserved = peerMap.get(StringDecoder.decode("", ""));
        item.setReserved(reserved == null ? StringDecoder.decode("", "") : reserved);

        return item;
    }

    /**
     * Returns null when no bean is created. When settings are null the bean is returned unchanged,
     * and only the first peer, if any, is filled.
     */
    public final V2rayConfig.OutboundBean toOutbound(ProfileItem item) {
        Intrinsics.checkNotNullParameter(item, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean bean = V2rayConfig.OutboundBean.Companion.create(EConfigType.WIREGUARD);
        if (bean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = bean.getSettings();
            if (settings != null) {
                settings.setSecretKey(item.getSecretKey());
                String localAddress = item.getLocalAddress();
                // A limit of 0 means no limit on splits, and the address parts are not trimmed.
                settings.setAddress(StringsKt.split(localAddress == null ? StringDecoder.decode("", "")
                        : localAddress, new String[]{StringDecoder.decode("", "")}, false, 0));
                List<V2rayConfig.OutboundBean.OutSettingsBean.WireGuardBean> peers = settings.getPeers();
                if (peers != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.WireGuardBean peer = CollectionsKt.firstOrNull(peers);
                    if (peer != null) {
                        String publicKey = item.getPublicKey();
                        peer.setPublicKey(publicKey == null ? "" : publicKey);
                        String preSharedKey = item.getPreSharedKey();
                        peer.setPreSharedKey(preSharedKey != null ? preSharedKey : "");
                        // The server goes through wrapIpv6 before ":" and the port are appended.
                        peer.setEndpoint(Utils.INSTANCE.wrapIpv6(item.getServer()) + ":" + item.getServerPort());
                    }
                }
                settings.setMtu(item.getMtu());
                String reserved = item.getReserved();
                Iterable reservedParts;
                ArrayList<Integer> reservedList;
                // Each reserved part is trimmed and parsed with Integer.parseInt, so a non-numeric
                // or empty part throws NumberFormatException. A null reserved value sets a null
                // list.
                if (reserved != null && (reservedParts = StringsKt.split(reserved, new String[]{StringDecoder.decode("", "")},
                        false, 0)) != null) {
                    reservedList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(reservedParts, 10));
                    for (String part : (Iterable<String>) reservedParts) {
                        reservedList.add(Integer.parseInt(StringsKt.trim(part).toString()));
                    }
                } else {
                    reservedList = null;
                }
                settings.setReserved(reservedList);
            }
        }
        return bean;
    }
}
