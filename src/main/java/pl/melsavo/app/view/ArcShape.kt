/*
 * Fills a white shape whose top is a quadratic arc rising from y = 150 at both sides to the top
 * edge at mid-width, with straight sides down to the bottom corners. onSizeChanged stores the size
 * that onDraw reads, and arcWidth and arcHeight share those same fields.
 */
package pl.melsavo.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import grid.FloatPair

class ArcShape(context: Context, attrs: AttributeSet) : View(context, attrs) {
    val textPaint: Paint = Paint()
    private var width = 0f
    private var height = 0f

    var arcWidth: Float
        get() = width
        /**
         * The JVM setter names are setWidth and setHeight rather than setArcWidth and
         * setArcHeight.
         */
        @JvmName("setWidth")
        set(width) {
            this.width = width
        }
    var arcHeight: Float
        get() = height
        @JvmName("setHeight")
        set(height) {
            this.height = height
        }

    init {
        textPaint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        val start = FloatPair(0f, 150f)
        // With width 400 the control point is (200, -150), and at t = 0.5 the curve's y is
        // 0.25·150 + 0.5·(-150) + 0.25·150 = 0.
        val center = FloatPair(width / 2, 0f)
        val end = FloatPair(width, 150f)
        // Control point chosen so that the quadratic curve passes through the center point
        val control = FloatPair(
                (start.xCoord + end.xCoord) / 2,
                2 * center.yCoord - (start.yCoord + end.yCoord) / 2)
        path.moveTo(start.xCoord, start.yCoord)
        path.quadTo(control.xCoord, control.yCoord, end.xCoord, end.yCoord)
        path.lineTo(width, height)
        path.lineTo(0f, height)
        path.close()
        canvas.drawPath(path, textPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        width = w.toFloat()
        height = h.toFloat()
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
