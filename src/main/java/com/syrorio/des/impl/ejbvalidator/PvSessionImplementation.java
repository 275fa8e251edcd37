package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

/** 
 *  PvSessionImplementation is a helper class used internally by PvValidator to 
 *  validate an EJB Enterprise Bean Implementation Object for a Session Bean.
 *  The class is package private.
 */
class PvSessionImplementation extends PvImplementation
{
	/** cached javax.ejb.SessionBean Class object */
	static Class sessionBeanClass;
	/** cached javax.ejb.SessionSynchronization Class object */
	static Class sessionSynchronizationClass;
	
	/**				
	 *  Constructor. 
	 *  @param inJar     Jar that we are validating
	 *  @param inBean    EJBBean from the <code>inJar</code>
	 *  @param inImpl    EJBImplObject from <code>inJar</code>
	 *  @param inIC      AgoRsrcMgr for localizing validations
	 *  @param inErrMgr  error manager for reporting errors
	 *  @param inMode	 validation stage
	 */
	PvSessionImplementation (Jar inJar, EJBBean inBean, 
			EJBImplObject inImpl, 
			AgoRsrcMgr inIC, 
			PvErrorMgr inErrMgr, int inMode)
	{
		super(inJar, inBean, inImpl, inIC, inErrMgr, inMode);
	}
	
	/**
	 *  Validates EJBImplObject for EJBSessionBean.
	 */
	void validate()
	{
		// The base class runs first and fills fields used below, such as m_ejbCreateMethods and
		// m_offender.
		super.validate();
		
		// Without an implementation object nothing else is checked, including the ejbCreate rules.
		if(m_implementation != null)
		{	

			int beanType = m_bean.getType();
			
			// The bean class of a session bean must implement the
			// javax.ejb.SessionBean interface.
			//
			if(false==m_implementation.instanceOf
						((sessionBeanClass != null) ? sessionBeanClass : 
						 	(sessionBeanClass = loadClass("javax.ejb.SessionBean"))
						 )
			  )
				m_errMgr.err(4,
							 Resources.ERROR_IMPL_SESSION_BEAN,
							 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_5_1, Resources.STR_EJB_SPEC_6_10_2, 0),
						     m_implOffender);
						     
			// Only a stateful session bean with container-managed transactions
			// should implement javax.ejb.SessionSynchronization.
			//
			if( m_implementation.instanceOf
				((sessionSynchronizationClass != null) ? sessionSynchronizationClass : 
				   (sessionSynchronizationClass = loadClass("javax.ejb.SessionSynchronization"))
				)
			){
				// Implementing SessionSynchronization is allowed only for bean type 0 with session
				// type 1 (stateful); in every other case error 74 is reported.
				if( (beanType == 0) &&
					(((EJBSessionBean)m_bean).getSessionType() == 1) 
					)
				{
					// For a stateful bean, only transaction type 1 is accepted alongside
					// SessionSynchronization.
					int transactionType = ((EJBSessionBean)m_bean).getTransactionType();
					
					// If we've got a SessionSynchronization object, we must be using it
					// with Container-Managed Transactions. Otherwise, it's a spec violation.
					//
					if( transactionType != 1 )
						m_errMgr.err(2,
							 	 Resources.ERROR_IMPL_SESSION_SYNC_INVALID_TXTYPE,
							 	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_5_3, Resources.STR_EJB_SPEC_6_8, Resources.STR_EJB_SPEC_11_3_5_1),
						     	 m_implOffender);
				}	    
				else
					// it implements SessionSynch, but... it's NOT stateful
					m_errMgr.err(2,
							 	 Resources.ERROR_IMPL_SESSION_SYNC,
							 	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_5_3, Resources.STR_EJB_SPEC_6_8, Resources.STR_EJB_SPEC_11_3_5_1),
						     	 m_implOffender);
			}
			
			// run validations for "ejbCreate" method(s)
			//
			validateCreateMethods(beanType);
	
		} // m_implementation != null
	}

	/**
	 *   Checks ejbCreate methods against constraints.
	 *   Stateless bean must have one reusable ejbCreate; Stateful may have multiple.
	 *   Errors are reported to m_errMgr.
	 *
	 *   @param beanType is the type of bean we are operating on
	 */
	private void validateCreateMethods(int beanType)
	{
		// There must be at least 1 ejbCreate method in Implementation object.
		//
		if(m_ejbCreateMethods.size() == 0)
			m_errMgr.err(4, 
						 Resources.ERROR_IMPL_SESS_NO_CREATE_METHODS, 
						 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_5_5, 0, 0), 
						 m_implOffender);

		// EJB 1.1 Spec Section 6.10.9
		//
		// For a stateless session bean, the bean provider must
		// provide only one reusable ejbCreate method that takes
		// zero arguments.
		//
		if(beanType == 0)
			if( ((EJBSessionBean)m_bean).getSessionType() == 0 )
			{
				// We must have 1 ejbCreate method - checked above.
				//
				// Now make sure we only have one ejbCreate method.
				//
				if(m_ejbCreateMethods.size() != 1)
					m_errMgr.err(2, 
					    	 Resources.ERROR_IMPL_STATELESS_NOT_ONE_CREATE,
					    	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_8, 0, 0), 
					    	 m_implOffender);
				else 
				{
					// we have just one entry in the create method array
					//
					EJBMethod ejbCreateMethod = 
						(EJBMethod)m_ejbCreateMethods.elementAt(0);
					
					
					// #1: Stateless Session Bean has one ejbCreate method which
					//	   takes no arguments
					//
					if(ejbCreateMethod.getParameterCount() != 0)
					{
						// Slot 1 of the shared m_offender array carries the method signature into
						// the message; it is overwritten by each later report.
						m_offender[1] = ejbCreateMethod.getSignature(false);
						m_errMgr.err(2, 
					    	 		 Resources.ERROR_IMPL_STATELESS_CREATE_ARGS,
					    	 		 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_8, 0, 0), 
					    	 		 m_offender);
					}
				}
			}
		
		// Collect the create methods of the home interface.
		//
		EJBHomeInterface homeInterface = m_bean.getHomeInterface(); 
		// Stays empty when there is no home interface, so no ejbCreate can match below and none
		// gets the void-return check.
		Vector hiCreateMethods = new Vector();
		
		if(homeInterface != null)
			Misc.enumToVector( (homeInterface.getDeclaredMethods("create")), hiCreateMethods);
		
		// EJB 1.1 Spec Section 6.10.5
		// 1. 	There must be one ejbCreate(…) method with input parameters that 
		//      match that of the create body (“matching parameters” means
		//      same parameter types and same number of input parameters) 
		//
		// Each ejbCreate that matches a home interface create must return void.
		//                            
		String voidRetType[] = new String[1];
		// Gives "void", the name that checkMethod compares return types against.
		voidRetType[0] = void.class.getName();
		
		// Only ejbCreate methods that match some home create are checked for a void return type;
		// unmatched ones are left to the set matching below.
		for (int i = 0; i < m_ejbCreateMethods.size(); i++)
		{
			try {
				// A checked exception from any ejbCreate is reported and the loop goes on to the
				// next method.
				EJBMethod match = PvMethodHelper.lookupMatch
						((EJBMethod)m_ejbCreateMethods.elementAt(i),
						hiCreateMethods,
						true,
						false,
						false,
						4);
			
				// Only a matched ejbCreate gets checkMethod, which also rejects any thrown
				// exception in the excluded set.
				if(match != null)
					PvMethodHelper.checkMethod(m_jar, 
								  (EJBMethod)m_ejbCreateMethods.elementAt(i),
								  m_IC.getString(Resources.VALIDATION_COMPONENT_IMPLEMENTATION), 
								  null, // no must have
								  null,
								  voidRetType,  // MUST return "void"
								  PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_3, 0, 0),
								  m_errMgr);
			} catch (ClassNotFoundException e) {
				m_errMgr.err(8, Resources.ERROR_IMPL, e, null, null, m_implOffender);
			}
		}

		// MATCHING "CREATE" METHOD(S) (1 or more)
		//
		// The bean provider must provide at least one ejbCreate method 
		// that matches a create method in the home interface for a 
		// session ejbCreate(…) can be overloaded. 
		//
		if(homeInterface != null)
		{
			// EJB 1.1 Spec Section 6.10.4 (Under CREATE and POST-CREATE up top.)
			//
			//   The throws clause of a session bean’s ejbCreate(…) method may 
			//   not include the javax.ejb.CreateException, since this exception 
			//   can only be thrown by container. 
			//
			Enumeration otherEjbCreates = 
						PvMethodHelper.matchMethodSets(
							hiCreateMethods,         // Home Interface Set
							m_ejbCreateMethods,    	 // Impl Set
							true,
							false,
							false,
							3,
							true
						);
			// Each element describes one mismatch between a home create and the ejbCreate set;
			// null entries are skipped.
			while(otherEjbCreates.hasMoreElements())
			{
				Object[] next = (Object[])otherEjbCreates.nextElement();
				if(next != null)
				{
					// Element 0 is the home interface create method that the message names.
					EJBMethod createHIFmeth = (EJBMethod)next[0];
					// the second element selects which mismatch message applies
					int errMsgID = ((Boolean)next[1]).booleanValue() ? Resources.ERROR_SESSION_IMPL_CREATE_HI_MISMATCH_1 : Resources.ERROR_SESSION_IMPL_CREATE_HI_MISMATCH_2;
					// Shares m_offender slot 1 with the stateless parameter check; this overwrites
					// any value set there.
					m_offender[1] = createHIFmeth.getSignature(false);
								    		
					// Exception-less overload of err, with the null cast to choose the right
					// signature.
					m_errMgr.err(4, 
					    	 	 errMsgID, 
					    	 	 (Exception)null,
					    	 	 null,
					    	 	 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_6, Resources.STR_EJB_SPEC_8_3_1, 0), 
					    	 	 m_offender);
				}
			}
		} // HomeInterface != null, so matching is performed between it and Impl
	}
	
	/**
	 *   @return the set of methods in this Impl Object 
	 *	that must be checked for Security Role Enforcement.
	 *   These are all the methods in the m_implementation set,
	 *   minus those in the required and excluded sets for this bean type.
	 */
	protected Vector getOtherMethods()
	{
		// Returned empty, not null, when there is no implementation object or a class cannot be
		// loaded.
		Vector v = new Vector();
		// First, create an Enum of all the methods
		String exclPatterns = "!ejbCreate|ejbPostCreate|ejbFind*"; 
		String excludeClasses[] = new String[3];
		excludeClasses[0] = "javax.ejb.SessionBean";
		excludeClasses[1] = "javax.ejb.SessionSynchronization";
		excludeClasses[2] = "java.lang.Object";
	
		try {
			if(m_implementation != null)
			{
				// Drops methods inherited from the listed classes and those matching the create
				// and finder patterns, leaving the business methods for the security-role check.
				Enumeration allMeths = m_implementation.getMethodsExcluding(excludeClasses, exclPatterns);
				Misc.enumToVector(allMeths, v);
			}			
		} catch (ClassNotFoundException e) {
			// The error is reported and whatever was collected so far is still returned.
			m_errMgr.err(8, Resources.ERROR_IMPL, e, null, null, m_implOffender);
		}
		
		return v;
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
			// the validator itself.
			retVal = Class.forName(inClassname);
		} catch (ClassNotFoundException t) {
			// Rethrown as an Error so it can be used inline in the cached-class conditional
			// without a checked exception; only the message is kept.
			NoClassDefFoundError ne = new NoClassDefFoundError(t.getMessage());
			throw ne;
		}
		return retVal;
	}
}
