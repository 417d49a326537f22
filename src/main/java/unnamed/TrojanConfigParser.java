/*
 * Converts Trojan share links into ProfileItem records and builds an outbound config from a stored
 * profile. parseTrojanLink reads server, port, password and remarks from the URI and passes query
 * options to the ConfigConverter helpers parseQuery and applyQuery. buildOutbound copies the
 * profile into the first server of a fresh Trojan outbound, then fills in transport and TLS stream
 * settings. The transport step's result serves as the TLS step's fallback SNI.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrojanConfigParser extends ConfigConverter {
    public static final TrojanConfigParser INSTANCE = new TrojanConfigParser();

    public final ProfileItem parseTrojanLink(String link) throws URISyntaxException {
        // The default for allowing insecure certificates comes from a stored setting, false when
        // absent.
        boolean defInsecure = PrefsHolder.INSTANCE.settingsStorage().decodeBool(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.TROJAN);
        // fixUri runs before parsing; a link the URI parser still rejects throws
        // URISyntaxException to the caller.
        URI uri = new URI(Utils.INSTANCE.fixUri(link));
        config.setRemarks(Utils.INSTANCE.decodeUrl(uri.getFragment() != null ? uri.getFragment() : ""));
        config.setServer(_ExtKt.getIdnHost(uri));
        // A link without a port gives -1 from getPort, stored as the text "-1".
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setPassword(uri.getUserInfo());
        String rawQuery = uri.getRawQuery();
        // Links without a query get TCP, a fixed default security value and the stored insecure
        // default, without running the query helpers.
        if (rawQuery == null || rawQuery.length() == 0) {
            config.setNetwork(NetworkType.TCP.getType());
            config.setSecurity(StringDecoder.decode("", ""));
            config.setInsecure(defInsecure);
        } else {
            Map<String, String> queryParam = parseQuery(uri);
            applyQuery(config, queryParam, defInsecure);
            String security = queryParam.get(StringDecoder.decode("", ""));
            // The security value comes from the query, with a fixed default when the key is
            // absent.
            config.setSecurity(security != null ? security : StringDecoder.decode("", ""));
        }
        return config;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem config) {
        V2rayConfig.OutboundBean outbound = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
        if (outbound != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outbound.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = settings.getServers();
                if (servers != null) {
                    // Only the first server of the template is filled; with no server the outbound
                    // is returned without address details.
                    V2rayConfig.OutboundBean.OutSettingsBean.ServersBean server = CollectionsKt.firstOrNull(servers);
                    if (server != null) {
                        server.setAddress(config.getServer() != null ? config.getServer() : "");
                        // The stored port must be decimal text, since parseInt throws
                        // NumberFormatException otherwise.
                        server.setPort(Integer.parseInt(config.getServerPort() != null ? config.getServerPort() : ""));
                        server.setPassword(config.getPassword());
                        server.setFlow(config.getFlow());
                    }
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings;
        String defaultSni;
        if (outbound != null && (streamSettings = outbound.getStreamSettings()) != null) {
            // The returned value becomes the fallback SNI for TLS below; it stays null when there
            // is no outbound or no stream settings.
            defaultSni = streamSettings.populateTransportSettings(config.getNetwork() != null ? config.getNetwork() : "", config.getHeaderType(), config.getHost(), config.getPath(), config.getSeed(), config.getQuicSecurity(), config.getQuicKey(), config.getMode(), config.getServiceName(), config.getAuthority());
        } else {
            defaultSni = null;
        }
        if (outbound != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean tlsSettings = outbound.getStreamSettings();
            if (tlsSettings != null) {
                String security = config.getSecurity();
                if (security == null) {
                    security = "";
                }
                CharSequence sni = config.getSni();
                // Insecure is on only when the stored flag is exactly TRUE, so null counts as
                // false; a null or empty SNI is replaced by the transport-derived value.
                tlsSettings.populateTlsSettings(security, Intrinsics.areEqual(config.getInsecure(), Boolean.TRUE), sni != null && sni.length() != 0 ? config.getSni() : defaultSni, config.getFingerPrint(), config.getAlpn(), config.getPublicKey(), config.getShortId(), config.getSpiderX());
            }
        }
        return outbound;
    }
}
