package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

/** 
 *  Session Home Interface validation class
 */
class PvSessionHomeInterface extends PvHomeInterface
{
	/**				
	 *  Constructor. 
	 *  @param inJar     Jar that we are validating
	 *  @param inBean    EJBBean from the <code>inJar</code>
	 *  @param inHomeIF  EJBHomeInterface from <code>inJar</code>
	 *  @param inIC      AgoRsrcMgr for localizing validations
	 *  @param inErrMgr  error manager 
	 */
	PvSessionHomeInterface(Jar inJar, EJBBean inBean, 
			EJBHomeInterface inHomeIF, 
			AgoRsrcMgr inIC, 
			PvErrorMgr inErrMgr)
	{
		super(inJar, inBean, inHomeIF, inIC, inErrMgr);
	}
	
	/**
	 *  Validates SessionHomeInterface.
	 */
	void validate()
	{
		// 	EJB 1.1 Spec Section 9.1
		//	   The EJB container (or the home implementation object) implements
		//	   the home interface and provides implementation of the create,
		//	   remove, and finder methods in the home interface.
		//
		//	EJB 1.1 Spec Section 9.1.1
		//	   The session bean's home interface is javax.ejb.EJBHome (or is a 
		//	   subinterface of javax.ejb.EJBHome).	
		//
		super.validate();
		
		// The base class has already run its checks; with no home interface, none of the
		// session-specific ones apply.
		if(m_homeInterface != null)
		{	
			int beanType = m_bean.getType();
			
			// create - 1 or more
			//
			// Load the create methods declared by the home interface.
			//
			Vector hiCreateMethods = new Vector();
			// This local Vector is used only for the at-least-one check; the stateless checks
			// below read the inherited m_hiCreateMethods instead.
			Misc.enumToVector( (m_homeInterface.getDeclaredMethods("create")), hiCreateMethods);
			
						
			// A session bean's home interface must define at least one
			// create method.
			//
			if(hiCreateMethods.size() == 0)
				m_errMgr.err(4,
							 Resources.ERROR_HI_SESSION_NO_CREATE_METHODS,
							 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_5_3_1, 0, 0), 
							 m_hiOffender);
				
			// EJB 1.1 Spec Section 9.1.2.2
			//
			//	   For session objects, the home interface must have one 
			//	   “create(…)” method, must not have any “find(…)” methods, must 
			//	   not have a “findByPrimaryKey(…)” method, and must not have any 
			//	   other methods.[44] The method must not have any parameters. 
			//	   Its return type must be the session bean’s remote interface.
			// 
			// Check for only one "create" method for stateless sessions.
			//
			if(beanType == 0)
			{
				// Session type 0 is treated as stateless; stateful beans may declare several
				// create methods, so they skip this block.
				if( ((EJBSessionBean)m_bean).getSessionType() == 0 )
				{
					// Exactly one create method is required; zero is also reported here, on top of
					// the earlier at-least-one error.
					if(m_hiCreateMethods.size() != 1)
						// EJB 1.1 Spec Section 9.1.2.2
						// #1: Stateless Session Bean home has a create method with no arguments
						m_errMgr.err(2, 
							    	 Resources.ERROR_HI_STATELESS_NOT_ONE_CREATE, 
							    	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_8, 0, 0), 
							    	 m_hiOffender);
					else 
					{
						// Safe to take element 0 only because the size was just checked to be
						// exactly 1.
						EJBMethod createMethod = (EJBMethod)m_hiCreateMethods.elementAt(0);
						
						// #1: Stateless Session Bean home has a create method with no arguments
						//
						if(createMethod.getParameterCount() != 0)
							m_errMgr.err(2, 
								    	 Resources.ERROR_HI_STATELESS_CREATE_ARGS, 
								    	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_8, 0, 0), 
								    	 m_hiOffender);
							
						
						// #2: Stateless SessionBean’s create has return value equal to Remote Interface Class
						//
						EJBClass rType = createMethod.getReturnType();
						// Without a remote interface the return type cannot be compared, so that
						// check is skipped rather than reported.
						EJBRemoteInterface remoteInterface = m_bean.getRemoteInterface();
						if(remoteInterface != null)
						{
							// Compared by class name, not by assignability, so returning a subtype
							// or supertype of the remote interface is still reported.
							if(! rType.getName().equals(remoteInterface.getName()) )
								m_errMgr.err(2, 
							    	 Resources.ERROR_HI_STATELESS_CREATE_RETTYPE, 
							    	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_8, 0, 0), 
							    	 m_hiOffender);
						}
					}
				} // checking stateless session only
			} // checking session only
						
			// FIND METHOD(S)
			//
			// EJB 1.1 Spec Section 9.1.2.2
			//
			//	   For session objects, the home interface must have one 
			//	   “create(…)” method, must not have any “find(…)” methods, must 
			//	   not have a “findByPrimaryKey(…)” method, and must not have any 
			//	   other methods. The method must not have any parameters. Its 
			//	   return type must be the session bean’s remote interface.
			// 
			// Spec violation if we have a "find"
			//
			Enumeration findMethods = m_homeInterface.getDeclaredMethods("find*");
			// One error is reported however many find methods exist.
			if(findMethods.hasMoreElements())
				m_errMgr.err(2, 
							 Resources.ERROR_HI_HAS_FINDER, 
							 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_5_5, 0, 0), 
							 m_hiOffender);
		}
	}
}
