/*
 * Accepts 1 to 9 digits after trimming; signs, separators, spaces inside and null fail with the
 * number message.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * A whole number (digits only).
 */
public class NumberValidator implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // Nine digits at most keeps every accepted value within int range for callers that parse
        // it.
        if (value == null || !value.trim().matches("[0-9]{1,9}")) {
            throw new ValidationException(context.getString(R.string.validation_number));
        }
    }
}
