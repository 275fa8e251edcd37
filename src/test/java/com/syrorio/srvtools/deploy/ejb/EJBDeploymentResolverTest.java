/*
 * Feeds EJBDeploymentResolver, AgoEJBValidator and EJBCGDriver a descriptor and a deployment plan
 * built as strings; the bean classes are nested types of this class, loaded through its class
 * loader. DD holds a stateless session bean Greeter, and tests splice in ENTITY, a CMP 2.x bean
 * Item, or vary the texts by string replacement. resolveWith parses both texts and initializes a
 * resolver, which throws AgoDeploymentException on a plan fault; refused and refusedEntity check
 * that exception's message. The validator and the code generator take the same texts.
 */
package com.syrorio.srvtools.deploy.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoEJBReference;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.syrorio.srvtools.deploy.ejb.validator.AgoEJBValidator;
import com.syrorio.srvtools.deploy.ejb.validator.AgoValidatorResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Objects;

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
 * faults it refuses, for the session bean and for a CMP 2.x entity bean (Item, table ITEM); the
 * validator and the code generator on the same beans.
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

	/**
	 * The session bean class DD names; greet matches the remote interface and ejbCreate the home's
	 * create.
	 */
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

	/**
	 * Abstract because CMP 2.x fields are abstract accessors; ejbCreate sets the id and returns
	 * null, as a container-managed bean's create does.
	 */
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

	/**
	 * A key class with one public field, id, and the static serialVersionUID, which must not be
	 * taken for a key field.
	 */
	public static class ItemKey implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Integer id;
		public boolean equals(Object o) { return o instanceof ItemKey && Objects.equals(id, ((ItemKey) o).id); }
		public int hashCode() { return Objects.hashCode(id); }
	}

	/**
	 * Local home with two overloads of findByLabel, paired with RemoteItemHome to test how finders
	 * of both homes are merged.
	 */
	public interface LabelHome extends EJBLocalHome
	{
		Item findByPrimaryKey(Integer id) throws FinderException;
		Collection findByLabel(String label) throws FinderException;
		Collection findByLabel(String label, Integer id) throws FinderException;
	}

	public interface RemoteItem extends EJBObject {}

	public interface RemoteItemHome extends EJBHome
	{
		RemoteItem findByPrimaryKey(Integer id) throws FinderException, RemoteException;
		Collection findByLabel(String label) throws FinderException, RemoteException;
		Collection findAll() throws FinderException, RemoteException;
	}

	/**
	 * Item has the cmp fields id and label, with id as the Integer primary key field; getName
	 * gives the binary names of the nested types.
	 */
	private static final String ENTITY = "<entity><ejb-name>Item</ejb-name>"
		+ "<local-home>" + ItemHome.class.getName() + "</local-home><local>" + Item.class.getName() + "</local>"
		+ "<ejb-class>" + ItemBean.class.getName() + "</ejb-class><persistence-type>Container</persistence-type>"
		+ "<prim-key-class>java.lang.Integer</prim-key-class><reentrant>False</reentrant><cmp-version>2.x</cmp-version>"
		+ "<abstract-schema-name>Item</abstract-schema-name><cmp-field><field-name>id</field-name></cmp-field>"
		+ "<cmp-field><field-name>label</field-name></cmp-field><primkey-field>id</primkey-field></entity>";

	/**
	 * Greeter's descriptor with the EJB 2.0 DOCTYPE; tests add further beans by replacing
	 * </session>.
	 */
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
		// The bean's remote JNDI name comes from beanJNDIName in the plan, and the first EJB
		// reference is Greeter's.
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
		// An empty extra part leaves Greeter without a JNDI name, which is refused with
		// EJBResources#23.
		refused("Greeter", "", "EJBResources#23", "JNDI name");
	}

	@Test
	public void entityPlanFaultsAreRefused() throws Exception
	{
		String id = "<field><cmpFieldName>id</cmpFieldName><columnName>ID</columnName></field>";
		// price is not a cmp field of Item, so its mapping is refused by name.
		AgoDeploymentException e = refusedEntity("", id + "<field><cmpFieldName>price</cmpFieldName><columnName>PRICE</columnName></field>");
		assertTrue(e.getMessage(), e.getMessage().contains("Unknown cmp field 'price'"));
		// Mapping label to ID, the column id already uses, is refused with EJBResources#25 naming
		// ID.
		e = refusedEntity("", id + "<field><cmpFieldName>label</cmpFieldName><columnName>ID</columnName></field>");
		assertTrue(e.getMessage(), e.getMessage().startsWith("EJBResources#25") && e.getMessage().contains("ID"));
		// A primaryKeyClass of Long against the descriptor's Integer is refused with
		// EJBResources#30.
		e = refusedEntity("<primaryKey><primaryKeyClass>java.lang.Long</primaryKeyClass></primaryKey>", id);
		assertTrue(e.getMessage(), e.getMessage().startsWith("EJBResources#30"));
	}

	@Test
	public void descriptorWithoutDoctypeIsReadAndValidated() throws Exception
	{
		// The regex removes the DOCTYPE declaration up to its first >.
		String dd = DD.replaceFirst("<!DOCTYPE[^>]*>", "");
		String plan = "<ejbJar><beansList><session><bean><beanName>Greeter</beanName></bean><beanJNDIName>ejb/Greeter</beanJNDIName></session></beansList></ejbJar>";
		EJBDeploymentResolver resolver = resolveWith(dd, plan);
		assertEquals("ejb/Greeter", resolver.getMetaData().findChild(null, "EJBName", "Greeter", true).getStringValue("EJBRemoteJndiName"));
		AgoEJBValidator validator = validator(dd, plan);
		// A null exception string means validation raised nothing; if it is not null, it is also
		// the failure message.
		assertNull(validator.getExceptionString(), validator.getExceptionString());
	}

	@Test
	public void staticFieldOfAKeyClassIsNoKeyField() throws Exception
	{
		// Item gets ItemKey as its key class and no primkey-field, so the key is taken from
		// ItemKey's fields.
		String dd = DD.replace("</session>", "</session>" + ENTITY.replace("<prim-key-class>java.lang.Integer", "<prim-key-class>" + ItemKey.class.getName())
			.replace("<primkey-field>id</primkey-field>", ""));
		AgoValidatorResult[] results = validator(dd, entityPlan("", "")).getValidationResult();
		// No report may mention serialVersionUID; String.valueOf turns a null report into the text
		// null.
		for (int i = 0; i < results.length; i++)
			assertFalse(results[i].getValidationReport(), String.valueOf(results[i].getValidationReport()).contains("serialVersionUID"));
	}

	@Test
	public void overloadedFindersOfBothHomesAreMerged() throws Exception
	{
		String q = "<query><query-method><method-name>findByLabel</method-name><method-params><method-param>java.lang.String</method-param>"
			+ "</method-params></query-method><ejb-ql>SELECT OBJECT(i) FROM Item i WHERE i.label = ?1</ejb-ql></query>";
		// Here Item has LabelHome as local home and RemoteItemHome as remote home, plus three
		// queries: findByLabel(String), findByLabel(String, Integer) and findAll() with empty
		// params.
		String dd = DD.replace("</session>", "</session>" + ENTITY.replace(ItemHome.class.getName(), LabelHome.class.getName())
			.replace("<local-home>", "<home>" + RemoteItemHome.class.getName() + "</home><remote>" + RemoteItem.class.getName() + "</remote><local-home>")
			.replace("</entity>", q + q.replace("</method-param>", "</method-param><method-param>java.lang.Integer</method-param>")
			+ q.replace("findByLabel", "findAll").replace("<method-param>java.lang.String</method-param>", "") + "</entity>"));
		String id = "<field><cmpFieldName>id</cmpFieldName><columnName>ID</columnName></field>";
		EJBDeploymentResolver resolver = resolveWith(dd, entityPlan("<beanJNDIName>ejb/RemoteItem</beanJNDIName>",
			id + "<field><cmpFieldName>label</cmpFieldName><columnName>LABEL</columnName></field>"));
		// Merging both homes gives findByPrimaryKey, findByLabel(String), findByLabel(String,
		// Integer) and findAll: 4, with each signature the two homes share counted once.
		assertEquals(4, resolver.getDeployState("Item").getMergedFinerMethods().size());
	}

	@Test
	public void userStoreSqlIsAStringInThePersistenceClass() throws Exception
	{
		String id = "<field><cmpFieldName>id</cmpFieldName><columnName>ID</columnName></field>";
		// The plan replaces Item's ejbStore SQL with a user UPDATE statement.
		EJBDeploymentResolver resolver = resolveWith(DD.replace("</session>", "</session>" + ENTITY), entityPlan("<sqlSubstitutionList><sqlSubstitution><ejbStore/>"
			+ "<sqlStatement>UPDATE ITEM SET LABEL = ? WHERE ID = ?</sqlStatement></sqlSubstitution></sqlSubstitutionList>",
			id + "<field><cmpFieldName>label</cmpFieldName><columnName>LABEL</columnName></field>"));
		File dir = Files.createTempDirectory("ejbcg").toFile();
		// The driver writes the generated sources into the temporary directory, and getJavaList
		// lists their paths.
		EJBCGDriver driver = new EJBCGDriver(resolver, dir, EJBDeploymentResolverTest.class.getClassLoader(), 0, "greeter.jar", null);
		driver.generate();
		String sources = "";
		for (int i = 0; i < driver.getJavaList().size(); i++)
			sources += new String(Files.readAllBytes(new File((String) driver.getJavaList().get(i)).toPath()));
		// The statement must appear as a quoted string argument to storeState.
		assertTrue(sources.contains("storeState(\"UPDATE ITEM SET LABEL = ? WHERE ID = ?\");"));
	}

	/**
	 * Greeter always keeps its JNDI name, so only the entity varies: entityMore goes into Item's
	 * entity element and fields into its table ITEM, with MySQL as sqlType.
	 */
	private static String entityPlan(String entityMore, String fields)
	{
		return "<ejbJar><beansList><session><bean><beanName>Greeter</beanName></bean><beanJNDIName>ejb/Greeter</beanJNDIName></session>"
			+ "<entity><bean><beanName>Item</beanName></bean><beanLocalJNDIName>ejb/Item</beanLocalJNDIName>" + entityMore + "</entity>"
			+ "</beansList><persistenceInfo><beanPersistenceInfoList><sqlHandler><sqlType>MySQL</sqlType></sqlHandler>"
			+ "<beanPersistenceInfo><beanName>Item</beanName><table><name>ITEM</name>" + fields + "</table></beanPersistenceInfo>"
			+ "</beanPersistenceInfoList></persistenceInfo></ejbJar>";
	}

	private static AgoDeploymentException refusedEntity(String entityMore, String fields) throws Exception
	{
		String dd = DD.replace("</session>", "</session>" + ENTITY);
		try {
			resolveWith(dd, entityPlan(entityMore, fields));
			fail("plan accepted");
		} catch (AgoDeploymentException e) {
			return e;
		}
		// fail throws an AssertionError, which the catch does not take, so this return is only
		// there because the language needs one.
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
		// A plan with just one session entry for bean, with more placed after its bean element.
		return resolveWith(DD, "<ejbJar><beansList><session><bean><beanName>"
			+ bean + "</beanName></bean>" + more + "</session></beansList></ejbJar>");
	}

	private static EJBDeploymentResolver resolveWith(String descriptor, String planText) throws Exception
	{
		// The descriptor is parsed by DeployUtil and the plan by a non-validating SAXBuilder, so
		// the plan text needs no DOCTYPE.
		Document dd = DeployUtil.parseXMLStream(new ByteArrayInputStream(descriptor.getBytes()), false);
		Element plan = new SAXBuilder(false).build(new StringReader(planText)).getRootElement();
		EJBDeploymentResolver resolver = new EJBDeploymentResolver("greeter.jar", "greeter.jar");
		// Plan faults surface here as AgoDeploymentException while the resolver is built and
		// initialized.
		resolver.init(dd, plan, EJBDeploymentResolverTest.class.getClassLoader(), 0);
		return resolver;
	}

	private static AgoEJBValidator validator(String descriptor, String planText) throws Exception
	{
		AgoEJBValidator validator = new AgoEJBValidator(EJBDeploymentResolverTest.class.getClassLoader(),
			DeployUtil.parseXMLStream(new ByteArrayInputStream(descriptor.getBytes()), false),
			new SAXBuilder(false).build(new StringReader(planText)).getRootElement(), null, "greeter.jar", 0);
		// Tests read the outcome from the validator after validate, through getValidationResult or
		// getExceptionString.
		validator.validate();
		return validator;
	}
}
