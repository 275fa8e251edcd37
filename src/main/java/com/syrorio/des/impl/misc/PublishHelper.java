/*
 * Copies elements from a source WebBase into a destination WebBase at the same relative paths. A
 * caller walks a DataCursor tree through publish, which skips container levels, picks binary or
 * plain access, and hands each element to publishURL. recurseToChildren visits siblings and feeds
 * each one back into publish with its type and a deeper level. publishURL records each copied
 * source URL in the caller's Vector, so an item reached twice is written once. When the
 * constructor finds the destination under source control, items that are read-only there are
 * refused. publishTables merges table meta data separately.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.impl.sourcecontrol.SCManager;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.URLLocs;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.PackageHelper;

import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * Publishes elements from one WebBase to another.
 */
public class PublishHelper {

/* Define the different element types as defined below. */
   public final static int UNDEFINED    = 0;
   // "Repository" types
   public final static int SERVERS      = 12;
   /**
    * These numbers equal those that ElementNameHelper.admTypeToDesType returns; for example,
    * "Database" gives 13 and "EJB JARs & Media" gives 5. Child types derived in recurseToChildren
    * can therefore be compared directly with these constants.
    */
   public final static int WEBBASES     = 13;
   // Element types
   public final static int FORMS        = 1;
   public final static int VIEWS        = 2;
   public final static int APPOBJECTS   = 3;
   public final static int PAGES        = 4;
   public final static int TABLES       = 11;
   public final static int OBJECTSTORE  = 5;

   private boolean m_stripDesignInfo;
   private URL m_fromURL;
   private URL m_toURL;
   /**
    * Shared with the caller, this holds the source URLs already published, including any
    * access-mode query.
    */
   private Vector m_publishedURLs;
   private SCManager m_scmanager;
   /**
    * True only when the constructor found the destination under source control and initialized the
    * manager for it.
    */
   private boolean m_destUnderSC;
   private WebBase m_destWebBase;

   public PublishHelper(URL fromURL, URL toURL, Vector publishedURLs, boolean stripDesignInfo, boolean checkSourceControl) {
      m_fromURL = fromURL;
      m_toURL = toURL;
      m_publishedURLs = publishedURLs;
      m_stripDesignInfo = stripDesignInfo;

      // The manager is created whenever checking is requested, even if the WebBase lookup then
      // fails. publish passes its presence on to publishURL as the source-control flag.
      if (checkSourceControl) {
         // see if destination is under source control
         File tempDir = new File(CompileCache.getPrefsCacheDir());
         m_scmanager = new SCManager(null, tempDir, null);

         try {
            m_destWebBase = WebBase.fromURL(m_toURL);
            if (m_scmanager.isUnderSourceControl(m_destWebBase)) {
               m_scmanager.initialize(m_destWebBase, null);
               m_destUnderSC = true;
            }
         }
         catch (Exception ex) {
         }
      }
   }


   public void publish(DataCursor cursor, URL cursorURL, int type, int level ) throws Exception {
      // Works on a copy so that gotoChild here does not move the cursor that recurseToChildren is
      // stepping through with gotoNext.
      cursor = cursor.copyCursor();
      String cursorURLString = cursorURL.toString();
      boolean isPackage = ContentType.isPackage(cursor);
      boolean isBusinessObject = isPackage ? false : ContentType.isBusinessObject(cursor, null);
      String contentType = (String)cursor.getProperty("Content-Type");

      contentType = ContentType.getBasicType(contentType);

      // Each test runs only if the earlier ones were false, so an element gets at most one of the
      // package, business-object and jar flags.
      boolean isJar = (isPackage || isBusinessObject) ? false :
         JarHelper.isJar(cursor, null, contentType);


      // For example, level 1 is the root of the tree being published. With type OBJECTSTORE, a
      // level-2 folder is not copied itself, but its children at level 3 are.
      if ((level == 1) || (type == OBJECTSTORE && level == 2 && !isPackage) ) {
         // If the element is at the root, or is an objectstore directory one level
         // down that is not a package, skip the element but process its children.
         if (cursor.gotoChild()) {
            recurseToChildren(cursor, type, (level + 1));
         }
      }
      else {
         String name = (String) cursor.getProperty("Name");

         URL sourceURL;

         // read binary for forms, views, pages, application objects and JARs
         if (type == FORMS || type == VIEWS || type == PAGES
             || type == APPOBJECTS || isJar) {
            // For example, ".../Form1" becomes ".../Form1?access-mode=binary", and this
            // query-bearing URL is also the key stored in the published list.
            sourceURL = new URL(cursorURLString + "?access-mode=binary");
         }
         else {
            sourceURL = cursorURL;
         }

         if (isBusinessObject) {
            // Associated items of a business object are published before the element itself, and
            // its children are then skipped.
            publishAssociatedItems(cursorURL, contentType);
         }

         // Media types are copied without stripping even when stripping is on. The last flag is
         // true exactly when the constructor created a source-control manager.
         publishURL(sourceURL, cursorURL, m_stripDesignInfo && !isMediaItem(type), isPackage, m_scmanager != null);
         if (isPackage) { // process children of an application package
            if (cursor.gotoChild()) {
               recurseToChildren(cursor, type, (level + 1));
            }
         }
         else if (isBusinessObject) {
            ; // skip children of a business component
         }
         else {
            // Process the related files of this object, if any
            publishAssociatedItems(cursorURL, contentType);
         }
      }
   }


   /**
    * Publish the tables meta-data.
    */
   public boolean publishTables() throws Exception {

      // Both tables meta-data locations sit at the same fixed relative path inside their WebBase.
      URL srcTablesURL = new URL(m_fromURL, URLLocs.TABLES_REL_PATH);
      URL destTablesURL = new URL(m_toURL, URLLocs.TABLES_REL_PATH);

      AgMetaData srcMeta = MetaDataParser.fromURL(srcTablesURL);
      AgMetaData destMeta = MetaDataParser.fromURL(destTablesURL);

      AgMetaData analysis = DBMDUtil.analyzePublication(srcMeta, destMeta);

      // A null analysis means nothing to publish. Every path through this method that does not
      // throw returns true.
      if (analysis == null) {
         return true;
      }

      analysis = DBMDUtil.subtractIgnoredMeta(analysis);
      DBMDUtil.describeAnalysis(analysis);
      // Writes the filtered analysis to the destination tables URL.
      MetaDataStreamer.toURL(analysis, destTablesURL, null,  0, null, false);

      return true;
   }

   public static int getIntType(DataCursor cursor) {
      Object obj = cursor.getProperty("Type");

      if (!(obj instanceof Integer)) {
         // A missing Type property, or one that is not an Integer, gives -1.
         return -1;
      }

      return ((Integer) obj).intValue();
   }

   /**
    * Publish the existing files associated with an element.
    *
    * @param cursorURL URL of the element
    * @param contentType basic content type of the element
    */
   private void publishAssociatedItems(URL cursorURL, String contentType)
            throws Exception {
      // Process the related files of this object, if any
      URL[] associatedURLs = DesObjectInfoHelper.getAssociatedURLs(cursorURL,
            contentType);

      // Each associated URL that exists is copied as is. It is never stripped, treated as a
      // package or checked against source control, and it serves as its own duplicate key.
      if (associatedURLs != null) {
         for (int i = 0; i < associatedURLs.length; i++) {
            if (AgoURLHelper.exists(associatedURLs[i])) {
               publishURL(associatedURLs[i], associatedURLs[i], false, false, false);
            }
         }
      }
   }

   private void recurseToChildren(DataCursor cursor, int type, int level) throws Exception {
      String name;
      URL cursorURL;
      String content_type;
      int child_type = -1;
      String admin_type;

      // The cursor arrives already on the first child, and the loop handles that entry and then
      // each following sibling.
      do {
         name = (String) cursor.getProperty("Name");
         cursorURL = (URL) cursor.getProperty("URL");

         content_type = (String) cursor.getProperty("Content-Type");

         // Direct children of the objectstore inherit OBJECTSTORE, so that publish applies its
         // level-2 skip to them. Other children take their type from their admin type, which gives
         // 0 (UNDEFINED) for names not in ElementNameHelper's table.
         if (type == OBJECTSTORE && level == 2) { // first child of objectstore
            child_type = type; // inherit type
         }
         else {
            admin_type = DesObjectInfoHelper.getTypeFromURL(cursorURL, content_type);
            child_type = ElementNameHelper.admTypeToDesType(admin_type);
         }

         publish(cursor, cursorURL, child_type, level);

      }
      while (cursor.gotoNext());
   }

   private void publishURL(URL sourceURL, URL sourceURLwithoutQuery, boolean stripMetaData, boolean isPackage,
           boolean checkSourceControl) throws Exception {

      // An item reached a second time, for example as an associated item, is not written again.
      if (m_publishedURLs.contains(sourceURL)) {
         return;
      }

      String[] parts = AgoURLHelper.splitWebbaseURL(sourceURLwithoutQuery);
      // The third part of the split source URL is resolved against the destination WebBase URL to
      // give the target.
      URL destURL = new URL(m_toURL, parts[2]);

      // Packages skip this check. A missing destination WebBase or a failing read-only query ends
      // the call without copying or recording the URL.
      if (checkSourceControl && m_destUnderSC && !isPackage) {
         if (m_destWebBase == null) {
            return;
         }

         boolean readOnly = false;
         try {
            readOnly = m_scmanager.isReadOnly(m_destWebBase, destURL);
         }
         catch (Exception ex) {
            return;
         }

         // A read-only destination stops the whole publish with an AgoException. Its message names
         // the element type and short name, or only the source URL if the destination cannot be
         // turned into an ElementName.
         if (readOnly) {
            AgoException roEx = null;
            try {
               ElementName en = new ElementName(destURL);
               roEx = new AgoException(
                  null, Resources.getIC(), Resources.ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT,
                  ElementNameHelper.admTypeToDescription(en.getAdmElementType()),
                  en.getShortName()
               );
            }
            catch (Exception ex) {
               roEx = new AgoException(
                  null, Resources.getIC(), Resources.ERROR_PUBLISH_ITEM_NOT_CHECKED_OUT_2,
                  sourceURL.toString(), null
               );
            }

            throw roEx;
         }
      }

      // Packages are created at the destination, and their contents arrive through the recursion
      // in publish. Other items are either copied as is, or parsed, stripped of design info and
      // rewritten with their original content type.
      if (isPackage) {
         String packageName = AgoURLHelper.getUrlName(destURL);
         PackageHelper.createPackage(packageName, destURL);
      }
      else if (!stripMetaData) {
         AgoURLHelper.copyToURL(sourceURL, destURL, null);
      }
      else {
         // publish meta data w/o the designer info
         Object[] o = MetaDataParser.fromURLWithInfo(sourceURL, null, null);
         AgMetaData m = (AgMetaData) o[0];
         String contentType = (String) o[2];
         DesMisc.stripDesignInfo(m, false);
         MetaDataStreamer.toURL(m, destURL, null, 0, null, contentType, null, false);
      }

      // The URL is recorded only after a successful write, so the early returns above leave it
      // unrecorded.
      m_publishedURLs.addElement(sourceURL);
   }

   private boolean isMediaItem(int type) {
      // ElementNameHelper gives 6, 7, 8 and 10 to Images, Sounds, General and Jars.
      return (   type == 6
              || type == 7
              || type == 8
              || type == 9
              || type == 10);
   }

}
