/*
 * Holds the persistence setup for one entity type: relation info, row factory, SQL handler, home,
 * jar name and two deployment settings. It converts between primary key objects and entity rows
 * through static methods on the pm class, found by reflection. constructEntityBeanPK builds a key
 * from a row. pkToRow fills a new row from a key. extractEntityBeanPK uses pkToRow and then reads
 * the key columns in row-factory order. Each reflected method is looked up on first use and
 * cached.
 */
package com.syrorio.srv.ejb2.pm;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.srv.ejb2.api.AgiEntityHome;
import com.syrorio.srv.ejb2.api.AgiPersistenceHandler;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.lang.reflect.Method;

import javax.ejb.EJBException;

/** AgpmPersistenceHandler
 *
 */
public final class AgpmPersistenceHandler implements AgiPersistenceHandler
{
	/**
	 * Signature of the static constructEntityBeanPK(AgiEntityRow). classForName resolves the row
	 * class once and stores it in the static entityRowClass field, which has no initializer of its
	 * own.
	 */
	private static final Class[] PK_CONSTRUCT_PARAM = new Class[] {AgpmPersistenceHandler.entityRowClass == null ? (AgpmPersistenceHandler.entityRowClass = classForName("com.syrorio.shr.ejb2.api.AgiEntityRow")) : AgpmPersistenceHandler.entityRowClass};
	private static final String PK_CONSTRUCT = "constructEntityBeanPK";
	/**
	 * Signature of the static setPKIntoRow(Object, AgiEntityRow). It reuses the cached
	 * entityRowClass when it is already set.
	 */
	private static final Class[] PK_TO_ROW_PARAM = new Class[] { AgpmPersistenceHandler.objectClass == null ? (AgpmPersistenceHandler.objectClass = classForName("java.lang.Object")) : AgpmPersistenceHandler.objectClass, AgpmPersistenceHandler.entityRowClass == null ? (AgpmPersistenceHandler.entityRowClass = classForName("com.syrorio.shr.ejb2.api.AgiEntityRow")) : AgpmPersistenceHandler.entityRowClass };
	private static final String PK_TO_ROW = "setPKIntoRow";
	private AgpmRelationInfo[]	m_relationInfo;
	private final AgiEntityRowFactory	m_rowFactory;
	private final AgiEJBSqlHandler	m_sqlHandler;
	private final Class	m_pmClass;
	private Method	m_extractPK = null;
	private Method	m_constructPK = null;
	// Used to avoid lookup of home at runtime
	private AgpmiEntityHome			m_home;
	private final boolean			m_lazyBean;
	private final String  			m_jarFileName;
	// CMP field list from the deployment meta data
	private final int[]	m_cmpList;
	// Primary key column positions from the row factory
	private final int[]				m_pkPos;

	 /** AgpmPersistenceHandler
	  * 
	  * @param relationInfo
	  * @param pmClass
	  * @param rowFactory
	  * @param sqlHandler
	  * @param home
	  * @param jarFileName
	  * @param depInfo
	  */
	public AgpmPersistenceHandler(AgpmRelationInfo[] relationInfo, Class pmClass, AgiEntityRowFactory rowFactory, AgiEJBSqlHandler sqlHandler, AgiEntityHome home, String jarFileName, AgMetaData depInfo)
	{
		m_relationInfo = relationInfo;
		m_pmClass = pmClass;
		m_rowFactory = rowFactory;
		m_sqlHandler = sqlHandler;
		// A home that is not an AgpmiEntityHome fails here with a ClassCastException.
		m_home = (AgpmiEntityHome) home;
		m_jarFileName = jarFileName;
		// Falls back to false when the deployment data has no EJBLazyBeanLoad entry.
		m_lazyBean =  depInfo.getBooleanValue("EJBLazyBeanLoad", false);
		m_cmpList =  depInfo.getIntArrayValue("EJBCMPList");
		// Key column positions are read once, at construction.
		m_pkPos = rowFactory.getEntityRowInfo().primaryKeyColumns();
	}

	/** getCMPList
	 * 
	 */
	public int[] getCMPList()
	{
		return m_cmpList;
	}

	/** isLazyBean
	 * 
	 */
	public boolean isLazyBean()
	{
		return m_lazyBean;
	}
	/** getJarFileName
	 * 
	 */
	public String getJarFileName()
	{
		return m_jarFileName;
	}

	/** getRelationInfo
	 * 
	 */
	public AgpmRelationInfo[] getRelationInfo()
	{
		return m_relationInfo;
	}

	/** getRowFactory
	 * 
	 */
	public AgiEntityRowFactory getRowFactory()
	{
		return m_rowFactory;
	}

	/** getSQLHandler
	 * 
	 */
	public AgiEJBSqlHandler getSQLHandler()
	{
		return m_sqlHandler;
	}

	/** constructEntityBeanPK
	 * 
	 * @param row
	 */
	Object constructEntityBeanPK(AgiEntityRow row)
	throws EJBException
	{
		try
		{
			// The lookup runs only while the field is null, so it happens once per handler after
			// it first succeeds.
			if (null == m_constructPK)
				m_constructPK = m_pmClass.getMethod(PK_CONSTRUCT, PK_CONSTRUCT_PARAM);
			Object[] param = new Object[1];
			param[0] = row;
			// The receiver is null, so the pm class method must be static.
			return m_constructPK.invoke(null, param);
		}
		catch (Exception ex)
		{
			EJBUtil.throwEJBException(ex);
			// Reached only if the helper returns, in which case the caller gets null.
			return null;
		}
	}

	/** pkToRow
	 * 
	 * @param pk
	 */
	public AgiEntityRow pkToRow(Object pk)
	throws EJBException
	{
		// The row is created before the reflective call so that setPKIntoRow can fill it in place.
		// Its return value is ignored.
		AgiEntityRow row = m_rowFactory.newRow();
		try
		{
			if (null == m_extractPK)
				m_extractPK = m_pmClass.getMethod(PK_TO_ROW, PK_TO_ROW_PARAM);
			Object[] param = new Object[2];
			param[0] = pk;
			param[1] = row;
			m_extractPK.invoke(null, param);
		}
		catch (Exception ex)
		{
			EJBUtil.throwEJBException(ex);
		}
		// If the helper returns after a failure, the row is still returned, possibly empty.
		return row;
	}

	/** extractEntityBeanPK
	 * 
	 * @param pk
	 */
	public Object[] extractEntityBeanPK(Object pk)
	throws EJBException
	{
		AgiEntityRow row = pkToRow(pk);
		// For key positions {0, 3}, the result is {row.getData(0), row.getData(3)}. With no key
		// positions, the result is an empty array.
		int size = m_pkPos.length;
		Object[] pks = new Object[size];
		for (int i = 0; i < size; i++)
			pks[i] = row.getData(m_pkPos[i]);
		return pks;
	}

	/** getEntityHome
	 * 
	 */
	public AgpmiEntityHome getEntityHome()
    {
    	return m_home;
    }

	// Class helper

	static Class entityRowClass;
	static Class objectClass;
	/**
	 * A ClassNotFoundException becomes a NoClassDefFoundError, an Error, so it can be thrown from
	 * the static field initializers above without being declared.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
