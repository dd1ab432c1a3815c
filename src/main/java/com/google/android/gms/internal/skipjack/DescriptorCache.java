/*
 * Maps each Class to its getName string: the first get stores it, later gets return the stored
 * value, and synchronized lets threads share the map.
 */
package com.google.android.gms.internal.skipjack;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface descriptors of the binders, by class, so each is built once.
 */
public final class DescriptorCache {
  private final Map<Class<?>, String> descriptors = new HashMap<>();

  public final synchronized String get(Class<?> type) {
    String descriptor = descriptors.get(type);
    if (descriptor == null) {
      descriptor = type.getName();
      descriptors.put(type, descriptor);
    }
    return descriptor;
  }
}
