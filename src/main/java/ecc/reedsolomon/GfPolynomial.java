package ecc.reedsolomon;

/**
 * Polynomial whose coefficients are elements of a {@link GaloisField}.
 */
final class GfPolynomial {

    private final GaloisField field;
    private final int[] coefficients;

    /**
     * Polynomial coefficients are specified as a list of field elements.
     * <br><br>
     *
     * A polynomial can actually be written in the form
     * <i>c<sub>0</sub> + c<sub>1</sub>x + c<sub>2</sub>x<sup>2</sup> + … c<sub>n−1</sub>x<sup>n-1</sup></i>.
     * <br><br>
     *
     * However, polynomial coefficients are represented by the <b>list</b> <code>[c<sub>n−1</sub>, &hellip; c<sub>2</sub>, c<sub>1</sub>, c<sub>0</sub>]</code>,
     * therefore <code>[3, 2, 5]</code> represents <i>3x<sup>2</sup> + 2x + 5</i>.
     *
     */
    GfPolynomial(final GaloisField field, final int[] coefficients) {
        // An empty array has no degree and is rejected. The zero polynomial is [0].
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        final int coefficientsLength = coefficients.length;
        // Invariant: coefficients[0] is nonzero unless the polynomial is the constant 0. For
        // example, [0, 0, 3, 1] becomes [3, 1], and [0, 0] becomes [0].
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(
                        coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            // The caller's array is kept without copying, so later changes to it alter this
            // polynomial.
            this.coefficients = coefficients;
        }
    }

    /**
     * Returns polynomial that results when an other polynomial is added to this instance.
     *
     * @param other The other polynomial to be added to this polynomial.
     *
     * @return <b>this</b> + <b>other</b>
     */
    GfPolynomial add(final GfPolynomial other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        // The operand itself is returned rather than a copy, so instances may be shared.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            final int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }

        final int[] sumDiff = new int[largerCoefficients.length];
        // The shorter array is aligned at the low-degree end. With lengths 5 and 3, lengthDiff is
        // 2, and indices 2 to 4 are summed.
        final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        // Copy high-order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = this.field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }

        return new GfPolynomial(this.field, sumDiff);
    }

    /**
     * Evaluate the polynomial.
     * <br><br>
     *
     * This function evaluates this <b>polynomial</b> at the given field element.
     * <br><br>
     *
     * This evaluation uses Horner's rule.
     *
     * @param a A field element to evaluate this <b>polynomial</b> on.
     *
     * @return <code>f(a)</code> where f is this <b>polynomial</b>.
     */
    int evaluateAt(final int a) {
        // At 0 only the constant term survives. At 1 every power is 1, so the result is just the
        // sum of the coefficients.
        if (a == 0) {
            // Just return the x^0 coefficient
            return getCoefficient(0);
        }
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (final int coefficient : this.coefficients) {
                result = this.field.add(result, coefficient);
            }
            return result;
        }

        // Horner's rule, starting from the highest-degree coefficient at index 0.
        int result = this.coefficients[0];
        final int size = this.coefficients.length;
        for (int i = 1; i < size; i++) {
            result = this.field.add(this.field.multiply(a, result), this.coefficients[i]);
        }

        return result;
    }

    /**
     * Degree is counted from the end of the array, so [3, 2, 5] gives 5 for degree 0. A degree
     * above getDegree() gives a negative index and throws ArrayIndexOutOfBoundsException.
     */
    int getCoefficient(final int degree) {
        return this.coefficients[this.coefficients.length - 1 - degree];
    }

    /**
     * Returns the degree of this polynomial.
     *
     * @return The integer degree of this polynomial.
     */
    int getDegree() {
        return this.coefficients.length - 1;
    }

    /**
     * Check if this polynomial is zero.
     * <br><br>
     *
     * Determines if this polynomial is the zero polynomial.
     *
     * @return <code>true</code> iff this polynomial is the zero polynomial.
     */
    boolean isZero() {
        // This relies on the constructor's normalisation: only the zero polynomial has a leading
        // 0.
        return this.coefficients[0] == 0;
    }

    /**
     * Returns a new polynomial consisting of the coefficients of this polynomial
     * each multiplied by the field element represented by {@code scalar}.
     *
     * @param scalar the scalar
     *
     * @return a new polynomial with scaled coefficients
     */
    GfPolynomial scale(final int scalar) {
        if (scalar == 0) {
            return this.field.zero();
        }

        // Returns this instance itself, not a copy.
        if (scalar == 1) {
            return this;
        }

        final int size = this.coefficients.length;
        final int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
        }

        return new GfPolynomial(this.field, product);
    }

    /**
     * Multiplies this polynomial by the other polynomial.
     * <br><br>
     *
     * <b>Note:</b> Multiplication of polynomials is the <i>convolution</i> of their sequences of coefficients
     *
     * @param other The other polynomial.
     *
     * @return  <b>this</b> * <b>other</b>
     */
    GfPolynomial multiply(final GfPolynomial other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return this.field.zero();
        }

        final int[] aCoefficients = this.coefficients;
        final int aLength = aCoefficients.length;
        final int[] bCoefficients = other.coefficients;
        final int bLength = bCoefficients.length;
        // The product of degrees 2 and 3 has degree 5, so it needs 3 + 4 - 1 = 6 slots.
        final int product[] = new int[aLength + bLength - 1];

        for (int i = 0; i < aLength; i++) {
            final int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                product[i + j] = this.field.add(product[i + j], this.field.multiply(aCoeff, bCoefficients[j]));
            }
        }

        return new GfPolynomial(this.field, product);
    }

    /**
     * Returns this polynomial multiplied by the monomial <i>coefficient · x<sup>degree</sup></i>.
     *
     * @param degree The degree of the monomial.
     * @param coefficient The coefficient of the monomial.
     *
     * @return the product of this polynomial and the monomial
     */
    GfPolynomial multiplyByMonomial(final int degree, final int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }

        // The product is the zero polynomial, so no shifted array is built.
        if (coefficient == 0) {
            return this.field.zero();
        }

        final int size = this.coefficients.length;
        // The trailing degree slots stay 0, which shifts every term up. [a, b] times c·x^2 gives
        // [a·c, b·c, 0, 0].
        final int[] product = new int[degree + size];

        for (int i = 0; i < size; i++) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
        }

        return new GfPolynomial(this.field, product);
    }

    /**
     * Returns a new polynomial whose coefficients are the additive inverses of this polynomial's coefficients.
     *
     * @return <b>-this</b>
     */
    GfPolynomial negate() {
        final int size = this.coefficients.length;
        final int[] negated = new int[size];

        for (int i = 0; i < size; i++) {
            negated[i] = this.field.subtract(0, this.coefficients[i]);
        }

        return new GfPolynomial(this.field, negated);
    }

    /**
     * Returns a new polynomial that results when this polynomial is subtracted by the given polynomial.
     *
     * @param other The other polynomial to subtract.
     *
     * @return <b>this</b> - <b>other</b>
     */
    GfPolynomial subtract(final GfPolynomial other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        // Subtraction is implemented as adding the negation, so it keeps add's field check and its
        // normalisation.
        return add(other.negate());
    }

    /**
     * Returns the string-representation of this polynomial.
     */
    @Override
    public String toString() {
        // Coefficients of 0 are skipped, so the zero polynomial prints as an empty string. A
        // coefficient of 1 is printed only for the constant term.
        final StringBuilder result = new StringBuilder(8 * getDegree());
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                if (degree == 0 || coefficient != 1) {
                    result.append(coefficient);
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
