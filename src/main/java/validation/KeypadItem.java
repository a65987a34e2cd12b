/*
 * Rejects null and any value that contains a character other than a digit.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * Validator for codes typed on the keypad: digits only.
 */
public class KeypadItem implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // The pattern uses *, so an empty string passes. For example, "0123" passes and "12a"
        // fails.
        if (value == null || !value.matches("[0-9]*")) {
            throw new ValidationException(context.getString(R.string.validation_digits));
        }
    }
}
