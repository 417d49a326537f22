/*
 * Turns a Hysteria2 share link into a profile, or into null when the link fails to parse as a URI
 * or has no host or no user info. The link is normalized by Utils.fixUri before parsing. Fragment,
 * host, port, user info and query keys are then copied onto the profile, and security is set to
 * tls.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

/** Hysteria2 share links: auth@host[:port]/?sni=..&insecure=1&obfs=salamander&obfs-password=..#remarks (port 443 if none). */
public final class Hysteria2Parser extends ConfigConverter {
    public static final Hysteria2Parser INSTANCE = new Hysteria2Parser();

    private Hysteria2Parser() {
    }

    public ProfileItem parse(String str) {
        Utils utils = Utils.INSTANCE;
        URI uri;
        try {
            uri = new URI(utils.fixUri(str));
        } catch (Exception e) {
            return null;
        }
        if (_ExtKt.getIdnHost(uri).isEmpty() || uri.getUserInfo() == null) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.HYSTERIA2);
        String fragment = uri.getFragment();
        config.setRemarks(utils.decodeUrl(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort() > 0 ? uri.getPort() : 443));
        config.setPassword(uri.getUserInfo());
        Map<String, String> query = parseQuery(uri);
        config.setSecurity("tls");
        config.setSni(query.get("sni"));
        // Only the exact text "1" turns insecure on; "true" or "yes" leave it false.
        config.setInsecure("1".equals(query.get("insecure")));
        config.setAlpn(query.get("alpn"));
        // The obfs password is read only for salamander; with any other obfs value the password is
        // dropped.
        if ("salamander".equals(query.get("obfs"))) {
            config.setObfsPassword(query.get("obfs-password"));
        }
        return config;
    }
}
