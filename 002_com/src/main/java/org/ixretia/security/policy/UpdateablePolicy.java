/*
 * Grants and roles are lists of permissions in two maps. Adding skips any permission already in
 * the list by equals, and removing a principal's last grant drops that principal from the grant
 * map. Queries copy those lists into a new Permissions, so callers never hold the stored lists.
 * getPermissions, which WaspSecurity checks against, joins each principal's own grants with the
 * role named like that principal. The CodeSource arguments are never read, and getUpdateablePolicy
 * hands out one shared instance, made lazily on an empty HashMap.
 */
package org.ixretia.security.policy;

import java.security.AccessControlException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.ixretia.wasp.admin.PolicyManagement;

/**
 * The program's local policy: permissions granted by principal, held in the map it is made with,
 * and roles, named permission sets. A principal inherits the role named like it. Code sources
 * are not told apart.
 */
public class UpdateablePolicy implements PolicyManagement {

    /**
     * Set only by getUpdateablePolicy; instances made with the constructor are separate from it.
     */
    private static UpdateablePolicy policy;

    private final Map<Principal, List<Permission>> grants;
    private final Map<String, List<Permission>> roles = new HashMap<>();

    public UpdateablePolicy(Map grants) {
        // The caller's map is used as given, so changes made through it show in this policy.
        this.grants = grants;
    }

    /**
     * The policy the program uses.
     */
    public static synchronized UpdateablePolicy getUpdateablePolicy() {
        if (policy == null) {
            policy = new UpdateablePolicy(new HashMap());
        }
        return policy;
    }

    /**
     * What the subject's principals are granted, their roles' permissions included.
     */
    public synchronized PermissionCollection getPermissions(Subject subject, CodeSource codeSource) {
        Permissions result = new Permissions();
        // A subject with no principals gets an empty collection, which implies nothing.
        for (Principal principal : subject.getPrincipals()) {
            Collections.list(getPrincipalPermissions(codeSource, principal, true).elements()).forEach(result::add);
        }
        return result;
    }

    public boolean isUpdatable() {
        return true;
    }

    public synchronized void addPermissions(CodeSource cs, Principal principal, PermissionCollection collection)
            throws AccessControlException {
        // Duplicates are skipped one by one, and the results of addPermission are not reported.
        for (Permission permission : Collections.list(collection.elements())) {
            addPermission(cs, principal, permission);
        }
    }

    /**
     * False when the principal holds that permission already.
     */
    public synchronized boolean addPermission(CodeSource cs, Principal principal, Permission permission)
            throws AccessControlException {
        return add(grants.computeIfAbsent(principal, p -> new ArrayList<>()), permission);
    }

    public synchronized boolean removePermission(CodeSource cs, Principal principal, Permission permission)
            throws AccessControlException {
        List<Permission> granted = grants.get(principal);
        boolean removed = granted != null && granted.remove(permission);
        // Dropping the emptied list limits getPrincipalEntries() to principals that still hold a
        // grant.
        if (granted != null && granted.isEmpty()) {
            grants.remove(principal);
        }
        return removed;
    }

    /**
     * The principal's own grants, without its role's.
     */
    public PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal) throws AccessControlException {
        return getPrincipalPermissions(cs, principal, false);
    }

    public synchronized PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal, boolean roleInheritted)
            throws AccessControlException {
        Permissions result = toCollection(grants.get(principal));
        // The role looked up is the one named by principal.getName(); a null principal gets no
        // role permissions.
        if (roleInheritted && principal != null) {
            Collections.list(getRolePermissions(principal.getName()).elements()).forEach(result::add);
        }
        return result;
    }

    /**
     * The principals whose own grants imply the permission.
     */
    public synchronized PrincipalEntries getPrincipalEntries(Permission perm) throws AccessControlException {
        List<Principal> result = new ArrayList<>();
        grants.forEach((principal, granted) -> {
            // This tests implication, not equality: a principal granted
            // PStorePermission("userstore", 3) is listed for ("userstore", 1), since 1 & ~3 is 0.
            // Role permissions are not considered.
            if (toCollection(granted).implies(perm)) {
                result.add(principal);
            }
        });
        return entries(result);
    }

    /**
     * Every principal with a grant.
     */
    public synchronized PrincipalEntries getPrincipalEntries() throws AccessControlException {
        return entries(new ArrayList<>(grants.keySet()));
    }

    public boolean isRoleManager() {
        return true;
    }

    public synchronized Iterator getRoleNames() {
        return new ArrayList<>(roles.keySet()).iterator();
    }

    public synchronized boolean addPermissionToRole(String roleName, Permission permission) {
        return add(roles.computeIfAbsent(roleName, r -> new ArrayList<>()), permission);
    }

    public synchronized boolean removePermissionFromRole(String roleName, Permission permission) {
        List<Permission> role = roles.get(roleName);
        // An emptied role stays in the role map, so getRoleNames keeps listing it.
        return role != null && role.remove(permission);
    }

    public synchronized PermissionCollection getRolePermissions(String roleName) {
        return toCollection(roles.get(roleName));
    }

    /**
     * Grants are read from the map on each call, so there is nothing to reload.
     */
    public void refresh() {
    }

    private static boolean add(List<Permission> permissions, Permission permission) {
        // Compared by equals; for the action-bit permissions, name and bits must both match.
        if (permissions.contains(permission)) {
            return false;
        }
        return permissions.add(permission);
    }

    private static Permissions toCollection(List<Permission> permissions) {
        Permissions result = new Permissions();
        if (permissions != null) {
            permissions.forEach(result::add);
        }
        return result;
    }

    private static PrincipalEntries entries(List<Principal> principals) {
        Iterator<Principal> it = principals.iterator();
        return new PrincipalEntries() {
            public boolean hasNext() {
                return it.hasNext();
            }

            // next and getPrincipal advance the same iterator, so mixing them neither skips nor
            // repeats a principal.
            public Object next() {
                return it.next();
            }

            public Principal getPrincipal() {
                return it.next();
            }
        };
    }
}
