/*
 * Returns parsed meta data for a file and keeps a serialized copy under the preferences cache
 * directory, so that later reads come from that copy. getMetaData(URL) sends file URLs to
 * getMetaData(File) and parses any other URL directly. getMetaData(File) chooses the cache file,
 * then either reads it through getFromCache or rebuilds it through getFromOriginal.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.shr.util.CompileCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MetaDataCache {
   public static AgMetaData getMetaData(URL url) throws Exception {
      if (url.getProtocol().equalsIgnoreCase("file")) {
         File file = new File(url.getFile());
         return getMetaData(file);
      }
      else {
         System.out.println("Could not cache metadata "+url);
         return MetaDataParser.fromURL(url);
      }
   }

   public static AgMetaData getMetaData(File file) throws Exception {
      String name = file.getName();
      // For example, "Form1.xml" becomes "Form1.meta" and "A.XML.bak" becomes "A.meta.bak". A name
      // with no ".xml", or one that starts with it, gets ".meta" appended, so "data" becomes
      // "data.meta".
      int i = name.toLowerCase().indexOf(".xml");

      if (i > 0) {
         name = name.substring(0,i)+".meta"+name.substring(i+4);
      }
      else {
         name += ".meta";
      }

      String tempDir = CompileCache.getPrefsCacheDir() + File.separatorChar + "metacache";

      // The hex hash of the absolute path is used as a prefix, which keeps same-named files from
      // different folders in separate cache entries.
      File cache = new File(tempDir, Integer.toHexString(file.getAbsolutePath().hashCode()) + "_" + name);

      long lastModDate = file.lastModified();
      long cacheDate = cache.lastModified();

      // A missing cache file reports a lastModified of 0. A cache file older than the original is
      // rebuilt.
      if (cacheDate < lastModDate || !cache.exists()) {
         return getFromOriginal(file, cache);
      }
      else {
         try {
            return getFromCache(file, cache);
         }
         catch (Throwable ex) {
            // unreadable cache entry; rebuild it from the original
            cache.delete();
            return getFromOriginal(file, cache);
         }
      }
   }

   /**
    * Parses the original first, then creates the metacache folder and writes the parsed result
    * there. The parsed object is returned, and both streams are closed in finally.
    */
   private static AgMetaData getFromOriginal(File file, File cache) throws Exception {
      InputStream in = null;
      OutputStream out = null;

      try {
         in = new BufferedInputStream(new FileInputStream(file));
         AgMetaData meta = MetaDataParser.parseStream(in, null, null);

         File tempDir = cache.getParentFile();
         tempDir.mkdirs();
         out = new BufferedOutputStream(new FileOutputStream(cache));
         MetaDataStreamer.toStream(meta, out);

         return meta;
      }
      finally {
         if (in != null)
            in.close();
         if (out != null)
            out.close();
      }
   }

   private static AgMetaData getFromCache(File file, File cache) throws Exception {
      InputStream in = null;

      try {
         in = new BufferedInputStream(new FileInputStream(cache));
         return MetaDataParser.parseStream(in, null, null);
      }
      finally {
         if (in != null)
            in.close();
      }
   }

}
