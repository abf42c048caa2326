package org.ixretia.security.perm;

/**
 * Access to an access control list ("perm": who is granted what): action bits 1 read, 2 modify.
 */
public final class ACLPermission extends ActionBitsPermission {

    public ACLPermission(String name, int actions) {
        super(name, actions);
    }
}
