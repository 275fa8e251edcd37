package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;

import java.util.Vector;

/** 
 *  PvRemoteInterface is a helper class used internally by PvValidator to 
 *  validate EJB Remote Interfaces. The class is package private.
 */
class PvRemoteInterface
{
	private Jar m_jar;
	private EJBBean m_bean;
	private EJBRemoteInterface m_remoteInterface;
	private Vector m_riMethods;
	private AgoRsrcMgr m_IC;
	private PvErrorMgr m_errMgr;
	private String[] m_riOffender;
	
	/** cached Javax.ejb.EJBObject Class object */
	static Class ejbObjectClass;
	
	/**				
	 *  PvRemoteInterface constructor.
	 *  @param inJar     Jar that we are validating
	 *  @param inBean    EJBBean that we are validating
	 *  @param remoteInterface EJBRemoteInterface from the <code>inJar</code>
	 *  @param inIC      AgoRsrcMgr for localizing error messages
	 *  @param inErrMgr  error manager
	 */
	PvRemoteInterface(Jar inJar, EJBBean inBean, 
			EJBRemoteInterface remoteInterface, 
			AgoRsrcMgr inIC, 
			PvErrorMgr inErrMgr)
	{
		m_jar = inJar;
		m_bean = inBean;
		m_remoteInterface = remoteInterface;
		m_IC = inIC;
		m_errMgr = inErrMgr;
		
		// One-element array because the error manager takes offender names as an array; it is
		// built once and reused for every error this object reports.
		m_riOffender = new String[1];
		m_riOffender[0] = m_IC.getString(Resources.VALIDATION_COMPONENT_REMOTE_INTERFACE);
	}
	
	/**
	 *  Validates the remote interface.
	 */
	void validate()
	{
		// A bean with no remote interface gets no remote-interface checks at all, and no error
		// from this class.
		if(m_remoteInterface != null)
		{
			int i = 0;
			int j = 0;
			
			// EJB 1.1 Spec "9.1.1 Session Bean's Remote Interface", #1
			if(false==m_remoteInterface.isInterface())
				m_errMgr.err(8, 
					Resources.ERROR_RI_NOT_INTERFACE, 
					null, 
					m_riOffender);

			// EJB 1.1 Spec Section 9.1, "A Session Bean's remote 
			// interface must be a subinterface of javax.ejb.EJBObject"
			if(false == m_remoteInterface.instanceOf
				((ejbObjectClass != null) ? ejbObjectClass : 
					(ejbObjectClass = loadClass("javax.ejb.EJBObject")))
				)
				m_errMgr.err(8,
					Resources.ERROR_RI_NOT_EJBOBJECT, 
					PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_5, Resources.STR_EJB_SPEC_8_6, Resources.STR_EJB_SPEC_9_2_7), 
					m_riOffender);
			
			// EJB 1.1 Spec Section "9.3.2 A Session Object's Remote Interface", #2
			//
			// Each declared method must include java.rmi.RemoteException
			// in its throws clause.
			//

			// Load up the methods.
			//
			m_riMethods = new Vector();
			// Only methods declared by the interface itself are checked, not those inherited from
			// javax.ejb.EJBObject.
			Misc.enumToVector(m_remoteInterface.getDeclaredMethods(), m_riMethods);
			String mustHaveExceptions[] = new String[1];
			mustHaveExceptions[0] = "java.rmi.RemoteException";
			// Every declared method is checked even after one fails, so all offending methods are
			// reported in one pass.
			for(i = 0; i < m_riMethods.size(); i++)
			{
				try {
					PvMethodHelper.checkMethod(m_jar,
					(EJBMethod)m_riMethods.elementAt(i),
					m_IC.getString(Resources.VALIDATION_COMPONENT_REMOTE_INTERFACE), 
					mustHaveExceptions,  // Must have
					PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_5, Resources.STR_EJB_SPEC_9_2_7, 0),
					null,
					null,
					m_errMgr
					);
				} catch (ClassNotFoundException cnfe) {
					// A missing class for one method's types is reported and the loop goes on to
					// the next method.
					m_errMgr.err(8, Resources.ERROR_RI, cnfe, null, null, m_riOffender);
				}
			}
		}
	}

	/**
	 *   Loads EJB-related classses.
	 *   A ClassNotFoundException becomes a NoClassDefFoundError.
	 *		
	 *   @param inClassname of the class we want
	 */
	static Class loadClass(String inClassname)
	{
		Class retVal;
		try
		{
			// Loads through the caller's class loader, so the EJB API classes must be visible to
			// the validator itself, not only to the jar under test.
			retVal = Class.forName(inClassname);
		} catch (ClassNotFoundException t) {
			// Rethrown as an Error because callers use this inline in a conditional expression and
			// declare no checked exception; only the message is kept.
			NoClassDefFoundError ne = new NoClassDefFoundError(t.getMessage());
			throw ne;
		}
		return retVal;
	}
}
