package validation;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;

/**
 * A positive amount with at most two decimals ("." or ","), e.g. "1.00" or "12,5".
 */
public class AmountValidator implements Validator {

    @Override
    public void validate(Context context, String value) throws ValidationException {
        toCents(context, value);
    }

    /**
     * Validates the field's text and returns the amount in cents ("1.00" gives 100).
     */
    public Integer validateAmount(Context context, EditText amountText) throws ValidationException {
        return toCents(context, amountText.getText().toString());
    }

    private static int toCents(Context context, String value) throws ValidationException {
        String text = value == null ? "" : value.trim().replace(',', '.');
        if (!text.matches("[0-9]{1,7}(\\.[0-9]{1,2})?") || new BigDecimal(text).signum() <= 0) {
            throw new ValidationException(context.getString(R.string.validation_amount));
        }
        return new BigDecimal(text).movePointRight(2).intValue();
    }
}
