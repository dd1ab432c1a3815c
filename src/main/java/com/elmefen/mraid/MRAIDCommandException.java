/*
 * Checked exception for MRAID command errors; only the message-only constructor also writes a
 * debug log line tagged "mraid", the other constructors just pass their arguments to Exception.
 */
package com.elmefen.mraid;

import com.elmefen.Config;

public class MRAIDCommandException extends Exception {
    public MRAIDCommandException() {
    }

    public MRAIDCommandException(final String message) {
        super(message);
        Config.LogDebug("mraid","error: " +message);
    }

    public MRAIDCommandException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public MRAIDCommandException(final Throwable cause) {
        super(cause);
    }
}
