package org.garnetor.security.pstore;

/**
 * A key store operation that failed.
 */
public class KeyStoreException extends Exception {

    public KeyStoreException(String message) {
        super(message);
    }

    public KeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
