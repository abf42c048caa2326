package org.garnetor.security;

import java.security.Principal;
import java.util.Objects;

/**
 * A user known by name; two are equal when their names are.
 */
public class WASPPrincipal implements Principal {

    private final String name;

    public WASPPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof WASPPrincipal && Objects.equals(name, ((WASPPrincipal) o).name);
    }

    public int hashCode() {
        return Objects.hashCode(name);
    }

    public String toString() {
        return name;
    }
}
