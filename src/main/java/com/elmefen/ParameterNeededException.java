/*
 * Unchecked exception with a fixed message, so callers of update() need not declare or catch it.
 */
package com.elmefen;

/**
 * Thrown by a handler's update() form that cannot build its request without parameters.
 */
public class ParameterNeededException extends RuntimeException {
    public ParameterNeededException() {
        super("This handler needs parameters: call update with them");
    }
}
