// Stand-in for React Native's bridge (the native runtime cannot run here): an array written for JS.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableArray {
  public void pushString(String value) {
    values.add(value);
  }
}
