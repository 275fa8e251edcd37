/*
 * Checks the ConvertEJB command, which turns a jar holding a serialized EJB 1.0 session descriptor
 * into a jar with an ejb-jar.xml. Each test compiles a small bean, builds a SessionDescriptor
 * against the compiled remote interface, serializes it and packs it with a manifest that marks the
 * .ser entry as a bean. The command is then run stand-alone, and its result is read back either
 * through Jar.fromFile or as raw XML. The first test checks the bean, its environment, role and
 * transaction; the second checks that a bean-managed bean declares no container transaction.
 */
package com.syrorio.des.impl.ejbintrospect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.cmd.AgoCommandLineProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.ejb.deployment.AccessControlEntry;
import javax.ejb.deployment.ControlDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.naming.CompositeName;
import javax.security.auth.x500.X500Principal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command ConvertEJB turns the serialized EJB 1.0 descriptor of a jar into an ejb-jar.xml
 * that reads back as the same bean.
 */
public class ConvertDescriptorTest
{
	/**
	 * Gives each test its own folder, deleted after the test, for the sources, classes and jars.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsSerializedDescriptorToXml() throws Exception
	{
		File classes = EjbTestJars.compile(tmp.getRoot(), EjbTestJars.sessionBean("old", "Old",
			"Old create() throws javax.ejb.CreateException, java.rmi.RemoteException", "String greet(String name)"));
		// Loads the new classes through a child of the test's loader, so that javax.ejb types
		// resolve; a ControlDescriptor needs a real Method from the remote interface.
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
		Method greet = loader.loadClass("old.Old").getMethod("greet", new Class[] { String.class });

		// The descriptor describes a stateless bean with one environment property, one method run
		// with TX_REQUIRED and one access entry for the principal CN=clerk.
		SessionDescriptor d = new SessionDescriptor();
		d.setBeanHomeName(new CompositeName("OldHome"));
		d.setEnterpriseBeanClassName("old.OldBean");
		d.setHomeInterfaceClassName("old.OldHome");
		d.setRemoteInterfaceClassName("old.Old");
		d.setStateManagementType(SessionDescriptor.STATELESS_SESSION);
		Properties env = new Properties();
		env.setProperty("greeting", "Hi");
		d.setEnvironmentProperties(env);
		ControlDescriptor cd = new ControlDescriptor(greet);
		cd.setTransactionAttribute(ControlDescriptor.TX_REQUIRED);
		d.setControlDescriptor(new ControlDescriptor[] { cd });
		d.setAccessControlEntries(new AccessControlEntry[] {
			new AccessControlEntry(null, new Principal[] { new X500Principal("CN=clerk") }) });
		// The descriptor goes into the jar only in serialized form, as an EJB 1.0 jar carries it.
		ByteArrayOutputStream ser = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(ser);
		out.writeObject(d);
		out.close();

		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The manifest uses CRLF line endings and a blank line between sections; the named section
		// marks old/OldDD.ser as an enterprise bean, which is how the bean's descriptor is found
		// in the jar.
		entries.put("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\r\n\r\nName: old/OldDD.ser\r\n"
			+ "Enterprise-Bean: True\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		entries.put("old/OldDD.ser", ser.toByteArray());
		File in = EjbTestJars.jar(new File(tmp.getRoot(), "old10.jar"), classes, entries);
		File converted = new File(tmp.getRoot(), "old11.jar");

		int status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(
			new String[] { "ConvertEJB", in.getPath(), converted.getPath() });
		// A status of 0 means the conversion finished without error.
		assertEquals(0, status);

		ZipFile zip = new ZipFile(converted);
		// After the conversion the serialized descriptor is gone, and the manifest no longer names
		// it.
		assertTrue(zip.getEntry("old/OldDD.ser") == null);
		String manifest = new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8");
		assertTrue(manifest, manifest.indexOf("OldDD.ser") < 0);
		zip.close();

		Vector errors = new Vector();
		// Reads the converted jar back, collecting its problems in 'errors' instead of throwing,
		// so that an empty vector means the ejb-jar.xml parsed cleanly.
		Jar jar = Jar.fromFile(converted, null, null, errors);
		assertTrue(errors.toString(), errors.isEmpty());
		EJBJarDesc desc = jar.getDeploymentDesc().getJarDesc();
		EJBBean bean = desc.getEJBBeans().findEJBBean("Old");
		assertEquals("old.OldBean", bean.getImplObject().getName());
		// Counts environment entries by dividing the number of property strings by four; the
		// single "greeting" property must give exactly one entry.
		assertEquals(1, bean.getEnvironment().getEJBPropertyStrs().length / 4);
		// The principal's name CN=clerk must become a security role.
		assertTrue(desc.getAssemblyDesc().getRoleList().hasRole("CN=clerk"));
		EJBTransaction tr = (EJBTransaction)desc.getAssemblyDesc().getTransactionList().getTransactions("Old").nextElement();
		// Any non-zero attribute is accepted, since only the presence of a container transaction
		// for Old is checked.
		assertTrue(tr.getTransactionAttribute() != 0);
	}

	@Test
	public void beanManagedTransactionsAreKeptByTheBean() throws Exception
	{
		File classes = EjbTestJars.compile(tmp.getRoot(), EjbTestJars.sessionBean("bmt", "Teller",
			"Teller create() throws javax.ejb.CreateException, java.rmi.RemoteException", "String pay(String to)"));
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
		SessionDescriptor d = new SessionDescriptor();
		d.setBeanHomeName(new CompositeName("TellerHome"));
		d.setEnterpriseBeanClassName("bmt.TellerBean");
		d.setHomeInterfaceClassName("bmt.TellerHome");
		d.setRemoteInterfaceClassName("bmt.Teller");
		// Stateful, and the one method uses TX_BEAN_MANAGED, so the bean as a whole manages its
		// transactions.
		d.setStateManagementType(SessionDescriptor.STATEFUL_SESSION);
		ControlDescriptor cd = new ControlDescriptor(loader.loadClass("bmt.Teller").getMethod("pay", new Class[] { String.class }));
		cd.setTransactionAttribute(ControlDescriptor.TX_BEAN_MANAGED);
		d.setControlDescriptor(new ControlDescriptor[] { cd });
		ByteArrayOutputStream ser = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(ser);
		out.writeObject(d);
		out.close();
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\r\n\r\nName: bmt/TellerDD.ser\r\n"
			+ "Enterprise-Bean: True\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		entries.put("bmt/TellerDD.ser", ser.toByteArray());
		File in = EjbTestJars.jar(new File(tmp.getRoot(), "bmt10.jar"), classes, entries);
		File converted = new File(tmp.getRoot(), "bmt11.jar");

		assertEquals(0, AgoCommandLineProcessor.processCommandStandAloneWithStatus(
			new String[] { "ConvertEJB", in.getPath(), converted.getPath() }));
		ZipFile zip = new ZipFile(converted);
		// Reads the generated XML directly instead of going through Jar.fromFile.
		String xml = new String(zip.getInputStream(zip.getEntry("META-INF/ejb-jar.xml")).readAllBytes(), "UTF-8");
		zip.close();
		// the bean manages its transactions: no container transaction is declared for its method
		assertTrue(xml, xml.indexOf("<transaction-type>Bean</transaction-type>") >= 0);
		assertTrue(xml, xml.indexOf("<container-transaction>") < 0);
	}
}
