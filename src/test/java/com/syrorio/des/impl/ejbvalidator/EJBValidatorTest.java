/*
 * Builds a one-bean EJB jar in a temporary folder for each test, loads it with Jar.fromFile and
 * collects what EJBValidator.validate enumerates for the bean named Hello. Each test changes one
 * input: the home method, the remote method or the transaction attribute. hasRule then looks for
 * the broken rule's resource message among the errors. validBeanPasses is the baseline: the CREATE
 * home method, a plain remote method and Required give no errors at all.
 */
package com.syrorio.des.impl.ejbvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EjbTestJars;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.shr.util.ErrorDesc;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks beans against the EJB rules: a valid bean passes, and each broken rule is reported
 * under its own message.
 */
public class EJBValidatorTest
{
	/**
	 * TemporaryFolder gives each test a fresh root, so the t.jar files of different tests never
	 * meet.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The home create method used by every test except missingHomeCreateMethod; it returns the
	 * remote type Hello and declares both CreateException and RemoteException.
	 */
	private static final String CREATE = "Hello create() throws javax.ejb.CreateException, java.rmi.RemoteException";

	/** The errors of the one bean of the jar, with no limits on their number. */
	private Vector validate(String homeMethod, String remoteMethod, String transAttr) throws Exception
	{
		File f = EjbTestJars.ejbJar(tmp.getRoot(), "t.jar", "hello", "Hello", homeMethod, remoteMethod, transAttr);
		Vector errors = new Vector();
		Jar jar = Jar.fromFile(f, null, null, errors);
		// Loading must report nothing, so a failing assert below points at the validator rather
		// than at a badly built jar.
		assertTrue(errors.toString(), errors.isEmpty());
		// The bean is found by the same name Hello that ejbJar was given above.
		EJBBean bean = jar.getDeploymentDesc().getJarDesc().getEJBBeans().findEJBBean("Hello");
		Vector result = new Vector();
		// The enumeration is copied into a Vector so a test can both count the errors and search
		// them.
		for (Enumeration e = EJBValidator.validate(jar, bean, -2, -2, -2, -2); e.hasMoreElements();)
			result.addElement(e.nextElement());
		return result;
	}

	/** True when one of the errors is the rule's message (the resource text of id). */
	private static boolean hasRule(Vector errors, int id)
	{
		String text = Resources.getIC().getString(id);
		for (int i = 0; i < errors.size(); i++)
		{
			String msg = ((ErrorDesc)errors.elementAt(i)).getMessage();
			// A message counts when it is the rule text alone or the text followed by a colon and
			// details, e.g. "text: java.lang.Thread"; a longer text that only begins with the rule
			// text does not.
			if (msg.equals(text) || msg.startsWith(text + ":"))
				return true;
		}
		return false;
	}

	@Test
	public void validBeanPasses() throws Exception
	{
		Vector errors = validate(CREATE, "String greet(String name)", "Required");
		assertEquals(errors.toString(), 0, errors.size());
	}

	@Test
	public void missingHomeCreateMethod() throws Exception
	{
		Vector errors = validate("void ping() throws java.rmi.RemoteException", "String greet(String name)", "Required");
		assertTrue(errors.toString(), hasRule(errors, Resources.ERROR_HI_SESSION_NO_CREATE_METHODS));
	}

	@Test
	public void createReturnsWrongType() throws Exception
	{
		Vector errors = validate("Object create() throws javax.ejb.CreateException, java.rmi.RemoteException",
			"String greet(String name)", "Required");
		assertTrue(errors.toString(), hasRule(errors, Resources.ERROR_METHOD_ILLEGAL_RET_TYPE));
	}

	@Test
	public void nonSerializableArgument() throws Exception
	{
		Vector errors = validate(CREATE, "String run(Thread t)", "Required");
		assertTrue(errors.toString(), hasRule(errors, Resources.ERROR_METHOD_NOT_RMI_COMPLIANT));
		String arg = Resources.getIC().getString(Resources.ERROR_METHOD_NOT_RMI_COMPLIANT_ARG);
		// The argument detail names the offending parameter type after a colon, here
		// java.lang.Thread from run(Thread t).
		assertTrue(errors.toString(), errors.toString().indexOf(arg + ": java.lang.Thread") >= 0);
	}

	@Test
	public void badTransactionAttribute() throws Exception
	{
		// Sometimes is an attribute value the validator has to reject, while the methods stay the
		// same as in the valid bean.
		Vector errors = validate(CREATE, "String greet(String name)", "Sometimes");
		assertTrue(errors.toString(), hasRule(errors, Resources.ERROR_DD_TX_ATTR_INVALID));
	}
}
