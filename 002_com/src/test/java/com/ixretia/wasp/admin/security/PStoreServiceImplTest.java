/*
 * Drives the PStore service as different callers: callAs puts a subject with one principal into
 * Current for this thread, and grant gives permissions through the shared UpdateablePolicy while
 * recording them. The tests cover user administration, what a caller without rights may reach, key
 * store round trips, who is reported as holding a permission, and the user store proxy over the
 * service. clear runs after each test to undo the recorded grants, delete every user and drop the
 * thread's credentials, since the policy outlives each test instance.
 */
package com.ixretia.wasp.admin.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.security.pstore.PasswordPropertySerializer;

import java.io.FileInputStream;
import java.security.AccessControlException;
import java.security.Key;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyEntry;
import org.garnetor.security.pstore.KeyStoreException;
import org.garnetor.security.pstore.UserIterator;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.DelegatePermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.security.RawUserEntry;
import org.ixretia.wasp.admin.security.UserProperty;
import org.ixretia.wasp.admin.security.UserStoreProxy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PStoreServiceImplTest {

    /**
     * The process-wide policy, shared by all tests, which is why every grant is recorded for
     * removal.
     */
    private final UpdateablePolicy policy = UpdateablePolicy.getUpdateablePolicy();
    private final PStoreServiceImpl service = new PStoreServiceImpl();
    private final WASPPrincipal admin = new WASPPrincipal("ps-admin");
    /**
     * Principal and permission pairs granted through grant, in grant order.
     */
    private final List<Object[]> grants = new ArrayList<>();

    private void grant(Principal principal, java.security.Permission permission) {
        policy.addPermission(null, principal, permission);
        grants.add(new Object[] {principal, permission});
    }

    private static void callAs(Principal principal) {
        // A read-only subject holding just that principal, with no public or private credentials.
        Current.getInstance().setReceivedCredentials(
            new ReceivedCredentials(new Subject(true, Set.of(principal), Set.of(), Set.of())));
    }

    private static UserProperty property(String name, String value) {
        UserProperty p = new UserProperty();
        p.setPropertyName(name);
        // Values are encoded with the serializer that the in-memory store registers for password,
        // fullName and email.
        p.setPropertyValue(PasswordPropertySerializer.getInstance().encode(value));
        return p;
    }

    @AfterEach
    void clear() {
        // Recorded grants are removed first, so no test's grant survives into the next.
        grants.forEach(g -> policy.removePermission(null, (Principal) g[0], (java.security.Permission) g[1]));
        callAs(admin);
        // Deleting users needs user store modify rights, so the admin holds read and modify (3)
        // only for the cleanup and loses them after.
        policy.addPermission(null, admin, new PStorePermission("userstore", 3));
        for (String id : service.getUserIds()) {
            service.deleteUser(id);
        }
        policy.removePermission(null, admin, new PStorePermission("userstore", 3));
        // Leaves the thread without a caller; each test sets its own.
        Current.getInstance().setReceivedCredentials(null);
    }

    @Test
    void administersUsers() {
        grant(admin, new PStorePermission("userstore", 3));
        callAs(admin);
        service.addUser("u1");
        service.addUser("u2");
        assertTrue(service.setUserProperty("u1", "email", PasswordPropertySerializer.getInstance().encode("u1@x")));
        // shoeSize is not a supported attribute, so setting it alone reports false.
        assertFalse(service.setUserProperty("u1", "shoeSize", new byte[] {1}));
        // The returned set names the properties that were not stored; fullName is supported and
        // stays out of it.
        assertEquals(Set.of("shoeSize"), service.setUserProperties("u2", new UserProperty[] {property("shoeSize", "9")}));
        assertEquals(Set.of("shoeSize"), service.setUserProperties("u2", new UserProperty[] {property("fullName", "U Two"), property("shoeSize", "9")}));
        assertEquals(Set.of("password", "fullName", "email"), service.getSupportedAttributes());
        assertEquals(List.of("u1", "u2"), Arrays.asList(service.getUserIds()));

        // FILTER_STRING "2" is a substring of "u2" only.
        HashSet users = service.getUsers(new UserProperty[] {property("FILTER_STRING", "2")});
        assertEquals("u2", ((RawUserEntry) users.iterator().next()).getUserId());
        assertEquals(1, service.getUsers(new UserProperty[] {property("email", "u1@x")}).size());
        assertEquals(2, service.getUsers(new HashSet(Set.of("email"))).size());
        assertArrayEquals("u1@x".getBytes(), service.getUserProperty("u1", "email", null));
        assertTrue(service.hasUser("u2", new UserProperty[] {property("fullName", "U Two")}));
        assertFalse(service.hasUser("u2", new UserProperty[] {property("fullName", "Other")}));

        service.removeUserProperty("u1", "email");
        assertNull(service.getUserProperty("u1", "email", null));
        // Gives u1 a grant so that the last assert can show deleteUser removing it: afterwards no
        // principal holds keystore read.
        grant(new WASPPrincipal("u1"), new PStorePermission("keystore", 1));
        service.deleteUser("u1");
        assertFalse(service.hasUser("u1", null));
        assertFalse(policy.getPrincipalEntries(new PStorePermission("keystore", 1)).hasNext());
    }

    @Test
    void aCallerWithoutRightsReachesOnlyItsOwnEntry() {
        grant(admin, new PStorePermission("userstore", 3));
        callAs(admin);
        service.addUser("own");
        service.addUser("other");
        WASPPrincipal own = new WASPPrincipal("own");
        // own has no grant; the asserts below expect it to reach its own entry and be denied every
        // other user.
        callAs(own);
        service.setUserProperties("own", new UserProperty[] {property("fullName", "Own")});
        assertEquals(1, service.getUserProperties("own", null).length);
        assertThrows(AccessControlException.class, () -> service.getUserProperties("other", null));
        assertThrows(AccessControlException.class, () -> service.setUserProperty("other", "email", new byte[0]));
        assertThrows(AccessControlException.class, () -> service.hasUser("other", null));
        assertThrows(AccessControlException.class, () -> service.deleteUser("other"));
        // An empty filter would match both users, yet only the caller's own entry is visible.
        HashSet visible = service.getUsers(new UserProperty[0]);
        assertEquals("own", ((RawUserEntry) visible.iterator().next()).getUserId());
        assertEquals(1, visible.size());
        assertEquals(List.of("own"), Arrays.asList(service.getUserIds()));

        // User store read alone lets own see the other users.
        grant(own, new PStorePermission("userstore", 1));
        assertTrue(service.hasUser("other", null));
        assertEquals(2, service.getUserIds().length);

        // A principal with no grants and no user entry is denied even the id list.
        callAs(new WASPPrincipal("nobody"));
        assertThrows(AccessControlException.class, () -> service.getUserIds());
        // With no credentials at all, the call is denied.
        Current.getInstance().setReceivedCredentials(null);
        assertThrows(AccessControlException.class, () -> service.getUsers(new HashSet()));
    }

    @Test
    void administersTheKeyStore() throws Exception {
        java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("002_com/src/test/resources/test.p12")) {
            p12.load(in, "changeit".toCharArray());
        }
        Key key = p12.getKey("test", "changeit".toCharArray());
        Certificate[] chain = p12.getCertificateChain("test");

        callAs(admin);
        // Without a key store grant, even a lookup is denied.
        assertThrows(AccessControlException.class, () -> service.containsAlias("k"));
        grant(admin, new PStorePermission("keystore", 3));
        service.setKeyEntry("k", "pw", key, chain);
        service.setCertificateEntry("c", chain);
        assertTrue(service.isKeyEntry("k"));
        assertFalse(service.isKeyEntry("c"));
        // Key aliases are listed before certificate aliases, so "k" precedes "c".
        assertEquals(List.of("k", "c"), Arrays.asList(service.getAliases()));
        assertEquals(2, service.getAliasEntries().length);
        // The key comes back equal after being encrypted under its password and decrypted.
        assertEquals(key, service.getKey("k", "pw"));
        // A wrong password fails the GCM tag check and surfaces as BadPasswordException.
        assertThrows(BadPasswordException.class, () -> service.getKey("k", "wrong"));

        KeyEntry entry = service.getKeyEntry("k");
        // Copies the encrypted bytes and salt to a new alias without knowing the password; the
        // same password still opens the copy.
        service.setKeyEntry("moved", entry.getEncKey(), entry.getKeyAlg(), entry.getKeyFormat(), entry.getSalt(), entry.getCertificateChain());
        service.deleteEntry("k");
        assertEquals(key, service.getKey("moved", "pw"));
        assertArrayEquals(chain, service.getCertificateChain("moved"));
        // Both "moved" and "c" start with chain[0], but key entries are searched first, so "moved"
        // is returned.
        assertEquals("moved", service.getAlias(chain[0]));
        service.deleteEntry("moved");
        service.deleteEntry("c");
        assertFalse(service.containsAlias("c"));
        // c was a certificate entry and is now gone, so there is no key entry to read.
        assertThrows(KeyStoreException.class, () -> service.getKey("c", "pw"));
        assertThrows(KeyStoreException.class, () -> service.deleteEntry("c"));
    }

    @Test
    void principalsGrantedExactlyThatPermission() {
        PStorePermission read = new PStorePermission("userstore", 1);
        WASPPrincipal reader = new WASPPrincipal("reader");
        grant(reader, read);
        // writer's bits 3 imply read, yet only reader is expected below, so the service reports
        // exact grants, not implied ones.
        grant(new WASPPrincipal("writer"), new PStorePermission("userstore", 3));

        callAs(new WASPPrincipal("stranger"));
        // A caller with no rights may not ask who holds a permission.
        assertThrows(AccessControlException.class, () -> service.getPrincipalsGrantedWithPermission(read));
        WASPPrincipal owner = new WASPPrincipal("owner");
        // Holding DelegatePermission lets owner ask.
        grant(owner, new DelegatePermission("services"));
        callAs(owner);
        assertEquals(Set.of(reader), service.getPrincipalsGrantedWithPermission(read));
        WASPPrincipal auditor = new WASPPrincipal("auditor");
        // ACL read on "perm" also lets auditor ask.
        grant(auditor, new ACLPermission("perm", 1));
        callAs(auditor);
        assertEquals(Set.of(reader), service.getPrincipalsGrantedWithPermission(read));
    }

    @Test
    void userStoreProxyWorksThroughTheService() {
        grant(admin, new PStorePermission("userstore", 3));
        callAs(admin);
        UserStoreProxy proxy = new UserStoreProxy(service);
        List<String> deleted = new ArrayList<>();
        // Collects the ids whose deletion the proxy reports.
        proxy.addListener(deleted::add);
        // Setting properties creates user p1.
        proxy.setUserProperties("p1", java.util.Map.of("fullName", "P One"));
        proxy.setUserProperty("p2", "email", "p2@x");
        assertEquals("P One", proxy.getUserProperty("p1", "fullName"));
        assertEquals(java.util.Map.of("email", "p2@x"), proxy.getUserProperties("p2"));
        assertTrue(proxy.hasUser("p2", java.util.Map.of("email", "p2@x")));
        UserIterator filtered = proxy.getUsers(java.util.Map.of("FILTER_STRING", "p1"));
        // The value comes back decoded as the string it was set as.
        assertEquals("P One", filtered.next().getProperty("fullName"));
        assertFalse(filtered.hasNext());
        List<String> ids = new ArrayList<>();
        for (UserIterator it = proxy.getUsers(); it.hasNext(); ) {
            ids.add(it.next().getUserId());
        }
        // Sorted, so the assertion does not rest on the order in which getUsers yields users.
        ids.sort(null);
        assertEquals(List.of("p1", "p2"), ids);
        proxy.deleteUser("p1");
        assertEquals(List.of("p1"), deleted);
        assertEquals(List.of("p2"), Arrays.asList(proxy.getUserIds()));
    }
}
