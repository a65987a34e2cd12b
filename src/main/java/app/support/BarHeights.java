package app.support;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Status- and navigation-bar heights as last reported by the window insets (0 until then).
 * Observers are called on each change, and a height observer also at once when the height is
 * already known. Used on the main thread only.
 */
public abstract class BarHeights {
   private static int statusBarHeight;
   private static int navigationBarHeight;
   private static final List<Function1<Integer, Unit>> statusObservers = new ArrayList<>();
   private static final List<Function1<Integer, Unit>> navigationObservers = new ArrayList<>();
   private static final List<Function1<Integer, Unit>> layoutObservers = new ArrayList<>();

   public static void setStatusBarHeight(int height) {
      if (height != statusBarHeight) {
         statusBarHeight = height;
         notify(statusObservers, height);
         notify(layoutObservers, height);
      }
   }

   public static void setNavigationBarHeight(int height) {
      if (height != navigationBarHeight) {
         navigationBarHeight = height;
         notify(navigationObservers, height);
         notify(layoutObservers, height);
      }
   }

   public static void onStatusBarHeight(Function1<Integer, Unit> observer) {
      statusObservers.add(observer);
      if (statusBarHeight > 0) observer.invoke(statusBarHeight);
   }

   public static void onNavigationBarHeight(Function1<Integer, Unit> observer) {
      navigationObservers.add(observer);
      if (navigationBarHeight > 0) observer.invoke(navigationBarHeight);
   }

   /**
    * Called with the new height whenever either bar height changes.
    */
   public static void observeContentLayout(Function1<Integer, Unit> observer) {
      layoutObservers.add(observer);
   }

   private static void notify(List<Function1<Integer, Unit>> observers, int height) {
      for (Function1<Integer, Unit> observer : new ArrayList<>(observers)) {
         observer.invoke(height);
      }
   }
}
