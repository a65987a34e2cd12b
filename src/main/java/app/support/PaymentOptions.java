/*
 * Turns the providers in a container into Payment entries, each with a numeric type and a label
 * from a string array resource. Callers set the container with the chainable setProvidersContainer
 * before calling buildPayments. Each provider is matched with equals against the shared static
 * PaymentProvider constants. The constructor keeps only the application context.
 */
package app.support;

import android.content.Context;

import java.util.ArrayList;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.Payment;
import pl.melsavo.app.model.pojo.PaymentProvider;
import pl.melsavo.app.model.pojo.PaymentProvidersContainer;
import pl.melsavo.app.utils.Constants;

public class PaymentOptions {
   public static final PaymentProvider sofort = new PaymentProvider("SOFORT");
   public static final PaymentProvider blikProd = new PaymentProvider("BLIK_PROD");
   public static final PaymentProvider blik = new PaymentProvider("BLIK");
   public static final PaymentProvider welrilin = new PaymentProvider("WELRILIN");
   public static final PaymentProvider payU = new PaymentProvider("PAYU");
   public static final PaymentProvider paypal = new PaymentProvider("PAYPAL");
   public static final PaymentProvider mobilTek = new PaymentProvider("MOBILTEK");
   private Context context;
   private PaymentProvidersContainer providersContainer;

   public PaymentOptions(Context context) {
      this.context = context.getApplicationContext();
   }

   /**
    * Returns null without a context or container. The output follows the container's provider
    * order. Unknown providers add nothing, and labels needs at least five entries.
    */
   public ArrayList buildPayments(boolean allowPayU) {
      Context appContext = this.context;
      if (appContext != null) {
         PaymentProvidersContainer container = this.providersContainer;
         if (container != null) {
            String[] labels = appContext.getResources().getStringArray(R.array.payment_session_array);
            ArrayList payments = new ArrayList();

            // BLIK is offered only once, even if both BLIK providers are present
            boolean blikAdded = false;
            boolean isBlik;
            // Each provider is tested against welrilin, sofort, paypal, BLIK and PayU in turn, and
            // the first match adds its entry while continue skips the rest. The type number equals
            // the label index, so sofort becomes Payment(1, labels[1]).
            for(PaymentProvider paymentProvider : container.getPaymentProviders()) {
               if (welrilin.equals(paymentProvider)) {
                  payments.add(new Payment(0, labels[0]));
                  continue;
               }

               if (sofort.equals(paymentProvider)) {
                  payments.add(new Payment(1, labels[1]));
                  continue;
               }

               if (paypal.equals(paymentProvider)) {
                  payments.add(new Payment(4, labels[4]));
                  continue;
               }

               // Once blikAdded is set, later BLIK providers fall through to the PayU test, match
               // nothing and add no entry. For providers BLIK_PROD, BLIK and PAYPAL, the result is
               // types 2 and 4.
               if (!blikAdded) {
                  isBlik = false;
                  if (blikProd.equals(paymentProvider)) {
                     isBlik = true;
                  } else if (blik.equals(paymentProvider)) {
                     isBlik = true;
                  }

                  if (isBlik) {
                     payments.add(new Payment(2, labels[2]));
                     blikAdded = true;
                     continue;
                  }
               }

               // PayU is added only when allowPayU is true, and in that case the left operand
               // already decides the result.
               if (payU.equals(paymentProvider) && (allowPayU || allowPayU && !Constants.firstRun)) {
                  payments.add(new Payment(3, labels[3]));
               }
            }

            return payments;
         }
      }

      return null;
   }

   /**
    * Returns this so the call can be chained into buildPayments; a null container makes
    * buildPayments return null.
    */
   public PaymentOptions setProvidersContainer(PaymentProvidersContainer providersContainer) {
      this.providersContainer = providersContainer;
      return this;
   }
}
