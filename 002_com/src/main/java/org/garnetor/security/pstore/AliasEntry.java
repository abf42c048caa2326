package org.garnetor.security.pstore;

import java.security.cert.Certificate;

/**
 * An alias of the key store with what it names: a key entry or a certificate entry, and the
 * certificate chain.
 */
public class AliasEntry {

    private final String alias;
    private final boolean keyEntry;
    private final Certificate[] chain;

    public AliasEntry(String alias, boolean keyEntry, Certificate[] chain) {
        this.alias = alias;
        this.keyEntry = keyEntry;
        this.chain = chain;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isKeyEntry() {
        return keyEntry;
    }

    public Certificate[] getCertificateChain() {
        return chain;
    }

    public String toString() {
        return alias + (keyEntry ? " (key)" : " (certificate)");
    }
}
