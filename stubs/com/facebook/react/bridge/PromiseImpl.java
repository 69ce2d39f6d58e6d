// Stand-in for React Native's bridge (the native runtime cannot run here): the promise that the
// bridge hands a native method. Like the bridge's, it settles once; later calls are ignored.
package com.facebook.react.bridge;

import java.util.function.BiConsumer;

public class PromiseImpl implements Promise {
  private final BiConsumer<Object, String> onSettled;
  private boolean settled;

  /** onSettled gets (value, null) when resolved and (null, message) when rejected. */
  public PromiseImpl(BiConsumer<Object, String> onSettled) {
    this.onSettled = onSettled;
  }

  private synchronized boolean settle() {
    boolean first = !settled;
    settled = true;
    return first;
  }

  @Override
  public void resolve(Object value) {
    if (settle()) onSettled.accept(value, null);
  }

  @Override
  public void reject(String code, String message) {
    if (settle()) onSettled.accept(null, message);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", String.valueOf(throwable));
  }
}
