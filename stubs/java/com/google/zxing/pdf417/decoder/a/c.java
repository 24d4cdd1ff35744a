/*
 * Stand-in for the PDF417 decoder's polynomial class, written from the calls of
 * com.google.zxing.pdf417.decoder.a.a: a polynomial over GF(929) (class b), its
 * coefficients stored from the highest degree down, without leading zeros.
 */
package com.google.zxing.pdf417.decoder.a;

import java.util.Arrays;

public final class c {

    private final b field;
    private final int[] coefficients;

    c(b field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException("no coefficients");
        }
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.field = field;
        this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    /** degree */
    int a() {
        return coefficients.length - 1;
    }

    /** whether this is the zero polynomial */
    boolean b() {
        return coefficients[0] == 0;
    }

    /** coefficient of x^degree */
    int a(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    /** value at x (Horner's rule) */
    int b(int x) {
        int value = 0;
        for (int coefficient : coefficients) {
            value = field.b(field.d(value, x), coefficient);
        }
        return value;
    }

    /** this + other */
    c a(c other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] = field.b(sum[offset + i], shorter[i]);
        }
        return new c(field, sum);
    }

    /** this - other */
    c b(c other) {
        return a(other.c());
    }

    /** this * other */
    c c(c other) {
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = field.b(product[i + j], field.d(coefficients[i], other.coefficients[j]));
            }
        }
        return new c(field, product);
    }

    /** this * scalar */
    c c(int scalar) {
        return a(0, scalar);
    }

    /** this * coefficient * x^degree */
    c a(int degree, int coefficient) {
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.d(coefficients[i], coefficient);
        }
        return new c(field, product);
    }

    /** -this */
    c c() {
        int[] negative = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            negative[i] = field.c(0, coefficients[i]);
        }
        return new c(field, negative);
    }
}
