/*
 * Exposes user-store and key-store administration as a web service and checks a permission before
 * handing each call to the store that PStore.getInstance(null) returns. User-store methods let
 * callers act on their own record without the modify permission: calledBy compares the requested
 * user id with the principals of the received credentials. Policy-based ownership, meaning a
 * caller principal holding the deploy permission or any DelegatePermission, lets a caller skip the
 * permission check when it lists principals or user ids. Property values travel as byte arrays,
 * and arrayToMap and mapToArray convert them to and from store objects through each property's
 * serializer.
 */
package com.ixretia.wasp.admin.security;

import com.garnetor.debug.Category;
import com.garnetor.security.pstore.PasswordPropertySerializer;

import java.security.AccessControlException;
import java.security.Key;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.pstore.AliasEntry;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyEntry;
import org.garnetor.security.pstore.KeyStore;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.security.pstore.KeyStoreSource;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.pstore.PropertySerializer;
import org.garnetor.security.pstore.UserEntry;
import org.garnetor.security.pstore.UserIterator;
import org.garnetor.security.pstore.UserStore;
import org.garnetor.security.pstore.UserStoreException;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.webservice.server.Initializable;
import org.garnetor.webservice.server.WebServiceContext;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.DelegatePermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.perm.WASPDeployPermission;
import org.ixretia.security.policy.PrincipalEntries;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.RawUserEntry;
import org.ixretia.wasp.admin.security.UserProperty;

public class PStoreServiceImpl implements PStoreService, Initializable
{
    private static final Category cat =
        Category.getCategory("com.ixretia.wasp.admin.security.SecureServiceImpl");

    /**
     * Read and modify permissions for the userstore and keystore targets. Each method picks its
     * own: getAlias, getAliasEntries and getKeyEntry demand modify, while containsAlias,
     * getAliases and getKey demand read.
     */
    private static final PStorePermission US_GET_PERM =
        new PStorePermission("userstore", PStorePermission.READ);

    private static final PStorePermission US_MODIFY_PERM =
        new PStorePermission("userstore", PStorePermission.MODIFY);

    private static final PStorePermission KS_GET_PERM =
        new PStorePermission("keystore", PStorePermission.READ);

    private static final PStorePermission KS_MODIFY_PERM =
        new PStorePermission("keystore", PStorePermission.MODIFY);

    /**
     * Checked in getPrincipalsGrantedWithPermission, and only for callers that checkOwnership does
     * not accept.
     */
    private static final ACLPermission PERM_GET_PERM = new ACLPermission("perm", ACLPermission.READ);

    /**
     * checkOwnership tests this with implies, so any grant that covers deployment counts as
     * ownership.
     */
    private static final WASPDeployPermission DEPLOY_PERM = new WASPDeployPermission();
    
    /**
     * Null until getUpdateablePolicy first runs, after which it holds the cached policy.
     */
    private UpdateablePolicy policy;
    
    /**
     * Nothing is set up here because the user store and key store are looked up again on every
     * call.
     */
    public void init(WebServiceContext serviceContext)
    {
    }
    
    public void destroy()
    {
    }

    /**
     * Denial shows up as a thrown exception, not a return value, which is why getUsers and
     * getUserIds wrap this call in try/catch to fall back to self-only results.
     */
    private void checkAccess(Permission perm)
    {
        WaspSecurity.checkPermission(perm);
    }

    private UpdateablePolicy getUpdateablePolicy() {
        if (policy == null) {
            policy = UpdateablePolicy.getUpdateablePolicy();
        }
        
        return policy;
    }
    
    /**
     * Gives an empty iterator when there are no received credentials or no subject, so
     * checkOwnership then returns false and the regular permission check applies.
     */
    private Iterator getCaller() {
        Current cur = Current.getInstance();
        Subject subj = null;
        
        ReceivedCredentials creds = cur.getReceivedCredentials();
        if (creds != null)
            subj = creds.getSubject();
        
        if (subj != null) {
            return subj.getPrincipals().iterator();
        }
        else {
            return new ArrayList(0).iterator();
        }
    }

    /**
     * True when any principal of the caller's subject is named userId. For example, principals
     * alice and bob with userId bob give true, and userId carol gives false. A null userId matches
     * a null principal or a null name. With no subject at all, the result is true only for a null
     * userId.
     */
    private boolean calledBy(String userId)
    {
        Current cur = Current.getInstance();
        Subject subj = null;
        
        ReceivedCredentials creds = cur.getReceivedCredentials();
        if (creds != null)
            subj = creds.getSubject();
        
        if (subj != null)
        {
            Iterator iter = subj.getPrincipals().iterator();
            while (iter.hasNext())
            {
                Principal princ = (Principal)iter.next();
                if (userId == null)
                {
                    if (princ == null || princ.getName() == null)
                        return true;
                }
                else
                {
                    if (princ != null && princ.getName() != null &&
                        princ.getName().equals(userId))
                        return true;
                }
            }
            return false;
        }
        else
            return userId == null;
    }
    
    /**
     * Consumes the iterator and stops at the first principal that qualifies. Role-inherited
     * permissions are included (flag true). Any DelegatePermission qualifies, whatever it
     * delegates.
     */
    private boolean checkOwnership(UpdateablePolicy policy, Iterator it) {
        
        while (it.hasNext()) {
            Principal principal = (Principal)it.next();
            PermissionCollection principalPermissions = policy.getPrincipalPermissions(null, principal, true);
            if (principalPermissions.implies(DEPLOY_PERM))
                return true;
            
            for (Enumeration perms = principalPermissions.elements(); perms.hasMoreElements();) {
                Object perm = perms.nextElement();
                if (perm instanceof DelegatePermission)
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Looks up candidate principals via getPrincipalEntries(perm), then keeps only those whose
     * direct, non-inherited permissions include one equal to perm.
     */
    public Set getPrincipalsGrantedWithPermission(Permission perm) throws AccessControlException
    {
        UpdateablePolicy policy = getUpdateablePolicy();
        
        Iterator itp = getCaller();
        // Non-owners must hold PERM_GET_PERM; otherwise checkAccess throws and no entries are
        // read.
        if (!checkOwnership(policy, itp)) {
            checkAccess(PERM_GET_PERM);            
        }
        
        HashSet result = new HashSet();
        PrincipalEntries principalEntries = policy.getPrincipalEntries(perm);
        while (principalEntries.hasNext()) {
            Principal principal = (Principal)principalEntries.next();
            PermissionCollection princPerms = policy.getPrincipalPermissions(null, principal, false);
            
            for (Enumeration enumeration = princPerms.elements(); enumeration.hasMoreElements();) {
                Permission princPerm = (Permission)enumeration.nextElement();
                // Uses equals rather than implies, so a broader grant that merely implies perm
                // does not add its principal.
                if (princPerm.equals(perm)) {
                    result.add(principal);
                    break;
                }
            }    
        }
        
        return result;
    }
    
    @Override
    public HashSet getUsers(HashSet supported)
    {
        Principal princ = WaspSecurity.getInvokerFirstPrincipal();
        String uName = princ != null ? princ.getName() : null;

        if (uName == null) {
            checkAccess(US_MODIFY_PERM);
        } else {
            try {
                checkAccess(US_MODIFY_PERM);
                // From here on, a null uName means full access and a non-null uName means the
                // results are limited to the caller's own id.
                uName = null;
            } catch (AccessControlException ace) {
                // do nothing
            }
            
        }


        HashSet result = new HashSet();

        UserIterator iterator;
        if (uName == null) {
            iterator = getUserStore().getUsers();
        } else {
            // For a restricted caller the name goes to the store as FILTER_STRING. The loop below
            // still keeps only entries whose id equals uName exactly.
            HashMap userFilter = new HashMap(1);
            userFilter.put("FILTER_STRING", uName);
            iterator = getUserStore().getUsers(userFilter);                
        }
        
        while (iterator.hasNext())
        {
            UserEntry entry = iterator.next();
            if (uName != null) {
                String uid = entry.getUserId();
                if (uid == null || !uid.equals(uName))
                    continue;
            }
            
            // supported limits which properties are encoded into the result. Null keeps all of
            // them.
            UserProperty[] properties = mapToArray(getUserStore(),
                                                   entry.getProperties(), supported);


            result.add(new RawUserEntry(entry.getUserId(), properties));
        }

        return result;
    }

    @Override
    public HashSet getUsers(UserProperty[] filter)
    {
        Principal princ = WaspSecurity.getInvokerFirstPrincipal();
        String uName = princ != null ? princ.getName() : null;

        if (uName == null) {
            checkAccess(US_MODIFY_PERM);
        } else {
            try {
                checkAccess(US_MODIFY_PERM);
                uName = null;
            } catch (AccessControlException ace) {
                // do nothing
            }
        }

        HashSet result = new HashSet();

        UserStore userStore = getUserStore();

        HashSet unSup = new HashSet();
        Map filterMap = arrayToMap(userStore, filter, unSup);
        UserIterator iterator = userStore.getUsers(filterMap);
                
        if (uName != null) {
            filterMap.put("FILTER_STRING", uName);
        }

        if (unSup != null && unSup.size() > 0)
            cat.warn("Unsupported properties:" + unSup);
        
        while (iterator.hasNext())
        {
            UserEntry entry = iterator.next();

            // For a restricted caller, every entry except the caller's own is skipped here.
            if (uName != null) {
                String uid = entry.getUserId();
                if (uid == null || !uid.equals(uName))
                    continue;
            }            
            
            UserProperty[] properties = mapToArray(getUserStore(),
                                                   entry.getProperties(), null);
            
            result.add(new RawUserEntry(entry.getUserId(), properties));
        }

        return result;
    }
    
    /**
     * Returns array of user IDs known for this user store.
     *
     * @return array of user IDs
     */
    @Override
    public String[] getUserIds()
    {
        // Owners, and callers holding US_GET_PERM, get every id. For a denied caller the exception
        // is kept instead of thrown, and the caller gets its own ids that exist in the store.
        UpdateablePolicy policy = getUpdateablePolicy();
        
        Iterator it = getCaller();
        
        SecurityException se = null;
        if (!checkOwnership(policy, it)) {
            try {
                checkAccess(US_GET_PERM);
            } catch (SecurityException e) {
                se = e;
            }            
        }

        if (se == null)
            return getUserStore().getUserIds();

        // For example, if a denied caller has the WASPPrincipal alice and alice has stored
        // properties, the result is the array holding alice. If no such id is found, the saved
        // exception is rethrown.
        String[] retVal = filterToInvokerNames(getUserStore());
        if (retVal == null)
            throw se;
        else
            return retVal;
    }
    
    /**
     * Filter the names to the credential names.
     * Return null if names are not available
     *
     * @param userStore the user store
     * @return array of user IDs
     */
    private String[] filterToInvokerNames(UserStore userStore) {
        
        Current cur = Current.getInstance();
        Subject subj = null;
        
        ReceivedCredentials creds = cur.getReceivedCredentials();
        if (creds != null)
            subj = creds.getSubject();
        
        if (subj != null)
        {
            // A growable array that starts at length 1, doubles when full and is trimmed at the
            // end. Three matches grow it 1, 2, 4 and then trim it to 3.
            String princNames[] = new String[1];
            int princNamesLength = 0;
            
            Iterator iter = subj.getPrincipals().iterator();
            while (iter.hasNext())
            {
                Principal princ = (Principal)iter.next();
                // Only WASPPrincipal instances count. A principal whose store properties are null,
                // empty or unreadable is skipped as not a known user.
                if (princ instanceof WASPPrincipal)
                {
                    String userId = princ.getName();

                    try {
                        Map props = userStore.getUserProperties(userId);
                        if (props == null || props.isEmpty())
                            continue;
                    }
                    catch (Exception e)
                    {
                        cat.debug("unable user attributes from user store, userId: " + userId, e);
                        continue;
                    }
                    if (princNames.length == princNamesLength) {
                        String[] newPrincNames = new String[princNamesLength * 2];
                        System.arraycopy(princNames, 0, newPrincNames, 0, princNamesLength);
                        princNames = newPrincNames;
                    }
                    
                    princNames[princNamesLength] = userId;
                    princNamesLength++;
                }
            }
            
            // Returning null rather than an empty array is how getUserIds knows to rethrow the
            // access error.
            if (princNamesLength == 0) {
                return null;
            }
            
            if (princNames.length != princNamesLength) {
                String[] newPrincNames = new String[princNamesLength];
                System.arraycopy(princNames, 0, newPrincNames, 0, princNamesLength);
                return newPrincNames;
            }

            return princNames;
        }
        return null;
    }
        
    @Override
    public void deleteUser(String userId) throws UserStoreException {
        checkAccess(US_MODIFY_PERM);
        getUserStore().deleteUser(userId);
        
        UpdateablePolicy policy = getUpdateablePolicy();
        if (!policy.isUpdatable())
            return;
        
        WASPPrincipal principal = new WASPPrincipal(userId);
        
        // Flag false fetches only grants made directly to this principal. Permissions it inherits
        // through roles stay with the roles.
        PermissionCollection collection = policy.getPrincipalPermissions(null, principal, false);
        for (Enumeration enumeration = collection.elements(); enumeration.hasMoreElements();) {
            Permission permission = (Permission)enumeration.nextElement();
            policy.removePermission(null, principal, permission);
        }
        
        policy.refresh();
    }
    
    @Override
    public void addUser(String userId) throws UserStoreException {
        setUserProperties(userId, null);        
    }
    
    @Override
    public UserProperty[] getUserProperties(String userId, HashSet supported)
        throws UserStoreException
    {
        if (!calledBy(userId))
            checkAccess(US_MODIFY_PERM);
        
        UserStore userStore = getUserStore();
        
        UserProperty[] result = mapToArray(userStore,
                                           userStore.getUserProperties(userId),
                                           supported);

        return result;
    }

    @Override
    public byte[] getUserProperty(String userId, String key, HashSet supported)
        throws UserStoreException
    {
        if (!calledBy(userId))
            checkAccess(US_MODIFY_PERM);
        
        UserStore userStore = getUserStore();

        Object value = userStore.getUserProperty(userId, key);
        if (value != null)
        {
            return userStore.getPropertySerializer(key).encode(value);
        }

        return null;
    }
    
    @Override
    public HashSet setUserProperties(String userId, UserProperty[] properties)
        throws UserStoreException
    {
        if (!calledBy(userId))
            checkAccess(US_MODIFY_PERM);
        
        UserStore userStore = getUserStore();

        HashSet unsupported = new HashSet();
        HashMap map = arrayToMap(userStore, properties, unsupported);
        if (map.isEmpty() && unsupported.size() > 0)
            return unsupported;            

        userStore.setUserProperties(userId, map);
        return unsupported;
    }


    @Override
    public boolean setUserProperty(String userId, String key, byte[] value)
        throws UserStoreException
    {
        if (!calledBy(userId))
            checkAccess(US_MODIFY_PERM);
        
        UserStore userStore = getUserStore();
        PropertySerializer ser = userStore.getPropertySerializer(key);

        if (ser == null)
            return false;

        Object oValue;
        if (value != null)
            oValue = ser.decode(value);
        else
            oValue = null;
        
        userStore.setUserProperty(userId, key, oValue);
        return true;
    }

    @Override
    public void removeUserProperty(String userId, String key)
        throws UserStoreException
    {
        if (!calledBy(userId))
            checkAccess(US_MODIFY_PERM);
        
        getUserStore().removeUserProperty(userId, key);
        return;
    }

    @Override
    public HashSet getSupportedAttributes()
    {
        Iterator iterator = getUserStore().getSupportedAttributes();

        HashSet result = new HashSet();
            
        while (iterator.hasNext())
            result.add(iterator.next());
        
        return result;
    }
    
    @Override
    public boolean hasUser(String userId, UserProperty[] filter) {
        if (!calledBy(userId))
            checkAccess(US_GET_PERM);
        
        UserStore userStore = getUserStore();
        HashSet unSup = new HashSet();
        final boolean result = userStore.hasUser(userId, arrayToMap(userStore, filter, unSup));
        if (unSup != null && unSup.size() > 0)
            cat.warn("Unsupported properties: " + unSup);
        return result;
    }
    
    /**
     * Looked up on every call. BadPasswordException is logged and rethrown wrapped in an unchecked
     * RuntimeWrappedException, so callers see no checked exception.
     */
    protected static UserStore getUserStore()
    {
        try
        {
            return PStore.getInstance(null).getUserStore();
        }
        catch(BadPasswordException e)
        {
            cat.error("Unable to get user store instance:", e);
            throw new RuntimeWrappedException("Unable to get user store instance:",
                                              e);
        }
    }

    @Override
    public boolean containsAlias(String alias)
    {
        checkAccess(KS_GET_PERM);
        return getKeyStore().containsAlias(alias);
    }

    @Override
    public String getAlias(Certificate cert)
    {
        checkAccess(KS_MODIFY_PERM);
        return getKeyStore().getAlias(cert);
    }
    
    @Override
    public String[] getAliases()
    {
        checkAccess(KS_GET_PERM);
        return getKeyStore().getAliases();
    }
    
    @Override
    public AliasEntry[] getAliasEntries()
    {
        checkAccess(KS_MODIFY_PERM);
        return getKeyStore().getAliasEntries();
    }

    @Override
    public void deleteEntry(String alias) throws KeyStoreException
    {
        checkAccess(KS_MODIFY_PERM);
        getKeyStore().deleteEntry(alias);
    }

    @Override
    public Key getKey(String alias, String password)
        throws KeyStoreException, BadPasswordException
    {
        checkAccess(KS_GET_PERM);
        return getKeyStore().getKey(alias, password);
    }
    
    @Override
    public boolean isKeyEntry(String alias)
    {
        checkAccess(KS_GET_PERM);
        return getKeyStore().isKeyEntry(alias);
    }

    @Override
    public void setCertificateEntry(String alias, Certificate[] chain)
        throws BadPasswordException, KeyStoreException
    {
        checkAccess(KS_MODIFY_PERM);
        getKeyStore().setCertificateEntry(alias, chain);
    }

    @Override
    public void setKeyEntry(String alias, String password, Key key,
                            Certificate[] chain)
        throws BadPasswordException, KeyStoreException
    {
        checkAccess(KS_MODIFY_PERM);
        getKeyStore().setKeyEntry(alias, password, key, chain);
    }
    
    @Override
    public Certificate[] getCertificateChain(String alias)
        throws KeyStoreException
    {
        checkAccess(KS_GET_PERM);
        return getKeyStore().getCertificateChain(alias);
    }
    
    /**
     * Same lookup and wrapping as getUserStore, but it returns the key store.
     */
    protected KeyStore getKeyStore()
    {
        try
        {
            return PStore.getInstance(null).getKeyStore();
        }
        catch (BadPasswordException e)
        {
            cat.error("Unable to get key store instance:", e);
            throw new RuntimeWrappedException("Unable to get key store instance:",
                                              e);
        }
    }

    /**
     * A null array gives an empty map, and null elements are skipped. FILTER_STRING is decoded
     * with PasswordPropertySerializer instead of a store serializer. A null byte value maps to
     * null. If a name appears twice, the later value overwrites the earlier one.
     */
    protected static HashMap arrayToMap(UserStore ustore, UserProperty[] array, HashSet unsupported)
    {
        HashMap result = new HashMap();

        if (array == null)
            return result;
            
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] != null)
            {
                String name = array[i].getPropertyName();
                PropertySerializer ser;
                
                if (!name.equals("FILTER_STRING"))
                {
                    ser = ustore.getPropertySerializer(name);

                    // When the unsupported set is given, names the store cannot serialize are
                    // recorded there and left out of the map.
                    if (ser == null && unsupported != null)
                    {
                        unsupported.add(name);
                        continue;
                    }
                }
                else
                    ser = PasswordPropertySerializer.getInstance();
                
            
            
                byte[] value = array[i].getPropertyValue();
            
                Object oValue;
                if (value != null)
                    oValue = ser.decode(value);
                else
                    oValue = null;

                result.put(name, oValue);
            }
        }

        return result;
    }

    /**
     * A null map gives an empty array. Each value is encoded with its property's serializer, and a
     * property without one aborts with a RuntimeException. Names outside a non-null supported set
     * are logged and not filled in.
     */
    protected static UserProperty[] mapToArray(UserStore ustore, Map map, HashSet supported)
    {
        if(map == null)
            return new UserProperty[0];
        
        Iterator iterator = map.entrySet().iterator();
        UserProperty[] result = new UserProperty[map.size()];

        for (int i = 0; i < result.length; i++)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String propertyName = (String)entry.getKey();

            UserProperty prop = new UserProperty();
            
            PropertySerializer ser = ustore.getPropertySerializer(propertyName);
            if (ser == null)
                throw new RuntimeException("Internal: no serializer: "+
                                           propertyName);
            
            if (supported != null && !supported.contains(propertyName)) {
                cat.warn("Caller does not support property type: " + propertyName);
                // filter out unsupported attrs
                continue;
            }

            prop.setPropertyName(propertyName);
            
            Object value = entry.getValue();
            
            if  (value != null)
                prop.setPropertyValue(ser.encode(value));
            else
                prop.setPropertyValue(null);

            result[i] = prop;
        }

        return result;
    }

    @Override
    public KeyEntry getKeyEntry(String alias) throws KeyStoreException {
        checkAccess(KS_MODIFY_PERM);
        return getKeyStore().getKeyEntry(alias);
    };

    @Override
    public void setKeyEntry(String alias, byte[] encKey, byte[] keyAlg, byte[] keyFormat,
                            byte[] salt, Certificate[] chain) throws KeyStoreException, BadPasswordException {
        checkAccess(KS_MODIFY_PERM);
        getKeyStore().setKeyEntry(alias, encKey, keyAlg, keyFormat, salt, chain);
    };
    
    /**
     * Always throws, so the key-store source cannot be changed through this service.
     */
    public void setKeyStoreSoure(KeyStoreSource source) {
        throw new RuntimeException("Unsupported!");
    }
}
