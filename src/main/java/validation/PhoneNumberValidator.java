/*
 * Accepts a trimmed value of 9 to 15 digits with an optional leading "+"; spaces, dashes or
 * brackets inside the number fail.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * Digits with an optional leading "+", 9 to 15 digits long.
 */
public class PhoneNumberValidator implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // For example, "+48123456789" passes with 11 digits, while "123 456 789" fails because of
        // its inner spaces.
        if (value == null || !value.trim().matches("\\+?[0-9]{9,15}")) {
            throw new ValidationException(context.getString(R.string.validation_phone));
        }
    }
}
