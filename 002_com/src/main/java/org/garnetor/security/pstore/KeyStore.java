/*
 * Keeps key entries and certificate entries in two alias-sorted maps, with each alias in at most
 * one of them: each setter removes the alias from the other map before putting it into its own.
 * The password form of setKeyEntry makes a fresh salt and IV, derives an AES key from the password
 * with PBKDF2, and stores the IV plus the GCM ciphertext through the raw setKeyEntry. getKey
 * derives the same key from the stored salt and decrypts. Listing and lookup by certificate go
 * through getAliasEntries, which lists key entries before certificate entries, and every public
 * method synchronizes on the store.
 */
package org.garnetor.security.pstore;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and certificates by alias, held in memory. A key is held encrypted (AES-GCM) with a key
 * made from its entry's password and salt (PBKDF2), so an entry moves with getKeyEntry and the
 * raw setKeyEntry without its password, and only the right password gives the key back.
 */
public class KeyStore {

    /**
     * PBKDF2 rounds per derived key; the count is not stored with an entry, so getKey always
     * derives with the current value.
     */
    private static final int ITERATIONS = 10000;
    /**
     * Bytes of the GCM nonce, stored as the first bytes of each encrypted key, where getKey reads
     * it back.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Key entries by alias; being a TreeMap, their aliases list in sorted order.
     */
    private final Map<String, KeyEntry> keys = new TreeMap<>();
    private final Map<String, Certificate[]> certificates = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();

    public synchronized boolean containsAlias(String alias) {
        return keys.containsKey(alias) || certificates.containsKey(alias);
    }

    public synchronized boolean isKeyEntry(String alias) {
        return keys.containsKey(alias);
    }

    /**
     * The alias whose chain starts with the certificate, or null.
     */
    public synchronized String getAlias(Certificate cert) {
        for (AliasEntry entry : getAliasEntries()) {
            Certificate[] chain = entry.getCertificateChain();
            // Only the first certificate of a chain is compared. When a key entry and a
            // certificate entry start with the same certificate, the key entry's alias is
            // returned, as key entries are listed first.
            if (chain != null && chain.length > 0 && chain[0].equals(cert)) {
                return entry.getAlias();
            }
        }
        return null;
    }

    public synchronized String[] getAliases() {
        // Key aliases come first, then certificate aliases; each group is sorted, but not the
        // whole list, so key "k" and certificate "c" give ["k", "c"].
        List<String> aliases = new ArrayList<>(keys.keySet());
        aliases.addAll(certificates.keySet());
        return aliases.toArray(new String[0]);
    }

    public synchronized AliasEntry[] getAliasEntries() {
        List<AliasEntry> entries = new ArrayList<>();
        keys.forEach((alias, entry) -> entries.add(new AliasEntry(alias, true, entry.getCertificateChain())));
        certificates.forEach((alias, chain) -> entries.add(new AliasEntry(alias, false, chain)));
        return entries.toArray(new AliasEntry[0]);
    }

    public synchronized void deleteEntry(String alias) throws KeyStoreException {
        // The certificate map is tried only when no key entry was removed, which is enough since
        // an alias sits in at most one map.
        if (keys.remove(alias) == null && certificates.remove(alias) == null) {
            throw new KeyStoreException("No such alias: " + alias);
        }
    }

    public synchronized Certificate[] getCertificateChain(String alias) throws KeyStoreException {
        // A key entry whose chain is null also ends in "No such alias", although the alias exists.
        Certificate[] chain = keys.containsKey(alias) ? getKeyEntry(alias).getCertificateChain() : certificates.get(alias);
        if (chain == null) {
            throw new KeyStoreException("No such alias: " + alias);
        }
        return chain;
    }

    public synchronized void setCertificateEntry(String alias, Certificate[] chain) throws BadPasswordException, KeyStoreException {
        keys.remove(alias);
        certificates.put(alias, chain);
    }

    public synchronized KeyEntry getKeyEntry(String alias) throws KeyStoreException {
        KeyEntry entry = keys.get(alias);
        if (entry == null) {
            throw new KeyStoreException("No key entry: " + alias);
        }
        return entry;
    }

    public synchronized void setKeyEntry(String alias, byte[] encKey, byte[] keyAlg, byte[] keyFormat, byte[] salt,
            Certificate[] chain) throws KeyStoreException, BadPasswordException {
        certificates.remove(alias);
        keys.put(alias, new KeyEntry(encKey, keyAlg, keyFormat, salt, chain));
    }

    public synchronized void setKeyEntry(String alias, String password, Key key, Certificate[] chain)
            throws BadPasswordException, KeyStoreException {
        // A new 16-byte salt for each entry, so the same password gives a different AES key per
        // entry.
        byte[] salt = new byte[16];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(128, iv));
            // With a 128-bit tag, GCM output is the input plus 16 bytes, so the buffer fits
            // exactly: a 32-byte encoded key gives 12 + 48 = 60 bytes, the IV followed by
            // ciphertext and tag.
            byte[] encKey = ByteBuffer.allocate(IV_LENGTH + cipher.getOutputSize(key.getEncoded().length))
                .put(iv).put(cipher.doFinal(key.getEncoded())).array();
            setKeyEntry(alias, encKey, bytes(key.getAlgorithm()), bytes(key.getFormat()), salt, chain);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("Unable to encrypt the key of " + alias, e);
        }
    }

    public synchronized Key getKey(String alias, String password) throws KeyStoreException, BadPasswordException {
        KeyEntry entry = getKeyEntry(alias);
        String algorithm = new String(entry.getKeyAlg(), StandardCharsets.UTF_8);
        String format = new String(entry.getKeyFormat(), StandardCharsets.UTF_8);
        byte[] encKey = entry.getEncKey();
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, entry.getSalt()),
                new GCMParameterSpec(128, encKey, 0, IV_LENGTH));
            // Any tag mismatch, whether from a wrong password or from changed bytes, raises
            // AEADBadTagException and is reported as BadPasswordException.
            byte[] encoded = cipher.doFinal(encKey, IV_LENGTH, encKey.length - IV_LENGTH);
            // The stored format picks how the bytes become a key: "PKCS#8" gives a private key,
            // "X.509" a public key, and any other format a SecretKeySpec.
            switch (format) {
                case "PKCS#8": return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
                case "X.509": return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
                default: return new SecretKeySpec(encoded, algorithm);
            }
        } catch (AEADBadTagException e) {
            throw new BadPasswordException("Wrong password for " + alias);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("Unable to decrypt the key of " + alias, e);
        }
    }

    private static SecretKeySpec passwordKey(String password, byte[] salt) throws GeneralSecurityException {
        // A null password is taken as an empty one; the 256-bit PBKDF2 output becomes an AES-256
        // key.
        PBEKeySpec spec = new PBEKeySpec(password == null ? new char[0] : password.toCharArray(), salt, ITERATIONS, 256);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
