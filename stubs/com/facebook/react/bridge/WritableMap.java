/* Stand-in for React Native. */
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A plain HashMap here, so tests compare it with Map.of; in React Native, WritableMap is an
 * interface.
 */
public class WritableMap extends HashMap<String, Object> {

  public void putString(String key, String value) {
    put(key, value);
  }

  public void putInt(String key, int value) {
    put(key, value);
  }
}
