package org.garnetor.security.pstore;

/**
 * Turns a user property's value into bytes and back.
 */
public interface PropertySerializer {

    byte[] encode(Object value);

    Object decode(byte[] data);
}
