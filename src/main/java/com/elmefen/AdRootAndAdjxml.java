/*
 * Immutable pair of an adjxml string and an ad-root value of any type, both fixed by the
 * constructor.
 */
package com.elmefen;

public class AdRootAndAdjxml<T> {
  private final String adjxmlValue;
  private final T adrootValue;

  public AdRootAndAdjxml(String adjxmlValue, T adrootValue) {
    this.adjxmlValue  = adjxmlValue;
    this.adrootValue  = adrootValue;
  }

  public String getAdjxmlValue() { return adjxmlValue; }

  public T getAdrootValue() { return adrootValue; }
}
