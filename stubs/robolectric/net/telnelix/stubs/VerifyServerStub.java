/*
 * Stand-in for the SMS verification server (verify.service.example:8110, which stubs/hosts points
 * at this machine). It speaks LoginActivity.requestVerifyCode's protocol: a 6-byte header whose
 * bytes 3-4 give the body length, a JSON body RC4-encoded with the app's Rc4Cipher. It checks the
 * account and the encrypted password against the core stand-in's accounts, sends a code to
 * SmsInbox and answers in a 6-byte header whose last byte is the result (0 sent, 101 unknown user,
 * 106 wrong password, 108 too many tries, followed by the seconds to wait).
 */
package net.telnelix.stubs;

import net.telnelix.app.util.Rc4Cipher;
import net.telnelix.app.util.StringBytes;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class VerifyServerStub {
    private static final int MAX_TRIES = 5;
    private static final int LOCK_SECONDS = 300;
    private static ServerSocket server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = new ServerSocket(8110, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            // another test run holds the port: the next start tries again
            System.err.println("VerifyServerStub: " + e);
            return;
        }
        Thread thread = new Thread(VerifyServerStub::serve, "verify-server-stub");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[6];
                in.readFully(header);
                byte[] body = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
                in.readFully(body);
                String json = new String(Rc4Cipher.getInstance().encrypt(body), StandardCharsets.UTF_8);
                socket.getOutputStream().write(answer(new JSONObject(json)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] reply(int code, byte[] extra) {
        byte[] reply = new byte[6 + extra.length];
        reply[0] = 1;
        reply[2] = 1;
        reply[3] = (byte) (extra.length >> 8);
        reply[4] = (byte) extra.length;
        reply[5] = (byte) code;
        System.arraycopy(extra, 0, reply, 6, extra.length);
        return reply;
    }

    private static byte[] answer(JSONObject request) throws Exception {
        String id = request.getString("id");
        synchronized (ShadowCoreIo.class) {
            JSONObject account = ShadowCoreIo.account(id);
            if (account == null) return reply(101, new byte[0]);
            long wait = account.optLong("locked_until") - System.currentTimeMillis() / 1000;
            if (wait > 0) return reply(108, new byte[]{(byte) (wait >> 8), (byte) wait});
            String hexKey = request.getString("verifycode");
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            // the app encrypts the random key with the password as RC4 key; the same is done here
            byte[] expected = Rc4Cipher.getInstance().transform(key, StringBytes.toBytes(account.getString("password")));
            if (!Rc4Cipher.getInstance().toHex(expected).equals(request.getString("encryptcode"))) {
                int tries = account.optInt("failed_tries") + 1;
                account.put("failed_tries", tries);
                if (tries < MAX_TRIES) return reply(106, new byte[0]);
                account.put("failed_tries", 0).put("locked_until", System.currentTimeMillis() / 1000 + LOCK_SECONDS);
                return reply(108, new byte[]{(byte) (LOCK_SECONDS >> 8), (byte) LOCK_SECONDS});
            }
            account.put("failed_tries", 0);
            SmsInbox.deliver(id, String.format("%06d", new SecureRandom().nextInt(1000000)));
            return reply(0, new byte[0]);
        }
    }
}
