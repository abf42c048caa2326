package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * A date or time value that is malformed or out of range.
 */
public class DateTimeException extends Exception {

    public DateTimeException(String message) {
        super(message);
    }
}
