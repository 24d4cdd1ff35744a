/*
 * Stand-in for the user's phone: the verification server stand-in delivers each SMS code here, the
 * core stand-in checks a login's code against the last one, and a test reads it as a user reads a
 * phone.
 */
package net.telnelix.stubs;

import java.util.HashMap;
import java.util.Map;

public class SmsInbox {
    private static final Map<String, String> codes = new HashMap<>();

    public static synchronized void deliver(String account, String code) {
        codes.put(account, code);
    }

    /** The last code sent to the account, or null. */
    public static synchronized String lastCode(String account) {
        return codes.get(account);
    }

    static synchronized void clear() {
        codes.clear();
    }
}
