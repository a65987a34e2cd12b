/*
 * A material TabLayout whose tabs are titled from string resource ids; addTitledTabs appends two
 * tabs in argument order.
 */
package pl.melsavo.app.view.layouts;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class SlidingTabLayout extends TabLayout {

    /**
     * Each call appends one new tab at the end, titled from the given resource.
     */
    public void addTitledTab(int resourceId) {
        TabLayout.Tab tab = newTab();
        tab.setText(resourceId);
        addTab(tab);
    }

    public void addTitledTabs(int resourceId1, int resourceId2) {
        addTitledTab(resourceId1);
        addTitledTab(resourceId2);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
