/*
 * Runs a small HTTP proxy for one accepted client socket: run reads the first request line and
 * sends it to handleConnect when it starts with a decoded prefix, otherwise to handleHttpRequest.
 * Both handlers open a remote socket, start a second thread that pipes remote bytes back to the
 * client, pipe client bytes to the remote on the current thread, then join that thread before
 * closing the remote. The crPending flag carries state from readLine into the handlers: when the
 * request line ended at a CR, the next client byte may be its LF and must be dropped before
 * piping.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyThread extends Thread {
    public final Socket clientSocket;
    /**
     * True when the last line read ended at a CR, so a following LF belongs to that line ending
     * and not to the payload.
     */
    public boolean crPending;
    public static final Pattern CONNECT_PATTERN;

    public HttpProxyThread(Socket clientSocket) {
        this.crPending = false;
        this.clientSocket = clientSocket;
    }

    static {
        // Compiled case-insensitively; handleConnect uses group 1 as the host, group 2 as the port
        // and group 3 in the reply line.
        CONNECT_PATTERN = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);
    }

    // Reads one line; a CR ends the line and a directly following LF is skipped on the next call.
    public final String readLine(Socket socket) throws IOException {
        // Each byte is kept as one char through ISO-8859-1, so no byte sequence can fail to
        // decode. On end of stream the bytes read so far are returned, which is "" when nothing
        // was read; handleConnect's header loop relies on that to stop.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        while (true) {
            int read = socket.getInputStream().read();
            if (read == -1) {
                break;
            }
            // Example: "A\r\nB" returns "A" with crPending set, and the next call skips the LF and
            // returns "B".
            if (crPending && read == 10) {
                crPending = false;
                continue;
            }
            crPending = false;
            if (read == 10) {
                break;
            }
            if (read == 13) {
                crPending = true;
                break;
            }
            stream.write(read);
        }
        // ByteArrayOutputStream.toString(Charset) exists only from API 33; older devices build the
        // String from the byte array instead.
        if (Build.VERSION.SDK_INT >= 33) {
            return stream.toString(StandardCharsets.ISO_8859_1);
        }
        return new String(stream.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Copies source input to destination output until end of stream, then half-closes both sides
     * so the opposite direction keeps running; an IOException is only printed.
     */
    public static void pipe(Socket clientSocket, Socket remoteSocket) {
        try {
            InputStream inb = clientSocket.getInputStream();
            try {
                OutputStream outb = remoteSocket.getOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    do {
                        read = inb.read(buffer);
                        if (read > 0) {
                            outb.write(buffer, 0, read);
                            // Flushing only when no more input is buffered sends data promptly
                            // without a flush per read.
                            if (inb.available() < 1) {
                                outb.flush();
                            }
                        }
                    } while (read >= 0);
                } finally {
                    // Half-closing tells the other end this direction is done without closing the
                    // whole socket, which the other pipe thread may still be using.
                    if (!remoteSocket.isOutputShutdown()) {
                        remoteSocket.shutdownOutput();
                    }
                }
            } finally {
                if (!clientSocket.isInputShutdown()) {
                    clientSocket.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a plain proxied request: connects to the target on port 80, writes a rewritten
     * request line, then relays the rest of the client stream, including unread headers,
     * unchanged.
     */
    public final void handleHttpRequest(String requestLine) {
        try {
            InputStream clientIn = clientSocket.getInputStream();
            OutputStream clientOut = clientSocket.getOutputStream();

            System.out.println(requestLine);

            String url;
            String host;
            try {
                url = requestLine.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }

            System.out.println(url);

            // URLs not matching the decoded pattern are refused by closing the connection with no
            // reply.
            if (!url.matches(StringDecoder.decode("", ""))) {
                clientIn.close();
                clientOut.close();
                clientSocket.close();
                return;
            }

            OutputStreamWriter out = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            // The host is element 2 of the split when the URL matches this second pattern and
            // element 0 otherwise.
            if (url.matches(StringDecoder.decode("", ""))) {
                host = url.split(StringDecoder.decode("", ""))[2];
            } else {
                host = url.split(StringDecoder.decode("", ""))[0];
            }

            Socket remote;
            try {
                remote = new Socket(host, 80);
                System.out.println(remote);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                // On connect failure an error reply naming the host is written to the client and
                // the method returns; run then closes the client socket.
                out.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                out.write(StringDecoder.decode("", ""));
                out.write("\r\n");
                out.flush();
                return;
            }

            try {
                // This download thread copies remote to client while the current thread copies
                // client to remote.
                Thread download = new Thread() {
                    @Override
                    public void run() {
                        pipe(remote, HttpProxyThread.this.clientSocket);
                    }
                };
                download.start();

                System.out.println(url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                OutputStream remoteOut = remote.getOutputStream();
                // The client's request line was consumed by readLine, so the remote receives this
                // rewritten line in its place, without an explicit charset.
                remoteOut.write(
                        (StringDecoder.decode("", "") + url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) + StringDecoder.decode("", ""))
                                .getBytes());

                try {
                    // Because readLine stopped at a CR, the next byte is peeked: end of stream
                    // half-closes both directions, an LF is dropped, and any other byte is
                    // forwarded before piping the rest.
                    if (crPending) {
                        int c = clientSocket.getInputStream().read();
                        if (c == -1) {
                            if (!remote.isOutputShutdown()) {
                                remote.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (c != 10) {
                                remote.getOutputStream().write(c);
                            }
                            pipe(clientSocket, remote);
                        }
                    } else {
                        pipe(clientSocket, remote);
                    }
                } finally {
                    try {
                        // Waiting here keeps remote open until the download thread finishes;
                        // closing first would break its read.
                        download.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                remote.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tunnel request: if the line matches CONNECT_PATTERN the headers are skipped up to
     * the blank line, the remote is connected and a success line is sent before raw bytes are
     * relayed both ways; a non-matching line returns with no reply.
     */
    public final void handleConnect(String requestLine) throws IOException {
        Matcher matcher = CONNECT_PATTERN.matcher(requestLine);
        if (matcher.matches()) {
            while (!"".equals(readLine(clientSocket))) ;
            OutputStreamWriter out = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            Socket remote;
            try {
                // parseInt throws NumberFormatException for a non-numeric port, which is caught
                // with the connect failures below.
                remote = new Socket(matcher.group(1), Integer.parseInt(matcher.group(2)));
                System.out.println(remote);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                out.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                out.write(StringDecoder.decode("", ""));
                out.write("\r\n");
                out.flush();
                return;
            }
            try {
                // The success reply is flushed before piping starts, so the client sees it before
                // any remote bytes.
                out.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                out.write("\r\n");
                out.flush();
                Thread download = new Thread() {
                    @Override
                    public void run() {
                        pipe(remote, HttpProxyThread.this.clientSocket);
                    }
                };
                download.start();
                try {
                    // Same CR handling as in handleHttpRequest; here the last line read is the
                    // blank header terminator.
                    if (crPending) {
                        int c = clientSocket.getInputStream().read();
                        if (c == -1) {
                            if (!remote.isOutputShutdown()) {
                                remote.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (c != 10) {
                                remote.getOutputStream().write(c);
                            }
                            pipe(clientSocket, remote);
                        }
                    } else {
                        pipe(clientSocket, remote);
                    }
                } finally {
                    try {
                        download.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                remote.close();
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                String requestLine = readLine(clientSocket);
                System.out.println(requestLine);
                // Any exception other than IOException propagates, but the finally block still
                // closes the client socket in every case.
                if (requestLine.startsWith(StringDecoder.decode("", ""))) {
                    handleConnect(requestLine);
                } else {
                    handleHttpRequest(requestLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
