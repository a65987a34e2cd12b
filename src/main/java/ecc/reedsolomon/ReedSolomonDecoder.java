package ecc.reedsolomon;

import com.google.zxing.ChecksumException;

/**
 * <p>Implements Reed-Solomon decoding, as the name implies.</p>
 */
public final class ReedSolomonDecoder {

  private final GaloisField field;

  public ReedSolomonDecoder() {
    this.field = GaloisField.FIELD;
  }

  /**
   * Chien search: tries every nonzero field element i, and each root i of the locator gives the
   * error location inverse(i). It throws unless it finds exactly as many roots as the locator's
   * degree.
   */
  private int[] findErrorLocations(final GfPolynomial errorLocator) throws ChecksumException {

    // This is a direct application of Chien's search
    final int numErrors = errorLocator.getDegree();
    final int[] result = new int[numErrors];
    int e = 0;
    // Stops as soon as numErrors roots are found, so later elements are not evaluated.
    for (int i = 1; i < this.field.size() && e < numErrors; i++) {
      if (errorLocator.evaluateAt(i) == 0) {
        result[e] = this.field.inverse(i);
        e++;
      }
    }
    // Fewer roots than the degree means the locator does not split into distinct nonzero roots, so
    // the word cannot be corrected.
    if (e != numErrors) {
      throw ChecksumException.getChecksumInstance();
    }
    return result;
  }

  private int[] evaluateErrors(final GfPolynomial errorEvaluator, final GfPolynomial errorLocator,
      final int[] errorLocations) {
    // This is a direct application of Forney's Algorithm.
    //
    // Sigma[x] X [Syndrome polynomial] % (X^{2t}) = Omega[x].
    // Omega[x] is the syndrome multiplied by the error locator polynomial
    // mod x^{2t}.

    final int degree = errorLocator.getDegree();
    // A constant locator has no roots, so there are no magnitudes to compute.
    if (degree < 1) {
      return new int[0];
    }
    // Compute differentiated error locator first.
    // The coefficient of X^(n-1) in the derivative of a polynomial is n multiplied
    // by the coefficient of X^n in the original polynomial.
    final int[] formalDerivative = new int[degree];
    // The array runs from highest degree to lowest, so the x^(i-1) term goes to index degree - i.
    // With degree 3, the x^2 term lands at index 0 and the constant at index 2.
    for (int i = 1; i <= degree; i++) {
      formalDerivative[degree - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
    }
    final GfPolynomial formalDerivativePolynomial = new GfPolynomial(this.field, formalDerivative);

    final int s = errorLocations.length;

    final int[] errorMagnitudes = new int[s];
    for (int i = 0; i < s; i++) {
      int errorLocation = errorLocations[i];
      final int errorLocationInverseIndex = this.field.inverse(errorLocation);

      // subtract(0, v) is the additive inverse, so the numerator is -omega(X^-1).
      final int numerator = this.field.subtract(0, errorEvaluator.evaluateAt(errorLocationInverseIndex));
      final int denominator = this.field.inverse(formalDerivativePolynomial.evaluateAt(errorLocationInverseIndex));

      errorMagnitudes[i] = this.field.multiply(numerator, denominator);
    }
    return errorMagnitudes;
  }

  /**
   * Uses the Euclidean algorithm to calculate the error locator and the error evaluator.
   *
   * @return the error locator (sigma) and the error evaluator (omega)
   */
  private GfPolynomial[] runEuclidean(GfPolynomial  gfPolynomialA,
      GfPolynomial  gfPolynomialB, final int twoS) throws ChecksumException {
    // Assume a's degree is at least b's
    if (gfPolynomialA.getDegree() < gfPolynomialB.getDegree()) {
      final GfPolynomial  gfPolynomialTemp = gfPolynomialA;
      gfPolynomialA = gfPolynomialB;
      gfPolynomialB = gfPolynomialTemp;
    }

    GfPolynomial rLast = gfPolynomialA;
    GfPolynomial r = gfPolynomialB;
    GfPolynomial tLast = this.field.zero();
    GfPolynomial t = this.field.one();

    // Run Euclidean algorithm until r's degree is less than twoS / 2
    while (r.getDegree() >= twoS / 2) {
      final GfPolynomial rLastLast = rLast;
      final GfPolynomial tLastLast = tLast;
      rLast = r;
      tLast = t;

      // Divide rLastLast by rLast, with quotient in q and remainder in r
      if (rLast.isZero()) {
        // Oops, Euclidean algorithm already terminated?
        throw ChecksumException.getChecksumInstance();
      }
      r = rLastLast;
      GfPolynomial q = this.field.zero();
      final int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
      final int dltInverse = this.field.inverse(denominatorLeadingTerm);
      // Long division: each pass cancels the leading term of r until its degree falls below
      // rLast's degree or r becomes zero.
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        final int degreeDiff = r.getDegree() - rLast.getDegree();
        final int scale = this.field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
        q = q.add(this.field.buildMonomial(degreeDiff, scale));
        r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
      }

      // Equivalent to tLastLast - q * tLast, the standard Bezout coefficient update.
      t = q.multiply(tLast).subtract(tLastLast).negate();
    }

    // Sigma is normalised so its constant term is 1. A zero constant term cannot be normalised,
    // and it would put a root at 0.
    final int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw ChecksumException.getChecksumInstance();
    }

    final int inverse = this.field.inverse(sigmaTildeAtZero);
    final GfPolynomial sigma = t.scale(inverse);
    final GfPolynomial omega = r.scale(inverse);
    return new GfPolynomial[]{sigma, omega};
  }

  /**
   * Corrects received in place and returns the number of symbols changed. A twoS of 0 yields no
   * syndromes and returns 0. An empty received array is rejected by GfPolynomial.
   */
  public int decode(final int[] received, final int twoS, final int[] erasures) throws ChecksumException {
    final GfPolynomial poly = new GfPolynomial(this.field, received);
    final int[] syndromeCoefficients = new int[twoS];
    boolean noError = true;
    // The syndrome for exp(i) goes to index twoS - i, so the highest-degree coefficient comes
    // first. With twoS = 4, S4 is at index 0 and S1 is at index 3.
    for (int i = twoS; i > 0; i--) {
      final int eval = poly.evaluateAt(this.field.exp(i));
      syndromeCoefficients[twoS - i] = eval;
      if (eval != 0) {
        noError = false;
      }
    }
    // All syndromes are zero, so received is left untouched.
    if (noError) {
      return 0;
    }
    GfPolynomial knownErrors = this.field.one();
    if (erasures != null) {
      for (final int erasure : erasures) {
        final int b = this.field.exp(received.length - 1 - erasure);
        // Add (1 - bx) term:
        final GfPolynomial term = new GfPolynomial(this.field, new int[]{this.field.subtract(0, b), 1});
        knownErrors = knownErrors.multiply(term);
      }
    }

    final GfPolynomial syndrome = new GfPolynomial(this.field, syndromeCoefficients);
    final GfPolynomial[] sigmaOmega =
        runEuclidean(this.field.buildMonomial(twoS, 1), syndrome, twoS);
    final GfPolynomial sigma = sigmaOmega[0];
    final GfPolynomial omega = sigmaOmega[1];
    
    final int[] errorLocations = findErrorLocations(sigma);
    final int[] errorMagnitudes = evaluateErrors(omega, sigma, errorLocations);
    for (int i = 0; i < errorLocations.length; i++) {
      // The log counts powers from the last element. With length 10 and log 2, the index is 7. A
      // log of length or more gives a negative index and is rejected.
      final int position = received.length - 1 - this.field.log(errorLocations[i]);
      if (position < 0) {
        throw ChecksumException.getChecksumInstance();
      }
      received[position] = this.field.subtract(received[position], errorMagnitudes[i]);
    }
    return errorLocations.length;
  }
}
