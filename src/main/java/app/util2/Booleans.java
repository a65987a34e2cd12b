package app.util2;

public abstract class Booleans {
    /**
     * Boxes through Boolean.valueOf, which returns the shared Boolean.TRUE or Boolean.FALSE
     * instance.
     */
    public static final Boolean box(boolean b) {
        return Boolean.valueOf(b);
    }
}
