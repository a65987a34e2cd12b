/*
 * Rejects a missing value, or one that is blank after trimming, with the "required" message; a
 * text of only spaces counts as empty.
 */
package validation;

import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

public class NonEmptyValidator implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        if (value == null || value.trim().isEmpty()) {
            throw new ValidationException(context.getString(R.string.validation_required));
        }
    }
}
