/*
 * Pumps a process's output on its own thread until end of stream, decoding it as UTF-8 and passing
 * each line to the listener on this thread.
 */
package app.pridevex.vpncore.ipowernetXvpn.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads a process stream line by line and hands each line to the listener. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    private final InputStream stream;
    private final OnLineListener listener;

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            // readLine returns null once the process closes its output. A read error ends the loop
            // silently, and the stream is closed either way.
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
