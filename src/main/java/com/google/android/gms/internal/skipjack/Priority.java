/*
 * Request priority levels. The numbers rise as the names fall: HIGH is 1, MED is 2 and LOW is 3.
 */
package com.google.android.gms.internal.skipjack;

public enum Priority {
  LOW(3),
  MED(2),
  HIGH(1);

  public final int priority;

  private Priority(int priority) {
    this.priority = priority;
  }
}
