/*
 * Stand-in for the operator's network probe server (np-server.example, TCP 9000 and 9001), speaking
 * CheckNetpClient's frames: the header 07 08 02, version, 2-byte type, 4-byte length, 6 reserved
 * bytes, then JSON. Policy requests (type 1: network probe, type 3: speed test) are answered with
 * the "netp" or "speedtest" object of the data file stubs/probe-policy.json (or the file the
 * property net.telnelix.stubs.probePolicy names), with the caller's own address as "publicip"; when
 * the file is missing the connection closes unanswered, as an unreachable server's would. Every frame,
 * request or result (types 2 and 4), is recorded in the system properties, because each Robolectric
 * sandbox loads this class again while one server serves the whole JVM.
 */
package net.telnelix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProbeServerStub {
    private static final String PREFIX = "net.telnelix.stubs.ProbeServerStub.";

    public static synchronized void start() {
        if (System.getProperty(PREFIX + "running") != null) {
            return;
        }
        for (int port : new int[]{9000, 9001}) {
            try {
                ServerSocket server = new ServerSocket(port);
                Thread thread = new Thread(() -> HttpStub.acceptLoop(server, ProbeServerStub::serve), "ProbeServerStub-" + port);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                throw new IllegalStateException("ProbeServerStub: port " + port, e);
            }
        }
        System.setProperty(PREFIX + "running", "true");
    }

    /** The JSON frames received with the given type (1, 3 policy requests; 2, 4 results), oldest first. */
    public static synchronized List<String> received(int type) {
        List<String> list = new ArrayList<>();
        for (int i = 0; System.getProperty(PREFIX + type + "." + i) != null; i++) {
            list.add(System.getProperty(PREFIX + type + "." + i));
        }
        return list;
    }

    private static synchronized void record(int type, String json) {
        System.setProperty(PREFIX + type + "." + received(type).size(), json);
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[16];
            in.readFully(head);
            if (head[0] != 0x07 || head[1] != 0x08 || head[2] != 0x02) {
                return;
            }
            int type = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
            byte[] body = new byte[((head[6] & 0xFF) << 24) | ((head[7] & 0xFF) << 16) | ((head[8] & 0xFF) << 8) | (head[9] & 0xFF)];
            in.readFully(body);
            String json = new String(body, StandardCharsets.UTF_8);
            record(type, json);
            if (type == 2 || type == 4) {
                return;
            }
            File file = new File(System.getProperty("net.telnelix.stubs.probePolicy", "stubs/probe-policy.json"));
            if ((type != 1 && type != 3) || !file.isFile()) {
                return;
            }
            JsonObject policy = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject(type == 1 ? "netp" : "speedtest");
            policy.addProperty("publicip", s.getInetAddress().getHostAddress());
            byte[] answer = policy.toString().getBytes(StandardCharsets.UTF_8);
            // header and body in one frame
            byte[] frame = Arrays.copyOf(new byte[]{0x07, 0x08, 0x02, 0x01, 0x00, (byte) type,
                    (byte) (answer.length >> 24), (byte) (answer.length >> 16), (byte) (answer.length >> 8), (byte) answer.length,
                    0, 0, 0, 0, 0, 0}, 16 + answer.length);
            System.arraycopy(answer, 0, frame, 16, answer.length);
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
