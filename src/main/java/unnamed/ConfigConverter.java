/*
 * Turns a share link's query into a name-to-value map with parseQuery. applyQuery then copies the
 * named entries onto a ProfileItem through its setters. applyQuery reads only from the map, so the
 * two are used in that order. Absent names become null fields, apart from the network type, the
 * security type and the insecure flag.
 */
package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/** Base of the share-link parsers: the query of a link and the transport/TLS fields it sets on a profile. */
public abstract class ConfigConverter {

    /** The link's query as name to URL-decoded value. */
    public Map<String, String> parseQuery(URI uri) {
        // A LinkedHashMap keeps the query's order. A repeated name keeps its last value.
        Map<String, String> params = new LinkedHashMap<>();
        String rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        // The raw query is split before decoding, so an encoded "&" or "=" stays inside its value.
        // For example, "type=ws&path=%2Fa" gives type=ws and path=/a, and a bare "flag" gives "".
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Only values are URL-decoded; names are kept exactly as they appear in the raw query.
            params.put(name, Utils.INSTANCE.decodeUrl(value));
        }
        return params;
    }

    /** Sets transport and TLS/REALITY fields from the query of a vless/trojan-style link. */
    public void applyQuery(ProfileItem config, Map<String, String> query, boolean allowInsecure) {
        String network = query.get("type");
        // A missing type means TCP, but an empty "type=" is stored as the empty string.
        config.setNetwork(network == null ? NetworkType.TCP.getType() : network);
        config.setHeaderType(query.get("headerType"));
        config.setHost(query.get("host"));
        config.setPath(query.get("path"));
        config.setSeed(query.get("seed"));
        config.setQuicSecurity(query.get("quicSecurity"));
        config.setQuicKey(query.get("key"));
        // The single "mode" value goes to both mode and xhttpMode, so whichever transport is used
        // later finds it.
        config.setMode(query.get("mode"));
        config.setServiceName(query.get("serviceName"));
        config.setAuthority(query.get("authority"));
        config.setXhttpMode(query.get("mode"));
        config.setXhttpExtra(query.get("extra"));
        String security = query.get("security");
        // Only "tls" and "reality" are kept. Any other value, such as "none", is stored as null.
        config.setSecurity("tls".equals(security) || "reality".equals(security) ? security : null);
        String insecure = query.get("allowInsecure");
        // A missing or empty allowInsecure falls back to the caller's default. Otherwise only "1"
        // or "true" mean true, so "0", "false" or "yes" give false.
        config.setInsecure(insecure == null || insecure.isEmpty() ? allowInsecure : "1".equals(insecure) || "true".equals(insecure));
        config.setSni(query.get("sni"));
        config.setFingerPrint(query.get("fp"));
        config.setAlpn(query.get("alpn"));
        config.setPublicKey(query.get("pbk"));
        config.setShortId(query.get("sid"));
        config.setSpiderX(query.get("spx"));
        config.setFlow(query.get("flow"));
    }
}
