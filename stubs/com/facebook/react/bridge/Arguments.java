// Stand-in for React Native's bridge (the native runtime cannot run here): converts between plain
// Java maps and lists (as JS values arrive) and the bridge's maps and arrays.
package com.facebook.react.bridge;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Arguments {
  private Arguments() {}

  public static WritableNativeMap createMap() {
    return new WritableNativeMap();
  }

  /** Nested Java maps and lists become bridge maps and arrays. */
  public static WritableNativeMap makeNativeMap(Map<String, ?> map) {
    WritableNativeMap nativeMap = new WritableNativeMap();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      nativeMap.values.put(entry.getKey(), toNative(entry.getValue()));
    }
    return nativeMap;
  }

  public static WritableNativeArray makeNativeArray(List<?> list) {
    WritableNativeArray array = new WritableNativeArray();
    for (Object value : list) array.values.add(toNative(value));
    return array;
  }

  @SuppressWarnings("unchecked")
  private static Object toNative(Object value) {
    if (value instanceof Map) return makeNativeMap((Map<String, ?>) value);
    if (value instanceof List) return makeNativeArray((List<?>) value);
    return value;
  }

  static Object toPlain(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : ((ReadableArray) value).values) list.add(toPlain(item));
      return list;
    }
    return value;
  }

  /** Strings, booleans, numbers and nested maps; a null map gives null. */
  public static Bundle toBundle(ReadableMap map) {
    if (map == null) return null;
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : map.values.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof String) bundle.putString(entry.getKey(), (String) value);
      else if (value instanceof Boolean) bundle.putBoolean(entry.getKey(), (Boolean) value);
      else if (value instanceof Number) bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
      else if (value instanceof ReadableMap) bundle.putBundle(entry.getKey(), toBundle((ReadableMap) value));
    }
    return bundle;
  }
}
