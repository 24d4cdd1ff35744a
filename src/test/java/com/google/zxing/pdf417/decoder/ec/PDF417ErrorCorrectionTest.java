/*
 * Checks decode against a block built here. block computes the check codewords for DATA and
 * withErrors corrupts some codewords. The tests expect up to EC / 2 corrupted codewords to be
 * restored and one more to throw ChecksumException.
 */
package com.google.zxing.pdf417.decoder.ec;

import static org.junit.Assert.assertArrayEquals;

import com.google.zxing.ChecksumException;

import java.util.Arrays;

import org.junit.Test;

public class PDF417ErrorCorrectionTest {

    private static final int EC = 8;
    private static final int[] DATA = {5, 453, 178, 121, 239, 900, 17, 1};

    /** DATA and its EC codewords: DATA x^EC minus its remainder modulo (x - 3)(x - 3^2)...(x - 3^EC) over GF(929). */
    private static int[] block() {
        int[] generator = {1};
        // root runs through 3, 9, 27 and on modulo 929, and each step multiplies the generator,
        // stored highest power first, by (x - root).
        for (int i = 1, root = 3; i <= EC; i++, root = root * 3 % 929) {
            int[] next = Arrays.copyOf(generator, generator.length + 1);
            for (int j = 0; j < generator.length; j++) {
                next[j + 1] = (next[j + 1] + 929 - generator[j] * root % 929) % 929;
            }
            generator = next;
        }
        int[] remainder = Arrays.copyOf(DATA, DATA.length + EC);
        // Synthetic division by the generator, whose leading coefficient is 1, leaves the
        // remainder in the last EC entries.
        for (int i = 0; i < DATA.length; i++) {
            for (int j = 1; j <= EC; j++) {
                remainder[i + j] = (remainder[i + j] + 929 - remainder[i] * generator[j] % 929) % 929;
            }
        }
        int[] block = Arrays.copyOf(DATA, DATA.length + EC);
        for (int j = DATA.length; j < block.length; j++) {
            // Adding the negated remainder makes the block a multiple of the generator; (929 - 0)
            // % 929 keeps a zero as zero.
            block[j] = (929 - remainder[j]) % 929;
        }
        return block;
    }

    private static int[] withErrors(int[] block, int count) {
        int[] received = block.clone();
        for (int k = 0; k < count; k++) {
            // Adds 100 + k at positions 0, 3, 6 and so on, so a count of 4 changes four distinct
            // codewords.
            received[k * 3] = (received[k * 3] + 100 + k) % 929;
        }
        return received;
    }

    @Test
    public void correctsAsManyErrorsAsHalfTheEcCodewords() throws ChecksumException {
        int[] block = block();
        int[] received = withErrors(block, EC / 2);
        new PDF417ErrorCorrection().decode(received, EC, new int[0]);
        assertArrayEquals(block, received);
    }

    @Test(expected = ChecksumException.class)
    public void moreErrorsFailTheChecksum() throws ChecksumException {
        // Five errors are more than the four that eight check codewords can correct.
        new PDF417ErrorCorrection().decode(withErrors(block(), EC / 2 + 1), EC, new int[0]);
    }
}
