/*
 * Keeps the stored ticket count and the shown total price in step with the amount field. Empty
 * text shows a price of zero, a valid count shows price times count, and text that cannot be used
 * is replaced with "1".
 */
package pl.melsavo.app.fragments.ldt;

import android.net.ParseException;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.support.MoneyFormat;

import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;

class TicketAmountWatcher implements TextWatcher {

    final LDTNewTicketPreviewFragment fragment;
    final TextView priceView;
    final LDTConnection connection;

    TicketAmountWatcher(LDTNewTicketPreviewFragment fragment, TextView priceView, LDTConnection connection) {
        this.fragment = fragment;
        this.priceView = priceView;
        this.connection = connection;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int n, int n2, int n3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        // Empty text shows zero but leaves the previously stored count unchanged.
        if (charSequence.toString().length() == 0) {
            priceView.setText(MoneyFormat.formatCents(0));
            return;
        }
        try {
            int ticketsAmount = Integer.parseInt(charSequence.toString());
            // The count is stored before the overflow check, but the reset to "1" that follows
            // stores 1 again.
            LDTNewTicketPreviewFragment.setTicketsAmount(fragment, ticketsAmount);
            // Multiplying in long makes overflow detectable; for example, a price of 1250 times 3
            // gives 3750.
            long total = (long) connection.getPrice() * ticketsAmount;
            if (total != (int) total) {
                throw new NumberFormatException();
            }
            int av_price = (int) total;
            priceView.setText(MoneyFormat.formatCents(av_price));
            // Keeps the fragment's product price equal to the displayed total.
            fragment.setProductPrice(av_price);
            return;
        } catch (ParseException | NumberFormatException exception) {
            // Text that fails to parse, including values beyond int range or amounts whose price
            // exceeds int range, is replaced with "1".
            // This re-enters onTextChanged, which then stores 1.
            LDTNewTicketPreviewFragment.getTicketsAmountEditText(fragment).setText("1");
            return;
        }
    }

}
