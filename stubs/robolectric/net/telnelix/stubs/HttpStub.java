/*
 * Stand-in for the operator's web servers (client.example, client.acme.example): a small HTTP/1.1
 * server on port 80 that answers GET with the file stubs/www/<Host>/<path>, with Content-Length,
 * Last-Modified (the file's time) and an ETag (from its content), 304 for a matching
 * If-None-Match or If-Modified-Since, 404 when there is no file. The speed-test downloads
 * (client.example/speedtest/file.bin, 300 KB, and small.bin, 1000 bytes) are made in memory at start.
 */
package net.telnelix.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class HttpStub {
    private static final File ROOT = new File("stubs/www");
    private static final Map<String, byte[]> generated = new HashMap<>();
    private static final String RUNNING = "net.telnelix.stubs.HttpStub.running";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static long startTime;

    /** Each Robolectric sandbox loads this class again; one server serves the whole JVM. */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        Random random = new Random(1);
        for (int size : new int[]{300 * 1024, 1000}) {
            byte[] speedFile = new byte[size];
            random.nextBytes(speedFile);
            generated.put("client.example/speedtest/" + (size > 1000 ? "file.bin" : "small.bin"), speedFile);
        }
        startTime = System.currentTimeMillis();
        try {
            ServerSocket server = new ServerSocket(80);
            Thread thread = new Thread(() -> acceptLoop(server, HttpStub::serve), "HttpStub");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            throw new IllegalStateException("HttpStub: port 80", e);
        }
        System.setProperty(RUNNING, "true");
    }

    /** Serves each connection the server accepts on a thread of its own; ProbeServerStub uses it too. */
    static void acceptLoop(ServerSocket server, Consumer<Socket> handler) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> handler.accept(socket), "stub-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            String path = request.length > 1 ? request[1].replaceFirst("[?#].*$", "") : "/";
            String key = host + path;
            byte[] body = generated.get(key);
            long modified = startTime;
            File file = new File(ROOT, key);
            if (body == null && !key.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                modified = file.lastModified();
            }
            OutputStream out = s.getOutputStream();
            // Any method other than GET, HEAD included, gets 404 here, whereas HTTP requires a
            // server to answer HEAD like GET but without the body.
            if (!"GET".equals(request[0]) || body == null) {
                respond(out, "404 Not Found", "", new byte[0]);
                return;
            }
            String lastModified = HTTP_DATE.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC));
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
            String extra = "Last-Modified: " + lastModified + "\r\nETag: " + etag + "\r\n";
            String noneMatch = headers.getOrDefault("if-none-match", "");
            String modifiedSince = headers.getOrDefault("if-modified-since", "");
            // An If-None-Match of * does not contain the ETag, so here it gives a full 200 reply,
            // whereas HTTP treats * as matching any existing file and answers a GET with 304.
            boolean unchanged = !noneMatch.isEmpty() ? noneMatch.contains(etag)
                    : !modifiedSince.isEmpty() && !notModifiedSince(modifiedSince, modified);
            if (unchanged) {
                respond(out, "304 Not Modified", extra, null);
            } else {
                respond(out, "200 OK", extra + "Content-Type: " + contentType(path) + "\r\n", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True when the file changed after the given HTTP date (compared in whole seconds). */
    private static boolean notModifiedSince(String httpDate, long modified) {
        try {
            long since = ZonedDateTime.parse(httpDate, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
            return modified / 1000 > since;
        } catch (Exception e) {
            return true;
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers
                + (body == null ? "" : "Content-Length: " + body.length + "\r\n") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
