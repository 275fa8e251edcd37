package com.syrorio.srvtools.deploy.ejb;

/**
* Information about finder methods.
*/

class QueryInfo {

	/*
	* The interface is not specified.
	*/
	public static final int INTF_UNDEF = -1;
	/*
	* Mark that the specified finder method belongs to Home
	*/
	public static final int INTF_HOME = 0;
	/*
	* Mark that the method belongs to LocalHome.
	*/
	public static final int INTF_LOCALHOME = 1;

	/**
	* method name of finder.
	*/
	protected final String 	m_methodName;
	/**
	* parameter types of finder.
	*/
	protected final String[] m_signatureList;

	/*
	* The interface to which this finder method belongs.
	*/
	private int m_intf = -1;

	/*
	* Whether this is a local finder operation
	*/
	private final boolean m_local;
	/**
	* EJB-QL statement.
	*/
	protected final String	m_ql;

	QueryInfo(String methodName,
				String[] signatureList,
				String intf,
				boolean local,
				String ql)
	{
		m_methodName = methodName;
		m_signatureList = signatureList;
		// Names other than Home or Localhome, compared ignoring case, leave INTF_UNDEF.
		if (intf != null) {
		if (intf.equalsIgnoreCase("Home")) m_intf = INTF_HOME;
		else if (intf.equalsIgnoreCase("Localhome"))
		m_intf = INTF_LOCALHOME;
		}
		m_local = local;
		m_ql = ql;
	}

	/*
	* Return the interface to which this finder method belongs.
	* @return		INTF_HOME if belongs to home, INTF_LOCALHOME if belongs to 
	* local home.
	*/
	int getMethodIntf() { return m_intf; }

	// @return	the method name
	String getMethodName() {return m_methodName;}

	/**
	* @return	list of types of the parameters.
	*/
	String[] getParameterTypeList(){return m_signatureList;}

	/**
	* Get if this is a local method.
	*/
	boolean getLocal() {return m_local;}

	// @return			the EJBQL of this query method.
	String getEJBQL() {return m_ql;}
}
