/*
 * Tests PolicyManagementProxy against a remote PolicyManagement that fails for the first few
 * calls. remote(expiring) builds a dynamic proxy over the in-memory UpdateablePolicy held in
 * server. Every invocation counts in the shared calls field, and the first `expiring` invocations
 * throw ContextExpiredException instead of reaching the server. With one expiry, the first test
 * expects the proxy to retry once and then carry out each grant, query and removal on the server
 * policy. With two expiries, the second test expects the exception to reach the caller after
 * exactly two attempts.
 */
package com.ixretia.wasp.admin.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import org.garnetor.security.ContextExpiredException;
import org.garnetor.security.WASPPrincipal;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.PolicyManagement;
import org.junit.jupiter.api.Test;

class PolicyManagementProxyTest {

    /**
     * The policy that every forwarded call runs on; the first test also reads it directly to
     * confirm that the removals reached it.
     */
    private final UpdateablePolicy server = new UpdateablePolicy(new HashMap());
    /**
     * Counts every proxy invocation, including the ones that throw. It is never reset, which works
     * because JUnit creates a fresh test instance for each test method.
     */
    private int calls;

    /** The remote service: forwards to the server policy, the first `expiring` calls expire. */
    private PolicyManagement remote(int expiring) {
        return (PolicyManagement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {PolicyManagement.class}, (proxy, method, args) -> {
                // The post-increment compares the old count: with expiring = 1, call 0 throws and
                // call 1 is forwarded.
                if (calls++ < expiring) {
                    throw new ContextExpiredException("expired");
                }
                try {
                    return method.invoke(server, args);
                } catch (InvocationTargetException e) {
                    // Method.invoke wraps the server's own exceptions in
                    // InvocationTargetException; rethrowing the cause lets the proxy see the same
                    // exception a direct call would raise.
                    throw e.getCause();
                }
            });
    }

    /**
     * Drains the iterator into a list so that results can be compared with List.of or counted.
     */
    private static List<Object> list(Iterator it) {
        List<Object> result = new ArrayList<>();
        it.forEachRemaining(result::add);
        return result;
    }

    @Test
    void administersTheRemotePolicy() {
        PolicyManagementProxy policy = new PolicyManagementProxy(remote(1));
        Principal alice = new WASPPrincipal("alice");
        PStorePermission users = new PStorePermission("userstore", 3);
        // calls becomes 2: the first attempt expired and the single retry succeeded.
        assertTrue(policy.addPermission(null, alice, users));
        assertEquals(2, calls);
        // Adding a grant that already exists returns false.
        assertFalse(policy.addPermission(null, alice, users));
        // Bob adds a second principal entry, so two entries are expected further down.
        policy.addPermission(null, new WASPPrincipal("bob"), new PStorePermission("keystore", 1));
        assertTrue(policy.addPermissionToRole("alice", new ACLPermission("perm", 1)));

        // The two-argument query yields only alice's direct grant, not the permission of the role
        // named "alice".
        assertEquals(List.of(users), list(policy.getPrincipalPermissions(null, alice).elements().asIterator()));
        // The boolean decides whether the role named like the principal is included: true implies
        // the role's ACLPermission, and false does not.
        assertTrue(policy.getPrincipalPermissions(null, alice, true).implies(new ACLPermission("perm", 1)));
        assertFalse(policy.getPrincipalPermissions(null, alice, false).implies(new ACLPermission("perm", 1)));
        assertEquals(2, list(policy.getPrincipalEntries()).size());
        // userstore/2 is implied by alice's userstore/3 grant but not by bob's keystore grant, so
        // only alice is returned.
        assertEquals(List.of(alice), list(policy.getPrincipalEntries(new PStorePermission("userstore", 2))));
        assertEquals(List.of("alice"), list(policy.getRoleNames()));
        assertTrue(policy.getRolePermissions("alice").implies(new ACLPermission("perm", 1)));
        assertTrue(policy.isUpdatable());
        assertTrue(policy.isRoleManager());

        assertTrue(policy.removePermissionFromRole("alice", new ACLPermission("perm", 1)));
        assertTrue(policy.removePermission(null, alice, users));
        assertFalse(policy.removePermission(null, alice, users));
        assertFalse(server.getPrincipalPermissions(null, alice, true).elements().hasMoreElements());
        // The proxy is expected to refuse Subject-based permission lookups.
        assertThrows(UnsupportedOperationException.class, () -> policy.getPermissions(new Subject(), null));
    }

    @Test
    void aSecondExpiryReachesTheCaller() {
        PolicyManagementProxy policy = new PolicyManagementProxy(remote(2));
        assertThrows(ContextExpiredException.class, () -> policy.getRoleNames());
        // Exactly two calls: after the retry also expires there is no third attempt.
        assertEquals(2, calls);
    }
}
