/*
 * Builds short debug labels: an object's simple class name, its identity hash in hex, or a
 * continuation label made of its string form plus "@" and that hash.
 */
package app.coroutine;

import continuations.Descriptor;
import coroutines.NamedDescriptor;
import kotlin.Result;

public abstract class DebugStrings {
  public static final String simpleNameOf(Object obj) {
    return obj.getClass().getSimpleName();
  }

  public static final String identityHexOf(Object obj) {
    return Integer.toHexString(System.identityHashCode(obj));
  }

  public static final String toDebugString(Descriptor continuation) {
    // Named descriptors provide their own label.
    if (continuation instanceof NamedDescriptor) {
      return ((NamedDescriptor) continuation).toString();
    }
    Object result;
    try {
      Result.a_2 companion = Result.a;
      result = Result.a(continuation + "@" + identityHexOf(continuation));
    } catch (Throwable exception) {
      Result.a_2 companion2 = Result.a;
      result = Result.a(kotlin.d_2.a(exception));
    }
    Throwable failure = Result.b(result);
    if (failure != null) {
      // The fallback uses getClass().getName(), so it does not depend on the continuation's own
      // toString.
      result = continuation.getClass().getName() + "@" + identityHexOf(continuation);
    }
    return (String) result;
  }
}
