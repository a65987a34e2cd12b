package app.support;

import java.nio.charset.Charset;

/**
 * Builds a CDATA section from text after round-tripping it through UTF-8 and stripping symbol
 * characters and punctuation such as quotes, slashes, angle brackets, equals and percent signs.
 */
public abstract class CdataUtils {
   private static final Charset UTF8 = Charset.forName("UTF-8");

   public static String wrapCdata(String text) {
      String result;
      // Any input containing the word CDATA yields an empty string instead of a wrapped section.
      if (text.contains("CDATA")) {
         result = "";
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("<![CDATA[");
         result = normalizeUtf8(text);
         String cleaned = result.replaceAll("\\p{So}+", "").replaceAll("[\\\\/:*?\"<>|]", "").replaceAll("=", "").replaceAll("\\*", "").replaceAll(">", "").replaceAll("<", "").replaceAll("\\\\", "").replaceAll("'", "").replaceAll("\"", "").replaceAll("%", "").replaceAll("/", "");
         builder.append(cleaned);
         builder.append("]]>");
         result = builder.toString();
      }

      return result;
   }

   public static String normalizeUtf8(String text) {
      Charset charset = UTF8;
      // Characters UTF-8 cannot encode, such as unpaired surrogates, come back replaced.
      text = charset.decode(charset.encode(text)).toString();
      return text;
   }
}
