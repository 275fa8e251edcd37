/*
 * Generates IIOP stubs and skeletons for remote classes and then reports which classes belong in
 * the server and client jars. compile either runs the generator and a Java compiler in this VM, or
 * launches an external compiler with a command line built from the metadata. During that run it
 * temporarily swaps the class path, PATH and context class loader, and always restores them
 * afterwards. compile records a start time and the classpath retriever; the listing methods need
 * both, because they find generated files by modification time and walk class references through
 * that retriever. getRemoteClassNames also stores the combined retriever that addTransClosure
 * relies on, so it must be called first.
 */
package com.syrorio.des.impl.ejbpc;

import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.misc.RemotePreferences;
import com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator;
import com.syrorio.jbroker.tools.rmi2iiop.Main;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.jvm.Closure;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.DirResourceRetriever;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.ErrorDesc;
import com.syrorio.shr.util.PathHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/*
This class is used to compile EJB's for IIOP Protocols.
<p>
see ProtocolCompilerRSrc.java for message text.
<p>
This class is designed to be extended for the various EJB vendor compiler variations.
*/
public class PvEJBProtocolCompiler implements PviEJBProtocolCompiler
{
  /**
   * Context class loader saved by setupClassLoader and put back by resetClassLoader; the two calls
   * must be paired, since a second setup would overwrite the saved loader.
   */
  ClassLoader m_origLoader      = null;

  /**
   * Generator class, loaded through the temporary context loader in compileInternal so that it
   * resolves against the compiler class path.
   */
  private static final String _genClName = "com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator";

  protected static final String kCLASSPATH = "CLASSPATH";
  protected static final String kPATH = "PATH";

  /**
   * Resource manager shared by all instances for building the messages written to the output.
   */
  protected static AgoRsrcMgr m_res = ProtocolCompilerRSrc.getIC ();
  private AgMetaData m_meta;
  private String m_classPath;
  /**
   * Classpath retriever set by each compile run; getRemoteClassNames adds it last to its combined
   * retriever.
   */
  private AgiResourceRetriever m_closureRetriever;
  /**
   * Combined retriever stored by getRemoteClassNames and read by addTransClosure; it stays null
   * until getRemoteClassNames has run.
   */
  private MultiSrcResourceRetriever m_transRetriever;
  protected CompileCache m_compileCache;
  /**
   * Start time of the last compile; zero means compile has not run, and getGeneratedFiles then
   * throws.
   */
  protected long m_lastModified ;
  protected Vector   m_generatedFiles = new Vector ();
  /**
   * Set once m_generatedFiles has been filled for the current compile; compile clears it.
   */
  private boolean m_gotGeneratedFiles;
  private String[] m_vendorClassNames;
  /**
   * Set after a vendor jar lookup completes, or when no jar is configured; a failed lookup leaves
   * it false, so the next call tries again.
   */
  private boolean m_gotVendorFiles;

  private Closure m_closure = new Closure ();
  protected Writer  m_output;
  protected URL     m_webbaseURL;
  protected PvClassLoader m_loader;

  /**
   * Selectors for getOutputAsInputStream: STDOUT picks the process input stream, and any other
   * value picks the error stream.
   */
  private static final int STDOUT = 0;
  private static final int STDERR = 1;

  /**
   * Filled lazily through classForName, for the array conversions in compileStubs and
   * addToJarList.
   */
  static Class fileClass;
  static Class stringClass;


  /**
   * Stores the collaborators used by every later call and always returns true; it must run before
   * compile, since the metadata, cache and output writer are read without null checks.
   */
  public boolean init (CompileCache compileCache,
                       URL webbaseURL,
                       PvClassLoader l,
                       AgMetaData meta,
                       Writer output)
  {
    m_compileCache = compileCache;
    m_webbaseURL = webbaseURL;
    m_loader = l;
    m_output = output;
    m_meta   = meta;

    return true;
  }

  /**
   * Builds one URL per path entry and installs a new URLClassLoader as the thread's context
   * loader. For example, "a.jar" and "lib" separated by File.pathSeparator give two URLs. An empty
   * class path gives a loader with no URLs.
   */
  private void setupClassLoader(String classpath) throws Exception {
    m_origLoader = Thread.currentThread().getContextClassLoader();
    LinkedList urls = new LinkedList();
    StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    while (st.hasMoreElements())
      urls.add(AGC.buildUrlFromFile(new File((String)st.nextElement())));
      
    URL[] args = new URL[urls.size()];
    urls.toArray(args);
    Thread.currentThread().setContextClassLoader(new URLClassLoader(args));
  }

  private void resetClassLoader() {
    Thread.currentThread().setContextClassLoader(m_origLoader);
  }

  protected Process launch (String cmd)
                     throws Exception
  {
    // Overridable hook so that subclasses can change how the external compiler process is started.
    return AgToolkit.getToolkit().execCommand(null, cmd);
  }

  /**
   * Runs the external compiler once for all class names, with CLASSPATH and PATH switched for the
   * launch. Its output is turned into error entries, and the separately compiled stubs may be
   * compiled afterwards.
   */
  private int compileInternalNewProc (String[] classNames, boolean genIDL, Vector vResultMsgs)
                     throws Exception
  {
    int count = classNames.length;
    StringBuffer cmd = new StringBuffer ();
    String classesDir = m_compileCache.getClassesDir ();

    // remove trailing directory separators
    if (classesDir.endsWith (File.separator))
      classesDir = classesDir.substring (0, classesDir.length() - 1);

    // Falls back to the current directory when no application root is known, so the executable
    // path becomes relative.
    String approot = AGC.getApplicationRoot()!=null?
                                       AGC.getApplicationRoot().toString() : ".";

    cmd.append (approot);

    cmd.append
      (new StringBuffer().append(File.separator).append("jbroker")
                         .append(File.separator).append("bin")
                         .append(File.separator).append("win32")
                         .append(File.separator).toString());

    // Each flag is appended directly before its value with no space between. A ClassDirFlag of "-d
    // " and a classes directory of "C:\cache\classes" therefore yield "-d C:\cache\classes", so
    // any needed spacing must be part of the metadata value.
    cmd.append(m_meta.getStringValue ("CompilerExecutable", ""));
    cmd.append (' ');
    cmd.append (m_meta.getStringValue ("ClassDirFlag", ""));
    cmd.append (classesDir);
    cmd.append (' ');
    cmd.append (m_meta.getStringValue ("CompilerRequiredFlags", ""));
    cmd.append (' ');

    StringBuffer tmp = new StringBuffer ();
    final AgToolkit toolkit = AgToolkit.getToolkit();
    toolkit.getEnvironmentVariable ("PATH", tmp, 4096);

    String oldPath = tmp.toString ();
    String path = getPathFromPrefs(oldPath);

    toolkit.getEnvironmentVariable ("CLASSPATH", tmp, 4096);
    String oldClassPath = tmp.toString ();
    String classPath = getClassPathFromPrefs(getClassPath());

    // Re-expresses the class path as the retriever's source names, and the command is built from
    // that form; the same retriever is kept for later closure walks.
    m_closureRetriever =
      PvResourceRetrieverCache.getClasspathRetriever (classPath, true);
    classPath = StringMisc.join (m_closureRetriever.getSourceNames (),
                                 File.pathSeparator);
    
    // The class path is wrapped in double quotes so that it reaches the compiler as one argument.
    appendArgIfSet
      (cmd,
       m_meta.getStringValue ("ClassPathFlag", ""),
       new StringBuffer ().append('\"').append(classPath).append('\"').toString());

    // With genIDL false the argument is null and no flag is written; with true, the flag is
    // written alone because the value is an empty string.
    appendArgIfSet
      (cmd,
       m_meta.getStringValue ("GenerateIDLFlag", ""),
       genIDL ?  "" : null);

    String optFlags = m_meta.getStringValue ("CompilerAdditionalFlags", null);
    if (!StringMisc.isEmpty (optFlags))
    {
      cmd.append (optFlags);
      cmd.append (' ');
    }

    count = classNames.length;
    for (int ndx = 0; ndx < count; ndx++)
    {
      cmd.append (classNames [ndx]);
      cmd.append (' ');
    }

    InputStream resultStream;
    String result;
    
    Process process = null;
    int status = 0;

    try
    {
      // spawn the process
      toolkit.setEnvironmentVariable ("CLASSPATH", classPath);
      // The child is launched while these values are set; the inner finally restores them even
      // when launch or reading the output throws.
      toolkit.setEnvironmentVariable ("PATH", path);

      process = launch (cmd.toString ());
    }
    finally
    {
      try
      {
        if (process != null)
        {
          // The compiler output is read completely before waiting for exit, and the other stream is
          // drained on its own thread, so the child cannot block on a full pipe while this thread
          // waits on it.
          final InputStream otherStream = getOutputAsInputStream
            (process, (getErrOutputStreamId () == STDOUT) ? STDERR : STDOUT);
          Thread drain = new Thread ()
          {
            public void run ()
            {
              try
              {
                StreamHelper.getString (otherStream);
                otherStream.close ();
              }
              catch (Exception e)
              {
                // output not selected is discarded
              }
            }
          };
          // Daemon status keeps a stuck drain thread from holding the VM open.
          drain.setDaemon (true);
          drain.start ();
          resultStream = getOutputAsInputStream (process, getErrOutputStreamId ());
          result = StreamHelper.getString (resultStream);
          resultStream.close ();

          // Waiting happens only after the selected stream has been read to its end, and terminate
          // always destroys the process.
          status = terminate (process);

          if (status != 0)
          {
            // Don't interpret an error unless the compiler wrote output
            if (result == null)
            {
              // A non-zero exit with no text on the selected stream is treated as success.
              status = 0;
            }
            else if (result != null)
            {
              // The whole output becomes one error entry, and the full command line is echoed to
              // the output for diagnosis.
              parseErrors (result, vResultMsgs);

              m_output.write (cmd.toString () + "\n");
              m_output.write (result + "\n");
            }
          }

          // The second stage runs only when the first succeeded and preferences ask for it. If no
          // .java file changed since compile began, compileStubs returns -1 with a message, so the
          // status stays -1 and that message is recorded as an error.
          if (status == 0
            && RemotePreferences.getRMICS3ShouldCompile (m_webbaseURL, false) )
          {
            AgoEditBuffer output = new AgoEditBuffer ();

            status = compileStubs (classPath, output);

            result = output.toString ();

            if (status != 0)
            {
              // Don't interpret an error unless the compiler wrote output
              if (StringMisc.isEmpty (result))
              {
                status = 0;
              }
              else if (result != null)
              {
                parseErrors (result, vResultMsgs);

                m_output.write ("Compile of stubs\n");
                m_output.write (result + "\n");
              }
            }
          }
        }
      }
      finally
      {
        toolkit.setEnvironmentVariable ("CLASSPATH", oldClassPath);
        toolkit.setEnvironmentVariable ("PATH", oldPath);
      }
    }

    // Returns the exit status of the last stage that ran, or 0 when an empty output caused a
    // failure to be ignored.
    return status;
  }




  /** Generate the IIOP stubs and skeletons for the given classes, either
   *  in this VM or, on Windows when configured, in a separate process.
   * @return the compiler status, 0 on success
   */
  public int compile (String[] classNames, boolean genIDL, Vector vResultMsgs)
                     throws Exception
  {
      message(m_res.buildMessage ( ProtocolCompilerRSrc.STR_GENERATING_STUBS
                                 , m_meta.getStringValue ("DisplayName", "stub compiler")
                                 , null));
      // Clearing these flags and recording the start time makes the listing methods rescan for
      // files written by this run.
      m_gotGeneratedFiles = false;
      m_gotVendorFiles = false;
      setModifiedSinceTime (System.currentTimeMillis ());

      AgMetaData prefs = Preferences.getPreferences("RMI_COMPILER");
      boolean inproc = true;
      // In-process compilation is the default, both when the preference is absent and when there
      // are no preferences at all.
      if (prefs != null)
          inproc = prefs.getBooleanValue("RMI2IIOPCompilerInProc", true);

      // A separate process is used only on Windows, where the launched executable path contains
      // win32.
      if (!inproc && AGC.isOS_AnyWindows)
          return compileInternalNewProc (classNames, genIDL, vResultMsgs);
      else
          return compileInternal(classNames, vResultMsgs);
  }

  
  /**
   * Runs the generator for each class in this VM, then compiles the generated sources. It returns
   * 0 on success; failures surface as exceptions.
   */
  private int compileInternal (String[] classNames, Vector vResultMsgs)
                     throws Exception
  {

    int count = classNames.length;
    Hashtable cmd = new Hashtable();
    String classesDir = m_compileCache.getClassesDir ();

    // remove trailing directory separators
    if (classesDir.endsWith (File.separator))
      classesDir = classesDir.substring (0, classesDir.length() - 1);

    String classPath = getClassPathFromPrefs(getClassPath());
    m_closureRetriever =
      PvResourceRetrieverCache.getClasspathRetriever (classPath, true);
    classPath = StringMisc.join (m_closureRetriever.getSourceNames (),
                                 File.pathSeparator);

    String rqdflags = m_meta.getStringValue ("CompilerRequiredFlags", "").trim();

    // The required flags are split on '-', and each piece is restored as its own dash-prefixed
    // key. "-poa -keepgenerated" gives "-poa", which is skipped, and "-keepgenerated", which is
    // stored with an empty value.
    StringTokenizer st = new StringTokenizer(rqdflags, "-");
    while (st.hasMoreElements()) {
        String flag ="-"+ ((String)st.nextElement()).trim();
        if (flag.equals("-poa"))
            continue; // -poa is not passed to the generator
        cmd.put(flag, "");
    }

    // The directory and class path are stored under their flag names, trimmed, as options in the
    // map passed to Main.compile and the javac compiler.
    cmd.put (m_meta.getStringValue ("ClassDirFlag", "").trim(), classesDir);
    cmd.put (m_meta.getStringValue ("ClassPathFlag", "").trim(), classPath.trim());


    StringBuffer tmp = new StringBuffer ();
    final AgToolkit toolkit = AgToolkit.getToolkit();
    toolkit.getEnvironmentVariable ("PATH", tmp, 4096);

    String oldPath = tmp.toString ();
    String path = getPathFromPrefs(oldPath);

    toolkit.getEnvironmentVariable ("CLASSPATH", tmp, 4096);
    // The saved class path comes from the java.class.path property rather than the environment;
    // the finally block writes it back to both places.
    String oldClassPath = System.getProperty("java.class.path", "");

    String optFlags = m_meta.getStringValue ("CompilerAdditionalFlags", null);
    if (!StringMisc.isEmpty (optFlags))
    {
      // The additional flags are stored as a single key with an empty value, not split into
      // separate options.
      cmd.put (optFlags, "");
    }

    int status = 0;

    try
    {
      // Point the class path and path at the compiler's settings
      String env[] = new String[2];
      env[0] = "CLASSPATH="+classPath;
      env[1] = "PATH="+path;
      // The system property is switched as well as the environment, so that code in this VM that
      // reads java.class.path sees the compiler class path during generation.
      System.setProperty("java.class.path", classPath);
      toolkit.setEnvironmentVariable("PATH", path);

      // The context loader must cover the compiler class path before the generator and the target
      // classes are loaded through it below.
      setupClassLoader(classPath.trim());

      cmd.put ("d", classesDir);

      new Main();

      // Main.compile collects the generated source files here, and the javac step below compiles
      // them.
      Vector genedFiles = new Vector();
      
      CodeGenerator gen = (CodeGenerator)Thread.currentThread().getContextClassLoader().
                                                                loadClass(_genClName).newInstance();
      count = classNames.length;
      boolean result1 = false;
      // Generation stops at the first class that fails, and the error below is raised. With an
      // empty class list the loop never runs, the result stays false and the error is thrown.
      for (int ndx = 0; ndx < count; ndx++)
          if (!(result1 = Main.compile(Thread.currentThread().getContextClassLoader().loadClass(classNames[ndx]), gen, cmd, genedFiles)))
              break;

      if(!result1)
          throw (new AgoException("Unable to compile rmiiiop stubs."));

      
      com.syrorio.jbroker.tools.javac.Compiler javac = new com.syrorio.jbroker.tools.javac.Compiler();

      // The javac compiler receives the output directory as a one-element array under "d",
      // replacing the plain string used by the generator.
      String[] d = new String[1];
      d[0] = classesDir;
      cmd.put ("d", d);
      
      javac.compile(cmd, genedFiles);
    }
    finally
    {
        // The context loader, the class path property, CLASSPATH and PATH are all restored whether
        // generation succeeds or throws.
        resetClassLoader();
        System.setProperty("java.class.path", oldClassPath);
      toolkit.setEnvironmentVariable ("CLASSPATH", oldClassPath);
      toolkit.setEnvironmentVariable ("PATH", oldPath);
    }

    return status;
  }


  public void setModifiedSinceTime (long modifiedTime)
  {
    m_lastModified = modifiedTime;
  }

  public void setExcludedPackages (String[] packageNames)
  {
    m_closure.setExcludedPackages (packageNames);
  }

  public String[] getExcludedPackages ()
  {
    return m_closure.getExcludedPackages ();
  }

  /**
   * Returns the given class names plus every class file written since compile, leaving out the
   * excluded names. Errors from building the list are written to the output and the partial list
   * is returned, but a missing compile still throws from getGeneratedFiles.
   */
  public Vector getServerClassNames (String[] classNames, Map excludedClasses)
                      throws Exception
  {
    Vector v = new Vector (classNames.length);

    getGeneratedFiles ();

    try
    {
      addToJarList (v, classNames, excludedClasses);
      addGeneratedFiles (v, excludedClasses);
    }
    catch (Exception e)
    {
      message (e.toString ());
      e.printStackTrace ();
    }

    return v;
  }
   /**
    * Lookups run through retrievers in this order: the loader's retriever, the compiled classes
    * directory, the optional extra jar, then the compile class path. The classes referenced from
    * the given names are then listed, without excluded ones, followed by the matching client stubs
    * and the vendor jar classes.
    */
   public Vector getRemoteClassNames (String[] classNames, AgiResourceRetriever additionalJarRetriever, Map excludedClasses)
                      throws Exception
  {
    getGeneratedFiles ();

    MultiSrcResourceRetriever multRetriever = PvResourceRetrieverCache.getMultiSrcResourceRetriever();
    DirResourceRetriever cacheRetriever = PvResourceRetrieverCache.getDirResourceRetriever(
       new File(m_compileCache.getClassesDir()), null, true);

    multRetriever.addRetriever(m_loader.getResourceRetriever());
    multRetriever.addRetriever(cacheRetriever);
    if (additionalJarRetriever != null)
        multRetriever.addRetriever(additionalJarRetriever);
    multRetriever.addRetriever(m_closureRetriever);
    m_transRetriever = multRetriever;

    Vector v = new Vector ();
    Misc.addArrayElementsToVector (v, classNames);
    Set set = m_closure.getReferencedClasses (v, multRetriever);
    Iterator iterator = set.iterator ();
    // The vector is reused: the starting names are removed, and only the computed reference set,
    // minus exclusions, is put back.
    v.removeAllElements (); // clean out
    while (iterator.hasNext ())
    {
      addToJarList (v, (String)iterator.next (), excludedClasses);
    }

    addClientStubs (v, excludedClasses);
    addVendorFiles (v);

    return v;
  }

   /**
    * Adds every class reachable from the given names to the exclusion map, with each name as both
    * key and value; names already present are left untouched. It needs the retriever stored by
    * getRemoteClassNames.
    */
   public void addTransClosure (List classNames, Map excludedClasses) throws Exception
    {
        Vector v = new Vector ();
    v.addAll (classNames);
        Set set = m_closure.getReferencedClasses (v, m_transRetriever);
        Iterator iterator = set.iterator ();
        while (iterator.hasNext ()) {
            String className = (String)iterator.next ();
            if (!excludedClasses.containsKey (className))
        excludedClasses.put (className, className);
        }
    }

    public void setClassPath (String classPath)
  {
    // The path is normalized once here, and both compile paths read it back through getClassPath.
    m_classPath = PathHelper.normalizePath (classPath, false);
  }

  public void removeTempFiles ()
  {
    // nothing to do
  }

  public AgMetaData getMetaData ()
  {
    return m_meta;
  }

  protected String getClassPath ()
  {
    return m_classPath;
  }

  protected InputStream getOutputAsInputStream (Process process,
                                                int streamID)
  {
    // Wrapped in a BufferedInputStream so that reads pull from the pipe in blocks.
    InputStream istream = (streamID == STDOUT)  ? process.getInputStream()
                                                : process.getErrorStream();
    return new BufferedInputStream (istream);
  }

  /**
   * Blocks until the process exits and returns its exit value; destroy in finally runs even if the
   * wait is interrupted.
   */
  protected int terminate (Process process)
                         throws Exception
  {
    try
    {
      process.waitFor ();
      return process.exitValue ();
    }
    finally
    {
      process.destroy ();
    }
  }

  protected void message (String msg)
  {
    try
    {
      // Flushed on every call so that progress text shows up at once; write errors are ignored.
      m_output.write (msg + "\n");
      m_output.flush ();
    }
    catch (IOException e)
    {
      // die silently
    }
  }

  /**
   * Appends the switch and its value followed by a space, or nothing when the value is null.
   */
  protected static void appendArgIfSet (StringBuffer buf, String switchStr, String arg)
  {
    if (arg != null)
    {
      buf.append (switchStr);
      buf.append (arg);
      buf.append (' ');
    }
  }

  void setCompileCache (CompileCache cache)
  {
    m_compileCache = cache;
  }

  /**
   * Compiles the .java files under the classes directory that changed since compile began, writing
   * compiler text to output. It returns -1, with an explanatory message, when there are none.
   */
  private int compileStubs (String classPath, AgoEditBuffer output)
                     throws Exception
  {
    // compile each of the java files found
    Vector v = new Vector ();
    CompileCache.findModifiedFiles (v, new File(m_compileCache.getClassesDir()), m_lastModified, ".java", true);

    if (v.size () == 0)
    {
      output.append (m_res.getString (ProtocolCompilerRSrc.ERR_NO_STUBS_TO_COMPILE));
      return -1;
    }

    AgoClassGenerator cgen = new AgoClassGenerator(m_compileCache);

    // The file list is turned into a typed File[] for the class generator.
    File files[] = (File[])Misc.vectorToArray (v, fileClass == null ?
           fileClass = classForName("java.io.File") : fileClass);
    return cgen.compileJavaFiles
                   ( files
                   , classPath
                   , null
                   , 32
                   , output );
  }

  private String getClientClassNameTemplate ()
  {
    return m_meta.getStringValue ("ClientFilesTemplate", "");
  }

  private String getServerClassNameTemplate ()
  {
    return m_meta.getStringValue ("ServerFilesTemplate", "");
  }

  /**
   * Fills m_generatedFiles once per compile with the .class files modified since compile started;
   * later calls reuse that list.
   */
  private void getGeneratedFiles ()
                     throws Exception
  {
    if (m_gotGeneratedFiles)
      return;

    if (m_lastModified == 0)
      throw new Exception (ProtocolCompilerRSrc.getString (ProtocolCompilerRSrc.ERR_NO_CALL_TO_COMPILE));

    m_generatedFiles.removeAllElements ();

    // locate the generated class files under the current $classes directory
    CompileCache.findModifiedFiles (m_generatedFiles, new File(m_compileCache.getClassesDir()), m_lastModified, ".class", true);

    m_gotGeneratedFiles = true;
  }

  private static void filesToRelativeClassNames (Vector files, String rootDir, Vector result)
  {
    filesToRelativeNames (files, rootDir, true, result);
  }

  /**
   * Turns each file into a path relative to the absolute root, optionally as a class name, and
   * appends it to result in the same order.
   */
  private static void filesToRelativeNames
    (Vector files, String rootDir, boolean toClassNames, Vector result)
  {
    // normalize the root dir by converting to an absolute path
    File rootFile = new File (rootDir);
    rootDir = rootFile.getAbsolutePath ();

    // return only the relative path of the found files
    Enumeration enumeration = files.elements ();
    while (enumeration.hasMoreElements ())
    {
      File f = (File)enumeration.nextElement ();
      result.addElement
        (fileToRelativeName (f.getAbsolutePath (), rootDir, toClassNames));
    }
  }

  private static String fileToRelativeName
    (String fileName, String rootDir, boolean toClassNames)
  {
    int len = rootDir.length ();
    // Drops the root and the separator after it: root "/c/classes" and file
    // "/c/classes/a/b/Foo.class" give "a/b/Foo.class". An empty root keeps the whole name.
    String name = fileName.substring ((len > 0) ? (len + 1) : 0);

    if (toClassNames)
    {
      // The extension is removed and the remaining path is passed through filePathToPackageName to
      // form the class name.
      name = StringMisc.removeExtension (name);
    name = StringMisc.filePathToPackageName (name);
    }

    return name;
  }

  private void addGeneratedFiles (Vector v, Map excludedClasses)
  {
    // Generated files become class names relative to the classes directory before exclusions are
    // applied.
    Vector tmp = new Vector ();
    filesToRelativeClassNames (m_generatedFiles, m_compileCache.getClassesDir (), tmp);
    addToJarList (v, tmp, excludedClasses);
  }

  /**
   * Adds only the generated classes whose base names match the client template from the metadata.
   */
  private void addClientStubs (Vector v, Map excludeList)
  {
    addClassNamesMatchingTemplate
      (m_generatedFiles, getClientClassNameTemplate (), v, excludeList);
  }


  private void addVendorFiles (Vector v)
  {
    // The vendor jar is read at most once per compile. The names found are kept, and each call
    // appends them again without checking exclusions.
    if (! m_gotVendorFiles)
    {
      // locate the orb's directory
      /////////////////////////////
      try
      {
        URL orbsDirURL = AGC.getRsrcUrlFromIni ("Explorer.Orbs");

        // get jar name to use, which holds the vendor RMI stubs and skeletons
        ///////////////////////////////////////////////////////////////////////
        String jarName = m_meta.getStringValue ("RemoteServerFilesJar", null);

        // With no jar configured, the lookup is marked done and no vendor classes are added.
        if (jarName == null)
        {
          m_gotVendorFiles = true;
          return;
        }

        // build a jar resource retriever
        /////////////////////////////////
        URL jarURL = AGC.buildRelativeUrl (orbsDirURL, jarName);
        JarResourceRetriever retriever = PvResourceRetrieverCache.getJarResourceRetriever (jarURL);

        // get the classes found in the vendor jar
        //////////////////////////////////////////
        m_vendorClassNames = retriever.getClassNames ();

        m_gotVendorFiles = true;
      }
      catch (Exception e)
      {
        e.printStackTrace ();
      }
    }

    if (! Misc.isEmpty (m_vendorClassNames))
    {
      Misc.addArrayElementsToVector (v, m_vendorClassNames);
    }
  }

  private void addClassNamesMatchingTemplate (Vector files,
                                              String nameTemplate,
                                              Vector result,
                                              Map excludedClasses)
  {
    // Only the file's base name is matched, so "Foo_Stub.class" is tested as "Foo_Stub". The class
    // name that is added is built from the full path.
    PatternMatcher matcher = new PatternMatcher (nameTemplate);
    Enumeration enumeration = files.elements ();
    File rootFile = new File (m_compileCache.getClassesDir ());
    String rootDir = rootFile.getAbsolutePath ();

    while (enumeration.hasMoreElements ())
    {
      File f = (File)enumeration.nextElement ();
      String baseName = StringMisc.removeExtension (f.getName ());

      if (matcher.isMatch (baseName))
      {
        String className = fileToRelativeName
          (f.getAbsolutePath (), rootDir, true);

        if (excludedClasses != null && excludedClasses.containsKey (className))
           continue;

        result.addElement (className);
      }
    }
  }


  /**
   * Each overload ends in the single-name version: a name is added unless the exclusion map holds
   * it, and a null map excludes nothing.
   */
  private void addToJarList (Vector addToVector,
                             Vector classNames,
                             Map excludeList)
  {
    addToJarList 
      ( addToVector,
        (String[])Misc.vectorToArray (classNames, stringClass == null ?
         stringClass = classForName("java.lang.String") : stringClass),
        excludeList );
  }

  private void addToJarList (Vector addToVector,
                             String[] classNames,
                             Map excludeList)
  {
    for (int ndx = 0; ndx < classNames.length; ndx++)
    {
      addToJarList (addToVector, classNames[ ndx ], excludeList);
    }
  }

  private void addToJarList (Vector addToVector,
                             String className,
                             Map excludeList)
  {
    if (excludeList == null || ! excludeList.containsKey (className))
    {
      addToVector.addElement (className);
    }
  }

  private void parseErrors (String buf, Vector errorMsgs)
  {
    if (StringMisc.isEmpty (buf))
      return;

    // The whole compiler output becomes one ErrorDesc entry; empty output adds nothing.
    errorMsgs.addElement (new ErrorDesc (4, buf, null));
  }

  private int getErrOutputStreamId ()
  {
    String streamName = m_meta.getStringValue ("CompilerErrStream", "");

    // Only "stderr", in any case, selects the error stream; an empty or other value selects
    // standard output.
    return (streamName.equalsIgnoreCase ("stderr")) ? STDERR : STDOUT;
  }

  private String getPathFromPrefs (String oldPath) throws Exception
  {
    // Asks the remote preferences for the compiler PATH, passing the current PATH along as a base
    // value.
    return RemotePreferences.getRMICPath
                               ( m_webbaseURL
                               , oldPath );
  }

  private String getClassPathFromPrefs (String oldClassPath) throws Exception
  {
    return RemotePreferences.getRMICClasspath
                               ( m_webbaseURL
                               , oldClassPath );
  }

  /**
   * Converts a failed lookup into NoClassDefFoundError, so callers need no checked-exception
   * handling when filling the cached Class fields.
   */
  static Class classForName (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }
}
