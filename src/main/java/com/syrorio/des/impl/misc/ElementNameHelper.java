package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.net.URL;
import java.util.Hashtable;

/**
 * This class provides various resources used to deal
 * with element names.<p>
 */
public class ElementNameHelper {
   // Admin type, element type, resource id of the description
   private static final Object[] g_supportedTypes = {
      "Server", new Integer(12), new Integer(Resources.SERVER),
      "Database", new Integer(13), new Integer(Resources.DATABASE),
      "Objects", new Integer(3), new Integer(Resources.OBJECTS),
      "Forms", new Integer(1), new Integer(Resources.FORMS),
      "General", new Integer(8), new Integer(Resources.GENERAL),
      "Images", new Integer(6), new Integer(Resources.IMAGES),
      "Jars", new Integer(10), new Integer(Resources.JARS),
      "EJB JARs & Media", new Integer(5), new Integer(Resources.MEDIA),
      "Package", new Integer(3), new Integer(Resources.PACKAGE),
      "Pages", new Integer(4), new Integer(Resources.PAGES),
      "Sounds", new Integer(7), new Integer(Resources.SOUNDS),
      "Tables", new Integer(11), new Integer(Resources.TABLES),
      "Views", new Integer(2), new Integer(Resources.VIEWS),
      "Directory", new Integer(65536), new Integer(Resources.DIRECTORY),
      "Application Object", new Integer(3), new Integer(Resources.OBJECT),
      "Form", new Integer(1), new Integer(Resources.FORM),
      "General element", new Integer(8), new Integer(Resources.GENERAL_ELEMENT),
      "Image", new Integer(6), new Integer(Resources.IMAGE),
      "JAR", new Integer(10), new Integer(Resources.JAR),
      "Page", new Integer(4), new Integer(Resources.PAGE),
      "Servlet", new Integer(0), new Integer(Resources.SERVLET),
      "Sound", new Integer(7), new Integer(Resources.SOUND),
      "Table", new Integer(11), new Integer(Resources.TABLE),
      "View", new Integer(2), new Integer(Resources.VIEW),
   };

   // Element types which need a parent to be looked up.
   private static final String[] g_parentedTypes = {
      "Package", "Application Object", "Directory", "Servlet"
   };

   // The mapping table between the different name spaces.
   // Each row holds MAP_ATTRS_TOTAL entries, one per DIR_* column.
   private static final String[] g_map = {
   // Logical          Physical               Admin type          Child container  Child element
      "Forms",         "Meta/Forms",          "Forms",            null,            "Form",
      "Views",         "Meta/Views",          "Views",            null,            "View",
      "Tables",        "Meta/Entities",       "Tables",           null,            "Table",
      "Pages",         "Pages",               "Pages",            null,            "Page",
      "Objects",       "Meta/Agents/Types",   "Objects",          "Package",       "Application Object",
      "Media",         "Objectstore",         "EJB JARs & Media", null,            null,
      "Media/General", "Objectstore/General", "General",          null,            "General element",
      "Media/Images",  "Objectstore/Images",  "Images",           null,            "Image",
      "Media/Jars",    "Objectstore/Jars",    "Jars",             null,            "JAR",
      // the meta data of the jars (AgoURLHelper.getJarURL)
      "Media/Jars",    "Meta/Jars",           "Jars",             null,            "JAR",
      "Media/Sounds",  "Objectstore/Sounds",  "Sounds",           null,            "Sound"
   };
   /**
    * Cache of webmaster names keyed by server URL; filled by getSilverMasterName and never
    * cleared, so a changed server property is not seen until a new helper exists.
    */
   private Hashtable m_info = new Hashtable();


   /**
    * Lookup column type - positions from which to get the
    * various types.<p>
    */
   public final static int DIR_LOGICAL = 0;
   public final static int DIR_PHYSICAL = 1;
   public final static int DIR_ADM_TYPE = 2;
   public final static int DIR_CHILD_CONTAINER_TYPE = 3;
   public final static int DIR_CHILD_ELEMENT_TYPE = 4;
   public final static int MAP_ATTRS_TOTAL = 5;

   /**
    * Lazily created without synchronization, so two threads calling getElementNameHelper at once
    * may each build an instance.
    */
   private static ElementNameHelper m_helper;
   public static ElementNameHelper getElementNameHelper() {
      if (m_helper == null) {
         m_helper = new ElementNameHelper();
      }
      return m_helper;
   }

   private ElementNameHelper() {
   }

   /**
    * Maps a name from a known namespace to another namespace.<p>
    * <p>
    *
    * @param   srcName      name to map
    * @param   srcType      srcName's type (use DIR_* to specify)
    * @param   destType     type to map srcName into (use DIR_* to specify)
    * @param   bCaseSensitive If true, compare name values with same case; otherwise ignore case
    * @return  String       destination name, or null
    */
   public String map(String srcName, int srcType, int destType, boolean bCaseSensitive) {
      // Returns null for an empty name, an out-of-range column or a name not found; the first
      // matching row wins.
      String destName = null;
      if (StringMisc.isEmpty(srcName) ||
          srcType < 0 || srcType >= MAP_ATTRS_TOTAL ||
          destType < 0 || destType >= MAP_ATTRS_TOTAL) {
         // do nothing
      } else {
         // Starting at srcType and stepping by MAP_ATTRS_TOTAL visits only the srcType column of
         // each row; for DIR_ADM_TYPE (2) that is indices 2, 7, 12 and so on.
         for (int i=srcType; i < g_map.length; i += MAP_ATTRS_TOTAL) {  // check each row
            if ((bCaseSensitive && srcName.equals(g_map[i])) ||
                (!bCaseSensitive && srcName.equalsIgnoreCase(g_map[i]))) {
               // Subtracting i % MAP_ATTRS_TOTAL gives the row start; for i = 27 that is 25, plus
               // destType 1 gives "Objectstore/Jars" in row 5. The result can be null when the
               // target column holds null.
               destName = g_map[ i-(i % MAP_ATTRS_TOTAL)+destType];
               break;
            }
         }
      }
      return destName;
   }

   /**
    * Lookup all attribute types for an already known attribute type.<p>
    *
    * @param   srcName       name to look up
    * @param   srcType       srcName's attribute (use DIR_* to specify)
    * @param   bCaseSensitive If true, compare name values with same case; otherwise ignore case
    * @return  String[] of all attribute types; null if none
    */
   public String[] lookupInfo(String srcName, int srcType,  boolean bCaseSensitive) {
      String[] info = null;
      // Same column walk as map; an empty name or out-of-range column yields null rather than an
      // exception.
      if ((srcType >= 0 && srcType < MAP_ATTRS_TOTAL) && !StringMisc.isEmpty(srcName)) {
         for (int i=srcType; i < g_map.length; i += MAP_ATTRS_TOTAL) {  // check each row
            if ((bCaseSensitive && srcName.equals(g_map[i])) ||
                (!bCaseSensitive && srcName.equalsIgnoreCase(g_map[i]))) {
               // found it; copy info and return
               info = new String[MAP_ATTRS_TOTAL];
               // Row start of the matched cell; the whole five-entry row is copied, so null child
               // columns stay null in the result.
               int start = i-(i % MAP_ATTRS_TOTAL);
               for (int j=0,k=start;j<MAP_ATTRS_TOTAL;j++,k++) {
                  info[j] = g_map[k];
               }
               break;
            }
         }
      }
      return info;
   }

   /**
    * Gets a table entry by position.<p>
    *
    * @param  position position from which to get entry
    * @return String value of the requested entry; null on error
    */
   public String getMapEntry(int position) {
      String entry = null;
      // Positions are flat indices across all rows; row r, column c is at r * MAP_ATTRS_TOTAL + c.
      if (position >= 0 && position < g_map.length) {
         entry = g_map[position];
      }
      return entry;
   }


   /**
    * Gets the length of the map.<p>
    *
    * @return int Length of the map
    */
   public int getMapSize() {
      // Total number of cells, not rows; divide by MAP_ATTRS_TOTAL for the row count.
      return g_map.length;
   }


   public boolean isSupportedElementType(String type) {
      boolean isValid = false;
      // g_supportedTypes is laid out in triples, so stepping by 3 reads only the admin-type names.
      // Matching is case sensitive and a null type never matches.
      for (int i=0; i<g_supportedTypes.length; i+=3) {
         if (g_supportedTypes[i].equals(type)) {
            isValid = true;
            break;
         }
      }
      return isValid;
   }

   /**
    * True only for an exact, case-sensitive match against g_parentedTypes.
    */
   public boolean requiresParent(String type) {
      boolean ret = false;
      for (int i=0; i < g_parentedTypes.length; i++) {
         if (g_parentedTypes[i].equals(type)) {
            ret = true;
            break;
         }
      }
      return ret;
   }


   /**
    * returns the name to be used for Webmaster in a Web.<p>
    *
    * The name is read from the server's webmaster property and cached per server.
    * <p>
    * @param   elementURL  a URL to the webbase, folder or element
    * @return  the name of the Webmaster
    */
   public String getSilverMasterName(URL elementURL) {
      // The cache is keyed by the server URL, so every element on one server shares one entry.
      URL serverURL = AgoURLHelper.getServerURL(elementURL);
      String silverMaster = (String)m_info.get(serverURL);

      if (silverMaster == null) {
         try {
            // Any failure reaching the server or reading the property is swallowed and falls
            // through to the default name.
            AgiAdmServer server = AgAdmin.getServer(elementURL.getProtocol(), elementURL.getHost(), elementURL.getPort());
            silverMaster = (String)server.getProperty("com.syrorio.srv.http.webmaster");
         } catch (Exception ex) {
         }

         // Missing or empty property falls back to "Silvermaster", and that default is cached too,
         // so the server is not queried again for this URL.
         if (StringMisc.isEmpty(silverMaster)) {
            silverMaster = "Silvermaster";
         }

         m_info.put(serverURL, silverMaster);
      }

      return silverMaster;
   }

   /**
    * Get the integer type from the string type.
    * @param admType String
    * @return int
    */
   public static int admTypeToDesType(String admType) {
      // Unknown or null types return 0, which is also the value listed for "Servlet", so callers
      // cannot tell the two apart.
      int desType = 0;

      // Duplicate values such as 3 for "Objects", "Package" and "Application Object" mean this
      // mapping cannot be reversed uniquely.
      for (int i=0; i < g_supportedTypes.length; i += 3) {
         if (g_supportedTypes[i].equals(admType)) {
            desType = ( (Integer) g_supportedTypes[i + 1]).intValue();
            break;
         }
      }

      return desType;
   }

   /**
    * Returns null when admType is not listed; otherwise the resource string whose id is the third
    * entry of the matching triple.
    */
   public static String admTypeToDescription(String admType) {

      int msgID = -1;
      String descr = null;

      for (int i=0; i < g_supportedTypes.length; i += 3) {
         if (g_supportedTypes[i].equals(admType)) {
            msgID = ( (Integer) g_supportedTypes[i + 2]).intValue();
            break;
         }
      }
      if (msgID != -1) {
         descr = Resources.getIC().getString(msgID);
      }

      return descr;
   }

}
