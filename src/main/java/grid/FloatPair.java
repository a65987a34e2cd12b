/*
 * Immutable pair of float coordinates, set once in the constructor and read through two getters.
 */
package grid;

public final class FloatPair {
    private final float xCoord;
    private final float yCoord;

    public FloatPair(float ix, float iy) {
        this.xCoord = ix;
        this.yCoord = iy;
    }

    public final float getXCoord() {
        return this.xCoord;
    }

    public final float getYCoord() {
        return this.yCoord;
    }
}
