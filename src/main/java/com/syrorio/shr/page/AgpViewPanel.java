/*
 * Renders the rows of a row cursor as an HTML table: a header block row is written once, then the
 * data row blocks are repeated for each row of the current page, and posted form values are mapped
 * back to the row they came from. The cursor is either the internal AgpData built in the
 * constructor or an external one given to setDataProvider, and m_dataRowOffset counts how far the
 * cursor sits below the top row of the page. notifyPageLoaded reads the size and scrolling
 * properties and builds the scroll helper. Each render calls generateContainerBeginHTML, then
 * nextBlock with generateBlockBeginHTML and generateBlockEndHTML for each block, then
 * generateContainerEndHTML. On submit, handlePostValue decodes row-prefixed names and collects
 * submit processors, which notifySubmit then runs at the same row; as a servlet the view also
 * serves the scroll button images.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.event.AgoRowCursorSupport;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetEventProducer;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

   public class AgpViewPanel
        extends AgpContainer
        implements TableDataStoreUser, AgiRowCursor,
                   AgiRowSetManager, AgiRowSetListener,
                   AgiPageSubmitProcessor, Servlet
{
   /**
    * Fixed serialization id, so serialized forms stay compatible while the class changes.
    */
   static final long serialVersionUID = 7193741960942537978L;
   /**
    * Index of the first block in a block row; m_CurrentColumn returns to it at the start of every
    * table row.
    */
   static final int FIRSTCOLUMN = 0;
   static final int DEFAULT_PAGEROWCOUNT = 1000;
   static final int DEFAULT_ROWHEIGHT = 22;

   /** Constructor **/
   public AgpViewPanel()
   {
      // Starts with an internal AgpData as its source, which tells the data object to use this
      // view as its query navigator; setDataProvider can later swap in an external cursor.
      m_dataRow = new AgpData();
      ((AgoData)m_dataRow).setQueryNavigator(this);
      m_internalDataSource = true;
      m_dataRowOffset = 0;
      // Registers for row-set events so rowPreDelete and rowDeleted can move the page when the
      // current row is deleted.
      listenTo(m_dataRow);
   }

   /**
    * destroy -- tells the servlet to terminate
    * This method does nothing.
    */
   public void destroy(){}

   /**
    * getServletConfig -- returns the config passed to init
    */
   public ServletConfig getServletConfig(){return m_servletconfig;}

   /**
    * getServletInfo -- returns the view name
    */
   public String getServletInfo(){return m_name;}

   /**
    * init -- remembers the servlet config
    */
   public void init(ServletConfig servletconfig)
      {
         // Only stores the config, which getServletConfig hands back; the view needs no other
         // servlet setup.
         m_servletconfig = servletconfig;
      }

   /**
    * service -- hands the request to the scroll helper
    */
   public synchronized void service(ServletRequest request, ServletResponse response)
      throws ServletException, IOException
   {
      // The scroll helper is only created when scrolling is enabled, so this delegation needs
      // notifyPageLoaded or generateContainerBeginHTML to have built it first.
      m_ScrollHelper.doService((HttpServletRequest) request, (HttpServletResponse) response);
   }

   /**
    * doService -- serves the scroll button images
    */
   public synchronized void doService(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      response.setHeader("pragma", "");
      response.setHeader("cache-control", "");
      // getDateHeader returns -1 when the header is absent, and -1 is below the fixed image date,
      // so a first request always gets the bytes.
      long user_agent_time = request.getDateHeader("if-modified-since");
      if (user_agent_time >= m_imagedate)
      {
         // The images never change after m_imagedate, so any copy the browser dated at or after it
         // is current and no body is sent.
         response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
      }
      else
      {
         String pinfo = request.getPathInfo();
         response.setContentType("image/jpeg");
         OutputStream out = response.getOutputStream();
         // The image is chosen by the last character of the path info: 'U' gives the up arrow, 'T'
         // the thumb, and any other character the down arrow; for "/scrollU" this is 'U'.
         int len = pinfo.length();
         int ch = pinfo.charAt(len-1); 
         out.write(getImage((char)ch)); 
         response.setDateHeader("last-modified", m_imagedate);
         response.setStatus(HttpServletResponse.SC_OK);
      }
   }

   /**
    * Modification date and cached bytes of the scroll images
    */
   private transient static long m_imagedate = (new GregorianCalendar(1998, Calendar.OCTOBER, 23)).getTime().getTime();
   /**
    * Image bytes are cached in static fields, so all views share one copy, loaded on the first
    * request for each image.
    */
   private transient static byte[] g_scrollUp;
   private transient static byte[] g_scrollDn;
   private transient static byte[] g_scrollThumb;
   /**
    * Created on the first addAgiRowCursorListener call; fireCursorChanged skips notification while
    * it is null.
    */
   private transient AgoRowCursorSupport m_rcsupport;
   /**
    * Created on the first addAgiHTMLViewListener call; holds listeners that are told when each
    * data row starts.
    */
   private transient Vector m_viewListeners;

   /**
    * getImage - utility function
    */
   private byte[] getImage(char imagename)
      throws IOException
   {
      // The resource manager supplies the class base path that loadRsrc prefixes to each image
      // file name.
      AgoRsrcMgr mgr = PageRsrc.getIC();
      if (imagename == 'U')
      {
         // Loaded lazily: the first request reads the resource and every later request reuses the
         // cached array.
         if (g_scrollUp == null)
            g_scrollUp  = loadRsrc(mgr, "scrollup.jpg");
          return g_scrollUp;
      }
      else if (imagename == 'T')
      {
         if (g_scrollThumb == null)
            g_scrollThumb  = loadRsrc(mgr, "scrollthumb.jpg");
          return g_scrollThumb;
      }
      else
         {
         if (g_scrollDn == null)
            g_scrollDn  = loadRsrc(mgr, "scrolldown.jpg");
          return g_scrollDn;
         }
   }


   /**
    * loadRsrc -- utility function to help input scrolling images
    */
   private byte[] loadRsrc(AgoRsrcMgr mgr, String rsrcname)
      throws IOException
   {
      // Builds the resource path from the manager's class base and loads it through this class's
      // class loader.
      String fullname = mgr.getClassBase() + rsrcname;
      InputStream in = AgoRsrcMgr.getResourceAsStream(getClass().getClassLoader(), fullname);
      // ByteBufferOutputStream is built from the input stream, and its toByteArray result becomes
      // the bytes that doService writes.
      ByteBufferOutputStream bout = new ByteBufferOutputStream(in);
      return bout.toByteArray();
   }



   /**
    * listenTo -- helps us listen to another control
    */
   private void listenTo(AgiRowCursor rc)
   {
      // AgoData sources accept the listener directly; any other cursor is reached through its
      // row-set event producer.
      if (rc instanceof AgoData)
      {
         ((AgoData)rc).addAgiRowSetListener(this);
      }
      else
      {
         rc.getRowSetEventProducer().addAgiRowSetListener(this);
      }
   }
   /**
    * unListenTo -- helps us stop listening to another control
    */
   private void unListenTo(AgiRowCursor rc)
   {
      // Mirrors listenTo, so a listener added by one path is removed by the same path.
      if (rc instanceof AgoData)
      {
         ((AgoData)rc).removeAgiRowSetListener(this);
      }
      else
      {
         rc.getRowSetEventProducer().removeAgiRowSetListener(this);
      }
   }

   /**
    * getPrefix
    */
   public String getPrefix()
   {
      // Prefix this control reports for itself; it is fixed for every view.
      return "View";
   }

   /**
    * getFunctionNames
    */
   public String[] getFunctionNames()
   {
      // Returns null when scrolling is off, because the functions come only from the scroll
      // helper.
      if (m_ScrollHelper != null)
         return m_ScrollHelper.getFunctionNames();
      else
         return null;
   }
   /**
    * generateFunction
    */
   public void generateFunction(String func, Writer writer)
      throws IOException
   {
      // Needs the scroll helper, so this is only valid when getFunctionNames returned names.
      m_ScrollHelper.generateFunction(func, writer);
   }

   /**
    * setAutomaticQuery
    */
   public void setAutomaticQuery(boolean auto)
   {
      // Ignored for external sources, since only the internal AgpData has this setting.
      if (m_internalDataSource)
        ((AgoData) m_dataRow).setAutomaticQuery(auto);
   }

   /**
    * getPageRowCount
    */
   public int getPageRowCount()
   {
      return getIntProperty("$PAGEROWCOUNT");
   }
   /**
    * getPageRowLimit
    */
   private final int getPageRowLimit()
   {
      // When row limiting is off, a large fixed count is returned in place of the page row count,
      // so every loop bounded by it runs until the cursor has no more rows.
      if (!getLimitRowCount())
      {
         return 16777215;
      }
      else
         return getPageRowCount();
   }

   /**
    * setPageRowCount
    */
   public void setPageRowCount(int rowcount)
   {
      // fillPage runs right away so the page top moves up if the new size would leave the page
      // short near the end of the rows.
      setIntProperty("$PAGEROWCOUNT", rowcount);
      fillPage();
   }
   /**
    * getOverlapRowCount
    */
   public int getOverlapRowCount()
   {
      return getIntProperty("$OVERLAPROWCOUNT");
   }
   /**
    * setOverlapRowCount
    */
   public void setOverlapRowCount(int rowcount)
   {
      // Stored only as a property; m_OverlapRowCount, which the page scroll methods read, is
      // refreshed from it in generateContainerBeginHTML.
      setIntProperty("$OVERLAPROWCOUNT", rowcount);
   }
   /**
    * getLimitRowCount
    */
   public boolean getLimitRowCount()
   {
      return getBoolProperty("$LIMITROWCOUNT");
   }
   /**
    * setLimitRowCount
    */
   public void setLimitRowCount(boolean limitrowcount)
   {
      // Scrolling also depends on this flag, because notifyPageLoaded and
      // generateContainerBeginHTML turn m_ScrollingEnabled off when it is false.
      setBoolProperty("$LIMITROWCOUNT", limitrowcount);
   }

   /**
    * getEnableScrolling
    */
   public boolean getEnableScrolling()
   {
      return getBoolProperty("$SCROLLING");
   }
   /**
    * setEnableScrolling
    */
   public void setEnableScrolling(boolean scrolling)
   {
      setBoolProperty("$SCROLLING", scrolling);
      // The field is set at once here, but notifyPageLoaded and generateContainerBeginHTML
      // recompute it from the properties, so the property is what lasts.
      m_ScrollingEnabled = scrolling;
   }

   /**
    * getEnableSmoothScrolling
    */
   public boolean getEnableSmoothScrolling()
   {
      return getBoolProperty("$SMOOTHSCROLLING");
   }
   /**
    * setEnableSmoothScrolling
    */
   public void setEnableSmoothScrolling(boolean smooth)
   {
      setBoolProperty("$SMOOTHSCROLLING", smooth);
   }

   /**
    * setName
    */
   public void setName(String name)
   {
      m_name = name;
   }

   /**
    * Both the root and the current cursor are fresh copies of the data source's cursor, so callers
    * cannot move the view's own position.
    */
   public AgiRowCursor getRootRowCursor()
   {
      return copy();
   }

   public AgiRowCursor getCurrentRowCursor()
   {
      return copy();
   }

   /**
    * setDataProvider
    */
   public void setDataProvider(AgiRowCursor provider)
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      // set the new data provider and start paying attention to it
      unListenTo(m_dataRow);
      // The old source is unlistened first, so row-set events from it no longer reach this view.
      m_dataRow = provider;
      m_internalDataSource = false;
      // m_validDataRow records whether the new source has any row; rendering stops after the
      // header when it is false.
      m_validDataRow = m_dataRow.gotoFirst();
      m_dataRowOffset = 0;
      // Asks the page to sort posted parameters once an external provider is in place.
      m_Page.setSortPostedParameters(true);
      listenTo(m_dataRow);
   }

   /**
    * setDataSource
    */
   public void setDataSource(String dsoName)
   {
        if (m_internalDataSource)
          ((AgpData) m_dataRow).setDataSource(dsoName);
   }

   /**
    * invokeQuery
    */
   public Serializable invokeQuery(Serializable param)
      throws Exception
   {
      // Only the internal AgpData can run a query here; with an external source this always
      // throws.
      if (!m_internalDataSource)
        throw new Exception("Arrgggggggh!!!");

      Serializable r =  ((AgpData)m_dataRow).invokeQuery(param);
      // After the query the cursor and offset are put back on the first row, so the next render
      // starts at the top.
      m_validDataRow = m_dataRow.gotoFirst();
      m_dataRowOffset = 0;

      return r;
   }

   /**
    * scrollToFirstRow
    */
  public boolean scrollToFirstRow()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      // The offset is reset along with the cursor, because the first row becomes the top of the
      // page.
      m_validDataRow = m_dataRow.gotoFirst();
      m_dataRowOffset = 0;
      return m_validDataRow;
   }
   /**
    * scrollToLastRow
    */
   public boolean scrollToLastRow()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      // Jumps to the last row, then fillPage walks the cursor back so the last page is full; with
      // a page limit of 10 and 25 rows the page top becomes row 16.
      m_validDataRow = m_dataRow.gotoLast();
      if (m_validDataRow)
      {
         fillPage();
      }
      // The offset is reset to 0 after the move, since the cursor now marks the new page top.
      m_dataRowOffset = 0;
      return m_validDataRow;
   }
   /**
    * scrollDownRow
    */
   public boolean scrollDownRow()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
       // Puts the cursor back on the page top before moving, since a render leaves it below the
       // page.
       setDataRowOffset(0);
       try
      {
         // A too-many-rows failure is ignored so the page still gets refilled from wherever the
         // cursor stands.
         m_validDataRow = m_dataRow.gotoNext();
      }
      catch (AgoTooManyRowsException ex)
      {
      }
      // fillPage may pull the top back up near the end, so a step down on the last full page can
      // leave the page where it was.
      return fillPage();
   }
   /**
    * scrollUpRow
    */
   public boolean scrollUpRow()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
       // Returns the source's answer, so false means the page was already at the first row.
       setDataRowOffset(0);
       return m_dataRow.gotoPrevious();
   }
   /**
    * scrollUpPage
    */
   public boolean scrollUpPage()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      setDataRowOffset(0);
      // A page scroll moves the page row count less the overlap; with 10 rows and an overlap of 2
      // it moves 8 rows, keeping 2 rows of the old page visible.
      int rows_to_scroll = getPageRowLimit() - m_OverlapRowCount;
      int i = 0;
      try
      {
         // Moves up as far as possible, stopping at the first row; errors from the source end the
         // move quietly.
         for (; i < rows_to_scroll; i++)
            if (!m_dataRow.gotoPrevious())
            {
               break;
            }
      }
      catch (Exception ex)
      {
         // oh well...
      }
      // probe for a further page above, then move back down
      int up = 0;
      try
      {
         // A second pass of the same length looks for another full page above, so the return value
         // tells the caller whether further page-up scrolling is possible.
         for (; up < rows_to_scroll; up++)
            if (!m_dataRow.gotoPrevious())
            {
               break;
            }
      }
      catch (Exception ex)
      {
         // oh well...
      }
      // Walks back down exactly as many rows as the probe climbed, which returns the cursor to the
      // new page top.
      for (i = 0; i  < up; i++)
      {
         try
         {
            m_dataRow.gotoNext();
         }
         catch (Exception ex)
         {
          // oh well...
         }
      }
      // True only when a whole further page exists above; with 8 rows to scroll and 5 rows above
      // the new top, up is 5 and the result is false.
      return up == rows_to_scroll;
   }
   /**
    * scrollDownPage
    */
   public boolean scrollDownPage()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      setDataRowOffset(0);
      // Uses the same step as scrollUpPage: page row count less the overlap, read from
      // m_OverlapRowCount.
      int rows_to_scroll = getPageRowLimit() - m_OverlapRowCount;
      int i = 0;
      try
      {
         for (; i < rows_to_scroll; i++)
         {
            if (!m_dataRow.gotoNext())
            {
               break;
            }
            // A successful move proves the cursor is on a real row, so later rendering may
            // proceed.
            m_validDataRow = true;
         }
      }
      catch (Exception ex)
      {
         // oh well
      }
      // probe for a further page below, then move back up
      int down = 0;
      try
      {
         // Probes one more page below the new top so the result tells whether another full page
         // follows.
         for (; down < rows_to_scroll; down++)
         {
            if (!m_dataRow.gotoNext())
            {
               break;
            }
         }
      }
      catch (Exception ex)
      {
         // oh well
      }
      // Steps back up as many rows as the probe moved, returning the cursor to the new page top.
      for (i = 0; i < down; i++)
      {
         try
         {
            m_dataRow.gotoPrevious();
         }
         catch (Exception ex)
         {
          // oh well...
         }
      }
      // True only when a whole page of rows lies beyond the new top.
      return down == rows_to_scroll;
   }
   /**
    * fillPage
    */
   private boolean fillPage()
   {
      boolean result = true;
      // With a limit of 10 and the cursor on row 5 of 25, the forward pass reaches row 14 and the
      // back pass returns to row 5; the result is true and the cursor has not moved.
      int rows_to_scroll = getPageRowLimit() - 1;
      int i = 0;
      try
      {
         for (; i < rows_to_scroll; i++)
         {
            if (m_dataRow.gotoNext())
            {
               m_validDataRow = true;
            }
            else
            {
               // Reaching the last row early gives false; with the cursor on row 20 of 25 and a
               // limit of 10, the forward pass stops at row 25 and the back pass of 9 moves the
               // top to row 16.
               result = false;
               break;
            }
         }
      }
      catch (Exception ex)
      {
         // oh well...
         result = false;
      }
      // Steps back the full count even if the forward loop stopped early, so near the end of the
      // rows the page is filled from above; it stops at the first row.
      rows_to_scroll = getPageRowLimit() - 1;
      // Any error from a single backward step is swallowed and the loop tries again, up to the
      // full count.
      for (i = 0; i  < rows_to_scroll; i++)
      {
         try
         {
            if (!m_dataRow.gotoPrevious())
            {
               break;
            }
         }
         catch (Exception ex)
         {
          // oh well...
         }
      }
      return result;
   }
   /**
    * haveRowsChanged
    */
    public boolean haveRowsChanged()
    {
        // Only row-set managers track changes; any other source raises an application exception
        // instead of giving an answer.
        if(m_dataRow instanceof AgiRowSetManager)
            return ((AgiRowSetManager)m_dataRow).haveRowsChanged();
        else
            throw new AgoApplicationException(null);
    }
    /**
     * updateRows
     */
    public void updateRows()
        throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException,
           AgoInvalidDataException,
           AgoMissingDataException,
           AgoDataConcurrencyException
    {
        // Delegates the write to the source, and any data or concurrency exception from it reaches
        // the caller unchanged.
        if(m_dataRow instanceof AgiRowSetManager)
            ((AgiRowSetManager)m_dataRow).updateRows();
        else
            throw new AgoApplicationException(null);
    }
    /**
     * refreshRows
     */
    public void refreshRows()
        throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
    {
        if(m_dataRow instanceof AgiRowSetManager)
        {
            ((AgiRowSetManager)m_dataRow).refreshRows();
            // Only an external source is put back on its first row here; the internal data source
            // is left at the position its refresh gives.
            if (!m_internalDataSource)
            {
                m_validDataRow = m_dataRow.gotoFirst();
                m_dataRowOffset = 0;
            }
        }
        else
            throw new AgoApplicationException(null);
    }

    /**
     * Unlike the other row-set calls, this does nothing when the source is not a manager and
     * swallows every exception from the clear.
     */
    public void clearRows()
       throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
    {
        if(m_dataRow instanceof AgiRowSetManager)
        {
           try
           {
             ((AgiRowSetManager)m_dataRow).clearRows();
           }
           catch(Exception exception) {}
        }
    }

    /**
     * Runs the query on the source with an ordering; external sources are then moved to the first
     * row with the offset reset.
     */
    public void query(String query, String orderBy)
        throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
    {
        if(m_dataRow instanceof AgiRowSetManager)
        {
            ((AgiRowSetManager)m_dataRow).query(query, orderBy);
            if (!m_internalDataSource)
            {
                m_validDataRow = m_dataRow.gotoFirst();
                m_dataRowOffset = 0;
            }
        }
        else
            throw new AgoApplicationException(null);
    }

    /**
     * Same as the two-argument query without an ordering; external sources are repositioned to the
     * first row afterwards.
     */
    public void query(final String query)
        throws AgoSecurityException,
           AgoTransientSystemException,
           AgoUnrecoverableSystemException
    {
        if(m_dataRow instanceof AgiRowSetManager)
        {
            ((AgiRowSetManager)m_dataRow).query(query);
            if (!m_internalDataSource)
            {
                m_validDataRow = m_dataRow.gotoFirst();
                m_dataRowOffset = 0;
            }
        }
        else
            throw new AgoApplicationException(null);
    }

   /**
    * notifyPageLoaded
    */
   public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp)
      throws IOException, ServletException
   {
      // The parent's notification runs first and its flags are kept in the returned value.
      int flags = super.notifyPageLoaded(page, req , resp);

      // The internal data is wired to the page and initialized with this view's name and the
      // page's database; an external source is left as supplied.
      if (m_internalDataSource)
      {
        ((AgpData)m_dataRow).notifyPageLoaded(page, req , resp);
        ((AgoData)m_dataRow).init(m_name, null, getPage().getDatabase());
      }


      // Width and height are kept for the scroll helper, and the HEIGHT property is then removed
      // from the view's own properties.
      m_Height = getIntProperty("HEIGHT");
      m_Width = getIntProperty("WIDTH");
      removeProperty("HEIGHT");
      m_ScrollingEnabled = getEnableScrolling();
      // Scrolling needs a limited page, so it is turned off whenever the row count is not limited.
      if (!getLimitRowCount())
      {
         m_ScrollingEnabled = false;
      }
      m_RowSelectionEnabled = false;
      m_SmoothScrolling = getEnableSmoothScrolling();
      if (m_ScrollingEnabled)
      {
         m_ScrollHelper = new AgpScrollHelper();
         m_ScrollHelper.setViewWidth(m_Width);
         m_ScrollHelper.setViewHeight(m_Height);
         if (m_SmoothScrolling)
         {
            // Smooth scrolling is used only when both the property asks for it and the helper
            // reports that the page supports it.
            if (AgpScrollHelper.supportsSmoothScrolling(page))
            {
               m_ScrollHelper.setSmoothScrolling(true);
            }
         }
         m_ScrollHelper.notifyPageLoaded(page, req, resp);
      }
      // Control registration has to follow the setup above, because it reads the header and data
      // row blocks that the page built.
      initControls();
      // Adds the flags for always getting posted values and for the request-end call, on top of
      // the parent's flags.
      return flags | NOTIFY_POST_VALUE_ALWAYS | NOTIFY_REQUEST_END;
   }
   /**
    * notifyPageRequestBegin
    */
   public void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp)
      throws IOException, ServletException
   {
      super.notifyPageRequestBegin(req,resp);
      // Cleared at the start of each request; only a generateHTML call in this request sets it
      // again.
      m_generatedHTML = false; // the user might turn this on via HTMLGeneration property
   }

   public void generateHTML(String namespace, PrintWriter writer)
      throws IOException, ServletException
   { 
      // Records whether this view wrote HTML in this request, read later by notifyPageRequestEnd.
      m_generatedHTML = getEnableHTMLGeneration();
      super.generateHTML(namespace, writer);
   }

   /**
    * notifyPageRequestEnd
    */
   public void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp)
      throws IOException, ServletException
   {
      super.notifyPageRequestEnd(req,resp);
      // Carries this request's flag into the next one, where handlePostValue uses it to decide
      // whether posted values belong to this view.
      m_generatedHTMLPreviously = m_generatedHTML;
   }

   /**
    * notifyPostValues -- notifies that its values changed and were submitted
    */
   public AgiPageSubmitProcessor notifyPostValues(String name, String[] values)
   throws IOException, ServletException
   {
      return handlePostValue(name, values, true);
   }
   /**
    * notifyPostValue -- notifies that its value changed and was submitted
    */
   public AgiPageSubmitProcessor notifyPostValue(String name, String value)
      throws ServletException, IOException
   {
      return handlePostValue(name, value, false);
   
   }


   /**
    * Dispatches a posted name: a null name triggers unmarked-control processing, "I" names change
    * the selection, "R" names go to a control in a data row, and any other name goes to the scroll
    * helper.
    */
   private AgiPageSubmitProcessor handlePostValue(String name, Object value, boolean isarray)
      throws ServletException, IOException
   {
      // A top-level view ignores posts unless it wrote HTML on the previous request, because the
      // row names only make sense for the page it produced.
      if (m_ParentView == null && !m_generatedHTMLPreviously)
         return null;
      if (name == null)
      {
         // A null name is how the view learns to tell controls that were not posted this time, row
         // by row.
         notifyUnmarkedControls();
         return null;
      }
      if (name.startsWith("I"))
      {
         processSelectionChange(name, (String) value);
      }
      else if (name.startsWith("R"))
      {
         // The row number runs from after the "R" to the first underscore; for "R3_Edit1" the row
         // is 3 and the control name is "Edit1".
         int row = Integer.parseInt(name.substring(1, name.indexOf('_')));
         setDataRowOffset(row);
         // The cursor change is announced for external sources too, so the control receiving the
         // value sees the data of row 3.
         fireCursorChanged(true);
         int i = name.indexOf('_');
         String control_namespace = name.substring(i+1);
         AgiPageSubmitProcessor submitProcessor =
             isarray?
             getPage().notifyPostValues(control_namespace, (String[]) value) :
             getPage().notifyPostValue(control_namespace, (String) value);
         if (submitProcessor != null)
         {
           // The row of the first processor collected is remembered, and notifySubmit returns to
           // that row before running the processors.
           if (m_submitProcessors == null)
           {
             m_submitProcessors = new Vector();
             m_submitRow = row;
           }
           m_submitProcessors.addElement(submitProcessor);
           // Returns this view only for the first processor, so the page registers the view as a
           // submit processor once per request while later ones just join the list.
           if (m_submitProcessors.size() == 1)
           {
              return this;
           }
         }
      }
      else if (m_ScrollHelper != null)
      {
         // Names that are not row names are offered to the scroll helper, which records scroll
         // commands for the next render.
         if (m_ScrollHelper.notifyPostValue(name, (String) value))
            return null;
      }
   return null;
   }



   /**
    * notifySubmit -- passes the submit on to the collected submit processors
    */
   public void notifySubmit()
      throws AgoServletException
   {
      if (m_submitProcessors != null)
      {
        // Returns to the row that produced the first processor so all processors run against its
        // data.
        setDataRowOffset(m_submitRow);
        fireCursorChanged(true);
        Enumeration e = m_submitProcessors.elements();
        while (e.hasMoreElements())
        {
          AgiPageSubmitProcessor psp = (AgiPageSubmitProcessor) e.nextElement();
          psp.notifySubmit();
        }
        // The list is cleared afterwards, so the next request starts collecting afresh and the
        // view can be returned as a processor again.
        m_submitProcessors = null;
      }
   }


   /**
    * processScrollCommand -- 1 scrolls a page up, 2 a page down, 0 means none
    */
   private void processScrollCommand()
   {
      // The helper's last command is reset before scrolling, so a command posted once is carried
      // out only once.
      if (m_ScrollHelper.m_LastCommand == 1)
      {
         m_ScrollHelper.m_LastCommand = 0;
         try
         {
            scrollUpPage();
         }
         catch (Exception ex)
         {
            // oh well...
         }
      }
      else if (m_ScrollHelper.m_LastCommand == 2)
      {
         m_ScrollHelper.m_LastCommand = 0;
         try
         {
            scrollDownPage();
         }
         catch (Exception ex)
         {
            // oh well...
         }
      }
   }

   /**
    * processSelectionChange
    */
   private void processSelectionChange(String name, String value)
   {
      try
      {
         // Drops the leading "I" and the last two characters; for "I3.x" the text "3" selects the
         // row three below the first visible row.
         String indexstr = name.substring(1, name.length()-2);

         int newindex = Integer.valueOf(indexstr).intValue();
         m_SelectedDataRow = m_FirstVisibleDataRow + newindex;
      }
      catch (Exception ex)
      {
         // A badly formed index is printed and the selection stays as it was.
         ex.printStackTrace();
      }
   }

   /**
    * addBlock --
    */
   public void addBlock(AgpBlock block)
   {
      super.addBlock(block);
   }

   /**
    * generateContainerBeginHTML
    */
   public void generateContainerBeginHTML(String container_namespace, PrintWriter writer)
      throws IOException, ServletException
   {
      // Scrolling settings are read again at each render so property changes made since page load
      // take effect.
      m_ScrollingEnabled = getEnableScrolling();
      if (!getLimitRowCount())
         m_ScrollingEnabled = false;
      m_RowSelectionEnabled = false;
      m_SmoothScrolling = getEnableSmoothScrolling();
      m_OverlapRowCount = getOverlapRowCount();
      m_trTag = new AgpTag();
      m_trTag.setTagName("tr");
      // Block and row counters go back to the header row and first column at the start of every
      // render.
      m_CurrentIndex = 0;
      m_CurrentRow = 0;
      m_CurrentColumn = 0;
      // reset the cursor to start processing from the top
      setDataRowOffset(0);
      fireCursorChanged(true);
      // The helper is built here when scrolling was turned on after the page loaded; it is set up
      // the same way as in notifyPageLoaded.
      if (m_ScrollingEnabled && m_ScrollHelper == null)
      {
         m_ScrollHelper = new AgpScrollHelper();
         m_ScrollHelper.setViewWidth(m_Width);
         m_ScrollHelper.setViewHeight(m_Height);
          if (m_SmoothScrolling)
          {
            if (AgpScrollHelper.supportsSmoothScrolling(getPage()))
            {
               m_ScrollHelper.setSmoothScrolling(true);
            }
         }

         // initialize the helper as though the page had just loaded
         m_ScrollHelper.notifyPageLoaded(getPage(), null, null);

      }
      if (m_ScrollingEnabled)
      {
         // Pending scroll commands run before the helper writes its HTML, so the table and scroll
         // bar show the moved page.
         processScrollCommand();
         m_ScrollHelper.generateBeginHTML(container_namespace, writer);
      }
      generateHTML(container_namespace, writer);
      // After rendering the cursor is announced again, as it now sits at the last row written
      // rather than at the page top.
      fireCursorChanged(true);
   }

   /**
    * nextBlock
    */
   public AgpBlock nextBlock()
   {
      // With no valid row the table stops after the header, so an empty source shows only the
      // header row.
      if (m_CurrentRow == 1 && !m_validDataRow)
      {
         return null;
      }
      if (m_CurrentRow == 2 && m_CurrentColumn == FIRSTCOLUMN)
      {
         // just finished header, time for blank
         m_CurrentRow = 3;
      }
      if (m_CurrentRow == 3 && m_CurrentColumn == FIRSTCOLUMN)
      {
         // just finished blank time for row block
         m_CurrentRow = 1;
         if (!m_validDataRow)
            return null;
         // A data row starts by moving the cursor one row down; if no row follows, the table ends.
         boolean did_next = true;
         try
         {
            if (!m_dataRow.gotoNext())
            {
               did_next = false;
            }
            else
            {
               // increment the row cursor here now -- after m_dataRow modified
               m_dataRowOffset += 1;
            }
         }
         catch (AgoTooManyRowsException ex)
         {
            did_next = false;
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
            did_next = false;
         }
         if (!did_next)
         {
            return null;
         }
         // notify internal listeners only; external sources are not simulated here
         fireCursorChanged(false);
         m_CurrentIndex++; 
         // With a limit of 10, the first data row has index 0 and the tenth advance brings the
         // index to 10, so ten data rows are written before this stops.
         if (m_CurrentIndex == getPageRowLimit())
            return null;
      }
      return getBlock(m_CurrentRow, m_CurrentColumn);
   }
   /**
    * generateBlockBeginHTML
    */
   public String generateBlockBeginHTML(
      AgpBlock block,
      String master_namespace,
      String container_namespace,
      PrintWriter writer)
      throws IOException, ServletException
      {
      // The row tag and radio-group reset happen once per table row, at its first block.
      if (m_CurrentColumn == FIRSTCOLUMN)
      {
         if (m_CurrentRow == 1)
         {
            // Listeners run before the row tag is written and their event carries that tag.
            fireRowGenerateBegin();
         }
             
         m_trTag.generateHTML(master_namespace, writer);
         if (m_HashRBGroups != null)
         {
            Iterator rbIter = m_HashRBGroups.values().iterator();
            while (rbIter.hasNext())
            {
               AgpButtonRadio rb = (AgpButtonRadio)rbIter.next();
               // Each radio group restarts per row, so every data row gets its own group state.
               rb.getGroup().beginRequest();
            }
         }

      }
      // Highlighting needs both a matching selected row and row selection turned on.
      if (isSelectedRow() && m_RowSelectionEnabled)
      {
         // before we write out the block -- tweak its bgcolor
         String bgcolor = (String) block.getProperty("BGCOLOR"); // will be null several places
         // The highlight is applied only for this one write and the block's own setting is put
         // back or removed afterwards, so later rows are unaffected.
         block.setProperty("BGCOLOR", "LIGHTSKYBLUE");
         block.generateHTML(master_namespace, writer); 
         if (bgcolor != null)
         {
            // put it back now that it has been output
            block.setProperty("BGCOLOR", bgcolor);
         }
         else
         {
            // nothing was there originally -- remove what we set
            block.removeProperty("BGCOLOR");
         }
      }
      else
      {
         block.generateHTML(master_namespace, writer);
      }
      
      // Controls in this block get a namespace naming the current row; for offset 3 in container
      // "V1" it is "V1R3_", which handlePostValue later splits back into row and name.
      return container_namespace + "R" + m_dataRowOffset + '_';
   }
   /**
    * isSelectedRow
    */
   private boolean isSelectedRow()
   {
      // The selected index is absolute, so it is compared against the first visible row plus the
      // current row index, for data rows only.
      return m_SelectedDataRow ==  m_CurrentIndex+m_FirstVisibleDataRow &&
       m_CurrentRow == 1;
   }
   /**
    * generateBlockEndHTML
    */
   public void generateBlockEndHTML(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException
   {
      writer.write("</TD>");
      m_CurrentColumn++;
      // When no block follows in this row, the table row is closed and the counters move on to the
      // next block row.
      AgpBlock nextblock = getBlock(m_CurrentRow, m_CurrentColumn);
      if (nextblock == null)
      {
         writer.write("</TR>");
         m_CurrentColumn = FIRSTCOLUMN;
         m_CurrentRow++;
     }
   }
   /**
    * generateContainerEndHTML
    */
   public void generateContainerEndHTML(String namespace, PrintWriter writer)
      throws IOException
   {
      // Closes the table, lets the scroll helper finish its HTML, then clears this render's
      // control marks.
      writer.write("</TABLE>");
      if (m_ScrollingEnabled)
      {
         m_ScrollHelper.generateEndHTML(namespace, writer);
      }
      unmarkAllControls();
   }

   /**
    * setDataRowOffset
    */
   private boolean setDataRowOffset(int offset)
   {
      try
      {
         // For external sources the page's data manager ignores events during the walk, so the
         // steps do not trigger other listeners.
         if (!m_internalDataSource) m_Page.agDataMgr.setIgnoreEvents(true);

         // optimize here -- if we know where we are compute, 1 or 0
         // which way to go?
         while (m_dataRowOffset > offset)
         {
             m_dataRow.gotoPrevious();
             m_dataRowOffset--;
         }
         // The counter changes by one on each step regardless of the boolean the move returns.
         while (m_dataRowOffset < offset)
         {
             m_dataRow.gotoNext();
             m_dataRowOffset++;
         }
      }
      catch (Exception ex)
      {
         // Any exception stops the walk and gives false, with the counter at the last step
         // reached.
         return false;
      }
      finally
      {
         // Event handling is restored in the finally block, so a failed walk does not leave the
         // data manager ignoring events.
         if (!m_internalDataSource) m_Page.agDataMgr.setIgnoreEvents(false);
      }
      return true;
   }
   /**
    * usingTableDataStore
    */
   public boolean usingTableDataStore()
   {
      return true;
   }
   /**
    * initTableDataStore
    */
   public void initTableDataStore(TableDataStoreUser topLevel,
                                  AgiDataSource dataSource,
                                  String rowKeyPrefix)
     throws AgoException
   {
      // Only the internal data store is initialized here; an external source is expected to manage
      // its own.
      if (m_internalDataSource)
      {
        ((AgoData) m_dataRow).initTableDataStore(topLevel, dataSource, rowKeyPrefix);
        TableDataStore tds = ((AgoData) m_dataRow).getTableDataStore();
        if (tds != null)
        {  // convert using the page's locale and time zone
          // Values are converted using the page's locale and time zone, so displayed data matches
          // the rest of the page.
          tds.setConversionLocale(m_Page.getLocale());
          tds.setConversionTimeZoneID(m_Page.getTimeZoneID());
        }
      }
   }
   /**
    * getTableDataStore
    */
   public TableDataStore getTableDataStore()
   {
      if (m_dataRow instanceof TableDataStoreUser)
      {
        return ((TableDataStoreUser) m_dataRow).getTableDataStore();
      }
      else
      {
        return null;
      }
   }
   /**
    * getTableDataStoreName
    */
   public String getTableDataStoreName()
   {
      // The store is named after the view, the same name passed to the internal data on page load.
      return m_name;
   }
   public String getTableDataStoreDatabase()
   {
      return getPage().getDatabase();
   }
   public Vector getTableDataStoreChildren()
   {
      return null;
   }
   /**
    * tableDataStoreQuery
    */
   public void tableDataStoreQuery(final String queryString,
                                   final String orderby) 
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      if (m_dataRow instanceof TableDataStoreUser)
      {
        ((TableDataStoreUser) m_dataRow).tableDataStoreQuery(queryString, orderby);
        // As with query, only an external source is moved back to its first row after the store
        // query.
        if (!m_internalDataSource)
        {
            m_validDataRow = m_dataRow.gotoFirst();
            m_dataRowOffset = 0;
        }
      }

   }

   /**
    * fixupTableDataStoreException
    */
   public void fixupTableDataStoreException(Exception e)
   {
      if (m_dataRow instanceof TableDataStoreUser)
      {
        ((TableDataStoreUser) m_dataRow).fixupTableDataStoreException(e);
      }
   }

   /**
    * gotoFirst -- resets an internal data source to its first row; always returns false
    */
   public boolean gotoFirst()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      // Resets the internal source to its first row but always reports false to the caller.
      if (m_internalDataSource)
      {
          m_validDataRow = m_dataRow.gotoFirst();
          m_dataRowOffset = 0;
      }
      return false;
   }
   /**
    * This view does not move as a cursor itself; this method and the other navigation methods
    * below always return false.
    */
   public boolean gotoLast()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }
   public boolean gotoNext()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }
   public boolean gotoPrevious()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }
   public boolean allowsChildren()
   {
      return false;
   }
   public boolean hasChildren()
   {
      return false;
   }
   public boolean gotoChild()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }
   public boolean gotoParent()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }
   public boolean gotoRoot()
      throws AgoSecurityException,
             AgoTransientSystemException,
             AgoUnrecoverableSystemException
   {
      return false;
   }

   public AgiRowSetEventProducer getRowSetEventProducer()
   {
        // Row-set events come from the data source, so callers listening to the view are listening
        // to its source.
        return m_dataRow == null ? null : m_dataRow.getRowSetEventProducer();
   }

   /**
    * getProperty
    */
   public Object getProperty(String name)
   {
      // Names like "Column3" read column 3 of the current data row; other names are the view's own
      // properties.
      if (name!= null && name.startsWith(NAME_PREFIX))
      {
         if (m_validDataRow)
         {
            try
            {
               int index = Integer.parseInt(name.substring(NAME_PREFIX.length()));
               // A valid row and a numeric suffix are both required; "ColumnX" or no current row
               // gives null.
               return getProperty(index);
            }
            catch (NumberFormatException ex)
            {
               // no op -- return null
            }
         }
         return null; // return null since we don't have a valid context right now
      }
      else
         return super.getProperty(name);
   }
   /**
    * setProperty
    */
   public boolean setProperty(String name, Object value)
   {
      // Writes through to column n of the current data row for "Column<n>" names; without a valid
      // row or with a non-numeric suffix it returns false.
      if (name!= null && name.startsWith(NAME_PREFIX))
      {
         if (m_validDataRow)
         {
            try
            {
               int index = Integer.parseInt(name.substring(NAME_PREFIX.length()));
               return setProperty(index, value);
            }
            catch (NumberFormatException ex)
            {
               // no op -- return false
            }
         }
         return false; // return false since we don't have a valid context right now
      }
      else
         return super.setProperty(name, value);
   }

   /**
    * Column access by number goes straight to the data source, guarded by the valid-row flag.
    */
   public Object getProperty(int colnum)
   {
      if (!m_validDataRow)
      {
         return null;
      }
      return m_dataRow.getProperty(colnum);
   }
   public boolean setProperty(int colnum, Object value)
   {
      if (!m_validDataRow)
      {
         return false;
      }
      return m_dataRow.setProperty(colnum, value);
   }
   /**
    * The view reports no properties of its own by count, though column names still resolve through
    * getPropertyIndex.
    */
   public int getPropertyCount()
   {
     return 0;
   }
   public String getPropertyName(int colnum)
   {
      return NAME_PREFIX + Integer.toString(colnum);
   }
   /**
    * Reverses getPropertyName: "Column7" gives 7, and a name without the prefix or with a
    * non-numeric suffix gives -1.
    */
   public int getPropertyIndex(String name)
   {
      if (name!= null && name.startsWith(NAME_PREFIX))
      {
         try
         {
            return Integer.parseInt(name.substring(NAME_PREFIX.length()));
         }
         catch (NumberFormatException ex)
         {
            return -1;
         }
      }
      return -1;
   }
   /**
    * The row editing operations below do nothing on this view.
    */
   public void delete()
   {
   }
   public void insertBefore()
   {
   }
   public void insertAfter()
   {
   }
   public void appendChild()
   {
   }
   public void makePrimaryVersion()
   {
   }

   /**
    * Copies come from the data source, so they start at the source's current row, not at the page
    * top.
    */
   public AgiRowCursor copy()
   {
      return m_dataRow.copy();
   }

   public void addAgiRowCursorListener(AgiRowCursorListener rcl)
   {
      if (m_rcsupport == null)
      {
         m_rcsupport = new AgoRowCursorSupport(this);
      }
      m_rcsupport.addRowCursorListener(rcl);
   }

   public void removeAgiRowCursorListener(AgiRowCursorListener rcl)
   {
      if (m_rcsupport != null)
      {
         m_rcsupport.removeRowCursorListener(rcl);
      }

   }

   /**
    * Internal sources notify the listeners registered on this view; external sources are announced
    * through the page's data manager, but only when ifNonInternal is true.
    */
   private void fireCursorChanged(boolean ifNonInternal)
   {
      if (m_internalDataSource)
      {
         if (m_rcsupport != null)
         {
           m_rcsupport.fireCursorChanged();
         }
      }
      else if (ifNonInternal)
      {
         m_Page.agDataMgr.simulateCursorChanged(m_dataRow);
      }
   }

   /**
    * Before a delete, remembers whether a row will remain for the page to show after it.
    */
   public void rowPreDelete (AgoEvent evt)
   {
      m_newRowAvailable = false;
      AgiRowCursor rc = null;
      Object o = evt.getArgument();
      if (!(o instanceof AgiRowCursor))
         return;
      rc = (AgiRowCursor) o;

      // The page top is compared, so only deleting the row currently at the top needs the cursor
      // to move off it.
      setDataRowOffset(0);
      if (!m_dataRow.equals(rc))
      {
         // Deleting a different row leaves the current row in place, so a row stays available.
         m_newRowAvailable = true;
         return;  // record is not current, ignore
      }
      try
      {
         // Moves off the doomed row, preferring the next row and falling back to the previous one;
         // if neither exists the source will be empty.
         if (m_dataRow.gotoNext())
         {
            m_newRowAvailable = true;
            return;
         }
         if (!m_dataRow.gotoPrevious())
         {
            return;
         }
         m_newRowAvailable = true;
      }
      catch (Exception ex)
      {
         return;
      }
   }
   public void rowPreInsert (AgoEvent evt) {}
   public void rowInserted (AgoEvent evt) {}
   public void rowDeleted (AgoEvent evt)
   {
      try
      {
         // With a remaining row and scrolling on, the page is refilled from the new position;
         // otherwise it restarts at the first row.
         if (m_newRowAvailable && m_ScrollingEnabled)
         {
            fillPage();
         }
         else
         {
            scrollToFirstRow();
         }
      }
      catch (Exception ex)
      {
         return;
      }
      finally
      {
         // The flag is cleared whatever happens, so it only ever describes the delete just
         // announced.
         m_newRowAvailable = false;
      }
   }
   public void dataReloaded(AgoEvent _evt) {}
   public void rowDataChanged(AgoPropertyChangeEvent evt) {}
   public void dataReceivedAsync(AgoEvent _evt) {}
 
   public void cleanup()
   {
      // Closes the internal data object on cleanup, ignoring any error from the close.
      if (m_dataRow instanceof AgoData)
      {
         try
         {
             ((AgoData)m_dataRow).close();
         }
         catch (Exception e)
         {}
      }
   }

   /**
    * Registers the controls of the header row (row 0) and data row (row 1) blocks: nested views
    * and check boxes are tied to the view that owns their row, and radio groups are gathered.
    */
   private void initControls()
   {
      boolean keepRBGroups = false;

      m_MarkableControls = new Vector();
      m_MarkedControls = new Hashtable();

      // Header-row controls belong to the parent view, since the header repeats with the parent's
      // rows; without a parent they are skipped.
      for (int row = 0; row < 2; row++)
      {
         AgpViewPanel context;
         if (row == 0) 
         {
            context = m_ParentView;
            if (m_ParentView == null)
            {
               continue;
            }
         }
         else
         {
            context = this;
         }
         int colcount = getBlockCount(row);
         for (int i = 0; i < colcount; i++)
         {
            AgpBlock block = getBlock(row, i);
            Vector controls = block.getControls();
            int n = controls.size();
            for (int j = 0; j < n; j++)
            {
               AgiPageControl control = (AgiPageControl) controls.elementAt(j);
               if (control instanceof AgpViewPanel)
               {
                  ((AgpViewPanel) control).setParentView(context);
                  context.addMarkableControl(control);
               }
               else if (control instanceof AgpButtonCheck)
               {
                  ((AgpButtonCheck) control).setParentView(context);
                  context.addMarkableControl(control);
               }
               else if (control instanceof AgpButtonRadio)
               {
                  AgpButtonRadio rb = (AgpButtonRadio) control;
                  String groupName = rb.getGroupName();
                  // One button is kept per group name; a name seen a second time sets
                  // keepRBGroups.
                  if (m_HashRBGroups != null && m_HashRBGroups.get(groupName) != null)
                  {
                     keepRBGroups = true;
                  }
                  else
                  {
                     if (m_HashRBGroups == null)
                     {
                        m_HashRBGroups = new HashMap();
                     }
                     m_HashRBGroups.put(groupName, rb);
                  }
               }
            }
         }
         // The map survives only when some group name appeared twice; with one "g" button it is
         // dropped, with two it holds the first "g" button.
         if (!keepRBGroups)
         {
            m_HashRBGroups = null;
         }
      }
   }

   AgpViewPanel getParentView()
   {
      return m_ParentView;
   }

   void setParentView(AgpViewPanel view)
   {
      m_ParentView = view;
   }

   void addMarkableControl(AgiPageControl control)
   {
      m_MarkableControls.addElement(control);
   }

   /**
    * Marks are per render: generateContainerEndHTML clears them so each page starts with no
    * controls marked.
    */
   private void unmarkAllControls()
   {
      m_MarkedControls.clear();
   }

   /**
    * Records the current row offset against the control; a control may be marked on several rows.
    */
   void markControl(AgiPageControl control)
   {
      Vector v = (Vector) m_MarkedControls.get(control);
      if (v == null)
      {
         v = new Vector();
         m_MarkedControls.put(control, v);
      }
      v.addElement(Misc.getInteger(m_dataRowOffset));
   }

   boolean isControlMarked(AgiPageControl control)
   {
      Vector v = (Vector) m_MarkedControls.get(control);
      if (v == null)
         return false;
      else
      {
         // Checks only the row the cursor is on now, so the same control can be marked on row 2
         // and unmarked on row 3.
         return v.indexOf(Misc.getInteger(m_dataRowOffset)) != -1;
      }
   }

   /**
    * True when any markable control is not a check box, or when a check box reports it wrote HTML;
    * with no markable controls it is false.
    */
   private boolean generatedHTML()
   {
     for (int i = 0; i < m_MarkableControls.size(); i++)
     {
        Object control = m_MarkableControls.elementAt(i);
        if (control instanceof AgpButtonCheck)
        {
           if (((AgpButtonCheck) control).generatedHTML()) return true;
        }
        else
        {
           return true;
        }
     }
     return false;
   }

   /**
    * Walks every row of the page and tells each markable control that was not marked on that row
    * that it got no value, then returns to the page top.
    */
   private void notifyUnmarkedControls()
    throws ServletException, IOException
   {
      if (!generatedHTML())
         return;
      setDataRowOffset(0);
      fireCursorChanged(true);
      // Stops at the page limit or at the last row, whichever comes first; a failed move ends the
      // walk.
      while (m_dataRowOffset < getPageRowLimit())
      {
         notifyCurrentRowUnmarkedControls();
         try
         {
            if (m_dataRow.gotoNext())
            {
               m_dataRowOffset++;
               fireCursorChanged(false);
            }
            else
            {
               break;
            }
         }
         catch (Exception ex)
         {
            break;
         }
      }
      setDataRowOffset(0);
      fireCursorChanged(true);
   }

   private void notifyCurrentRowUnmarkedControls()
      throws ServletException, IOException
   {
      int n = m_MarkableControls.size();
      for (int i = 0; i < n; i++)
      {
         AgiPageControl control = (AgiPageControl) m_MarkableControls.elementAt(i);
         if (!isControlMarked(control))
         {
            // A null name and value tell the control it was not posted for this row.
            control.notifyPostValue(null, null);
         }
      }
   }

   public void addAgiHTMLViewListener(AgiHTMLViewListener listener)
   {
      if (m_viewListeners == null)
      {
         m_viewListeners = new Vector();
      }

      // The same listener is never added twice.
      if (!m_viewListeners.contains(listener))
      {
         m_viewListeners.addElement(listener);
      }
   }

   public void removeAgiHTMLViewListener(AgiHTMLViewListener listener)
   {
      if (m_viewListeners != null)
      {
         m_viewListeners.removeElement(listener);
      }
   }

   private void fireRowGenerateBegin()
      throws ServletException
   {
      if (m_viewListeners != null)
      {
         // A snapshot array is used, so listeners added or removed while firing do not disturb
         // this pass.
         Object[] listeners = m_viewListeners.toArray();
         int count = listeners.length;
         if (count > 0)
         {
            // One event is shared by all listeners and carries the row tag that is about to be
            // written.
            AgoEvent e = new AgoEvent(this, m_trTag);

            for (int i = 0; i < count; i++)
            {
               AgiHTMLViewListener listener =
                  (AgiHTMLViewListener) listeners[i];

               try
               {
                  listener.rowGenerateBegin(e);
               }
               catch (Exception ex)
               {
                  // The first listener failure is wrapped as a page exception and stops the
                  // remaining listeners.
                  throw new AgoPageWrapperException(ex);
               }
            }
         }
      }
   }

   public Vector getControls()
   {
      new Vector();
      // Once the list is filled it is returned unchanged on later calls.
      if (m_Controls.size() > 0)
      {
         return m_Controls;
      }
      // Collects the controls from the header and data row blocks, in block order.
      for (int row = 0; row < 2; row++)
      {
         int colcount = getBlockCount(row);
         for (int i = 0; i < colcount; i++)
         {
            AgpBlock block = getBlock(row, i);
            Vector controls = block.getControls();
            int n = controls.size();
            for (int j = 0; j < n; j++)
            {
               m_Controls.addElement(controls.elementAt(j));
            }
         }
      }
      return m_Controls;
   }

   /**
    * 0 while writing the header, 1 for a data row, 2 once a data row has ended; nextBlock and
    * generateBlockEndHTML move it between these.
    */
   transient int m_CurrentRow = 0;
   transient int m_CurrentColumn = FIRSTCOLUMN;
   /**
    * The cursor being displayed; its position is the page top plus m_dataRowOffset.
    */
   transient AgiRowCursor m_dataRow;
   /**
    * Set by rowPreDelete and read by rowDeleted to choose between refilling the page and
    * restarting at the first row.
    */
   transient boolean m_newRowAvailable;
   /**
    * Rows the cursor sits below the page top; setDataRowOffset keeps it in step with moves on
    * m_dataRow.
    */
   transient int m_dataRowOffset;
   transient String m_name;
   /**
    * Count of data rows written in the current render, compared with the page row limit.
    */
   transient int m_CurrentIndex = 0;
   transient boolean m_ScrollingEnabled = false;
   transient boolean m_RowSelectionEnabled = false;
   transient boolean m_SmoothScrolling = false;
   transient int m_OverlapRowCount = 0;
   /**
    * Assigned only when scrolling is enabled; methods that touch it without a check need that to
    * have happened.
    */
   transient AgpScrollHelper m_ScrollHelper = null;
   transient int m_GenerateColumnCount = 0;
   transient String m_WidthString = null;
   transient String m_HeightString = null;
   /**
    * Absolute index of the first visible row, added to relative indexes when computing the
    * selection.
    */
   transient int m_FirstVisibleDataRow = 0;
   transient int m_SelectedDataRow = 0;
   transient int m_Width;
   transient int m_Height;
   transient int m_TotalWidth;
   transient int m_ScrollWidth;
   /**
    * True while m_dataRow is the AgpData built in the constructor; setDataProvider turns it off.
    */
   transient boolean m_internalDataSource;
   /**
    * Whether the cursor is on a real row; it guards column access and stops rendering after the
    * header when false.
    */
   transient boolean m_validDataRow;
   /**
    * Submit processors gathered from row posts in this request; null when none are pending.
    */
   transient Vector m_submitProcessors;
   transient int m_submitRow;
   transient AgpViewPanel m_ParentView = null;
   /**
    * Maps each marked control to the row offsets it was marked on during the current render.
    */
   transient Hashtable m_MarkedControls = null;
   transient Vector m_MarkableControls = null;
   /**
    * Group name to first radio button, kept only when a group repeats; each group is reset at the
    * start of every table row.
    */
   private transient HashMap m_HashRBGroups = null;
   private transient AgpTag m_trTag;
   transient boolean m_generatedHTML;
   /**
    * Whether this view wrote HTML on the previous request; a top-level view processes posts only
    * when it is true.
    */
   transient boolean m_generatedHTMLPreviously;

   /**
    * Prefix for column property names; "Column" followed by a column number addresses that column
    * of the current row.
    */
   public static final String NAME_PREFIX = "Column";
   private transient ServletConfig m_servletconfig;
}
