package com.syrorio.srv.ejb2.pm;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgoObjectInputStream;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.UUID;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.ejb2.api.AgiEntityComponent;
import com.syrorio.srv.ejb2.api.AgiPersistenceHandler;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Delegate to hold all persistence state and common logic. CMR Relationships are handled here.
 */
public class AgpmPersistenceDelegate {
    // constants for find methods
    public static final int FIND_SINGLETON = 1;
    public static final int FIND_COLLECTION = 2;
    public static final int FIND_SET = 3;

    // ---------------------------------------------------------------
    // Instance variables
    // ---------------------------------------------------------------
    private final AgpmiPersistence m_bean;
    private AgiEntityRow m_row;
    private Object[] m_relations;
    private boolean[] m_loadedRelations;
    private AgpmPersistenceHandler m_persHandler;
    private boolean m_creating;
    private boolean m_ignoreFlush;

    /**
     * print a string (debug)
     * 
     * @param msg String the msg
     */
    public static void dp(String msg) {
        System.out.println(msg);
    }

    /**
     * Initializes a new instance of AgpmPersistenceDelegate
     *
     * @param bean The bean that this delegate is working for.
     */
    public AgpmPersistenceDelegate(AgpmiPersistence bean) {
        m_bean = bean;
    } // end ctor

	/**
	 * Initializes a new instance of AgpmPersistenceDelegate
	 * 
	 * @param bean The bean that this delegate is working for.
	 * @param row The row associated with the bean.
	 */
    public AgpmPersistenceDelegate(AgpmiPersistence bean, AgiEntityRow row) {
        m_bean = bean;
        m_row = row;
    } // end ctor

    /**
     * Initialize the PersistenceHandler associated with this bean. This method has to be called before any other CMP or
     * CMR method is called.
     *
     * @param context The EntityContext of the associated bean.
     */
    public void initPersistenceHandler(EntityContext context) {
        AgpmiEntityHome home = (AgpmiEntityHome) context.getEJBHome();
        if (null == home) {
            home = (AgpmiEntityHome) context.getEJBLocalHome();
        }
        m_persHandler = (AgpmPersistenceHandler) home.getPersistenceHandler();
    }

	/**
	 * Get the row associated with this bean.
	 *
	 * @return The AgiEntityRow associated with this bean.
	 */
	public final AgiEntityRow getEntityRow() {
		return m_row;
	} // end getEntityRow

    /**
     * Get the RowFactory of the associated AgiPersistenceHandler.
	 *
	 * @return The AgiEntityRowFactory.
	 */
	public AgiEntityRowFactory getRowFactory() {
        return m_persHandler.getRowFactory();
    }

	/**
	 * Set the row associated with this bean.
	 *
	 * @param row The AgiEntityRow to set.
	 */
	public final void setEntityRow(AgiEntityRow row) {
		m_row = row;
	} // end setEntityRow

	/**
	 * Assigns a generated UUID string to the given field.
	 *
	 * @param loc The position of the field in the row.
	 */
	public void assignUUIDToPK(int loc) {
		String uuid = com.syrorio.rt.util.UUID.generate().toString();
		setCMPField(loc, uuid);
	}

	/**
	 * Sets a flag telling the delegate that the ejbCreate has
	 * finished. This affects behavior of setCMPField.
	 */
	public void setCreateComplete() {
		m_creating = false;
	}

	/**
	 * Deletes row and relationship information and invalidates any loaded
	 * one-to-many sets.
	 */
	public void cleanup() {
		if (m_relations != null) {
			int size = m_relations.length;
			for (int i = 0; i < size; i++) {
				Object obj = m_relations[i];
				if (obj instanceof AgpmOneToManySet)
					((AgpmOneToManySet) obj).invalidate();
			}
		}
		m_row = null;
		m_relations = null;
		m_loadedRelations = null;
        m_creating = false;
		m_ignoreFlush = false;
	}

	// ---------------------------------------------------------------
	// CMP methods for use in temp Bean.
	// ---------------------------------------------------------------
	/**
	 * Get a CMP field from the row.
	 *
	 * @param pos The position of the field in the row.
	 * @return The value in question.
	 */
    public Object getCMPField(int pos) {
        return getCMPField(pos, true);
    }

	/**
	 * Get a CMP field from the Row.
	 *
	 * @param pos The position of the field in the row.
	 * @param checkPK Check the primary key.
	 * @return The field value.
	 */
	public Object getCMPField(int pos, boolean checkPK) {
		if (null == m_row)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
        if (checkPK)
            m_bean.getEntityContext().getPrimaryKey(); // check valid pk
		return m_row.getData(pos);
	}

	/**
	 * Get a CMP field from the Row. This method does not check the primary key.
	 *
	 * @param pos The position of the field in the row.
	 * @return The field value.
	 */
	public Object alwaysGetCMPField(int pos) {
		if (null == m_row)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
		return m_row.getData(pos);
	}

	/**
	 * Get a CMP field containing a serializable object from the Row.
	 *
	 * @param pos The position of the field in the row.
	 * @return The field value.
	 */
	public Object getSerializableCMPField(int pos) {
		byte[] bytes = null;
		try {
            Object result = getCMPField(pos);
            if (result instanceof Blob) {
                Blob blobResult = (Blob) result;
                long len = blobResult.length();
                // A Blob longer than Integer.MAX_VALUE bytes cannot be copied into one Java array,
                // so it is rejected before getBytes is called. Blob positions are 1-based, hence
                // the offset 1.
                if (len > Integer.MAX_VALUE)
                    throw new Exception(EJBUtil.getString(EJB2Rsrc.ERR_BLOB_TOO_LONG));
                bytes = blobResult.getBytes(1, (int) len);
            } else {
                // This reads the field a second time, so the primary key check runs again; any
                // value that is neither a Blob nor a byte[] fails the cast and is rethrown as an
                // EJBException below.
                bytes = (byte[]) getCMPField(pos);
            }
			if (null == bytes)
				return null;
			ByteBufferInputStream bbis = new ByteBufferInputStream(bytes);
			AgoObjectInputStream ois = new AgoObjectInputStream(bbis);
			Object obj = ois.readObject();
			bbis.close();
			return obj;
		} catch (Exception ex) {
			EJBUtil.throwEJBException(ex);
		}
		return null;
	}

	/**
	 * Set a CMP field in the row.
	 *
	 * @param pos The position of the field in the row.
	 * @param value The object to store into the row.
	 */
	public void setCMPField(int pos, Object value) {
		if (null == m_row)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
		AgiEntityRowInfo rowInfo = m_row.getRowInfo();
		// Primary key columns may only be written between initializeRowTemplate and
		// setCreateComplete; after that, any attempt to change the key is rejected with an
		// IllegalStateException.
		if (rowInfo.columnIsPrimaryKey(pos) && !m_creating)
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_CHANGE_PK);
		m_row.setData(pos, value);
	}

	/**
	 * Set a CMP Field in the row to a serializable object.
	 *
	 * @param pos The position of the field in the row.
	 * @param value The serializable object to store into the row.
	 */
	public void setSerializableCMPField(int pos, Serializable value) {
		try {
			setCMPField(pos, AgConvert.serializableToByteArray(value));
		} catch (Exception ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	/**
	 * Sets the CMPField iff it has changed.
	 * 
	 * @param pos The field.
	 * @param value The new value.
	 * @param serializable is this a serializable field?
	 */
	public void setCMPIfModified(int pos, Object value, boolean serializable) {
		// Reads the raw row value without the null-row or primary key checks, so m_row must
		// already be set. If both the old and new values are null, nothing is written and the row
		// stays unmodified.
		Object oldvalue = m_row.getData(pos);
		if ((oldvalue == null) && (value == null))
			return;
		// Serializable fields hold bytes in the row, so the stored value is deserialized before it
		// is compared with the new object.
		if (serializable)
			oldvalue = getSerializableCMPField(pos);
		if ((oldvalue != null) && (value != null)) {
			Object v = oldvalue;
			// A column may come back from the driver as a different type than the bean's field
			// type, for example an Integer against a Long; the old value is converted to the new
			// value's class so that equals compares like with like.
			if (oldvalue.getClass() != value.getClass())
				v = AgConvert.toClassInstance(oldvalue, value.getClass());
			if (value.equals(v))
				return;
		}
		// Only a real change reaches setCMPField, so unchanged values never mark the row as
		// modified and cause no UPDATE.
		if (serializable)
			setSerializableCMPField(pos, (Serializable) value);
		else
			setCMPField(pos, value);
	}
	
	/**
	 * Gets the first available home interface in this order Local and Remote.
	 *
	 * @param bean The bean retrieving the home interface.
	 * @return A home interface.
	 */
    private static AgpmiEntityHome getAHome(AgpmiPersistence bean) {
        EntityContext context = bean.getEntityContext();
        AgpmiEntityHome home = (AgpmiEntityHome) context.getEJBLocalHome();
        if (home != null)
            return home;
        return (AgpmiEntityHome) context.getEJBHome();
    }

	// ---------------------------------------------------------------
	// Persistence Methods.
	// ---------------------------------------------------------------
	public void findByPrimaryKey(String sql, AgiEntityRow row) throws FinderException {
		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			int[] pos = row.getRowInfo().primaryKeyColumns();
			ArrayList list = sqlHandler.executeSelectStmt(sql, row, pos);
			if ((list == null) || (list.size() == 0))
				throwObjectNotFound();
			if (list.size() > 1)
				throwTooManyException();
			if (m_persHandler.isLazyBean()) { // lazy bean, nothing to locate now
                return;
            }
			// valid bean retrieved.
            Object[] rowData = (Object[]) list.get(0);
			getEntityComponent(getAHome(m_bean), rowData);
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

    /**
     * Runs a finder query and builds one primary key per result row. Unless the bean is lazy, each
     * row is also handed to the home so that its component is ready. returntype must be one of the
     * FIND_ constants; any other value raises an EJBException.
     */
    public Object findObjectByQuery(String sql, Object[] params, int[] types, int returntype) throws FinderException {
        boolean lazyBean = m_persHandler.isLazyBean();
		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			ArrayList list = sqlHandler.executeSelectStmt(sql, params, types);
            AgpmiEntityHome home = getAHome(m_bean);
            int size = list.size();
			Object[] result = new Object[size];
            for (int i = 0; i < size; i++) {
				Object[] rowData = (Object[]) list.get(i);
                AgiEntityRow row = m_persHandler.getRowFactory().newRow(rowData);
                result[i] = m_persHandler.constructEntityBeanPK(row);
                if (!lazyBean) {
                    home.locateEntityComponent(row, result[i]);
                }
            }
            switch (returntype) {
                case FIND_SINGLETON:
                    // The result array is never null here; the empty check turns zero rows into
                    // ObjectNotFoundException, and two or more rows raise FinderException.
                    if ((result == null) || (result.length == 0))
                        throwObjectNotFound();
                    if (result.length > 1)
                        throwTooManyException();
                    return result[0];
                case FIND_COLLECTION:
                    return makeEntityCollection(result);
                case FIND_SET:
                    return makeEntitySet(result);
                default:
                    EJBUtil.throwEJBException(EJB2Rsrc.ERR_BAD_TYPE, String.valueOf(returntype));
            }
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
		return null;
	}

	public Object selectCMP(String sql, Object[] params, int[] types, int returntype) throws FinderException {
		return executeSelect(sql, params, types, null, returntype);
	}

	/**
	 * container.getHome returns an array whose element 0 is used as the local home here, while
	 * selectRemoteCMR uses element 1 as the remote home.
	 */
	public Object selectLocalCMR(String sql, Object[] params, int[] types, String ejbName, int returntype) throws FinderException {
		AgiEJB2Container container = getAHome(m_bean).getEJBContainer();
		Object[] homes = container.getHome(ejbName, m_persHandler.getJarFileName());
		if (null == homes)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_UNKNOWN_HOME, ejbName);
		AgpmiEntityHome home = (AgpmiEntityHome) homes[0];
		if (null == home)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_UNKNOWN_HOME, ejbName);
		return executeSelect(sql, params, types, home, returntype);
	}

	public Object selectRemoteCMR(String sql, Object[] params, int[] types, String ejbName, int returntype) throws FinderException {
		AgiEJB2Container container = getAHome(m_bean).getEJBContainer();
		Object[] homes = container.getHome(ejbName, m_persHandler.getJarFileName());
		if (null == homes)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_UNKNOWN_HOME, ejbName);
		AgpmiEntityHome home = (AgpmiEntityHome) homes[1];
		if (null == home)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_UNKNOWN_HOME, ejbName);
		return executeSelect(sql, params, types, home, returntype);
	}

	/**
	 * With a null home, each row is treated as a single CMP value and column 0 is returned; with a
	 * home, each row is turned into an entity component. FIND_SET removes duplicates, while
	 * FIND_COLLECTION keeps them in row order.
	 */
	private Object executeSelect(String sql, Object[] params, int[] types, AgpmiEntityHome home, int returntype) throws FinderException {
		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			ArrayList list = sqlHandler.executeSelectStmt(sql, params, types);
			Object[] result = new Object[list.size()];
			Iterator iter = list.iterator();
			int i = 0;
			while (iter.hasNext()) {
				Object[] rowData = (Object[]) iter.next();
				if (home != null)
					result[i] = getEntityComponent(home, rowData);
				else
					// returning CMP field.
					result[i] = rowData[0];
				i++;
			}
			switch (returntype) {
				case FIND_SINGLETON :
					if ((result == null) || (result.length == 0))
						throwObjectNotFound();
					if (result.length > 1)
						throwTooManyException();
					return result[0];
				case FIND_COLLECTION :
					return makeEntityCollection(result);
				case FIND_SET :
					return makeEntitySet(result);
				default :
					EJBUtil.throwEJBException(EJB2Rsrc.ERR_BAD_TYPE, String.valueOf(returntype));
			}
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
		return null;
	}
	private static final Object getEntityComponent(AgpmiEntityHome home, Object[] rowData) {
		AgpmPersistenceHandler handler = (AgpmPersistenceHandler) home.getPersistenceHandler();
		AgiEntityRowFactory rowFactory = handler.getRowFactory();
		AgiEntityRow row = rowFactory.newRow(rowData);
		Object pk = handler.constructEntityBeanPK(row);
		return home.locateEntityComponent(row, pk);
	}

	/**
	 * Starts ejbCreate. m_ignoreFlush keeps storeState and collectUpdateSQL from issuing an UPDATE
	 * before the INSERT in createState, and m_creating allows the primary key columns to be
	 * assigned. The columns start at their Java defaults, for example 0 for int, rather than null.
	 */
	public void initializeRowTemplate() {
        m_ignoreFlush = true;

		m_row = m_persHandler.getRowFactory().newRow();
        m_row.resetColumnToJavaDefault(m_persHandler.getCMPList());
		m_creating = true;
	}

	public void createState(String sql) {
		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			sqlHandler.executeInsertStmt(sql, m_row);
			// Everything just inserted is now in the database, so the modified flags are reset;
			// otherwise the next store would repeat the same values in an UPDATE.
			m_row.clearModified();

			// the relationships are filled with nulls
			int size = nRelationships();
			if (size > 0) {
				m_relations = new Object[size];
				m_loadedRelations = new boolean[size];

				// the relationships are already loaded
				for (int i=0;i<size;i++)
					m_loadedRelations[i] = true;
			}
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}

        // This line is skipped when the insert throws, so m_ignoreFlush stays true until cleanup
        // resets it.
        m_ignoreFlush = false;
	}

	public void loadState(String sql) {
		// The relation caches are dropped first, so relationships are loaded again from the new
		// row when they are next used.
		m_relations = null;
        m_loadedRelations = null;

		try {
			Object pk = m_bean.getEntityContext().getPrimaryKey();
			AgiEntityRow row = m_persHandler.pkToRow(pk);
			int[] pos = row.getRowInfo().primaryKeyColumns();
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			ArrayList list = sqlHandler.executeSelectStmt(sql, row, pos);
			// Both a missing row and a duplicate key produce NoSuchEntityException, which the EJB
			// spec defines for a load of an entity that is gone.
			if (list.size() != 1)
				throw new NoSuchEntityException();
			AgiEntityRowFactory rowFactory = m_persHandler.getRowFactory();
			m_row = rowFactory.newRow((Object[]) list.get(0));
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	public void storeState(String sql) {
		if (m_row == null)
			return;

        // While the create is in progress, the row has not been inserted yet, so an UPDATE must
        // not run.
        if (m_ignoreFlush)
            return;

		if (!m_row.isModified())
			return;

		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			int changed = sqlHandler.executeUpdateStmt(sql, m_row);
			// Zero rows updated means the entity was deleted underneath this bean, and more than
			// one means the key is not unique. Either way the store fails, and the row keeps its
			// modified flags.
			if (0 == changed) {
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_CONCURRENCY);
			}
			if (1 != changed)
				throw new EJBException("More than 1 row changed...");
			m_row.clearModified();
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	/**
	 * Batch form of storeState. results and rows must have the same order, as collectUpdateSQL
	 * builds them. A failure partway through leaves the earlier rows cleared and the later rows
	 * still modified.
	 */
	public void storeStates(List sqls, List rows) {
		try {
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			int[] results = sqlHandler.executeUpdateStmts(sqls, rows);
			int size = rows.size();
			for (int i=0;i<size;i++) {
				if (0 == results[i]) {
					EJBUtil.throwEJBException(EJB2Rsrc.ERR_CONCURRENCY);
				}
				if (1 != results[i])
					throw new EJBException("More than 1 row changed...");
				((AgiEntityRow) rows.get(i)).clearModified();
			}
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	/**
	 * Applies the same skip rules as storeState, but only queues the statement. A null from
	 * generateUpdateStmt means there is nothing to write, and then neither list grows, so sqls and
	 * rows stay in step.
	 */
	public void collectUpdateSQL(String sql, List sqls, List rows) {
		if (m_row == null)
			return;

        if (m_ignoreFlush)
            return;

		if (!m_row.isModified())
			return;

		// generate the new sql
		AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
		String newsql = sqlHandler.generateUpdateStmt(sql, m_row);
		if (null == newsql)
			return;
		rows.add(m_row);
		sqls.add(newsql);
	}

	public void removeState(String sql) {
		try {
			// remove any relationships.
			removeAllRelationships();

			// remove myself.
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();

			int changed = sqlHandler.executeDeleteStmt(sql, m_row);
			if (0 == changed)
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_CONCURRENCY);
			if (1 != changed)
				throw new EJBException("More than 1 row changed...");
			// cleanup runs only after exactly one row is deleted; it also invalidates any
			// one-to-many sets that were handed out.
			cleanup();
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	// ---------------------------------------------------------------
	// CMR persistence
	// ---------------------------------------------------------------

	/**
	 * Returns a relationship of this bean.
	 *
	 * @param pos The ordinal position of the relationship.
     * @return The related local object, or the set holding the relationship.
	 */
    public Object getRelationship(int pos) {
        if (null == m_row)
            EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
        // getPrimaryKey serves as a check that the context has a valid identity. Relationships
        // cannot be read during ejbCreate, because the row does not exist in the database yet.
        m_bean.getEntityContext().getPrimaryKey(); // check valid pk
        if (m_creating)
            EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_NO_CMR);

        ensureRelationship(pos);
        AgpmRelationInfo[] info = m_persHandler.getRelationInfo();
        AgpmRelationInfo relationInfo = info[pos];
        // Single-valued sides hold the partner bean instance, but callers always get its local
        // object. A null entry means that there is no partner.
        if (relationInfo.isMultiplicityOneToOne() || relationInfo.isMultiplicityManyToOne()) {
            if (null == m_relations[pos])
                return null;
            AgpmiPersistence bean = (AgpmiPersistence) m_relations[pos];
            return bean.getEntityContext().getEJBLocalObject();
        }

        // create a new collection or set
        if (null == m_relations[pos]) { // add the new collection created
            if (relationInfo.isMultiplicityManyToMany())
                m_relations[pos] = new AgpmManyToManySet(m_bean, relationInfo);
            else
                m_relations[pos] = new AgpmOneToManySet(m_bean, relationInfo);
        }
        return m_relations[pos];
    } // end getRelationship

	/**
	 * Removes all relationships from this bean (for remove)
	 */
    private void removeAllRelationships() {
        // During removal every relationship is loaded, so that each partner can be detached or
        // cascaded.
        int size = nRelationships();
        if (0 == size)
            return;

        if (m_relations == null) {
            m_relations = new Object[size];
            m_loadedRelations = new boolean[size];
        }

        AgpmRelationInfo[] info = m_persHandler.getRelationInfo();
        for (int i = 0; i < size; i++) {
            ensureRelationship(i);
            if (info[i].isMultiplicityOneToOne()) {
                EntityBean bean = (EntityBean) m_relations[i];
                if (null != bean) {
                    // The link is cleared on both sides and both beans are stored at once
                    // (forceToStore), so the partner's foreign key columns no longer point at this
                    // row when it is deleted.
                    removeToOneRelationship(info[i], true);
                    if (info[i].getPartnerInfo().cascadeDeleteOn()) {
                        try {
                            bean.ejbRemove();
                        } catch (RemoveException ex) {
                            EJBUtil.throwEJBException(ex);
                        } catch (RemoteException ex) {
                            EJBUtil.throwEJBException(ex);
                        }
                    }
                }
            } else if (info[i].isMultiplicityOneToMany()) { // bean at end of set
                AgpmOneToManySet set = (AgpmOneToManySet) m_relations[i];
                if (null != set && 0 != set.size()) {
                    boolean cascadeDelete = info[i].getPartnerInfo().cascadeDeleteOn();
                    // iter.remove detaches each child from the set while iterating; cascade
                    // deletion only happens after the child has been unlinked.
                    AgpmIterator iter = (AgpmIterator) set.iterator();
                    while (iter.hasNext()) {
                        AgpmiPersistence bean = iter.internalNext();
                        iter.remove();
                        if (cascadeDelete) {
                            try {
                                ((EntityBean) bean).ejbRemove();
                            } catch (RemoveException ex) {
                                EJBUtil.throwEJBException(ex);
                            } catch (RemoteException ex) {
                                EJBUtil.throwEJBException(ex);
                            }
                        }
                    }
                }
            } else if (info[i].isMultiplicityManyToOne()) {
                if (null != m_relations[i]) { // remove the reference to me.
                    AgpmRelationInfo partnerInfo = info[i].getPartnerInfo();
                    int toPos = partnerInfo.getRelationIndex();
                    AgpmiPersistence partner = (AgpmiPersistence) m_relations[i];
                    AgpmPersistenceDelegate delegate = partner.getPersistenceDelegate();
                    // This bean is removed from the partner's one-to-many set with internalRemove,
                    // which does not go through the normal remove.
                    AgpmOneToManySet mySet = (AgpmOneToManySet) delegate.getRelationship(toPos);
                    mySet.internalRemove(m_bean);
                }
            } else { // many-many
                AgpmManyToManySet mySet = (AgpmManyToManySet) m_relations[i];
                if (null != mySet) { // remove every link.
                    AgpmIterator iter = (AgpmIterator) mySet.iterator();
                    while (iter.hasNext()) {
                        iter.internalNext();
                        iter.remove();
                    }
                }
            }
        }
    } // end remove all relationships

	/**
	 * Make sure the relationship in question is loaded.
	 * 
	 * @param pos The index of the relationship in question.
	 */
    private void ensureRelationship(int pos) {
        // The arrays are created lazily, sized by the number of relationships in the handler. A
        // position that was loaded but is empty stays null with its loaded flag set to true.
        if (m_relations == null) {
            int size = nRelationships();
            m_relations = new Object[size];
            m_loadedRelations = new boolean[size];
        }

        if (!m_loadedRelations[pos] && null == m_relations[pos]) {
            AgpmRelationInfo relationInfo = getRelationInfo(pos);
            int[] colIndexes = relationInfo.getColumnIndexes();

            // if the related fields are null nothing to load.
            boolean skip = true;
            // When all the linking columns in this row are null, there can be no related row, so
            // the relationship is marked as loaded without running a query.
            for (int i = 0; i < colIndexes.length && skip; i++) {
                if (m_row.getData(colIndexes[i]) != null)
                    skip = false;
            }
            if (skip) {
                m_loadedRelations[pos] = true;
                return;
            }

            // load the related rows
            String sql = relationInfo.getSQLSelectString();

            ArrayList list = null;
            try {
                AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
                list = sqlHandler.executeSelectStmt(sql, m_row, colIndexes);
            } catch (SQLException ex) {
                EJBUtil.throwEJBException(ex);
            }

            AgpmRelationInfo partnerInfo = relationInfo.getPartnerInfo();
            AgpmPersistenceHandler persHandler = (AgpmPersistenceHandler) partnerInfo.getPersistenceHandler();
            // The flag is set before partners are located, so that the back-references set by
            // internalSetRelationship do not trigger another load of this position.
            m_loadedRelations[pos] = true;

            int size = list.size();
            // round one, 1-1 and m-1
            if (relationInfo.isMultiplicityOneToOne() || relationInfo.isMultiplicityManyToOne()) {
                if ((list == null) || (size == 0)) { // no dependent.
                    m_relations[pos] = null;
                    return;
                } else if (size == 1) {
                    Object[] rowData = (Object[]) list.get(0);
                    AgpmiPersistence bean = getEntityBean(persHandler, rowData);
                    m_relations[pos] = bean;
                    // For one-to-one relationships, the partner's back-pointer is filled in now,
                    // so the partner does not need its own query to find this bean.
                    if (relationInfo.isMultiplicityOneToOne()) // set up the other side to match
                        bean.getPersistenceDelegate().internalSetRelationship(partnerInfo, m_bean);
                    return;
                } else { // 1-1 with more than 1?
                    EJBUtil.throwEJBException(EJB2Rsrc.ERR_BAD_BEAN_STATE);
                }
            }

            if ((list == null) || (size == 0))
                return;

            AgpmOneToManySet set = null;
            if (relationInfo.isMultiplicityManyToMany())
                set = new AgpmManyToManySet(m_bean, relationInfo);
            else
                set = new AgpmOneToManySet(m_bean, relationInfo);
            m_relations[pos] = set;
            for (int i = 0; i < size; i++) {
                Object[] rowData = (Object[]) list.get(i);
                AgpmiPersistence bean = getEntityBean(persHandler.getEntityHome(), rowData);
                if (relationInfo.isMultiplicityOneToMany()) // if a 1-n relationship, set up the other side to match
                    bean.getPersistenceDelegate().internalSetRelationship(partnerInfo, m_bean);
                set.simplyAdd(bean);
            }
        }
    } // end ensureRelationship

	/**
	 * Method used locally to set the relationship.
	 *
	 * @param info Relationship information.
	 * @param bean The object to set. Can be null.
	 */
	private void internalSetRelationship(AgpmRelationInfo info, AgpmiPersistence bean) {
        // May be called on a delegate that has never loaded its relations, so it creates the
        // arrays itself. The position is marked as loaded, so it will never be read from the
        // database.
        if (m_relations == null) {
            int size = nRelationships();
            m_relations = new Object[size];
            m_loadedRelations = new boolean[size];
        }
		int pos = info.getRelationIndex();
		m_relations[pos] = bean;
        m_loadedRelations[pos] = true;
	}

	/**
	 * Set the relationship to the specified bean.
	 *
	 * @param pos The ordinal relationship of this index.
	 * @param newObject The new remote object to set. 
	 */
    public void setRelationship(int pos, EJBObject newObject) {
        assignRelationship(pos, newObject);
    }

	/**
	 * Set the relationship to the specified object.
	 *
	 * @param pos The ordinal relationship of this index.
	 * @param newObject The new local object to set. 
	 */
    public void setRelationship(int pos, EJBLocalObject newObject) {
        assignRelationship(pos, newObject);
    }

	/**
	 * Assigns this bean to another Entity bean. 
     * The object is either EJBObject or EJBLocalObject.
	 *
	 * @param pos Relationship index.
	 * @param newObject The new entity bean to set to. A null object is ignored.
	 */
    private void assignRelationship(int pos, Object newObject) {
        if (null == m_row)
            EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
        m_bean.getEntityContext().getPrimaryKey(); // check valid pk
        ensureRelationship(pos);

        AgpmiPersistence oldBean = (AgpmiPersistence) m_relations[pos];
        AgpmiPersistence newBean = getBeanFromObject((AgiEntityComponent) newObject);

        if (AgoEJB2Debug.isDebug())
			dp("[%PM%-set relationship] " + m_bean + " from " + oldBean + " to " + newBean);
		// Assigning the same bean again does nothing. A null newObject is ignored rather than
		// clearing the relationship.
		if (oldBean == newBean)
			return;
        AgpmRelationInfo myInfo = getRelationInfo(pos);

        if (newBean == null) // nothing to assign
            return;
        AgpmPersistenceDelegate newDelegate = newBean.getPersistenceDelegate();
        if (null == newDelegate.m_row)
            throwIllegalArgument(EJB2Rsrc.ERR_REMOVED);

        AgpmRelationInfo newInfo = myInfo.getPartnerInfo();
        // A one-to-one relationship where neither side holds updatable columns cannot be
        // reassigned here.
        if (myInfo.isMultiplicityOneToOne() && !newInfo.updateRequired() && !myInfo.updateRequired())
            EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_CHANGE_PK);
        int toPos = newInfo.getRelationIndex();

        // Order matters here: both old links are torn down before the new pair is set, so that
        // neither bean keeps a stale partner. The CMR columns are then copied in both directions.
        if (myInfo.isMultiplicityOneToOne()) { // relationships are loaded by now.
            if (null != oldBean) {
                removeToOneRelationship(myInfo);
			}
			newDelegate.removeToOneRelationship(newInfo);
            newDelegate.ensureRelationship(toPos);
            m_relations[pos] = newBean;
            newDelegate.m_relations[toPos] = m_bean;
            setCMRPersistenceField(myInfo, m_bean.getPersistenceDelegate(), newInfo, newDelegate);
        } else {
            // Many-to-one: this bean leaves the old owner's set, and then newSet.add relinks it,
            // which calls back into setRelationTo and updates the columns.
            if (null != oldBean) { // remove myself from the old set.
                AgpmPersistenceDelegate oldDelegate = oldBean.getPersistenceDelegate();
                AgpmOneToManySet oldSet = (AgpmOneToManySet) oldDelegate.getRelationship(toPos);
				oldSet.internalRemove(m_bean);
            }
            // now add to the new one.
            AgpmOneToManySet newSet = (AgpmOneToManySet) newDelegate.getRelationship(toPos);
            newSet.add(m_bean.getEntityContext().getEJBLocalObject());
        }
    } // end assignRelationship

	/**
	 * Remove the one-to-one relationships before clearing out my column values.
	 *
	 * @param myInfo AgpmRelationInfo describing my relationship.
	 */
	private void removeToOneRelationship(AgpmRelationInfo myInfo) {
		removeToOneRelationship(myInfo, false);
	}

	/**
	 * Remove the one-to-one relationships before clearing out my column values.
	 *
	 * @param myInfo AgpmRelationInfo describing my relationship.
	 * @param forceToStore True to store the beans whose fields are cleared.
	 */
	private void removeToOneRelationship(AgpmRelationInfo myInfo, boolean forceToStore) {
		int pos = myInfo.getRelationIndex();
        ensureRelationship(pos);
		AgpmiPersistence toBean = (AgpmiPersistence) m_relations[pos];
		if (toBean == null)
			return;

		// clear the CMR fields on both ends.
		AgpmPersistenceDelegate toDelegate = toBean.getPersistenceDelegate();
		AgpmRelationInfo toInfo = myInfo.getPartnerInfo();
		int toPos = toInfo.getRelationIndex();
        toDelegate.ensureRelationship(toPos);
        // Clears the partner's columns only if it still points back; then both sides are nulled,
        // and this side's columns are cleared too.
        if (toDelegate.m_relations[toPos] != null)
            clearCMRPersistenceField(toInfo, toDelegate, forceToStore);
        toDelegate.m_relations[toPos] = null;

        m_relations[pos] = null;
        clearCMRPersistenceField(myInfo, this, forceToStore);
	}

	/**
	 * Sets one Collection or Set relationship to another. The collection must
	 * be an AgpmManyToManySet or an AgpmOneToManySet.
	 * 
	 * @param pos The position of this relationship.
	 * @param collection A java.util.Collection
	 */
	public void setRelationship(int pos, Collection collection) {
		if (AgoEJB2Debug.isDebug())
			dp("[%PM%]Setting " + m_bean + " to " + collection);
		if (collection instanceof AgpmManyToManySet)
			setRelationship(pos, (AgpmManyToManySet) collection);
		else if (collection instanceof AgpmOneToManySet)
			setRelationship(pos, (AgpmOneToManySet) collection);
		else {
			throwIllegalArgument(EJB2Rsrc.ERR_NULL_COLLECTION);
		}
	}

	/**
	 * Sets one relationship to another.
	 * @param pos The position of this relationship.
	 * @param newSet AgpmOneToManySet
	 */
	private void setRelationship(int pos, AgpmOneToManySet newSet) {
		// make sure the newSet is not null and whether it's valid.
		if (null == m_row)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
		if (newSet == null)
			throwIllegalArgument(EJB2Rsrc.ERR_NULL_COLLECTION);
        ensureRelationship(pos);

        // getRelationship makes sure that there is a set object, even for an empty relationship,
        // so oldSet is never null here.
        AgpmOneToManySet oldSet = (AgpmOneToManySet) getRelationship(pos);
		if (oldSet == newSet)
			return;
		// see if the relationship is correct.
		if (oldSet.getRelationInfo() != newSet.getRelationInfo())
			throwIllegalArgument(EJB2Rsrc.ERR_DIFFERENT_RELATIONSHIP);

		// Entries are moved out of newSet one at a time. With one-to-many, each child can belong
		// to only one owner, so it has to leave its previous set.
		oldSet.clear();
		if (newSet.size() == 0)
			return;

		// move the entries into the old set
		Iterator iter = newSet.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			iter.remove();
			oldSet.add(obj);
		}
	}

	/**
	 * Method used locally and called by the set once a bean has been added or inserted.
	 *
	 * @param set The set containing this object.
	 */
	void setRelationTo(AgpmOneToManySet set) {
		if (set == null)
			throwIllegalArgument(EJB2Rsrc.ERR_NULL_COLLECTION);
		AgpmRelationInfo partnerInfo = set.getRelationInfo(); // many
		AgpmRelationInfo myInfo = partnerInfo.getPartnerInfo(); // one
		int pos = myInfo.getRelationIndex();
        ensureRelationship(pos);

		AgpmiPersistence toBean = set.getOwner();
		// the CMRField is not in this table.
		if (myInfo.hasLinkTable()) {
			// A bean has one owner, so it first leaves the set (and link record) of its previous one.
			AgpmiPersistence partner = (AgpmiPersistence) m_relations[pos];
			if (partner != null && partner != toBean)
				((AgpmOneToManySet) partner.getPersistenceDelegate().getRelationship(partnerInfo.getRelationIndex())).internalRemove(m_bean);
			setRelationToUsingLinkTable(set);
			// record the fact.
			m_relations[pos] = toBean;
			return;
		}

		AgpmiPersistence partner = (AgpmiPersistence) m_relations[pos];
		// Re-adding the same owner does nothing. Otherwise the bean is first taken out of its
		// previous owner's set, then it records the new owner and copies the owner's key into its
		// columns.
		if (toBean != partner) {
			if (partner != null) {
				// remove the old "partner".
				AgpmPersistenceDelegate partnerDelegate = partner.getPersistenceDelegate();
				AgpmOneToManySet oldset = (AgpmOneToManySet) partnerDelegate.getRelationship(partnerInfo.getRelationIndex());
				oldset.internalRemove(m_bean);
			}
			m_relations[pos] = toBean;
			AgpmPersistenceDelegate toDelegate = toBean.getPersistenceDelegate();
			setCMRPersistenceField(myInfo, this, partnerInfo, toDelegate);
        }
	}

	/**
	 * Clears the relationship to the owner of a set and its CMR fields.
	 *
	 * @param info The AgpmRelationInfo of the partner side.
	 */
    void removeRelationTo(AgpmRelationInfo info) {
        AgpmRelationInfo myInfo = info.getPartnerInfo();
        int pos = myInfo.getRelationIndex();
        m_relations[pos] = null;
        clearCMRPersistenceField(myInfo, this);
    }

	/**
	 * Sets one many-many relationship to another.
	 *
	 * @param pos The position of this relationship.
	 * @param newSet AgpmManyToManySet.
	 */
	private void setRelationship(int pos, AgpmManyToManySet newSet) {
		// make sure the newSet is not null and whether it's valid.
		if (null == m_row)
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_REMOVED);
		if (newSet == null)
			throwIllegalArgument(EJB2Rsrc.ERR_NULL_COLLECTION);
        ensureRelationship(pos);

        AgpmManyToManySet oldSet = (AgpmManyToManySet) getRelationship(pos);
		if (oldSet == newSet)
			return;
		// see if the relationship is correct.
		if (oldSet.getRelationInfo() != newSet.getRelationInfo())
			throwIllegalArgument(EJB2Rsrc.ERR_DIFFERENT_RELATIONSHIP);

		// remove the things not in the "new" set
		oldSet.retainAll(newSet);
		if (newSet.size() == 0)
			return;

		Iterator iter = newSet.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			oldSet.add(obj);
		}
	}

	/**
	 * Inserts the link table record relating this bean to the owner of the set.
	 *
	 * @param set The set containing this object.
	 */
	void setRelationToUsingLinkTable(AgpmOneToManySet set) {
		if (set == null)
			throwIllegalArgument(EJB2Rsrc.ERR_NULL_COLLECTION);

		AgpmRelationInfo myInfo = set.getRelationInfo().getPartnerInfo();
		if (null == myInfo)
			throwIllegalArgument(EJB2Rsrc.ERR_DIFFERENT_RELATIONSHIP);
        AgpmiPersistence toBean = set.getOwner();
		AgpmPersistenceDelegate toDelegate = toBean.getPersistenceDelegate();
		addCMRPersistenceField(myInfo, this, toDelegate);
	}

	/**
	 * Removes the link table record relating this bean to the owner of the set. On the single
	 * side of a one-to-many relationship the bean also forgets that owner.
	 *
	 * @param set The set containing this object.
	 * @param info The AgpmRelationInfo of the partner side.
	 */
	public void removeRelationTo(AgpmOneToManySet set, AgpmRelationInfo info) {
		AgpmRelationInfo myInfo = info.getPartnerInfo();
		AgpmiPersistence toBean = set.getOwner();
		AgpmPersistenceDelegate toDelegate = toBean.getPersistenceDelegate();
		removeCMRPersistenceField(myInfo, this, toDelegate);
		if (myInfo.isMultiplicityManyToOne())
			m_relations[myInfo.getRelationIndex()] = null;
	}

	/**
	 * Checks whether the other bean has, at the partner position of the given
	 * relationship, the partner relation info.
	 *
	 * @param info The AgpmRelationInfo for the this relationship.
	 * @param bean The bean on this side.
	 * @param otherBean The bean to check.
	 * @return true iff other has this relationship.
	 */
	static boolean hasRelationship(AgpmRelationInfo info, AgpmiPersistence bean, AgpmiPersistence otherBean) {
		AgpmPersistenceDelegate delegate = otherBean.getPersistenceDelegate();
		if (null == delegate.m_row)
			throwIllegalArgument(EJB2Rsrc.ERR_REMOVED);
		int pos = info.getPartnerInfo().getRelationIndex();
        // A partner position outside the other bean's relationships means the relationship cannot
        // be shared, so the answer is false rather than an index error.
        if (pos >= delegate.nRelationships())
            return false;
		AgpmRelationInfo otherInfo = delegate.getRelationInfo(pos);

		return info.getPartnerInfo() == otherInfo;
	}

	/**
	 * Get the number of relationships in this persistence delegate.
	 */
	private int nRelationships() {
		AgpmRelationInfo[] info = m_persHandler.getRelationInfo();
		if (null == info)
			return 0;
		return info.length;
	}

	/**
	 * Gets the AgpmRelationInfo of the relationship in question.
	 */
	private AgpmRelationInfo getRelationInfo(int pos) {
		AgpmRelationInfo[] info = m_persHandler.getRelationInfo();
		return info[pos];
	}

	/**
	 * Clear out the CMR fields. 
     * This assumes that the relationship is for the foreign table
	 * and that zeroing out the fields does the job.
	 *
	 * @param fromInfo The relationship to manipulate.
	 * @param fromDelegate The delegate to manipulate.
	 */
	private void clearCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate) {
        clearCMRPersistenceField(fromInfo, fromDelegate, false);
	}
    
    /**
	 * Clear out the CMR fields. 
     * This assumes that the relationship is for the foreign table
	 * and that zeroing out the fields does the job.
	 *
	 * @param fromInfo The relationship to manipulate.
	 * @param fromDelegate The delegate to manipulate.
     * @param forceToStore True if the bean must be flushed 
	 */
    private void clearCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate, boolean forceToStore) {
        // Sides with no columns to update (for example the non-owning side) are left unchanged.
        if (!fromInfo.updateRequired())
            return;

        int[] columnIndexes = fromInfo.getColumnIndexes();
        for (int i = 0; i < columnIndexes.length; i++) {
            // Goes through setCMPField, so a relationship column that is also a primary key raises
            // IllegalStateException once creation has finished.
            fromDelegate.setCMPField(columnIndexes[i], null);
        }

        if (forceToStore) {
            try {
                ((EntityBean) fromDelegate.m_bean).ejbStore();
            } catch (RemoteException ex) {
                EJBUtil.throwEJBException(ex);
            }
        }
    } // end clearCMRPersistenceField

	/**
	 * Set the CMR fields on both sides to relate the two beans.
	 *
	 * @param fromInfo My information.
	 * @param fromDelegate My delegate.
	 * @param toInfo The target info.
	 * @param toDelegate The target delegate.
	 */
    private static void setCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate, AgpmRelationInfo toInfo,
                                               AgpmPersistenceDelegate toDelegate) {
        setCMRPersistenceField(fromInfo, fromDelegate, toDelegate);
        setCMRPersistenceField(toInfo, toDelegate, fromDelegate);
    }

    /**
     * Set the CMR fields to relate the two beans by copying the partner's
     * columns into this side's columns.
     *
     * @param fromInfo My information.
     * @param fromDelegate My delegate.
     * @param toDelegate The target delegate.
     */
    private static void setCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate,
                                               AgpmPersistenceDelegate toDelegate) {
		if (!fromInfo.updateRequired())
			return;
		AgpmRelationInfo toInfo = fromInfo.getPartnerInfo();
		int[] foreignColumnIndexes = toInfo.getColumnIndexes();
		int[] columnIndexes = fromInfo.getColumnIndexes();
		// Copies element by element: column i on this side takes the partner's column i, so the
		// two index arrays must be the same length and in matching order.
		for (int i = 0; i < columnIndexes.length; i++)
			fromDelegate.setCMPField(columnIndexes[i], toDelegate.getCMPField(foreignColumnIndexes[i]));
	}

	/**
	 * Insert a new record into the link table.
	 *
	 * @param fromInfo The "sort of" from side information.
	 * @param fromDelegate The delegate of the initiator.
	 * @param toDelegate The delegate of the other object.
	 */
	private void addCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate, AgpmPersistenceDelegate toDelegate) {
		AgpmRelationInfo toInfo = fromInfo.getPartnerInfo();
		try {
			String sql = fromInfo.getMToNInsertSQL();
            AgiEntityRow row = setupManyManyRow(fromDelegate.m_row, fromInfo, toDelegate.m_row, toInfo);
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			sqlHandler.executeInsertStmt(sql, row);
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	/**
	 * Remove record from link table.
	 *
	 * @param fromInfo The "sort of" from side information.
	 * @param fromDelegate The delegate of the initiator.
	 * @param toDelegate The delegate of the other object.
	 */
	private void removeCMRPersistenceField(AgpmRelationInfo fromInfo, AgpmPersistenceDelegate fromDelegate, AgpmPersistenceDelegate toDelegate) {
		AgpmRelationInfo toInfo = fromInfo.getPartnerInfo();
		try {
			String sql = fromInfo.getMToNDeleteSQL();
            AgiEntityRow row = setupManyManyRow(fromDelegate.m_row, fromInfo, toDelegate.m_row, toInfo);
			AgiEJBSqlHandler sqlHandler = m_persHandler.getSQLHandler();
			sqlHandler.executeDeleteStmt(sql, row);
		} catch (SQLException ex) {
			EJBUtil.throwEJBException(ex);
		}
	}

	/**
	 * Merges two rows into a third row (adapter) laid over the link table of
	 * this relationship.
	 *
	 * @param fromRow Row for the from side of the operation.
	 * @param fromInfo RelationInfo for the from side (links to columns).
	 * @param toRow Row for the to side of the operation.
	 * @param toInfo RelationInfo for the to side (links to columns).
	 * @return a row appropriate to lay over the m to n table.
	 */
    private static AgiEntityRow setupManyManyRow(AgiEntityRow fromRow, AgpmRelationInfo fromInfo, AgiEntityRow toRow,
                                                 AgpmRelationInfo toInfo) {

		AgiEntityRowFactory rowFactory = fromInfo.getMToNRowFactory();
		int[] fromPos = fromInfo.getColumnIndexes();
		int[] toPos = toInfo.getColumnIndexes();
		// The link row starts all null. The from side's values fill its foreign columns, and the
		// to side's values fill theirs; for example, linkPos {0} from the from side and {1} from
		// the to side give a two-column row [fromKey, toKey].
		Object[] objects = new Object[rowFactory.rowSize()];
		// fill the link row.
		int[] linkPos = fromInfo.getForeignColumnIndexes();
		for (int i=0;i<linkPos.length;i++)
			objects[linkPos[i]] = fromRow.getData(fromPos[i]);
		linkPos = toInfo.getForeignColumnIndexes();
		for (int i=0;i<linkPos.length;i++) 
			objects[linkPos[i]] = toRow.getData(toPos[i]);
		return rowFactory.newRow(objects);
	}

	// ---------------------------------------------------------------
	// convenience functions
	// ---------------------------------------------------------------

	/**
	 * Create a collection from a set of bean objects. The same
	 * object may appear multiple times.
	 *
	 * @param ejbObjects The objects to be contained in the collection.
	 */
	private Collection makeEntityCollection(Object[] ejbObjects) {
		int length = ejbObjects.length;
		ArrayList coll = new ArrayList(length);
		for (int i = 0; i < length; i++)
			coll.add(ejbObjects[i]);
		return coll;
	}

	/**
	 * Takes an array and returns a set. Makes sure that there are no
	 * duplicates in the set.
	 *
	 * @param ejbObjects The objects to be contained in the set.
	 */
	private Set makeEntitySet(Object[] ejbObjects) {
		int length = ejbObjects.length;
		// HashSet uses equals/hashCode on the found objects, so objects that are equal appear only
		// once.
		HashSet set = new HashSet(length);
		for (int i = 0; i < length; i++)
			set.add(ejbObjects[i]);
		return set;
	}

	/**
	 * Get the entity bean through the persistence handler of the given home.
	 *
	 * @param home The home of the bean in question.
	 * @param rowData array of objects that represent the row.
	 */
    private static final AgpmiPersistence getEntityBean(AgpmiEntityHome home, Object[] rowData) {
        AgiPersistenceHandler persHandler = (AgpmPersistenceHandler) home.getPersistenceHandler();
        return getEntityBean(persHandler, rowData);
    }

	/**
	 * Get an entity bean from a handler and row data. 
     * This sorts out the primary key and the bean.
	 *
	 * @param persHandler The persistence handler.
	 * @param rowData The rowdata.
	 */
    private static final AgpmiPersistence getEntityBean(AgiPersistenceHandler persHandler, Object[] rowData) {
        AgpmPersistenceHandler handler = (AgpmPersistenceHandler) persHandler;
        AgpmiEntityHome home = handler.getEntityHome();
        AgiEntityRowFactory rowFactory = handler.getRowFactory();
        AgiEntityRow row = rowFactory.newRow(rowData);
        Object pk = handler.constructEntityBeanPK(row);
        return (AgpmiPersistence) home.locateEntityBean(row, pk);
    }

	/**
	 * Given an AgiEntityComponent will find our EntityBean.
	 */
	final static AgpmiPersistence getBeanFromObject(AgiEntityComponent entityComponent) {
		if (null == entityComponent)
			return null;

		EntityBean bean = entityComponent.getEntityBean();
		return (AgpmiPersistence) bean;
	}

	/**
	 * Throw an exception based on the id.
	 */
	private static void throwIllegalArgument(int id) throws IllegalArgumentException {
		throw new IllegalArgumentException(EJBUtil.getString(id));
	}

	/**
	 * Throw an ObjectNotFoundException.
	 */
	private void throwObjectNotFound() throws ObjectNotFoundException {
		throw new ObjectNotFoundException(EJBUtil.getString(EJB2Rsrc.ERR_OBJECT_NOT_FOUND));
	}

	/**
	 * Throw a FinderException.
	 */
	private void throwTooManyException() throws FinderException {
		throw new FinderException(EJBUtil.getString(EJB2Rsrc.ERR_TOO_MANY));

	}

} // end AgpmPersistenceDelegate
