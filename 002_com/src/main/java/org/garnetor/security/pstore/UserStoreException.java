package org.garnetor.security.pstore;

/**
 * A user store operation that failed; unchecked, as callers of the store's getters don't declare it.
 */
public class UserStoreException extends RuntimeException {

    public UserStoreException(String message) {
        super(message);
    }
}
