/*
 * Command-line checker that runs the Java parser over source files and logs parse errors and
 * timings. main reads the switches, opens the log, loads JavaParser and fetches its parser, then
 * passes the expanded arguments to run. run parses plain files directly and walks directories,
 * where the walker calls detectedFile for each file. doParse reads each file into one shared edit
 * buffer, parses it with JavaFileInfo.parse, then reads the status and errors from the parser. All
 * state is static and set in main, so run and doParse depend on main having run first.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.util.DirectoryWalker;
import com.syrorio.shr.util.DirectoryWalkerListener;
import com.syrorio.tools.misc.ArgsHelper;

import java.io.File;
import java.io.FileReader;

public class JPTester implements DirectoryWalkerListener {
   public static final void main(String[] args) {
      // Initialize explain and command line handling goo.
      String explain =
         "Usage: JPTester [-v] [-d] [-l logFile] dir|files...\n" +
         "\n" +
         "Parses the given source files for parser errors.  If directory arguments are\n" +
         "given then walk the directories looking for .java files and parse them.\n" +
         "\n" +
         "Switches:\n" +
         "    -?            print this help message.\n" +
         "    -v            verbose mode.  Print out names as you go as well as times\n" +
         "                  it takes to parse.\n" +
         "    -d            debug mode.  Prints debugging output.\n" +
         "    -l logFile    specifies the log file where the results will be written.\n" +
         "                  The default is parse.log in the current directory.\n";

      // The letters v and d are plain switches and l takes a value, matching the usage text, and
      // at least one argument is required. A null helper ends main before any parsing.
      m_helper = ArgsHelper.getArgsHelper(args, "vd", "l", explain, 1, Integer.MAX_VALUE);
      if (m_helper == null)
         return;

      AgoCmdLine cl = m_helper.getCmdLine();

      m_logFile = m_helper.getSwitchFileName('l',"parse.log");
      m_verbose = cl.hasSwitch('v');

      if (!m_helper.checkFileArg(m_logFile, false))
         return;

      if (!m_helper.setLogFile(m_logFile))
         return;

      m_helper.log("Log file: " + m_logFile, m_verbose);

      // Force JavaParser to load.
      try
      {
         // Class.forName initializes JavaParser, so its static setup runs here instead of inside
         // the parser init time measured from st.
         Class.forName("com.syrorio.des.impl.jp.JavaParser");
      }
      catch (ClassNotFoundException cnfe)
      {
         cnfe.printStackTrace();
         return;
      }

      long st = System.currentTimeMillis();

      // Create parser with the correct grammar.
      parser = JavaParser.getParser();

      // Debug output only when -d is given.
      JavaParser.g_debug = cl.hasSwitch('d');

      long et = System.currentTimeMillis();
      m_helper.log("Parser init time: " + timeToString(et-st), m_verbose);

      JPTester pt = new JPTester();
      pt.run(cl.getExpandedArgs());

      m_helper.closeLogFile();
   }

   public void run(String[] files) {
      try {
         // The try surrounds the whole loop, so an exception from one argument skips all remaining
         // arguments, though the total time is still logged.
         for (int ndx=0; ndx < files.length; ndx++) {
            File f = new File(files[ndx]);

            if (f.isDirectory())
               DirectoryWalker.walk(f, this);
            else
               doParse(f);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      if (m_verbose)
         m_helper.log("** Total parse time: " + timeToString(m_totalParseTime), m_verbose);
   }
   /**
    * DirectoryWalkerListener methods: accept, detectedFile, detectedDirectory.
    */
   public boolean accept(File dir, String name) {
      // Every name is accepted; non-Java files are filtered out later by the .java check in
      // doParse.
      return true;
   }

   public void detectedFile(File file) {
      doParse(file);
   }

   public void detectedDirectory(File dir) {
      try {
         m_helper.log("Scanning " + dir.getCanonicalPath() + "...", m_verbose);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Do the actual parsing...
    */
   private void doParse(File sourceFile) {
      m_helper.log("Parsing " + sourceFile + "...", m_verbose);

      try {
         if (!sourceFile.getName().endsWith(".java") ||
             !sourceFile.exists())
         {
            m_helper.log("Skipping '" + sourceFile + "'.  File does not exist or is not a Java source file.", m_verbose);
            return;
         }

         // First read the file into an edit buffer.
         long st = System.currentTimeMillis();
         FileReader fr = new FileReader(sourceFile);
         // editBuf is shared by all files, so it is emptied before each read. Without this, the
         // new text would be inserted ahead of the previous file's contents.
         editBuf.setLength(0);
         editBuf.insertFromReader(fr, 0);
         fr.close();
         long rt = System.currentTimeMillis();

         // Parse the source file.
         JavaFileInfo fi = JavaFileInfo.parse(editBuf);
         long et = System.currentTimeMillis();

         // See if there were errors.
         if (parser.getStatus() < -2){
             m_helper.log("Error parsing "+sourceFile+"...");
             m_helper.log("Parser status: "+parser.getStatusString());
             JavaParserException[] errors = parser.getErrors();
             if (errors.length > 0) {
             for (int ndx=0;ndx<errors.length;ndx++) {
             m_helper.log("JavaParserException("+errors[ndx].getLineNum()+"): "+errors[ndx].getMessage());
         }
       }
         if (fi == null) {
            m_helper.log("Unable to parse input!  Parser status: "+parser.getStatusString());
      }
     }

         // Update total parse time.
         m_totalParseTime += (et - rt);

         // The total updated just above adds only the parse phase, et - rt, and also counts files
         // that logged errors. The compound assignment narrows the long difference into the int
         // total.
         if (m_verbose)
            m_helper.log("Read time: " + timeToString(rt - st) +
                         " Parse time: " + timeToString(et - rt) +
                         " Total time: " + timeToString(et - st), m_verbose);
      }
      catch (JavaParserException pe) {
         // When parsing throws, the timing steps after the parse are skipped, so this file adds
         // nothing to the total.
         m_helper.log("JavaParserException(" + pe.getLineNum() + "): " + pe.getMessage());
         m_helper.log("Parser status: " + JavaParser.getParser().getStatusString());
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Helper method for displaying times in seconds.msec from the given
    * time in msec.
    *
    * @param   time   Time in msec.
    * @return  String of time in secs.msec.
    */
   private static String timeToString(long time) {
      // For example, 1234 ms becomes 1.234 seconds, which is formatted with the pattern "0.000".
      double secs = ((double)time) / 1000.0D;
      return AgFormat.format(new Double(secs), "0.000");
   }

   private static ArgsHelper m_helper;
   private static String m_logFile;
   private static boolean m_verbose;
   /**
    * Parse-only milliseconds summed over every file handled so far; run prints it in verbose mode.
    */
   private static int m_totalParseTime = 0;

   /**
    * One buffer is reused for every file, and parser stays null until main assigns it.
    */
   private static AgoEditBuffer editBuf = new AgoEditBuffer();
   private static JavaParser parser;
}
