package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;

/** socks:// share links: socks://[base64(user:pass)@]host:port#remarks (user:pass may also be plain). */
public final class SocksProfileConverter {
    public static final SocksProfileConverter INSTANCE = new SocksProfileConverter();

    private SocksProfileConverter() {
    }

    public ProfileItem parse(String str) {
        Utils utils = Utils.INSTANCE;
        URI uri;
        try {
            uri = new URI(utils.fixUri(str));
        } catch (Exception e) {
            return null;
        }
        // There is no default port here, so a link without an explicit port is rejected.
        if (_ExtKt.getIdnHost(uri).isEmpty() || uri.getPort() <= 0) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SOCKS);
        String fragment = uri.getFragment();
        config.setRemarks(utils.decodeUrl(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        String userInfo = uri.getUserInfo();
        if (userInfo != null && !userInfo.isEmpty()) {
            // User info that contains a colon is used as is; otherwise it is base64-decoded. If
            // the result still has no colon, the profile is kept without a username or password.
            String credentials = userInfo.contains(":") ? userInfo : utils.decodeBase64(userInfo);
            if (credentials != null && credentials.contains(":")) {
                config.setUsername(credentials.substring(0, credentials.indexOf(':')));
                // The split is at the first colon: "u:p:x" gives the user "u" and the password
                // "p:x".
                config.setPassword(credentials.substring(credentials.indexOf(':') + 1));
            }
        }
        return config;
    }
}
