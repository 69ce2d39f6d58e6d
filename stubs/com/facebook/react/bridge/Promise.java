// Stand-in for React Native's bridge (the native runtime cannot run here): a promise that JS awaits.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(Throwable throwable);
}
