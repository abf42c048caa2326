package org.ixretia.security.perm;

/**
 * Access to a part of the PStore ("userstore", "keystore"): action bits 1 read, 2 modify.
 */
public final class PStorePermission extends ActionBitsPermission {

    public PStorePermission(String name, int actions) {
        super(name, actions);
    }
}
