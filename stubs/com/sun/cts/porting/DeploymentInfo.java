// Stand-in for com.sun.cts.porting.DeploymentInfo of the J2EE compatibility test harness (not
// served by any registry). Only the members the porting classes use. The harness builds one for
// each archive it deploys, from the archive and the runtime files (the reference implementation's
// runtime descriptors, root "j2ee-ri-specific-information") that come with it, and sets its own
// properties (deployment_host ...) on it; the same object is later passed back as the properties
// of isDeployed and undeploy. A property not set on it is looked up in the system properties
// (where a harness run from the command line has its settings). The runtime files are read with
// JDOM.
package com.sun.cts.porting;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Collects the deployment data of one archive: it is a Properties whose defaults are the system
 * properties, holds the archive path as ear_file, and parses each runtime file given to the
 * constructor in turn, so a null array gives empty lists and several files add to the same lists.
 * parse rejects a path that is not a regular file with IOException and a root other than
 * j2ee-ri-specific-information with ParseException. It reads without fetching the DTD, because its
 * entity resolver answers every external entity with empty input. From each file it appends role
 * mappings, web modules, enterprise-beans modules (whose name falls back to module-name) and
 * app-client modules; readReferences fills the ejb, resource and resource-env references that web,
 * client and bean entries share, and readEjb adds IOR security, the message-driven connection
 * factory and CMP SQL. A missing child element leaves its field null, and the getters return the
 * lists themselves, not copies.
 */
public class DeploymentInfo extends Properties {

	/** A runtime file that cannot be read as a runtime descriptor. */
	public static class ParseException extends Exception {
		public ParseException(String message) {
			super(message);
		}
	}

	public static class EjbReference {
		public String name;
		public String jndi;
	}

	public static class ResourceReference {
		public String name;
		public String jndi;
		public String resourcePrincipalName;
		public String resourcePrincipalPassword;
		public String mailName;
		public String mailFrom;
		public String mailHost;
	}

	public static class ResourceEnvReference {
		public String name;
		public String jndiName;
	}

	public static class Role {
		public String name;
		public Vector principals = new Vector();
		public Vector groups = new Vector();
	}

	public static class RoleMapping {
		public Vector roles = new Vector();
	}

	public static class TransportConfig {
		public String transportIntegrity;
		public String transportConfidentiality;
		public String establishTrustInTarget;
		public String establishTrustInClient;
	}

	public static class AsContext {
		public String asAuthMethod;
		public String asRealmName;
		public String asRequired;
	}

	public static class SasContext {
		public String sasCallerPropagation;
	}

	public static class IORInfo {
		public TransportConfig transportConfig;
		public AsContext asContext;
		public SasContext sasContext;
	}

	public static class MethodDescriptor {
		public String methodName;
		public String[] parameterClassNames;
	}

	public static class SQLStatement {
		public MethodDescriptor methodDescriptor;
		public String methodSql;
	}

	public static class CmpInfo {
		public Vector sqlStatements = new Vector();
		public String sqlTableCreate;
	}

	/** A module's references (web, application client and bean alike). */
	public static class References {
		public Vector ejbs = new Vector();
		public Vector resources = new Vector();
		public Vector envReferences = new Vector();
	}

	public static class Ejb extends References {
		public String name;
		public String jndi;
		public IORInfo ior;
		public CmpInfo cmp;
		public CmpInfo cmp2;
		public String mdbConnectionFactory;
		public String jmsDurableSubscriptionName;
	}

	public static class EJBJar {
		public String name;
		public String moduleName;
		Vector m_ejbs = new Vector();

		public Vector getEjbResources() {
			return m_ejbs;
		}
	}

	public static class WebResource extends References {
		public String moduleName;
		public String contextRoot;
	}

	public static class AppClient extends References {
		public String moduleName;
	}

	private String m_earFile;
	private String[] m_runtimeFiles;
	private Vector m_ejbJars = new Vector();
	private Vector m_webResources = new Vector();
	private Vector m_appClients = new Vector();
	private Vector m_roleMappings = new Vector();

	/**
	 * Reads the runtime files of the archive earFile.
	 *
	 * @throws IOException when a runtime file cannot be read
	 * @throws ParseException when a runtime file is no runtime descriptor
	 */
	public DeploymentInfo(String earFile, String[] runtimeFiles) throws IOException, ParseException {
		super(System.getProperties());
		m_earFile = earFile;
		m_runtimeFiles = runtimeFiles;
		setProperty("ear_file", earFile);
		for (int i = 0; runtimeFiles != null && i < runtimeFiles.length; i++)
			parse(runtimeFiles[i]);
	}

	public String getEarFile() {
		return m_earFile;
	}

	public String[] getRuntimeFiles() {
		return m_runtimeFiles;
	}

	/** The EJBJar of each enterprise-beans module of the runtime files. */
	public Vector getEjbJars() {
		return m_ejbJars;
	}

	/** The WebResource of each web module. */
	public Vector getWebResources() {
		return m_webResources;
	}

	/** The AppClient of each application client module. */
	public Vector getAppClientResources() {
		return m_appClients;
	}

	/** The RoleMapping of each rolemapping element. */
	public Vector getRoleMappings() {
		return m_roleMappings;
	}

	private void parse(String fileName) throws IOException, ParseException {
		File file = new File(fileName);
		if (!file.isFile())
			throw new IOException("Runtime file " + fileName + " not found");
		Document doc;
		try {
			SAXBuilder builder = new SAXBuilder(false);
			// the DTD of the runtime files is not needed to read them
			builder.setEntityResolver((publicId, systemId) ->
				new org.xml.sax.InputSource(new java.io.StringReader("")));
			doc = builder.build(file);
		} catch (JDOMException e) {
			throw new ParseException(fileName + ": " + e.getMessage());
		}
		Element root = doc.getRootElement();
		if (!root.getName().equals("j2ee-ri-specific-information"))
			throw new ParseException(fileName + ": not a runtime descriptor (root " + root.getName() + ")");

		for (Iterator it = root.getChildren("rolemapping").iterator(); it.hasNext();) {
			RoleMapping mapping = new RoleMapping();
			for (Iterator r = ((Element)it.next()).getChildren("role").iterator(); r.hasNext();) {
				Element re = (Element)r.next();
				Role role = new Role();
				role.name = re.getAttributeValue("name");
				Element principals = re.getChild("principals");
				if (principals != null)
					for (Iterator p = principals.getChildren("principal").iterator(); p.hasNext();)
						role.principals.add(((Element)p.next()).getChildTextTrim("name"));
				Element groups = re.getChild("groups");
				if (groups != null)
					for (Iterator g = groups.getChildren("group").iterator(); g.hasNext();)
						role.groups.add(((Element)g.next()).getAttributeValue("name"));
				mapping.roles.add(role);
			}
			m_roleMappings.add(mapping);
		}
		for (Iterator it = root.getChildren("web").iterator(); it.hasNext();) {
			Element we = (Element)it.next();
			WebResource web = new WebResource();
			web.moduleName = we.getChildTextTrim("module-name");
			web.contextRoot = we.getChildTextTrim("context-root");
			readReferences(we, web);
			m_webResources.add(web);
		}
		for (Iterator it = root.getChildren("enterprise-beans").iterator(); it.hasNext();) {
			Element je = (Element)it.next();
			EJBJar jar = new EJBJar();
			jar.moduleName = je.getChildTextTrim("module-name");
			jar.name = je.getChildTextTrim("name");
			if (jar.name == null)
				jar.name = jar.moduleName;
			for (Iterator e = je.getChildren("ejb").iterator(); e.hasNext();)
				jar.m_ejbs.add(readEjb((Element)e.next()));
			m_ejbJars.add(jar);
		}
		for (Iterator it = root.getChildren("app-client").iterator(); it.hasNext();) {
			Element ce = (Element)it.next();
			AppClient client = new AppClient();
			client.moduleName = ce.getChildTextTrim("module-name");
			readReferences(ce, client);
			m_appClients.add(client);
		}
	}

	private static Ejb readEjb(Element ee) {
		Ejb ejb = new Ejb();
		ejb.name = ee.getChildTextTrim("ejb-name");
		ejb.jndi = ee.getChildTextTrim("jndi-name");
		readReferences(ee, ejb);
		Element iore = ee.getChild("ior-security-config");
		if (iore != null) {
			IORInfo ior = new IORInfo();
			Element te = iore.getChild("transport-config");
			if (te != null) {
				ior.transportConfig = new TransportConfig();
				ior.transportConfig.transportIntegrity = te.getChildTextTrim("integrity");
				ior.transportConfig.transportConfidentiality = te.getChildTextTrim("confidentiality");
				ior.transportConfig.establishTrustInTarget = te.getChildTextTrim("establish-trust-in-target");
				ior.transportConfig.establishTrustInClient = te.getChildTextTrim("establish-trust-in-client");
			}
			Element ae = iore.getChild("as-context");
			if (ae != null) {
				ior.asContext = new AsContext();
				ior.asContext.asAuthMethod = ae.getChildTextTrim("auth-method");
				ior.asContext.asRealmName = ae.getChildTextTrim("realm");
				ior.asContext.asRequired = ae.getChildTextTrim("required");
			}
			Element se = iore.getChild("sas-context");
			if (se != null) {
				ior.sasContext = new SasContext();
				ior.sasContext.sasCallerPropagation = se.getChildTextTrim("caller-propagation");
			}
			ejb.ior = ior;
		}
		Element cf = ee.getChild("mdb-connection-factory");
		if (cf != null)
			ejb.mdbConnectionFactory = cf.getChildTextTrim("jndi-name");
		ejb.jmsDurableSubscriptionName = ee.getChildTextTrim("jms-durable-subscription-name");
		ejb.cmp = readCmp(ee.getChild("ejb11-cmp"));
		ejb.cmp2 = readCmp(ee.getChild("ejb20-cmp"));
		return ejb;
	}

	private static CmpInfo readCmp(Element ce) {
		if (ce == null)
			return null;
		CmpInfo cmp = new CmpInfo();
		cmp.sqlTableCreate = ce.getChildTextTrim("table-create-sql");
		for (Iterator it = ce.getChildren("sql-statement").iterator(); it.hasNext();) {
			Element se = (Element)it.next();
			SQLStatement stmt = new SQLStatement();
			stmt.methodSql = se.getChildTextTrim("sql");
			Element me = se.getChild("method");
			if (me != null) {
				MethodDescriptor desc = new MethodDescriptor();
				desc.methodName = me.getChildTextTrim("method-name");
				Element params = me.getChild("method-params");
				List pl = params == null ? new Vector() : params.getChildren("method-param");
				desc.parameterClassNames = new String[pl.size()];
				for (int i = 0; i < pl.size(); i++)
					desc.parameterClassNames[i] = ((Element)pl.get(i)).getTextTrim();
				stmt.methodDescriptor = desc;
			}
			cmp.sqlStatements.add(stmt);
		}
		return cmp;
	}

	private static void readReferences(Element parent, References refs) {
		for (Iterator it = parent.getChildren("ejb-ref").iterator(); it.hasNext();) {
			Element e = (Element)it.next();
			EjbReference ref = new EjbReference();
			ref.name = e.getChildTextTrim("ejb-ref-name");
			ref.jndi = e.getChildTextTrim("jndi-name");
			refs.ejbs.add(ref);
		}
		for (Iterator it = parent.getChildren("resource-ref").iterator(); it.hasNext();) {
			Element e = (Element)it.next();
			ResourceReference ref = new ResourceReference();
			ref.name = e.getChildTextTrim("res-ref-name");
			ref.jndi = e.getChildTextTrim("jndi-name");
			Element principal = e.getChild("default-resource-principal");
			if (principal != null) {
				ref.resourcePrincipalName = principal.getChildTextTrim("name");
				ref.resourcePrincipalPassword = principal.getChildTextTrim("password");
			}
			Element mail = e.getChild("mail-configuration");
			if (mail != null) {
				ref.mailName = mail.getChildTextTrim("name");
				ref.mailFrom = mail.getChildTextTrim("mail-from");
				ref.mailHost = mail.getChildTextTrim("mail-host");
			}
			refs.resources.add(ref);
		}
		for (Iterator it = parent.getChildren("resource-env-ref").iterator(); it.hasNext();) {
			Element e = (Element)it.next();
			ResourceEnvReference ref = new ResourceEnvReference();
			ref.name = e.getChildTextTrim("resource-env-ref-name");
			ref.jndiName = e.getChildTextTrim("jndi-name");
			refs.envReferences.add(ref);
		}
	}
}
