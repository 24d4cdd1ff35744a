/*
 * Stand-in for the PDF417 decoder's field class, written from the calls of
 * com.google.zxing.pdf417.decoder.a.a: GF(929), the integers modulo the prime 929,
 * with 3 as the generator of its multiplicative group.
 */
package com.google.zxing.pdf417.decoder.a;

public final class b {

    static final b a = new b(929, 3);

    private final int modulus;
    private final int[] powers;
    private final int[] logs;
    private final c zero;
    private final c one;

    private b(int modulus, int generator) {
        this.modulus = modulus;
        powers = new int[modulus];
        logs = new int[modulus];
        int x = 1;
        for (int i = 0; i < modulus; i++) {
            powers[i] = x;
            x = x * generator % modulus;
        }
        for (int i = 0; i < modulus - 1; i++) {
            logs[powers[i]] = i;
        }
        zero = new c(this, new int[]{0});
        one = new c(this, new int[]{1});
    }

    /** The zero polynomial. */
    c a() {
        return zero;
    }

    /** The polynomial 1. */
    c b() {
        return one;
    }

    /** coefficient * x^degree */
    c a(int degree, int coefficient) {
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new c(this, coefficients);
    }

    /** generator^exponent */
    int a(int exponent) {
        return powers[exponent % (modulus - 1)];
    }

    /** discrete logarithm of a non-zero element */
    int b(int value) {
        if (value == 0) {
            throw new ArithmeticException("log of 0");
        }
        return logs[value];
    }

    /** multiplicative inverse of a non-zero element */
    int c(int value) {
        return powers[(modulus - 1 - b(value)) % (modulus - 1)];
    }

    /** number of elements */
    int c() {
        return modulus;
    }

    /** x + y */
    int b(int x, int y) {
        return (x + y) % modulus;
    }

    /** x - y */
    int c(int x, int y) {
        return (x - y + modulus) % modulus;
    }

    /** x * y */
    int d(int x, int y) {
        return x * y % modulus;
    }
}
