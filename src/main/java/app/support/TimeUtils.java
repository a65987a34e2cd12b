/*
 * Provides ticket time helpers: estimating server time, formatting and parsing dates, and
 * rendering elapsed or remaining ticket time into a TextView. syncServerTime starts a thread that
 * fetches the server clock and records it, under the class lock, with the local time of capture.
 * estimateTime then adds the local time elapsed since that capture. Before any sync both values
 * are 0, so the estimate is the current epoch milliseconds.
 */
package app.support;

import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.melsavo.app.model.pojo.TransportTicket;

public abstract class TimeUtils {
   /**
    * serverOffset holds the fetched server time itself rather than a difference; localReference is
    * the local clock at capture.
    */
   private static long serverOffset = 0L;
   private static long localReference = 0L;
   private static long lastSync = 0L;

   public static boolean isStale(long timestamp, long maxAgeMillis) {
      // A timestamp is stale once its calendar day has ended or it is older than maxAgeMillis;
      // with maxAge 3600000, a timestamp two hours old is stale.
      return isPastDay(timestamp) || System.currentTimeMillis() - timestamp > maxAgeMillis;
   }

   public static synchronized long estimateTime() {
      long now = lastSync = System.currentTimeMillis();
      // If the server said 1,000,000 when the local clock read 900,000, then at local 960,000 the
      // estimate is 1,060,000. Math.abs keeps the elapsed part non-negative if the local clock
      // goes back.
      return serverOffset + Math.abs(now - localReference);
   }

   public static long fetchServerTime() {
      long serverTime;
      try {
         try (BufferedReader reader = new BufferedReader(new InputStreamReader((new URL(ServerConfig.getTimeUrl())).openStream()))) {
            // The endpoint must answer with epoch milliseconds on its first line. Any failure,
            // including a null line, a parse error or a network error, falls back to the local
            // clock.
            serverTime = Long.parseLong(reader.readLine().trim());
         }
      } catch (Exception exception) {
         serverTime = System.currentTimeMillis();
      }

      return serverTime;
   }

   public static String formatTimestamp(long timestamp, String format) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timestamp);
      String pattern = format;
      if (format == null) {
         pattern = "yyyy-MM-dd'T'HH:mm:ss";
      }

      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
      // Output is in Europe/Warsaw whatever the device zone; the default locale only affects names
      // such as month words.
      dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
      return dateFormat.format(calendar.getTime());
   }

   public static String formatCalendar(Calendar time, String format) {
      String pattern = format;
      if (format == null) {
         pattern = "yyyy-MM-dd'T'HH:mm:ss";
      }

      SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
      dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
      return dateFormat.format(time.getTime());
   }

   public static void syncServerTime() {
      (new Thread(TimeUtils::runServerTimeSync)).start();
   }

   private static boolean isPastDay(long timestamp) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(timestamp);
      Calendar today = Calendar.getInstance();
      today.clear();
      // Fields 1, 2 and 5 are year, month and day of month, so this is midnight starting the
      // timestamp's day in the default zone; adding one day makes the test pass from the midnight
      // that ends that day.
      today.set(cal.get(1), cal.get(2), cal.get(5));
      today.add(5, 1);
      return System.currentTimeMillis() > today.getTimeInMillis();
   }

   public static Calendar parseDate(String dateString, String format) throws ParseException {
      String pattern = format;
      // Every occurrence of r. is removed before parsing, and parsing uses the device's default
      // zone, unlike the formatters.
      String cleaned = dateString.replace("r.", "");
      if (format == null) {
         pattern = "yyyy-MM-dd'T'HH:mm:ss";
      }

      Date parsed = (new SimpleDateFormat(pattern, Locale.getDefault())).parse(cleaned);
      Calendar cal = Calendar.getInstance();
      cal.setTime(parsed);
      return cal;
   }

   public static void showUsedTime(TransportTicket ticket, long currentTime, TextView timer) {
      // Elapsed time stops at validTo, so an expired ticket shows its full length: validFrom 0,
      // validTo 3,600,000 and currentTime 5,000,000 give 3600 s, shown as 01:00:00.
      long endTime = currentTime > ticket.getValidToTimestamp() ? ticket.getValidToTimestamp() : currentTime;
      long duration = (endTime - ticket.validFromTimestamp) / 1000L;
      long totalMinutes = duration / 60L;
      long totalHours = totalMinutes / 60L;
      long days = totalHours / 24L;
      long hours = totalHours % 24L;
      long minutes = totalMinutes % 60L;
      long seconds = duration % 60L;
      // Clamping covers a currentTime before validFrom, where truncating division gives negative
      // parts and the display becomes 00:00.
      if (0L > days) {
         days = 0L;
      }

      if (0L > hours) {
         hours = 0L;
      }

      if (0L > minutes) {
         minutes = 0L;
      }

      if (0L > seconds) {
         seconds = 0L;
      }

      String usedTime;
      // Leading units appear only when non-zero, so 125 s shows as 02:05 and 90,061 s as
      // 01:01:01:01.
      if (days > 0L) {
         usedTime = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
      } else if (hours > 0L) {
         usedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
      } else {
         usedTime = String.format("%02d:%02d", minutes, seconds);
      }

      if (minutes > 0L || hours > 0L || days > 0L) {
         // -16777216 is 0xFF000000, opaque black, applied once at least a minute has passed.
         timer.setTextColor(-16777216);
      }

      timer.setText(usedTime);
   }

   public static void showRemainingTime(TransportTicket ticket, long currentTime, TextView timer) {
      long remaining = (ticket.getValidToTimestamp() - currentTime) / 1000L;
      long total = (ticket.getValidToTimestamp() - ticket.validFromTimestamp) / 1000L;
      // Remaining is capped at the ticket's full length, so a currentTime before validFrom shows
      // the whole duration; past validTo the parts go negative and clamp to 00:00.
      if (remaining > total) {
         remaining = total;
      }

      long totalMinutes = remaining / 60L;
      long totalHours = totalMinutes / 60L;
      long days = totalHours / 24L;
      long hours = totalHours % 24L;
      long minutes = totalMinutes % 60L;
      long seconds = remaining % 60L;
      if (0L > days) {
         days = 0L;
      }

      if (0L > hours) {
         hours = 0L;
      }

      if (0L > minutes) {
         minutes = 0L;
      }

      if (0L > seconds) {
         seconds = 0L;
      }

      String timeRemaining;
      if (days > 0L) {
         timeRemaining = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);
      } else if (hours > 0L) {
         timeRemaining = String.format("%02d:%02d:%02d", hours, minutes, seconds);
      } else {
         timeRemaining = String.format("%02d:%02d", minutes, seconds);
      }

      // Turns black once more than 10 seconds have gone: a 600 s ticket with 589 s left passes,
      // since 590 > 589.
      if (total - 10L > remaining) {
         timer.setTextColor(-16777216);
      }

      timer.setText(timeRemaining);
   }

   private static final void runServerTimeSync() {
      long fetched = fetchServerTime();
      // The network fetch runs outside the lock so estimateTime is not blocked, and the server
      // value and the local capture time are written together inside it.
      synchronized (TimeUtils.class) {
         serverOffset = fetched;
         lastSync = localReference = System.currentTimeMillis();
         lastSync = serverOffset + Math.abs(0L);
      }
   }
}
