/*
 * Builds an EJB jar in a temporary folder with EjbTestJars and loads it with Jar.fromFile. It
 * checks the bean model read from the descriptor: bean kind, home interface and its create method,
 * environment entry, security role and transaction attribute. It then writes the descriptor out
 * with getEJBDescXML and feeds it back with setEJBDescXML, checking that the beans read again,
 * that a changed transaction attribute reaches the XML, and that text holding "&" and "<" survives
 * the round trip. Errors are collected in a Vector that must stay empty.
 */
package com.syrorio.des.impl.ejbintrospect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads an EJB jar into the bean model and writes its descriptor back as XML.
 */
public class JarTest
{
	/**
	 * A fresh folder per test, deleted afterwards by JUnit, so jars of the same name never collide
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsBeanModelAndWritesItBack() throws Exception
	{
		// The bean Hello lives in package hello, which is why its home interface is expected as
		// hello.HelloHome below.
		File jarFile = EjbTestJars.ejbJar(tmp.getRoot(), "hello.jar", "hello", "Hello",
			"Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException",
			"String greet(String name)", "Required");
		// Jar.fromFile and setEJBDescXML add any problems to this Vector instead of throwing, so
		// an empty Vector is the success check, with its contents as the failure message.
		Vector errors = new Vector();
		Jar jar = Jar.fromFile(jarFile, null, null, errors);

		assertTrue(errors.toString(), errors.isEmpty());
		assertTrue(jar.isEJBJar());
		EJBJarDesc desc = jar.getDeploymentDesc().getJarDesc();
		EJBBean bean = desc.getEJBBeans().findEJBBean("Hello");
		assertTrue(bean instanceof EJBSessionBean);
		assertEquals("hello.HelloHome", bean.getHomeInterface().getName());
		assertNotNull(bean.getHomeInterface().getMethods("create").nextElement());
		assertEquals("Hi", bean.getEnvironment().getEJBPropertyValue("greeting"));
		assertTrue(desc.getAssemblyDesc().getRoleList().hasRole("user"));
		Enumeration trans = desc.getAssemblyDesc().getTransactionList().getTransactions("Hello");
		// Any nonzero code means the Required attribute from the descriptor was read into the
		// transaction.
		assertTrue(((EJBTransaction)trans.nextElement()).getTransactionAttribute() != 0);

		// the descriptor written back reads in again to the same beans
		String xml = jar.getEJBDescXML();
		assertTrue(xml, xml.indexOf("<ejb-name>Hello</ejb-name>") >= 0);
		// The same errors Vector is reused, so it is still empty only if both the read and the
		// re-read added nothing.
		jar.setEJBDescXML(xml, errors);
		assertTrue(errors.toString(), errors.isEmpty());
		assertEquals("Hello", jar.getDeploymentDesc().getJarDesc().getEJBBeans().getEJBBeanNames()[0]);
	}

	@Test
	public void transactionAttributeSetIsWrittenBack() throws Exception
	{
		Jar jar = Jar.fromFile(EjbTestJars.ejbJar(tmp.getRoot(), "hello.jar", "hello", "Hello",
			"Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException", "String greet(String name)", "Required"),
			null, null, new Vector());
		Enumeration trans = jar.getDeploymentDesc().getJarDesc().getAssemblyDesc().getTransactionList().getTransactions("Hello");
		((EJBTransaction)trans.nextElement()).setTransactionAttribute(4);
		String xml = jar.getEJBDescXML();
		assertTrue(xml, xml.indexOf(">RequiresNew<") >= 0);
	}

	@Test
	public void textWithMarkupCharactersIsWrittenBackEscaped() throws Exception
	{
		// Only the compiled classes come from EjbTestJars here; the descriptor is supplied by hand
		// so its env-entry value can hold entities.
		File classes = EjbTestJars.compile(tmp.getRoot(), EjbTestJars.sessionBean("hello", "Hello",
			"Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException", "String greet(String name)"));
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The parsed value becomes "Tom & Jerry <3"; if getEJBDescXML wrote the "&" or "<" raw,
		// the re-read text would no longer parse to this value.
		entries.put("META-INF/ejb-jar.xml", EjbTestJars.sessionXml("hello", "Hello", "Required")
			.replace("<env-entry-value>Hi<", "<env-entry-value>Tom &amp; Jerry &lt;3<").getBytes(StandardCharsets.UTF_8));
		Vector errors = new Vector();
		Jar jar = Jar.fromFile(EjbTestJars.jar(new File(tmp.getRoot(), "amp.jar"), classes, entries), null, null, errors);

		jar.setEJBDescXML(jar.getEJBDescXML(), errors);
		assertTrue(errors.toString(), errors.isEmpty());
		EJBBean bean = jar.getDeploymentDesc().getJarDesc().getEJBBeans().findEJBBean("Hello");
		assertEquals("Tom & Jerry <3", bean.getEnvironment().getEJBPropertyValue("greeting"));
	}
}
