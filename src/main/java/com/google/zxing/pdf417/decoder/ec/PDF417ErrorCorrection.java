/*
 * Corrects a block of data and check codewords in place, reading index 0 as the highest-degree
 * coefficient of the received polynomial. decode evaluates that polynomial at field.exp(1) through
 * field.exp(numECCodewords), and all-zero results leave the block unchanged. Otherwise
 * runEuclideanAlgorithm turns the syndromes into an error locator and an error evaluator,
 * findErrorLocations finds the locator's roots, and findErrorMagnitudes applies Forney's formula
 * to them. Any step that finds the block uncorrectable throws ChecksumException; a throw inside
 * the final loop leaves the earlier corrections already written.
 */
package com.google.zxing.pdf417.decoder.ec;

import com.google.zxing.ChecksumException;

/**
 * <p>PDF417 error correction implementation</p>
 */
public final class PDF417ErrorCorrection {

    private final ModulusGF field;

    public PDF417ErrorCorrection() {
        this.field = ModulusGF.PDF417_GF;
    }

    /**
     * <p>Decode the string of all data and ECC codewords supplied.</p>
     *
     * @param receivedData data and error correction codewords
     * @param numECCodewords number of codewords that are error correction codewords
     * @param erasures the positions of erasures
     */
    public void decode(int[] receivedData,
                       int numECCodewords,
                       int[] erasures) throws ChecksumException {
        ModulusPoly poly = new ModulusPoly(field, receivedData);
        int[] S = new int[numECCodewords];
        boolean error = false;
        // Syndromes are stored highest power first: with 8 check codewords, S[0] is the value at
        // exp(8) and becomes the x^7 coefficient of the syndrome polynomial, and S[7], the value
        // at exp(1), is its constant term.
        for (int i = numECCodewords; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            S[numECCodewords - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return;
        }
        ModulusPoly knownErrors = field.getOne();
        for (int erasure : erasures) {
            int b = field.exp(receivedData.length - 1 - erasure);
            // Add (1 - bx) term:
            ModulusPoly term = new ModulusPoly(field, new int[]{field.subtract(0, b), 1});
            knownErrors = knownErrors.multiply(term);
        }
        ModulusPoly syndrome = new ModulusPoly(field, S);

        ModulusPoly[] sigmaOmega =
                runEuclideanAlgorithm(field.buildMonomial(numECCodewords, 1), syndrome, numECCodewords);
        ModulusPoly sigma = sigmaOmega[0];
        ModulusPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // A location exp(p) counts p back from the last codeword, so in a 16-codeword block
            // exp(3) means index 12; a p above length - 1 falls before index 0 and is rejected.
            int position = receivedData.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            receivedData[position] = field.subtract(receivedData[position], errorMagnitudes[i]);
        }
    }

    /**
     * Tracks only the multiplier t of second in each remainder, since sigma needs nothing else; R
     * is the number of check codewords, and the loop ends once the remainder's degree is below R /
     * 2.
     */
    private ModulusPoly[] runEuclideanAlgorithm(ModulusPoly first, ModulusPoly second, int R)
            throws ChecksumException {
        // Assume first's degree is >= second's
        if (first.getDegree() < second.getDegree()) {
            ModulusPoly temp = first;
            first = second;
            second = temp;
        }

        ModulusPoly rLast = first;
        ModulusPoly r = second;
        ModulusPoly tLast = field.getZero();
        ModulusPoly t = field.getOne();

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.getDegree() >= (R / 2)) {
            ModulusPoly rLastLast = rLast;
            ModulusPoly tLastLast = tLast;
            rLast = r;
            tLast = t;

            // Divide rLastLast by rLast, with quotient in q and remainder in r
            if (rLast.isZero()) {
                // Oops, Euclidean algorithm already terminated?
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            ModulusPoly q = field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            // The divisor's leading coefficient is inverted once, so each division step finds its
            // quotient term by a multiplication.
            int dltInverse = field.inverse(denominatorLeadingTerm);
            // Each pass cancels r's leading term with a scaled shift of rLast, until r's degree
            // drops below rLast's or r becomes zero.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }

            // t becomes tLastLast - q * tLast, the same recurrence the remainders follow, so t
            // times second stays congruent to r modulo first.
            t = q.multiply(tLast).subtract(tLastLast).negative();
        }

        // Dividing by t(0) makes sigma(0) equal 1, and omega gets the same factor so that omega /
        // sigma keeps its value; a zero t(0) cannot be divided out.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        int inverse = field.inverse(sigmaTildeAtZero);
        ModulusPoly sigma = t.multiply(inverse);
        ModulusPoly omega = r.multiply(inverse);
        return new ModulusPoly[]{sigma, omega};
    }

    private int[] findErrorLocations(ModulusPoly errorLocator) throws ChecksumException {
        // This is a direct application of Chien's search
        int numErrors = errorLocator.getDegree();
        // A locator of degree d needs d roots among the nonzero elements; each root i gives the
        // location inverse(i), and the search stops once d are found.
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    private int[] findErrorMagnitudes(ModulusPoly errorEvaluator,
                                      ModulusPoly errorLocator,
                                      int[] errorLocations) {
        int errorLocatorDegree = errorLocator.getDegree();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        for (int i = 1; i <= errorLocatorDegree; i++) {
            // Term s_i x^i gives i * s_i x^(i-1), stored highest first at index degree - i: for
            // degree 2 the result is [2 * s2, s1].
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    field.multiply(i, errorLocator.getCoefficient(i));
        }
        ModulusPoly formalDerivative = new ModulusPoly(field, formalDerivativeCoefficients);

        // This is directly applying Forney's Formula
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }
}
