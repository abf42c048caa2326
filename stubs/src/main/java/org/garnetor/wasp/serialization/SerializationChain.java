package org.garnetor.wasp.serialization;

/**
 * Stand-in for the web-service runtime's chain of serializers, the next to hand a value to.
 */
public interface SerializationChain {
}
