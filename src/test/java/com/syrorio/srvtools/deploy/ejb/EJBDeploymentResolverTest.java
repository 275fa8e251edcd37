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
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The resolver of a stateless session bean's descriptor and deployment plan, then the plan's
 * faults it refuses, for the session bean and for a CMP 2.x entity bean (Item, table ITEM).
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

	public interface Item extends EJBLocalObject
	{
		String getLabel();
	}

	public interface ItemHome extends EJBLocalHome
	{
		Item create(Integer id) throws CreateException;
		Item findByPrimaryKey(Integer id) throws FinderException;
	}

	public static abstract class ItemBean implements EntityBean
	{
		public abstract Integer getId();
		public abstract void setId(Integer id);
		public abstract String getLabel();
		public abstract void setLabel(String label);
		public Integer ejbCreate(Integer id) throws CreateException { setId(id); return null; }
		public void ejbPostCreate(Integer id) {}
		public void setEntityContext(EntityContext ctx) {}
		public void unsetEntityContext() {}
		public void ejbRemove() {}
		public void ejbActivate() {}
		public void ejbPassivate() {}
		public void ejbLoad() {}
		public void ejbStore() {}
	}

	private static final String ENTITY = "<entity><ejb-name>Item</ejb-name>"
		+ "<local-home>" + ItemHome.class.getName() + "</local-home><local>" + Item.class.getName() + "</local>"
		+ "<ejb-class>" + ItemBean.class.getName() + "</ejb-class><persistence-type>Container</persistence-type>"
		+ "<prim-key-class>java.lang.Integer</prim-key-class><reentrant>False</reentrant><cmp-version>2.x</cmp-version>"
		+ "<abstract-schema-name>Item</abstract-schema-name><cmp-field><field-name>id</field-name></cmp-field>"
		+ "<cmp-field><field-name>label</field-name></cmp-field><primkey-field>id</primkey-field></entity>";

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

	@Test
	public void entityPlanFaultsAreRefused() throws Exception
	{
		String id = "<field><cmpFieldName>id</cmpFieldName><columnName>ID</columnName></field>";
		AgoDeploymentException e = refusedEntity("", id + "<field><cmpFieldName>price</cmpFieldName><columnName>PRICE</columnName></field>");
		assertTrue(e.getMessage(), e.getMessage().contains("Unknown cmp field 'price'"));
		e = refusedEntity("", id + "<field><cmpFieldName>label</cmpFieldName><columnName>ID</columnName></field>");
		assertTrue(e.getMessage(), e.getMessage().startsWith("EJBResources#25") && e.getMessage().contains("ID"));
		e = refusedEntity("<primaryKey><primaryKeyClass>java.lang.Long</primaryKeyClass></primaryKey>", id);
		assertTrue(e.getMessage(), e.getMessage().startsWith("EJBResources#30"));
	}

	private static AgoDeploymentException refusedEntity(String entityMore, String fields) throws Exception
	{
		String dd = DD.replace("</session>", "</session>" + ENTITY);
		String plan = "<ejbJar><beansList><session><bean><beanName>Greeter</beanName></bean><beanJNDIName>ejb/Greeter</beanJNDIName></session>"
			+ "<entity><bean><beanName>Item</beanName></bean><beanLocalJNDIName>ejb/Item</beanLocalJNDIName>" + entityMore + "</entity>"
			+ "</beansList><persistenceInfo><beanPersistenceInfoList><sqlHandler><sqlType>MySQL</sqlType></sqlHandler>"
			+ "<beanPersistenceInfo><beanName>Item</beanName><table><name>ITEM</name>" + fields + "</table></beanPersistenceInfo>"
			+ "</beanPersistenceInfoList></persistenceInfo></ejbJar>";
		try {
			resolveWith(dd, plan);
			fail("plan accepted");
		} catch (AgoDeploymentException e) {
			return e;
		}
		return null;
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
		return resolveWith(DD, "<ejbJar><beansList><session><bean><beanName>"
			+ bean + "</beanName></bean>" + more + "</session></beansList></ejbJar>");
	}

	private static EJBDeploymentResolver resolveWith(String descriptor, String planText) throws Exception
	{
		Document dd = DeployUtil.parseXMLStream(new ByteArrayInputStream(descriptor.getBytes()), false);
		Element plan = new SAXBuilder(false).build(new StringReader(planText)).getRootElement();
		EJBDeploymentResolver resolver = new EJBDeploymentResolver("greeter.jar", "greeter.jar");
		resolver.init(dd, plan, EJBDeploymentResolverTest.class.getClassLoader(), 0);
		return resolver;
	}
}
