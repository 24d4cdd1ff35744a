/*
 * Applies the RC4 stream cipher to byte arrays and can format the output as uppercase hex.
 * getInstance hands out one shared instance, and encrypt runs transform with the instance's key
 * field. Each transform call builds a new 256-byte state from the key, so every call starts the
 * keystream from the beginning. Because the output is the input XORed with that keystream, running
 * transform again on the output with the same key returns the original bytes.
 */
package net.telnelix.app.util;

/**
 * RC4加密
 */
public class Rc4Cipher {

    byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static Rc4Cipher instance;

    /**
     * Synchronized so that threads racing on the first call still create only one instance.
     */
    public static synchronized Rc4Cipher getInstance() {
        if (instance == null) {
            instance = new Rc4Cipher();
        }
        return instance;
    }

    public byte[] encrypt(byte src[]) {
        return transform(src, key);
    }

    public byte[] transform(byte[] input, byte[] key) {
        byte[] S = initState(key);

        int i = 0;
        int j = 0;
        byte[] output = new byte[input.length];
        // 此变量是为了下面计算后得到的值只保留低八位
        int MASK = 0xff;
        for (int k = 0; k < input.length; k++) {
            // Each step advances i and j modulo 256, swaps S[i] and S[j], and uses the byte at
            // index S[i] + S[j] (mod 256) as the next keystream byte.
            i = (1 + i) & MASK;
            j = ((j + (S[i] & MASK)) & MASK);
            // 下面这三行代码是交换S[i]和S[j]的值
            byte temp = S[i];
            S[i] = S[j];
            S[j] = temp;
            int t = ((S[i] & MASK) + (S[j] & MASK)) & MASK;
            output[k] = (byte) (input[k] ^ S[t]);
        }
        return output;
    }

    private byte[] initState(byte[] key) {
        byte[] S = null;
        // For a null or empty key S stays null, so transform throws a NullPointerException on any
        // input that is not empty; an empty input still returns an empty array.
        if (key != null && key.length != 0) {
            // 初始化S，S为256位
            S = new byte[256];
            for (int i = 0; i < 256; i++) {
                S[i] = (byte) i;
            }
            int i = 0;
            int j = 0;
            for (i = 0; i < 256; i++) {
                // Key bytes repeat cyclically: with a 16-byte key, i = 20 uses key[4].
                j = ((j + (S[i] & 0xff) + (key[i % key.length] & 0xff)) & 0xff);
                // 下面这三行代码是交换S[i]和S[j]的值
                byte temp = S[i];
                S[i] = S[j];
                S[j] = temp;
            }
        }
        return S;
    }

    public String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        // Returns null rather than an empty string for null or empty input.
        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);

            // Pads single-digit values to two characters. Example: byte 10 gives "a", padded to
            // "0a", and the whole result is uppercased to "0A"; byte -1 gives "FF".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }
}
