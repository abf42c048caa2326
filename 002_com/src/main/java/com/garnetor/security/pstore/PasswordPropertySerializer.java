/*
 * Converts string property values to and from UTF-8 bytes through one shared, stateless instance.
 */
package com.garnetor.security.pstore;

import java.nio.charset.StandardCharsets;

import org.garnetor.security.pstore.PropertySerializer;

/**
 * Serializer of string properties (passwords, names, filters): UTF-8 bytes.
 */
public class PasswordPropertySerializer implements PropertySerializer {

    private static final PasswordPropertySerializer INSTANCE = new PasswordPropertySerializer();

    public static PasswordPropertySerializer getInstance() {
        return INSTANCE;
    }

    public byte[] encode(Object value) {
        // The cast means a non-String value throws ClassCastException, and a null value throws
        // NullPointerException.
        return ((String) value).getBytes(StandardCharsets.UTF_8);
    }

    public Object decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
