/*
 * Rejects null and any value shorter than minLength characters, with a message that includes the
 * minimum.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

public class MinLengthValidator implements Validator {
    private final int minLength;

    public MinLengthValidator(int minLength) {
        this.minLength = minLength;
    }

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // Unlike the max check, null fails here. A minLength of 0 accepts every non-null value,
        // including the empty one.
        if (value == null || value.length() < minLength) {
            throw new ValidationException(context.getString(R.string.validation_min_length, minLength));
        }
    }
}
