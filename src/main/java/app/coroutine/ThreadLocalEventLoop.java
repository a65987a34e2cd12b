/*
 * Keeps one EventLoop per thread in a ThreadLocal, created lazily on that thread's first
 * currentEventLoop call. setEventLoop and resetEventLoop affect only the calling thread, and after
 * a reset the next call builds a fresh loop.
 */
package app.coroutine;

import app.coroutines.Symbol;
import coroutines.ThreadLocalFactory;

public final class ThreadLocalEventLoop {

  public static final ThreadLocalEventLoop INSTANCE = new ThreadLocalEventLoop();
  private static final ThreadLocal eventLoop = ThreadLocalFactory.create(new Symbol("ThreadLocalEventLoop"));

  private ThreadLocalEventLoop() {
  }

  public final EventLoop currentEventLoop() {
    ThreadLocal threadLocal = eventLoop;
    EventLoop it = (EventLoop) threadLocal.get();
    if (it == null) {
      it = ThreadLocals.createEventLoop();
      threadLocal.set(it);
    }

    return (EventLoop) it;
  }

  public final void resetEventLoop() {
    eventLoop.set((Object) null);
  }


  public final void setEventLoop(EventLoop eventLoop) {
    ThreadLocalEventLoop.eventLoop.set(eventLoop);
  }
}
