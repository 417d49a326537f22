package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;

/** ss:// share links: SIP002 (ss://userinfo@host:port#tag, userinfo plain or base64) and the legacy base64 whole. */
public final class ShadowsocksParser {
    public static final ShadowsocksParser INSTANCE = new ShadowsocksParser();

    private ShadowsocksParser() {
    }

    public ProfileItem parse(String str) {
        Utils utils = Utils.INSTANCE;
        // The scheme's length is removed without checking the prefix, so the input must start with
        // the scheme.
        String body = str.substring(EConfigType.SHADOWSOCKS.getProtocolScheme().length());
        String remarks = "";
        int hash = body.indexOf('#');
        if (hash >= 0) {
            remarks = utils.decodeUrl(body.substring(hash + 1));
            body = body.substring(0, hash);
        }
        String userInfo;
        String host;
        int port;
        // Any '@' left in the body after the fragment is removed selects the URI path.
        int at = body.lastIndexOf('@');
        if (at >= 0) {
            try {
                URI uri = new URI(utils.fixUri(EConfigType.SHADOWSOCKS.getProtocolScheme() + body));
                userInfo = uri.getUserInfo();
                host = _ExtKt.getIdnHost(uri);
                port = uri.getPort();
            } catch (Exception e) {
                return null;
            }
            // User info without a colon is taken as base64 of method:password, which must decode
            // to something like "aes-128-gcm:pw".
            if (userInfo != null && !userInfo.contains(":")) {
                userInfo = utils.decodeBase64(userInfo);
            }
        } else {
            String plain = utils.decodeBase64(body);
            if (plain == null || plain.lastIndexOf('@') < 0 || plain.lastIndexOf(':') < plain.lastIndexOf('@')) {
                return null;
            }
            userInfo = plain.substring(0, plain.lastIndexOf('@'));
            String hostPort = plain.substring(plain.lastIndexOf('@') + 1);
            // Square brackets are stripped, so "[::1]:8388" yields the host "::1".
            host = hostPort.substring(0, hostPort.lastIndexOf(':')).replace("[", "").replace("]", "");
            Integer parsedPort = utils.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
            // A port that is not a number becomes -1, which the shared check rejects.
            port = parsedPort == null ? -1 : parsedPort;
        }
        if (userInfo == null || !userInfo.contains(":") || host.isEmpty() || port <= 0) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SHADOWSOCKS);
        config.setRemarks(remarks);
        config.setServer(host);
        config.setServerPort(String.valueOf(port));
        // The split is at the first colon, so "m:p:q" gives the method m and the password "p:q".
        config.setMethod(userInfo.substring(0, userInfo.indexOf(':')));
        config.setPassword(userInfo.substring(userInfo.indexOf(':') + 1));
        return config;
    }
}
