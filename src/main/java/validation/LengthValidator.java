/*
 * Fails null input and any length other than the configured one, with a message naming the
 * required length.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * The value must have exactly the given length.
 */
public class LengthValidator implements Validator {
    private final int length;

    public LengthValidator(int length) {
        this.length = length;
    }

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // The length is counted without trimming. With length 4, "123" and "12345" fail, while "
        // 123" passes.
        if (value == null || value.length() != length) {
            throw new ValidationException(context.getString(R.string.validation_length, length));
        }
    }
}
