package app.support;

import android.app.Activity;
import android.content.Context;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Texts for accessibility reading and text recognised from speech.
 */
public abstract class SpeechTextUtils {

   /**
    * The best speech recognition result the activity was started with, or null.
    */
   public static String getSpeechText(Context context) {
      if (context instanceof Activity && ((Activity) context).getIntent() != null) {
         ArrayList<String> results = ((Activity) context).getIntent().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
         if (results != null && !results.isEmpty()) {
            return results.get(0);
         }
      }
      return null;
   }

   /**
    * The text as a screen reader should say it: the currency code is read as "zł" and line
    * breaks become pauses. Null stays null.
    */
   public static String toSpeechText(String text) {
      if (text == null) {
         return null;
      }
      return text.replaceAll("PLN", "zł").replaceAll("\\s*\\n+\\s*", ". ");
   }

   public static String toSpeakable(String text) {
      return toSpeechText(text);
   }
}
