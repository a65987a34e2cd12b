/*
 * Fills the plateLetter text view under the given root with "D" when Constants.firstRun is set and
 * "PL" otherwise.
 */
package pl.melsavo.app.fragments.parking;

import android.view.View;
import android.widget.TextView;

import pl.melsavo.app.R;
import pl.melsavo.app.utils.Constants;

abstract class PlateLetterHelper {

    static void setPlateLetter(View root) {
        TextView plateLetter = (TextView)root.findViewById(R.id.plateLetter);
        plateLetter.setText(Constants.firstRun ? "D" : "PL");
    }
}
