/*
 * Presents a remote PolicyManagement endpoint as an UpdateablePolicy. Each method forwards to the
 * endpoint; on ContextExpiredException it logs a warning and repeats the same call once. A second
 * ContextExpiredException is not caught and reaches the caller. getPermissions is unsupported and
 * refresh does nothing.
 */
package com.ixretia.wasp.admin.security;

import com.garnetor.debug.Category;

import java.security.AccessControlException;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.garnetor.security.ContextExpiredException;
import org.ixretia.security.policy.PrincipalEntries;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.PolicyManagement;

public class PolicyManagementProxy extends UpdateablePolicy {
    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.security.PolicyManagementProxy");
    
    /**
     * Set once in the constructor and the target of every forwarded call.
     */
    private PolicyManagement policy;
    
    public PolicyManagementProxy(PolicyManagement soapProxy) {
        // The superclass receives a new empty map. None of the methods here read it or add to it.
        super(new HashMap());
        policy = soapProxy;
    }
    
    /**
     * Throws UnsupportedOperationException, so the proxy cannot answer subject-based permission
     * queries.
     */
    public PermissionCollection getPermissions(Subject subject, CodeSource codeSource) {
        throw new UnsupportedOperationException("This operation is not supported!");
    }
    
    @Override
    public boolean isUpdatable() {
        boolean result;
        // The retry makes exactly one more call with the same arguments, and its result replaces
        // the failed one.
        try {
            result = policy.isUpdatable();
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.isUpdatable();
        }
                
        return result;
    }

    @Override
    public void addPermissions(CodeSource cs, Principal principal,
                               PermissionCollection collection) throws AccessControlException {
        // No result is returned, so a successful retry looks the same to the caller as a
        // first-time success.
        try {
            policy.addPermissions(cs, principal, collection);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            policy.addPermissions(cs, principal, collection);
        }
    }
    
    @Override
    public boolean addPermission(CodeSource cs, Principal principal,
                                 Permission permission) throws AccessControlException {
        boolean result;        
        try {
            // The boolean returned by the endpoint is passed back unchanged, whether it comes from
            // the first call or the retry.
            result = policy.addPermission(cs, principal, permission);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.addPermission(cs, principal, permission);
        }
        return result;
    }
    
    @Override
    public boolean removePermission(CodeSource cs, Principal principal,
                                    Permission permission) throws AccessControlException {
        boolean result;
        try {
            result = policy.removePermission(cs, principal, permission);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.removePermission(cs, principal, permission);
        }
        
        return result;
    }
    
    @Override
    public PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal)
            throws AccessControlException {
        PermissionCollection result;
        try {
            result = policy.getPrincipalPermissions(cs, principal);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getPrincipalPermissions(cs, principal);
        }

        return result;
    }
    
    @Override
    public PermissionCollection getPrincipalPermissions(CodeSource cs, Principal principal, boolean roleInheritted)
            throws AccessControlException {
        PermissionCollection result;
        // roleInheritted is forwarded as given. PStoreServiceImpl passes true for its ownership
        // checks and false when it needs direct grants only.
        try {
            result = policy.getPrincipalPermissions(cs, principal, roleInheritted);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getPrincipalPermissions(cs, principal, roleInheritted);
        }
        
        return result;
    }
    
    @Override
    public PrincipalEntries getPrincipalEntries(Permission perm) throws AccessControlException {
        PrincipalEntries result;
        try {
            // Uses the variant that takes a permission. The no-argument overload below fetches
            // entries without that argument, with the same retry.
            result = policy.getPrincipalEntries(perm);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getPrincipalEntries(perm);
        }
        
        return result;
    }
    
    @Override
    public PrincipalEntries getPrincipalEntries() throws AccessControlException {
        PrincipalEntries result;
        try {
            result = policy.getPrincipalEntries();
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getPrincipalEntries();
        }
        
        return result;        
    }
    
    @Override
    public boolean isRoleManager() {
        boolean result;
        try {
            result = policy.isRoleManager();
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.isRoleManager();
        }
        
        return result;        
    }
    
    @Override
    public Iterator getRoleNames() {
        Iterator result;
        try {
            // The iterator comes from the endpoint as it is, and nothing here copies or filters
            // it.
            result = policy.getRoleNames();
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getRoleNames();
        }
        
        return result;
    }
    
    @Override
    public boolean addPermissionToRole(String roleName, Permission permission) {
        boolean result;
        try {
            // Role changes use the same single-retry wrapping as the principal-based add and
            // remove methods.
            result = policy.addPermissionToRole(roleName, permission);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.addPermissionToRole(roleName, permission);
        }
        
        return result;
    }
    
    @Override
    public boolean removePermissionFromRole(String roleName, Permission permission) {
        boolean result;
        try {
            result = policy.removePermissionFromRole(roleName, permission);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.removePermissionFromRole(roleName, permission);
        }
        
        return result;
    }
    
    @Override
    public PermissionCollection getRolePermissions(String roleName) {
        PermissionCollection result;
        try {
            result = policy.getRolePermissions(roleName);
        } catch (ContextExpiredException e) {
            cat.warn("ContextExpired", e);
            result = policy.getRolePermissions(roleName);
        }
        
        return result;
    }
    
    /**
     * Does nothing, so a refresh call, such as the one at the end of PStoreServiceImpl.deleteUser,
     * has no effect when the policy is this proxy.
     */
    @Override
    public void refresh() {
        // do nothing
    }
}
