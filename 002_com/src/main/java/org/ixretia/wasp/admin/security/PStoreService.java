/*
 * Lists one remote operation set over both stores. User operations pass property values as bytes,
 * in UserProperty pairs or byte arrays, return user sets as HashSets, and take filters as
 * UserProperty arrays rather than maps. The key store operations mirror KeyStore's methods,
 * checked exceptions included.
 */
package org.ixretia.wasp.admin.security;

import java.security.Key;
import java.security.cert.Certificate;
import java.util.HashSet;

import org.garnetor.security.pstore.AliasEntry;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyEntry;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.security.pstore.UserStoreException;

/**
 * The PStore administration service: the user store and the key store, remotely.
 */
public interface PStoreService {

    HashSet getUsers(HashSet supported);

    HashSet getUsers(UserProperty[] filter);

    String[] getUserIds();

    void deleteUser(String userId) throws UserStoreException;

    void addUser(String userId) throws UserStoreException;

    UserProperty[] getUserProperties(String userId, HashSet supported) throws UserStoreException;

    byte[] getUserProperty(String userId, String key, HashSet supported) throws UserStoreException;

    HashSet setUserProperties(String userId, UserProperty[] properties) throws UserStoreException;

    boolean setUserProperty(String userId, String key, byte[] value) throws UserStoreException;

    void removeUserProperty(String userId, String key) throws UserStoreException;

    HashSet getSupportedAttributes();

    boolean hasUser(String userId, UserProperty[] filter);

    boolean containsAlias(String alias);

    String getAlias(Certificate cert);

    String[] getAliases();

    AliasEntry[] getAliasEntries();

    void deleteEntry(String alias) throws KeyStoreException;

    Key getKey(String alias, String password) throws KeyStoreException, BadPasswordException;

    boolean isKeyEntry(String alias);

    void setCertificateEntry(String alias, Certificate[] chain) throws BadPasswordException, KeyStoreException;

    void setKeyEntry(String alias, String password, Key key, Certificate[] chain) throws BadPasswordException, KeyStoreException;

    Certificate[] getCertificateChain(String alias) throws KeyStoreException;

    KeyEntry getKeyEntry(String alias) throws KeyStoreException;

    /**
     * Takes the parts of a KeyEntry, as getKeyEntry returns it, in the order of KeyStore's raw
     * setKeyEntry; an entry copied this way opens with its original password under the new alias.
     */
    void setKeyEntry(String alias, byte[] encKey, byte[] keyAlg, byte[] keyFormat, byte[] salt, Certificate[] chain)
        throws KeyStoreException, BadPasswordException;
}
