/*
 * Lists the operations for reading and changing the permissions granted per principal and those
 * held per role; UpdateablePolicy implements it. In that implementation, the boolean results of
 * the add and remove methods tell whether anything changed.
 */
package org.ixretia.wasp.admin;

import java.security.AccessControlException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Iterator;

import org.ixretia.security.policy.PrincipalEntries;

/**
 * The policy management service: grants by principal and roles, read and updated remotely.
 */
public interface PolicyManagement {

    boolean isUpdatable();

    void addPermissions(CodeSource cs, Principal principal, PermissionCollection collection) throws AccessControlException;

    boolean addPermission(CodeSource cs, Principal principal, Permission permission) throws AccessControlException;

    boolean removePermission(CodeSource cs, Principal principal, Permission permission) throws AccessControlException;

    PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal) throws AccessControlException;

    /**
     * With roleInheritted true, the role named like the principal is joined in; in
     * UpdateablePolicy the two-argument form is this call with false.
     */
    PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal, boolean roleInheritted) throws AccessControlException;

    PrincipalEntries getPrincipalEntries(Permission perm) throws AccessControlException;

    PrincipalEntries getPrincipalEntries() throws AccessControlException;

    boolean isRoleManager();

    Iterator getRoleNames();

    boolean addPermissionToRole(String roleName, Permission permission);

    boolean removePermissionFromRole(String roleName, Permission permission);

    PermissionCollection getRolePermissions(String roleName);
}
