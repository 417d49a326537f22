package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import org.json.JSONObject;

/** vmess:// share links: base64 of a JSON object (v, ps, add, port, id, scy, net, type, host, path, tls, sni, alpn, fp). */
public final class VmessParser {
    public static final VmessParser INSTANCE = new VmessParser();

    private VmessParser() {
    }

    public ProfileItem parse(String str) {
        // If decoding yields null, JsonUtils.parse also yields null and the check below rejects
        // the link.
        String json = Utils.INSTANCE.decodeBase64(str.substring(EConfigType.VMESS.getProtocolScheme().length()));
        JSONObject vmess = JsonUtils.INSTANCE.parse(json);
        if (vmess == null || field(vmess, "add") == null || field(vmess, "port") == null || field(vmess, "id") == null) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VMESS);
        config.setRemarks(vmess.optString("ps"));
        config.setServer(field(vmess, "add"));
        config.setServerPort(field(vmess, "port"));
        config.setPassword(field(vmess, "id"));
        String method = field(vmess, "scy");
        // Defaults apply when keys are missing: no scy gives "auto", and no net gives the TCP
        // type.
        config.setMethod(method == null ? "auto" : method);
        String network = field(vmess, "net");
        config.setNetwork(network == null ? NetworkType.TCP.getType() : network);
        config.setHeaderType(field(vmess, "type"));
        config.setHost(field(vmess, "host"));
        config.setPath(field(vmess, "path"));
        // The branches compare the raw net value, so a link without net takes none of them even
        // though TCP was stored. For grpc, path "svc" becomes the service name, type becomes the
        // mode and host becomes the authority.
        if (NetworkType.GRPC.getType().equals(network)) {
            config.setServiceName(field(vmess, "path"));
            config.setMode(field(vmess, "type"));
            config.setAuthority(field(vmess, "host"));
        } else if (NetworkType.KCP.getType().equals(network)) {
            config.setSeed(field(vmess, "path"));
        } else if (NetworkType.QUIC.getType().equals(network)) {
            config.setQuicSecurity(field(vmess, "host"));
            config.setQuicKey(field(vmess, "path"));
        }
        config.setSecurity(field(vmess, "tls"));
        config.setSni(field(vmess, "sni"));
        config.setAlpn(field(vmess, "alpn"));
        config.setFingerPrint(field(vmess, "fp"));
        return config;
    }

    private static String field(JSONObject object, String name) {
        // optString answers "" for a missing key and returns numbers as text, so port 443 becomes
        // "443". Blank values become null.
        String value = object.optString(name).trim();
        return value.isEmpty() ? null : value;
    }
}
