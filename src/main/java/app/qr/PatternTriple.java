package app.qr;

import com.google.zxing.qrcode.detector.d_2;

public final class PatternTriple {
    private final d_2 first;
    private final d_2 second;
    private final d_2 third;

    /**
     * Only the first three entries are kept. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra entries are ignored.
     */
    public PatternTriple(d_2[] patterns) {
        this.first = patterns[0];
        this.second = patterns[1];
        this.third = patterns[2];
    }

    public d_2 getFirst() {
        return first;
    }

    public d_2 getSecond() {
        return second;
    }

    public d_2 getThird() {
        return third;
    }
}
