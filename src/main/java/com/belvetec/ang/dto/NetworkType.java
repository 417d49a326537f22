package com.belvetec.ang.dto;

/** Transport of a profile, by the name share links and V2Ray configs use for it. */
public enum NetworkType {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    HTTP("http"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    private final String type;

    NetworkType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
