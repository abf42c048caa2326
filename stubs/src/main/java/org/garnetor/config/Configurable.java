package org.garnetor.config;

/**
 * Stand-in for the web-service runtime's configuration holder, handed to a serializer's init.
 */
public interface Configurable {
}
