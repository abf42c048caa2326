package org.garnetor.util;

/**
 * Carries a checked exception through callers that don't declare it.
 */
public class RuntimeWrappedException extends RuntimeException {

    public RuntimeWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
