/*
 * Formats cents as a two-decimal amount plus a currency symbol chosen by Constants.firstRun (euro
 * when set, PLN otherwise). For example, 1250 gives 12.50 €, with the separator taken from the
 * default locale.
 */
package app.support;

import pl.melsavo.app.utils.Constants;

public abstract class MoneyFormat {
   public static String formatCents(int cents) {
      return String.format("%.2f %s", cents / 100.0D, currencySymbol());
   }

   public static String formatCents(Long cents) {
      return String.format("%.2f %s", cents / 100.0D, currencySymbol());
   }

   public static String currencySymbol() {
      String symbol;
      if (Constants.firstRun) {
         symbol = "€";
      } else {
         symbol = "PLN";
      }

      return symbol;
   }
}
