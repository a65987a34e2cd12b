package app.coroutine;

import kotlin.coroutines.d_2;

public interface ThreadContextElement extends d_2.b_2 {
  /**
   * The value returned here is passed back as oldState to restoreThreadContext.
   */
  public abstract Object updateThreadContext(d_2 context);

  public abstract void restoreThreadContext(d_2 context, Object oldState);
}
