/*
 * Compound view that inflates a button and an indeterminate progress bar into a ConstraintLayout,
 * placing the bar above the button. Callers reach both children through the getters and show or
 * hide the bar themselves. Click listeners must be set on the inner button, because setting one on
 * this container throws.
 */
package pl.melsavo.app.fragments.jaltaVik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import pl.melsavo.app.R;

public class LoadingButton extends ConstraintLayout {

    Button button;
    ProgressBar progressBar;

    /**
     * This is the only constructor, so the view can be created from an inflated layout but not
     * from code with just a Context.
     */
    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_button, this, true);

        button = this.findViewById(R.id.loading_button_button);
        progressBar = this.findViewById(R.id.loading_button_progress_bar);

        // progress bar sits above the button
        ViewCompat.setElevation(progressBar,5);
        ViewCompat.setElevation(button,4);

        // Hidden with GONE, so it takes up no layout space until a caller shows it through
        // getProgressBar.
        progressBar.setVisibility(GONE);
        progressBar.setIndeterminate(true);
    }

    public Button getButton()
    {
        return button;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Throws on every call, so listeners must be attached through getButton().
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        throw new RuntimeException("Please set this click listner for button!");
    }

}
