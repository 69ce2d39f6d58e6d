// Stand-in for React Native's bridge (the native runtime cannot run here): an array from JS, backed by
// a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray {
  protected final ArrayList<Object> values = new ArrayList<>();

  public int size() {
    return values.size();
  }

  public ReadableType getType(int index) {
    return ReadableType.of(values.get(index));
  }

  public String getString(int index) {
    return (String) values.get(index);
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
