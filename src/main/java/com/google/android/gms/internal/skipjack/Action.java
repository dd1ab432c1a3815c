/*
 * Holds a click's name binding and field values. A null map becomes an immutable empty one, so
 * getFieldValues never returns null, while a map that is given is kept as passed, not copied.
 */
package com.google.android.gms.internal.skipjack;

import java.util.Collections;
import java.util.Map;

/**
 * What a click on an ad element sends: a name binding, or else the field values, as query
 * parameters of the click URL.
 */
public final class Action {
  private final String nameBinding;
  private final Map<String, String> fieldValues;

  public Action(String nameBinding, Map<String, String> fieldValues) {
    this.nameBinding = nameBinding;
    this.fieldValues = fieldValues == null ? Collections.<String, String>emptyMap() : fieldValues;
  }

  public String getNameBinding() {
    return nameBinding;
  }

  public Map<String, String> getFieldValues() {
    return fieldValues;
  }
}
