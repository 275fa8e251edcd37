package com.syrorio.srvtools.deploy.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoEJBReference;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The resolver of a stateless session bean's descriptor and deployment plan, then the plan's
 * faults it refuses.
 */
public class EJBDeploymentResolverTest
{
	public interface Greeter extends EJBObject
	{
		String greet(String name) throws RemoteException;
	}

	public interface GreeterHome extends EJBHome
	{
		Greeter create() throws CreateException, RemoteException;
	}

	public static class GreeterBean implements SessionBean
	{
		public void ejbCreate() {}
		public String greet(String name) { return "Hello " + name; }
		public void setSessionContext(SessionContext ctx) {}
		public void ejbRemove() {}
		public void ejbActivate() {}
		public void ejbPassivate() {}
	}

	private static final String DD = "<?xml version='1.0'?>"
		+ "<!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN' 'http://java.sun.com/dtd/ejb-jar_2_0.dtd'>"
		+ "<ejb-jar><enterprise-beans><session>"
		+ "<ejb-name>Greeter</ejb-name>"
		+ "<home>" + GreeterHome.class.getName() + "</home>"
		+ "<remote>" + Greeter.class.getName() + "</remote>"
		+ "<ejb-class>" + GreeterBean.class.getName() + "</ejb-class>"
		+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type>"
		+ "</session></enterprise-beans></ejb-jar>";

	@Test
	public void resolvesASessionBeanWithItsJndiName() throws Exception
	{
		EJBDeploymentResolver resolver = resolve("Greeter", "<beanJNDIName>ejb/Greeter</beanJNDIName>");
		AgMetaData bean = resolver.getMetaData().findChild(null, "EJBName", "Greeter", true);
		assertEquals("ejb/Greeter", bean.getStringValue("EJBRemoteJndiName"));
		AgoEJBReference ref = (AgoEJBReference) resolver.getEJBReferences().get(0);
		assertEquals("Greeter", ref.getEJBName());
	}

	@Test
	public void planNamingAnUnknownBeanIsRefused() throws Exception
	{
		refused("Ghost", "<beanJNDIName>ejb/Ghost</beanJNDIName>", "EJBResources#21", "Ghost");
	}

	@Test
	public void beanWithoutJndiNameIsRefused() throws Exception
	{
		refused("Greeter", "", "EJBResources#23", "JNDI name");
	}

	private static void refused(String bean, String more, String message, String arg) throws Exception
	{
		try {
			resolve(bean, more);
			fail("plan accepted");
		} catch (AgoDeploymentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message) && e.getMessage().contains(arg));
		}
	}

	private static EJBDeploymentResolver resolve(String bean, String more) throws Exception
	{
		Document dd = DeployUtil.parseXMLStream(new ByteArrayInputStream(DD.getBytes()), false);
		Element plan = new SAXBuilder(false).build(new StringReader("<ejbJar><beansList><session><bean><beanName>"
			+ bean + "</beanName></bean>" + more + "</session></beansList></ejbJar>")).getRootElement();
		EJBDeploymentResolver resolver = new EJBDeploymentResolver("greeter.jar", "greeter.jar");
		resolver.init(dd, plan, EJBDeploymentResolverTest.class.getClassLoader(), 0);
		return resolver;
	}
}
