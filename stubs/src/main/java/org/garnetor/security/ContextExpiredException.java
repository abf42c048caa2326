package org.garnetor.security;

/**
 * Stand-in for the web-service runtime's exception: thrown by its client proxies when the
 * security context of a remote call has expired; the call may be made again.
 */
public class ContextExpiredException extends RuntimeException {

    public ContextExpiredException(String message) {
        super(message);
    }
}
