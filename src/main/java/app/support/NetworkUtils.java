/*
 * Reports whether the activity's active network offers one of a fixed set of transports.
 * isNetworkAvailable fetches the connectivity service and gives false when it is missing.
 * hasNetworkTransport reads the active network's capabilities and returns true if any of transport
 * codes 0, 1, 3, 4 or 5 is present.
 */
package app.support;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public abstract class NetworkUtils {
   private static boolean hasNetworkTransport(ConnectivityManager manager) {
      NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
      boolean result;
      // Capabilities are null when there is no active network, and that case counts as offline.
      if (capabilities != null) {
         if (!capabilities.hasTransport(0)) {
            if (!capabilities.hasTransport(1)) {
               if (!capabilities.hasTransport(3)) {
                  if (!capabilities.hasTransport(4)) {
                     if (!capabilities.hasTransport(5)) {
                        result = false;
                     } else {
                        result = true;
                     }
                  } else {
                     result = true;
                  }
               } else {
                  result = true;
               }
            } else {
               result = true;
            }
         } else {
            result = true;
         }
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isNetworkAvailable(Activity activity) {
      ConnectivityManager manager = (ConnectivityManager)activity.getSystemService("connectivity");
      boolean available;
      // A missing connectivity service is treated as offline rather than raising an error.
      if (manager == null) {
         available = false;
      } else {
         available = hasNetworkTransport(manager);
      }

      return available;
   }
}
