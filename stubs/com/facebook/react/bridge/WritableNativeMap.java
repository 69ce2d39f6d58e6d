// Stand-in for React Native's bridge (the native runtime cannot run here): a map written for JS.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableMap {
  public void putString(String key, String value) {
    values.put(key, value);
  }

  public void putMap(String key, ReadableMap value) {
    values.put(key, value);
  }
}
