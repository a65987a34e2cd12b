/*
 * Keeps the server base URL, an optional override and a language suffix in static fields.
 * initBaseUrl sets the base URL, then applyEnvironment derives the suffix and Constants.firstRun
 * from it and calls Constants.refreshDeviceId. setBaseUrl stores a URL in encrypted preferences
 * and reruns initBaseUrl. getBaseUrl and getTimeUrl prefer the override when set.
 */
package app.support;

import android.content.Context;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import pl.melsavo.app.utils.Constants;

public abstract class ServerConfig {

   private static String baseUrl = "https://transit-pl.example/sgtw/";

   /**
    * suffix stays null until applyEnvironment has run once.
    */
   private static String suffix;

   private static String overrideUrl;

   private static void applyEnvironment() {
      // Only an exact match with the alternate host selects _de and sets firstRun; any other
      // string, even one differing by a trailing slash, selects _pl.
      if(baseUrl.equals("https://transit-de.example/sgtw/")) {
         suffix = "_de";
         Constants.firstRun = true;
      } else {
         suffix = "_pl";
         Constants.firstRun = false;
      }

      Constants.refreshDeviceId();
   }

   public static String getSuffix() {
      return suffix;
   }

   public static String getBaseUrl() {
      return overrideUrl != null ? overrideUrl : baseUrl;
   }

   public static String getTimeUrl() {
      // An override moves the time endpoint with the server; otherwise it is picked by firstRun.
      if (overrideUrl != null) {
         return overrideUrl + "time.jsp";
      }
      return Constants.firstRun ? "https://transit-de.example/sgtw/time.jsp" : "https://transit-pl.example/sgtw/time.jsp";
   }

   public static synchronized void initBaseUrl(Context context) {
      EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
      // Both branches use the same server, regardless of the stored URL
      if (encryptedPreferenceStore.contains(PreferenceStore.sgtwUrlKey)) {
         baseUrl = "https://transit-pl.example/sgtw/";
      } else {
         baseUrl = "https://transit-pl.example/sgtw/";
      }

      applyEnvironment();
   }

   public static void setBaseUrl(Context context, String sgtwUrl) {
      baseUrl = sgtwUrl;
      new EncryptedPreferenceStore(context).putString(PreferenceStore.sgtwUrlKey, sgtwUrl);
      initBaseUrl(context);
   }

   public static void setOverrideUrl(String overrideUrl) {
      ServerConfig.overrideUrl = overrideUrl;
   }

}
