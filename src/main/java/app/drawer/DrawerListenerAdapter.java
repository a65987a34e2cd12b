/*
 * Gives DrawerListener empty slide and state-change callbacks, so subclasses only supply the open
 * and close callbacks.
 */
package app.drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public abstract class DrawerListenerAdapter implements DrawerLayout.DrawerListener {
    @Override // androidx.drawerlayout.widget.DrawerLayout.DrawerListener
    public void onDrawerSlide(View bv, float slide) {
    }

    @Override // androidx.drawerlayout.widget.DrawerLayout.DrawerListener
    public void onDrawerStateChanged(int n) {
    }
}
