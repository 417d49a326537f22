package com.belvetec.ang.util;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/** Round-trip time to a server, in milliseconds; -1 when it can't be reached. */
public final class SpeedtestUtil {

    private static final int TIMEOUT_MS = 3000;

    /**
     * An http(s) URL is timed by one request up to its response status; any other target is a host
     * whose TCP connect on {@code port} is timed.
     */
    public static long getPing(String target, String port) {
        long start = System.nanoTime();
        try {
            if (target.startsWith("http://") || target.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setUseCaches(false);
                try {
                    conn.getResponseCode();
                } finally {
                    conn.disconnect();
                }
            } else {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(target, Integer.parseInt(port.trim())), TIMEOUT_MS);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return (System.nanoTime() - start) / 1_000_000;
    }
}
