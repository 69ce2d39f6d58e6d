// Stand-in for React Native's bridge (the native runtime cannot run here): a map from JS, backed by a
// plain Java map. A missing key reads as null.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableMap {
  protected final HashMap<String, Object> values = new HashMap<>();

  public String getString(String name) {
    return (String) values.get(name);
  }

  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) values.get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) values.get(name);
  }

  /** Nested maps and arrays become plain HashMaps and ArrayLists. */
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      map.put(entry.getKey(), Arguments.toPlain(entry.getValue()));
    }
    return map;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
