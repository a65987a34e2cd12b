/*
 * Picks, once at class load, the Delay handed out by getDelay: the loaded main dispatcher if the
 * kotlinx.coroutines.main.delay system property is true and that dispatcher is present and
 * implements Delay, else DefaultDelay.INSTANCE.
 */
package app.coroutine;

import coroutines.MainDispatcherChecks;
import coroutines.SystemProperties;

public abstract class DelayProvider {
  private static final boolean mainDelayEnabled;
  private static final Delay delay;

  public static final Delay getDelay() {
    return delay;
  }

  private static final Delay createDelay() {
    if (!mainDelayEnabled)
      return DefaultDelay.INSTANCE;
    MainDispatcherSource it = MainDispatcherLoader.load();
    if (!((MainDispatcherChecks.isMissing(it))) && it instanceof Delay) {
      return (Delay) it;
    }
    return DefaultDelay.INSTANCE;
  }

  static {
    // Must be assigned before createDelay runs, because createDelay reads this flag.
    mainDelayEnabled = SystemProperties.getBoolean("kotlinx.coroutines.main.delay", false);
    delay = createDelay();
  }
}
