/*
 * Rejects a value longer than maxLength characters, with a message that includes the limit. Null
 * input is accepted.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

public class MaxLengthValidator implements Validator {
    private final int maxLength;

    public MaxLengthValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // Null and empty values pass. With maxLength 10, an 11-character value fails and a
        // 10-character value passes.
        if (value != null && value.length() > maxLength) {
            throw new ValidationException(context.getString(R.string.validation_max_length, maxLength));
        }
    }
}
