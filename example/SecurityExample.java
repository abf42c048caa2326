import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import com.ixretia.wasp.admin.security.PolicyManagementProxy;
import org.garnetor.security.WASPPrincipal;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.PolicyManagement;

/**
 * 002_com example: policy administration through PolicyManagementProxy. The remote policy
 * service is a java.lang.reflect.Proxy that forwards each call to the server-side policy.
 */
public class SecurityExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: PRINCIPAL PERMISSION[,PERMISSION...]");
            return;
        }
        UpdateablePolicy server = UpdateablePolicy.getUpdateablePolicy();
        PolicyManagement remote = (PolicyManagement) Proxy.newProxyInstance(PolicyManagement.class.getClassLoader(),
            new Class[] {PolicyManagement.class}, (proxy, method, methodArgs) -> {
                try {
                    return method.invoke(server, methodArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        PolicyManagementProxy policy = new PolicyManagementProxy(remote);

        Principal principal = new WASPPrincipal(args[0]);
        String[] targets = args[1].split(",");
        for (String target : targets) {
            System.out.println("grant " + target + " read,modify: "
                + policy.addPermission(null, principal, new PStorePermission(target, 3)));
        }
        System.out.println("role " + args[0] + " gets perm read: "
            + policy.addPermissionToRole(args[0], new ACLPermission("perm", 1)));
        System.out.println("roles: " + list(policy.getRoleNames()));
        System.out.println("own permissions: " + list(policy.getPrincipalPermissions(null, principal)));
        System.out.println("with role: " + list(policy.getPrincipalPermissions(null, principal, true)));
        System.out.println("principals: " + list(policy.getPrincipalEntries()));
        System.out.println("granted " + targets[0] + " read: "
            + list(policy.getPrincipalEntries(new PStorePermission(targets[0], 1))));
        System.out.println("revoke " + targets[0] + ": "
            + policy.removePermission(null, principal, new PStorePermission(targets[0], 3)));
        System.out.println("own permissions: " + list(policy.getPrincipalPermissions(null, principal)));
        try {
            policy.getPermissions(new Subject(), null);
        } catch (UnsupportedOperationException e) {
            System.out.println("getPermissions(Subject, CodeSource): " + e.getMessage());
        }
    }

    private static List<Object> list(Iterator it) {
        List<Object> result = new ArrayList<>();
        it.forEachRemaining(result::add);
        return result;
    }

    private static List<Permission> list(PermissionCollection permissions) {
        return Collections.list(permissions.elements());
    }
}
