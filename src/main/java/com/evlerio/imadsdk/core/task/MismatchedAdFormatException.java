/*
 * Is an unchecked exception that carries the JSONException of a failed format parse as its cause.
 */
package com.evlerio.imadsdk.core.task;

import org.json.JSONException;

/**
 * The server's answer is not an ad of the format that was asked for.
 */
public class MismatchedAdFormatException extends RuntimeException {
    public MismatchedAdFormatException(String message, JSONException cause) {
        super(message, cause);
    }
}
