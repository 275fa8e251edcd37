/*
 * Page control that wraps a data object, runs its data-source query through the page manager and
 * feeds the result into a table data store. notifyPageLoaded must run first: it records the page
 * and initializes the data under the control's name, and invokeQuery and the store methods rely on
 * that page. It emits no HTML and ignores posted values, and cleanup closes the data and drops any
 * error from close.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

public class AgpData extends AgoData implements AgiPageControl, AgiPageCleanup, Serializable
{
   public void setName(String n)
   {
      m_name = n;
   }

   /**
    * Requires a data-source spec and throws without one. An Object[] reply holds metadata at index
    * 0 and the result at index 1; a reply that is not an array is returned as it is. An Exception
    * reply in either form is thrown.
    */
   public Serializable invokeQuery(Serializable param) throws Exception
   {
      String busObjSpec = getDataSource();
      if(busObjSpec == null)
         throw new AgoUnrecoverableSystemException(null, PageRsrc.getIC(), PageRsrc.NO_DATA_SOURCE_OBJECT, m_name, null);

      AgiPageManager sess = m_page.getPageManager();
      String dbname = m_page.getDatabase();
      Object o = sess.invokeDataSourceObject(dbname, busObjSpec, param);

      Serializable result = (Serializable)o;
      if(o != null && o instanceof Object[])
      {
         Object[] o2 = (Object[])o;
         result = (Serializable)o2[1];
         if(result instanceof Exception)
         {
            throw (Exception) result;
         }
         else
         {
            AgMetaData dataSource = (AgMetaData)o2[0];
            // The metadata is named after this control before it builds or refreshes the store.
            dataSource.setValue("Name", m_name);
            AgpPage topLevel = m_page;
            AgpPage pf;
            // Walks up the parent pages so the child hierarchy is built from the top-level page.
            while((pf = topLevel.getParentPage()) != null)
               topLevel = pf;

            try
            {
               setInvokedQuery();
               TableDataStore tds = getTableDataStore();
               // With no store yet, one is built under the top-level page; otherwise the existing
               // store is re-initialized with the new metadata.
               if(tds == null)
               {
                  TableDataStore.initChildHierarchy(topLevel, (TableDataStoreUser)this, m_name, (AgiDataSource)dataSource);
               }
               else
               {
                  tds.reInit(dataSource);
               }                             
            }
            catch(AgoException e)
            {
               throw new AgoUnrecoverableSystemException(e,null);
            }

            return result;
         }
      }

      if(result instanceof Exception)
         throw (Exception) result;

      return result;
   }

   public String getPrefix()
   {
      return "agpData";
   }

   public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp)
   {
      m_page = page;

      init(m_name, m_page, null);
      return 0;
   }

   public void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp)
   {
   }

   public void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp)
   {
   }

   public void generateHTML(String namespace, PrintWriter writer) throws IOException
   {
   }

   public AgiPageSubmitProcessor notifyPostValue(String name, String value)
   {
      return null;
   }
   
   public AgiPageSubmitProcessor notifyPostValues(String name, String[] values)
   {
      return null;
   }

   /**
    * Initializes the table data store and applies the page's locale and time zone to it.
    */
   public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix)
   throws AgoException
   {
      super.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
      TableDataStore tds = getTableDataStore();
      if(tds != null)
      {
         tds.setConversionLocale(m_page.getLocale());
         tds.setConversionTimeZoneID(m_page.getTimeZoneID());
      }
   }

   public String getTableDataStoreName()
   {
      return m_name;
   }

   /**
    * invokeQuery already passes the page's database to the data source call, so the store gets a
    * database of its own only when no data source spec is set.
    */
   public String getTableDataStoreDatabase()
   {
      if(getDataSource() != null)
         return null;
      else
         return m_page.getDatabase();
   }


   public void cleanup()
   {
      try
      {
         close();
      }
      catch(AgoException e)
      {
      }
   }

   static final long serialVersionUID = -149012370506333025l;
   /**
    * Both fields are transient, so after deserialization they stay null until notifyPageLoaded and
    * setName set them again.
    */
   protected transient AgpPage m_page;
   protected transient String m_name;
}
