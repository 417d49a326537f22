package com.belvetec.ang.extension;

import java.net.URI;

public final class _ExtKt {
    private _ExtKt() {
    }

    /** The host of a link, without the brackets of an IPv6 address. */
    public static String getIdnHost(URI uri) {
        String host = uri.getHost();
        return host == null ? "" : host.replace("[", "").replace("]", "");
    }
}
