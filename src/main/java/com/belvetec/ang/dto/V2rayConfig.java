/*
 * Holds one outbound's protocol, its per-protocol server settings and its transport/TLS settings,
 * built in steps. Companion.create makes the skeleton for a profile type, with exactly one vnext
 * user, server or peer entry already in place. Callers reach that entry through getSettings() and
 * fill it with setters. For types that keep stream settings, populateTransportSettings fills the
 * transport and returns an SNI candidate, which the caller can then pass to populateTlsSettings.
 * Most fields have no getters and are written only by these methods or setters.
 */
package com.belvetec.ang.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts of a V2Ray/Xray config that an outbound built from a profile fills. */
public class V2rayConfig {

    /**
     * The tag starts as "proxy". protocol, settings and streamSettings are assigned only in
     * Companion.create.
     */
    public static class OutboundBean {
        private String tag = "proxy";
        private String protocol;
        private OutSettingsBean settings;
        private StreamSettingsBean streamSettings;

        public OutSettingsBean getSettings() {
            return settings;
        }

        public StreamSettingsBean getStreamSettings() {
            return streamSettings;
        }

        /**
         * Static factory holder. The private constructor keeps it from being instantiated.
         */
        public static final class Companion {
            private Companion() {
            }

            /** An empty outbound of the profile's protocol, with one server entry to fill; null for a custom config. */
            public static OutboundBean create(EConfigType configType) {
                // Both setting objects are made before the switch, so every branch starts with
                // them. WireGuard later drops streamSettings, and the default branch throws the
                // whole bean away.
                OutboundBean bean = new OutboundBean();
                bean.settings = new OutSettingsBean();
                bean.streamSettings = new StreamSettingsBean();
                switch (configType) {
                    case VMESS:
                    case VLESS:
                        // VMESS gives "vmess" and VLESS gives "vless". Both share the vnext layout
                        // of one address with a list of users.
                        bean.protocol = configType == EConfigType.VMESS ? "vmess" : "vless";
                        OutSettingsBean.VnextBean vnext = new OutSettingsBean.VnextBean();
                        // The user is added to the VnextBean's final list, so callers can reach it
                        // as getVnext().get(0).getUsers().get(0) without adding one first. Without
                        // this line, that get would throw IndexOutOfBoundsException.
                        vnext.users.add(new OutSettingsBean.VnextBean.UsersBean());
                        // Arrays.asList is fixed-size. Copying it into an ArrayList lets callers
                        // add or remove entries later.
                        bean.settings.vnext = new ArrayList<>(Arrays.asList(vnext));
                        return bean;
                    case SHADOWSOCKS:
                    case SOCKS:
                    case TROJAN:
                    case HYSTERIA2:
                        // SHADOWSOCKS gives "shadowsocks", SOCKS gives "socks" and TROJAN gives
                        // "trojan". The only other case that reaches this line, HYSTERIA2, falls
                        // through to "hysteria2".
                        bean.protocol = configType == EConfigType.SHADOWSOCKS ? "shadowsocks"
                                : configType == EConfigType.SOCKS ? "socks"
                                : configType == EConfigType.TROJAN ? "trojan" : "hysteria2";
                        bean.settings.servers = new ArrayList<>(Arrays.asList(new OutSettingsBean.ServersBean()));
                        return bean;
                    case WIREGUARD:
                        bean.protocol = "wireguard";
                        bean.settings.peers = new ArrayList<>(Arrays.asList(new OutSettingsBean.WireGuardBean()));
                        // For WireGuard, getStreamSettings() returns null, so callers must check
                        // for null before calling either populate method.
                        bean.streamSettings = null;
                        return bean;
                    default:
                        // Any other type, such as CUSTOM, yields null rather than a bean, and
                        // callers must handle that.
                        return null;
                }
            }
        }

        /**
         * create sets just one of vnext, servers or peers, depending on the protocol; the other
         * two stay null. secretKey, address, mtu and reserved are never set by create, only
         * through their setters.
         */
        public static class OutSettingsBean {
            private List<VnextBean> vnext;
            private List<ServersBean> servers;
            private List<WireGuardBean> peers;
            private String secretKey;
            private List<String> address;
            private Integer mtu;
            private List<Integer> reserved;

            public List<VnextBean> getVnext() {
                return vnext;
            }

            public List<ServersBean> getServers() {
                return servers;
            }

            public List<WireGuardBean> getPeers() {
                return peers;
            }

            public void setSecretKey(String secretKey) {
                this.secretKey = secretKey;
            }

            public void setAddress(List<String> address) {
                this.address = address;
            }

            public void setMtu(Integer mtu) {
                this.mtu = mtu;
            }

            public void setReserved(List<Integer> reserved) {
                this.reserved = reserved;
            }

            /**
             * address starts as "" and port as 0 until set. The users list is final, so it is
             * filled through getUsers() and is never replaced.
             */
            public static class VnextBean {
                private String address = "";
                private int port;
                private final List<UsersBean> users = new ArrayList<>();

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public List<UsersBean> getUsers() {
                    return users;
                }

                /**
                 * id starts as "". encryption and flow stay null unless a caller sets them.
                 */
                public static class UsersBean {
                    private String id = "";
                    private String encryption;
                    private String flow;

                    public void setId(String id) {
                        this.id = id;
                    }

                    public void setEncryption(String encryption) {
                        this.encryption = encryption;
                    }

                    public void setFlow(String flow) {
                        this.flow = flow;
                    }
                }
            }

            /**
             * The single entry that create adds for shadowsocks, socks, trojan and hysteria2.
             * address starts as "", port as 0, and password and flow as null.
             */
            public static class ServersBean {
                private String address = "";
                private int port;
                private String password;
                private String flow;

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setPassword(String password) {
                    this.password = password;
                }

                public void setFlow(String flow) {
                    this.flow = flow;
                }
            }

            /**
             * publicKey and endpoint start as "". preSharedKey stays null unless set.
             */
            public static class WireGuardBean {
                private String publicKey = "";
                private String preSharedKey;
                private String endpoint = "";

                public void setPublicKey(String publicKey) {
                    this.publicKey = publicKey;
                }

                public void setPreSharedKey(String preSharedKey) {
                    this.preSharedKey = preSharedKey;
                }

                public void setEndpoint(String endpoint) {
                    this.endpoint = endpoint;
                }
            }
        }

        /**
         * network starts as the TCP type. populateTransportSettings overwrites it and fills only
         * the fields of the chosen transport, leaving the others at their defaults.
         */
        public static class StreamSettingsBean {
            private String network = NetworkType.TCP.getType();
            private String security;
            private String headerType;
            private List<String> host;
            private String path;
            private String seed;
            private String quicSecurity;
            private String quicKey;
            private String serviceName;
            private String authority;
            private String grpcMode;
            private XhttpSettingsBean xhttpSettings;
            private TlsSettingsBean tlsSettings;

            public XhttpSettingsBean getXhttpSettings() {
                return xhttpSettings;
            }

            /** Sets the transport from the profile's fields; returns the host name to use as SNI, if the transport has one. */
            public String populateTransportSettings(String transport, String headerType, String host, String path, String seed,
                                                    String quicSecurity, String key, String mode, String serviceName, String authority) {
                // An empty transport falls back to TCP. A null transport throws
                // NullPointerException at isEmpty().
                network = transport.isEmpty() ? NetworkType.TCP.getType() : transport;
                // hosts is the comma-split, trimmed list, or null. For example, " a.com, ,b.com"
                // becomes [a.com, b.com]. The raw host string is kept separately because some
                // branches return it as the SNI.
                List<String> hosts = splitList(host);
                String sni = null;
                if (network.equals(NetworkType.TCP.getType())) {
                    // Only header type "http" keeps host and path on TCP. Any other value, null
                    // included, is written as "none", and the raw host becomes the SNI instead.
                    if ("http".equals(headerType)) {
                        this.headerType = headerType;
                        this.host = hosts;
                        this.path = path;
                    } else {
                        this.headerType = "none";
                        sni = host;
                    }
                } else if (network.equals(NetworkType.KCP.getType())) {
                    // KCP returns no SNI. A null header type becomes "none".
                    this.headerType = headerType == null ? "none" : headerType;
                    this.seed = seed;
                } else if (network.equals(NetworkType.WS.getType()) || network.equals(NetworkType.HTTP_UPGRADE.getType())) {
                    this.host = hosts;
                    // WS and HTTP upgrade default a null path to "/". The SNI is the raw host
                    // string, so a comma list such as "a.com,b.com" comes back whole.
                    this.path = path == null ? "/" : path;
                    sni = host;
                } else if (network.equals(NetworkType.XHTTP.getType())) {
                    // A new XhttpSettingsBean replaces any earlier one on each call, and the host
                    // is stored unsplit. mode and extra are left for callers to set through
                    // getXhttpSettings().
                    xhttpSettings = new XhttpSettingsBean();
                    xhttpSettings.host = host;
                    xhttpSettings.path = path == null ? "/" : path;
                    sni = host;
                } else if (network.equals(NetworkType.H2.getType()) || network.equals(NetworkType.HTTP.getType())) {
                    // "http" is rewritten to the H2 type, so both names end up as the same
                    // network.
                    network = NetworkType.H2.getType();
                    this.host = hosts;
                    this.path = path == null ? "/" : path;
                    // The SNI is the first split entry. For example, "a.com,b.com" gives "a.com",
                    // and a blank host gives null.
                    sni = hosts == null ? null : hosts.get(0);
                } else if (network.equals(NetworkType.QUIC.getType())) {
                    // QUIC sets no SNI. A null QUIC security or header type becomes "none".
                    this.quicSecurity = quicSecurity == null ? "none" : quicSecurity;
                    this.quicKey = key;
                    this.headerType = headerType == null ? "none" : headerType;
                } else if (network.equals(NetworkType.GRPC.getType())) {
                    this.serviceName = serviceName;
                    this.authority = authority;
                    this.grpcMode = mode;
                    // For gRPC the authority doubles as the SNI, and it may be null.
                    sni = authority;
                }
                // Returns null when no branch set an SNI. An unrecognized transport is kept as
                // given, with no other fields set.
                return sni;
            }

            /** Sets TLS or REALITY from the profile's fields; nothing for a plain connection. */
            public void populateTlsSettings(String streamSecurity, boolean allowInsecure, String sni, String fingerprint,
                                            String alpns, String publicKey, String shortId, String spiderX) {
                // An empty security string leaves security and tlsSettings null. A null one throws
                // NullPointerException.
                if (streamSecurity.isEmpty()) {
                    return;
                }
                // One TlsSettingsBean serves both TLS and REALITY. The REALITY fields are stored
                // whatever the security value is.
                security = streamSecurity;
                tlsSettings = new TlsSettingsBean();
                tlsSettings.allowInsecure = allowInsecure;
                tlsSettings.serverName = sni;
                tlsSettings.fingerprint = fingerprint;
                // The ALPN text goes through the same split. For example, "h2, http/1.1" becomes
                // [h2, http/1.1], and blank text becomes null.
                tlsSettings.alpn = splitList(alpns);
                tlsSettings.publicKey = publicKey;
                tlsSettings.shortId = shortId;
                tlsSettings.spiderX = spiderX;
            }

            /**
             * Returns null, never an empty list, for null, blank or separator-only input such as "
             * , ".
             */
            private static List<String> splitList(String value) {
                if (value == null || value.trim().isEmpty()) {
                    return null;
                }
                List<String> parts = new ArrayList<>();
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) {
                        parts.add(part.trim());
                    }
                }
                return parts.isEmpty() ? null : parts;
            }

            /**
             * host and path are written only by populateTransportSettings; mode and extra only
             * through their setters.
             */
            public static class XhttpSettingsBean {
                private String host;
                private String path;
                private String mode;
                private Object extra;

                public void setMode(String mode) {
                    this.mode = mode;
                }

                public void setExtra(Object extra) {
                    this.extra = extra;
                }
            }

            /**
             * Has no setters. Every field is written by populateTlsSettings in one go.
             */
            public static class TlsSettingsBean {
                private boolean allowInsecure;
                private String serverName;
                private String fingerprint;
                private List<String> alpn;
                private String publicKey;
                private String shortId;
                private String spiderX;
            }
        }
    }
}
