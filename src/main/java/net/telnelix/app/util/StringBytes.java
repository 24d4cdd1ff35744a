package net.telnelix.app.util;

import java.nio.charset.StandardCharsets;

/**
 * Text to the bytes that are encrypted and sent, e.g. the password in the SMS code request.
 */
public class StringBytes {

    /**
     * UTF-8 bytes of the text; ASCII text gives one byte a character.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
