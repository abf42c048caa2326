package org.garnetor.xmlrpc;

/**
 * Stand-in for the web-service runtime's exception: a message that can't be written.
 */
public class MessageCreatingException extends Exception {

    public MessageCreatingException(String message) {
        super(message);
    }

    public MessageCreatingException(Throwable cause) {
        super(cause);
    }
}
