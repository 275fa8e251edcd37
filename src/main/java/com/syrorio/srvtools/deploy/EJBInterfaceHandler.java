package com.syrorio.srvtools.deploy;

import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.codegen.AgoCompilerError;
import com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator;
import com.syrorio.jbroker.tools.rmi2iiop.Main;
import com.syrorio.rt.util.AgiMessageDisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * This class contains the implementation of the EJBInterface (stub) file handling.
 * It is responsible for detecting EJB interfaces in a classpath, and generating
 * (and invalidating) their stubs.
 */
public class EJBInterfaceHandler {

    /* private members */
    private final File m_root;
    private final ClassLoader m_loader;
    private final String m_compileCP;
    private final HashMap m_cache = new HashMap();
    private File m_temp;
    private Class m_ejbHome, m_ejbObject;
    private final AgiMessageDisplay m_display;
    private final boolean m_verbose;   

    /**
     * helper method to dump a string to System.out
     * @param s the string to be dumped
     */
    private static void dp(String s)
    {
        System.out.println(s);
    }

    /**
     * constructor
     * @param root the 'tmp' directory of the current scope (server or application)
     * @param loader the appropriate class loader
     */
    public EJBInterfaceHandler(File root, ClassLoader loader, AgiMessageDisplay display, boolean verbose, String classpath, String compileCP) throws AgoDeploymentException {
        m_root = root;
        m_loader = loader;
        m_compileCP = compileCP;
        m_display = display;
        m_verbose = verbose;
        // Loads the cache persisted by earlier runs before any lookup, so entries already
        // processed are skipped by generateStubs and can be copied or invalidated in this run; a
        // missing cache file leaves the map empty.
        setupCache();
    }
    
    /**
     * Detect and generate stubs for all the EJB interfaces in the given classpath.
     * @param classpath the classpath string containing ejb interface classes of the Agora application
     * @exception AgoDeploymentException
     */
    public void generateStubs(String classpath) throws AgoDeploymentException 
    {
        StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);

        boolean changed = false;
        //look for EJB interface in each of the jars and dirs
        while (st.hasMoreTokens()) {
            String entryName = st.nextToken();
            File entry = new File(entryName);

            //ignore jars and dirs which do not exist (would throw exception in code generation)
            if (!entry.exists()) {
                continue;
            }

            // An entry already in the cache is skipped whether or not it yielded stubs, so a jar
            // or dir that changed keeps its old stubs until invalidateEntry removes its key.
            InterfaceDataEntry data = (InterfaceDataEntry)m_cache.get(entryName);
            if (null != data) {
                continue;
            }
            // The entry is cached before searching, so a jar or dir with no EJB interfaces is
            // still recorded and is not scanned again on later calls.
            data = new InterfaceDataEntry(entryName);
            m_cache.put(entryName, data);
            changed = true;

            ArrayList interfacesList = new ArrayList();
            
            // Only the name suffix picks the search mode; any other existing path, including a
            // plain file, is listed as a directory, and a plain file lists as null and yields
            // nothing.
            if (entryName.endsWith(".jar") || entryName.endsWith(".zip")) {
                searchJarFile(entry, interfacesList);        
            } else {
                searchDirectory(entry, null, interfacesList);        
            }        
            
            if (0 == interfacesList.size()) {
                continue;
            }
                              
            // Emptied per classpath entry, so the stub sources of one entry are never recompiled
            // with the next; the compiled classes go to m_root, not here.
            setupTempDir();
            if ( m_verbose ) {
                dumpList("%% Known EJB interface files: ", interfacesList);
            }
             
            //now generate RMI-over-IIOP stub code
            List stubFiles = generateStubFiles(interfacesList, m_temp);
            if ( m_verbose ) {
                dumpList("%% Stub files: ", stubFiles);
            }
   
            // Compiler errors are only shown through m_display and do not stop the loop; the class
            // names below are derived from the source list whether or not they compiled.
            compileJavaFiles(m_compileCP, m_root, stubFiles, null, false, true, m_display, m_verbose);                   
                       
            // Names are relative to m_temp but point at classes compiled into m_root, which is why
            // invalidateEntry and copyFileTo resolve them against m_root.
            List classes = locateCompiledClasses(m_temp, stubFiles);
            if ( m_verbose ) {
                dumpList("%% Stub class files: ", classes);
            }
            data.addStubClassFileNames(classes);
        }
        

        //save the cache file
        if (changed) {
            // The whole map is rewritten only when a new entry was added; removals done by
            // invalidateEntry are not saved by this method.
            saveCache();
        }
    }

    /**
     * copy the EJB interfaces in the passed in class path into the targetDir
     * @param classpath
     * @param targetDir
     * @throws java.io.IOException
     */
    public void locateAndCopyStubFiles(String classpath, File targetDir) throws IOException 
    {
        if ( m_verbose ) {
            dp("%% copy EJB interface to " + targetDir + " using " + classpath);
        }
        
        StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
        while (st.hasMoreTokens()) {
            String entryName = st.nextToken();        
            File entry = new File(entryName);
        
            //ignore jars and dirs which do not exist
            if (!entry.exists()) {
                continue;
            }
            
            if ( m_verbose ) {
                dp("  % now process " + entryName);
            }
            
            // Only entries recorded by generateStubs (or loaded from the cache file) have stub
            // names; an uncached path is passed over silently.
            InterfaceDataEntry data = (InterfaceDataEntry)m_cache.get(entryName);
            if (null == data) {
                //no EJB interfaces detected in the given path
                continue;
            }                
        
            List stubFileNames = data.getStubFileNames();
            if (stubFileNames == null || stubFileNames.size() == 0) {
                continue;
            }

            int size = stubFileNames.size();
            for (int i=0; i< size; i++) {
                String filename = (String)stubFileNames.get(i);

                if ( m_verbose ) {
                    dp("    % copy file " + filename + " to " + targetDir);
                }
                
                 //copy stub files to the calling dir
                copyFileTo(filename, targetDir);
            }
        }
    }

    /**
     * invalidates EJB interfaces in a given entry (either jar or dir)
     * @param root the entry
     */
    public void invalidateEntry(File root) {
    
        // The key is root.toString(), so it must match the classpath token used in generateStubs
        // exactly; a differently spelled path to the same entry finds nothing.
        InterfaceDataEntry data = (InterfaceDataEntry)m_cache.remove(root.toString());
        if ( m_verbose ) {
            dp("%% invalidate EJB interfaces in " + root);
        }
       
        if (null == data) {
            return;
        }

        // Persist the removal so a later run does not skip this entry or look for its stubs.
        try {
            if (m_cache.isEmpty()) {
                new File(m_root, "StubFilesCache_Desc").delete();
            } else {
                saveCache();
            }
        } catch (AgoDeploymentException ex) {
            if ( m_verbose ) {
                ex.printStackTrace();
            }
        }

        List stubFileNames = data.getStubFileNames();
        if (stubFileNames == null || stubFileNames.size() == 0) {
            return;
        }
        
        int size = stubFileNames.size();
        for (int i=0; i< size; i++) {
            String filename = (String)stubFileNames.get(i);
            File file = new File(m_root, filename);            
            if ( m_verbose ) {
                dp("  % now delete " + file);
            }
            // The delete result is ignored; a file already gone is not an error.
            file.delete();
        }
    }
    

    /**
     * checks if a class may be an ejb interface
     * @param className the name of the class(could contain .class as postfix)
     * @return true if the class may be an ejb interface; false otherwise
     */
    public boolean maybeEjbInterface(String className)
    {
        // Assumes the name ends in a six-character suffix such as ".class"; a shorter name throws
        // StringIndexOutOfBoundsException. Returns true when the class cannot be loaded or
        // checked, so unknown classes count as possible interfaces.
        className = className.substring(0, className.length()-6).replace('/', '.');
        try {      
            Class cls = m_loader.loadClass(className);  
            return isEjbInterface(cls);    
        } catch (Throwable ex) {        
            return true;
        }
     
    }
    
    /**
     * computes the names of the class files corresponding to the compiled java files,
     * relative to the dir from which the java compilation was performed
     * @param javaRootDir the dir from which the java compilation was performed
     * @param javaFiles the list of java files which were compiled
     * @return the list of class file names
     */
    private List locateCompiledClasses(File javaRootDir, List javaFiles)
    {
        String javaRootLoc = javaRootDir.getAbsolutePath();
        //the -4 because we have to account for the .java attached at the end
        int len = javaRootLoc.length();
        List classes = new ArrayList();

        int size = javaFiles.size();
        for (int i=0; i< size; i++) {
            String javaFile = ((File)javaFiles.get(i)).getAbsolutePath();
            // Cuts the root prefix and the trailing "java", keeping the dot; e.g. root "/r/temp"
            // and "/r/temp/a/B.java" give "/a/B." plus "class", so results start with a separator.
            javaFile = javaFile.substring(len, javaFile.length()-4);
            classes.add(javaFile + "class");
        }
        
        return classes;
    }
    
    /**
     * this will setup the temp dir in which the java files will be compiled
     */
    private void setupTempDir() throws AgoDeploymentException
    {
        // Reuses the existing temp dir by clearing its contents; the directory itself is kept.
        if (m_temp != null && m_temp.exists()) {
            //recursively delete the contents of the temp dir        
            File list[] = m_temp.listFiles();
            int size = list.length;
            for (int i=0; i< size; i++) {
                deleteFilesRecursive( list[i]);
            }
            return;
        }

        // Created only on first use or when the dir vanished; mkdirs failure is not checked.
        m_temp = new File(m_root, "temp");
        m_temp.mkdirs();
    }
    
    /**
     * this will recursively remove the files in the passed in directory
     * @param file the directory(or file) whose contents will be deleted
     */
    private void deleteFilesRecursive(File file)
    {
        if (null == file) {
            return;
        }
        if (file.isDirectory()) {
            File list[] = file.listFiles();

            // listFiles returns null on an I/O error; the directory itself is then not deleted.
            if (null == list) {
                return;
            }

            int size = list.length;
            for (int i=0; i<size; i++) {
                deleteFilesRecursive(list[i]);
            }
        }
        // Runs after the children are removed, because a non-empty directory cannot be deleted.
        file.delete();
    }

    /**
     * this will perform the saving of the cached
     * stub file entries to a cache file
     *
     * @throws AgoDeploymentException
     */
    private void saveCache() throws AgoDeploymentException {
	    try {
            int size = m_cache.size();
            // An empty map leaves any existing cache file unchanged rather than writing a zero
            // count.
            if (0 == size) {
                return;
            }

            File cacheFile = new File(m_root, "StubFilesCache_Desc");        	
            if (!cacheFile.exists()) {
        	    cacheFile.createNewFile();
            }  
            // Layout is an int count followed by that many InterfaceDataEntry objects; setupCache
            // reads the same order. The stream is not closed if a write throws.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
	        oos.writeInt(size);

            Iterator iter = m_cache.values().iterator();
            while (iter.hasNext()) {
                oos.writeObject(iter.next());
            }
            oos.close();
            return;		
        } catch(IOException ex) {        
            if ( m_verbose ) {
                ex.printStackTrace();
            }
            throw new AgoDeploymentException(ex);
        }

    }

    /**
     * this will deserialize the cached stub file entries
     * from the cache file.  The cached entries are put into
     * a HashMap.
     *
     * @throws AgoDeploymentException
     */
    private void setupCache() throws AgoDeploymentException
    {
	    try {
            File cacheFile = new File(m_root, "StubFilesCache_Desc");
            
            if (!cacheFile.exists()) {
        	    return;
            }  
    		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile));
		    // The count written first tells how many objects follow; the stream is not closed on
		    // any path here.
		    int size = ois.readInt();

            for (int i=0; i<size; i++) {
                InterfaceDataEntry data = (InterfaceDataEntry)ois.readObject();
                // Keyed by the stored root string, the same key generateStubs uses for lookups.
                m_cache.put(data.getRoot(), data);
            }
		} catch(Exception ex) {      
            if ( m_verbose ) {
                ex.printStackTrace();
            }
            throw new AgoDeploymentException(ex);
		}
    }

    /**
     * this will search all the files in a jar and retain the EJB interfaces
     * @param jar the jar file to be searched
     * @param interfacesList the list which will contain the EJB interfaces in the jar file
     */
    private void searchJarFile(File jar, List interfacesList)
    {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(jar);

            Enumeration entries = zipFile.entries();            
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                String name = entry.getName();
                if (!name.endsWith(".class")) {
                    continue;
                }

                // Zip entry names use '/', converted to dots before being passed to loadClass.
                name = name.substring(0, name.length()-6).replace('/', '.');
                
                try {                                    
                    // The class is loaded through the application loader, not read from this jar,
                    // so a class with the same name earlier on that loader's path is the one
                    // tested.
                    Class cls = m_loader.loadClass(name);
                    if (isEjbInterface(cls)) {
                        interfacesList.add(cls);
                    }                                    
                } catch (Throwable ex) {
                    //ignore all the exceptions, some classes cannot be resolved
                    if ( m_verbose ) {
                        System.out.println("WARNING: exception: " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        } catch(ZipException ex)  {
                ex.printStackTrace();
		} catch(java.io.IOException ex)  {
                ex.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException ex) {}
            }
        }
    }

    /**
     * searches a directory and its subdirectories looking for EJB interfaces
     * @param directory the directory to be searched
     * @param packageName the package name root
     * @param interfacesList the list which will contain the EJB interfaces in the given directory
     */
    private void searchDirectory(File directory, String packageName, List interfacesList)
    {
        File files[] = directory.listFiles();
        
        if (null == files || 0 == files.length) {
            return;
        }

        int size = files.length;
        for (int i=0; i< size;i++) {
            File currentFile = files[i];
            // After recursing, the directory name still goes through the suffix check below, so a
            // directory named like a class file is also tried as a class.
            if (currentFile.isDirectory()) {
                String newPackage = currentFile.getName();
                if (null != packageName) {
                    newPackage = packageName + '.' + newPackage;
                }
                searchDirectory(currentFile, newPackage, interfacesList);
            }

            String name = currentFile.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            
            //remove .class from the name
            String className = name.substring(0, name.length()-6);
            if (null != packageName) {
                className = packageName + '.' + className;
            }

            //check if the given class is an ejb interface
            try {
                Class cls = m_loader.loadClass(className);
                if (isEjbInterface(cls)) {
                    interfacesList.add(cls);
                }
            } catch (Throwable ex) {
                //ignore all the exceptions, some classes cannot be resolved
                if ( m_verbose ) {
                    System.out.println("WARNING: exception: " + ex);
                    ex.printStackTrace();
                }
            }    
        }
    }
    
    /**
     * check if a class is an EJB interface
     *
     * @param cls the class to be analyzed
     * @return true if this is EJB interface; false otherwise
     * @exception ClassNotFoundException
     */
    private boolean isEjbInterface(Class cls)  throws Exception 
    {
        // Looked up lazily through m_loader so the EJB types match those the application classes
        // were loaded against; loading fails if javax.ejb is not visible to that loader.
        if (null == m_ejbHome) {
            m_ejbHome = m_loader.loadClass("javax.ejb.EJBHome");
            m_ejbObject = m_loader.loadClass("javax.ejb.EJBObject");
        }

        // Both home and remote interfaces count, and any class implementing either one, not only
        // interfaces.
        if (!(m_ejbHome.isAssignableFrom(cls)) && !(m_ejbObject.isAssignableFrom(cls))) {
            return false;
        }
        return true;
    }
    
    private static final String rmi2iiopCodeGenerator = "com.syrorio.jbroker.tools.rmi2iiop.poa.CodeGenerator";
    
    /**
     * this will generate POA stub files for a list of classes
     * The returned list contains a list of Files
     * The m_temp dir will contain subdirectory structures to match the package structure of the interface.
     *
     * @param interfaceClasses the list of classes which must implement EJB
     * @param sourcesDir the dir on which the stub files should be generated
     * @return a list of Java files which represent the POA stubs
     */
    private List generateStubFiles(List interfaceClasses, File sourcesDir)  throws AgoDeploymentException
    {
        if (null == interfaceClasses || interfaceClasses.size() == 0) {
            return new ArrayList();
        }

        if (sourcesDir == null) {
            throw new IllegalArgumentException();
        }
        
        Hashtable params = new Hashtable();
        params.put("d", sourcesDir.getAbsolutePath());

        Vector generatedFiles = new Vector();
        
        ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Set the loader to the application loader
            Thread.currentThread().setContextClassLoader(m_loader);
            
            // Loaded by name through m_loader so the generator class comes from the application
            // loader.
            CodeGenerator generator = (CodeGenerator) m_loader.loadClass(rmi2iiopCodeGenerator).newInstance();
            
            new Main();
            
            boolean result = false;
            int count = interfaceClasses.size();        
            for (int i=0; i< count; i++) {
                Class cls = (Class)interfaceClasses.get(i);
                if ( m_verbose ) {
                    m_display.displayMessage("  " + cls.getName());      
                }
                // generatedFiles accumulates the source files across all classes; a false result
                // aborts the whole entry.
                result = Main.compile(cls, generator, params, generatedFiles);
                if (!result) {
            	    throw new AgoDeploymentException(DeployResources.getIC().buildMessage(DeployResources.ERROR_COMPILING_STUBS, cls.getName(), null));
                }
            }
        } catch(Exception ex)  {
            throw new AgoDeploymentException(ex);
        } finally {
            //reset the loader to the original one
            Thread.currentThread().setContextClassLoader(savedLoader);
        }
        return generatedFiles;
    }
        
    /**
     * copies a file to the destination directory. The destDir will retain all the necessary subdirs on the passed in path
     * @param filename the name of the source file(this is relative to m_root)
     * @param destDir the dest
     */
    private void copyFileTo(String filename, File destDir) throws IOException
    {
        if (filename == null || destDir == null) {
            throw new IllegalArgumentException();
        }
      
        //get the source file
        File source = new File(m_root, filename);
        
        // Relative filename is resolved against m_root, matching the names from
        // locateCompiledClasses.
        if (!source.exists()) {
            throw new IOException(DeployResources.getIC().buildMessage(DeployResources.SOURCE_FILE_DOES_NOT_EXIST, source.getName(), null ));
        }
        
        //comput the filename on the destination
        File destFile = new File(destDir, filename);

        //make sure we create all the necessary directories
        File parentFile = destFile.getParentFile();
        // Needed because filename may contain subdirectories that do not yet exist under destDir.
        parentFile.mkdirs();
    
        //now check if we have to copy the file
        long time = source.lastModified();
        if (destFile.exists()) {
            // Equal modification times are taken as an up-to-date copy; setLastModified below
            // keeps this true after each copy.
            if (time == destFile.lastModified()) {
                return;
            }
            destFile.delete();
        }
        
         //copy the file
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(destFile);

            int bufSize = 8192;
            byte buf[] = new byte[bufSize];

            int count = 0;
            while ((count = fis.read(buf)) != -1) {
                fos.write(buf, 0, count);        
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
            //make sure that the dest has the same modification date as the source
            destFile.setLastModified(time);
        }
    }
        
    /**
     * java compiles a list of File or String file name objects
     *
     * @param classpath
     * @param classesDir
     * @param javaSources a list of File or String file name objects
     * @param charset
     * @param oneByOne
     * @param ifParsing
     * @return AgoCompilerError[] the array of compiler errors encountered
     */
    public static AgoCompilerError[] compileJavaFiles(String classpath, File classesDir, List javaSources, String charset, boolean oneByOne, boolean ifParsing, AgiMessageDisplay display, boolean verbose) throws AgoDeploymentException
    {
        if (classpath == null || classesDir == null || javaSources == null) {
            throw new IllegalArgumentException();
        }

        if (javaSources.size() == 0) {
            // Returns null, not an empty array, when there is nothing to compile; callers must
            // handle null.
            return null;
        }
    
        if ( verbose ) {
            display.displayMessage("Java compiling the following files:");
        }
    
        int size = javaSources.size();
        File[] sourceFiles = new File[size];
        for (int i=0; i<size; i++) {
            Object obj = javaSources.get(i);
        
            // Only String and File elements are accepted; anything else aborts before compiling.
            if (obj instanceof java.lang.String) {
                sourceFiles[i] = new File((java.lang.String)obj);
            } else if (obj instanceof File) {
                sourceFiles[i] = (File)obj;
            } else {
                throw new AgoDeploymentException(DeployResources.getIC().buildMessage(DeployResources.INCORRECT_FILE_OBJECT, obj.toString(),null)); 
            }
            
            if (!oneByOne && verbose) {
                display.displayMessage(sourceFiles[i].toString());
            }
        }
        
        AgoClassGenerator cgen = new AgoClassGenerator();
        if (charset != null) {
            cgen.setEncoding(charset);
        }
        
        AgoCompilerError[] errs = null;
        int errorCount = 0;
        try {
            // One-by-one mode collects every file's errors into a single array, returning an empty
            // array rather than null when none occur.
            if (oneByOne) {
                ArrayList errorsList = new ArrayList();
                int len = sourceFiles.length;
                
                for (int i=0; i<len; i++) {
                    File[] sourceArray = new File[1];
                    sourceArray[0] = sourceFiles[i];
                    
                    AgoCompilerError[] err = cgen.compileJavaFiles(sourceArray, classpath, classesDir.getAbsolutePath(), ifParsing, 10);
                    
                    if ( err != null ) {
                        int count = err.length;
                        for (int j=0; j<count; j++) {
                            errorsList.add(err[j]);
                        }
                    }
                }            
                errorCount = errorsList.size();
                errs = (AgoCompilerError[]) errorsList.toArray(new AgoCompilerError[errorCount]);
            } else {
                errs = cgen.compileJavaFiles(sourceFiles, classpath, classesDir.getAbsolutePath(), ifParsing, 10);
            }
        } catch (Exception ex) {
            throw new AgoDeploymentException(ex);
        }
    
        if (null != errs) {
            errorCount = errs.length;
            for (int i=0; i<errorCount; i++) {
                AgoCompilerError err = errs[i];
                display.displayMessage("Error: " + err.m_faultyJavaFileName + "(" + err.m_line + "): " +err.m_errorMessage);
            }
        }
    
        if ( verbose ) {
            if (ifParsing) {
                display.displayMessage("Compiled " + sourceFiles.length + " files. Encountered " + errorCount + " errors.");
            } else {
                // Without parsing the error count may not be exact, so only some or none is
                // reported.
                display.displayMessage("Compiled " + sourceFiles.length + " files. Encountered " + (errorCount > 0 ? "some" : "no") + " errors.");
            }
        }

        return errs;
    }

    private void dumpList(String header, List list)
    {
        dp(header);
        int size = list.size();
        for (int i=0; i< size; i++) {
            dp("  % " + list.get(i));
        }
    }
  
}
