/*
 * Checks WaspSecurity.checkPermission against the UpdateablePolicy returned by getUpdateablePolicy
 * and the caller identity held in Current's received credentials. callAs installs a read-only
 * Subject with one principal, and clear removes those credentials and the grants the tests add.
 * Across the tests, a caller is permitted when a grant to its principal, or to the role named like
 * it, implies the requested permission. A permission with another name, class or action bits,
 * another principal, or no credentials at all is denied.
 */
package org.garnetor.wasp;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.AccessControlException;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.UpdateablePolicy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WaspSecurityTest {

    /**
     * The tests expect checkPermission to see grants made on this policy, so the grants here are
     * undone after each test.
     */
    private final UpdateablePolicy policy = UpdateablePolicy.getUpdateablePolicy();
    private final WASPPrincipal carol = new WASPPrincipal("carol-ws");

    private void callAs(WASPPrincipal principal) {
        // A read-only Subject carrying only the principal, with empty public and private
        // credential sets.
        Subject subject = new Subject(true, Set.of(principal), Set.of(), Set.of());
        Current.getInstance().setReceivedCredentials(new ReceivedCredentials(subject));
    }

    @AfterEach
    void clear() {
        // Clearing the credentials first keeps the next test from running as carol; the removals
        // match the grants the tests make.
        Current.getInstance().setReceivedCredentials(null);
        policy.removePermission(null, carol, new PStorePermission("userstore", 3));
        policy.removePermissionFromRole(carol.getName(), new PStorePermission("keystore", 1));
    }

    @Test
    void callerNeedsAnImplyingGrant() {
        policy.addPermission(null, carol, new PStorePermission("userstore", 3));
        callAs(carol);
        // Action bits 3 cover 1 and 2, so both checks pass.
        assertDoesNotThrow(() -> WaspSecurity.checkPermission(new PStorePermission("userstore", 1)));
        assertDoesNotThrow(() -> WaspSecurity.checkPermission(new PStorePermission("userstore", 2)));
        assertThrows(AccessControlException.class, () -> WaspSecurity.checkPermission(new PStorePermission("keystore", 1)));
        // The same name under another permission class is not implied.
        assertThrows(AccessControlException.class, () -> WaspSecurity.checkPermission(new ACLPermission("userstore", 1)));

        callAs(new WASPPrincipal("carol-other"));
        // Another principal is denied, and so is a call without any credentials.
        assertThrows(AccessControlException.class, () -> WaspSecurity.checkPermission(new PStorePermission("userstore", 1)));
        Current.getInstance().setReceivedCredentials(null);
        assertThrows(AccessControlException.class, () -> WaspSecurity.checkPermission(new PStorePermission("userstore", 1)));
    }

    @Test
    void theRoleNamedLikeTheCallerCounts() {
        // The grant goes to a role whose name equals carol's principal name.
        policy.addPermissionToRole(carol.getName(), new PStorePermission("keystore", 1));
        callAs(carol);
        assertDoesNotThrow(() -> WaspSecurity.checkPermission(new PStorePermission("keystore", 1)));
        // The principal's own permissions, with roles excluded, do not include it, so the check
        // passed through the role.
        assertFalse(policy.getPrincipalPermissions(null, carol, false).implies(new PStorePermission("keystore", 1)));
    }

    @Test
    void actionBitsImplyOnlyTheirSubsets() {
        // One permission implies another only when the names match and the target's bits are a
        // subset: 3 covers 2, 1 does not cover 3, and 2 does not cover 1.
        assertTrue(new PStorePermission("keystore", 3).implies(new PStorePermission("keystore", 2)));
        assertFalse(new PStorePermission("keystore", 1).implies(new PStorePermission("keystore", 3)));
        assertFalse(new PStorePermission("keystore", 2).implies(new PStorePermission("keystore", 1)));
        assertFalse(new PStorePermission("keystore", 3).implies(new PStorePermission("userstore", 1)));
    }
}
