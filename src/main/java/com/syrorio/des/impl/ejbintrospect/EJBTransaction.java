package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

/**
 * One container-transaction element: a list of method references and the transaction attribute
 * that applies to them.
 */
public class EJBTransaction extends EJBBase implements Cloneable
{
	public EJBTransaction(EJBClassCache cache, Element transElement)
	{
		super(cache, transElement);
		// The method refs are read from the same element as the transaction, not from a child
		// element.
		m_methodRefs = new EJBMethodRefs(cache, transElement);
		// The attribute is read once here; setTransactionAttribute changes this field and the DOM
		// element.
		m_transAttr = EJBDeploymentDesc.getContainerTransactionAttr(transElement);
	}

	/** Returns the EJBMethodRefs, the list of EJBMethodRef elements for this instance.
	*/
	public EJBMethodRefs getMethodRefList()
	{
		return m_methodRefs;
	}

	/** Returns the numeric value of the transaction attribute.
	*/
	public int getTransactionAttribute()
	{
		return m_transAttr;
	}

	/** Sets the transaction attribute to this numeric value, 1 (NotSupported) through 6 (Never).
	*/
	public void setTransactionAttribute(int attr)
	{
		setValue(EJBConstants.STR_TRANS_ATTRIBUTE, new String[] {EJBConstants.STR_NOT_SUPPORTED, EJBConstants.STR_SUPPORTS,
			EJBConstants.STR_REQUIRED, EJBConstants.STR_REQUIRES_NEW, EJBConstants.STR_MANDATORY, EJBConstants.STR_NEVER}[attr - 1]);
		m_transAttr = attr;
	}

	/** Adds a new EJBMethodRef element to the method ref list, with the specified tag
		name, which should be "method".
	*/
	public EJBBase addChild(String childTag)
	{
		if (childTag.equals("method") == false)
		{
			System.out.println("EJBTransaction:addChild inappropriate child tag name '" + childTag + "'");
			return null;
		}
		// Adding goes through the method ref list, so the new method appears in getMethodRefList.
		return m_methodRefs.addChild(childTag);
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "container-transaction: ");
		System.out.println(Misc.getIndent(indent + 1) + "description:"     + getDescription());
		getMethodRefList().print(indent + 1);
		System.out.println(Misc.getIndent(indent + 1) + "transaction-attribute: " + getTransactionAttribute());
	}

	private int m_transAttr = 0;
	private EJBMethodRefs m_methodRefs;
}
