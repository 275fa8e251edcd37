/*
 * Acts as a page's primary record cursor over its table data store. Each navigation, edit and
 * update call goes to a proxy data object when there is one, and otherwise runs locally. Before a
 * local move or edit, the page is validated through its data manager; the call is refused when
 * validation fails or throws. The data mode set before initTableDataStore decides whether the
 * store starts with a new blank row, an automatic first query, or find mode. rowQuery turns a map
 * of property values into a query string and runs it, and the private m_validRecord flag decides
 * whether validation has anything to check.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiRowQuery;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class  AgpDataPrimary
        extends AgpData
        implements  AgiRowQuery
{
    /**
     * The page is stored before super.init because super.init is handed m_page; expression use is
     * then switched off for this data object.
     */
    public AgpDataPrimary(AgpPage  page)
    {
        m_page = page;
        super.init(null, m_page, null);
        setUseExpressions(false);
    }
    
    
    /**
     * initTableDataStore acts only on 1 (append), 2 (find) and 3 (cursor), so this must be called
     * before it to take effect.
     */
    public void setDataMode(int  mode)
    {
        m_dataMode = mode;
    }
    
     // If set true, automatically executes query to get first record when page
     //   loaded into cursor mode (non-append mode)
    public void  setAutomaticQuery(boolean  autoQuery)
    {
        m_autoQuery = autoQuery;
    }
    
    /**
     * Naming any property enables data access; until then getPropertyName, getPropertyIndex and
     * getPropertyCount report null, -1 and 0, and refreshRows does nothing.
     */
    public void setPropertyName(int  index, String  name)
    {
        m_dataAccessAllowed = true;
        super.setPropertyName(index, name);
    }
    
    public boolean usingTableDataStore()
    {
        return m_dataAccessAllowed;
    }
    
    public  void initTableDataStore(TableDataStoreUser  topLevel, 
                       AgiDataSource  dataSource,  String  rowKeyPrefix)
                                throws  AgoException
    {
        // The base class sets up the store first, and only then is the data mode applied to it.
        super.initTableDataStore(topLevel, dataSource, rowKeyPrefix); 
        
        // Mode 1: append, mode 3: cursor, mode 2: find
        if (m_dataAccessAllowed  &&  
                  m_dataMode == 1)
        {
            
            // In append mode the store becomes insert-only and a blank row is added through
            // insertAfter, which takes the same proxy and validation path as any other insert; any
            // failure is rewrapped as an AgoException with an empty message.
            getTableDataStore().insertOnly(true);
            
            try
            {
                insertAfter();
            }
            catch  (Exception  exx)
            {
                throw new AgoException(exx, "");
            }
        }
        
        else if (m_dataAccessAllowed  &&  
                      m_dataMode == 3  &&
                      m_autoQuery)
        {
            // super.gotoFirst is called directly, so neither the proxy nor page validation is
            // consulted; the result records whether a first row was found.
            m_validRecord = super.gotoFirst();
        }
        else if (m_dataMode == 2)
        {
            // Find mode starts the data manager's find even when data access is not yet allowed,
            // unlike the append and cursor branches.
            m_page.agDataMgr.beginFind();
        }
    }
    
    public  void  updateTransactionally(AgpData[]  dataObjects)
                throws  
                    AgoSecurityException,
                    AgoTransientSystemException,
                    AgoUnrecoverableSystemException,
                    AgoInvalidDataException,
                    AgoMissingDataException,
                    AgoDataConcurrencyException
    {
        // Hands the whole array to the static TableDataStore helper, without this object's proxy,
        // mode or validation.
        TableDataStore.updateTransactionally
                     (dataObjects);
    }
    
    /**
     * The outcome is stored in m_validRecord, which decides whether the next validation runs; when
     * a proxy takes the call the flag keeps its earlier value.
     */
    public boolean gotoFirst()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoFirst();
        
        if  (! validatePage_NT())
            return  false;
        
        m_validRecord = super.gotoFirst();
        
        return  m_validRecord;
    }
    
    public boolean gotoLast()
                              throws  AgoSecurityException, 
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoLast();
        
        if  (! validatePage_NT())
            return  false;
        
        m_validRecord = super.gotoLast();
        
        return  m_validRecord;
    }
    
    /**
     * Unlike gotoFirst and gotoLast, the result is not stored in m_validRecord, so the flag keeps
     * its earlier value after stepping forward or back.
     */
    public boolean gotoNext()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoNext();
        
        if  (! validatePage_NT())
            return  false;
        
		return super.gotoNext();
    }
    
    public boolean gotoPrevious()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoPrevious();
        
        if  (! validatePage_NT())
            return  false;
        
        return  super.gotoPrevious();
    }
    
    /**
     * These queries do not move the cursor and so run without page validation.
     */
    public boolean allowsChildren()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.allowsChildren();
        
        return  super.allowsChildren();
    }

    public boolean hasChildren()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.hasChildren();
        
        return  super.hasChildren();
    }

    public boolean gotoChild()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoChild();
        
        if (! validatePage_NT())
            return  false;
        
        return  super.gotoChild();
    }

    public boolean gotoParent()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoParent();
        
        if  (! validatePage_NT())
            return  false;
        
        return  super.gotoParent();
    }

    public boolean gotoRoot()
                              throws  AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.gotoRoot();
        
        if  (! validatePage_NT())
            return  false;
        
        return  super.gotoRoot();
    }
    
    /**
     * Deletion skips page validation and leaves m_validRecord unchanged.
     */
    public  void  delete()
    {
        AgpData proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.delete();
            return;
        }
        
        super.delete();
    }
    
    public void insertBefore()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.insertBefore();
            return;
        }
        
        if  (! validatePage_NT())
            return;
        
        // After a local insert the new row counts as a valid record, so the next validated call
        // runs validateAll on it.
        super.insertBefore();
        
        m_validRecord = true;
    }
    
    public void insertAfter()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.insertAfter();
            return;
        }
        
        if  (! validatePage_NT())
            return;
        
        super.insertAfter();
        
        m_validRecord = true;
    }
    
    public void appendChild()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.appendChild();
            return;
        }
        
        if  (! validatePage_NT())
            return;
        
        super.appendChild();
        
        m_validRecord = true;
    }
    
    public void makePrimaryVersion()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.makePrimaryVersion();
            return;
        }
        
        if  (! validatePage_NT())
            return;
        
        // Validated like a move, but m_validRecord is left as it was.
        super.makePrimaryVersion();
    }
    
    public  String  getPropertyName(int  colnum)
    {
        if  (! m_dataAccessAllowed)
            return null;
        
        return  super.getPropertyName(colnum);
    }
    
    public int getPropertyIndex(String  name)
    {
        if  (! m_dataAccessAllowed)
            return -1;
        
        return  super.getPropertyIndex(name);
    }
    
    public int  getPropertyCount()
    {
        if	(!m_dataAccessAllowed)
        {
            return	0;
        }
        
        return	super.getPropertyCount();
    }
    
    public boolean haveRowsChanged()
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
            return  proxy.haveRowsChanged();
        
        // Dirty state is asked of the store for the whole page, not for this object alone.
        return  TableDataStore.isDataStoreDirty
                                (m_page);
    }
    
    public void updateRows()
                              throws  
                                AgoSecurityException,
                                AgoTransientSystemException,
                                AgoUnrecoverableSystemException,
                                AgoInvalidDataException,
                                AgoMissingDataException,
                                AgoDataConcurrencyException

    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.updateRows();
            return;
        }
        
        // Rows are written only after the page validates; a failed or throwing validation skips
        // the write with no exception.
        if  (! validatePage_NT())
            return;
        
        TableDataStore.update(m_page);
    }
    
    public  void  refreshRows()
                               throws  
                                  AgoSecurityException,
                                  AgoTransientSystemException,
                                  AgoUnrecoverableSystemException
    {
        AgpData  proxy;
        
        proxy = getDataProxy();
        
        if  (proxy != null)
        {
            proxy.refreshRows();
            return;
        }
        
        // Refresh skips page validation and depends only on data access being allowed.
        if  (! m_dataAccessAllowed)
            return;
        
        // m_inRefresh is true on the page only while TableDataStore.refresh runs.
        m_page.m_inRefresh = true;
        TableDataStore.refresh(m_page);
        m_page.m_inRefresh = false;
        
        // After reloading, the cursor returns to the first row through the base class without
        // validation, and m_validRecord records whether one exists.
        m_validRecord = super.gotoFirst();
        
        return;
    }
    
    public boolean  validatePage()
                                   throws Exception
    {
        // With no current record there is nothing to check, so validation passes; otherwise the
        // data manager's validateAll decides.
        if  (! m_validRecord)
            return  true;
        
        if (! m_page.agDataMgr.validateAll())
            return  false;
        
        return  true;
    }
    
    /**
     * Lets callers that declare no Exception use validatePage: any exception counts as a failed
     * validation and yields false.
     */
    private boolean validatePage_NT()
    {
        try
        {
            return  validatePage();
        }
        catch (Exception ex)
        {
            return  false;
        }
    }
    
    /**
     * Each map entry becomes one parenthesised term named after its property, and the terms are
     * joined with and; for example, {name="Sm", age=30} on a text and a numeric column gives (name
     * like "Sm%") and (age=30), with term order following the Hashtable enumeration.
     */
    public boolean  rowQuery(Hashtable  propertyValues)
                                throws  
                                  AgoSecurityException, 
                                  AgoTransientSystemException,
                                  AgoUnrecoverableSystemException
    {
        Enumeration  e;
        Object  newValue;
        String  prop;
        String  query;
        char  type;
        String  val;
        String  term;
        int  index;
        
        query = null;
        
        e = propertyValues.keys();
        
        while  (e.hasMoreElements())
        {
            prop = (String) e.nextElement();
            newValue = propertyValues.get(prop);
            
            index = getPropertyIndex(prop);
            // A key that is not a known property aborts the whole query as unrecoverable.
            if  (index < 0)
                throw  new AgoUnrecoverableSystemException(null);
            
            try
            {
                type = getTableDataStore().getColumnType
										(index);
            }
            catch (AgoException  exx)
            {
                // The three exception types this method declares are rethrown as themselves; any
                // other AgoException is wrapped as unrecoverable.
                if  (exx instanceof  AgoSecurityException)
                    throw (AgoSecurityException) exx;
                
                if  (exx instanceof  AgoTransientSystemException)
                    throw (AgoTransientSystemException) exx;
                
                if  (exx instanceof  AgoUnrecoverableSystemException)
                    throw (AgoUnrecoverableSystemException) exx;
                
                throw new AgoUnrecoverableSystemException(exx, null);
            }
            
			Locale locale = m_page.getLocale();
			String zoneStr = m_page.getTimeZoneID();
			// The raw value is converted to the column's type using the page's locale and time
			// zone before it is formatted.
			newValue = AgConvert.toType(newValue, type, locale, zoneStr);
			val = null;
			// The three date and time type codes are formatted with Date.toString, relying on
			// toType returning a java.util.Date for them; every other type is formatted in US
			// locale, independent of the page locale.
			if (type != 'D' && type != 't' && type != 'T')
				val = AgConvert.toString(newValue, java.util.Locale.US);
			else
				val = ((Date)newValue).toString(); // (javasoft syntax)
            // A property whose formatted value is empty adds no term, so it does not restrict the
            // query.
            if  (StringMisc.isEmpty(val))
                continue;
            
			term = prop;
			if  (newValue instanceof String)
            {
				// Text matches as a prefix: the escaped value is put in double quotes with a
				// trailing %.
				term = term + " like \"" + StringMisc.javaEscape(val) + "%\"";
			}
            else if	(newValue instanceof Number)
            {
				term = term + "=" + val;
			}
            else if	(newValue instanceof Boolean)
            {
                term = term + "=" + val;
            }
            else	if	((newValue instanceof java.sql.Date) ||
                         (newValue instanceof Time) ||
                        (newValue instanceof Timestamp) )
            {
				// Date, time and timestamp values are compared for equality as double-quoted
				// strings.
				term = term + "=" + "\"" + val + "\"";
            }
            else
            {
                // A converted value of any other type cannot be put into a term and aborts the
                // query.
                throw  new AgoUnrecoverableSystemException(null);
            }
			// The first term opens the query; each later one is appended with and.
			if  (query == null)
			{
				query = "(" + term + ")";
			}
            else
            {
				query = query + " and (" + term + ")";
			}
		}
		// Reset before querying; the method returns m_validRecord as it stands after
		// internalQuery, and if every value was empty, query is still null when passed on.
		m_validRecord = false;
        internalQuery(query);
        
        return  m_validRecord;
    }
    
    /**
     * An explicitly set proxy wins; otherwise the proxy is worked out again on each call and is
     * the parent page's agData when shouldProxy allows it, or null when there is no parent page.
     */
    public AgpData  getDataProxy()
    {
		if (m_dataProxy != null)
			return m_dataProxy;
		
        if  (shouldProxy(m_page))
        {
            AgpPage  p;
            p = m_page.getParentPage();
            return  (p != null ? p.agData : null);
        }
        return  null;
    }

    public void     setDataProxy(AgpData  proxy)
    {
        m_dataProxy = proxy;
    }

    private boolean shouldProxy(AgpPage  page)
    {
        boolean  bProxy;
        
        // Proxying needs the binding manager's consent and then a check of each child control: a
        // nested page must qualify in turn, while a view panel or any data object other than the
        // page's own agData rules it out, ending the loop.
        bProxy = page.getAgoBindingManager().mustProxy(this);
        if  (bProxy)  // May be more to it... check children
        {
            AgiPageControl  []  controls;
            controls = page.getControls();
            for  (int  i = 0;  bProxy  &&  i < controls.length;  i++)
                if  (controls [i] instanceof AgpPage)
                    bProxy = shouldProxy((AgpPage)controls [i]);
                else if  (controls [i] instanceof AgpViewPanel)
                    bProxy = false;
                else if  (controls [i] instanceof AgpData  &&
                                              controls[i] != page.agData)
                    bProxy = false;
        }
        return  bProxy;
    }
    
    /**
     * The default 0 matches none of the modes handled in initTableDataStore.
     */
    private transient int        m_dataMode = 0;
    private transient boolean    m_dataAccessAllowed;	
											// False until data store access is allowed
    private transient boolean    m_validRecord;
    /**
     * Set through setDataProxy; when non-null it replaces the computed proxy in getDataProxy.
     */
    private transient AgpData 		m_dataProxy;
		private transient boolean 		m_autoQuery = true; // When true, the first record is queried automatically in cursor mode
}
