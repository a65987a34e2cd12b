package app.support;

import java.util.Base64;

/**
 * Base64 text for binary data: server images and texts, and the encrypted preference values.
 */
public abstract class BinaryCodec {

   public static String encode(byte[] data) {
      return Base64.getEncoder().encodeToString(data);
   }

   /**
    * Line breaks in the text are skipped. Throws IllegalArgumentException for text that is not
    * Base64 and NullPointerException for null.
    */
   public static byte[] decode(String text) {
      return Base64.getMimeDecoder().decode(text);
   }
}
