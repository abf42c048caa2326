package org.garnetor.security.pstore;

import java.security.cert.Certificate;

/**
 * A private or secret key entry as the key store holds it: the key encrypted with a key made
 * from the entry's password and salt, its algorithm and encoding format, and its certificate
 * chain. It moves between stores without the password.
 */
public class KeyEntry {

    private final byte[] encKey;
    private final byte[] keyAlg;
    private final byte[] keyFormat;
    private final byte[] salt;
    private final Certificate[] chain;

    public KeyEntry(byte[] encKey, byte[] keyAlg, byte[] keyFormat, byte[] salt, Certificate[] chain) {
        this.encKey = encKey;
        this.keyAlg = keyAlg;
        this.keyFormat = keyFormat;
        this.salt = salt;
        this.chain = chain;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public byte[] getKeyAlg() {
        return keyAlg;
    }

    public byte[] getKeyFormat() {
        return keyFormat;
    }

    public byte[] getSalt() {
        return salt;
    }

    public Certificate[] getCertificateChain() {
        return chain;
    }
}
