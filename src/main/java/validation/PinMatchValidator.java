/*
 * Compares a PIN with its repetition exactly, with no trimming and case-sensitive; a null PIN
 * fails even when the repetition is null too.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * The PIN and its repetition must be equal.
 */
public class PinMatchValidator {

    /**
     * This class does not implement Validator, since it needs two values rather than one.
     */
    public void validate(Context context, String pin, String repeated) throws ValidationException {
        if (pin == null || !pin.equals(repeated)) {
            throw new ValidationException(context.getString(R.string.validation_pin_mismatch));
        }
    }
}
