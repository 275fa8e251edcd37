/*
 * Stores and loads entity bean rows through Ambry datasets, and turns the outcome into EJB results
 * or EJB exceptions. Each dataset is looked up by name and kept in the home's shared m_dataSets
 * map, which getAmbryDataSet fills once per name under a lock. findByQuery may merge a finder
 * dataset with the bean or primary key dataset, then primes each returned row so its leading
 * columns follow that layout. insert, update and delete each open an AmbryDataSource and an update
 * request on the bean dataset and close both when done. When an insert fails with a database
 * error, checkIfPKExists reuses generatePKRow and buildWhereClauseForPK to tell a duplicate key
 * from other SQL errors.
 */
package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryColumnInfo;
import com.syrorio.srv.ambry.AmbryDataRowFactory;
import com.syrorio.srv.ambry.AmbryDataSet;
import com.syrorio.srv.ambry.AmbryDataSource;
import com.syrorio.srv.ambry.AmbryException;
import com.syrorio.srv.ambry.AmbryRowInfo;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryUpdateRequest;
import com.syrorio.srv.ambry.AmbryUpdateRow;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.security.AgUser;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.Transaction;

/**
 * Every field except anon is set in the constructor and never reassigned here, so all per-bean
 * state lives in the home and its dataset cache.
 */
public final class AgoEJBEntityDataManager
{
    /**
     * Batch size passed to each getNextRows call when reading finder results and when probing for
     * an existing key.
     */
    private static final int    g_maxReadRows = 1000;

	private AgoEJBBeanInfo       m_info;
	private AgiEJBContainer       m_container;
    private AgoEJBEntityHome     m_home;
    private String               m_beanClassName;

    //the webbase of the container's database
    private AmbryWebbase m_webbase;

    /**
     * Resource manager that builds the localized messages for every RemoteException and
     * DuplicateKeyException raised here.
     */
    private static AgoRsrcMgr m_IC = EJBRsrc.getIC();

    private static AgUser anon;
    
    //some constants 
    static final String g_doubleQuote  = "\"";
    /**
     * Text pieces used by buildWhereClauseForPK to assemble clauses such as T.ID="a" AND T.N=5.
     */
    static final String g_dot          = ".";
    /**
     * Empty starting text for edit buffers; getAmbryDataSet also rejects a dataset name equal to
     * it.
     */
    static final String g_null         = "";
    static final String g_equals       = "=";
    static final String g_and          = " AND ";

	public AgoEJBEntityDataManager(AgiEJBContainer container,
	    AgoEJBBeanInfo info, AgoEJBEntityHome home)
	{
		m_container = container;
		m_info = info;
		m_home = home;
        // The class name appears in the messages for template and duplicate key errors.
        m_beanClassName = m_info.getBeanClassName();
		//retrieve the webbase of the container's database
		AgiDatabase db = m_info.getContainer().getDatabase();
		// The webbase is found by the name of the database that the bean info's container reports,
		// and every dataset built in getAmbryDataSet is bound to it.
		m_webbase =
		  AgWebbaseMgr.getWebbaseMgr().getWebbase(db.getName());
	}

    /************************************************************
	    This method checks whether an auto increment primary key
	    column exists in the primary key data set
	 ************************************************************/
    public boolean checkAutoIncrementInPK() throws RemoteException
    {
    	AmbryDataSet    pkDataSet;

        AmbryColumnInfo   ci;

        AmbryRowInfo      clientRowInfo;

		// Returns true at the first column that is both a primary key and auto-increment; insert
		// uses a false result to decide that a database error may be a duplicate key.
		pkDataSet   = getAmbryDataSet("EJBPKeyDataset");
        clientRowInfo = pkDataSet.getClientRowInfo();
        for(Enumeration allColumns = clientRowInfo.allColumns(); allColumns.hasMoreElements();) {
            ci = (AmbryColumnInfo)allColumns.nextElement();
            if((ci.isPrimaryKey() && ci.isAutoinc())) {
                return true;
            }
        }
        return false;
    }



   /************************************************************
	    This method checks whether an auto increment column
	    exists in the bean data set
	 ************************************************************/
    public boolean checkAutoIncrementInBean() throws RemoteException
    {
    	AmbryDataSet    beanDataSet;

        AmbryColumnInfo   ci;

        AmbryRowInfo      clientRowInfo;
        
		// Unlike checkAutoIncrementInPK, any auto-increment column counts, whether or not it is
		// part of the key.
		beanDataSet = getAmbryDataSet("EJBBeanDataset");
        clientRowInfo = beanDataSet.getClientRowInfo();

        for(Enumeration allColumns = clientRowInfo.allColumns(); allColumns.hasMoreElements();) {
        	ci = (AmbryColumnInfo)allColumns.nextElement();
            if(ci.isAutoinc()) {
                return true;
            }
        }
        return false;
    }



	 private AgiSession getSession()
		{
			// The session comes from the current thread, so these helpers only work on a thread
			// that AmbryThread has bound to a session.
			return AmbryThread.getCurrentSession();
		}

		 /**
		 *    Get the User from the session.
		 */
		private AgUser getUser()
		{
		  // The cast assumes the session principal is an AgUser; the user is passed to every row
		  // and row factory built here.
		  return (AgUser) getSession().getPrincipal();
		}



	/**
	Get an empty AgiDataRow for the primary key or bean data set
	*/
	public AgiDataRow getDataRowTemplate(String datasetName) throws RemoteException
    {
        AgiDataRow rowTemplate;
        // Only the two fixed dataset names are accepted; a finder dataset name goes to the else
        // branch and raises ERR_CANNOT_GET_ROW_TEMPLATE.
        if(datasetName.equals("EJBPKeyDataset") || datasetName.equals("EJBBeanDataset")) {
            AmbryDataSet beanDataSet = getAmbryDataSet(datasetName);

            AmbryRowInfo clientRowInfo = beanDataSet.getClientRowInfo();

            int size = clientRowInfo.size();
            Object[] objs = new Object[size];
            // Java starts every flag as false and every value as null, so the template begins with
            // no column marked present.
            boolean[] columnPresent = new boolean[size];

            rowTemplate = new AmbryUpdateRow(
                getUser(),
                clientRowInfo,
                null,
                columnPresent,
                objs);
        }
        else {
            throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_CANNOT_GET_ROW_TEMPLATE, m_beanClassName, null));
        }
        return rowTemplate;
	}


	/************************************************************
	    This method returns an AgiDataRow holding the primary key
	    column values of the passed entity row.
	 ************************************************************/

    public AgiDataRow generatePKRow(AgiDataRow entityRow) throws RemoteException 
	{
		AmbryDataSet    beanDataSet, pkDataSet;
		AmbryUpdateRow  pkRow;

        AmbryColumnInfo   beanCi, pkCi;

        AmbryRowInfo      clientBeanRowInfo, clientPKRowInfo;

		beanDataSet = getAmbryDataSet("EJBBeanDataset");
		pkDataSet   = getAmbryDataSet("EJBPKeyDataset");

        clientBeanRowInfo = beanDataSet.getClientRowInfo();
        clientPKRowInfo   = pkDataSet.getClientRowInfo();

        Object[] objs = new Object[clientPKRowInfo.size()];

        // i walks the bean layout and k the key layout; for bean (NAME, ID, AGE) and key (ID),
        // only i=1 matches k=0, so objs[0] gets entityRow.getData(1).
        int i=0, k;
        for(Enumeration allBeanColumns = clientBeanRowInfo.allColumns(); allBeanColumns.hasMoreElements();) {
            beanCi = (AmbryColumnInfo)allBeanColumns.nextElement();

            k=0;
            for(Enumeration allPKColumns = clientPKRowInfo.allColumns(); allPKColumns.hasMoreElements();) {
                pkCi = (AmbryColumnInfo)allPKColumns.nextElement();
                if(pkCi.getColumnName().equals(beanCi.getColumnName())) {
                    // entityRow must follow the bean dataset layout; a key column with no bean
                    // column of the same name stays null in the result.
                    objs[k] = entityRow.getData(i);
                    break;
                }
                else
                    ++k;
            }
            ++i;
        }

		// This constructor gets no presence flags, unlike the template row built in
		// getDataRowTemplate.
		pkRow = new AmbryUpdateRow(getUser(), clientPKRowInfo, null, objs);
        return pkRow;
	}

   /************************************************************
     This method copies the primary key column values of the
	 passed row, laid out by the passed dataset, into the
	 leading columns of the same row.
   ************************************************************/
   private void primePKRow(AmbryDataSet beanDataSet, AgiDataRow entityRow)
       throws RemoteException
    {    
        
		AmbryDataSet    pkDataSet;

        AmbryColumnInfo   beanCi, pkCi;

        AmbryRowInfo      clientBeanRowInfo, clientPKRowInfo;

		// The row arrives laid out by the merged pkey/finder dataset from findByQuery; afterwards
		// its first size slots hold the key values in key dataset order.
		pkDataSet   = getAmbryDataSet("EJBPKeyDataset");

        clientBeanRowInfo = beanDataSet.getClientRowInfo();
        clientPKRowInfo   = pkDataSet.getClientRowInfo();

        int size = clientPKRowInfo.size();
        // Values are gathered into a separate array first, because writing straight into the row
        // could overwrite a source column before it has been read.
        Object[] objs = new Object[size];

        int i=0, k;
        for(Enumeration allBeanColumns = clientBeanRowInfo.allColumns(); allBeanColumns.hasMoreElements();) {
            beanCi = (AmbryColumnInfo)allBeanColumns.nextElement();

            k=0;
            for(Enumeration allPKColumns = clientPKRowInfo.allColumns(); allPKColumns.hasMoreElements();) {
                pkCi = (AmbryColumnInfo)allPKColumns.nextElement();
                if(pkCi.getColumnName().equals(beanCi.getColumnName())) {
                    // With finder layout (NAME, ID) and key (ID), i=1 matches k=0, so objs[0]
                    // takes the ID value and slot 0 is then overwritten with it.
                    objs[k] = entityRow.getData(i);
                    break;
                }
                else
                    ++k;
            }
            ++i;
        }
        for(i=0; i<size; ++i)
            ((AmbryUpdateRow)entityRow).setDataInternal(i,objs[i]);
    }




   /************************************************************
	 This method "primes" the passed AgiDataRow with the data from
	 the finder columns: the bean column values are copied into
	 the leading columns of the same row.
   ************************************************************/
   private void primeBeanRow(AmbryDataSet finderDataSet, AgiDataRow entityRow)
       throws RemoteException
    {
		AmbryDataSet    beanDataSet;

        AmbryColumnInfo   beanCi, finderCi;

        AmbryRowInfo      clientBeanRowInfo, finderRowInfo;

		// Works like primePKRow in the other direction: i indexes the bean layout and k the finder
		// layout, so objs[i] is read from finder column k.
		beanDataSet   = getAmbryDataSet("EJBBeanDataset");

        clientBeanRowInfo = beanDataSet.getClientRowInfo();
        finderRowInfo   = finderDataSet.getClientRowInfo();

        int size = clientBeanRowInfo.size();
        Object[] objs = new Object[size];

        //populate the bean columns from the finder columns
        int i=0, k;
        for(Enumeration allBeanColumns = clientBeanRowInfo.allColumns(); allBeanColumns.hasMoreElements();) {
            beanCi = (AmbryColumnInfo)allBeanColumns.nextElement();

            k=0;
            for(Enumeration allFinderColumns = finderRowInfo.allColumns(); allFinderColumns.hasMoreElements();) {
                finderCi = (AmbryColumnInfo)allFinderColumns.nextElement();
                if(finderCi.getColumnName().equals(beanCi.getColumnName())) {
                    // A bean column that has no same-named finder column is written back as null
                    // in its slot.
                    objs[i] = entityRow.getData(k);
                    break;
                }
                else
                    ++k;
            }
            ++i;
        }

        for(i=0; i<size; ++i)  
            ((AmbryUpdateRow)entityRow).setDataInternal(i,objs[i]);

    }



    /**
     * Returns true when newRow marks any primary key column as present; position i counts bean
     * dataset columns, so newRow must follow that layout. With bean (ID, NAME) and only NAME
     * present, the result is false.
     */
    public boolean isPKModified(AgiDataRow newRow) throws RemoteException 
	{
        AmbryDataSet beanDataSet = getAmbryDataSet("EJBBeanDataset");

        AmbryColumnInfo ci;
        AmbryRowInfo clientRowInfo = beanDataSet.getClientRowInfo();
        int i=0;
        for(Enumeration allColumns = clientRowInfo.allColumns(); allColumns.hasMoreElements();) {
            ci = (AmbryColumnInfo)allColumns.nextElement();
            if(ci.isPrimaryKey() && newRow.isColumnPresent(i)) {
                return true;
            }
            ++i;
        }
        return false;
	}


    /* Runs a finder query using a finder dataset:
           with a transaction and a non-lazy bean, the bean dataset
           and the finder dataset are merged, and each returned row
           is primed with the bean columns.
		   otherwise, unless the finder dataset is the pkey dataset,
		   the pkey dataset and the finder dataset are merged, and
		   each returned row is primed with the pkey columns.
	*/
    public Object findByQuery(String datasetName, String queryTerms,
		String orderByTerms, boolean distinct, int maxClientRows)
		throws EJBException
	{
		// Rows are gathered from every batch and returned as one ArrayList, or only the rows read
		// so far when the source reports too many rows.
		ArrayList result = new ArrayList();
        AmbryDataSet finderDataSet = null;
		boolean bMergeWithDataset = false;
		boolean bMergeWithPkey = false;
        AmbryDataSource dataSource = null;

		try {
			AmbryDataSet whereDataSet = getAmbryDataSet(datasetName);
            // The bean dataset is always queried as it is; the transaction is only looked up for
            // other datasets.
            if(! datasetName.equals("EJBBeanDataset")) {
                Transaction trans = m_home.electTransaction();
                if(null != trans && !m_home.m_lazyBean) {
                    // Merged datasets are cached under the finder name plus a suffix, so the bean
                    // merge and the key merge for one finder are kept apart.
                    String dsName = new StringBuffer().append(datasetName).append("_BEAN_FINDER").toString();
                    finderDataSet = (AmbryDataSet)m_home.m_dataSets.get(dsName);
                    if(null == finderDataSet) {
                        // The second lookup inside the lock stops two threads that both missed the
                        // cache from each storing their own merged dataset.
                        synchronized(m_home.m_dataSets) {
                            finderDataSet = (AmbryDataSet)m_home.m_dataSets.get(dsName);
                            if(null == finderDataSet) {
                                AmbryDataSet beanDataSet = getAmbryDataSet("EJBBeanDataset");
                                finderDataSet = AmbryDataSet.mergeDataSets(beanDataSet,whereDataSet);
                                m_home.m_dataSets.put(dsName, finderDataSet);
                            }
                        }
                    }
					bMergeWithDataset = true;
                }
                else if(!datasetName.equals("EJBPKeyDataset")){
                    String dsName = new StringBuffer().append(datasetName).append("_FINDER").toString();
                    finderDataSet = (AmbryDataSet)m_home.m_dataSets.get(dsName);
                    if(null == finderDataSet) {
                        synchronized(m_home.m_dataSets) {
                            finderDataSet = (AmbryDataSet)m_home.m_dataSets.get(dsName);
                            if(null == finderDataSet) {
                                AmbryDataSet pkDataSet = getAmbryDataSet("EJBPKeyDataset");
                                finderDataSet = AmbryDataSet.mergeDataSets(pkDataSet,whereDataSet);
                                m_home.m_dataSets.put(dsName, finderDataSet);
                            }
                        }
                    }
					bMergeWithPkey = true;
                }
				else {
					// A finder that is itself the primary key dataset already returns key rows, so
					// no merge or priming is needed.
					finderDataSet = whereDataSet;
				}
            }
            else {
			    finderDataSet = whereDataSet;
            }

			dataSource =
            	new AmbryDataSource(
                	finderDataSet,
					getSession(),
					queryTerms,
					orderByTerms,
					0, distinct, maxClientRows);
		  	// The row factory must be set before any rows are read, so each row is built for the
		  	// current user and the source's band layout.
		  	dataSource.setDataRowFactory(new AmbryDataRowFactory(getUser(), dataSource.getBandDescriptor()));

		    while(true) {
				Enumeration rows = null;   
				try {
					// A non-null batch is consumed and the loop reads again; a null batch ends the
					// loop, with the source still open for the finally block.
					rows = dataSource.getNextRows(g_maxReadRows);
					if(rows != null) {
						while (rows.hasMoreElements()) {
					   	   	AgiDataRow row = (AgiDataRow)rows.nextElement();

					        // prime the row with the bean or the pkey columns
                            if(bMergeWithDataset)
					           primeBeanRow(finderDataSet, row);
							else if(bMergeWithPkey) 
					           primePKRow(finderDataSet, row);

					        result.add(row);
						}
						// Batches are read until the source signals the end of the rows.
						continue;
					}
				}
		        catch (AgoEndOfRowsException e) {
					dataSource.close();
					// Clearing the reference stops the finally block from closing the source a
					// second time.
					dataSource = null;
		        }
				break;
			}
        }
        catch (AmbryException ex) {
            // Errors from the Ambry layer and database errors are reported as a FinderException
            // inside an EJBException; other API and remote errors go to the home's handler, whose
            // return value becomes the result.
            throw new EJBException(new FinderException(ex.getMessage()));
        }
		catch (AgoTooManyRowsException ex) {
			return result;
		}
  		catch (AgoApiException ax) {
            if(ax instanceof AgoSystemDatabaseException) {
                throw new EJBException(new FinderException(ax.getMessage()));
            }
		    return m_home.handleSystemExceptions(ax);
        }
	  	catch (RemoteException ex) {
    	    return m_home.handleSystemExceptions(ex);
      	}
		finally {
			if(null != dataSource) {
				dataSource.close();
			}
		}

    	return result;
	}



	/*******************************************************************************
	* This method builds a where clause for the primary key columns
	* then copies the data from the passed AgiDataRow into
	* the clause.
	*******************************************************************************/
    public String buildWhereClauseForPK(AgiDataRow row) throws RemoteException
	{
        // Produces one table.column=value term per key column, joined with AND, in key dataset
        // order; row must follow that layout.
        AmbryDataSet whereDataSet = getAmbryDataSet("EJBPKeyDataset");
		AmbryRowInfo clientRowInfo = whereDataSet.getClientRowInfo();

        AmbryColumnInfo ci;
        int type;

        AgoEditBuffer eb = new AgoEditBuffer(g_null);

        //copy in the pk values
		int i = 0;
        for(Enumeration allColumns = clientRowInfo.allColumns(); allColumns.hasMoreElements();) {
			ci = (AmbryColumnInfo)allColumns.nextElement();

			//append the table name
			eb.append(ci.getTableName());
			eb.append(g_dot);

			//append the column
            eb.append(ci.getColumnName());

			//append the equals
			eb.append(g_equals);

            //do we need to requote the data?
            type = ci.getColumnType();
            boolean needQuotes = false;
            // Character and date/time values are quoted, so ID "a1" gives T.ID="a1" while a
            // numeric 5 gives T.ID=5.
            if(
				(type == Types.CHAR) ||
				(type == Types.VARCHAR) ||
				(type == Types.DATE) ||
				(type == Types.TIMESTAMP) ||
				(type == Types.TIME) ) {
				needQuotes = true;
                eb.append(g_doubleQuote);
            }
            else if(type == Types.BINARY || type == Types.VARBINARY) {
                // Binary key columns cannot be written as text here, so the whole clause is
                // rejected.
                throw new RemoteException(m_IC.getString(EJBRsrc.ERR_TYPE_NOT_SUPPORTED));
            }

			//append the data
			Object obj = row.getData(i++);
            // A null key value adds nothing between the equals sign and any quotes, giving T.ID=""
            // for a character column.
            if(null != obj) {
			    // The value goes through StringMisc.escape with the double quote before it is
			    // placed between the quotes.
			    String objVal = StringMisc.escape(obj.toString(), g_doubleQuote);
			    eb.append(objVal);
            }

            if(needQuotes) {
                eb.append(g_doubleQuote);
            }

			eb.append(g_and);
        }

		//truncate the last " AND "
		eb.setLength(eb.length()-4);

		// For key columns ID (INTEGER, 5) and CODE (VARCHAR, x), the loop builds T.ID=5 AND
		// T.CODE="x" AND , and the truncation before this line cuts four characters off that final
		// separator.
		return eb.toString();
	}



    public int getPKType() throws RemoteException
    {
        AmbryDataSet whereDataSet = getAmbryDataSet("EJBPKeyDataset");
		AmbryRowInfo clientRowInfo = whereDataSet.getClientRowInfo();
        // A composite key gives 0, as does a key dataset with no columns; only a single key column
        // yields its java.sql.Types code.
        if(clientRowInfo.size() > 1) {
            return 0;
        }

        AmbryColumnInfo ci;

        Enumeration allColumns = clientRowInfo.allColumns();
        if(allColumns.hasMoreElements()) {
    	    ci = (AmbryColumnInfo)allColumns.nextElement();
            return ci.getColumnType();
        }

        return 0;
    }



	/*
	Convert a primary key object into a string made of
    its column values
	*/
	public String pkToString(Object pk) throws RemoteException {
		AgiDataRow row = m_home.depopulateEntityBeanPK(pk);
		// Only the first present-column-count positions are read, so the row returned for the key
		// must put its present values first.
		int colCount = row.getPresentColumnCount();
		AgoEditBuffer eb = new AgoEditBuffer(g_null);
		for(int i=0; i<colCount; ++i) {
			Object obj = row.getData(i);
            if(null != obj) {
                // Values are joined with no separator, so keys 12 and 7 give "127".
                eb.append(obj.toString());
            }
            else {
                // A null key part raises ERR_PRIMARY_KEY_NULL, so no text is returned for a
                // partial key.
                throw new RemoteException(m_IC.getString(EJBRsrc.ERR_PRIMARY_KEY_NULL));
            }
		}

        return eb.toString();
	}



	public Object insert(AgoEJBEntityBean beanHelper) throws EJBException, DuplicateKeyException
	{
        AmbryUpdateRequest updateReq = null;
        AmbryDataSource beanDataSource = null;
        try {
			AmbryDataSet beanDataSet = getAmbryDataSet("EJBBeanDataset");

			beanDataSource = new AmbryDataSource(beanDataSet, AmbryThread.getCurrentSession());
			beanDataSource.setDataRowFactory(new AmbryDataRowFactory(getUser(),
					beanDataSource.getBandDescriptor()));

	        updateReq = (AmbryUpdateRequest) beanDataSource.prepareUpdateRequest();
			updateReq.insertRow(beanDataSource, beanHelper.m_row);
			// The result is the first modified row, holding the values the update layer returned,
			// or null when none came back.
			Enumeration modRows = updateReq.executeAllUpdates();

		    AgiDataRow modRow = null;
		    if (modRows.hasMoreElements()) {
		        modRow = (AgiDataRow) modRows.nextElement();
		    }

			return modRow;
	    }
        catch(AgoSystemDatabaseException ax) {
            //is the exception caused by duplicate key or real SQL stuff?
            //if the pk type is an autoinc, then the problem is a real SQL error
            try {
                // With an auto-increment key a clash cannot be a duplicate, so the key is only
                // looked up when the key is not auto-increment.
                if(!checkAutoIncrementInPK()) {
                    // An existing row with the same key turns the failure into
                    // DuplicateKeyException, which the later catch clauses do not intercept.
                    if(checkIfPKExists(beanHelper)) {
                        throw new DuplicateKeyException(m_IC.buildMessage(EJBRsrc.ERR_BEAN_ALREADY_EXISTS, m_beanClassName, null));
                    }
                }
            }
            catch(AgoApiException ax1) {
            }
            catch(RemoteException rx) {
            }
        	throw new EJBException(new CreateException(ax.getMessage()));
        }
		catch (AgoApiException ax) {
            // Missing required data is reported as CreateException; other API and remote errors go
            // to the home's handler.
            if(ax instanceof AgoMissingDataException) {
        		throw new EJBException(new CreateException(ax.getMessage()));
            }
		    return m_home.handleSystemExceptions(ax);
        }
	  	catch (RemoteException ex) {
    	    return m_home.handleSystemExceptions(ex);
      	}
		finally {
			// The update request is closed before the data source it was prepared from.
			if (updateReq != null) {
   		     	updateReq.close();
        	}

			if (beanDataSource != null) {
				beanDataSource.close();
			}
		}
	}

	public Object update(AgoEJBEntityBean beanHelper, AgiDataRow newRow) throws EJBException
	{
        AmbryUpdateRequest updateReq = null;
        AmbryDataSource beanDataSource = null;
        try {
			AmbryDataSet beanDataSet = getAmbryDataSet("EJBBeanDataset");

			beanDataSource = new AmbryDataSource(beanDataSet, AmbryThread.getCurrentSession());
			beanDataSource.setDataRowFactory(new AmbryDataRowFactory(getUser(),
					beanDataSource.getBandDescriptor()));

	        updateReq = (AmbryUpdateRequest) beanDataSource.prepareUpdateRequest();
			// The bean's current row and newRow are both passed, so the update layer can locate
			// the stored row and apply the new values.
			updateReq.updateRow(beanDataSource, beanHelper.m_row, newRow);
			Enumeration modRows = updateReq.executeAllUpdates();

		    AgiDataRow modRow = null;
		    if (modRows.hasMoreElements()) {
		        modRow = (AgiDataRow) modRows.nextElement();
		    }

			return modRow;
	    }
		catch (AgoApiException ax) {
            // Database, missing-data and concurrency errors all mean the stored row could not be
            // matched, so each is reported as ObjectNotFoundException.
            if(
                (ax instanceof AgoSystemDatabaseException)||
                (ax instanceof AgoMissingDataException) ||
                (ax instanceof AgoDataConcurrencyException)) {
        		throw new EJBException(new ObjectNotFoundException(ax.getMessage()));
            }
		    // Unlike insert, update and delete send other errors to the EJB object's handler
		    // rather than the home's.
		    return m_home.m_ejbObjectImpl.handleSystemExceptions(ax);
        }
	  	catch (RemoteException ex) {
    	    return m_home.m_ejbObjectImpl.handleSystemExceptions(ex);
      	}
		finally {
			if (updateReq != null) {
   		     	updateReq.close();
        	}

			if (beanDataSource != null) {
				beanDataSource.close();
			}
		}
	}



	public Object delete(AgoEJBEntityBean beanHelper) throws EJBException
	{
        AmbryUpdateRequest updateReq = null;
        AmbryDataSource beanDataSource = null;
        try {
			AmbryDataSet beanDataSet = getAmbryDataSet("EJBBeanDataset");

			// No row factory is set because delete reads no rows back; it always returns null on
			// success.
			beanDataSource = new AmbryDataSource(beanDataSet, AmbryThread.getCurrentSession());

	        updateReq = (AmbryUpdateRequest) beanDataSource.prepareUpdateRequest();
			updateReq.deleteRow(beanDataSource, beanHelper.m_row);
			updateReq.executeAllUpdates();

			return null;
	    }
		catch (AgoApiException ax) {
            // Database and concurrency errors become RemoveException; missing-data errors go to
            // the handler instead.
            if(ax instanceof AgoSystemDatabaseException ||
               ax instanceof  AgoDataConcurrencyException) {
            		throw new EJBException(new RemoveException(ax.getMessage()));
            }
		    return m_home.m_ejbObjectImpl.handleSystemExceptions(ax);
       	}
	  	catch (RemoteException ex) {
    	    return m_home.m_ejbObjectImpl.handleSystemExceptions(ex);
      	}
		finally {
			if (updateReq != null) {
   		     	updateReq.close();
        	}

			if (beanDataSource != null) {
				beanDataSource.close();
			}
		}
	}



	/**
	return a shared AmbryDataSet object
	**/
	private AmbryDataSet getAmbryDataSet(String datasetName) throws RemoteException
	{
        // A null name or one equal to g_null, such as a finder with no dataset defined, raises
        // ERR_FINDER_NOT_DEFINED.
        if(null != datasetName && !g_null.equals(datasetName)) {
    		try {
                // The map belongs to the home, so every data manager sharing that home reuses one
                // AmbryDataSet per name.
                AmbryDataSet beanDataSet = (AmbryDataSet)m_home.m_dataSets.get(datasetName);
                if(null == beanDataSet) {
                    synchronized(m_home.m_dataSets) {
                        // Checked again under the lock so that only one dataset is created for a
                        // name when threads race.
                        beanDataSet = (AmbryDataSet)m_home.m_dataSets.get(datasetName);
                        if(null == beanDataSet) {
                            beanDataSet = new AmbryDataSet(m_webbase, m_info.getDataset(datasetName));
                            m_home.m_dataSets.put(datasetName, beanDataSet);
                        }
                    }
                }
    			return beanDataSet;
    		}
    		catch (AmbryException ex) {
    			// The Ambry error is kept as the cause of the RemoteException.
    			throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_CANNOT_CREATE_DATASET, datasetName, null), ex);
    		}
        }
        else {
            throw new RemoteException(m_IC.getString(EJBRsrc.ERR_FINDER_NOT_DEFINED));
        }
	}

    /*****************************************************************
    checkIfPKExists

    this method implements a simple finder for the purpose of figuring
    out if a duplicate key already exists in the DB
    *****************************************************************/
    private boolean checkIfPKExists(AgoEJBEntityBean beanHelper)
		throws AgoApiException, EJBException
	{
        try {
            // The bean row is reduced to its key columns, and that key row drives the where
            // clause.
            AgiDataRow pkRow = generatePKRow(beanHelper.m_row);
            String whereClause = buildWhereClauseForPK(pkRow);
            AmbryDataSet whereDataSet = getAmbryDataSet("EJBPKeyDataset");

        	// The query reads the key dataset with no order terms, no distinct and a client row
        	// limit of 0.
        	AmbryDataSource dataSource =
            	new AmbryDataSource(
                	whereDataSet,
					getSession(),
					whereClause,
					null,0, false, 0);

	        dataSource.setDataRowFactory(new AmbryDataRowFactory(getUser(), dataSource.getBandDescriptor()));
			try {
				Enumeration rows = dataSource.getNextRows(g_maxReadRows);
				// One batch is enough, because any row found means the key is already stored.
				if(rows != null && rows.hasMoreElements()) {
					return true;
				}
			}
			finally {
		    	dataSource.close();
				// Clearing the reference here is local only; the source is always closed in this
				// block, whether or not rows were found.
				dataSource = null;
			}
        }
        catch (AmbryException ex) {
            throw new EJBException(new FinderException(ex.getMessage()));
        }
	  	catch (RemoteException ex) {
    	    throw new EJBException(new FinderException(ex.getMessage()));
      	}
        catch(AgoTooManyRowsException ex) {
			// Too many matching rows still shows that the key exists.
			return true;
        }
	  	return false;
	}
}
