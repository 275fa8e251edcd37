package com.syrorio.srvtools.deploy.ejb;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Information about EJB 1.1 finder method.
 */
class Query11Info extends QueryInfo {

	private String 	m_whereClause;
	// index list of parameter
	private ArrayList	m_params;

	/**
	 * The where clause is parsed right away, so the query text is never set on this path.
	 */
	Query11Info(String methodName,
					String[] signatureList,
					String whereClause)
	{
		super(methodName,
			signatureList,
			null,
			false,
			null);
		doParse(whereClause);
	}

	/*
	 * Construct a finder definition from an EJB-QL statement.
	 *
	 * @param ql			EJB-QL query statement
	 * @param methodName	method name
	 * @param signatureList	signatures of parameters
	 *
	 */
	Query11Info(String ql,
				String methodName,
				String[] signatureList)
	{
		super(methodName,
				signatureList,
				null,
				false,
				ql);
		// With EJB-QL, the where clause and parameter orders both stay null.
		m_whereClause = null;
	}

	/**
	 * Get if this query method uses predefined EJB-QL statement.
	 * @return used EJB-QL or not.
	 */
	boolean usesEJBQL()  { return m_ql != null; }
    	
	// @return			the where clause.
	String getWhereClause() {return m_whereClause;}

	// @return	array of integer array of the parameter position in where clause.
	public int[] getParamOrders()
	{
	 // Returns null when the clause had no "?" tokens. For example, "where a = ?2 and b = ?1"
	 // gives {2, 1}.
	 if (null == m_params) return null;
	    int size = m_params.size();
	 int[] results = new int[size];
	 for (int i=0; i<size; i++)
	 {
		String posStr = (String)m_params.get(i);
	    // Throws NumberFormatException when a token has no digits after "?", such as a bare "?".
	    results[i] = Integer.parseInt(posStr);
	 }
	 return results;
	}

	// ----------------------------------------------------------
	// Inner methods
	// ----------------------------------------------------------

	/**
	 * Parse the where clause, replacing "?N" tokens with "?" and
	 * recording each N as a parameter position.
	 */
	private void doParse(String sql)
	{
	 // A null or blank clause leaves this as "" instead of null.
	 m_whereClause = "";		// a where clause.
	 if (null == sql) return;
	 StringTokenizer tk = new StringTokenizer(sql);
	 if (!tk.hasMoreTokens()) return;
	 String tok= tk.nextToken();
	 StringBuffer buf = null;
	 if (tok.equalsIgnoreCase("where"))
	 {
		// A leading "where" keeps the caller's case; otherwise " WHERE" is added. The tokens are
		// then joined by single spaces.
		buf = new StringBuffer(" ");
		buf.append(tok);

		if (tk.hasMoreTokens()) {tok = tk.nextToken();}
		else tok = null;
	 }
	 else
	 {
		buf = new StringBuffer(" WHERE");
	 }
	 while (tok != null)
	 {
		// Only whole tokens that start with "?" are read as parameters, so "a=?1" is copied as is
		// and not recorded.
		if (tok.startsWith("?")) {extractIndex(tok); tok = "?";}
		buf.append(" "); buf.append(tok);
		if (tk.hasMoreTokens()) {tok = tk.nextToken();}
		else {tok = null;}
	 }
	 m_whereClause = buf.toString();
	}

	// extract parameter
	private void extractIndex(String token)
	{
	 // Parameters are stored as strings in order of appearance and parsed later by getParamOrders.
	 String posStr = token.substring(1);
	 if (null == m_params)
	 {
		m_params = new ArrayList();
	 }
	 m_params.add(posStr);
	}

};
