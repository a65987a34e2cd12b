/*
 * Builds payment type entries from the pref_paymentTypeOption string array and returns null
 * without a context. With Constants.firstRun set it offers types 1, 4 and 7. Otherwise it offers
 * types 1, 3 and 4, plus 6 when Constants.verbose is set and 2 when Constants.disabledFeature is
 * set.
 */
package app.support;

import android.content.Context;

import java.util.ArrayList;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.Payment;
import pl.melsavo.app.utils.Constants;

public abstract class PaymentTypes {
   public static ArrayList buildPaymentTypes(Context context) {
      if (context == null) {
         return null;
      } else {
         String[] options = context.getResources().getStringArray(R.array.pref_paymentTypeOption);
         ArrayList payments = new ArrayList();
         if (Constants.firstRun) {
            payments.add(new Payment(1, options[0]));
            payments.add(new Payment(4, options[4]));
            // Type 7 reuses label index 1, the label type 3 gets in the other branch; both
            // branches need at least five labels.
            payments.add(new Payment(7, options[1]));
         } else {
            payments.add(new Payment(1, options[0]));
            payments.add(new Payment(3, options[1]));
            if (Constants.verbose) {
               payments.add(new Payment(6, options[2]));
            }

            if (Constants.disabledFeature) {
               payments.add(new Payment(2, options[3]));
            }

            payments.add(new Payment(4, options[4]));
         }

         return payments;
      }
   }
}
