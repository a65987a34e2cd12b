/*
 * Holds three ZXing finder patterns, taken from an array in index order, and exposes them
 * unchanged through getters.
 */
package app.qr;

import com.google.zxing.qrcode.detector.FinderPattern;

public final class PatternTriple {
    private final FinderPattern first;
    private final FinderPattern second;
    private final FinderPattern third;

    /**
     * Only indexes 0 to 2 are read: a shorter array throws ArrayIndexOutOfBoundsException, and any
     * extra elements are ignored.
     */
    public PatternTriple(FinderPattern[] patterns) {
        this.first = patterns[0];
        this.second = patterns[1];
        this.third = patterns[2];
    }

    public FinderPattern getFirst() {
        return first;
    }

    public FinderPattern getSecond() {
        return second;
    }

    public FinderPattern getThird() {
        return third;
    }
}
