/*
 * A LinearLayout whose own drawing is scaled uniformly by a factor set through setScaleBoth.
 */
package pl.melsavo.app.view.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaledLinearLayout extends LinearLayout {

    private float scale;

    public ScaledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot is the bottom-right corner, so a factor below 1 shrinks the drawing toward
        // that corner.
        canvas.scale(this.scale, this.scale, (float) getWidth(), (float) getHeight());
        super.onDraw(canvas);
    }

    public void setScaleBoth(float _scale) {
        this.scale = _scale;
        // invalidate() schedules a new onDraw so that the new factor takes effect.
        invalidate();
    }

}
