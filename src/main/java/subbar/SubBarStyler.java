/*
 * Makes the sub bar visible and then starts or stops the circle rotation on its check-amount view,
 * as animate requests.
 */
package subbar;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import pl.melsavo.app.R;
import pl.melsavo.app.view.MelsavoSubBar;

/**
 * Shows the sub bar; while busy its check-amount icon spins.
 */
public class SubBarStyler {

    public void apply(Activity activity, MelsavoSubBar subBar, boolean animate) {
        subBar.setVisibility(View.VISIBLE);
        View checkAmount = subBar.findViewById(R.id.check_amount);
        // A sub bar without a check-amount view is still made visible, only the animation step is
        // skipped.
        if (checkAmount == null) {
            return;
        }
        if (animate) {
            checkAmount.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.circle_rotation));
        } else {
            checkAmount.clearAnimation();
        }
    }
}
