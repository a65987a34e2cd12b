/*
 * A ListView that lets the list scroll past its vertical ends by a fixed 50 dp, converted to
 * pixels once at construction; both constructors compute this distance before any scrolling can
 * happen.
 */
package pl.melsavo.app.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    private Context context;
    private int overScrollDistance;

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        computeOverScrollDistance();
    }

    private void computeOverScrollDistance() {
        final float density = this.context.getResources().getDisplayMetrics().density;

        final int overScrollDistanceDp = 50;
        // Density scales dp to pixels and the cast truncates: density 2.0 gives 100 px, and
        // density 2.625 gives 131.25, stored as 131.
        overScrollDistance = (int) (overScrollDistanceDp * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal values pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                overScrollDistance, isTouchEvent);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        computeOverScrollDistance();
    }
}
