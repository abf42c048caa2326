/*
 * Runs policy administration and then the PStore service in one process, printing each result.
 * main grants a PStorePermission for each comma-separated target and an ACLPermission to a role
 * named after the principal. It prints the roles, permissions and principal entries that result,
 * round-trips the entries for the first target through XML, then grants and revokes one
 * permission. Only when a PKCS12 file, its password and at least one user follow does pstore run,
 * driving PStoreServiceImpl directly and through UserStoreProxy. There, each service call runs as
 * whichever principal callAs set last, so the order of the callAs calls decides who makes each
 * call.
 */
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import com.garnetor.security.pstore.PasswordPropertySerializer;
import com.ixretia.wasp.admin.security.PStoreServiceImpl;
import com.ixretia.wasp.admin.security.PolicyManagementProxy;
import com.ixretia.wasp.admin.security.serialization.PrincipalEntriesDeserializer;
import com.ixretia.wasp.admin.security.serialization.XMLPrincipalEntriesDeserializer;
import com.ixretia.wasp.admin.security.serialization.XMLPrincipalEntriesSerializer;
import org.garnetor.security.WASPPrincipal;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.KeyEntry;
import org.garnetor.security.pstore.UserEntry;
import org.garnetor.security.pstore.UserIterator;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.webservice.server.WebServiceContext;
import org.garnetor.xml.Token;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.schema.Member;
import org.garnetor.xmlrpc.encoding.EncodingTokenizer;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.PrincipalEntries;
import org.ixretia.security.policy.UpdateablePolicy;
import org.ixretia.wasp.admin.PolicyManagement;
import org.ixretia.wasp.admin.security.RawUserEntry;
import org.ixretia.wasp.admin.security.UserProperty;
import org.ixretia.wasp.admin.security.UserStoreProxy;

/**
 * 002_com example: policy administration through PolicyManagementProxy (the remote policy
 * service is a java.lang.reflect.Proxy that forwards each call to the server-side policy), then
 * the PStore service and UserStoreProxy for the users named.
 */
public class SecurityExample {

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments only the usage line is printed and no policy is touched;
        // args[0] is the principal name and args[1] the comma-separated PStore targets.
        if (args.length < 2) {
            System.out.println("usage: PRINCIPAL PERMISSION[,PERMISSION...] [KEYSTORE.p12 STOREPASS USER...]");
            return;
        }
        UpdateablePolicy server = UpdateablePolicy.getUpdateablePolicy();
        // For each PolicyManagement method, Method.invoke needs server to be an instance of that
        // interface, or the call fails with IllegalArgumentException; Object methods such as
        // toString reach server too.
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
        // Empty pieces are kept except at the end, so "a,,b" gives a, an empty name and b; the
        // split must yield at least one element because targets[0] is read below.
        String[] targets = args[1].split(",");
        for (String target : targets) {
            // The mask 3 is the one this message labels read,modify; the masks 1 and 2 below are
            // labelled read and modify by their own messages.
            System.out.println("grant " + target + " read,modify: "
                + policy.addPermission(null, principal, new PStorePermission(target, 3)));
        }
        // The role takes the principal's own name, args[0].
        System.out.println("role " + args[0] + " gets perm read: "
            + policy.addPermissionToRole(args[0], new ACLPermission("perm", 1)));
        System.out.println("roles: " + list(policy.getRoleNames()));
        System.out.println("own permissions: " + list(policy.getPrincipalPermissions(null, principal)));
        System.out.println("with role: " + list(policy.getPrincipalPermissions(null, principal, true)));
        System.out.println("principals: " + list(policy.getPrincipalEntries()));
        System.out.println("granted " + targets[0] + " read: "
            + list(policy.getPrincipalEntries(new PStorePermission(targets[0], 1))));
        roundTrip(policy.getPrincipalEntries(new PStorePermission(targets[0], 1)));
        System.out.println("grant perm modify: " + policy.addPermission(null, principal, new ACLPermission("perm", 2)));
        System.out.println("revoke perm modify: " + policy.removePermission(null, principal, new ACLPermission("perm", 2)));
        System.out.println("own permissions: " + list(policy.getPrincipalPermissions(null, principal)));
        // A Subject with no principals and a null CodeSource are passed; only
        // UnsupportedOperationException is caught, so any other exception from this call ends
        // main.
        try {
            policy.getPermissions(new Subject(), null);
        } catch (UnsupportedOperationException e) {
            System.out.println("getPermissions(Subject, CodeSource): " + e.getMessage());
        }
        // Five arguments are the least for the store part: file, password and at least one user;
        // with three or four it is skipped silently, and with six, args[4] and args[5] become the
        // users.
        if (args.length >= 5) {
            pstore(principal, args[2], args[3], Arrays.copyOfRange(args, 4, args.length));
        }
    }

    /**
     * Writes principal entries as XML, prints it, and reads it back with both deserializers.
     */
    private static void roundTrip(PrincipalEntries entries) throws Exception {
        // Both contexts below start on this principals member, whose one subconstruct is a
        // principal member.
        Member principals = new Member(new QName("urn:example", "principals"));
        principals.addSubconstruct(new Member(new QName("urn:example", "principal")));
        StringWriter xml = new StringWriter();
        XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
        new XMLPrincipalEntriesSerializer().serialize(new TokenWriter(out), entries, new SerializationContext(principals), null);
        // XMLStreamWriter may buffer its output, so flushing before printing makes the
        // StringWriter hold everything written.
        out.flush();
        System.out.println("as XML: " + xml);

        Tokenizer tokenizer = new Tokenizer(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml.toString())));
        Token token = new Token();
        // The tokenizer is advanced and its event copied into token, which is then handed to the
        // deserializer as its starting token.
        tokenizer.next();
        tokenizer.readToken(token);
        System.out.println("read back (XML): " + list((Iterator) new XMLPrincipalEntriesDeserializer()
            .deserialize(tokenizer, token, PrincipalEntries.class, new DeserializationContext(principals), null)));
        // The first tokenizer has already moved past the value, so a new one parses the same text
        // for the encoding deserializer.
        tokenizer = new Tokenizer(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml.toString())));
        EncodingTokenizer encoded = new EncodingTokenizer(tokenizer, new Token());
        encoded.nextToken();
        System.out.println("read back (encoding): " + list((Iterator) new PrincipalEntriesDeserializer()
            .deserialize(encoded, PrincipalEntries.class, new DeserializationContext(principals), null)));
    }

    /**
     * The PStore service as its host runs it: deployed, and each call made with the caller set.
     */
    private static void pstore(Principal admin, String keystoreFile, String storepass, String[] users) throws Exception {
        PStoreServiceImpl service = new PStoreServiceImpl();
        // The anonymous WebServiceContext overrides nothing, which compiles only because the type
        // declares no abstract methods.
        service.init(new WebServiceContext() { });
        // The caller has to be set before the first service call; admin is the principal from
        // args[0] that was granted rights above.
        callAs(admin);

        System.out.println("-- users, as " + admin.getName());
        for (String user : users) {
            service.addUser(user);
            service.setUserProperty(user, "email", bytes(user + "@example.com"));
            service.setUserProperties(user, new UserProperty[] {property("fullName", user.toUpperCase()), property("shoeSize", "42")});
        }
        System.out.println("supported: " + service.getSupportedAttributes());
        System.out.println("ids: " + Arrays.toString(service.getUserIds()));
        for (Object entry : service.getUsers(new UserProperty[] {property("FILTER_STRING", users[0])})) {
            System.out.println("filter " + users[0] + ": " + text((RawUserEntry) entry));
        }
        service.removeUserProperty(users[0], "fullName");
        System.out.println(users[0] + " after removing fullName: " + text(new RawUserEntry(users[0], service.getUserProperties(users[0], null))));
        System.out.println("has " + users[0] + ": " + service.hasUser(users[0], null));

        System.out.println("-- key store");
        // The same storepass opens the file and, below, the key, so the key's password must equal
        // the store's or getKey throws UnrecoverableKeyException.
        java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystoreFile)) {
            p12.load(in, storepass.toCharArray());
        }
        // Only the first alias is used: an empty store makes nextElement throw
        // NoSuchElementException, and an alias without a chain leaves chain null, so chain[0]
        // fails.
        String p12Alias = p12.aliases().nextElement();
        Certificate[] chain = p12.getCertificateChain(p12Alias);
        // The key goes under alias key with password secret, and the chain's first certificate,
        // the key's own, goes to a separate cert entry.
        service.setKeyEntry("key", "secret", p12.getKey(p12Alias, storepass.toCharArray()), chain);
        service.setCertificateEntry("cert", new Certificate[] {chain[0]});
        System.out.println("entries: " + Arrays.toString(service.getAliasEntries()));
        System.out.println("key: " + service.getKey("key", "secret").getAlgorithm());
        try {
            service.getKey("key", "wrong");
        } catch (BadPasswordException e) {
            System.out.println("wrong password: " + e.getMessage());
        }
        // The entry is copied under moved from its stored parts (encrypted key, algorithm, format,
        // salt, chain) with no password given; after key is deleted, moved is read with the same
        // secret.
        KeyEntry entry = service.getKeyEntry("key");
        service.setKeyEntry("moved", entry.getEncKey(), entry.getKeyAlg(), entry.getKeyFormat(), entry.getSalt(), entry.getCertificateChain());
        service.deleteEntry("key");
        System.out.println("moved key: " + service.getKey("moved", "secret").getAlgorithm() + ", aliases " + Arrays.toString(service.getAliases()));
        // chain[0] is now held both by the cert entry and in the moved entry's chain.
        System.out.println("alias of the certificate: " + service.getAlias(chain[0]));

        System.out.println("-- principals granted userstore read,modify: "
            + service.getPrincipalsGrantedWithPermission(new PStorePermission("userstore", 3)));

        System.out.println("-- UserStoreProxy");
        // The listener is added to this proxy, and the deletions at the end go through the same
        // proxy.
        UserStoreProxy proxy = new UserStoreProxy(service);
        proxy.addListener(userId -> System.out.println("deleted " + userId));
        proxy.setUserProperty(users[0], "fullName", "Again " + users[0]);
        System.out.println(users[0] + " fullName: " + proxy.getUserProperty(users[0], "fullName"));
        for (UserIterator it = proxy.getUsers(); it.hasNext(); ) {
            UserEntry user = it.next();
            System.out.println(user.getUserId() + ": " + user.getProperties());
        }

        // With one user named, last is users[0] itself.
        WASPPrincipal last = new WASPPrincipal(users[users.length - 1]);
        System.out.println("-- as " + last.getName() + ", who has no rights");
        callAs(last);
        // As this principal, getUserIds and getUsers are called with no catch, while getAliases is
        // expected to fail; only AccessControlException is caught there.
        System.out.println("ids: " + Arrays.toString(service.getUserIds()));
        System.out.println("users: " + service.getUsers(new HashSet()).size());
        try {
            service.getAliases();
        } catch (AccessControlException e) {
            System.out.println("aliases: " + e.getMessage());
        }

        // admin is restored first, so the deletions do not run as last.
        callAs(admin);
        for (String user : users) {
            proxy.deleteUser(user);
        }
        System.out.println("ids: " + Arrays.toString(service.getUserIds()));
    }

    private static void callAs(Principal principal) {
        // The subject is read-only and holds just the principal, with empty credential sets;
        // Set.of throws NullPointerException for a null principal.
        Subject subject = new Subject(true, Set.of(principal), Set.of(), Set.of());
        Current.getInstance().setReceivedCredentials(new ReceivedCredentials(subject));
    }

    private static byte[] bytes(String value) {
        return PasswordPropertySerializer.getInstance().encode(value);
    }

    private static UserProperty property(String name, String value) {
        UserProperty property = new UserProperty();
        property.setPropertyName(name);
        property.setPropertyValue(bytes(value));
        return property;
    }

    private static String text(RawUserEntry entry) {
        StringBuilder sb = new StringBuilder(entry.getUserId());
        for (UserProperty p : entry.getProperties()) {
            if (p != null) {
                sb.append(' ').append(p.getPropertyName()).append('=').append(PasswordPropertySerializer.getInstance().decode(p.getPropertyValue()));
            }
        }
        return sb.toString();
    }

    private static List<Object> list(Iterator it) {
        List<Object> result = new ArrayList<>();
        // forEachRemaining drains the iterator, so it has nothing left after this call.
        it.forEachRemaining(result::add);
        return result;
    }

    private static List<Permission> list(PermissionCollection permissions) {
        return Collections.list(permissions.elements());
    }
}
