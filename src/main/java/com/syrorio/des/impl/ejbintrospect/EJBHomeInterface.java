package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * EJBHomeInterface
 *  The home interface class of an EJB.
 */
public class EJBHomeInterface extends EJBClass implements PviEJBClassCacheInit, Cloneable
{
	/**
	 *  Constructor for the EJBHomeInterface object
	 */
	public EJBHomeInterface(EJBClassCache cache, Class ejbHomeInterfaceClass)
	{
		// Wraps the home interface class in the shared cache.
		super(cache, ejbHomeInterfaceClass);
	}
 
	/**
	* default constructor
	*/
	public EJBHomeInterface()
	{
	}
 
	//  Accessor to print the object
	@Override
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + "EJBHomeInterface:" );
		super.print(indent+1);
	}	
}
