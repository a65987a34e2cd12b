/*
 * Keeps the app's language code and tag in static fields, both Polish by default. initLanguage
 * takes the stored user choice or the device locale and maps anything other than de, pl, en or uk
 * to English. It then calls setLanguage, which updates the resource configuration, stores the code
 * in encrypted preferences and refreshes the preference keys. The tag changes only through
 * setLanguageTag.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

public abstract class LocaleUtils {
   private static String language = "pl";
   private static String languageTag = "pl-PL";

   public static String getLanguage() {
      return language;
   }

   public static String getLanguageTag() {
      return languageTag;
   }

   public static Locale getLocale() {
      return new Locale(language);
   }

   public static String getLanguageSuffix() {
      return "_" + language;
   }

   public static synchronized void initLanguage(Context context) {
      PreferenceStore store = new EncryptedPreferenceStore(context);
      if (store.contains(PreferenceStore.userLanguageKey)) {
         Resources resources = context.getResources();
         resources.getDisplayMetrics();
         Configuration configuration = resources.getConfiguration();
         // If no value is stored under the key, the device locale's language serves as the
         // default.
         language = store.getString(PreferenceStore.userLanguageKey, configuration.locale.getLanguage());
      } else {
         Resources resources = context.getResources();
         resources.getDisplayMetrics();
         language = resources.getConfiguration().locale.getLanguage();
      }

      // Unsupported languages fall back to English
      if (!language.equals("de") && !language.equals("pl") && !language.equals("en") && !language.equals("uk")) {
         language = "en";
      }

      setLanguage(context, language);
   }

   public static void setLanguage(Context context, String newLanguage) {
      language = newLanguage;
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      Configuration configuration = context.getResources().getConfiguration();
      // The locale is applied to the resources' configuration and pushed back with
      // updateConfiguration, so later resource lookups through this context use the new language.
      configuration.setLocale(new Locale(language));
      context.getResources().updateConfiguration(configuration, displayMetrics);
      PreferenceStore store = new EncryptedPreferenceStore(context);
      // Persisting the code lets the next initLanguage find it; refreshUserKeys runs after the
      // write.
      store.putString(PreferenceStore.userLanguageKey, newLanguage);
      PreferenceStore.refreshUserKeys();
   }

   public static void setLanguageTag(String tag) {
      languageTag = tag;
   }
}
