/*
 * Represents one database table as an admin design element. The constructor checks both names,
 * keeps the database URL in m_dbURL and passes the table's metadata URL to super.init.
 * getVariables lists the table's column names, and only for SELECT permission. getgnv wraps the
 * same table as a TableVar for formula use. Both methods reopen the database from m_dbURL and look
 * the table up by m_name on each call, so nothing is cached between calls.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.TableVar;
import com.syrorio.rts.rtsutil.WebBase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An Administration Table.
 *
 */

class PvAdmTable extends PvAdmDesignElement {

	URL		m_dbURL;

	PvAdmTable(String name, String dbName, AgiAdmServer server) 
			  throws MalformedURLException {

		// require a table name and a db
		if (StringMisc.isEmpty(name) || StringMisc.isEmpty(dbName)) {
			throw new AgoApplicationException(null, m_IC, 
									PvrAdmResources.ERROR_EMPTY_ARG);
		}

		// The database URL is resolved relative to the server's URL; getVariables and getgnv read
		// tables through it.
		m_dbURL = AGC.buildRelativeUrl(server.getURL(), dbName);

		String strDir = "SilverStream/Meta/Entities/" + name;
		// The SilverStream database gets no prefix, compared without case: table "Orders" in db
		// "Sales" gives "Sales/SilverStream/Meta/Entities/Orders", while db "silverstream" gives
		// "SilverStream/Meta/Entities/Orders".
		if (!"SilverStream".equalsIgnoreCase(dbName)) {
			strDir = dbName + "/" + strDir;
		}

		URL url = AgoURLHelper.buildUrlWithRelative(server.getURL(), 
								strDir);

		super.init(name, "Table", url, server);
		super.setDbName(dbName);
	}
	
	

	//======================================================== 
	//  Public Methods
	//
	
	public Enumeration getVariables(AgoPermission permType) 
				throws AgoUnrecoverableSystemException, AgoSecurityException {

		Enumeration fields = null;
		Vector v = new Vector();

		// Only SELECT is accepted; any other permission type throws with the permission's text as
		// the bad argument.
		if (! AgoPermission.SELECT.equals(permType)) {
			throw new AgoApplicationException(null, m_IC, 
					PvrAdmResources.ERROR_INVALID_ARG, permType.toString(), null);
		}

		try {
			Table table = WebBase.fromURL(m_dbURL).getTable(m_name);

			// If no columns, return no names
			fields = table.getFields();
			if (fields != null) {
				Field f;
				String fieldName;
				
				while (fields.hasMoreElements()) {
					f = (Field) fields.nextElement();
					fieldName = f.getName();
					v.addElement(fieldName);
				}
				
			}
			
		} catch (Exception ex) {
			// If handleException returns instead of throwing, the names gathered before the
			// failure are still returned.
			PvAdmHelper.handleException(ex, m_IC, 
							PvrAdmResources.ERROR_GET_VAR_NAMES);
		}

		// A table with no fields yields an empty enumeration, never null.
		return v.elements();
	}
		
	/**
	 * Determine whether the specified object is equal to this one.
	 * 
	 * @param obj the object to compare to this one
	 * @return true of the objects are equal, false otherwise
	 */
	public boolean equals(Object obj) {
		boolean eq = false;
		PvAdmTable info;

		if ((obj != null) && (obj instanceof PvAdmTable)) {
			info = (PvAdmTable) obj;
			// Equality rests only on the unique name, not on m_dbURL.
			if (this.getUniqueName().equals(info.getUniqueName())) {
				eq = true;
			}
		}
		return eq;
    }
	
	
	GetNamedVar getgnv() 
				throws AgoUnrecoverableSystemException, AgoSecurityException {

		GetNamedVar var = null;
		Table table;

		try {
			table = WebBase.fromURL(m_dbURL).getTable(m_name);

			// return it as the formula type
			if (table != null) {
				// If getTable returns null, var stays null and the caller gets null.
				var = new TableVar(table);
			}
			
		} catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, 
							PvrAdmResources.ERROR_GET_VAR_NAMES);
		}

		return var;
	}


}
