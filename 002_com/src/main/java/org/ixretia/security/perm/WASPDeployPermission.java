package org.ixretia.security.perm;

import java.security.BasicPermission;

/**
 * The right to deploy services.
 */
public final class WASPDeployPermission extends BasicPermission {

    public WASPDeployPermission() {
        super("deploy");
    }
}
