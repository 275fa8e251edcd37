/*
 * Represents a session bean from a deployment descriptor, passing the session bean type constant
 * to the EJBBean base. Its transaction type and session type are read from the DOM element on each
 * call and printed ahead of the base class's output.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

public class EJBSessionBean extends EJBBean implements Cloneable
{
	EJBSessionBean(EJBClassCache cache, Element bean, String implClassName) throws ClassNotFoundException
	{
		super(cache, bean, DPConstants.BEAN_TYPE_SESSION, implClassName);
	}

	public int getTransactionType()
	{
		return EJBDeploymentDesc.getTransactionType(m_element);
	}

	/** Returns the session type; 1 means stateful, anything else stateless.
	*/
	public int getSessionType()
	{
		return EJBDeploymentDesc.getSessionType(m_element);
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "EJBSessionBean:");
		System.out.println(Misc.getIndent(indent + 1) + (this.getSessionType() == 1 ? "stateful" : "stateless"));
		System.out.println(Misc.getIndent(indent + 1) + "transaction-type: " + getTransactionType());
		super.print(indent + 1);
	}
}
