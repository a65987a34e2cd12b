/*
 * Extends ViewFlipper by drawing, after the normal children, a centred row of dot indicators near
 * the bottom edge, one per child. The dot for the currently displayed child is red and the others
 * grey, and dot size and spacing scale with the view width.
 */
package pl.melsavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MelsavoViewFlipper extends ViewFlipper {

  Paint paint = new Paint();

  public MelsavoViewFlipper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    // Example: width 1100 gives radius 20 and spacing 28. With 3 children the dot centres are 494,
    // 550 and 606.
    float size = getWidth() / 55.0f;
    float center = getWidth() / 2.0f;
    // Dots sit 50 pixels above the bottom edge.
    float lSpace = getHeight() - 50.0f;

    float spacing = size + 8.0f;

    // Starts the first dot spacing times (count − 1) left of centre, because each step moves 2 ×
    // spacing, so the row is symmetric around the middle.
    float lx = center - spacing * (getChildCount() - 1);

    canvas.save();

    for (int i = 0; i < getChildCount(); i++) {

      if (i == getDisplayedChild()) {
        paint.setColor(Color.RED);
        canvas.drawCircle(lx, lSpace, size, paint);
      } else {
        paint.setColor(Color.GRAY);
        canvas.drawCircle(lx, lSpace, size, paint);
      }

      lx += spacing * 2;
    }

    canvas.restore();
  }
}
