/*
 * Stand-in for the application server's certificate and licence handlers
 * ("SilverStream/Meta/Certificates", "SilverStream/Meta/ServerCertificate",
 * "SilverStream/Meta/Licenses"), which are not part of the project. The CA certificates it is
 * given are read with the JDK's KeyStore from the file sent (a PKCS#12 file whose certificates
 * need no password), listed, and removed on delete. The server's own SSL set-up (its server
 * certificates and keys) is the server's machinery: reading it lists none, changing or exporting
 * it is refused (501). It holds no licence: the list is empty, and installing or deleting one is
 * refused (403).
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

class Certificates
{
	static final String CERTIFICATES = "SilverStream/Meta/Certificates";
	static final String SERVER_CERTIFICATE = "SilverStream/Meta/ServerCertificate";
	static final String LICENSES = "SilverStream/Meta/Licenses";

	/** The name parts a certificate's holder and issuer are listed by, in the client's order. */
	private static final String[] NAME_PARTS = { "C", "ST", "L", "O", "OU", "CN", "EMAILADDRESS" };

	/** Id -> X509Certificate. */
	private final Map m_certs = new LinkedHashMap();
	private int m_nextId;

	boolean handle(AppServer.Request r) throws Exception
	{
		String action = r.param("action");
		if (r.path.equalsIgnoreCase(LICENSES)) {
			if (action == null && ("GET".equals(r.method) || "HEAD".equals(r.method)))
				AdminActions.sendMeta(r, new AgMetaData());
			else
				AppServer.send(r, 403, "text/html", AppServer.errorPage(403, "This server holds no licence and takes none"));
			return true;
		}
		if (r.path.equalsIgnoreCase(SERVER_CERTIFICATE)) {
			if (action == null && ("GET".equals(r.method) || "HEAD".equals(r.method)))
				AdminActions.sendMeta(r, new AgMetaData());
			else
				AppServer.send(r, 501, "text/html", AppServer.errorPage(501, "The server's SSL set-up is not part of this server"));
			return true;
		}
		if (!r.path.equalsIgnoreCase(CERTIFICATES))
			return false;
		synchronized (this) {
			if (action == null)
				list(r);
			else if ("create".equals(action))
				create(r);
			else if ("delete".equals(action))
				delete(r);
			else
				AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Unknown action " + action));
		}
		return true;
	}

	private void list(AppServer.Request r) throws Exception
	{
		AgMetaData root = new AgMetaData();
		for (Iterator it = m_certs.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			X509Certificate c = (X509Certificate) e.getValue();
			String[] info = new String[19];
			info[0] = fingerprint(c);
			info[1] = c.getNotBefore().toString();
			info[2] = c.getNotAfter().toString();
			System.arraycopy(nameParts(c.getSubjectX500Principal()), 0, info, 3, NAME_PARTS.length);
			System.arraycopy(nameParts(c.getIssuerX500Principal()), 0, info, 10, NAME_PARTS.length);
			info[17] = Base64.getEncoder().encodeToString(c.getEncoded());
			info[18] = "false";	// no server key to match
			AgMetaData child = root.addChild();
			child.setValue("Id", e.getKey());
			child.setValue("Name", info);
		}
		AdminActions.sendMeta(r, root);
	}

	/** Adds the certificates of the PKCS#12 file sent; one already there is refused (409). */
	private void create(AppServer.Request r) throws Exception
	{
		Object value = AdminActions.readMeta(r).getObjectValue("Value");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try {
			ks.load(new ByteArrayInputStream(value instanceof byte[] ? (byte[]) value : new byte[0]), null);
		} catch (Exception e) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "Not a PKCS#12 file: " + e));
			return;
		}
		Map found = new LinkedHashMap();
		for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
			Certificate c = ks.getCertificate((String) e.nextElement());
			if (c instanceof X509Certificate)
				found.put(fingerprint((X509Certificate) c), c);
		}
		if (found.isEmpty()) {
			AppServer.send(r, 400, "text/html", AppServer.errorPage(400, "No certificate that can be read without a password in the file"));
			return;
		}
		for (Iterator it = m_certs.values().iterator(); it.hasNext();) {
			if (found.containsKey(fingerprint((X509Certificate) it.next()))) {
				AppServer.send(r, 409, "text/html", AppServer.errorPage(409, "The certificate is there already"));
				return;
			}
		}
		for (Iterator it = found.values().iterator(); it.hasNext();)
			m_certs.put(Integer.valueOf(++m_nextId), it.next());
		AdminActions.ok(r);
	}

	private void delete(AppServer.Request r) throws Exception
	{
		AgMetaData meta = AdminActions.readMeta(r);
		AgMetaData child = meta.getFirstChild();
		Object id = Integer.valueOf(child == null ? -1 : child.getIntValue("Id", -1));
		if (m_certs.remove(id) == null) {
			AppServer.send(r, 404, "text/html", AppServer.errorPage(404, "No certificate " + id));
			return;
		}
		AdminActions.ok(r);
	}

	private static String fingerprint(X509Certificate c) throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-1").digest(c.getEncoded());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < d.length; i++)
			sb.append(i == 0 ? "" : ":").append(String.format("%02X", Integer.valueOf(d[i] & 0xff)));
		return sb.toString();
	}

	/** The parts of a name in the order of NAME_PARTS ("" for a part it lacks). */
	private static String[] nameParts(X500Principal p) throws Exception
	{
		String dn = p.getName(X500Principal.RFC2253, Collections.singletonMap("1.2.840.113549.1.9.1", "EMAILADDRESS"));
		String[] parts = new String[NAME_PARTS.length];
		java.util.Arrays.fill(parts, "");
		for (Iterator it = new LdapName(dn).getRdns().iterator(); it.hasNext();) {
			Rdn rdn = (Rdn) it.next();
			int i = java.util.Arrays.asList(NAME_PARTS).indexOf(rdn.getType().toUpperCase());
			if (i >= 0)
				parts[i] = String.valueOf(rdn.getValue());
		}
		return parts;
	}
}
