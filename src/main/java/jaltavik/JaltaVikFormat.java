/*
 * Static formatting helpers: display date patterns and price, time and box-label text in
 * Formatter, the pattern for dates sent as request parameters in ApiDates, and an info-page
 * address built from a box QR label.
 */
package jaltavik;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import app.support.MoneyFormat;

public abstract class JaltaVikFormat {

	public static String qrInfoUrl(String qrLabel) {
		return "https://www.boxes.example/iFBS/start/qr_info.php?box="+qrLabel;
	}
	public abstract static class Formatter {
		public static DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
		public static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
		public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		private static DecimalFormat priceFormat = new DecimalFormat("#.00");
		public static String formatTime(String time) {
	    	String result = time.concat(" ").concat("Uhr");
	    	return result;
	    }
	    /**
	     * Returns "" for a null label; otherwise wraps the label in the fixed code text, and with
	     * isBoxNumber prefixes "Box " plus the label's last two characters minus a leading zero,
	     * then two tabs. For "A07" the number part is "7"; a label shorter than two characters
	     * makes substring throw.
	     */
	    public static String boxLabel(String qrLabel, boolean isBoxNumber) {
	    	if (qrLabel == null) {
	    		return "";
	    	}
	    	String qrLabelCode = "(DE*MTD*B*".concat(qrLabel).concat(")");
	    	if (!isBoxNumber) {
	    		return qrLabelCode;
	    	}
	    	String boxNumber = qrLabel.substring(qrLabel.length() - 2);
	    	return "Box ".concat(boxNumber.startsWith("0") && boxNumber.length()>=2 ? boxNumber.substring(1) : boxNumber).concat(" \t\t ").concat(qrLabelCode);
	    }
	    /**
	     * Two decimals, point swapped for a comma, missing leading zero restored: 0.5 gives ".50",
	     * then ",50", then "0,50", followed by a space and the currency symbol.
	     */
	    public static String formatPrice(Double price) {
	    	String priceStr = priceFormat.format(price).replaceAll("\\.", ",");
	    	if (priceStr.startsWith(",")) {
	    		priceStr = "0".concat(priceStr);
	    	}
	    	return priceStr.concat(" ").concat(MoneyFormat.currencySymbol());
	    }
	    
	    /**
	     * Same steps as formatPrice after dividing cents by 100: 1999 gives "19,99" and 5 gives
	     * "0,05".
	     */
	    public static String formatPriceCents(Long value) {
	    	String priceStr = priceFormat.format((1.0* value)/100.0).replaceAll("\\.", ",");
	    	if (priceStr.startsWith(",")) {
	    		priceStr = "0".concat(priceStr);
	    	}
	    	return priceStr.concat(" ").concat(MoneyFormat.currencySymbol());
	    }
	}
	
	public abstract static class ApiDates {
		public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
}
