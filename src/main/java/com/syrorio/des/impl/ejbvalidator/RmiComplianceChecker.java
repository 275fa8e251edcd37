/*
 * Walks EJBClass metadata taken from a Jar's class cache to judge whether a method's parameter,
 * return and exception types meet RMI rules, collecting one localized message per failure.
 * checkMethod drives the checks. isRmiCompliantType accepts primitives, remote interfaces, value
 * types or exceptions, and the interface check recurses through extended interfaces. Three static
 * Class fields cache java.rmi.Remote, java.lang.Exception and java.io.Serializable, each loaded by
 * classForName on first use.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class for testing whether things are RMI compliant.
 *
 */

public class RmiComplianceChecker
{
	/**
	 * Returns an enumeration of message strings. It is empty when m is null or when every type
	 * passes.
	 */
	public static Enumeration checkMethod(Jar ejbJar, EJBMethod m) throws ClassNotFoundException
	{
		int i = 0;
		AgoRsrcMgr ic = Resources.getIC();
  
		Vector errors = new Vector();
  
		if (m != null)
		{
			// Check args.
			String args[] = m.getParametersInfo();
			// getParametersInfo alternates type and name, so the loop steps by two. For example,
			// {"int","x","String","s"} checks "int" and "String", and a failure message receives
			// "int x".
			for (i = 0; args != null && i < args.length; i = i + 2)
			{
				if (!isRmiCompliantType(ejbJar, ejbJar.getClassCache().getClass(args[i])))
				{
					errors.addElement(ic.buildMessage(Resources.ERROR_METHOD_NOT_RMI_COMPLIANT_ARG, new StringBuffer().append(args[i]).append(" ").append(args[i + 1]).toString(), null));
				}
			}
			// Check return type.
			EJBClass retType = m.getReturnType();
			if (!isRmiCompliantType(ejbJar, retType))
			{
				errors.addElement(ic.getString(Resources.ERROR_METHOD_NOT_RMI_COMPLIANT_RET));	  
			}
			// Check throws.
			String exceptions[] = m.getExceptions();
			for (i = 0; i < exceptions.length; i++)
			{
				if (! isRmiCompliantException(ejbJar, ejbJar.getClassCache().getClass(exceptions[i])))
				{
					errors.addElement(ic.buildMessage(Resources.ERROR_METHOD_NOT_RMI_COMPLIANT_EXC, exceptions[i].toString(), null));
				}
			}
		}
  
		return errors.elements();
	}
  
	public static boolean isRmiCompliantType(Jar ejbJar, EJBClass cl) throws ClassNotFoundException
	{
		boolean bIsCompliant = false;

		// A null class is counted as compliant rather than rejected.
		if (null == cl) return true;
  
		if( cl.isPrimitive() || isRmiCompliantRemoteInterface(ejbJar, cl) || isRmiCompliantValueType(ejbJar, cl) ||
			isRmiCompliantException(ejbJar, cl))
		{
			bIsCompliant = true;
		}
		return bIsCompliant;
	}
  
	public static boolean isRmiCompliantRemoteInterface(Jar ejbJar, EJBClass cl) throws ClassNotFoundException
	{
		boolean bIsCompliant = true;
		int i = 0, j = 0;

		if (PvHelper.isCollection(cl))
		{
			return true;
		}
  
		// Make sure extended interfaces are all RMI compliant.
		String[] ifaces = cl.getInterfaceNames();
		for (i = 0; i < ifaces.length; i++)
		{
			// java.rmi.Remote itself is skipped instead of being looked up in the cache and
			// checked.
			if (!ifaces[i].equals("java.rmi.Remote") &&
				!isRmiCompliantRemoteInterface(ejbJar, ejbJar.getClassCache().getClass(ifaces[i])))
			{
				bIsCompliant = false;
				break;
			}
		}
  
		if (bIsCompliant)
		{
			// Make sure it is an interface.
			if (!cl.isInterface())
			{
				bIsCompliant = false;
			}
    
			int mods = cl.getModifiers();
			// The class must be an interface, public, and an instance of java.rmi.Remote;
			// otherwise the result is false.
			if( bIsCompliant && cl.instanceOf((remoteClass == null)?(remoteClass = classForName("java.rmi.Remote")):remoteClass) && Modifier.isPublic(mods))
			{
				// Make sure all methods throw java.rmi.RemoteException.
				Vector methods = new Vector();
				Misc.enumToVector(cl.getMethods(), methods);
				for (i = 0; i < methods.size(); i++)
				{
					EJBMethod method = (EJBMethod)methods.elementAt(i);
		  
					// Check throws.
					String exceptions[] = method.getExceptions();
					boolean bThrowsRemote = false;
					boolean bIsCompliantException = true;
					// Each method must declare java.rmi.RemoteException, and every other declared
					// exception must pass isRmiCompliantException. The first failing method ends
					// the scan.
					for (j = 0; j < exceptions.length; j++)
					{
						if (exceptions[j].equals("java.rmi.RemoteException"))
						{
							bThrowsRemote = true;
						}
						else if (!isRmiCompliantException(ejbJar, ejbJar.getClassCache().getClass(exceptions[j])))
						{
							bIsCompliantException = false;
							break;
						}
					}
					if (!bThrowsRemote || !bIsCompliantException)
					{
						bIsCompliant = false;
						break;
					}
				}
			}
			else
			{
				bIsCompliant = false;
			}
		}
  
		return bIsCompliant;
	}
  
	public static boolean isRmiCompliantException(Jar ejbJar, EJBClass cl)
	{
		boolean bIsCompliant = false;
  
		// Besides subclassing java.lang.Exception, the class must also pass the value-type test.
		if (cl.instanceOf((exceptionClass == null)?(exceptionClass = classForName("java.lang.Exception")):exceptionClass))
		{
			// Check value type compliance.
			if (isRmiCompliantValueType(ejbJar, cl))
			{
				bIsCompliant = true;
			}
		}
  
		return bIsCompliant;
	}
	
	public static boolean isRmiCompliantValueType(Jar ejbJar, EJBClass cl)
	{
		boolean bIsCompliant = false;
  
		int mods = cl.getModifiers();
		// A class passes if it is public and Serializable, or a Remote type, or something
		// PvHelper.isCollection accepts.
		if( (cl.instanceOf((serializableClass == null)?(serializableClass = classForName("java.io.Serializable")):serializableClass) &&
			Modifier.isPublic(mods)) || (cl.instanceOf((remoteClass == null)?(remoteClass = classForName("java.rmi.Remote")):remoteClass)) ||
			PvHelper.isCollection(cl))
		{
			bIsCompliant = true;
		}
  
		return bIsCompliant;
	}
	
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an Error, so callers need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	

	static Class remoteClass;
	static Class exceptionClass;
	static Class serializableClass;
}
