/*
 * Unchecked, with a fixed message; it carries no zone or limit values.
 */
package com.evlerio.imadsdk.internal.exception;

/**
 * Handed to AdLoadCallback.adFailed when a zone has asked for more ads than the rate limit allows.
 */
public class RateLimitException extends RuntimeException {
    public RateLimitException() {
        super("Ad request rate limit reached");
    }
}
