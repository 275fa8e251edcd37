package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.util.Enumeration;

/** 
 *  A helper class used internally by PvValidator to 
 *  validate an ejb-jar.xml deployment descriptor for a Session Enterprise Bean.
 *	PvSessionDeploymentDesc is package private.
 */
class PvSessionDeploymentDesc extends PvDeploymentDesc
{
	
	/**				
	 *  Constructor.
	 *  @param inJar     Jar that we are validating
	 *  @param inBean    EJBBean from the <code>inJar</code>
	 *  @param assemblyDesc EJBAssemblyDescriptor from the <code>inJar</code>
	 *  @param inIC      AgoRsrcMgr for localizing error messages
	 *  @param inErrMgr  error manager
	 */
	PvSessionDeploymentDesc(Jar inJar, EJBBean inBean, 
			EJBAssemblyDesc assemblyDesc,
			AgoRsrcMgr inIC, 
			PvErrorMgr inErrMgr)
	{
		super(inJar, inBean, assemblyDesc, inIC, inErrMgr);
	}
	
	/**
	 *  validates deployment descriptor for a Session Enterprise Bean
	 */
	void validate()
	{
		// Common descriptor checks run first and set fields read below, such as the assembling and
		// deploying flags.
		super.validate();
		
    	// 9.1.4 Standardized Bean provider's view - The session element
    	//
    	// This must be a session bean, and its transaction type must be set.
     	//
    	int sessionType = m_bean.getType();
    	// A bean type other than 0 is reported, but checking still goes on and casts m_bean to
    	// EJBSessionBean, so a non-session bean here would fail with a ClassCastException.
    	if(sessionType != 0) 
	   		m_errMgr.err(8,
	   					 Resources.ERROR_DD_STATE_MANAGEMENT_TYPE,
	   					 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_16_2, 0, 0), 
	   					 m_ddOffender);

   		int transactionType = ((EJBSessionBean)m_bean).getTransactionType();
    	// A transaction type of -1 means it was never set and is reported; any other value besides
    	// 1 gets no further check.
    	if( transactionType == -1 )
	   		m_errMgr.err(4,
   						 Resources.ERROR_DD_TRANS_MANAGEMENT_TYPE,
   						 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_3_6, Resources.STR_EJB_SPEC_16_2, 0), 
   						 m_ddOffender);
    	else if(transactionType == 1)
    		// Only check transactions if we're assembling or deploying.
    		if(m_bAssembling || m_bDeploying)
    			checkContainerManagedTransactions();

	}

	/**
	 *   @return the Enumeration of methods in the home interface to be checked
	 *   against Container Managed Access Control Information; none for a session bean.
	 */
	protected Enumeration getHomeIfaceMethodsForTxCheck()
	{
		// this is not an entity. Checking methods in the home interface do not apply
		return null;
	}

}
