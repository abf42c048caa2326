package org.garnetor.wasp;

import java.security.AccessControlException;
import java.security.Permission;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.security.policy.UpdateablePolicy;

/**
 * Permission checks against the caller of the current call.
 */
public class WaspSecurity {

    /**
     * Passes when the program's policy grants the caller's principals a permission that implies
     * the one asked for; a call without credentials never passes.
     */
    public static void checkPermission(Permission permission) throws AccessControlException {
        Subject subject = getInvoker();
        if (subject == null) {
            throw new AccessControlException("No credentials received for " + permission, permission);
        }
        if (!UpdateablePolicy.getUpdateablePolicy().getPermissions(subject, null).implies(permission)) {
            throw new AccessControlException("Access denied " + permission, permission);
        }
    }

    /**
     * The caller's first principal, or null when there is none.
     */
    public static Principal getInvokerFirstPrincipal() {
        Subject subject = getInvoker();
        if (subject == null) {
            return null;
        }
        Iterator<Principal> it = subject.getPrincipals().iterator();
        return it.hasNext() ? it.next() : null;
    }

    private static Subject getInvoker() {
        ReceivedCredentials credentials = Current.getInstance().getReceivedCredentials();
        return credentials == null ? null : credentials.getSubject();
    }
}
