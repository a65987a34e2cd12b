/*
 * Custom view that draws a square grid of black tiles, one for each set bit of a byte array,
 * centered inside the view. Bits are read in order through BitIterable and laid out left to right,
 * starting a new row after every gridSize columns.
 */
package grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Iterator;

import app.support.BitIterable;

public class BitMatrixView extends View {

    private byte[] bits;
    private int gridSize;

    public BitMatrixView(Context context, byte[] bits, int grid) {
        super(context);
        this.bits = bits;
        this.gridSize = grid;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        BitIterable iterable = new BitIterable(bits);
        Iterator<Boolean> it = iterable.iterator();
        int col = 0;
        int row = 0;
        Paint paint = new Paint();
        paint.setARGB(255, 0, 0, 0);
        paint.setStrokeWidth(3f);
        // The quotient is taken in integer arithmetic before the ceil, so a 500x800 view with
        // gridSize 8 gives 62. gridSize must be non-zero.
        int tileSize = (int) Math.ceil((double) (Math.min(width, height) / this.gridSize));

        // Leftover space is split evenly so the grid sits centered, e.g. (500 - 8 * 62) / 2 = 2.
        int startX = (int) Math.ceil((width - (this.gridSize * tileSize)) / 2);
        int startY = (int) Math.ceil((height - (this.gridSize * tileSize)) / 2);
        while (it.hasNext()) {
            boolean v = it.next();
            if (v) {
                canvas.drawRect(new Rect((col * tileSize) + startX, (row * tileSize) + startY,
                        (col * tileSize) + startX + tileSize, (row * tileSize) + startY + tileSize), paint);
            }
            col++;
            // Bits past gridSize * gridSize keep filling further rows below the square.
            if (col >= this.gridSize) {
                col = 0;
                row++;
            }
        }
    }
}
