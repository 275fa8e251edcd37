/*
 * Keeps the container-transaction entries of a descriptor as EJBTransaction children, loaded from
 * the DOM in the constructor and extended by addChild or merge. The queries walk every transaction
 * and read its method references: one filters transactions by bean name, another flattens all
 * method names into one array. Each call builds a fresh result, so a returned enumeration or array
 * does not reflect later changes.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class EJBTransactions extends EJBBase implements Cloneable
{
	static Class ejbTransactionClass;
	static Class stringClass;

	EJBTransactions(EJBClassCache cache, Element transElem)
	{
		super(cache, transElem);
		loadTransactions(transElem);
	}

	public Enumeration getTransactions()
	{
		return getChildren(ejbTransactionClass == null ? ejbTransactionClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBTransaction") : ejbTransactionClass);
	}

	/** Returns an enumeration of the transaction instances that are for methods of the
		specified bean name.
	*/
	public Enumeration getTransactions(String beanName)
	{
		Vector v = new Vector();
		Enumeration transactions = getTransactions();
		while (transactions.hasMoreElements())
		{
			EJBTransaction trans = (EJBTransaction)transactions.nextElement();
			// A transaction is kept if any of its method references names the bean. A transaction
			// covering beans X and Y is returned both for X and for Y.
			String[] beanNames = trans.getMethodRefList().getBeanNames();
			if (Misc.contains(beanNames, beanName) == true)
			{
				v.addElement(trans);
			}
		}
		return v.elements();
	}

	/** Returns a string array of the methods that are in transactions.
	*/
	public String[] getTransactionMethodNames()
	{
		Vector v = new Vector();
		Enumeration transactions = getTransactions();
		while (transactions.hasMoreElements())
		{
			EJBTransaction trans = (EJBTransaction)transactions.nextElement();
			// Names are appended in transaction order without removing duplicates, so a method
			// listed in two transactions appears twice.
			Misc.addArrayElementsToVector(v, trans.getMethodRefList().getMethodNames());
		}
		return (String[])Misc.vectorToArray(v, stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
	}

	public EJBBase addChild(String childTag)
	{
		if (childTag.equals("container-transaction") == false)
		{
			System.out.println("EJBTransactions:addChild inappropriate child tag name '" + childTag + "'");
			return null;
		}

		// Any tag other than container-transaction returns null. Otherwise the new DOM element is
		// created first and then wrapped and registered.
		Element transElem = EJBDeploymentDesc.addContainerTransaction(m_element);
		EJBTransaction trans = new EJBTransaction(m_cache, transElem);
		addChild(trans);
		return trans;
	}

	/** Merges the specified transactions into this one, adding a copy of every
		one of them.
	*/
	void merge(EJBTransactions trans, Vector errors)
	{
		Enumeration e = trans.getTransactions();
		while (e.hasMoreElements())
		{
			EJBTransaction theirTrans = (EJBTransaction)e.nextElement();
			// Unlike the role merge there is no duplicate check: every transaction of the other
			// list is copied, so merging the same list twice adds each entry twice.
			Element newElem = copyInto(theirTrans);
			addChild(new EJBTransaction(m_cache, newElem));
		}
	}

	private void loadTransactions(Element transElem)
	{
		Enumeration containerTransactions = EJBDeploymentDesc.getContainerTransactions(transElem);
		while (containerTransactions.hasMoreElements())
			addChild(new EJBTransaction(m_cache, (Element)containerTransactions.nextElement()));
	}

	public void print(int indent)
	{
		System.out.println(Misc.getIndent(indent) + "container-transactions:");
		Enumeration transactions = getTransactions();
		while (transactions.hasMoreElements())
		{
			EJBTransaction trans = (EJBTransaction)transactions.nextElement();
			trans.print(indent + 1);
		}
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
