package org.garnetor.wasp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web-service runtime's registry of components: the component of a name is the
 * one instance of the class of that name, made on first use.
 */
public class Context {

    private static final Map<String, Object> components = new HashMap<>();

    public static synchronized Object getInstance(String name) {
        return components.computeIfAbsent(name, n -> {
            try {
                return Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No component " + n, e);
            }
        });
    }
}
