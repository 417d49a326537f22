/*
 * A mutable holder for the fields a stored profile can carry. Its kind is fixed at creation
 * through Companion.create, and every other field is set afterwards through plain setters that
 * store values as given, with no parsing or checks. Unset fields stay null, except the
 * subscription id and remarks, which start empty.
 */
package com.belvetec.ang.dto;

/** One stored profile (server entry): what a share link or a JSON config holds. */
public class ProfileItem {
    /**
     * Has no setter, so the kind chosen in create stays for the item's lifetime.
     */
    private EConfigType configType;
    /**
     * Starts as an empty string rather than null, like remarks, so readers of these two get a
     * non-null value until a setter stores null.
     */
    private String subscriptionId = "";
    private String remarks = "";
    private String server;
    /**
     * Kept as text exactly as set; nothing here checks that it is a number or within port range.
     */
    private String serverPort;
    private String password;
    private String username;
    private String method;
    private String flow;
    /**
     * A plain string, not a NetworkType, so any value is accepted.
     */
    private String network;
    private String headerType;
    private String host;
    private String path;
    private String seed;
    private String quicSecurity;
    private String quicKey;
    private String mode;
    private String serviceName;
    private String authority;
    private String xhttpMode;
    private String xhttpExtra;
    private String security;
    private String sni;
    private String alpn;
    private String fingerPrint;
    /**
     * Boxed so that null can mean unset, apart from true and false.
     */
    private Boolean insecure;
    private String publicKey;
    private String shortId;
    private String spiderX;
    private String secretKey;
    private String preSharedKey;
    private String localAddress;
    private String reserved;
    /**
     * Boxed like insecure, so null means no MTU was given.
     */
    private Integer mtu;
    private String obfsPassword;

    /**
     * Private, so items come only from Companion.create, which assigns the kind first.
     */
    private ProfileItem() {
    }

    /**
     * Holds the factory, and its private constructor keeps it from being instantiated.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns a new item with only the kind set; create(null) is not rejected and leaves the
         * kind null.
         */
        public static ProfileItem create(EConfigType configType) {
            ProfileItem item = new ProfileItem();
            item.configType = configType;
            return item;
        }
    }

    public EConfigType getConfigType() {
        return configType;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Stores the argument unchanged, null included, replacing the empty default; every setter
     * below works the same way.
     */
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getQuicSecurity() {
        return quicSecurity;
    }

    public void setQuicSecurity(String quicSecurity) {
        this.quicSecurity = quicSecurity;
    }

    public String getQuicKey() {
        return quicKey;
    }

    public void setQuicKey(String quicKey) {
        this.quicKey = quicKey;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getXhttpMode() {
        return xhttpMode;
    }

    public void setXhttpMode(String xhttpMode) {
        this.xhttpMode = xhttpMode;
    }

    public String getXhttpExtra() {
        return xhttpExtra;
    }

    public void setXhttpExtra(String xhttpExtra) {
        this.xhttpExtra = xhttpExtra;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getSni() {
        return sni;
    }

    public void setSni(String sni) {
        this.sni = sni;
    }

    public String getAlpn() {
        return alpn;
    }

    public void setAlpn(String alpn) {
        this.alpn = alpn;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    /**
     * Returns null when never set, so unboxing the result straight into a boolean throws a
     * NullPointerException.
     */
    public Boolean getInsecure() {
        return insecure;
    }

    /**
     * Accepts null to return the field to unset.
     */
    public void setInsecure(Boolean insecure) {
        this.insecure = insecure;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getSpiderX() {
        return spiderX;
    }

    public void setSpiderX(String spiderX) {
        this.spiderX = spiderX;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public void setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * Unboxing an unset value into an int throws a NullPointerException.
     */
    public Integer getMtu() {
        return mtu;
    }

    /**
     * Null clears the MTU back to unset.
     */
    public void setMtu(Integer mtu) {
        this.mtu = mtu;
    }

    public void setObfsPassword(String obfsPassword) {
        this.obfsPassword = obfsPassword;
    }
}
