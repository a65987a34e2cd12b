/*
 * Wraps a TextInputLayout, its EditText and a clear icon into one view that is inflated into
 * itself and configured from XML attributes. The constructors call init, which must run before any
 * setter because every setter forwards to the inner views it looks up. Each XML attribute is
 * dispatched by its styleable index to the matching public setter, so code and XML configure the
 * field the same way. Tapping the icon empties the text, and getText reads the text back as a
 * String.
 */
package pl.melsavo.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;

import pl.melsavo.app.R;

/**
 * Compound field: a TextInputLayout with its EditText and a clear icon, inflated from
 * melsavo_edittext. The setters forward to those inner views.
 */
public class MbEditText extends RelativeLayout {

    /**
     * Assigned in init from the inflated layout; the setters below dereference these without
     * checks.
     */
    TextInputLayout inputLayout;
    EditText editText;
    ImageView clearIcon;

    public MbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void clearText(View view) {
        editText.setText("");
    }

    /**
     * Inflates with attachToRoot true, so the returned root is this view itself and the lookups
     * search its new children.
     */
    public void init(Context context, AttributeSet attr) {
        View root = LayoutInflater.from(context).inflate(R.layout.melsavo_edittext, this, true);

        inputLayout = (TextInputLayout) root.findViewById(R.id.inputLayout);
        editText = inputLayout.getEditText();
        clearIcon = (ImageView) root.findViewById(R.id.clear_text);
        clearIcon.setOnClickListener(view -> clearText(view));

        inputLayout.setHintAnimationEnabled(true);

        if (attr != null) {

            // Only attributes actually set in XML are visited by the index loop, so defaults
            // passed to getInt apply only when a value cannot be read as an int.
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.MbEditText);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {

                int attrId = typedArray.getIndex(i);

                // indices follow the attribute order of the MbEditText styleable
                switch (attrId) {

                    case 6:
                        this.setHint(typedArray.getString(attrId));
                        break;

                    case 7:
                        this.setText(typedArray.getString(attrId));
                        break;

                    case 2:
                        // Line and length limits both fall back to 10 when no int can be read.
                        this.setMaxLines(typedArray.getInt(attrId, 10));
                        break;

                    case 0:
                        this.setGravity(typedArray.getInt(attrId, Gravity.LEFT));
                        break;

                    case 1:
                        this.setLayoutGravity(typedArray.getInt(attrId, Gravity.LEFT));
                        break;

                    case 3:
                        this.setMaxLength(typedArray.getInt(attrId, 10));
                        break;

                    case 4:
                        // Falls back to 0 when no int can be read.
                        this.setInputType(typedArray.getInt(attrId, 0x00000000));
                        break;

                    case 5:
                        this.setClearIconVisibility(typedArray.getString(attrId));
                        break;

                }
            }

            typedArray.recycle();
            // Runs only when attributes were supplied; views built without an AttributeSet keep
            // their default visibility.
            this.setVisibility(VISIBLE);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Matching is exact and case sensitive: "gone" hides and frees the space, "invisible" hides
     * but keeps the space, and any other string shows the icon.
     */
    public void setClearIconVisibility(String state) {
        if (state.equals("gone")) {
            clearIcon.setVisibility(View.GONE);
        } else if (state.equals("invisible")) {
            clearIcon.setVisibility(INVISIBLE);
        } else {
            clearIcon.setVisibility(VISIBLE);
        }
    }

    public void setError(String error) {
        editText.setError(error);
    }

    /**
     * Overrides RelativeLayout's own gravity, so the container's child placement is left alone and
     * only the text alignment inside the EditText changes.
     */
    @Override
    public void setGravity(int gravity) {
        editText.setGravity(gravity);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Replaces the EditText's whole LayoutParams with full width, wrap-content height and the
     * given gravity, so any margins or rules set earlier in the layout are dropped.
     */
    public void setLayoutGravity(int gravity) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        lparams.gravity = gravity;
        editText.setLayoutParams(lparams);
    }

    /**
     * Replaces every existing input filter with this single length filter; for example, maxLength
     * 5 stops typing after five characters.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
    }

    public void setMaxLines(int lines) {
        editText.setMaxLines(lines);
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
