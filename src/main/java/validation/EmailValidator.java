/*
 * Rejects null, or any value whose trimmed text does not match Android's EMAIL_ADDRESS pattern, by
 * throwing a localized ValidationException.
 */
package validation;

import android.content.Context;
import android.util.Patterns;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

public class EmailValidator implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        // Surrounding spaces are ignored by the pattern check.
        if (value == null || !Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()) {
            throw new ValidationException(context.getString(R.string.validation_email));
        }
    }
}
