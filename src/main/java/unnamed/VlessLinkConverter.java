/*
 * Converts a share link into a ProfileItem of the VLESS type, and converts such an item back into
 * an outbound bean. parseLink normalises and parses the URI, takes remarks, host, port, user info
 * and the encryption method from it, and passes the remaining query parameters to applyQuery with
 * the default insecure setting. toOutbound fills the first server entry, then the transport
 * settings, the xhttp mode and extra, and finally TLS. The TLS step uses the SNI returned by the
 * transport step whenever the item has none.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class VlessLinkConverter extends BaseConfigParser {

    public static final VlessLinkConverter INSTANCE = new VlessLinkConverter();

    @Override
    public ProfileItem parseLink(String str) throws URISyntaxException {
        // A null link makes Intrinsics throw a NullPointerException before any parsing.
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        // Reads the default insecure flag from settings, with false when unset. It is only passed
        // on to applyQuery.
        boolean defInsecure = PrefsHolder.INSTANCE.settingsStorage().decodeBool(StringDecoder.decode("", ""), false);

        ProfileItem config = ProfileItem.Companion.create(EConfigType.VLESS);
        Utils utils = Utils.INSTANCE;

        URI uri = new URI(utils.fixUri(str));
        // A link with no query part yields null rather than a partial profile, so callers must
        // handle null.
        if (uri.getRawQuery() == null || uri.getRawQuery().length() == 0) {
            return null;
        }

        Map<String, String> params = parseQuery(uri);
        String fragment = uri.getFragment();
        if (fragment == null) {
            fragment = "";
        }
        config.setRemarks(utils.decodeUrl(fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort gives -1 when the link has no port, which is stored as "-1".
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setPassword(uri.getUserInfo());

        // A missing encryption parameter falls back to a fixed default method.
        String encryption = params.get(StringDecoder.decode("", ""));
        if (encryption == null) {
            encryption = StringDecoder.decode("", "");
        }
        config.setMethod(encryption);
        applyQuery(config, params, defInsecure);

        return config;
    }

    @Override
    public V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VLESS);
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outboundBean.getSettings();
            if (!(settings == null || settings.getVnext() == null)) {
                // Only the first server entry is filled. A missing settings object, list or entry
                // leaves the outbound as created.
                V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = CollectionsKt.firstOrNull(settings.getVnext());
                if (vnextBean != null) {
                    String server = profileItem.getServer();
                    if (server == null) {
                        server = "";
                    }
                    vnextBean.setAddress(server);
                    String serverPort = profileItem.getServerPort();
                    if (serverPort == null) {
                        serverPort = "";
                    }
                    // A null port becomes "", so a missing or non-numeric port throws
                    // NumberFormatException out of toOutbound.
                    vnextBean.setPort(Integer.parseInt(serverPort));
                    String password = profileItem.getPassword();
                    if (password == null) {
                        password = "";
                    }
                    // id, encryption and flow are all written to the first user of the entry.
                    vnextBean.getUsers().get(0).setId(password);
                    vnextBean.getUsers().get(0).setEncryption(profileItem.getMethod());
                    vnextBean.getUsers().get(0).setFlow(profileItem.getFlow());
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettings;
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings;
        String defaultSni = null;
        if (outboundBean != null && (streamSettings = outboundBean.getStreamSettings()) != null) {
            String network = profileItem.getNetwork();
            if (network == null) {
                network = "";
            }
            // The SNI returned here is kept as a fallback for the TLS step below.
            defaultSni = streamSettings.populateTransportSettings(network, profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority());
        }
        if (outboundBean != null && (streamSettings = outboundBean.getStreamSettings()) != null) {
            xhttpSettings = streamSettings.getXhttpSettings();
        } else {
            xhttpSettings = null;
        }
        if (xhttpSettings != null) {
            xhttpSettings.setMode(profileItem.getXhttpMode());
        }
        // Stream settings are fetched again for each step. The extra value is parsed from the
        // item's JSON text.
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettings2 = (outboundBean == null
                || (streamSettings = outboundBean.getStreamSettings()) == null) ? null : streamSettings.getXhttpSettings();
        if (xhttpSettings2 != null) {
            xhttpSettings2.setExtra(JsonUtils.INSTANCE.parse(profileItem.getXhttpExtra()));
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings2;
        if (outboundBean != null && (streamSettings2 = outboundBean.getStreamSettings()) != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            // Insecure is true only when the item holds Boolean.TRUE, so null counts as false. A
            // null or empty SNI is replaced by the transport default.
            streamSettings2.populateTlsSettings(security, Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE), (profileItem.getSni() == null || profileItem.getSni().length() == 0) ? defaultSni : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
        }
        // Null when the outbound could not be created.
        return outboundBean;
    }
}
