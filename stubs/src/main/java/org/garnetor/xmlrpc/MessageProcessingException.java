package org.garnetor.xmlrpc;

/**
 * Stand-in for the web-service runtime's exception: a received message that can't be read.
 */
public class MessageProcessingException extends Exception {

    public MessageProcessingException(String message) {
        super(message);
    }

    public MessageProcessingException(Throwable cause) {
        super(cause);
    }
}
