package com.syrorio.des.impl.codegen;

import com.syrorio.des.impl.jp.ParseTreeHelper;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.CopyrightText;
import com.sun.tools.javac.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class AgoClassGenerator
{
	// meta data tags
	public static final String META_TEMP_DIR = "TempDir";
	public static final String META_DEBUG_MODE = "DebugFlags";
	public static final String META_COMPILER = "COMPILER";
	public static final String META_COMPILER_DIR = "CompilerDir";
	public static final String META_COMPILER_FLAGS = "CompilerFlags";
	public static final String LISTEN_ONLY = "ListenOnly";
	public static final String META_EVENTSET = "EventSet";
	public static final String META_ADDMETHOD = "AddMethod";
	public static final String META_SUBCODE = "SubCode";
	public static final String META_GETSUBCODE = "GetSubCode";
	public static final String META_INTERNAL_CLASS_NAMES = "InternalClassNames";
	public static final String METATYPE_EVENTSETS = "EventSets";
	public static final String METATYPE_CLASS_LIST = "ClassList";

	public static final String COMPILER_SYMANTEC_CAFE = "SymCafe";
	public static final String COMPILER_MS_JPP = "MSJ++";
	public static final String COMPILER_SUN_JAVAC = "SunJavac";
	public static final String COMPILER_POWERSOFT_POWERJ = "PowerJ";
	public static final String COMPILER_SUN_JAVAC_IN_PROC = "SunJavacInProc";
	
	public static final String META_PRETTYNAME       = "PrettyName";
	public static final String META_CLASSPATH        = "ClassPathFlag";
	public static final String META_READ_STND_ERR    = "ReadStandardError";
	public static final String META_FLAGS            = "Flags";
	
	public static final String META_COMPILER_OPTION = "CompilerOptions";
	public static final String META_COMPILER_NAME = "Name";
	
    /*
     * List of regular expessions used to extract
     * compiler error messages from compiler
     * console output for a given compiler.
     */
	public static final String META_COMPILER_LINENUMPREFIX = "LineNumPrefix";
	public static final String META_COMPILER_LINENUMSUFFIX = "LineNumSuffix";
	public static final String META_COMPILER_MESSAGEPREFIX = "MessagePrefix";
	
	public static final String DEFAULT_COMPILER = COMPILER_SUN_JAVAC_IN_PROC;
	
	public static final String DEFAULT_COMPILER_DIR = "\\SilverStream\\bin\\";
	
	public static final String IDL_CONVERTER_VISIGENIC = "Visigenic";
	
	// Flags for compileJavaFile()
        /*
         * Compiles java REs
         */
	public static final int COMPILE_SAVE            = 0x01;
        /*
         * Compiles java REs but keeps the class file in the temp directory
         */
	public static final int COMPILE_TEST            = 0x02;
        /*
         * Does not generate a class file
         */
	public static final int COMPILE_VERIFY          = 0x04;
	
	/*
	 * Whether to add the DEBUG flag ( -g ) to the compiler flags
	 */
	protected static final int COMPILE_DEBUG = 0x08;
	
	/** like COMPILE_SAVE but includes debugging information in the class files */
	public static final int COMPILE_SAVEDEBUG   = COMPILE_SAVE | COMPILE_DEBUG;
	
	/** like COMPILE_TEST but includes debugging information in the class files */
	public static final int COMPILE_TESTDEBUG   = COMPILE_TEST | COMPILE_DEBUG;

	/**
         * Used by compileJavaFile to prevent send/dispatch handler interfaces from being 
         * generated.
         */
	public static final int COMPILE_WITHOUT_HANDLER = 0x10;

	/**
         * Only generated Java code and not compiling it
         */
    public static final int CODEGEN_ONLY = 0x20;
	
	/** 	SAVE and TEST */
	public static final int COMPILE_TESTSAVE	= (COMPILE_SAVE | COMPILE_TEST);
		
	// Compiler types
	private static final int COMPILER_STD_OUT = 0;
	private static final int COMPILER_STD_ERR = 1;
	private static final int COMPILER_IN_PROC = 2;

	private String m_homepath;
	private File m_tempoutput;
	protected String m_indent;
	protected PrintStream m_out;
	protected PrintStream m_dfltOut;
	protected Vector m_jarFiles;

	public AgoClassGenerator()
	{
	}

	/** used to supply an explicit CompileCache */
	public AgoClassGenerator( CompileCache cache )
	{
		setCompileCache( cache );
	}

	public void setCompileCache( CompileCache cache )
	{
		m_cache = cache;
	}

	public CompileCache getCompileCache()
	{
		return m_cache;
	}

	protected Object[] getCompilerParams( File javaFile, String overriddenClassPath, int mode, boolean includeDebugFlag ) throws AgoException
	{
		Object[] preParams = getCompilerParams( (String)null, overriddenClassPath, mode, includeDebugFlag );
		if ( ((Integer)preParams[4]).intValue() == COMPILER_IN_PROC )
			return tackOnParam( preParams, javaFile.getAbsolutePath() );
		return tackOnParam( preParams, "\"" + javaFile.getAbsolutePath() + "\"" );
	}

	private Object[] getCompilerParams( File javaFiles[], String overriddenClassPath, String specifiedOutputFolder, int mode, boolean includeDebugFlag ) throws AgoException
	{
		Object preParams[] = getCompilerParams( overriddenClassPath, specifiedOutputFolder, mode, includeDebugFlag );
		
		for ( int i = 0; i < javaFiles.length; i++ )
			preParams = tackOnParam( preParams, javaFiles[i].getAbsolutePath() );
				
		return preParams;
	}
	
	private Object[] tackOnParam( Object[] params, String paramToAdd )
	{
		Object cmdLine = params[3];
		if (cmdLine instanceof String)
			cmdLine = cmdLine + " " + paramToAdd;
		else		//Array
		{
			String[] newCmdLine = (String[])cmdLine;
			cmdLine = new String[newCmdLine.length + 1];
			System.arraycopy(newCmdLine,0,cmdLine,0,newCmdLine.length);
			newCmdLine = (String[])cmdLine;
			newCmdLine[newCmdLine.length - 1] = paramToAdd;
		}
		params[3] = cmdLine;
		return params;
	}
	
	private Object[] getCompilerParams( String overriddenClassPath, String specifiedOutputFolder, int mode, boolean includeDebugFlag ) throws AgoException
	{
		String compileClassPath;

		AgoEditBuffer sb = new AgoEditBuffer();
		File classFilesDir;

		if(specifiedOutputFolder == null)
			specifiedOutputFolder = m_cache.getClassesDir();
		classFilesDir = new File(specifiedOutputFolder);

		// Add  compiler flags
		String compilerID = null;
		AgMetaData compilerMD = Preferences.getPreferences(META_COMPILER);
		if (compilerMD != null)
			compilerID = compilerMD.getStringValue(META_COMPILER);	// No Default
		AgMetaData md;
		try
			{ md = MetaDataParser.fromFile(compilerMD.getStringValue(META_COMPILER_OPTION)).getFirstChild();}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage() + getIC().buildMessage(CgStrings.BAD_COMPILER_OPTIONS_FILE, compilerMD.getStringValue(META_COMPILER_OPTION), null));
		}
		// find the definition of the selected compiler
		while (!md.getStringValue(META_COMPILER_NAME).equals(compilerID))
		{
			md = md.getNextMetaData();
			if (md == null)
				break;
		}
		if (md == null)
			throw new AgoException(CgStrings.getIC().buildMessage(CgStrings.UNBOUND_COMPILER_ERROR, compilerID, null));
		String compilerName = md.getStringValue(META_COMPILER_NAME);
		boolean readStdError = md.getBooleanValue( META_READ_STND_ERR, false );
		String classPathFlag = md.getStringValue(META_CLASSPATH);
		String flags =  md.getStringValue(META_FLAGS);
		int compilerType = readStdError ? COMPILER_STD_ERR : COMPILER_STD_OUT;

		if ( m_encoding != null )
			flags = flags + " -encoding " + m_encoding;

		if(compilerName.equals(COMPILER_SUN_JAVAC_IN_PROC))
		{
			compilerName = "javac";
			compilerType = COMPILER_IN_PROC;
			classPathFlag = "-classpath";
		}

		String compilerPath = compilerMD.getStringValue(META_COMPILER_DIR, DEFAULT_COMPILER_DIR);
		if (!"".equals(compilerPath) && !compilerPath.endsWith(File.separator))
			compilerPath = compilerPath + File.separator;

		if(compilerMD != null)
			flags += " " + compilerMD.getStringValue(META_COMPILER_FLAGS);
		if ( includeDebugFlag )
			flags += " -g"; // Turn on visual debug and source line tagged compile
		if ( mode == COMPILE_VERIFY  && compilerType != COMPILER_IN_PROC)
			flags += " -nowrite";
		int icount;
		String[] compilerArgs = null;

		if( overriddenClassPath == null )
			overriddenClassPath = getClassPath(false);

		compileClassPath = overriddenClassPath;

		if  ( compilerType == COMPILER_IN_PROC )
		{
    		/*
             * Fill the compilerArgs array
             */
    		StringTokenizer st = new StringTokenizer( flags, " " );
    		icount = st.countTokens();
    		int	numExtraArgs = 2;	// the class file directory
    		
    		if(compileClassPath != null)
    			numExtraArgs += 2;
    		
    		compilerArgs = new String[ icount  + numExtraArgs ];
    		int i = 0;
    		while ( st.hasMoreTokens() )
    			compilerArgs[i++] = st.nextToken();
    		
    		if(compileClassPath != null)
    		{
    			compilerArgs[i++] = classPathFlag;
    			compilerArgs[i++] = compileClassPath;
    		}
    		
    		compilerArgs[i++] = "-d";
    		compilerArgs[i++] = classFilesDir.getAbsolutePath();
		}
		else
		{
    		sb.append(compilerPath + compilerName + flags + " -d \"" + classFilesDir.getAbsolutePath() + "\"");
    		// the class path is passed through the environment
    		saveAndSetClassPath( compileClassPath );
		}

		return new Object[] { compilerPath, compilerName, compilerID, (compilerArgs == null) ? (Object)sb.toString():compilerArgs, new Integer( compilerType ) };
	}

	public File compileJavaFile(File javaFile, String className, int mode,
            AgiCodeGenErrorHandler errorHandler,
            Object codeGenContext)
		throws Exception
	{
		String	compilerDir = "";
		String compilerName = "";

		boolean includeDebugFlag = (CompileCache.getPreferences().getBooleanValue(META_DEBUG_MODE,false) ||
								   ((mode & COMPILE_DEBUG) != 0));

		new File(m_cache.getClassesDir()).mkdirs();	// make sure the output dir exists

		int exitStatus = -1;
		String compilerFlags = "";

		AgoCompilerError compilerError = null;

		try
		{
            Object compileInfo[] = compileJavaFile(javaFile, mode, includeDebugFlag);
                 
            if (compileInfo[4] instanceof String [])
            {
                    String strs[] = (String [])compileInfo[4];
                    for (int i = 0; i < strs.length; i++)
                            compilerFlags = compilerFlags + strs[i] + " ";
            }
            else
                    compilerFlags = (String)compileInfo[4];

			compilerDir = (String)compileInfo[5];
			compilerName = (String)compileInfo[6];
			compilerError = ((CompilerOutputParser)compileInfo[0]).findNextError(codeGenContext);

			exitStatus = compileProcessCleanup(compileInfo, true);
		}				
		catch (Exception e)
		{
			AgoException.rethrow( e, getIC(), CgStrings.COMPILER_ERROR );
		}
		finally
		{
			restoreClassPath();
			if (m_cache.useServer() && (mode & COMPILE_SAVE) != 0)
			{
				// If we are uploading the class file for the current editor
				// then we need to delete any internally created inner class files before we recompile.
				// Otherwise we won't know they are gone and we'll reuse and upload them.
				if (m_uploadClassFile)
					deleteAssociatedClassFiles(m_meta, className, m_cache);

				// if there are no errors then update the class meta data to reference any new inner classes that may have been created
				if (exitStatus == 0)
				{
					boolean disposePtHelp = false;
					if (m_ptHelp == null)
					{
						m_ptHelp = ParseTreeHelper.createParseTreeHelper(javaFile);
						disposePtHelp = true;
					}
					storeAssociatedClassNames(m_meta, className, m_ptHelp, true);
					if (disposePtHelp)
						m_ptHelp = null;
					if (m_uploadClassFile)
						uploadAssociatedClassFiles(m_meta, className, m_cache);
				}
			}
		}
		if ( compilerError != null || exitStatus != 0)
		{
			System.out.println("CMD: " + compilerDir + compilerName + " " + compilerFlags);
			System.out.println("Classpath: " + getClassPath());
		}
		if ( exitStatus != 0 )
		{
			if ( compilerError != null )
			{
				if ( compilerError.m_lineNumber <= 0 )
				{
					String msg  = "" ;
					if ( exitStatus == 9999)
					{
						msg = getIC().buildMessage(CgStrings.COMPILER_ERROR_CANT_LAUNCH, compilerDir+compilerName, null );
					}
					else
					{
						msg = getIC().getString(CgStrings.COMPILER_ERROR_NO_LINE_NUMBER);
					}
					if (!StringMisc.isEmpty(compilerError.m_errorMessage))
						msg = msg + "\n\n" + compilerError.m_errorMessage;
					throw new AgoException( msg );
				}

				if ( errorHandler != null && errorHandler.displayCompilerError( compilerError, mode, codeGenContext ))
					return null;

				String errorStr = compilerError.m_errorMessage;
				String msg = getIC().buildMessage(1,
					errorStr, String.valueOf(compilerError.m_lineNumber ));

				String line = compilerError.m_line;
				if ( !Misc.emptyString( line ))
					msg = msg + "\n\n" + line.trim();
				throw new AgoException( msg );
			}
			else
			{
				String msg = getIC().buildMessage( CgStrings.COMPILER_ERROR_NONZERO_RETURN, Integer.toString( exitStatus ), null );
				throw new AgoException(msg);
			}
		}

		String className2 = m_cache.getClassFile( className );
		return new File( className2 );
	}

    /**
     * @param javaFile java file to compile
     * @param mode compiler mode
     * @param fIncludeDebugFlag whether to compile with debugging information
     * @return { CompilerOutputParser, reader on the compiler output, the same reader, Boolean compile result, compile command, compiler directory, compiler name, null }
     */
    protected Object[] compileJavaFile(File javaFile, int mode, boolean fIncludeDebugFlag) throws AgoException, IOException
    {
          String compilerName=null;
          String compilerDir=null;
          Object compileCmd=null;
          Process compileProcess = null;

          Boolean compileResultHolder = null;

          String compilerID;
          
          // need to get compilerdir and name from the preferences, then
          // build the compile command. then check to see if we're in-process

          /* get the compiler params */
          Object[] compParams = getCompilerParams(javaFile, null, mode, fIncludeDebugFlag);
          compilerDir = (String)compParams[0];
          compilerName = (String)compParams[1];
          compilerID = (String)compParams[2];
          compileCmd = compParams[3];

          int compilerType = ((Integer)compParams[4]).intValue();
          ByteBufferOutputStream bOut = null;
          
          try
          {
                if (compilerType == COMPILER_IN_PROC)
                {
                        bOut = new ByteBufferOutputStream();
                        compileResultHolder = compileInProcess(compilerID, (String[])compileCmd, bOut) ? Boolean.TRUE:Boolean.FALSE;
                }
                else
                {
                        String cmdStr = (String)compileCmd;
                        compileProcess = AgToolkit.getToolkit().execCommand( null, cmdStr );
                }

          }
           catch (Throwable e)
           {
                   System.out.println("CMD: " + compileCmd);
                   System.out.println("Classpath: " + getClassPath());
                   System.out.println("Process EXEC Exception");
                   AGC.printStackTrace(e);
                   AgoException.rethrow( e, getIC(), CgStrings.ERR_LAUNCHING_COMPILER, compilerDir+compilerName, null );
           }
           ErrorReaderThread errReaderThread = null;
           OutReaderThread outReaderThread = null;
           Boolean compileResult = null;
           if(compileProcess != null)
           {
                   errReaderThread = new ErrorReaderThread( this, compileProcess );
                   outReaderThread = new OutReaderThread( this, compileProcess );

                   try
                   {
                           errReaderThread.start();
                           outReaderThread.start();
                           if (compileProcess.waitFor() == 0)
                                   compileResult = Boolean.TRUE;
                           else
                                   compileResult = Boolean.FALSE;
                           errReaderThread.join();
                           outReaderThread.join();
                   }
                   catch(Exception e)
                   {
                           e.printStackTrace();
                   }
           }
          Reader errorReader;
          if (compilerType == COMPILER_IN_PROC)
          {
            errorReader = new InputStreamReader(new ByteBufferInputStream(bOut));
          }
          else
          if (compilerType == COMPILER_STD_ERR)
          {
                  errorReader = errReaderThread.getLines();
          }
           else /* COMPILER_STD_OUT */
          {
                   errorReader = outReaderThread.getLines();
          }
           CompilerOutputParser errParser = new CompilerOutputParser(compilerID, errorReader, javaFile, getIC());
           return new Object[] { errParser, errorReader, errorReader, (compilerType == COMPILER_IN_PROC) ? compileResultHolder:compileResult, compileCmd, compilerDir, compilerName, null };
    }

	/**
	 * compileJavaFiles
	 *
	 */
	public int compileJavaFiles(File[] javaFiles, String overriddenClassPath, String specifiedOutputFolder, int mode, AgoEditBuffer errors)
		throws Exception
	{
		CompilationResult cr = compileJavaFiles( javaFiles, overriddenClassPath, specifiedOutputFolder, mode, true );
		Object compileInfo[] = cr.compileInfo;
		int exitStatus = cr.statusCode;

		if ( exitStatus != 0 )
		{
			String compileCmd = "";

			if (compileInfo[4] instanceof String [])
            {
                    String strs[] = (String [])compileInfo[4];
                    for (int i = 0; i < strs.length; i++)
                            compileCmd = compileCmd + strs[i] + " ";
            }
            else
                    compileCmd = (String)compileInfo[4];

			AgoEditBuffer cOutput = (AgoEditBuffer)compileInfo[7];

			errors.append(compileCmd + "\n");
			errors.append(cOutput.toString());
		}

		return exitStatus;
	}

	public AgoCompilerError[] compileJavaFiles( File[] javaFiles, String overriddenClassPath, String specifiedOutputFolder, int mode )
		throws Exception
	{
		return compileJavaFiles( javaFiles, overriddenClassPath, specifiedOutputFolder, true, mode );
	}
	
	public AgoCompilerError[] compileJavaFiles( File[] javaFiles, String overriddenClassPath, 
			String specifiedOutputFolder, boolean getAllErrors, int mode )
		throws Exception
	{
		AgoCompilerError[] errors = null;

		CompilationResult cr = compileJavaFiles( javaFiles, overriddenClassPath, specifiedOutputFolder, mode, false );
		Object compileInfo[] = cr.compileInfo;
		int exitStatus = cr.statusCode;
	
		if ( exitStatus != 0 )
			{
			CompilerOutputParser parser = (CompilerOutputParser)compileInfo[0];
			Vector compilerErrors = new Vector();
			AgoCompilerError error = parser.findNextError(getAllErrors);

			while ( null != error ) {
				compilerErrors.add(error);
				error = parser.findNextError(getAllErrors);
			}

			int iSize = compilerErrors.size();

			if ( iSize > 0 )
				{
				errors = new AgoCompilerError[iSize];
				compilerErrors.toArray(errors);
				}
			}
		return errors;
	}

	private CompilationResult compileJavaFiles( File javaFiles[], String overriddenClassPath, String specifiedOutputFolder, int mode, boolean keepAllStringBuffers )
			throws Exception
		{
		boolean includeDebugFlag = (CompileCache.getPreferences().getBooleanValue(META_DEBUG_MODE, false) || ((mode & COMPILE_DEBUG) != 0)) ? true:false;
		if(specifiedOutputFolder == null)
			specifiedOutputFolder = m_cache.getClassesDir();
		new File(specifiedOutputFolder).mkdirs();

		int exitStatus = -1;
		Object[] compileInfo = null;

		try
			{
            compileInfo = doCompileJavaFiles(javaFiles, overriddenClassPath, specifiedOutputFolder, mode, includeDebugFlag);

			exitStatus = compileProcessCleanup(compileInfo, keepAllStringBuffers);
			}				
		catch (Exception e)
			{
			AgoException.rethrow( e, getIC(), CgStrings.COMPILER_ERROR );
			}
		finally
			{
			restoreClassPath();
			}

		return new CompilationResult( exitStatus, compileInfo );
		}

    /**
     * @param javaFiles java files to be compiled
     * @param includeDebugFlag whether to compile with debugging information
     * @return  { outputParser, reader, reader, compileResult, compileCmd, compilerDir, compilerName, null }
     */
    private Object[] doCompileJavaFiles(File[] javaFiles,
   										 String overriddenClassPath,
   										 String specifiedOutputFolder,
   										 int mode,
															 boolean includeDebugFlag)
    	throws AgoException,
    	IOException
    {
            String compilerName=null;
            String compilerDir=null;
            Object compileCmd=null;
            Process compileProcess = null;
            Boolean compileResultHolder = null;
            String compilerID;

            Object[] compParams = getCompilerParams(javaFiles, overriddenClassPath, specifiedOutputFolder, mode, includeDebugFlag);
            compilerDir = (String)compParams[0];
            compilerName = (String)compParams[1];
            compilerID = (String)compParams[2];
            compileCmd = compParams[3];
            int compilerType = ((Integer)compParams[4]).intValue();
            ByteBufferOutputStream bOut = null;

            try
            {
                 if (compilerType == COMPILER_IN_PROC)
                 {
                         bOut = new ByteBufferOutputStream();
                         compileResultHolder = compileInProcess(compilerID, (String[])compileCmd, bOut) ? Boolean.TRUE:Boolean.FALSE;
                 }
                 else
                 {
                         String cmdStr = (String)compileCmd;
                         compileProcess = AgToolkit.getToolkit().execCommand( null, cmdStr );
                 }
            }
            catch (Exception e)
            {
	    			System.out.println("CMD: " + compileCmd);
	    			System.out.println("Classpath: " + getClassPath());
	    			System.out.println("Process EXEC Exception");
	    			AGC.printStackTrace(e);
	    			AgoException.rethrow( e, getIC(), CgStrings.ERR_LAUNCHING_COMPILER, compilerDir+compilerName, null );
            }
            ErrorReaderThread errReaderThread = null;
            OutReaderThread outReaderThread = null;
            Boolean compileResult = null;
            if (compileProcess != null)
            {
                 errReaderThread = new ErrorReaderThread( this, compileProcess );
                 outReaderThread = new OutReaderThread( this, compileProcess );

                 try
                 {
                            errReaderThread.start();
                            outReaderThread.start();
                            if (compileProcess.waitFor() == 0)
                                    compileResult = Boolean.TRUE;
                            else
                                    compileResult = Boolean.FALSE;
                            errReaderThread.join();
                            outReaderThread.join();
                 }
                 catch(Exception e)
                 {
                            e.printStackTrace();
                 }
            }
            Reader reader;
            if (compilerType == COMPILER_IN_PROC)
            	reader = new InputStreamReader( new ByteBufferInputStream(bOut) );
            else
            	if (compilerType == COMPILER_STD_ERR)
                       reader = errReaderThread.getLines();
                else 
                {
                        reader = outReaderThread.getLines();
                }
            CompilerOutputParser outputParser = new CompilerOutputParser(compilerID, reader, null, getIC());
            
            return new Object[] { outputParser, reader, reader, (compilerType == COMPILER_IN_PROC) ? compileResultHolder:compileResult, compileCmd,
            		compilerDir, compilerName, null };
    }

	// collects the error stream of the compiler process on its own thread
	static class ErrorReaderThread extends Thread
	{
		private LineNumberReader m_reader;
		private StringBuffer lines;
		
		ErrorReaderThread( AgoClassGenerator generator, Process cpl ) throws IOException 
		{
			lines = new StringBuffer();
			m_reader = new LineNumberReader( new InputStreamReader(cpl.getErrorStream()));
		}
		
		public void run() 
		{
			try
			{
			    String line = null;
			    while ( (line = m_reader.readLine()) != null )
			      lines.append(line + "\n");
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					m_reader.close();
				} catch (IOException e)
				{
				}
			}
		}
		
		public Reader getLines()
		{
			return new StringReader(lines.toString());
		}
	}

	// collects the standard output of the compiler process on its own thread
	static class OutReaderThread extends Thread
	{
		private LineNumberReader m_reader;
		private StringBuffer lines;
		
		OutReaderThread( AgoClassGenerator generator, Process cpl ) throws IOException 
		{
			lines = new StringBuffer();
			m_reader = new LineNumberReader( new InputStreamReader(cpl.getInputStream()));
		}
		
		public void run() 
		{
			try
			{
			    String line = null;
			    while ( (line = m_reader.readLine()) != null )
			      lines.append(line + "\n");
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally 
			{	try 
				{
					m_reader.close();
				} catch (IOException e)
				{
				}
			}
		}
		
		public Reader getLines()
		{
			return new StringReader(lines.toString())
			{
				public void close()
				{
					super.close();
				}
			};
		}
	}
	
	// In Process compiling routines
	private boolean compileInProcess(String compilerID, String[] compileCmd, OutputStream compileErrors) throws Exception
	{
		if(COMPILER_SUN_JAVAC_IN_PROC.equals(compilerID))
		{
			PrintStream err = System.err;
			
			try
			{
				System.setErr(new PrintStream(compileErrors));
			
				return (Main.compile(compileCmd) == 0);

			}
			finally
			{
				System.setErr(err);
			}
		}
		else
			throw new AgoException("Unsupported in-process compiler: " + compilerID);
	}

	protected int compileProcessCleanup(Object[] params, boolean keepAllStringBuffers) throws Exception
	{
		Process compileProcess = null;
		boolean compileResult = true;
		AgoEditBuffer sbuf = new AgoEditBuffer();
		BufferedReader reader = new BufferedReader((Reader)params[1]);
		
		if (params[3] instanceof Process)
			compileProcess = (Process)params[3];
		else
			compileResult = (Boolean)params[3];
		
		int exitStatus = compileResult ? 0 : 1;
		
		try
		{	
			/*
			 * Read the compiler output
			 */
			if (keepAllStringBuffers)
			{
				String line;
				while( (line = reader.readLine()) != null )
					sbuf.append(line);
				reader.close();
			}
		}
		finally
		{
			if (compileProcess != null)
				compileProcess.destroy();
			
			params[7] = sbuf;
		}

		return exitStatus;
	}

	/**
	 * Store the associated class names for the given class. The ClassList can be
	 * cleared before adding the classname since this method is typically
	 * called immediately after the class is compiled.
	 * 
	 * @param md MetaData that contains the outer most ClassList object.
	 * @param className Name of class to set the associated class names.
	 * @param ptHelp Helper object used to gather the associated class names.
	 * @param clearPrevious If true then the previous class names will be cleared.
	 */
	public static void storeAssociatedClassNames(AgMetaData md, String className, ParseTreeHelper ptHelp, boolean clearPrevious)
	{
		if (md == null)
			return;
		
		AgMetaData mdClassList = md.findChild(METATYPE_CLASS_LIST, null, null);
		if (mdClassList == null)
		{
			mdClassList = new AgMetaData(METATYPE_CLASS_LIST);
			md.addChildIfNotPresent(mdClassList);
		}
		else if (clearPrevious)
			mdClassList.clear();

		if (ptHelp == null)
			return;
		
		AgMetaData mdClass = mdClassList.findChild("Class", "Name", className);
		if (mdClass == null)
		{
			mdClass = new AgMetaData("Class");
			mdClass.setValue("Name", className);
			mdClassList.addChildIfNotPresent(mdClass);
		}

		mdClass.setValue(META_INTERNAL_CLASS_NAMES, ptHelp.getAssociatedClassNames());
	}
	
	/**
	 * Removes all associated class names for a particular class or all classes if className is null.
	 * @param md MetaData that contains the outer most ClassList object.
	 * @param className Name of class to remove the associated class names for or null to remove
	 * the entire list of ClassList metadata.
	 */
	public static void clearAssociatedClassNames(AgMetaData md, String className)
	{
		if (md == null)
			return;

		AgMetaData mdClassList = md.findChild(METATYPE_CLASS_LIST, null, null);
		if (mdClassList == null)
			return;
		
		if (className == null)
			mdClassList.remove();	// remove the entire class list
		else
		{
			// remove all associated class names for the one class
			AgMetaData mdClass = mdClassList.findChild("Class", "Name", className);
			if (mdClass != null)
				mdClass.remove();	// remove the entry for this class
		}
	}
	
	/**
	 * Deletes the class files associated with the given class and removes their names from the meta data.
	 * @param md MetaData object that contains the class list metadata.
	 * @param className Class to remove the associated class files for.
	 * @param cache Cache object to delete the class files from.
	 * @throws Exception
	 */
	public static void deleteAssociatedClassFiles(AgMetaData md, String className, CompileCache cache)
		throws Exception
	{
		uploadDeleteAssociatedClassFiles(md, className, cache, false, true);
		clearAssociatedClassNames(md, className);
	}
	
	/**
	 * Uploads all associated class files for the given class.
	 * 
	 * @param meta MetaData object that contains the ClassList object.
	 * @param className Name of class to store class names with.
	 * @param cache Cache object to upload the class files for.
	 */
	public static void uploadAssociatedClassFiles(AgMetaData meta, String className, CompileCache cache)
		throws Exception
	{
		uploadDeleteAssociatedClassFiles(meta, className, cache, true, false);
	}
	
	/**
	 * Used by both uploadAssociatedClassFiles() and deleteAssociatedClassFiles() to either upload or delete
	 * class files associated with a given class.
	 * 
	 * @param meta MetaData object that contains the ClassList object.
	 * @param className Name of class to store class names with.
	 * @param cache Cache object to upload the class files for.
	 * @param upload If true, upload associated class files.
	 * @param delete If true, delete associated class files.
	 * @throws Exception Thrown if an error occurs uploading or deleting. 
	 */
	private static void uploadDeleteAssociatedClassFiles(AgMetaData meta, String className, CompileCache cache, 
															boolean upload, boolean delete)
		throws Exception
	{
		if (!upload && !delete)
			return;

		// get meta data with related class names
		if (meta != null)
		{
			AgMetaData mdClassList = meta.findChild(METATYPE_CLASS_LIST, null, null);
			if (mdClassList != null)
			{
				AgMetaData mdClass = mdClassList.findChild("Class", "Name", className);
				if (mdClass != null)
				{
					String internalClassNames[] = mdClass.getStringArrayValue(META_INTERNAL_CLASS_NAMES);
					if (internalClassNames != null)
					{
						// upload or delete each file associated with this class
						for (int i = 0; i < internalClassNames.length; i++)
						{
							if (upload)
								cache.uploadClassFile(internalClassNames[i]);
							if (delete)
								cache.deleteClassFile(internalClassNames[i]);
						}
						return;
					}
				}
			}
		}
		
		// just perform the regular upload/delete operation
		if (upload)
			cache.uploadClassFile(className);
		if (delete)
			cache.deleteClassFile(className);
	}
	
	public void setClassPath( String path )
	{
		m_specifiedClassPath = path;
	}

public static String getClassPath(CompileCache cache, List jarFiles)
{
	// Merge class path with the -classpath argument
	AgoEditBuffer sb = new AgoEditBuffer();

	String s = System.getProperty("java.class.path");

	// the system class path comes first
	if (s != null)
	{
		sb.append(File.pathSeparator);
		sb.append( PvResourceRetrieverCache.getClasspathClosureStr(s, File.pathSeparator));
	}

	if (jarFiles != null)
		for (int i = 0; i < jarFiles.size(); i++)
			appendToClassPath(sb, ((File) jarFiles.get(i)).getAbsolutePath());
	
	appendToClassPath(sb, cache.getClassesDir());
	appendToClassPath(sb, cache.getSourceDir());
	appendToClassPath(sb, cache.getTempClassesDir());

	s = System.getProperty("sun.boot.class.path");
	if (s != null)
	{
		s = StringMisc.replaceString(s, "Program Files", "Progra~1");
		appendToClassPath(sb, s);
	}
	else
	{
		String javaHome = System.getProperty("java.home");
		
		s = System.getProperty("java.version");
		if("1.2".equals(s) && (javaHome != null))
		{
			File f = new File(javaHome, "lib/rt.jar");
			appendToClassPath(sb, f.getAbsolutePath());
		}
	}
	getExtClassPath(sb);
	return (sb.substring(1));
}

public static String getClassPathNoSystem(CompileCache cache, List jarFiles)
{
	// Merge class path with the -classpath argument
	AgoEditBuffer sb = new AgoEditBuffer();
	
	if (jarFiles != null)
		for (int i = 0; i < jarFiles.size(); i++)
			appendToClassPath(sb, ((File) jarFiles.get(i)).getAbsolutePath());
	
	appendToClassPath(sb, cache.getClassesDir());
	appendToClassPath(sb, cache.getSourceDir());
	appendToClassPath(sb, cache.getTempClassesDir());

	return (sb.substring(1));
}

/**
 * getExtClassPath
 *
 * Adds all .jar and .zip files in the lib/ext directory of the JRE
 * named by the sssw.jre.home property to the class path.
 */
private static void getExtClassPath(AgoEditBuffer sb)
{
	try 
	{
		String jreHome = System.getProperty("sssw.jre.home");
		
		if(null == jreHome)
			return ;
		
		String fileSep = java.io.File.separator;
		String pathSep = java.io.File.pathSeparator;
		AgoEditBuffer extDir = new AgoEditBuffer(jreHome);
		
		extDir.append(fileSep).append("lib").append(fileSep).append("ext").append(fileSep);
		String studioExtDir = extDir.toString();
		String[] jarFiles = new java.io.File(studioExtDir).list();

		// only add files with .jar/.zip extension
		for (int i = 0; i < jarFiles.length; i++) {
			String fileName = jarFiles[i];

			if (fileName.endsWith(".jar") ||
				fileName.endsWith(".zip"))
			{
				AgoEditBuffer entry = new AgoEditBuffer();
				entry.append(studioExtDir).append(fileName).append(pathSep);
				appendToClassPath(sb, entry.toString());
			}
		}
	} 
	catch (Exception e) 
	{
		System.out.println("Failed to get implicit classpath for jre/ext/lib");
		e.printStackTrace();
	}
}

public String getClassPath()
{
   if (m_specifiedClassPath != null)	
   	return m_specifiedClassPath;

   return getClassPath( m_cache, m_jarFiles );
}

public String getClassPath( boolean addSystemClassPath )
{
   if (m_specifiedClassPath != null)
   	return m_specifiedClassPath;
   return getClassPath( m_cache, m_jarFiles );
}

private static void appendToClassPath(AgoEditBuffer sb, String value)
{
	int pos = sb.indexOf( File.pathSeparator + value, 0, false );
	if ( pos >= 0 )
	{
		pos += value.length() + 1;
		// if there is nothing at all after the match or the next character is a separator, skip
		if ( sb.length() <= pos )
			return;
		if ( File.pathSeparatorChar == sb.charAt( pos ))
			return;
	}

	sb.append( File.pathSeparator );
	// add the entry together with the class path entries it references
	sb.append(PvResourceRetrieverCache.getClasspathClosureStr(value, File.pathSeparator));
}

	public void setJarFiles(Vector jarFiles)
	{
		m_jarFiles = jarFiles;
	}

public void setEncoding( String encoding )
{
	m_encoding = encoding;
}

	
	// protected helpers
	protected void putPreamble( String currentPackage )
	{
		putPreamble( currentPackage, true );
	}

	protected void putPreamble( String currentPackage, boolean putGenerated )
	{
		m_indent = "";
		print( getCopyright() );

		if (!StringMisc.isEmpty( currentPackage ))
		{
			AgoEditBuffer buf = new AgoEditBuffer( "package " + currentPackage + ";" );
			if ( putGenerated )
				buf.append( " // generated codes : do not edit" );
			println( buf.toString() );
			println( "" );
		}

		if ( m_isInterface == false )
		{
			if ( m_generateComments )
				println( "// Java imports" );
			println( "import java.awt.*;" );
			println( "import java.util.*;" );
			println( "import java.math.*;" );
			if ( m_generateComments )
			{
				println( "" );
				println( "// Ag imports" );
			}
		}

		putImports( currentPackage );

		println( "" );
	}

	public static String getCopyright()
	{
		return ( "// *** Generated Source File ***\n" +
			 "/* " + CopyrightText.getCopyrightText() + " */\n\n");
	}

	protected void putImports(String currentPackage)
	{
	}

	protected void getImports( String currentPackage, Vector imports )
	{
		if ( m_isInterface == false )
		{
			imports.addElement( "java.awt.*" );
			imports.addElement( "java.util.*" );
			imports.addElement( "java.math.*" );
		}
	}

	protected void println( String str )
	{
		m_out.println( m_indent + str );
	}

	protected void print( String str )
	{
		m_out.print( m_indent + str );
	}

	protected void printMln( String str )
	{
		int from = 0;
		int to;
		for(;;)
		{
			to = str.indexOf('\n', from);
			if ( to == -1 )
				break;
			println( str.substring( from, to ));
			from = to + 1;
		}
		println( str.substring( from ));
	}

	protected void println()
	{
		m_out.println();
	}

	public String indent() 
	{ 
		m_indent = m_indent + "\t"; 
		return m_indent; 
	}
	
	public String outdent()
	{
		m_indent = m_indent.substring(1);
		return m_indent;
	}

	protected void beginBlock()
	{
		println( "{" );
		indent();
	}

	protected void endBlock()
	{
		outdent();
		println( "}" );
	}

	protected void endMethodBlock()
	{
		outdent();
		print( "}" );
	}

	protected void putStaticText(String staticText[])
	{
		for (int i=0; i < staticText.length; i++)
			println( staticText[i] );
	}
	
	public String beginGeneratedMethod(String signature)
		{ return beginGeneratedMethod(signature, true); }
	public String beginGeneratedMethod( String signature, boolean showWarning )
	{	
		String savedIndent = m_indent;
		
		if (m_noWhiteSpaceOutsideMethod)
			m_indent = "";
		println( signature );
		if (m_noWhiteSpaceOutsideMethod)
			m_indent = savedIndent;
			
		beginBlock();
		if ( showWarning )
			println( "//==== Warning: Generated method: do not edit. All changes will be lost ===" );
		return m_indent;
	}
	

	protected String m_encoding = null;

	/*
	* Java generation properties
 	*/
	protected CompileCache m_cache;
	
	/*
	 * Common to all generations
	 */
	protected boolean m_isInterface;
	protected boolean m_usingWholeFile;

	/*
	 * Shared Buffers
	 */
	protected ByteBufferOutputStream m_byteOut;
	protected Hashtable m_methodList;
	protected boolean m_generateComments = true;
	protected boolean m_noWhiteSpaceOutsideMethod;	

	/*
	 * Classpath handling.
	 */
	private static final String kCLASSPATH = "CLASSPATH";
	private boolean m_classPathSaved;
	private String m_sysClassPath;
	private String m_envClassPath;
	private String m_compileClassPath;
	private String m_specifiedClassPath;
	private static AgoRsrcMgr m_IC;

	// setting to know whether we should upload the class file.  Only set to true if 
	// we're actually generating a class file for the current editor.
	protected boolean m_uploadClassFile;
	protected AgMetaData m_meta;
	protected ParseTreeHelper m_ptHelp;
	
	protected static AgoRsrcMgr getIC()
	{
		if (m_IC == null)
			m_IC = CgStrings.getIC();	
		return m_IC;
	}

	private void saveAndSetClassPath(String classPath)
	{
		if (!m_classPathSaved)
		{
			m_classPathSaved = true;
			// save the environment class path
			StringBuffer sb = new StringBuffer();
			AgToolkit agToolkit = AgToolkit.getToolkit();
			agToolkit.getEnvironmentVariable(kCLASSPATH, sb, 4096);
			m_envClassPath = sb.toString();
			agToolkit.setEnvironmentVariable(kCLASSPATH, classPath);
			// save and set the java system class path
			m_sysClassPath = System.getProperty("java.class.path");
			System.setProperty( "java.class.path", classPath);
			
			m_compileClassPath = classPath;
		}
		else System.out.println("WARNING: saved class path more than once!");
	}

	private void restoreClassPath()
	{
		if (m_classPathSaved)
		{
			m_classPathSaved = false;
			// restore the environment and the java system class path
			AgToolkit agToolkit = AgToolkit.getToolkit();
			agToolkit.setEnvironmentVariable(kCLASSPATH, m_envClassPath);
			System.setProperty( "java.class.path", m_sysClassPath);
		}
	}

}
