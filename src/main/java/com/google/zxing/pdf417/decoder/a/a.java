package com.google.zxing.pdf417.decoder.a;

import com.google.zxing.ChecksumException;

/**
 * <p>PDF417 error correction implementation</p>
 */
public final class a {

    private final b a;

    public a() {
        this.a = b.a;
    }

    /**
     * <p>Decode the string of all data and ECC codewords supplied.</p>
     *
     * @param receivedData data and error correction codewords
     * @param numECCodewords number of codewords that are error correction codewords
     * @param erasures the positions of erasures
     */
    public void a(int[] receivedData,
                  int numECCodewords,
                  int[] erasures) throws ChecksumException {
        c poly = new c(a, receivedData);
        int[] S = new int[numECCodewords];
        boolean error = false;
        for (int i = numECCodewords; i > 0; i--) {
            int eval = poly.b(a.a(i));
            S[numECCodewords - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return;
        }
        c knownErrors = a.b();
        for (int erasure : erasures) {
            int b = a.a(receivedData.length - 1 - erasure);
            // Add (1 - bx) term:
            c term = new c(a, new int[]{a.c(0, b), 1});
            knownErrors = knownErrors.c(term);
        }
        c syndrome = new c(a, S);

        c[] sigmaOmega =
                a(a.a(numECCodewords, 1), syndrome, numECCodewords);
        c sigma = sigmaOmega[0];
        c omega = sigmaOmega[1];
        int[] errorLocations = a(sigma);
        int[] errorMagnitudes = a(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            int position = receivedData.length - 1 - a.b(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            receivedData[position] = a.c(receivedData[position], errorMagnitudes[i]);
        }
    }

    private c[] a(c first, c second, int R)
            throws ChecksumException {
        // Assume first's degree is >= second's
        if (first.a() < second.a()) {
            c temp = first;
            first = second;
            second = temp;
        }

        c rLast = first;
        c r = second;
        c tLast = a.a();
        c t = a.b();

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.a() >= (R / 2)) {
            c rLastLast = rLast;
            c tLastLast = tLast;
            rLast = r;
            tLast = t;

            // Divide rLastLast by rLast, with quotient in q and remainder in r
            if (rLast.b()) {
                // Oops, Euclidean algorithm already terminated?
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            c q = a.a();
            int denominatorLeadingTerm = rLast.a(rLast.a());
            int dltInverse = a.c(denominatorLeadingTerm);
            while (r.a() >= rLast.a() && !r.b()) {
                int degreeDiff = r.a() - rLast.a();
                int scale = a.d(r.a(r.a()), dltInverse);
                q = q.a(a.a(degreeDiff, scale));
                r = r.b(rLast.a(degreeDiff, scale));
            }

            t = q.c(tLast).b(tLastLast).c();
        }

        int sigmaTildeAtZero = t.a(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        int inverse = a.c(sigmaTildeAtZero);
        c sigma = t.c(inverse);
        c omega = r.c(inverse);
        return new c[]{sigma, omega};
    }

    private int[] a(c errorLocator) throws ChecksumException {
        // This is a direct application of Chien's search
        int numErrors = errorLocator.a();
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < a.c() && e < numErrors; i++) {
            if (errorLocator.b(i) == 0) {
                result[e] = a.c(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    private int[] a(c errorEvaluator,
                    c errorLocator,
                    int[] errorLocations) {
        int errorLocatorDegree = errorLocator.a();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        for (int i = 1; i <= errorLocatorDegree; i++) {
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    a.d(i, errorLocator.a(i));
        }
        c formalDerivative = new c(a, formalDerivativeCoefficients);

        // This is directly applying Forney's Formula
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = a.c(errorLocations[i]);
            int numerator = a.c(0, errorEvaluator.b(xiInverse));
            int denominator = a.c(formalDerivative.b(xiInverse));
            result[i] = a.d(numerator, denominator);
        }
        return result;
    }
}
