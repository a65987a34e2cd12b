package validation;

import android.content.Context;

import pl.melsavo.app.exceptions.ValidationException;

/**
 * Checks one input value; a failure carries the text to show on the field.
 */
public interface Validator {

    void validate(Context context, String value) throws ValidationException;
}
