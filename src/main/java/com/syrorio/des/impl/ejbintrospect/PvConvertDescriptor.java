package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.MessageHeader;
import com.syrorio.shr.util.AgZipProcessor;
import com.syrorio.shr.util.AgiZipFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.ejb.deployment.AccessControlEntry;
import javax.ejb.deployment.ControlDescriptor;
import javax.ejb.deployment.DeploymentDescriptor;
import javax.ejb.deployment.EntityDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.naming.Name;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.helpers.ParserFactory;

/**
* Converts the Serialized EJB1.0 Descriptors to EJB1.1 Compliant XML Descriptor
* and includes the XML in the resultant Jar
*/

class PvConvertDescriptor extends AgoProcessor implements AgiZipFilter {

	private final static AgoArgument g_args[] = new AgoArgument[] {
		new AgoArgument (0, 1),
		new AgoArgument (1, 1),
		new AgoArgument ("d"),
		new AgoArgument ("v"),
		new AgoArgument ("?")
		};

	private boolean m_verbose;
	private boolean m_debug;
	/**
	 * This is 1 while scanning for descriptors and 2 while copying to the new jar. Any other value
	 * makes filterZipEntry stop processing.
	 */
	private int m_pass;
	private AgByteBuffer m_manifest;
	private boolean m_xmldesc;
	private Vector m_sernames; // Vector of serialized descriptor file names
	private Vector m_serin; // Vector of ObjectInputStreams
	private byte[] m_newmanifest;

	// xml descriptor constants
	private static final String DESCRIPTOR_NAME = "META-INF/ejb-jar.xml";
	private static final String MANIFEST_NAME   = "META-INF/MANIFEST.MF";

	// dom nodes
	private Document m_document;
	private Node m_jarnode;
	private Node m_beansnode;
	private Node m_curbeannode;
	private String m_curejbname;

	private Node m_assemblynode;
	private Node m_rolesnode;
	private Node m_methodpermissionsnode;
	private Node m_containertransactionsnode;

	public AgoArgument[] getArguments () {
		return g_args;
	}

	/**
	* Run the introspection process
	*/

	public int go (AgoArgument args[]) throws Exception {

		super.setArguments (args);

		m_debug = hasSwitch ("d");
		m_verbose = hasSwitch ("v");

		// get input and output file names

		int argindex = 0;

		// The input jar path is required; the output path may be null.
		String inpath = (String)getArgumentData (argindex++);
		if (inpath == null) {
			throw new AgoUsageException ("");
		}

		String outpath = (String)getArgumentData (argindex++);

		// load entire input jar into memory

		FileInputStream fin = null;
		ZipInputStream zin = null;
		AgByteBuffer bin = null;
		try {
			fin = new FileInputStream (inpath);
			// The whole jar is held in memory so it can be scanned once and then read again from
			// the same buffer for the copy.
			bin = new AgByteBuffer(fin);
		}
		finally {
			if (fin != null) {
				fin.close();
			}
		}
		
		vprint ("File '"+inpath+"' loaded successfully.");

		// Give the jar to the AgZipProcessor. (no outgoing jar)
		// Before doing anything, verify that there are serialized descriptors
		// present AND that there is no XML descriptor in the jar.
		// Set pass = 1.

		zin = new ZipInputStream (new ByteBufferInputStream (bin));
		AgZipProcessor zp = new AgZipProcessor(zin,null);

		m_xmldesc = false;
		m_manifest = null;
		m_pass = 1;

		zp.processZipFile(this,null);

		if (m_xmldesc) { // already has xml!
			System.out.println("Jar File is already EJB 1.1 Compliant: " + inpath);
			return 1;
		}

		if (m_sernames == null) { // no ejb's
			System.out.println("No EJB's found in Jar File: " + inpath);
			return 2;
		}
		zp.close(); // just in case

		vprint("Located "+m_sernames.size()+" Deployment Descriptor files");

		// No XML, but contains EJB's. Read all serialized EJB's and
		// convert to XML. Write the resultant jar.
		// Re-initialize zin and zp.

		zin = new ZipInputStream (new ByteBufferInputStream (bin));
		m_serin = new Vector();
		// the descriptors name the bean classes' methods, which are found in the jar itself
		Thread.currentThread().setContextClassLoader(new java.net.URLClassLoader(new java.net.URL[] { new File(inpath).toURI().toURL() }, getClass().getClassLoader()));

		ZipOutputStream zout = null;

		// Without an output path the jar is only checked. Nothing is converted or written, yet 0
		// is still returned.
		if (outpath != null) { // write new jar file

			try {
				zout = new ZipOutputStream(new BufferedOutputStream (new FileOutputStream(outpath), 8192));
				zp = new AgZipProcessor (zin, zout);
				m_pass = 2;
				// Processing handles every original entry first, so the descriptor added
				// afterwards is the last entry of the new jar.
				zp.processZipFile(this,null);

				// now we should have all serialized descriptors and a
				// newly created manifest file.
				// Create an array of ObjectInputStreams from the
				// serialized descriptors

				ObjectInputStream[] ois = new ObjectInputStream[m_serin.size()];
				m_serin.copyInto(ois);

				// build descriptor from serialized descriptors

				byte[] descriptor = buildDescriptor(ois);

				// save new descriptor to output file

				zp.createNewEntry (DESCRIPTOR_NAME,descriptor,0L,true);
			}
			finally {
				if (zp != null) {
					zp.close();
				}
			}
		}

		return 0;
	}

	/**
	* When creating the new ejb-jar, include all non-descriptor files
	*/

	public boolean filterZipEntry (AgZipProcessor processor, ZipEntry zentry, Object userdata) throws Exception {

		String name = zentry.getName();

		if (m_pass == 1) { // scan jar for existing xml or serialized descriptors
			if (name.equalsIgnoreCase(DESCRIPTOR_NAME) ||
				name.equalsIgnoreCase("META-INF/DEPLOYMENT-DESCRIPTOR")) {
				m_xmldesc = true;
				// A jar that already holds either descriptor is left alone, and go reports it and
				// returns 1. Returning false stops the scan.
				return false; // and stop processing
			}

			if (name.equalsIgnoreCase(MANIFEST_NAME)) {
				// m_sernames stays null when the jar has no manifest or the manifest lists no
				// EJBs; go then returns 2.
				m_sernames = processManifest (processor.getEntryDataBytes().toByteArray());
			}
			return true;
		}
		else if (m_pass == 2) { // load up serialized descriptors

			// The manifest is replaced by the one built in pass 1 without the EJB sections. Pass 1
			// has run processManifest whenever m_sernames is non-null.
			if (name.equalsIgnoreCase(MANIFEST_NAME)) {
				processor.createNewEntry (MANIFEST_NAME, m_newmanifest, 0L, true);
			}
			else if (! m_sernames.contains(name)) { // keep non-ejb's
				processor.copyEntryToOutputStream();
				vprint ("Include: "+name);
			}
			else {
				AgByteBuffer bb = processor.getEntryDataBytes();
				vprint ("Loading Deployment Descriptor("+bb.size()+" bytes): "+name);
				// Constructing the stream reads the serialization header now. The descriptor
				// object itself is read later in processDescriptor, in the order the entries
				// appear in the jar.
				ObjectInputStream oos = new ObjectInputStream (new ByteBufferInputStream(bb));
				m_serin.addElement(oos);
			}
			return true;
		}
		return false; // stop processing
	}

	/**
	* Collect the names of the EJB entries in the manifest and build a new
	* manifest without them.
	*/

	private Vector processManifest (byte[] data)
		throws Exception {

		Vector v = null;
		AgManifest manifest = new AgManifest (data);
		Iterator iter = manifest.entries();

		// We are going to create a new MANIFEST.MF here since
		// we want to purge the original of all references to
		// serialized classes.
		// Instead use a ByteBufferOutputStream and eventually we will
		// write these to the output jar.

		ByteBufferOutputStream bbos = new ByteBufferOutputStream();
		PrintWriter fw = new PrintWriter (bbos);

		while (iter.hasNext()) {
			MessageHeader mh = (MessageHeader)iter.next();

			if (mh.isEnterpriseJavaBean()) {
				if (v == null) { // lazy instantiation
					v = new Vector();
				}
				// This collects each EJB section's Name value, which pass 2 matches against zip
				// entry names.
				v.addElement (mh.findValue("Name"));
			}
			else { // put non-ejb headers onto the new manifest file
				mh.print (fw);
			}
		}
		fw.close();
		// The new manifest is built even when the manifest lists no EJBs; only pass 2 writes it.
		m_newmanifest = bbos.toByteArray(); // now have created manifest file
		return v;
	}

	/**
	* Build the XML descriptor from the serialized descriptors given.
	*/

	public byte[] buildDescriptor(ObjectInputStream[] serin)
		throws Exception {

		try {
			m_document = new org.apache.xerces.dom.DocumentImpl();

			m_jarnode = appendChild("ejb-jar", m_document);
			addDescription(m_jarnode, "Converted from Serialized EJB 1.0 Descriptors");
			m_beansnode = appendChild("enterprise-beans",m_jarnode);
			m_assemblynode = appendChild("assembly-descriptor",m_jarnode);
			// Placeholder elements keep security roles, method permissions and container
			// transactions in that order under assembly-descriptor, whatever order the beans add
			// them in. flattenNode later lifts their children up and drops the placeholders, so no
			// TEMP_ tag reaches the output.
			m_rolesnode = appendChild("TEMP_ROLES",m_assemblynode);
			m_methodpermissionsnode = appendChild("TEMP_METHOD_PERMISSIONS",m_assemblynode);
			m_containertransactionsnode = appendChild("TEMP_CONTAINER_TRANSACTIONS",m_assemblynode);

			for (int i=0; i < serin.length; i++) {
				processDescriptor(serin[i]);
			}

			// write out the collected roles
			int rolecount = m_rolenames.size();
			// Roles are written only after all descriptors are read, so a role shared by several
			// beans appears once, in first-seen order.
			if (rolecount > 0) {

				for (int i=0; i < rolecount; i++) {
					String rolename = (String)m_rolenames.elementAt(i);
					Node rnode = appendChild("security-role",m_rolesnode);
					appendChildWithText("role-name",rolename,rnode);
				}
			}

			// remove nodes we don't need

			flattenNode(m_rolesnode);
			// Each flatten moves children to the end of assembly-descriptor, so the call order
			// fixes the output order: roles first, then permissions, then transactions.
			flattenNode(m_methodpermissionsnode);
			flattenNode(m_containertransactionsnode);

			// is there anything under assembly info?

			NodeList list = m_assemblynode.getChildNodes();
			int len = list.getLength();

			// With no roles, permissions or transactions, an empty assembly-descriptor would be
			// written, so it is removed.
			if (len == 0) {
				m_jarnode.removeChild(m_assemblynode);
			}

			// stream descriptor into byte[]

			PrintWriter out = null;
			try {
				ByteBufferOutputStream bbos = new ByteBufferOutputStream();
				out = new PrintWriter(bbos);
				// Only the DOCTYPE line and a blank line precede the root element; no XML
				// declaration is written.
				out.println("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">");
				out.println();
				write (m_document, out);
				return bbos.toByteArray();
			}
			finally {
				if (out != null) {
					out.close();
				}
			}
		}
		finally {
			cleanup();
		}

	}

	/**
	* Remove node passed (and save the kids if any)
	*/

	private void flattenNode (Node node) {

		Node parent = node.getParentNode();

		if (parent == null) {
			return;
		}
		Node child;

		// Taking the first child each time moves the children in document order. Each move shrinks
		// the node until it is empty.
		while (null != (child = node.getFirstChild())) {
			node.removeChild(child);
			parent.appendChild(child);
		}
		parent.removeChild(node); // remove the node
	}


	/**
	* Append a node describing the method specified.
	*/

	private Node appendMethodNode (Method method, Node parent) {

		Node mnode = appendChild("method", parent);
		appendChildWithText("ejb-name",m_curejbname,mnode);
		appendChildWithText("method-name",getMethodText(method),mnode);
		if (method != null) {
			Node pnode = appendChild("method-params", mnode);
			Class[] params = method.getParameterTypes();
			for (int ndx=0; ndx < params.length; ndx++) {
				appendChildWithText("method-param",params[ndx].getName(),pnode);
			}
		}
		return mnode;
	}

	/**
	* Create a DOM Node holding only the given text.
	* @return The node created.
	*/

	private Node appendChildWithText (String tagname, String text, Node parent) {

		return prependChildWithText(tagname,text,parent,null);
	}

	/**
	* Create a DOM Node holding only the given text.
	* @return The node created.
	*/

	private Node prependChildWithText (String tagname, String text, Node parent, Node before) {

		Node node = prependChild(tagname,parent,before);
		Node textnode = m_document.createTextNode(text);
		node.insertBefore(textnode,null);

		return node;
	}

	/**
	* Add a "description" node to the parent node given.
	*/

	private Node addDescription (Node parent, String desc) {

		return appendChildWithText("description",desc,parent);
	}


	/**
	* Append a child node and return; this node can in turn be used to append sub-nodes,
	* and so on.
	*
	*/

	private Node appendChild (String tagname, Node parent) {

		return prependChild(tagname,parent,null);
	}

	/**
	* Append a child node and return; this node can in turn be used to append sub-nodes,
	* and so on.
	*
	*/

	private Node prependChild (String tagname, Node parent, Node before) {

		Node node = m_document.createElement(tagname);
		// insertBefore with a null reference appends the node as the last child.
		parent.insertBefore(node,null);
		return node;
	}

	// role names collected from the access control entries
	private Vector m_rolenames = new Vector();

	/**
	 * Display short help.
	 *
	 */

	public void printUsage (
		PrintStream out
	) {
		out.println (EJBIntrospectRSrc.getIC().buildMessage(EJBIntrospectRSrc.CONVERT_EJB_USAGE,"ConvertEJB",null));
	}

	/**
	 * Return a short description of the command.
	 *
	 */

	public String getCommandDescription () {

		return EJBIntrospectRSrc.getIC().getString(EJBIntrospectRSrc.CONVERT_EJB_DESCRIPTION);
	}

	/**
	* Given the name of a serialized descriptor in the file system, read & parse it.
	*/

	private void processDescriptor(String serfile)
		throws Exception {

		ObjectInputStream in = new ObjectInputStream (new FileInputStream(serfile));
		processDescriptor(in);
	}

	/**
	* Given an ObjectInputStream, read, parse and analyze the serialized descriptor
	*/
	private void processDescriptor(ObjectInputStream in)
		throws Exception {

		try {
			// Each stream holds exactly one descriptor. A class other than a session or entity
			// descriptor raises an exception, and the stream is closed either way.
			Object desc = in.readObject();

			if (desc instanceof SessionDescriptor) {
				doSessionBean((SessionDescriptor)desc);
			}
			else if (desc instanceof EntityDescriptor) {
				doEntityBean((EntityDescriptor)desc);
			}
			else {
				throw new AgoException("Unexpected Class: " + desc.getClass().getName());
			}

			// This runs after the bean element is complete, so method elements reuse the ejb-name
			// that doAnyBean just set for this bean.
			doAssemblyInfo( (DeploymentDescriptor)desc);
		}
		finally {
			in.close();
		}
	}

	private void doSessionBean (SessionDescriptor desc) {

		m_curbeannode = appendChild("session",m_beansnode); // add child node
		dprint("--- Session Bean "+desc.getEnterpriseBeanClassName()+" ---");

		// The timeout appears only in debug output; no XML element is written for it.
		int timeout = desc.getSessionTimeout();

		doAnyBean(desc);

		// session specific info

		String stateful = getStatefulText(desc.getStateManagementType());
		appendChildWithText("session-type",stateful,m_curbeannode);
		// A single bean-managed control descriptor marks the whole bean as Bean transaction type.
		appendChildWithText("transaction-type",isBeanManaged(desc)? "Bean": "Container",m_curbeannode);
		dprint("State Mgmt:   "+stateful);
		dprint("Timeout:      "+timeout);

		doAnyBean2(desc);
	}

	private void doEntityBean (EntityDescriptor desc) {

		m_curbeannode = appendChild("entity",m_beansnode); // add child node

		doAnyBean(desc);

		dprint("--- Entity Bean "+desc.getEnterpriseBeanClassName()+" ---");

		Field[] fields = desc.getContainerManagedFields();
		String keyclass = desc.getPrimaryKeyClassName();
		boolean reentrant = desc.isReentrant();

		// A null or empty CMP field array means Bean persistence; one field or more means
		// Container.
		boolean hasfields = fields != null && fields.length > 0;
		String ptype = hasfields? "Container": "Bean";
		String reentertext = reentrant? "True": "False";

		appendChildWithText("persistence-type",ptype,m_curbeannode);
		appendChildWithText("prim-key-class",keyclass,m_curbeannode);
		appendChildWithText("reentrant",reentertext,m_curbeannode);

		dprint("Persistence:  "+ptype);
		dprint("PrimKeyClass: "+keyclass);
		dprint("isReentrant:  "+reentrant);

		if (hasfields) {
			Node pfields = m_curbeannode;
			dprint("Container Managed Fields:");
			for (int i=0; i < fields.length; i++) {
				Node pfield = appendChild("cmp-field",pfields);
				appendChildWithText("field-name",fields[i].getName(),pfield);
				dprint("  "+fields[i]);
			}
		}

		doAnyBean2(desc);
	}

	private void doAnyBean (DeploymentDescriptor desc) {

		SessionDescriptor sdesc = null;
		EntityDescriptor edesc = null;

		Name homename = desc.getBeanHomeName();
		String hifname = desc.getHomeInterfaceClassName();
		String rifname = desc.getRemoteInterfaceClassName();
		String classname = desc.getEnterpriseBeanClassName();

		dprint("Home   Name:  "+homename);
		dprint("Bean   Name:  "+classname);
		dprint("RIFace Name:  "+rifname);
		dprint("HIFace Name:  "+hifname);

		// the ejb name is the unqualified remote interface name
		int ix = rifname.lastIndexOf('.');
		// The ejb-name is the remote interface name after its last dot, so "pkg.sub.Account" gives
		// "Account". A name without a dot gives ix = -1 and is used whole.
		m_curejbname = rifname.substring(ix+1);
		appendChildWithText("ejb-name",m_curejbname,m_curbeannode);
		appendChildWithText("home",hifname,m_curbeannode);
		appendChildWithText("remote",rifname,m_curbeannode);
		appendChildWithText("ejb-class",classname,m_curbeannode);
	}

	private void doEnvProps (DeploymentDescriptor desc) {

		Properties envprop = desc.getEnvironmentProperties();

		if (envprop == null || envprop.size() == 0) {
			return;
		}

		Enumeration e = envprop.propertyNames();
		Node parent = m_curbeannode;

		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String value = envprop.getProperty(name);

			Node prop = appendChild("env-entry",parent);
			appendChildWithText("env-entry-name",name,prop);
			// Every entry is typed java.lang.String because it comes from a Properties object. A
			// null value leaves out env-entry-value.
			appendChildWithText("env-entry-type","java.lang.String",prop);

			if (value != null) {
				appendChildWithText("env-entry-value",value,prop);
			}
		}
	}

	private void doAnyBean2 (DeploymentDescriptor desc) {

		doEnvProps(desc);
	}

	private void doAssemblyInfo (DeploymentDescriptor desc) {

		ControlDescriptor[] cdescs = desc.getControlDescriptors();
		AccessControlEntry[] aces = desc.getAccessControlEntries();

		Node assynode = null;

		if (aces != null) {
		    
			for (int i=0; i < aces.length; i++) {
				Node mpnode = appendChild("method-permission", m_methodpermissionsnode);
				AccessControlEntry ace = aces[i];
				
				Principal ids[] = ace.getAllowedIdentities();
				Method method = ace.getMethod();
				dprint("Identities(" + ids.length + ") in ACE for Method: " + method);
				// Each identity is named in this method-permission and also collected once into
				// the role list that becomes security-role elements.
				for (int j=0; j < ids.length; j++) {
					String rolename = ids[j].getName();
					addRole(rolename);
					appendChildWithText("role-name",rolename,mpnode);
					dprint("  "+rolename);
				}
				appendMethodNode(method,mpnode);
			}
		}
		else {
			dprint("No Access Control Information");
		}

		if (cdescs != null) {
			for (int i=0; i < cdescs.length; i++) {
				ControlDescriptor cdesc = cdescs[i];

				int txattr = cdesc.getTransactionAttribute();
				Principal runaswho = cdesc.getRunAsIdentity();
				int runasmode = cdesc.getRunAsMode();
				int isolevel = cdesc.getIsolationLevel();

				Method method = cdesc.getMethod();

				String txattrtext = getTxAttrText(txattr);
				// Bean-managed methods get no container-transaction element, but they are still
				// reported in debug output.
				if (txattr != ControlDescriptor.TX_BEAN_MANAGED) {
					Node ctnode = appendChild("container-transaction", m_containertransactionsnode);
					appendMethodNode(method,ctnode);
					appendChildWithText("trans-attribute",txattrtext,ctnode);
				}

				dprint("Control Descriptor for Method: "+getMethodText(method));
				dprint("  RunAs:       "+getRunAsText(runasmode,runaswho));
				dprint("  Isolation:   "+getIsoLevelText(isolevel));
				dprint("  TransAction: "+txattrtext);
			}
		}
	}

	/**
	* True if any control descriptor marks a method as bean-managed.
	*/

	private boolean isBeanManaged (DeploymentDescriptor desc) {
		ControlDescriptor[] cdescs = desc.getControlDescriptors();
		if (cdescs != null) {
			for (int i=0; i < cdescs.length; i++) {
				if (cdescs[i].getTransactionAttribute() == ControlDescriptor.TX_BEAN_MANAGED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	* Add the given role only if it is not already included.
	*/

	private void addRole (String role) {
		// contains compares with equals, so duplicates are dropped and first-seen order is kept.
		if (! m_rolenames.contains(role)) {
			m_rolenames.addElement(role);
		}
	}

	private String getStatefulText (int stateful) {

		if (stateful == 1) {
			return "Stateful";
		}
		else if (stateful == 0) {
			return "Stateless";
		}
		return "Unknown State Management Type "+stateful;
	}

	private String getMethodText (Method method) {

		// A null method stands for all methods of the bean and is written as "*". appendMethodNode
		// then also leaves out method-params.
		if (method == null) {
			return "*";
		}
		return method.getName();
	}

	private String getIsoLevelText (int isolevel) {

		switch (isolevel) {
			case 1:
				return "TRANSACTION_READ_UNCOMMITTED";
			case 2:
				return "TRANSACTION_READ_COMMITTED";
			case 4:
				return "TRANSACTION_REPEATABLE_READ";
			case 8:
				return "TRANSACTION_SERIALIZABLE";
		}

		return "Unknown Isolation Level Value "+isolevel;
	}

	private String getTxAttrText (int txattr) {

		switch (txattr) {
			case 0:
				return "NotSupported";
			case 3:
				return "Supports";
			case 5:
				return "Mandatory";
			case 2:
				return "Required";
			case 4:
				return "RequiresNew";
			case 1:
				return "Bean";
		}

		return "Unknown TxAttr "+txattr;
	}

	private String getRunAsText (int runasmode, Principal runaswho) {

		if (runasmode == 0) {
			return "CLIENT_IDENTITY";
		}
		else if (runasmode == 2) {
			return "SYSTEM_IDENTITY";
		}
		else if (runasmode == 1) {
			if (runaswho == null) {
				return "null";
			}
			else {
				return runaswho.getName();
			}
		}

		return "Unknown RunAs Mode "+runasmode;
	}

	private void cleanup () {
	}

	/**
	* Writes a DOM object to the file path name given.
	* @param desc DOM object to write
	* @param fileName File to write to
	* @throws FileNotFoundException File path not found
	* @throws IOException Write failed cause
	*/
	public void write (
		Document desc,
		String fileName
	)
		throws FileNotFoundException, IOException {

		write(desc,new File(fileName));
	}

	/**
	* Writes a DOM object to the file specified.
	* @param desc DOM object to write
	* @param file File to write to
	* @throws FileNotFoundException File path not found
	* @throws IOException Write failed cause
	*/

	public void write (
		Document desc,
		File file
	)
		throws FileNotFoundException, IOException {

		FileOutputStream stream = new FileOutputStream(file);
		write(desc,stream);
		stream.close();
	}

	/**
	* Write DOM object to an output stream
	* @param desc DOM object to write
	* @param output OutputStream to write to
	*/

	public void write (
		Document desc,
		OutputStream output
	) {
		write(desc,new PrintWriter(output));
	}

	/**
	* Write DOM object using the writer given
	* @param desc DOM object to write
	* @param writer Writer to write to
	*/

	public void write (
		Document desc,
		Writer writer
	) {
		PrintWriter pwriter;
		if (!(writer instanceof PrintWriter)) {
			pwriter = new PrintWriter(writer);
		}
		else {
			pwriter = (PrintWriter)writer;
		}

		writeNode(pwriter, desc.getDocumentElement(), "");
	}

	/**
	* Write a DOM node to a PrintWriter with the given prefix
	*/

	private void writeNode (PrintWriter output, Node node, String prefix) {

		if (node == null) {
			return;
		}

		int nodeType = node.getNodeType();
		String nodeName = node.getNodeName();

		switch (nodeType){

			case Node.ELEMENT_NODE:

				NodeList list = node.getChildNodes();
				int len = list.getLength();

				// An element with no children is written as a self-closing tag.
				if (len == 0) { // no kids, just output opening and closing tag
					output.println(prefix+"<"+nodeName+" />");
				}
				else {
					// single Text kid, just output the text right here (without producing any new lines
					boolean textchild = len == 1 && list.item(0) instanceof Text;
					if (textchild) {
						output.print(prefix+'<'+nodeName+'>');
						output.print(escapeText(list.item(0).getNodeValue()));
						output.println("</"+nodeName+">");
					}
					else {
						output.println(prefix+'<'+nodeName+'>');
						// output kids
						for (int ndx=0; ndx < list.getLength(); ndx++) {
							writeNode(output,list.item(ndx),prefix+"  ");
						}
						output.println(prefix+"</"+nodeName+'>');
					}
				}
				break;

			case Node.TEXT_NODE:
				// A text node among other children is printed without a trailing newline.
				output.print(prefix+escapeText(node.getNodeValue()));
				break;

			case Node.COMMENT_NODE:
				output.println(prefix+"<!--"+node.getNodeValue()+"-->");
				break;

			default:
				// Other node types are dropped from the output, with a warning on standard output.
				System.out.println("XMLStreamer:Warning: skipping XML node of type: "+nodeType);
				break;
		}
		// Flushing after every node pushes all text into the byte buffer before buildDescriptor
		// calls toByteArray, which runs before its writer is closed. It also lets the OutputStream
		// variant of write leave its wrapper unclosed.
		output.flush();
	}

	/**
	* Escape the XML markup characters in character data.
	*/

	private static String escapeText (String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added for < and > are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void dprint (String s) {
		if (m_debug) {
			System.out.println(s);
		}
	}

	private void vprint (String s) {
		if (m_verbose) {
			System.out.println(s);
		}
	}

}
