package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileImporterTest {

    private static final String VMESS = "vmess://" + b64("{\"v\":\"2\",\"ps\":\"vm one\",\"add\":\"10.0.0.1\",\"port\":\"443\","
            + "\"id\":\"a3482e88-686a-4a58-8126-99c9df64b7bf\",\"net\":\"ws\",\"host\":\"cdn.test\",\"path\":\"/ws\",\"tls\":\"tls\"}");
    private static final String VLESS = "vless://b831381d-6324-4d53-ad4f-8cda48b30811@10.0.0.2:8443"
            + "?type=grpc&serviceName=svc&security=reality&pbk=PUBKEY&sid=ab12&flow=xtls-rprx-vision#vl%20two";
    private static final String TROJAN = "trojan://secret@10.0.0.3:4443?type=ws&path=%2Fws&sni=tj.test#tr";
    private static final String SS = "ss://" + b64("aes-256-gcm:sspass") + "@10.0.0.4:8388#ss%20four";
    private static final String SOCKS = "socks://" + b64("user:pw") + "@10.0.0.5:1080#so";
    private static final String WIREGUARD = "wireguard://privkey@10.0.0.6:51820?publickey=PK&address=10.1.0.2%2F32#wg";
    private static final String HYSTERIA2 = "hysteria2://auth@10.0.0.7:8443/?sni=hy.test&insecure=1#hy";

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void freshStore() {
        for (MMKV store : new MMKV[]{MMKV.mmkvWithID("profiles", 2), MMKV.mmkvWithID("profile_raw", 2),
                ProfileImporter.INSTANCE.getMmkv()}) {
            for (String key : store.allKeys()) {
                store.removeValueForKey(key);
            }
        }
    }

    /** The stored profiles of a subscription, by remarks. */
    private static Map<String, ProfileItem> profilesOf(String subid) {
        Map<String, ProfileItem> found = new HashMap<>();
        for (String key : MMKV.mmkvWithID("profiles", 2).allKeys()) {
            ProfileItem profile = PrefsHolder.INSTANCE.decodeProfile(key);
            if (subid.equals(profile.getSubscriptionId())) {
                found.put(profile.getRemarks(), profile);
            }
        }
        return found;
    }

    @Test
    public void batchOfShareLinksIsStoredAndReadBack() {
        String batch = String.join("\n", VMESS, VLESS, TROJAN, SS, SOCKS, WIREGUARD, HYSTERIA2, "vmess://%%not-base64%%");

        int imported = ProfileImporter.INSTANCE.importBatch(batch, "sub1", false, "", false);

        assertEquals(7, imported);
        Map<String, ProfileItem> stored = profilesOf("sub1");
        assertEquals(7, stored.size());

        ProfileItem vmess = stored.get("vm one");
        assertEquals(EConfigType.VMESS, vmess.getConfigType());
        assertEquals("10.0.0.1", vmess.getServer());
        assertEquals("443", vmess.getServerPort());
        assertEquals("a3482e88-686a-4a58-8126-99c9df64b7bf", vmess.getPassword());
        assertEquals("ws", vmess.getNetwork());
        assertEquals("/ws", vmess.getPath());
        assertEquals("tls", vmess.getSecurity());

        ProfileItem vless = stored.get("vl two");
        assertEquals(EConfigType.VLESS, vless.getConfigType());
        assertEquals("10.0.0.2", vless.getServer());
        assertEquals("8443", vless.getServerPort());
        assertEquals("b831381d-6324-4d53-ad4f-8cda48b30811", vless.getPassword());
        assertEquals("grpc", vless.getNetwork());
        assertEquals("svc", vless.getServiceName());
        assertEquals("reality", vless.getSecurity());
        assertEquals("PUBKEY", vless.getPublicKey());
        assertEquals("xtls-rprx-vision", vless.getFlow());

        ProfileItem trojan = stored.get("tr");
        assertEquals(EConfigType.TROJAN, trojan.getConfigType());
        assertEquals("10.0.0.3", trojan.getServer());
        assertEquals("4443", trojan.getServerPort());
        assertEquals("secret", trojan.getPassword());
        assertEquals("/ws", trojan.getPath());
        assertEquals("tj.test", trojan.getSni());
        // the trojan security comes from a query name that is a hidden string: it reads as empty
        assertEquals("", trojan.getSecurity());

        ProfileItem ss = stored.get("ss four");
        assertEquals(EConfigType.SHADOWSOCKS, ss.getConfigType());
        assertEquals("10.0.0.4", ss.getServer());
        assertEquals("8388", ss.getServerPort());
        assertEquals("aes-256-gcm", ss.getMethod());
        assertEquals("sspass", ss.getPassword());

        ProfileItem socks = stored.get("so");
        assertEquals(EConfigType.SOCKS, socks.getConfigType());
        assertEquals("10.0.0.5:1080", socks.getServer() + ":" + socks.getServerPort());
        assertEquals("user", socks.getUsername());
        assertEquals("pw", socks.getPassword());

        ProfileItem wireguard = stored.get("wg");
        assertEquals(EConfigType.WIREGUARD, wireguard.getConfigType());
        assertEquals("10.0.0.6:51820", wireguard.getServer() + ":" + wireguard.getServerPort());
        assertEquals("privkey", wireguard.getSecretKey());
        // its query names (publickey, address, mtu ...) are hidden strings: none is read
        assertEquals("", wireguard.getPublicKey());
        assertNull(wireguard.getMtu());

        ProfileItem hysteria2 = stored.get("hy");
        assertEquals(EConfigType.HYSTERIA2, hysteria2.getConfigType());
        assertEquals("10.0.0.7:8443", hysteria2.getServer() + ":" + hysteria2.getServerPort());
        assertEquals("hy.test", hysteria2.getSni());
        assertTrue(hysteria2.getInsecure());
    }

    @Test
    public void malformedLinksAreNotImported() {
        ProfileImporter importer = ProfileImporter.INSTANCE;
        assertEquals(StringRes.errorParse, importer.addSingleConfig("vmess://" + b64("{\"ps\":\"no server\"}"), "s", null, null));
        assertEquals(StringRes.errorParse, importer.addSingleConfig("ss://" + b64("aes-256-gcm:pw"), "s", null, null));
        assertEquals(StringRes.errorParse, importer.addSingleConfig("vless://id@10.0.0.2:443#no-query", "s", null, null));
        assertEquals(-1, importer.addSingleConfig("trojan://pw@[bad host:443", "s", null, null));
        assertEquals(StringRes.errorEmpty, importer.addSingleConfig("", "s", null, null));
        assertEquals(0, importer.importBatch("socks://10.0.0.5\nvless://x@10.0.0.2:1", "s", false, "", false));
        assertTrue(profilesOf("s").isEmpty());
    }

    @Test
    public void jsonConfigsBecomeCustomProfiles() {
        String config = "{\"remarks\":\"my config\",\"inbounds\":[],\"routing\":{},\"outbounds\":[{\"protocol\":\"vless\","
                + "\"settings\":{\"vnext\":[{\"address\":\"10.0.0.9\",\"port\":443,\"users\":[]}]}},{\"protocol\":\"freedom\"}]}";
        String second = "{\"remarks\":\"second\",\"outbounds\":[{\"protocol\":\"trojan\","
                + "\"settings\":{\"servers\":[{\"address\":\"10.0.0.10\",\"port\":8443}]}}]}";

        assertEquals(1, ProfileImporter.INSTANCE.importConfigString(config, "json", false));
        assertEquals(2, ProfileImporter.INSTANCE.importJsonConfig("[" + config + "," + second + "]", "json"));

        List<String> servers = new ArrayList<>();
        for (ProfileItem profile : new ArrayList<>(profilesOf("json").values())) {
            assertEquals(EConfigType.CUSTOM, profile.getConfigType());
            servers.add(profile.getRemarks() + "@" + profile.getServer() + ":" + profile.getServerPort());
        }
        // "my config" twice: once alone, once from the array (same remarks, one map entry)
        assertEquals(2, servers.size());
        assertTrue(servers.contains("my config@10.0.0.9:443"));
        assertTrue(servers.contains("second@10.0.0.10:8443"));
        assertEquals(3, MMKV.mmkvWithID("profile_raw", 2).allKeys().length);
        assertEquals(0, ProfileImporter.INSTANCE.importJsonConfig("{not json", "json"));
    }

    @Test
    public void replacingASubscriptionDropsItsOldProfiles() {
        ProfileImporter importer = ProfileImporter.INSTANCE;
        assertEquals(2, importer.importBatch(VMESS + "\n" + TROJAN, "subR", false, "", false));
        assertEquals(1, importer.importBatch(SS, "other", true, "", false));
        assertEquals(1, importer.importBatch(SOCKS, "", true, "", false));

        assertEquals(1, importer.importBatch(VLESS, "subR", true, "", false));
        assertEquals(3, profilesOf("subR").size());

        assertEquals(1, importer.importBatch(WIREGUARD, "subR", false, "", false));
        assertEquals(1, profilesOf("subR").size());
        assertTrue(profilesOf("subR").containsKey("wg"));
        assertEquals(1, profilesOf("other").size());
        assertEquals(1, profilesOf("").size());
    }

    @Test
    public void reimportedSubscriptionKeepsItsSelectedProfileSelected() {
        ProfileImporter importer = ProfileImporter.INSTANCE;
        assertEquals(2, importer.importBatch(VMESS + "\n" + TROJAN, "subS", false, "", false));
        String trojanKey = null;
        for (String key : MMKV.mmkvWithID("profiles", 2).allKeys()) {
            if ("tr".equals(PrefsHolder.INSTANCE.decodeProfile(key).getRemarks())) trojanKey = key;
        }
        PrefsHolder.INSTANCE.setSelected(trojanKey);

        assertEquals(2, importer.importBatch(VMESS + "\n" + TROJAN, "subS", false, "", false));
        String selected = PrefsHolder.INSTANCE.getSelectedKey();
        assertNotEquals(trojanKey, selected);
        assertEquals("tr", PrefsHolder.INSTANCE.decodeProfile(selected).getRemarks());
    }
}
