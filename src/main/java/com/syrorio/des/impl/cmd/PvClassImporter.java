/*
 * Imports a compiled class file into a webbase as an application object. go checks the server and
 * database arguments, connects, and reads an optional ObjectOptions node from the -f metadata
 * file. It then calls init, refuses to replace an existing object unless -o is given, and calls
 * upload. init loads the class bytes, builds design metadata through BusobjHelper, fills trigger,
 * dataset and jar settings from the options and the command-line values, and stores the design
 * metadata together with the raw bytes in one storage meta. exists and upload read fields that
 * only init sets, so init must run before either of them.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.bean.BeanLoader;
import com.syrorio.des.impl.designer.AgoDesignerContainer;
import com.syrorio.des.impl.designer.TableVarUI;
import com.syrorio.des.impl.ejbintrospect.PvInspectedClass;
import com.syrorio.des.impl.misc.AgMetaDataOptions;
import com.syrorio.des.impl.misc.AgoDesObjectStorage;
import com.syrorio.des.impl.misc.BusobjHelper;
import com.syrorio.ext.des.AgiDesObjectStorage;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

class PvClassImporter extends AgoProcessor
{

private BusobjHelper             m_busobjHelper;
private AgiDesObjectStorage      m_saver;
private AgMetaData               m_storageMeta;
private AgMetaData               m_designMeta;
private URL                      m_webbaseURL;
/**
 * Wraps the class defined from the file's bytes. The class name, package and short name below come
 * from this class and not from the file name.
 */
private PvInspectedClass         m_class;
private String                   m_classname;
private String                   m_name;
private String                   m_pkg;

/**
 * Precondition: the file name must end in ".class", compared case-sensitively. "Foo.class" gives
 * shortName "Foo" and suffix ".class". "Foo" has no dot and throws. "Foo.CLASS" also throws.
 * shortName is used only for the storage meta; the uploaded name comes from the loaded class.
 */
public void init (File sourcef, URL webbaseURL, AgMetaData options, 
                  String table, String account, boolean persistent) 
                  throws Exception
{
   m_webbaseURL = webbaseURL;
   
   //prepare what will be added to the database
   String classn = sourcef.getName();
   int pos = classn.lastIndexOf ('.');
   if (pos < 0)
      throw new AgoException (Resources.getIC(), Resources.IMPORT_CLASS_ONLY);

   String shortName = classn.substring (0, pos);
   String suff = classn.substring (pos);
   if (!suff.equals (".class"))
      throw new AgoException (Resources.getIC(), Resources.IMPORT_CLASS_ONLY);

   //load the actual class
   BeanLoader beanLoader = BeanLoader.getBeanLoader();
   // A fresh child loader is created on each import, so the temporary name below is defined in a
   // new loader every time.
   BeanLoader newLoader = beanLoader.createChildLoader();

   byte[] data = StreamHelper.readFully (sourcef);
   // The bytes are registered under a fixed placeholder name and loaded by that name. The class's
   // real name is read back from the inspected class afterwards.
   newLoader.setClassDefinition ("__AgTempClass", data);
   
   Class loadedClass = newLoader.loadClass ("__AgTempClass");
   m_class = new PvInspectedClass (loadedClass);

   m_classname = m_class.getName();
   m_pkg = m_class.getPackageName();
   m_name = m_class.getNameLastPart();
   
   m_saver = new AgoDesObjectStorage();
   m_busobjHelper = new BusobjHelper (null, m_webbaseURL, null);
   m_designMeta = m_busobjHelper.createObject (m_name, m_pkg);
   m_busobjHelper.setActive (true); 
   
   if (m_class.isInterface())
      m_busobjHelper.setIsInterface (true);

   // Imported objects are marked run-only.
   m_busobjHelper.setRunOnly (true);  //don't support editing

   // This value is set again in handleDesignMeta, where it may be replaced by the ServerLifeTime
   // option.
   m_busobjHelper.setPersistent (persistent);
   // Must run before handleDesignMeta. Each trigger handler looks up its trigger by index with
   // getTriggerFromMetaData, and it only demands options when that lookup returns a trigger.
   m_busobjHelper.setTriggers (m_class.getClassObject());
 
   handleDesignMeta (options, table, account, persistent);
   
   // The storage part name depends on whether the class is an interface: "_Interface" for an
   // interface, "_Object" otherwise.
   String part = "_Object";
   if (m_class.isInterface())
      part = "_Interface";
   
   m_storageMeta = m_saver.createStorageMeta ("Application Object", part, shortName, m_pkg);

   //add the existing DesignMeta
   m_saver.addPart (m_storageMeta, "DesignMeta", m_designMeta);
   // The raw class bytes are stored alongside the design metadata under the "ClassFile" part.
   m_saver.addPart (m_storageMeta, "ClassFile", data);
}

/**
 * True when the helper reports a non-zero result for either the class flag or the object flag, for
 * this name and package.
 */
public boolean exists() throws Exception
{
   return (m_busobjHelper.exists (m_name, m_pkg, 
                                  BusobjHelper.CLASS_EXISTS | BusobjHelper.OBJECT_EXISTS) != 0);
}

public void upload() throws Exception
{
   //upload the whole file
   m_display.displayStatus (Resources.getIC().buildMessage (Resources.IMPORT_UPLOADING, m_classname, null));
   
   // The storage meta is put under the fully qualified class name. The short file name appears
   // only inside the storage meta.
   m_saver.putContents (m_webbaseURL, m_classname, m_storageMeta);
   
   m_display.displayStatus (Resources.getIC().buildMessage (Resources.IMPORT_UPLOADED, m_classname, null));
}
   
/**
 * A persistent value of true from the caller wins. When it is false and options exist,
 * ServerLifeTime decides, defaulting to false. Active defaults to true from options; without
 * options it keeps the true set in init. Each trigger kind has a fixed index: scheduled 0, mail 1,
 * table 2, data source 5, servlet 6. setupDatasets runs after handleDataSource and also adds to
 * trigger 5.
 */
private void handleDesignMeta (AgMetaData options, String table, 
                               String account, boolean persistent)
        throws AgoException
{
   //Persistent/ServerLifeTime
   if (!persistent && options != null)  //only if boolean not explicitly set by caller
      persistent = options.getBooleanValue ("ServerLifeTime", false);
   m_busobjHelper.setPersistent (persistent);
   
   //Active
   if (options != null)
   {
      boolean active = options.getBooleanValue ("Active", true);
      m_busobjHelper.setActive (active);
   }
   
   //Trigger: Scheduled
   handleScheduled (m_designMeta, options, 0);
   
   //Trigger: Mail
   handleMail (m_designMeta, options, account, 1);
    
   //Trigger: Table
   handleTable (m_designMeta, options, table, 2);
   
   //Trigger: DataSource
   handleDataSource (m_designMeta, options, 5);
   
   //Trigger: Servlet
   handleServlet (m_designMeta, options, 6);
   
   //Datasets
   setupDatasets (m_designMeta, options);
   
   //Jars
   handleJars (m_designMeta, options);
}

/**
 * Runs only when trigger 0 exists. A null options object throws a usage error, and a missing
 * Scheduled child throws an AgoException. StartDate and StopDate are copied as they are, possibly
 * null.
 */
private void handleScheduled (AgMetaData designMeta, AgMetaData options, int triggerIndex)
             throws AgoException
{
   AgMetaData trigger = m_busobjHelper.getTriggerFromMetaData (triggerIndex);
    
   if (trigger != null)
   {
      if (options == null)
         throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_SCHEDULE_REQ);
      
      AgMetaData scheduledMeta = options.findChild ("Scheduled", null, null);
      if (scheduledMeta == null)
         throw new AgoException (Resources.getIC(), Resources.IMPORT_SCHEDULE_REQ);
   
      trigger.setValue ("StartDate", scheduledMeta.getStringValue ("StartDate", null));
      trigger.setValue ("StopDate", scheduledMeta.getStringValue ("StopDate", null));
      
      // The five schedule fields in order: minute, hour, date, month, day of week. Any empty entry
      // becomes "*". For example, a minute of "30" with the rest empty gives
      // {"30","*","*","*","*"}.
      String[] sched = new String[5];
      sched[0] = scheduledMeta.getStringValue ("ScheduleMinute");
      sched[1] = scheduledMeta.getStringValue ("ScheduleHour");
      sched[2] = scheduledMeta.getStringValue ("ScheduleDate");
      sched[3] = scheduledMeta.getStringValue ("ScheduleMonth");
      sched[4] = scheduledMeta.getStringValue ("ScheduleDayOfWeek");
                    
      //empty entries become "*"
      for (int i=0 ; i<5 ; i++)
      {
         if (StringMisc.isEmpty (sched[i]))
            sched[i] = "*";
      }
      
      trigger.setValue ("Schedule", sched);         
   }
}

/**
 * Runs only when trigger 1 exists. The -m account from the command line wins. Otherwise
 * Mail/AccountName is used, and that value may be null; it is set as is.
 */
private void handleMail (AgMetaData designMeta, AgMetaData options, String account, int triggerIndex)
             throws AgoException
{
   AgMetaData trigger = m_busobjHelper.getTriggerFromMetaData (triggerIndex); 
   if (trigger != null)
   {
      if (account == null)
      {
         //might still be in the options metadata
         if (options == null)
            throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_MAILINFO_REQ);
      
         AgMetaData mailMeta = options.findChild ("Mail", null, null);
         if (mailMeta == null)
            throw new AgoException (Resources.getIC(), Resources.IMPORT_MAILINFO_REQ);
      
         account = mailMeta.getStringValue ("AccountName", null);
      }
      trigger.setValue ("PopUser", account);
   }
}

/**
 * Runs only when trigger 2 exists. The -t table from the command line wins. Otherwise
 * Table/TableName is used, possibly null.
 */
private void handleTable (AgMetaData designMeta, AgMetaData options, String table, int triggerIndex)
             throws AgoException
{
   AgMetaData trigger = m_busobjHelper.getTriggerFromMetaData (triggerIndex);
   if (trigger != null)
   {
      if (table == null)
      {
         if (options == null)
            throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_TABLEINFO_REQ);
         
         AgMetaData tableMeta = options.findChild ("Table", null, null);
         if (tableMeta == null)
            throw new AgoException (Resources.getIC(), Resources.IMPORT_TABLEINFO_REQ);
       
         table = tableMeta.getStringValue ("TableName", null); 
      }
      trigger.setValue ("TableName", table);
   }
}

/**
 * Runs only when trigger 5 exists. The DataSource options are then required.
 */
private void handleDataSource (AgMetaData designMeta, AgMetaData options, int triggerIndex)
             throws AgoException
{
   AgMetaData trigger = m_busobjHelper.getTriggerFromMetaData (triggerIndex);

   if (trigger != null)
   {
      if (options == null)
         throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_DSOINFO_REQ);
   
      AgMetaData dsMeta = options.findChild ("DataSource", null, null);

      if (dsMeta == null)
         throw new AgoException (Resources.getIC(), Resources.IMPORT_DSOINFO_REQ);

      AgMetaData OMColumns = dsMeta.findChild ("Columns", null, null);
       
      // Columns are numbered from 0 in child order. Two columns give Name0, Type0, Name1 and Type1
      // in one ColumnSpec added to the trigger.
      if (OMColumns != null)
      {
          //trigger gets a ColumnSpec
         AgMetaData cs = new AgMetaData();
         cs.setType ("ColumnSpec");
       
         int counter = 0;
          
         for (AgMetaData currDS = OMColumns.getFirstChild(); currDS != null; currDS = currDS.getNextMetaData())
         {
             //column name and type
            cs.setValue ("Name"+counter, currDS.getStringValue("ColumnName"));
            cs.setValue ("Type"+counter, currDS.getStringValue("ColumnType"));
                
            counter++;
         }
                    
         trigger.addChild (cs);
      }

      boolean bPassThrough = dsMeta.getBooleanValue ("PassThrough", false);
   
      // PassThrough is recorded both on the trigger and on the design metadata.
      if (bPassThrough == true)
      {
         trigger.setValue ("PassThrough", true);
         m_designMeta.setValue ("PassThrough", true);
      }
 
   }
}

/**
 * Runs only when trigger 6 exists. The Servlet options are then required, and their URLs array is
 * copied onto the trigger.
 */
private void handleServlet (AgMetaData designMeta, AgMetaData options, int triggerIndex)
             throws AgoException
{
   AgMetaData trigger = m_busobjHelper.getTriggerFromMetaData (triggerIndex);
    
   if (trigger != null)
   {
      if (options == null)
         throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_SERVLETINFO_REQ);

      AgMetaData servletMeta = options.findChild ("Servlet", null, null);  
      if (servletMeta == null)
         throw new AgoException (Resources.getIC(), Resources.IMPORT_SERVLETINFO_REQ);
   
      String[] urls = servletMeta.getStringArrayValue ("URLs");

      trigger.setValue ("URL", urls);
      
      //javax.servlet.SingleThreadModel interface
      boolean isSingleThreaded = isAssignableFrom (m_class.getClassObject(), "javax.servlet.SingleThreadModel");
        
      // A class that implements SingleThreadModel is forced to be non-persistent. This writes
      // directly into the design metadata and does not go through the helper.
      if (isSingleThreaded)
         designMeta.setValue ("Persistent", false);
   }      
}

/**
 * Does nothing unless options contain a Requires child. Failures from setRequiredJars are rethrown
 * as AgoException, wrapping any other exception type.
 */
private void handleJars (AgMetaData designMeta, AgMetaData options)
             throws AgoException
{
   if (options == null)
      return;
    
   AgMetaData reqMeta = options.findChild ("Requires", null, null);
    
   if (reqMeta == null)
      return;

   String[] jars = reqMeta.getStringArrayValue ("JARs");
    
   try
   {
      m_busobjHelper.setRequiredJars (jars);
   }
   catch (Exception e)
   {
      if (e instanceof AgoException)
         throw (AgoException) e;
      else  
         throw new AgoException (e, e.getMessage());  
   }
}

/**
 * Loads the named type through this class's own loader, or with Class.forName when that loader is
 * null. It then reports whether targetClass is that type or a subtype. Any load failure becomes
 * ERR_COULD_NOT_LOAD_CLASS.
 */
private boolean isAssignableFrom (Class targetClass, String nameToCheckAgainst) throws AgoException
{
   try
   {
      Class clazzToCheckAgainst = null;
      ClassLoader loader = getClass().getClassLoader();
      if (loader != null)
         clazzToCheckAgainst = loader.loadClass (nameToCheckAgainst);
      else
         clazzToCheckAgainst = Class.forName (nameToCheckAgainst);
       
      return clazzToCheckAgainst.isAssignableFrom (targetClass);
   }
   catch (Exception e) 
   {
      throw new AgoException (e, Resources.getIC(), Resources.ERR_COULD_NOT_LOAD_CLASS, nameToCheckAgainst, null);
   }
}

/**
 * Each child of DataDefinitions must have type DataDefinition, or the import fails. A definition
 * that names a DataSourceObjectName becomes a reference in one shared DSORefList. Every other
 * definition becomes a child of one shared top-level DATASET. Both containers are created lazily
 * on first use. wb is shared across all definitions, while the table object is fetched per
 * dataset.
 */
private void setupDatasets (AgMetaData designMeta, AgMetaData options)
         throws AgoException
{
   if (options == null)
      return;
        
   AgMetaData dataDefs = options.findChild ("DataDefinitions", null, null);

   if (dataDefs == null)
      return;

   AgMetaData currentDS = null;  //top level DATASET
   AgMetaData dsoRefs = null;    //DSORefList object
   WebBase wb = null;  
   
   for (AgMetaData dataDef = dataDefs.getFirstChild(); dataDef != null; dataDef = dataDef.getNextMetaData())
   {
      if (!"DataDefinition".equals (dataDef.getType()))
         throw new AgoException (null, Resources.getIC(), Resources.IMPORT_DATA_TYPE_ERR, "DataDefinition", null);
         
      // obtain the DataDefinition values
      String dataName = dataDef.getStringValue ("DataName", null);
      String tableName= dataDef.getStringValue ("TableName", null);
      String[] colNames = dataDef.getStringArrayValue ("ColumnNames");
      String whereClause = dataDef.getStringValue ("WhereClause", null);
      String[] orderByClause = dataDef.getStringArrayValue ("OrderByClause");
      boolean distinct = dataDef.getBooleanValue ("Distinct", false);
      int maxRows = dataDef.getIntValue ("RowLimit", -1);
      String dsoName = dataDef.getStringValue ("DataSourceObjectName", null);
      boolean bPassThrough = dataDef.getBooleanValue ("PassThrough", false);
   
      // Every definition needs a DataName, whether it is a reference or a dataset.
      if (dataName == null)
         throw new AgoException (Resources.getIC(), Resources.IMPORT_NAME_REQ);
         
      // A data source reference may not set table, columns, where clause, ordering or a row limit.
      // A RowLimit left at its default of -1 passes this check.
      if (dsoName != null)
      {
         //must not have any data set extensions
         if (tableName != null || colNames != null || whereClause != null ||
             orderByClause != null || maxRows != -1)
            throw new AgoException (Resources.getIC(), Resources.IMPORT_DSO_ONLY);

         if (dsoRefs == null)
         {
             dsoRefs = designMeta.addChild();
             dsoRefs.setType ("DSORefList");
         }

         AgMetaData dref = dsoRefs.addChild();
         dref.setValue ("Name", dataName);
         dref.setValue ("ClassName", dsoName);
      }
      else  //dataset
      {
         //required: tablename and column names
         if (tableName == null)
            throw new AgoException (Resources.getIC(), Resources.IMPORT_PRIMTAB_REQ);
      
         if (colNames == null)
            throw new AgoException (Resources.getIC(), Resources.IMPORT_COLUMNS_REQ);

         if (currentDS == null)
         {
            currentDS = designMeta.addChild();
            currentDS.setType ("DATASET");
         }

         AgMetaData ds = currentDS.addChild();

         ds.setType ("DATASET");
         ds.setValue ("Name", dataName);
         ds.setValue ("_Table", tableName);
         
         AgMetaData columnSpec = null;
         Table tab = null;
         
         AgMetaData trigger = null;

         //passthrough bit
         if (bPassThrough == true)
         {
            ds.setValue ("PassThrough", true);
            
            trigger = m_busobjHelper.getTriggerFromMetaData (5);
            
            if (trigger != null)
            {
               columnSpec = new AgMetaData();
               columnSpec.setType ("ColumnSpec");
               trigger.addChild (columnSpec);
               
               if (wb == null)
                  wb = WebBase.fromURL (m_webbaseURL);
               
               if (tab == null)
                  tab = wb.getTable (tableName);
            }
         }
         
         // Every imported dataset is marked so it runs no initial query.
         ds.setValue ("NoInitialQuery", true);
         
         //maxclientrows
         if (maxRows > 0)
            ds.setValue ("MaxClientRows", maxRows);

         if (distinct)
            ds.setValue ("Distinct", true);

         //columns
         for (int i=0 ; i<colNames.length ; i++)
         {
            AgMetaData col = ds.addChild();
            col.setType ("COLUMN");

            //cut away the table part
            String cname = colNames[i];
            int ta = cname.indexOf ('.');
            if (ta != -1)
               cname = cname.substring (ta+1);

            col.setValue ("Name", cname);
            
            // columnSpec is set only in the same block that fetched tab, so tab is non-null here.
            // The entry is numbered by the column's position. For example, column 0 "ID" of table
            // ORDERS gives Name0 "ORDERS.ID". Its type is the field's Java type character, or 'S'
            // when the table has no such field.
            if (columnSpec != null)  //passthrough is in play
            {
               //related table has been retrieved above, if necessary
               columnSpec.setValue ("Name"+i, tableName + '.' + cname);
             
               Field fld = tab.getField (cname);
               char[] typeChar = {'S'};
               if (fld != null)
                  typeChar[0] = fld.getJavaType();
            
               columnSpec.setValue ("Type"+i, new String (typeChar));
            }
        }

         //expression
         if (whereClause != null)
         {
            if (tab == null)  //passthrough may already have needed table object
            {
               if (wb == null)
                  wb = WebBase.fromURL (m_webbaseURL);
               
               if (tab == null)
                  tab = wb.getTable (tableName);
            }
            
            TreeExpression exp;
            try
            {
               // tab has been fetched above whether or not pass-through was in play.
               exp = ExpressionParser.fromString (whereClause, 
                                                  new TableVarUI (tab, 1), 
                                                  0, null);
            }
            catch (IOException e)
            {
               throw new AgoException (e, null);
            }
            ds.setValue ("Expression", exp);
         }

         //ordered by expressions
         if (orderByClause != null)
         {
            if (wb == null)
               wb = WebBase.fromURL (m_webbaseURL);
            if (tab == null)
               tab = wb.getTable (tableName);
            
            AgMetaData ordering = null;
             
            for (int i=0 ; i<orderByClause.length ; i++)
            {
               // for each clause in the array extract the direction (asc/desc), 
               // create the expression, and add it to the Ordering
                                              
               //extract direction first
               String direction = null;
               String currOBC = orderByClause[i].trim();

               // The clause's end is matched case-insensitively against each DIRECTIONS entry, and
               // the first match wins. That entry is removed from the text, and the stored
               // direction is the DIRECTIONS entry itself rather than the user's spelling. Any
               // text left before the suffix, including spaces, is what gets parsed.
               for (int j=0 ; j<AgMetaDataOptions.DIRECTIONS.length ; j++)
               {
                  if (StringMisc.endsWithIgnoreCase (currOBC, AgMetaDataOptions.DIRECTIONS[j]))
                  {
                      direction = AgMetaDataOptions.DIRECTIONS[j];
                      
                      currOBC = currOBC.substring (0, currOBC.length() - AgMetaDataOptions.DIRECTIONS[j].length());
                      break;
                  }
               }
               
               //currOBC now contains the expression in question
               TreeExpression exp;
               try
               {
                  exp = ExpressionParser.fromString (currOBC, new TableVarUI (tab), 0, null);
               }
               catch (IOException e)
               {
                  throw new AgoException (e, null);
               }
               
               // One Ordering child per dataset, created on the first clause. Clauses keep their
               // array order.
               if (ordering == null) 
               {
                  ordering = ds.addChild();
                  ordering.setType ("Ordering");
               }
                             
               AgMetaData orderingClause = ordering.addChild();
               orderingClause.setValue ("Expression", exp);
               if (direction != null)
                  orderingClause.setValue ("OrderBy", direction);
            }
         }
      }  //dataset
   }  //sets
   
   //after all the column have been added, check their types
   if (currentDS != null)  
   {
      if (wb == null)
         wb = WebBase.fromURL (m_webbaseURL);

      AgoDesignerContainer.fixupDataSet (wb, currentDS, currentDS);
   }
}
   
/**
 * Positions 0, 1 and 2 are read by go as server, database and class file. "f" supplies the options
 * metadata, "t" and "m" supply values, and "p" and "o" are plain switches.
 */
public AgoArgument[] getArguments()
{
   AgoArgument[] args = new AgoArgument[]
   {
      new AgoArgument (0, 7),
      new AgoArgument (1, 1),
      new AgoArgument (2, 5),
      new AgoArgument ("f", 4),
      new AgoArgument ("t", 1),  //table name
      new AgoArgument ("m", 1),  //mail account
      new AgoArgument ("p"),     //persistent
      new AgoArgument ("o"),     //overwrite
      new AgoArgument ("?")
   };
            
   return args;
}

/**
 * Connects before init runs. The -o check comes after init because exists needs the name and
 * package that init reads from the class.
 */
public int go (AgoArgument[] args) 
              throws AgoUsageException, Exception
{
   super.setArguments (args);

   String server = (String) getArgumentData (0);
   String database = (String) getArgumentData (1);
      
   //convert to "real" webbase URL
   if (server == null || database == null)
      throw new AgoUsageException (Resources.getIC(), Resources.ERR_NO_SERVER_OR_DATABASE);

   URL webbaseURL = new URL (server + "/" + database + "/");
   AgRuntime.connect (webbaseURL);

   File sourcef = (File) getArgumentData (2);

   if (sourcef == null)  //nothing to upload
      throw new AgoUsageException (Resources.getIC(), Resources.IMPORT_CLASS_REQ);   
   
   AgMetaData options = null;
   AgMetaData metafile = (AgMetaData) getArgumentData ("f");
   // Only the ObjectOptions child of the -f file is used. Without it, options stay null, and any
   // trigger the class has will then throw.
   if (metafile != null)
      options = metafile.findChild ("ObjectOptions", null, null);

   //null if the user didn't specify them
   String table = (String) getArgumentData ("t");
   String account = (String) getArgumentData ("m");
   // Only -p can force persistence. Without it, handleDesignMeta may still take the value from
   // ServerLifeTime.
   boolean persistent = hasSwitch ("p");   //only via params the default in options metadata is overriden
   
   init (sourcef, webbaseURL, options,    //does all the work
         table, account, persistent);

   boolean overwrite = hasSwitch ("o");   
   if (!overwrite && exists())
      throw new AgoException (Resources.getIC(), Resources.IMPORT_OVERWRITE);
   
   upload();
   
   return 0;
}

public void printUsage (PrintStream stream)
   {
   stream.println (Resources.getIC().buildMessage (Resources.IMPORT_CLASS_USAGE, "ImportClass", null));
   }

public String getCommandDescription()
   {
   return Resources.getIC().getString (Resources.IMPORT_CLASS_DESCRIPTION);
   }
}
