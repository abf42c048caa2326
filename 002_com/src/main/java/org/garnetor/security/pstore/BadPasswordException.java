package org.garnetor.security.pstore;

/**
 * The password given does not open what it was asked to.
 */
public class BadPasswordException extends Exception {

    public BadPasswordException(String message) {
        super(message);
    }
}
