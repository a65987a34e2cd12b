/*
 * Decodes length random bytes as UTF-8; invalid sequences become replacement characters, so the
 * string length may differ.
 */
package app.support;

import java.nio.charset.Charset;
import java.util.Random;

public abstract class RandomStrings {
   public static String randomString(int length) {
      byte[] bytes = new byte[length];
      (new Random()).nextBytes(bytes);
      return new String(bytes, Charset.forName("UTF-8"));
   }
}
