/*
 * Checks that a value is a whole number no smaller than the bound given at construction; the digit
 * check runs first, so only well-formed numbers are parsed and compared.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

public class MinValueValidator implements Validator {
    private final int minValue;

    public MinValueValidator(int minValue) {
        this.minValue = minValue;
    }

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // The 1–9 digit rule here ensures parseInt below never throws or overflows: the largest
        // allowed value, 999999999, fits in an int.
        new NumberValidator().validate(context, value);
        if (Integer.parseInt(value.trim()) < minValue) {
            // The message gets the bound inserted, so the user sees which minimum was missed.
            throw new ValidationException(context.getString(R.string.validation_min_value, minValue));
        }
    }
}
