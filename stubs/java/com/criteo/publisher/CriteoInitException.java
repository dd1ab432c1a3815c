/* A stand-in for the Criteo publisher SDK CriteoInitException (not served by any registry): no bidding here, so it is the exception only. */
package com.criteo.publisher;

public class CriteoInitException extends Exception {
    public CriteoInitException(String message) { super(message); }
}
