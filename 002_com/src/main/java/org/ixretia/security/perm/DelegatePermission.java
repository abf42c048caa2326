package org.ixretia.security.perm;

import java.security.BasicPermission;

/**
 * The right to act for the named target; whoever holds one owns the security administration.
 */
public final class DelegatePermission extends BasicPermission {

    public DelegatePermission(String target) {
        super(target);
    }
}
