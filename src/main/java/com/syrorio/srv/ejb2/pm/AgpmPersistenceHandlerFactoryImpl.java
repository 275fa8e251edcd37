/*
 * Builds a persistence handler for each entity bean described in a metadata tree and attaches it
 * to that bean's local and remote homes. initialize runs three passes in a fixed order: link
 * tables, then relationship records paired by relation ID, then bean entries. The bean pass reads
 * the maps that the first two passes fill. Each bean gets an SQL handler, a row description whose
 * column SQL types are read from the database's own column metadata, and a row factory chosen by
 * isolation level. Data sources are found through JNDI once per resource reference and then
 * cached.
 */
package com.syrorio.srv.ejb2.pm;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoAllValuesRowFactory;
import com.syrorio.shr.ejb2.sql.AgoPKOnlyRowFactory;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ejb2.api.AgiEntityHome;
import com.syrorio.srv.ejb2.api.AgiPersistenceHandlerFactory;
import com.syrorio.srv.ejb2.base.AgoHome;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

public final class AgpmPersistenceHandlerFactoryImpl
	implements AgiPersistenceHandlerFactory
{
	/**
	 * EJB name to an ArrayList of the AgpmRelationInfo records whose getEJBName is that bean,
	 * filled by handleRelationshipInfo.
	 */
	private HashMap m_relInfos            = new HashMap();
	/**
	 * Cache of DataSource by resource-reference name, so two beans naming the same reference cause
	 * only one JNDI lookup.
	 */
	private HashMap m_dataSources         = new HashMap();
	/**
	 * Link-table row info keyed by table name, read when a relation reports hasLinkTable.
	 */
	private HashMap m_linkTables          = new HashMap();
	/**
	 * The same row info objects keyed by EJB name. The bean pass removes each entry as it handles
	 * that bean, so whatever is left afterwards names a bean with no bean entry.
	 */
	private HashMap m_linkRowInfo         = new HashMap();
	private boolean m_debug = false;
	
	/**
	 * Data source of the EJBBeans list itself, returned by locateDataSource for any entry without
	 * an EJBResourceRef.
	 */
	private DataSource       m_defaultDS;
	/**
	 * Handler built from the list-level EJBSQLHandler class. It stays null if the list names no
	 * class, and it is shared by every bean entry that names neither a handler class nor a
	 * resource reference.
	 */
	private AgiEJBSqlHandler m_defSqlHandler;
	private ClassLoader      m_cl;

	public void initialize(Serializable data, HashMap homes, ClassLoader cl, String jarFileName)
	{
	}

	/**
	 * A null tree throws before any state changes. Every exception from the passes is rethrown
	 * through EJBUtil.throwEJBException, and the thread's context class loader is put back in
	 * finally even on failure.
	 */
	public void initialize(AgMetaData persistenceMeta, HashMap homes, ClassLoader cl, String jarFileName)
	{
		if ( AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_PM_METADATA) )
		{
			m_debug = true;
		}
		if ( null == persistenceMeta )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "");
		}
		
		if ( AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_PM_METADATA) )
		{
			persistenceMeta.DEBUGDump();
		}
		
		Thread myThread = Thread.currentThread();
		ClassLoader originalLoader = myThread.getContextClassLoader();
		try
		{
			m_cl = cl;
			// Classes loaded while the passes run, through either m_cl or the context loader,
			// resolve against the supplied bean loader.
			myThread.setContextClassLoader(m_cl);
			
			// Must run before handlePersistenceInfo, which removes entries from m_linkRowInfo and
			// looks up m_linkTables.
			handleLinkTables(persistenceMeta);
			
			// Must also run before handlePersistenceInfo, whose getRelationInfo reads m_relInfos.
			handleRelationshipInfo(persistenceMeta);
			
			handlePersistenceInfo(persistenceMeta, homes, jarFileName);
			
			// A link table whose EJBName matched no bean entry is left here and fails the whole
			// initialization.
			if ( 0 != m_linkRowInfo.size() )
			{
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_LINK_TABLE_NOT_EMPTY);
			}
		}
		catch (Exception ex)
		{
			EJBUtil.throwEJBException(ex);
		}
		finally
		{
			myThread.setContextClassLoader(originalLoader);
		}
	}

	/**
	 * Each child of EJBRelationList becomes one AgpmRelationInfo. Records sharing a relation ID
	 * are paired: the first is parked in matchup and the second takes it out and links both ways.
	 * Example: records A (ID 7), B (ID 3), C (ID 7) give A parked, B parked, then C paired with A,
	 * leaving B unpaired. Unpaired records are rejected only in debug mode.
	 */
	private void handleRelationshipInfo(AgMetaData persistenceMeta)
	{
		AgMetaData relationList = persistenceMeta.findChild("EJBRelationList", null, null);
		if ( null == relationList )
		{
			return;
		}
		AgMetaData relationMeta = relationList.getFirstChild();
		
		HashMap matchup = new HashMap();
		while ( null != relationMeta )
		{
			AgpmRelationInfo relationInfo = new AgpmRelationInfo(relationMeta);
			String fromEJB = relationInfo.getEJBName();
			
			ArrayList list = (ArrayList) m_relInfos.get(fromEJB);
			if (list == null)
			{
				list = new ArrayList();
				m_relInfos.put(fromEJB, list);
			}
			list.add(relationInfo);
			
			Integer id = new Integer(relationInfo.getRelationID());
			AgpmRelationInfo partnerInfo = (AgpmRelationInfo) matchup.remove(id);
			if ( partnerInfo == null )
			{
				matchup.put(id, relationInfo);
			}
			else
			{
				partnerInfo.setPartnerInfo(relationInfo);
				relationInfo.setPartnerInfo(partnerInfo);
			}
			
			relationMeta = relationMeta.getNextMetaData();
		}
		if ( m_debug && matchup.size() != 0 )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_NOT_PAIRED);
		}
	}
	
	/**
	 * Each child of EJBLinkTable needs both Name and EJBName. The one AgoRowInfo is stored under
	 * both keys, so column types set through the m_linkRowInfo entry are seen through m_linkTables
	 * too.
	 */
	private void handleLinkTables(AgMetaData persistenceMeta)
	{
		AgMetaData linkTableList      = persistenceMeta.findChild("EJBLinkTable", null, null);
		if ( null == linkTableList ) return;
		AgMetaData tableMeta		  = linkTableList.getFirstChild();
		
		while ( null != tableMeta )
		{
			String tableName = tableMeta.getStringValue("Name", null);
			String ejbName   = tableMeta.getStringValue("EJBName", null);
			if ( tableName == null || null == ejbName )
			{
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "link table name/ejb name");
			}
			
			AgiEntityRowInfo rowInfo = new AgoRowInfo(tableMeta);
			m_linkTables.put(tableName, rowInfo);
			m_linkRowInfo.put(ejbName, rowInfo);
			
			tableMeta = tableMeta.getNextMetaData();
		}
	}
	
	/**
	 * The list-level isolation level defaults to READ_COMMITTED and is the fallback for every bean
	 * entry.
	 */
	private void handlePersistenceInfo(AgMetaData persistenceInfo, HashMap allHomes, 
		String jarFileName)
		throws ClassNotFoundException, IllegalAccessException, SQLException,
		InstantiationException, NamingException
	{	
		AgMetaData beanList      = persistenceInfo.findChild("EJBBeans", null, null);
		if ( null == beanList )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "EJBBeans list");
		}
	
		int isolationLevel = beanList.getIntValue("EJBIsolationLevel", 
			Connection.TRANSACTION_READ_COMMITTED);
	
		// With no EJBResourceRef on the list, this returns the current m_defaultDS, so the default
		// stays as it was.
		m_defaultDS = locateDataSource(beanList);
		
		String sqlHandlerClassName = beanList.getStringValue("EJBSQLHandler", null);
		Class defSqlHandlerClass   = null;
		if ( null != sqlHandlerClassName )
		{
			defSqlHandlerClass   = m_cl.loadClass(sqlHandlerClassName);
			// The list's own metadata is passed here, so the default handler gets the list's data
			// source and isolation level.
			m_defSqlHandler      = locateSQLHandler(beanList, defSqlHandlerClass, isolationLevel);
		}
		
		AgiEJBSqlHandler sqlHandler;
		
		AgMetaData depInfo = beanList.getFirstChild();
		while ( null != depInfo )
		{
			AgMetaData tableMeta = depInfo.findChild("TABLE", null, null);
			// The per-bean level is read from depInfo and falls back to the list default.
			int il = depInfo.getIntValue("EJBIsolationLevel", isolationLevel);
			// A bean's own isolation level reaches its SQL handler only if the entry names a
			// handler class or a resource reference. Otherwise the shared default handler, set up
			// with the list level, is returned, while il still picks the row factory.
			sqlHandler = locateSQLHandler(depInfo, defSqlHandlerClass, il);
			if ( null == sqlHandler )
			{
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "SQLHandler");
			}
			
			String ejbName = depInfo.getStringValue("EJBName", null);
			if ( ejbName == null )
			{
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "ejbName");
			}
			
			AgpmRelationInfo[] relationInfo = getRelationInfo(ejbName);
			
			AgiEntityRowInfo rowInfo = new AgoRowInfo(tableMeta);
			// Fills in the column SQL types, and fails if a declared column is not in the database
			// table.
			setupRow(rowInfo, sqlHandler);
			
			// Removing the entry marks the link table as claimed for the leftover check in
			// initialize.
			AgiEntityRowInfo linkRowInfo = (AgiEntityRowInfo) m_linkRowInfo.remove(ejbName);
			if ( null != linkRowInfo )
			{
				setupRow(linkRowInfo, sqlHandler);
			}
			
			// Index 0 holds the local home and index 1 the remote one. The bean class comes from
			// the local home when there is one.
			Object[] homes = (Object[]) allHomes.get(ejbName);
			AgiEntityHome localHome = (AgiEntityHome) homes[0];
			AgiEntityHome remoteHome = (AgiEntityHome) homes[1];
			
			AgiEntityHome home = localHome;
			Class pmClass = null;
			if ( localHome != null )
			{
				pmClass = ((AgoHome) localHome).getBeanInfo().getBeanClass();
			}
			else
			{
				home = remoteHome;
				pmClass = ((AgoHome) remoteHome).getBeanInfo().getBeanClass();
			}
			// One handler per bean, shared by both homes and by every relation starting at this
			// bean.
			AgpmPersistenceHandler persMgr = new AgpmPersistenceHandler(relationInfo, pmClass,
				newRowFactory(rowInfo, il), sqlHandler, home, jarFileName, depInfo);
			
			if ( null != localHome )
			{
				localHome.setPersistenceHandler(persMgr);
			}
			if ( null != remoteHome )
			{
				remoteHome.setPersistenceHandler(persMgr);
			}
			
			if ( null != relationInfo )
			{
				for ( int i = 0; i < relationInfo.length; i++ )
				{
					AgpmRelationInfo relInfo = relationInfo[i];
					if ( relInfo.hasLinkTable() )
					{
						rowInfo = (AgiEntityRowInfo) m_linkTables.get(relInfo.getLinkTableName());
						
						// A link-table relation gets its own row factory over the link table's row
						// info, using this bean's isolation level.
						relInfo.setMToNRowFactory(newRowFactory(rowInfo, il));
					}
					relInfo.setPersistenceHandler(persMgr);
					if ( m_debug )
					{
						if ( ! relInfo.verify() )
						{
							System.out.println(">>> Verification failed: "+relInfo);
						}
						relationInfo[i].dump();
					}
				}
			}
			depInfo = depInfo.getNextMetaData();
		}
	}
	
	/**
	 * READ_COMMITTED (2) gives a factory over all column values, SERIALIZABLE (8) a
	 * primary-key-only factory. Any other level, such as REPEATABLE_READ (4), throws.
	 */
	private AgiEntityRowFactory newRowFactory(AgiEntityRowInfo rowInfo, int isolationLevel)
	{
		if ( isolationLevel == Connection.TRANSACTION_READ_COMMITTED )
		{
			return new AgoAllValuesRowFactory(rowInfo);
		}
		else if ( isolationLevel == Connection.TRANSACTION_SERIALIZABLE )
		{
			return new AgoPKOnlyRowFactory(rowInfo);
		}
		EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "isolation level");
		return null;
	}
	
	/**
	 * Order of checks: no reference means the default source, then the cache, then a JNDI lookup.
	 * A null lookup result throws, and a found source is cached.
	 */
	private DataSource locateDataSource(AgMetaData meta)
		throws NamingException
	{
		String resourceRef = meta.getStringValue("EJBResourceRef", null);
		if ( resourceRef == null )
		{
			return m_defaultDS;
		}
		DataSource ds = (DataSource) m_dataSources.get(resourceRef);
		if ( ds != null ) return ds;

		InitialContext ctx = new InitialContext();
		if ( m_debug )
		{
			System.out.println("  now looking up: "+resourceRef);
		}
		ds = (DataSource) ctx.lookup(resourceRef);
		if ( null == ds )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_METADATA, "EJBResourceRef");
		}
		m_dataSources.put(resourceRef, ds);
		
		return ds;
	}

	/**
	 * Returns the shared default handler when the entry names neither a handler class nor a
	 * resource reference. Otherwise it makes a new instance of the entry's class, or of the passed
	 * default class, bound to the entry's data source. It returns null when there is no class at
	 * all, which the bean pass treats as missing metadata.
	 */
	private AgiEJBSqlHandler locateSQLHandler(AgMetaData meta, Class sqlHandlerClass, 
		int isolationLevel)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException,
		NamingException
	{
		String sqlHandlerClassName = meta.getStringValue("EJBSQLHandler", null);
		if ( null == sqlHandlerClassName && 
			 null == meta.getStringValue("EJBResourceRef")  )
		{
			return m_defSqlHandler;
		}
		if ( null != sqlHandlerClassName )
		{
			sqlHandlerClass = m_cl.loadClass(sqlHandlerClassName);
		}
		if ( null == sqlHandlerClass ) return null;

		AgiEJBSqlHandler sqlHandler = (AgiEJBSqlHandler) sqlHandlerClass.newInstance();
		
		DataSource ds = locateDataSource(meta);

		sqlHandler.initialize(ds, isolationLevel);
		return sqlHandler;
	}
	
	/**
	 * Each record is placed at its getRelationIndex slot, not in list order, so the indexes are
	 * expected to cover 0 to size-1 exactly once.
	 */
	private AgpmRelationInfo[] getRelationInfo(String ejbName)
	{
		ArrayList list = (ArrayList) m_relInfos.get(ejbName);
		if ( list == null ) return null;
		
		int size = list.size();
		AgpmRelationInfo[] results = new AgpmRelationInfo[size];
		for ( int i = 0; i < size; i++ )
		{
			AgpmRelationInfo info = (AgpmRelationInfo) list.get(i);
			results[info.getRelationIndex()] = info;
		}
		if ( AgoEJB2Debug.isDebug(ejbName, 16) )
		{
			System.out.println("EJB "+ejbName+" has "+size+" relations.");
			for ( int i = 0; i < size; i++ )
			{
				AgpmRelationInfo info = (AgpmRelationInfo) list.get(i);
				info.dump();
			}
		}
		return results;
	}
	
	/**
	 * Maps each declared column name to its position, reads the table's columns from the database
	 * metadata, and copies SQL type and type name into the matching positions. Names are compared
	 * exactly, so their case must match what the driver reports. Database columns that were not
	 * declared are ignored. Declared columns the database did not report end in an EJBException
	 * listing them.
	 */
	private void setupRow(AgiEntityRowInfo rowInfo, AgiEJBSqlHandler sqlHandler)
	{
		HashMap map = new HashMap();
		
		String tableName = rowInfo.getTableName();
		
		int size = rowInfo.getColumnCount();
		for ( int i = 0; i < size; i++ )
		{
			String columnName = rowInfo.getColumnName(i);
			map.put(columnName, new Integer(i));
		}
		
		// We have a column list.  Now connect to database and match up.

		TransactionManager tm = null;
		Connection con = null;
		ResultSet rs = null;
		
		// Some handlers need a transaction open even to read database metadata, so one is begun
		// here and committed in finally.
		boolean requiresTx = sqlHandler.databaseMetaDataRequiresTx();
		try
		{
			if ( requiresTx )
			{
				tm = AgTransactionManager.getTransactionManager();
				tm.begin();
			}
			con = sqlHandler.getConnection();
			
			DatabaseMetaData dmd = con.getMetaData();
			// Null catalog and schema mean the table name is matched across every schema. Because
			// each name is removed once matched, only the first reported row for a column sets its
			// type.
			rs = dmd.getColumns(null, null, tableName, null);
			
			while ( rs.next() )
			{
				String columnName = rs.getString("COLUMN_NAME");
				int    sqlType    = rs.getShort("DATA_TYPE");
				String typeName   = rs.getString("TYPE_NAME");
				
				// FLOAT columns reported as OTHER are treated as DOUBLE
				if ( Types.OTHER == sqlType && typeName.equals("FLOAT") )
				{
					sqlType = Types.DOUBLE;
				}
				
				Integer location = (Integer) map.remove(columnName);
				if ( null != location )
				{
					rowInfo.setColumnSQLType(location, sqlType);
					rowInfo.setColumnTypeName(location, typeName);
				}
			}
		}
		catch (Exception ex)
		{
			EJBUtil.throwEJBException(ex);
		}
		finally
		{
			try
			{
				// The result set is closed before its connection, and the transaction is committed
				// only after both are closed.
				if ( null != rs ) rs.close();
				if ( null != con ) con.close();
				if ( null != tm ) tm.commit();
			}
			catch (Exception ex)
			{
				EJBUtil.throwEJBException(ex);
			}
		}
		
		if ( 0 != map.size() )
		{
			StringBuffer sb  = new StringBuffer();
			String appendix = "";
			Iterator iter = map.keySet().iterator();
			while ( iter.hasNext() )
			{
				String columnName = (String) iter.next();
				sb.append(appendix);
				sb.append(columnName);
				appendix = ", ";
				if ( AgoEJB2Debug.isDebug() )
				{
					System.out.println("Table ("+tableName+
						") - doesn't have column: "+columnName);
				}
			}
			throw new EJBException("The following column(s) do not exist in table ("+tableName+"): "+sb.toString());
		}
	}

}
