package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * EJBImplObject
 *  The implementation class of an EJB.
 */
public class EJBImplObject extends EJBClass implements PviEJBClassCacheInit, Cloneable
{
	/**
	 *  Constructor for the EJBImplObject object
	 */
	public EJBImplObject(EJBClassCache cache, Class ejbImplObjectClass)
	{
		// Wraps the bean implementation class in the shared cache; EJBFieldRef looks up fields on
		// it.
		super(cache, ejbImplObjectClass);
	}
 
	/**
	* default constructor
	*/
	public EJBImplObject()
	{
	}
 
	//  Accessor to print the object
	@Override
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + "EJBImplObject:" );
		super.print(indent+1);
	}	
}
