/*
 * Builds and reads deployment-plan metadata for an abstract deployer: it resolves the archive to a
 * local file or a URL under the web base, pulls name/value lists out of descriptor trees, records
 * bean references, and keeps each jar's "UsesJars" dependency list up to date. A subclass is built
 * with the top-level plan, which it receives through setDeplPlanMeta during construction. init
 * then supplies the message display, resource manager and compile cache that the message and error
 * paths use. Most helpers are static and work on the AgMetaData trees handed to them. The instance
 * methods share the m_ fields, which setupArchiveNames fills in once per instance.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.PathHelper;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public abstract class DeplHelper
{

   /**
    * Threshold compared by outputMessage and debugMessage; a message prints only when its own
    * level is at or below this value.
    */
   private int        m_verboseLevel  = 0;
   protected boolean  m_saveJavaSource = false;
   public static final int VERBOSE_OFF        = 0;
   /**
    * Same value as VERBOSE_OFF, so a message at this level prints whenever the threshold is zero
    * or more, as it is by default.
    */
   public static final int VERBOSE_REGARDLESS = 0;
   public static final int VERBOSE_LOW        = 1;
   public static final int VERBOSE_MEDIUM     = 3;
   public static final int VERBOSE_HIGH       = 5;

   protected AgMetaData       m_topLevelDeplPlanMeta;
   protected AgMetaData       m_deplPlanMeta;
   protected AgMetaData       m_descMeta;
   protected AgMetaData       m_deplObjMeta;
   protected AgMetaData       m_runMeta;
   protected boolean          m_active;
   protected boolean          m_standAlone = true;
   protected AgoEditBuffer    m_errorDuringInit;
   protected CompileCache     m_compileCache;
   protected JarResourceRetriever    m_jarRetriever;
   protected Vector                  m_lastModTimes;
   protected URL                     m_webbaseURL;

   protected boolean          m_showPrompts;
   protected AgiMessageDisplay m_display;
   protected AgoRsrcMgr       m_ic;
   protected Frame            m_frame;

   /**
    * Set by setupArchiveNames: true when the archive name named an existing local file rather than
    * a jar under the web base.
    */
   protected boolean
               m_archiveIsOnDisk,
               m_deplPlanIsOnDisk;



   protected String
               m_archiveName,
               m_archiveFileName,
               m_deplPlanName,
               m_deplPlanFileName,
               m_deployedObjectName,
               m_remoteJarName;
   protected   URL         m_archiveURL,
                           m_deployedObjectURL;

    /**
     * Makes setupArchiveNames do its work once; later calls only report whether m_archiveName is
     * non-null.
     */
    private boolean        m_archiveNamesAreSet;

   protected   Archive     m_archive;

    public final static String
            META_DEPLOYED_TIME = "DeployedTime";

    /**
     * Manifest text whose {0} is filled with a class-path string; the trailing blank line ends the
     * main section, as the JAR manifest format requires.
     */
    static final MessageFormat MANIFEST_TEMPLATE =
        new MessageFormat (
                     "Manifest-Version: 1.0\n" +
                     "Class-path: {0}\n" +
                     "\n");
    /**
     * Slot numbers in the Object[] link records built by fillInBeanRefs; JNDI_NAME_INDEX and
     * BEAN_NAME_INDEX share slot 1, which fillInBeanRefs leaves null.
     */
    static final int JAR_NAME_INDEX       = 0,
                     JNDI_NAME_INDEX      = 1,
                     BEAN_NAME_INDEX      = 1,
                     BEAN_REF_NAME_INDEX  = 2,
                     BEAN_LINK_NAME_INDEX = 3,
                     BEAN_REF_META_INDEX  = 4,
                     BEAN_REF_IN_CAR      = 5,
                     JAR_META_INDEX       = 6,
                     BEAN_REF_DESC_INDEX  = 7;

   public DeplHelper(String          archiveName,
                     AgMetaData      topLevelDeplPlanMeta,
                     URL             webbaseURL)
   {
      m_archiveName = archiveName;
      m_webbaseURL = webbaseURL;
      // Calls the subclass's setDeplPlanMeta while this constructor is still running, so that
      // override sees the subclass's own field initializers not yet applied.
      setDeplPlanMeta(topLevelDeplPlanMeta);
   }


    public void init (
        AgoEditBuffer       errorDuringInit,
        CompileCache        compileCache,
        boolean             showPrompts,
        AgiMessageDisplay   messageDisplay,
        AgoRsrcMgr          ic,
        Frame               frame
        ) throws Exception
   {
       // Only stores references; outputMessage needs m_display and constructArray needs m_ic, so
       // this (or setMessageDisplay for the display) must run before either is used.
       m_ic = ic;
       m_errorDuringInit = errorDuringInit;
       m_compileCache = compileCache;
       m_showPrompts = showPrompts;
       m_display = messageDisplay;
       m_frame = frame;
   }


    void setMessageDisplay(AgiMessageDisplay messageDisplay)
    {
        m_display = messageDisplay;
    }


   public void         setVerboseLevel(int  verboseLevel)    {m_verboseLevel = verboseLevel;}
   public int          getVerboseLevel()                     {return m_verboseLevel;}

   public void         setSaveJavaSource(boolean bSaveJavaSource)    {m_saveJavaSource = bSaveJavaSource;}


   public void outputMessage(String msg, int  verboseLevel)
   {
       // Example: with the threshold at VERBOSE_MEDIUM (3), a VERBOSE_LOW (1) message is shown and
       // a VERBOSE_HIGH (5) one is dropped.
       if (verboseLevel <= m_verboseLevel)
       {
           m_display.displayMessage(msg);
       }

   }


   /**
    * Same level test as outputMessage, but writes to standard output instead of the message
    * display.
    */
   public void debugMessage(String msg, int  verboseLevel)
   {
      if (verboseLevel <= m_verboseLevel)
      {
         System.out.println(msg);
      }
   }


   protected void setDeployedObject(AgMetaData deployedMeta)
   {
      m_deplObjMeta     = deployedMeta;
      // The runtime metadata is the same node as the deployed object's metadata, so changes
      // through either field affect both.
      m_runMeta         = m_deplObjMeta;
   }


   public AgMetaData getDescriptorMeta()
   {
      return m_descMeta;
   }


   public AgiResourceRetriever getJarRetriever()
   {
      return m_jarRetriever;
   }


   public abstract void setDeplPlanMeta(AgMetaData  deplPlanMeta);



   /**
    * Resolves the archive named by the constructor argument or, failing that, by the plan property
    * nameProp, and sets the name, file name, URL and Archive fields. The result is whether
    * m_archiveName ended up non-null.
    */
   boolean setupArchiveNames(String nameProp) throws Exception
   {
      if (m_archiveNamesAreSet)
      {
         return (m_archiveName != null);
      }

      try
      {
         if (Misc.emptyString(m_archiveName))
         {
            m_archiveName = m_deplPlanMeta.getStringValue(nameProp);
         }

         // With no name from either source the plan is dumped for debugging and the fields stay
         // unset; the finally block still marks the names as set.
         if (Misc.emptyString(m_archiveName))
         {
            m_deplPlanMeta.DEBUGDump();
            return (m_archiveName != null);
         }

         m_archiveIsOnDisk = false;
         File  archiveFile = new File(m_archiveName);
         // Example: "build/app.jar" naming an existing file keeps that path in m_archiveFileName
         // and reduces m_archiveName with PathHelper.getBaseFileName. A name with no local file
         // instead resolves to m_webbaseURL plus AGC.getJarsPath() plus the name.
         if (archiveFile.isFile())
         {
            m_archiveIsOnDisk = true;
            m_archiveFileName = m_archiveName;
            m_archiveName = PathHelper.getBaseFileName(m_archiveFileName, false);
            m_archiveURL = AGC.buildUrlFromFile(archiveFile);
         }
         else
         {
            m_archiveURL = new URL (m_webbaseURL, AGC.getJarsPath() + m_archiveName);
         }
         m_archive = new Archive(m_archiveURL);
      }
      catch (Throwable e)
      {
         // any failure leaves the names as far as they were set up
      }
      finally
      {
         // Runs even after a caught failure, so a failing setup is not retried; callers then get
         // the cached non-null test.
         m_archiveNamesAreSet = true;
      }
      return (m_archiveName != null);
   }



   /**
    * Reads the "AgXMLValue" of the first child of type propName and trims it; null when the child
    * or its value is absent.
    */
   protected static String getValue(AgMetaData meta, String propName)
   {
      AgMetaData  propMeta = meta.findChild(propName, null, null);
      if (propMeta != null)
      {
         String retn = propMeta.getStringValue("AgXMLValue");
         if (retn != null) {
            retn = retn.trim();
         }
         return retn;
      }
      return null;
   }


   /**
    * Collects the "AgXMLValue" of each direct child of type nameProp, in order and untrimmed
    * (unlike getValue), and null values are kept as entries.
    */
   public static String[] getValueList(AgMetaData parentMeta, String nameProp)
   {
      if (parentMeta == null)
         return null;

      ArrayList list = new ArrayList();

      MetaDataTypeEnumeration enumeration = getEnum(parentMeta, nameProp);

      while (enumeration.hasMoreElements())
      {
         AgMetaData  meta = (AgMetaData)enumeration.nextElement();
         String      name = meta.getStringValue("AgXMLValue");
         list.add(name);
      }
      return (String[])list.toArray(new String [list.size()]);
   }

   /**
    * Reads security-role-ref entries as flat pairs {role-name, role-link, ...}, which
    * constructArray yields, and roleMapList is read in the same paired layout. Each link that
    * equals a role at an even slot of roleMapList is replaced by that role's pair number. Example:
    * roleMapList {"admin","a","user","u"} and link "user" match at j=2, so the link becomes "1". A
    * link with no match stays as its name.
    */
   protected String[] getRoleRefList(AgMetaData descMeta, String roleMapList[]) throws AgoException
   {
      MetaDataTypeEnumeration roleRefsDescEnum = getEnum(descMeta, "security-role-ref");
      if (roleRefsDescEnum == null)
      {
         return null;
      }

      String roleRefList[] = constructArray(roleRefsDescEnum, null, "role-name", "role-link", true );

      if (roleRefList == null)
      {
         return null;
      }

      int roleCount    = roleMapList.length,
          roleRefCount = roleRefList.length;

      for (int  i = 0; i < roleRefCount; i+=2)
      {
         for (int j = 0; j < roleCount; j+=2)
         {
            if(roleRefList[i+1].equals(roleMapList[j]))
            {
               roleRefList[i+1] = Integer.toString(j/2);
               break;
            }
         }
      }
      return roleRefList;

   }

   /**
    * Direct children only; use the three-argument form with recurse true to search deeper.
    */
   protected static MetaDataTypeEnumeration getEnum(AgMetaData  meta, String typeProp)
   {
      return getEnum(meta, typeProp, false);
   }


   protected static MetaDataTypeEnumeration getEnum(AgMetaData meta, String typeProp, boolean recurse)
   {
      return  new MetaDataTypeEnumeration(meta, typeProp, recurse, false, true);
   }

   /**
    * Maps each typeProp child's nameProp value to its valProp value, or to the child node itself
    * when valProp is null. A repeated name keeps the last child's value.
    */
   protected HashMap getMap(AgMetaData meta, String  typeProp, String nameProp, String valProp)
   {
      HashMap map = new HashMap();
      MetaDataTypeEnumeration enumeration = getEnum(meta, typeProp);

      while (enumeration.hasMoreElements())
      {
         AgMetaData itemMeta = (AgMetaData)enumeration.nextElement();
         String name = itemMeta.getStringValue(nameProp);
         Object value;

         if (valProp != null)
         {
            value = itemMeta.getStringValue(valProp);
         }
         else
         {
            value = itemMeta;
         }
         map.put(name, value);
         outputMessage("  getMap put " + name + " " + value, VERBOSE_MEDIUM);
      }

      return map;

   }



   /**
    * Returns a flat array of name/value pairs, e.g. {"r1","v1","r2","v2"}, or null when no pair
    * was kept. A non-null map entry for the name replaces the child's own valProp value.
    */
   protected String[] constructArray(MetaDataTypeEnumeration enumeration, HashMap  map, String nameProp, String valProp, boolean throwIfEmpty)
   throws AgoException
   {
      ArrayList  list = new ArrayList();

      AgMetaData      meta;
      String          name,value = null;
      String[]        args;

      while (enumeration.hasMoreElements())
      {
         meta = (AgMetaData)enumeration.nextElement();

         name = getValue(meta, nameProp);

         if (map == null || (value = (String)map.get(name)) == null)
         {
            value = getValue(meta, valProp);
         }

         // A missing value always throws; an empty value throws only when throwIfEmpty is set, and
         // otherwise is stored as "".
         if ((value == null) || (value.equals("") && throwIfEmpty))
         {
            args    = new String[] {valProp, meta.getType(), nameProp, name};
            throw new AgoException(m_ic.buildMessage(DeployerRSrc.ERROR_VALUE_NOT_FOUND, args));
         }

         // Entries whose name is empty are checked for a value but left out of the result.
         if (!Misc.emptyString(name))
         {
            list.add(name);
            list.add(value);
         }
      }

      int count = list.size();
      if (count == 0)
      {
         return null;
      }
      return (String[])list.toArray(new String [list.size()]);
   }


    /**
     * Writes a deployment plan in its XML form to 'file', for the deployers that read their plan
     * as XML (PvCARDeployer): an element for the node, named by its type, holding an element for
     * each of its values (one for each entry of an array) and one for each child node.
     */
    public static void writeDeplPlanXML(AgMetaData plan, File file) throws IOException
    {
        org.jdom.output.XMLOutputter out = new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat());
        java.io.OutputStream os = new java.io.FileOutputStream(file);
        try
        {
            out.output(new org.jdom.Document(toDeplPlanElement(plan)), os);
        }
        finally
        {
            os.close();
        }
    }

    /**
     * Recursive: values come first, then child elements in sibling order. Example: a node of type
     * "jar" whose "UsesJars" holds {"a.jar","b.jar"} yields
     * <jar><UsesJars>a.jar</UsesJars><UsesJars>b.jar</UsesJars></jar>.
     */
    private static org.jdom.Element toDeplPlanElement(AgMetaData meta)
    {
        org.jdom.Element element = new org.jdom.Element(meta.getType());
        for (int i = 0; i < meta.getValueCount(); i++)
        {
            Object value = meta.getValue(i);
            // A non-array value is wrapped so that scalars and arrays go through the same loop;
            // String.valueOf writes a null entry as the text "null".
            Object[] values = (value instanceof Object[]) ? (Object[])value : new Object[] { value };
            for (int j = 0; j < values.length; j++)
                element.addContent(new org.jdom.Element(meta.getName(i)).setText(String.valueOf(values[j])));
        }
        for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData())
            element.addContent(toDeplPlanElement(child));
        return element;
    }

    /**
     * Get-or-create: returns the first child of the given type, adding an empty child of that type
     * when none exists, so the parent may be changed.
     */
    public static AgMetaData getMetaData(AgMetaData  parentMeta, String type)
    {
        AgMetaData childMeta = parentMeta.findChild(type, null, null);
        if (childMeta == null)
        {
            childMeta = parentMeta.addChild();
            childMeta.setType(type);
        }
        return childMeta;
    }


    /**
     * When the jar carries full deployment info, the runtime data lives at EJBInfo/EJBRuntimeInfo,
     * and null comes back if either level is missing; otherwise the jar metadata itself serves as
     * runtime data.
     */
    public static AgMetaData getRuntimeMetaData(AgMetaData jarMeta)
    {
        if (hasDeploymentInfo(jarMeta))
        {
            AgMetaData ejbInfo = jarMeta.getTypedMetaData("EJBInfo",    false);
            if (ejbInfo != null)
                return ejbInfo.getTypedMetaData("EJBRuntimeInfo",    false);
            return null;
        }
        return jarMeta;

    }


    /**
     * True only for an EJBInfo child whose "EJBImplementationInfoOnly" flag is absent or false.
     */
    public static boolean hasDeploymentInfo(AgMetaData jarMeta)
    {
        AgMetaData info = jarMeta.findChild("EJBInfo",    null, null);
        if (info == null)
            return false;
        boolean implOnly = info.getBooleanValue("EJBImplementationInfoOnly",
                false);
        return !implOnly;
    }

    
    public static void clearLastDeployTime(AgMetaData meta)
    {
         meta.deleteProperty(META_DEPLOYED_TIME);
    }

    
    
    /**
     * Milliseconds since the epoch from setLastDeployTime, or 0 when the property was never set or
     * has been cleared.
     */
    public static long getLastDeployTime(AgMetaData meta)
    {
         return meta.getLongValue(META_DEPLOYED_TIME, 0L);
    }

    
    
    public static void setLastDeployTime(AgMetaData meta)
    {
        meta.setValue(META_DEPLOYED_TIME, System.currentTimeMillis());
    }
    
    
    /**
     * One-time move of runtimeMeta's "UsesJars" into uiMeta's "AdditionalJars", guarded by the
     * "ConvertedUsesJars" flag on uiMeta. Returns true only on the call that performs the move,
     * even when there was nothing to move.
     */
    public static boolean convertUsesJars(AgMetaData uiMeta, AgMetaData runtimeMeta)
    {
        if (!uiMeta.getBooleanValue("ConvertedUsesJars", false))
        {
            String[] usesJars = runtimeMeta.getStringArrayValue("UsesJars");
            if (usesJars != null)
            {
                runtimeMeta.moveValue("UsesJars", uiMeta, "AdditionalJars");
            }
            uiMeta.setValue("ConvertedUsesJars", true);
            return true;
         }
         return false;
    }
    
    
    static void  addManifestClosure(AgMetaData  jarMeta,
                                           File           localRoot, 
                                           URL            webbaseURL,
                                           MultiSrcResourceRetriever  multiRetriever)
        throws AgoUnrecoverableSystemException,
               AgoSecurityException,
               MalformedURLException, 
               IOException,
               AgoException,
               MalformedMetaDataException
    {
        // Reads the class-path entries from the stored manifest text and adds them as sources to
        // multiRetriever; nothing changes when there is no manifest or the class path is empty.
        String  manifestStr = jarMeta.getStringValue("Manifest", null);
        if (manifestStr != null)
        {
            String[] manifestNames = JarResourceRetriever.getManifestClasspath(manifestStr);
            if (!Misc.isEmpty(manifestNames))
            {
                multiRetriever.add(null, localRoot, webbaseURL, manifestNames, false );
            }
        }
    }
        
    
    /**
     * Returns a cached multi-source retriever over the jars listed in runMeta's "UsesJars", or
     * null when runMeta is null or the list is empty.
     */
    static AgiResourceRetriever getUsesJarsRetriever(AgMetaData  runMeta, File localRoot, URL webbaseURL)
        throws MalformedURLException,
               AgoSecurityException,
               AgoException,
               FileNotFoundException, 
               IOException, 
               MalformedMetaDataException,
               AgoUnrecoverableSystemException
    {
        if (runMeta != null)
        {
            String[] jarNames = runMeta.getStringArrayValue("UsesJars");
            if (!Misc.isEmpty(jarNames))
            {
                AgoURLHelper.getUrlName(webbaseURL);
                return PvResourceRetrieverCache.getMultiSrcResourceRetriever(null, localRoot, webbaseURL, jarNames, false);
            }
        }
        return null;
}

    public static void updateUsesJars(AgMetaData uiMeta, 
                                      AgMetaData runtimeMeta,
                                      File localRoot, 
                                      URL webbaseURL,
                                      List additionalJars,
                                      List excludedJars)
        throws Exception
    {
        updateUsesJars(uiMeta, runtimeMeta, localRoot, webbaseURL, additionalJars, excludedJars, null);
    }
    
    /**
     * Rebuilds runtimeMeta's "UsesJars" from the manifest class path, uiMeta's "AdditionalJars"
     * and additionalJars, in that order. Each is expanded through the retriever closure, reduced
     * to base names, and stripped of excluded jars. With no input names the property is set to
     * null.
     */
    public static void updateUsesJars(AgMetaData uiMeta, 
                                      AgMetaData runtimeMeta,
                                      File localRoot, 
                                      URL webbaseURL,
                                      List additionalJars,
                                      List excludedJars,
                                      List manifestClassPath)
        throws Exception
    {
        ArrayList names = new ArrayList();
        Misc.addListElementsToList(names, manifestClassPath, true);
        Misc.addArrayElementsToList(names, uiMeta.getStringArrayValue("AdditionalJars"), true);
        Misc.addListElementsToList(names, additionalJars, true);
        
        String[] jarNames = null;
        
        int size = names.size();
        if (size > 0)
        {
            jarNames = new String[size];
            names.toArray(jarNames);      
            
            MultiSrcResourceRetriever closure = PvResourceRetrieverCache.getMultiSrcResourceRetriever(null, 
                                                                                               localRoot, 
                                                                                               webbaseURL,
                                                                                               jarNames,
                                                                                               true);
            ArrayList converted = new ArrayList();                                                                                               
            // Direct names go in first, then every jar the closure reaches, named relative to the
            // web base's jars path. Both passes reduce names to base names.
            addJarBaseNamesWithExclusion(converted, jarNames, excludedJars);
            
            addJarBaseNamesWithExclusion(converted, 
                                         closure.getRetrieverRelativeNames(webbaseURL.toString() + AGC.getJarsPath()),
                                         excludedJars);
            
            jarNames = (String[]) Misc.listToArray(converted, String.class);
        }
        else
        {
            jarNames = null;
        }
        
        runtimeMeta.setValue("UsesJars", jarNames);
    }
    
    
    /**
     * Merges the deployed runtime's "UsesJars", the remote jar's own "UsesJars" and then the
     * remote jar's name into the deployed runtime's list.
     */
    public static void updateDeployedUsesJars(AgMetaData deplRuntimeMeta, AgMetaData remoteJarMeta, String remoteJarName)
    {
        ArrayList  jarNames = new ArrayList();
        Misc.addArrayElementsToList(jarNames, deplRuntimeMeta.getStringArrayValue("UsesJars"), true);
        Misc.addArrayElementsToList(jarNames, remoteJarMeta.getStringArrayValue("UsesJars"), true);
        Misc.addElementToList(jarNames, remoteJarName, true);
        deplRuntimeMeta.setValue("UsesJars",
                                 Misc.listToArray(jarNames, String.class));
    }


   /**
    * Returns one entry per input URL in the same order: the path relative to rootDirUrl, or the
    * full URL string when AgoURLHelper.getRelativePath gives null.
    */
   public static List getRelativeUrlNames(List modifiedUrls, URL rootDirUrl)
   {
        int     count = modifiedUrls.size();
        ArrayList   newList = new ArrayList(count);
        URL     fileUrl;
        String  fileStr, rootDirStr = rootDirUrl.toString();
        for (int  ndx = 0; ndx < count; ndx++)
        {
            fileUrl = (URL)modifiedUrls.get(ndx);

            fileStr = fileUrl.toString();

            String relative = AgoURLHelper.getRelativePath(fileStr, rootDirStr);
            newList.add(ndx, (relative == null) ? fileStr : relative);
        }
        return newList;
    }


    /**
     * Keeps the text after the last '/', looking for '\\' only when there is no '/'. Examples:
     * "lib/x/b.jar" becomes "b.jar", "C:\\x\\y.jar" becomes "y.jar", but "a/b\\c.jar" becomes
     * "b\\c.jar".
     */
    public static String convertToBaseName(String name)
    {
        int chNdx = name.lastIndexOf('/');
        if (chNdx < 0)
        {
            chNdx = name.lastIndexOf('\\');
        }
        if (chNdx >= 0)
        {
            name = name.substring(chNdx + 1);
        }
        return name;
    }


    /**
     * For each name, deletes both the jar's metadata URL and the jar URL from
     * AgoURLHelper.getJarURL; an exception from deleteJarItem propagates out of this loop.
     */
    public static boolean deleteRelatedFiles(String[]            names,
                                                    URL                   webbaseURL,
                                                    AgiMessageDisplay     display) throws Exception
    {
        int     nameCount = names.length;
        URL     jarMetaURL, jarURL;

        boolean deleteOK  = true;
        for (int  ndx = 0; ndx < nameCount; ndx++)
        {
            jarMetaURL = AgoURLHelper.getJarURL(webbaseURL, names[ndx], true);
            deleteOK   = deleteOK && deleteJarItem(jarMetaURL);
            
            jarURL = AgoURLHelper.getJarURL(webbaseURL, names[ndx], false);
            deleteOK = deleteOK && deleteJarItem(jarURL);
        }
         if (!deleteOK)
         {
            display.displayError(DeployerRSrc.getIC().getString(DeployerRSrc.STR_CANT_DELETE_MULTI));
            return false;
         }
         return true;
    }


    /**
     * A null URL counts as nothing to delete. A 404 status also counts as success, since the item
     * is already absent, and any other failure is rethrown.
     */
    public static boolean deleteJarItem(URL jarURL)  throws Exception
    {
        if (jarURL == null){
            return true;
        }
        
        try
        {
            AgoURLHelper.deleteURL(jarURL);
            return true;
        }
        catch(Exception ex)
        {
            if (AgoSystemException.getStatus(ex) == 404)
            {
                return true;
            }
            throw ex;      
        }
    }
    
    static void fillInBeanRefs(HashMap beanRefToLinkMap,
                               AgMetaData descMeta, 
                               AgMetaData deplPlanMeta,
                               String archiveName)
        throws AgoException
    {
        fillInBeanRefs(beanRefToLinkMap, descMeta, deplPlanMeta, archiveName, false);
    }
    
    

    /**
     * Adds one link record per ejb-ref in the descriptor, keyed by "<refName>@@<archive>",
     * so the same ref in different archives stays apart and a repeat in one archive replaces the
     * earlier record.
     */
    static void fillInBeanRefs(HashMap beanRefToLinkMap,
                               AgMetaData descMeta, 
                               AgMetaData deplPlanMeta,
                               String archiveName,
                               boolean   isInCAR) throws AgoException
    {
        // Boxed once so every linked record from this archive shares the same in-CAR flag object.
        Boolean isCAR = new Boolean(isInCAR);    
        
        ArrayList beanRefAr = null;

        MetaDataTypeEnumeration enumeration = DeplHelper.getEnum(descMeta, "ejb-ref");
        if (enumeration.hasMoreElements())
        {
            beanRefAr = Misc.enumToArrayList(enumeration);
        }


        if (beanRefAr == null)
        {
            return;
        }

        // The plan's existing beanReference entries, used only to resolve refs that have no
        // ejb-link.
        AgMetaData     beanRefMeta = deplPlanMeta.findChild("beanReferenceList", null, null);
        ArrayList      beanRefMetaAr = null;
        if (beanRefMeta != null)
        {
            Enumeration beanRefMetaEnum  = new MetaDataTypeEnumeration(beanRefMeta,
                                                                       "beanReference",
                                                                       false, false, true);
            beanRefMetaAr = Misc.enumToArrayList(beanRefMetaEnum);
        }

        int count = beanRefAr.size();
        for (int i = 0; i < count; i++)
        {
            AgMetaData     beanRef = (AgMetaData)beanRefAr.get(i);
            String         refName = getValue(beanRef, "ejb-ref-name"),
                           refLink = getValue(beanRef, "ejb-link");


            if (refLink != null)
            {
                // Finds or adds the plan's beanReference entry for this ref name, so a linked ref
                // always has a plan node in slot BEAN_REF_META_INDEX.
                AgMetaData         newBeanRefMeta = addBeanRefMeta(deplPlanMeta, refName);

                Object[] linkInfo = new Object[]
                {
                    archiveName,
                        null ,
                        refName,
                        refLink,
                        newBeanRefMeta,
                        isCAR,
                        deplPlanMeta,
                        beanRef
                };

                beanRefToLinkMap.put(refName + "@@" + archiveName, linkInfo);
            }
            else
            {

                // An unlinked ref must already have a plan entry with a matching "name"; its
                // record is always marked not in a CAR.
                AgMetaData beanRefMetaEntry = null;
                if ((beanRefMetaEntry = findBeanRefByName(beanRefMetaAr, refName)) == null)
                {
                    throw new AgoException(archiveName +
                                           " contains an unresolved ejb-ref to " + refName);
                }

                Object[] linkInfo = new Object[]
                {
                    archiveName,
                        null ,
                        refName,
                        null ,
                        beanRefMetaEntry,
                        Boolean.FALSE,
                        deplPlanMeta,
                        beanRef
                };

                beanRefToLinkMap.put(refName + "@@" + archiveName, linkInfo);
            }


        }
    }

    /**
     * Linear search by the "name" property; returns the first match, or null for a null list or no
     * match.
     */
    private static AgMetaData findBeanRefByName(ArrayList beanRefAr, String beanRefName)
    {
        if (beanRefAr == null)
        {
            return null;
        }

        AgMetaData beanRefMeta;
        int count = beanRefAr.size();

        for (int i = 0; i < count; i++)
        {
            beanRefMeta = (AgMetaData)beanRefAr.get(i);

            if (beanRefName.equals(beanRefMeta.getStringValue("name")))
            {
                return beanRefMeta;
            }
        }

        return null;
    }


    private static AgMetaData addBeanRefMeta(AgMetaData deplMeta, String refName)
    {
        AgMetaData beanRefMeta    = getMetaData(deplMeta, "beanReferenceList");
        AgMetaData newBeanRefMeta = beanRefMeta.findChild("beanReference", "name", refName);
        if (newBeanRefMeta == null)
        {
            newBeanRefMeta = beanRefMeta.addChild();
            newBeanRefMeta.setType("beanReference");

            newBeanRefMeta.setValue("name", refName);
        }
        return newBeanRefMeta;
    }

    /**
     * Converts each class name with PvResourceRetriever.classNameToResourceName and prepends
     * prefix when it is non-null, keeping the input order.
     */
    static ArrayList classToResourceList(String prefix, ArrayList classes)
    {
        int count = classes.size();
        ArrayList resourceList = new ArrayList(count);
        for (int i = 0; i < count; i++)
        {
            String resourceName = PvResourceRetriever.classNameToResourceName((String)classes.get(i));
            if (prefix != null)
            {
                resourceName = prefix + resourceName;
            }
            resourceList.add(resourceName);            
        }
        return resourceList;
    }

    /**
     * Adds the base name of each jar not in excludedList to result, using Misc.addElementToList.
     * The excluded entries are first rewritten in place to base names, so the caller's list is
     * changed too, and matching is by base name.
     */
    private static void addJarBaseNamesWithExclusion(List result, String[] jarNames, List excludedList)
    {
        if (Misc.isEmpty(jarNames)) 
        {
            return;
        }
        if (excludedList != null)
        {
            int count = excludedList.size();
            for (int i = 0; i < count; i++)
            {
                excludedList.set(i, convertToBaseName((String)excludedList.get(i)));                      
            }
        }
        
        for (int  ndx = 0; ndx < jarNames.length; ndx++)
        {
            String jarName = convertToBaseName(jarNames[ndx]);
            boolean skip = false;
            if (excludedList != null)
            {
                skip = excludedList.contains(jarName);
            }
            if ((excludedList == null) || !excludedList.contains(jarName))
            {
                Misc.addElementToList(result, jarName, true);                
            }
        }      
    }
        
    
    
    /**
     * Splits the archive manifest's class path on single spaces. Returns null when there is no
     * archive or manifest, or when parsing throws, after printing its stack trace.
     */
    static ArrayList getManifestClassPathList(Archive archive)
    {
         if (archive == null) {
            return null;
         }
         
         String  manstr = archive.getManifestAsStr();
         if (manstr == null) {
            return null;
         }
         
         ArrayList list = new ArrayList();
         
         try {
            AgManifest manifest = new AgManifest(archive.getManifestAsStr());
         
            String manifestClasspath = manifest.getClasspath();
            StringMisc.split(manifestClasspath, " ", list);
          
            return list;
            
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         
         return null;
    }


}
