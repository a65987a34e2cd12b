package app.coroutine;

import kotlin.coroutines.d_2;

/**
 * Exposes the coroutine context that an object runs in.
 */
public interface ContextHolder {

  public d_2 getContext();
}
