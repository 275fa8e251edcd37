package com.syrorio.des.impl.codegen;

import com.syrorio.des.impl.desutil.DesJarLoader;
import com.syrorio.des.impl.jp.ParseTreeHelper;
import com.syrorio.rt.event.AgoBindingManager;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.VectorMisc;
import com.syrorio.rts.exprbuild.GetValueSyntax;
import com.syrorio.rts.exprbuild.PutGeneratedMethod;
import com.syrorio.rts.exprbuild.ResultJava;
import com.syrorio.rts.exprbuild.ResultJavaMethod;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.ReferencedFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
//  This is any class that generates Java source code from meta data.
//
public abstract class AgoCodeGenerator extends AgoClassGenerator implements GetValueSyntax, PutGeneratedMethod
{
	//
	//  Special REM_XXX values to use as column ID's when adding expression dependencies.
	//
	public static final int REM_EXP_CONTROL = -1;			//  dependency is the control
	public static final int REM_EXP_CURSOR = -2;			//  dependency is the cursor

	//
	//  Name of the internal event set, which is skipped when listing listeners.
	//
	public static final String INTERNAL_SET_NAME = "*";

	public static final String META_UPGRADEVERSION = "UpgradeVersion";
	protected abstract String getBaseClassName();
	protected abstract String getObjectTypeName();

	//--------------------------------------------------------------------------
	/**
	 * 	Create a codegenerator that does not upload the class file.
	 *
	 * 	@param	cache compile cache to use to look up userspace files
	 */
	//--------------------------------------------------------------------------
	public AgoCodeGenerator(CompileCache cache)
	{
		this(cache, false);
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Create a codegenerator.
	 *
	 * 	@param	cache compile cache to use to look up userspace files
	 * 	@param	uploadClassFile if <code>true</code> upload the resulting class file
	 */
	//--------------------------------------------------------------------------
	public AgoCodeGenerator(CompileCache cache, boolean uploadClassFile)
	{
		super(cache);

		m_uploadClassFile = uploadClassFile;
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Create a codegenerator. Should be followed with a call to initCodeGenerator.
	 *
	 */
	//--------------------------------------------------------------------------
	public AgoCodeGenerator()
	{
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Initialize the code generator. 
	 * 	Should be used with the constructor without parameters.
	 *
	 * 	@param	cache compile cache to use to look up userspace files
	 * 	@param	uploadClassFile if <code>true</code> upload the resulting class file
	 */
	//--------------------------------------------------------------------------
	public void initCodeGenerator(CompileCache cache, boolean uploadClassFile)
	{
		setCompileCache(cache);
		m_uploadClassFile = uploadClassFile;
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Use the generated init() method?
	 *
	 * 	@param	enabled set to <code>true</code> to use the generated init() method.
	 */
	//--------------------------------------------------------------------------
	public void useInitMethod(boolean enabled)
	{
		m_useInitMethod = enabled;
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Put the initialization for this object into the output.
	 */
	//--------------------------------------------------------------------------
	protected void putInitialize()
	{
	}

	protected void putInitialize(AgMetaData meta)
	{
		putInitialize();			// call the parameterless method
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Generate the compiled code for the given object.
	 *
	 * 	@param	cmdline AgoCmdLine object containing the arguments to the code generator.
	 *
	 * 	@see	{@link #go(String)}
	 */
	//--------------------------------------------------------------------------
	public void go(AgoCmdLine cmdline) throws Exception
	{
		if (0 == cmdline.getArgCount())
		{
			System.err.println();
			System.err.println("No file specified.");
			System.err.println("\tUsage is 'java XXXXGenerator [-o genPath] filename.fdl'");
			return;
		}

		String fdlPath = cmdline.getArgString(0);
		go(fdlPath);
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Generate a compiled version of the given object.
	 *
	 * 	@param	fileName	path to the FDL of the class to generate code for.
	 *
	 *  @exception	Exception Any problems result in an exception..
	 */
	//--------------------------------------------------------------------------
	protected void go(String fileName) throws Exception
	{
		//
		//  Load the metadata.
		//
		AgMetaData meta = MetaDataParser.fromFile(fileName);
		if (null == meta)
			throw new AgoException("error loading metadata");

		//
		//  Find the WHOLECODE metadata node.
		//
		AgMetaData whole = meta.findChild("WHOLECODE", null, null);
		if (whole == null)
			generateJavaFile(meta, null);
		else
		{
			addGeneratedCodeToBuffer(meta, null);
			generateJavaFile(meta, m_wholeFileBuf);
		}
	}

	protected void upgradeMetadata(AgMetaData meta)
	{
	}

	//--------------------------------------------------------------------------
	/**
	 * WARNING!! PRIVATE API (unsupported).
	 * 
	 * 	Generate the compiled code for the given metadata tree and put it in
	 * 	a .java file in the proper place.
	 *
	 * 	@param	meta metadata tree to generate Java for.
	 * 	@param	useWholeFile set to <code>true</code> to use just the wholecode 
	 * 			to generate code.
	 *
	 * 	@return an array of two elements. The first element is the full name of
	 * 			the generated java file. The second element is the full class 
	 * 			name of the generated class.
	 *
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	public String[] generateJavaFile(AgMetaData meta, boolean useWholeFile) throws Exception
	{
		AgoEditBuffer buf = null;
		
		if (useWholeFile)
		{
			AgMetaData whole = meta.findChild("WHOLECODE", null, null);
			if (whole != null)
				buf = new AgoEditBuffer(whole.getStringValue("Code"));
		}

		return generateJavaFile(meta, buf);
	}

	//--------------------------------------------------------------------------
	/**
	 * WARNING!! PRIVATE API (unsupported). 
	 * 
	 * 	Generate Java for the given metadata tree and put it in the proper 
	 *	place. Conditionally generate Java from the custom code.
	 *
	 * 	@param	meta metadata tree to generate Java for.
	 * 	@param	wholeFile custom buffer contains customized code.
	 *
	 * 	@return an array of two elements. The first element is the full name of
	 * 			the generated java file. The second element is the full class 
	 * 			name of the generated class.
	 *
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	public String[] generateJavaFile(AgMetaData meta, Object wholeFile) throws Exception
	{
		OutputStream os;

		//
		//  put the bits we want into place
		//
		upgradeMetadata(meta);
		m_meta = meta;
		m_name = meta.getStringValue("Name");

		//
		//  validate the package
		//
		String packageName = meta.getStringValue("PackageName", null);
		if (packageName == null)
		{
			Assert.condition("Package must be specified in meta data.");
			return null;
		}

		//
		//  setup the output file
		//
		String className = getClassName(packageName, m_name);
		String fileName = m_cache.getJavaFile(className);
		fileName = adjustExtension(fileName, meta);
		File javaFile = new File(fileName);

		if (wholeFile != null)
		{
			//
			//	create the output stream and write the buffer
			//
			m_usingWholeFile = true;
			os = setupOutputFile(className, javaFile);
			m_out = (os instanceof PrintStream) ? (PrintStream) os : new UnicodePrintStream(os);
			m_indent = "";
			print(wholeFile.toString());	// put the wholeFile code
			m_out.close();
		}
		else
			generateCode(meta, setupOutputFile(className, javaFile));

		String[] outFiles = new String[2];
		outFiles[0] = javaFile.getAbsolutePath();
		outFiles[1] = className;
		return(outFiles);
	}

	//--------------------------------------------------------------------------
	/**
	 * WARNING!! PRIVATE API (unsupported). 
	 * 
	 * 	Setup the output file.
	 *
	 * 	@param className
	 * 	@param fileName
	 * 	@return output file.
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	private OutputStream setupOutputFile(String className, File fileName) throws Exception
	{
		//
		//  Determine the package, and the corresponding directory to create.
		//
		String packageName = fileName.getParent();
		File packageDir = new File(packageName);
		packageDir.mkdirs();

		//
		//  Open the file.
		//
		try
		{
			return(new FileOutputStream(fileName));
		}
		catch(IOException e)
		{
			throw new AgoException(e, "Can't write to file " + fileName + " (may be write-protected)");
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * WARNING!! PRIVATE API (unsupported). 
	 * 
	 * 	Generate java from the given metadata tree in the given buffer.
	 *
	 * 	@param	meta metadata tree to generate Java for.
	 *
	 * 	@return output buffer
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	public boolean generateJavaBuffer(AgMetaData meta, AgoEditBuffer buf) throws Exception
	{
		//
		//  put the bits we want into place
		//
		m_generateComments = false;
		boolean oldNoWhiteSpaceOutsideMethod = m_noWhiteSpaceOutsideMethod;
		m_noWhiteSpaceOutsideMethod = false;

		upgradeMetadata(meta);

		m_name = meta.getStringValue("Name");

		//
		//  validate the package
		//
		String packageName = meta.getStringValue("PackageName", null);
		if (packageName == null)
		{
			Assert.condition("Package must be specified in meta data.");
			return false;
		}

		ByteBufferOutputStream bbs = new ByteBufferOutputStream();
		generateCode(meta, bbs);
		buf.insert(0, bbs.toString());

		m_noWhiteSpaceOutsideMethod = oldNoWhiteSpaceOutsideMethod;
		return true;
	}

	//--------------------------------------------------------------------------
	/**
	 * WARNING!! PRIVATE API (unsupported). 
	 * 
	 *  Generate the Java.
	 *
	 *  Generates the preamble, the class and the closure, then closes the output stream.
	 *
	 * 	@param	meta metadata tree to generate Java for.
	 * 	@param	os output stream.
	 *
     *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	private void generateCode( AgMetaData meta, OutputStream os ) throws Exception
	{
		this.m_meta = meta;

		m_codegen = instantiateCodeGen(m_meta, (AgiCodeGenContainer )null);
		m_name = m_meta.getStringValue("Name");

		//
		//  Open output stream.
		//
		m_out = (os instanceof PrintStream) ? (PrintStream) os : new UnicodePrintStream(os);

		//
		//  validate the package
		//
		String packageName = m_meta.getStringValue("PackageName", null);
		Assert.isNonNull(packageName, "Package must be specified in meta data.");

		m_baseclassname = m_meta.getStringValue("BaseClass", getBaseClassName());
		m_isInterface = m_meta.getBooleanValue("IsInterface", false);

		//
		//  output the package and class declaration
		//
		putPreamble(packageName);
		putClass(m_name);
		
		putClosure();

		m_out.flush();
		m_out.close();
	}
	
	public AgiCodeGen instantiateCodeGen(AgMetaData meta, AgiCodeGenContainer parent) throws Exception
	{
		return instantiateCodeGen(meta, parent, null);
	}

	//--------------------------------------------------------------------------
	/**
	 * 	Generate CodeGen class based on meta data.
	 *
	 * 	@param	meta metadata to generate the codegen for
	 * 	@param	parent parent of the codegen of metadata being generated
	 * 	@param	webbaseURL webbase URL passed on to the codegen
	 *  @return an AgiCodeGen for the given meta data, or <code>null</code> if no
	 *  		codegen class is specified.
	 */
	//--------------------------------------------------------------------------
	public AgiCodeGen instantiateCodeGen(AgMetaData meta, AgiCodeGenContainer parent, URL webbaseURL) throws Exception
	{
		String className;
		AgiCodeGen cg;

		//
		//  Find the codegen class name.
		//
		className = meta.getStringValue("CodeGenClass");
		if(className.length() == 0)
		    return (null);


		// Map the old viewcodegen package name to the new one.
		String viewCodeGenName = StringMisc.replaceString(className, "com.syrorio.des.viewcodegen", "com.syrorio.des.impl.viewcodegen");

		//
		// Create the instance.
		//
		cg = (AgiCodeGen) AGC.createObjectInstanceT(viewCodeGenName, "com.syrorio.des.impl.codegen.AgiCodeGen");
		cg.setWebbaseURL(webbaseURL);

		cg.setup(meta, this, parent);
		return (cg);
	}

	//--------------------------------------------------------------------------
	//	putImports
	//--------------------------------------------------------------------------
	//! Output the imports needed by the class.
	protected void putImports(String packageName)
	{
		super.putImports(packageName);

		if (!m_isInterface)
		{
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.gui"))
				println("import com.syrorio.rt.gui.*;");
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.util"))
				println("import com.syrorio.rt.util.*;");
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.event"))
				println("import com.syrorio.rt.event.*;");
			println("import java.awt.event.*;");
		}

		putUserImports(packageName);
	}

	
	protected String[] getImports(String packageName)
	{
		Vector vector = new Vector();
		
		getImports(packageName, vector);

		return VectorMisc.toStringArray(vector);
	}
	
	protected void getImports(String packageName, Vector vector)
	{
		super.getImports(packageName, vector);

		if (!m_isInterface)
		{
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.gui"))
				vector.addElement("com.syrorio.rt.gui.*");
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.util"))
				vector.addElement("com.syrorio.rt.util.*");
			if (!packageName.equalsIgnoreCase("com.syrorio.rt.event"))
				vector.addElement("com.syrorio.rt.event.*");
			vector.addElement("java.awt.event.*");
		}
	}

	
	//--------------------------------------------------------------------------
	//	putUserImports
	//--------------------------------------------------------------------------
	//! Output the code for imports
	protected void putUserImports(String packageName)
	{
		if (m_generateComments)
			println("// IM_Ag_");

		AgMetaData child = m_meta.getFirstChild();
		while (child != null)
		{
			String group = child.getType();

			if (group != null && "CODE".equals(group))
			{
				AgMetaData codeChild = child.getFirstChild();
				while (codeChild != null)
				{
					String methods = codeChild.getType();

					if (methods != null && "Methods".equals(methods) && "Imports".equals(codeChild.getStringValue("Name", "")))
					{
						String code = CodeHelper.getJavaCode(codeChild);
						if (code != null)
							printMln(code);
						break;
					}
					else
						codeChild = codeChild.getNextMetaData();
				}
				break;
			}
			child = child.getNextMetaData();
		}
	}


	//--------------------------------------------------------------------------
	//	putClass
	//--------------------------------------------------------------------------
	//! Output the class or interface, class methods, and the closing brace.
	/**
	 * WARNING!! PRIVATE API (unsupported). 
	 * 
	 * 	Output the class methods, class name declaration, and closing brace.
	 *
	 * 	@param	className name of the class
	 *  @exception Exception any problems result in an exception
	 */
	protected void putClass(String className) throws Exception
	{
		putClass(className, true);
	}

	protected void putClass(String className, boolean generateComments) throws Exception
	{
		boolean packageClass = m_meta.getBooleanValue("PackageClass", false);
		String visibility;

		//
		//  class declaration
		//
		if (m_isInterface)
			println("public interface " + className);
		else
		{
			visibility = m_meta.getStringValue("Visibility", packageClass ? "" : "public ");
			AgoEditBuffer buf;
			buf = new AgoEditBuffer(((packageClass) ? "" : visibility) + "class " + className);

			if (!m_baseclassname.equals(""))
				buf.append(" extends " + m_baseclassname);

			if (generateComments)
				buf.append(" // generated codes: do not edit");

			println(buf.toString());
		}

		putImplements();

		//
		//  beginning brace
		//
		beginBlock();

		if (!m_isInterface)
			putEventStatics();              // various event definitions

		putDeclarations();					// declarations

		if (!m_isInterface)
		{
			putMembers();					// object members

			putConstructor(className);		// constructor
			putCustom();					// custom methods
			putEventSetDispatch();			// event listener methods
			putPrivateEventDispatch();		// private event dispatch
			putEventHandlerCode();			// user-written event handlers
			putMethods();					// public methods
		}

		putUserCode();						// other user methods

		//
		//  closing brace
		//
		endBlock();
	}


	private void putImplements()
	{
		String imps = getInterfaces();

		if (imps == null)
			return;

		print(m_isInterface?"\textends ":"\timplements ");
		print(imps);
		println();
	}

	//--------------------------------------------------------------------------
	//	getListenerInterfaces
	//--------------------------------------------------------------------------
	//! Return a list of all the listener interfaces that are needed by the class
	/**
	 * 	Return a list of all the listener interfaces (eg "com.syrorio.rt.util.AgoUpdateListener")
	 * 	that are needed by the class. This method will access the entire metadata tree by default.
	 *
	 * 	@return listener interfaces
	 */
	//--------------------------------------------------------------------------
	protected String getListenerInterfaces()
	{
		String[] ifaces = getListenerInterfaceArray(null);
		if (ifaces == null || ifaces.length == 0)
			return null;

		AgoEditBuffer buf = new AgoEditBuffer();
		boolean putComma = false;
		for (int i=0; i < ifaces.length; i++)
		{
			if (ifaces[i] == null)
				continue;
			if (putComma)
				buf.append(", ");
			buf.append(ifaces[i]);
			putComma = true;
		}
		return (buf.length() == 0) ? null : buf.toString();
	}


	//--------------------------------------------------------------------------
	//	getInterfaceArray
	//--------------------------------------------------------------------------
	//! Return a list of all the interfaces for which this class must statically implement.
	/**
	 * 	Return a list of all the listener interfaces (eg "com.syrorio.rt.util.AgoUpdateListener")
	 * 	that are needed by the class, using the parse tree helper.
	 *
	 * 	@return static listener interfaces
	 */
	//--------------------------------------------------------------------------
	protected String[] getInterfaceArray()
	{
		String[] ifaces = getListenerInterfaceArray(m_ptHelp);
		if (ifaces == null || ifaces.length == 0)
			return null;

		return ifaces;
	}

	
	//--------------------------------------------------------------------------
	//	getListenerInterfaceArray
	//--------------------------------------------------------------------------
	//! Gather all handlers from the event handler list.
	protected String[] getListenerInterfaceArray(ParseTreeHelper ptHelp)
	{
		EventHandlerList evHandlers;


		//
		//  Get this object's events.
		//
		//  References are always to 'this', so temporarily set the name
		//  of this to 'this'. The name is restored when done.
		//
		String thisName = m_meta.getStringValue("Name");
		try
		{
			m_meta.setValue("Name", "this");
			if (ptHelp == null)
				evHandlers = getEventHandlers();
			else			
				evHandlers = getEventHandlers(ptHelp);
		}
		catch (Exception e)
		{
			AGC.printStackTrace(e);
			return null;
		}
		finally
		{
			m_meta.setValue("Name", thisName);
		}
		EventSetGroup[] evSets   = evHandlers.getEventSets();

		if (evSets == null)
			return null;

		//
		//  For each of the event sets, the name is the listener interface;
		//  internal sets are ignored for the purpose of this implements list.
		//
		String[] result = new String[evSets.length];
		for (int setNo=0; setNo < evSets.length; setNo++)
		{
			String name = evSets[setNo].getName();
			if (!INTERNAL_SET_NAME.equals(name))
				result[setNo] = name;
			else	//< internal sets ignored for our purpose
				result[setNo] = null;
		}

		return result;
	}


	//--------------------------------------------------------------------------
	//	getInterfaces
	//--------------------------------------------------------------------------
	//! Return the listener interfaces, user interfaces, etc that this class implements.
	/**
	 * 	Return the listener interfaces, user interfaces, etc. that this class implements.
	 * 	The class name is outside the scope of this method.
	 *
	 * 	@return the interfaces as a comma separated list, or <code>null</code> if none
	 */
	//--------------------------------------------------------------------------
	protected String getInterfaces()
	{
		AgoEditBuffer names = new AgoEditBuffer();
		int implemented = 0;
		
		String listenerInterfaces;
		String[] userList;

		listenerInterfaces = getListenerInterfaces();

		//
		//  Start out with user-specified ones.
		//
		userList = m_meta.getStringArrayValue("Interfaces");
		if (userList == null)
			return listenerInterfaces;
		names.append(userList[0]);
		for (int i = 1; i < userList.length; ++i)
			names.append(",\n\t" + userList[i]);
		
		//
		//  Then add the listeners.
		//
		if (listenerInterfaces != null)
			names.append(",\n\t" + listenerInterfaces);
		
		return (names.length() == 0) ? null : names.toString();
	}


	//--------------------------------------------------------------------------
	//	putEventStatics
	//--------------------------------------------------------------------------
	//! Output the code for event definitions they are part of the class.
	/**
	 * 	Output the event definitions (part of class)
	 */
	//--------------------------------------------------------------------------
	protected void putEventStatics()
	{
		AgMetaData evDef;

		//
		//  See if there are any event definitions
		//
		for (evDef = m_meta.getFirstChild(); (evDef != null) && !("Events".equals(evDef.getType())); evDef = evDef.getNextMetaData())
			;
	
			
		//
		//  Generate 'em.
		//
		if (evDef != null)
		{
			if (m_generateComments)
				println("// ------ Event definitions ------");

			for (int eventNo = 0, evCount = evDef.getValueCount(); eventNo < evCount; ++eventNo)
			{
				println("public final static int " + evDef.getName(eventNo) + " = " + m_baseclassname + ".FIRST_EVENT + " + Integer.toString(eventNo) + ";" + " \t// ED_Ag_" + evDef.getName(eventNo));
			}
		}
	}


	//--------------------------------------------------------------------------
	//	getDeclarations
	//--------------------------------------------------------------------------
	//! Return the event definitions and the child declarations.
	/**
	 * 	@return declarations as a string array.
	 */
	//--------------------------------------------------------------------------
	protected String[] getDeclarations()
	{
		Vector v = new Vector();

		getDeclarations(v);
		
		return VectorMisc.toStringArray(v);
	}
	
	protected void getDeclarations(Vector vector)
	{
		AgMetaData evDef;

		//
		//  See if there are any event definitions
		//
		for (evDef = m_meta.getFirstChild(); (evDef != null) && !("Events".equals(evDef.getType())); evDef = evDef.getNextMetaData())
			;
	
		//
		//  Generate 'em.
		//
		if (evDef != null)
		{
			for (int eventNo = 0, evCount = evDef.getValueCount(); eventNo < evCount; ++eventNo)
				vector.addElement("public final static int " + evDef.getName(eventNo) + 
					" = " + m_baseclassname + ".FIRST_EVENT + " + Integer.toString(eventNo) + ";");
		}

		//
		//  Container codegens add the declarations of their children.
		//
		if (m_codegen instanceof AgiCodeGenContainer)
			((AgiCodeGenContainer)m_codegen).getChildDeclarations(vector);
	}
	
	//--------------------------------------------------------------------------
	//	putConstructor
	//--------------------------------------------------------------------------
	//! Output the class constructor.
	/**
	 * 	Output the class constructor.
	 *
	 * 	@param	className name of the class
	 *  @exception	Exception any problems result in an exception.
	 */
	//--------------------------------------------------------------------------
	protected void putConstructor(String className) throws Exception
	{
		//
		//  standard comment
		//
		if (m_generateComments)
			println ("// ------ " + getObjectTypeName() + " constructor ------");

		beginGeneratedMethod("public " + className + "()");

		//
		//  put out the init method if we need it
		//
		if (m_useInitMethod)
		{
			putGeneratedMethod(className, className + "()");

			if (m_generateComments)
				println ("// ------ " + getObjectTypeName() + " initializer ------");

			beginGeneratedMethod("public void init() throws Exception");				
		}

		putOutermostPropertyinit();		// set properties first
		putAddChildrenCall();			// then add the children
		if (m_generateComments)
			println("// Initialize the " + getObjectTypeName());

		putInitialize(m_meta);

		println("return;");

		//
		//  output the closing brace for this method
		//
		if (m_useInitMethod)
			putGeneratedMethod("init", "init()");
		else
			putGeneratedMethod(className, className + "()");

		putAddChildrenMethod();			// put out the addChildren method

	}


	//--------------------------------------------------------------------------
	//	putOutermostPropertyinit
	//--------------------------------------------------------------------------
	//! Set properties on the object stored at the top-level
	/**
	 * 	Put initialization of properties for the top-level object
	 *  @exception	Exception any problems result in an exception
	 */
	protected void putOutermostPropertyinit() throws Exception
	{
		if (m_generateComments)
			println("//  Set properties on the " + getObjectTypeName());

		m_codegen.outputPropertyInit(m_indent, null, "this", m_out);
		println();
	}


	//--------------------------------------------------------------------------
	//	putAddChildrenCall
	//--------------------------------------------------------------------------
	//! Put the call to addChildren() in the GUI constructor
	/**
	 * 	Put the call to addChildren() in the GUI constructor
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putAddChildrenCall() throws Exception
	{
		if (m_generateComments)
		{
			println();
			println("// Add the children");
		}
		println("addChildren();");
		println();
	}


	//--------------------------------------------------------------------------
	//	putAddChildrenMethod
	//--------------------------------------------------------------------------
	//! Output the addChildren(..) method
	/**
	 * 	Output the addChildren() method
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putAddChildrenMethod() throws Exception
	{
		if (m_generateComments)
			println ("// ------ " + getObjectTypeName() + " addChildren() ------");

		beginGeneratedMethod("private void addChildren()");

		putOutermostAddChildren();

		putGeneratedMethod("addChildren", "addChildren()");
	}


	//--------------------------------------------------------------------------
	//	putOutermostAddChildren
	//--------------------------------------------------------------------------
	//! Output the body of the addChildren method
	/**
	 * 	Output the body of the addChildren method
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putOutermostAddChildren() throws Exception
	{
		((AgiCodeGenContainer)m_codegen).outputAddChildren(m_indent, null, "this", m_out);
	}


	//--------------------------------------------------------------------------
	//	putCustom
	//--------------------------------------------------------------------------
	//! Stub for putting custom code (by overriding in subclasses)
	/**
	 * 	Stub for putting custom code. Subclasses override this if necessary.
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putCustom() throws Exception
	{
	}


	//--------------------------------------------------------------------------
	//	putEventSetDispatch
	//--------------------------------------------------------------------------
	//! Output the listener methods that dispatch events to the user-written handlers.
	/**
	 * 	Put the listener methods that dispatch events to the user-written
	 * 	handlers, one method per distinct method name of each event set.
	 */
	//--------------------------------------------------------------------------
	protected void putEventSetDispatch() throws Exception
	{
		EventSetGroup[]		evSets;
		String[]			eventProducers;
		String				methodName;
		String				baseClassName;
		boolean				callSuper;

		EventHandlerList eventHandlers  = getEventHandlers();
		Hashtable		events		= new Hashtable();

		evSets = eventHandlers.getEventSets();

		if (evSets == null)
			return;

		eventProducers = eventHandlers.getProducers();

		baseClassName = getBaseClassName(m_baseclassname);

		for (int listenerNo = 0; listenerNo < evSets.length; ++listenerNo)
		{
			String listener = evSets[listenerNo].getName();

			//
			// skip internals
			//
			if (INTERNAL_SET_NAME.equals(listener))
				continue;

			if (m_generateComments)
			{
				println ("// ---- Begin Event Listener Methods for " + listener + " ----");
				println ("// ---- ");
			}

			AgMetaData[] events2 = evSets[listenerNo].getEvents();
			//
			//  Clear the table (containing event names that we've already seen).
			//
			events.clear();

			//
			//  Do we need to call super?
			//
			callSuper = baseClassHasEvent(listener, baseClassName);

			for (int eventNo = 0; eventNo < events2.length; ++eventNo)
			{
				//
				//  Only put out this event if it hasn't been put
				//  out yet for the same name/signature combo.
				//  methodName is null if there's a 1-to-1 method/event mapping, so
				//  do an implicit sanity check for null.
				//
				methodName = events2[eventNo].getStringValue("Method", null);
				if (methodName != null)
				{
					if (events.get(methodName) != null)
						continue;

					events.put(methodName, methodName);
				}

				putEventSetMethod
					(events2[eventNo], methodName, eventProducers, 
					eventHandlers, callSuper);
			}
		}
	}


	/**
	 * 	Check if the event set is implemented in one of the baseclasses
	 */
	protected boolean baseClassHasEvent(String listener, String baseClassName)
	{
		return false;
	}

	//--------------------------------------------------------------------------
	//	putEventSetMethod
	//--------------------------------------------------------------------------
	//! Generate GUI methods stubs that will be called by the internal handlers.
	/**
	 * 	Put the GUI methods stubs that will be called by the internal handlers.
	 *
	 * 	@param	event the event object meta data
	 * 	@param	methodName name of the method
	 * 	@param	producers producers
	 * 	@param	eventHandlers event handlers
	 * 	@param	callSuper should call super?
	 */
	//--------------------------------------------------------------------------
	private void putEventSetMethod (	AgMetaData event, 
							String methodName,
							String[] producers, 
							EventHandlerList eventHandlers,
							boolean callSuper)
	{
		String consumer;
		UserEventCode ueCode;

		event.getStringValue("Event");

		String med = event.getStringValue("Msg");

		//
		//  If no method is specified, then the one used is 
		//  the same as the event name.
		//
		if (methodName == null)
			methodName = med;

		//
		//  Put out the signature
		//
		String signature = CodeHelper.getEventSignature
			(event, methodName, "public");
		String actualArgs = UserEventCode.getActualArgs(event);
		boolean firstNeeded = true;

		println(signature);
		beginBlock();

		for (int conNo = 0; conNo < producers.length; ++conNo)
		{
			consumer = producers[conNo];
			ueCode = eventHandlers.getUserEventCode(consumer, methodName);
			if (ueCode == null)
				continue;

			if (firstNeeded)
			{
				println("Object src = " + actualArgs + ".getSource();");
				if (ueCode.m_subcode != null)
					println("int subcode = " + ueCode.m_getsubcode + ";");
				firstNeeded = false;
			}

			println("if(src == " + consumer + ")");
			beginBlock();

			do
			{
				if (ueCode.m_subcode != null)
				{
					println("if(subcode == " + ueCode.m_subcode + ")");
					beginBlock();
				}

				String me = ueCode.m_eventdescmeta.getStringValue("Msg");
				println(CodeHelper.getMangledEventName(me, consumer) + 
									"(" + actualArgs + ");");
				println("return;");

				if (ueCode.m_subcode != null)
					endBlock();
				ueCode = ueCode.m_next;
			} while (ueCode != null);

			endBlock();
		}

		if (callSuper)
			println("super." + methodName + "(" + actualArgs + ");");

		endBlock();
		println();
	}

	
	//--------------------------------------------------------------------------
	//	putPrivateEventDispatch
	//--------------------------------------------------------------------------
	//! Stub for a private event dispatcher.
	/**
	 * 	Stub for a private event dispatcher. Subclasses override this if necessary.
	 */
	//--------------------------------------------------------------------------
	protected void putPrivateEventDispatch() throws Exception
	{
	}

	//--------------------------------------------------------------------------
	//	putUnhandledEvent
	//--------------------------------------------------------------------------
	//! Output the code for handling 'unhandled event'
	/**
	 * 	Output the code for handling 'unhandled event'
	 */
	//--------------------------------------------------------------------------
	protected void putUnhandledEvent()
	{
		println("return result;");
	}

	//--------------------------------------------------------------------------
	//	putAddBindings
	//--------------------------------------------------------------------------
	//! Output the addBindings() method
	protected void putAddBindings()
	{
		beginGeneratedMethod("protected void addBindings()");

		m_expDependencies = new Hashtable();
		m_codegen.outputBinding(m_indent, "this", m_out, (m_ptHelp == null) ? null : m_ptHelp.getControlToEventData());

		println("addExpDependencies();");
		putGeneratedMethod("addBindings", "addBindings()");
	}

	//--------------------------------------------------------------------------
	//	putAddExpDependencies
	//--------------------------------------------------------------------------
	//! Output the addExpDependencies() method, if there are any dependencies
	protected void putAddExpDependencies()
	{
		if (m_expDependencies.size() == 0)
			return;

		beginGeneratedMethod("protected void addExpDependencies()");

		if (m_generateComments)
			println("// Add expression dependencies");

		Enumeration valueIDs = m_expDependencies.keys();
		while (valueIDs.hasMoreElements())
		{
			Integer valueID = (Integer)valueIDs.nextElement();
			Enumeration deps = ((Vector)m_expDependencies.get(valueID)).elements();
			while (deps.hasMoreElements())
			{
				//  each entry is {isDataDependency, dependency, dataFlag}
				Object[] dep = (Object[])deps.nextElement();
				if (((Boolean)dep[0]).booleanValue())
					println("agDataMgr.addExpDataDependency(" + valueID + ", " + dep[1] + ", " + dep[2] + ");");
				else
					println("agDataMgr.addExpDependency(" + valueID + ", " + dep[1] + ");");
			}
		}

		putGeneratedMethod("addExpDependencies", "addExpDependencies()");
	}

	//--------------------------------------------------------------------------
	//	addExpressionDependency
	//--------------------------------------------------------------------------
	//! Stub for adding the dependency of an expression on a column; overridden by subclasses
	protected void addExpressionDependency(Integer valueID, String name, int colid, AgoRememberedExpression exp, ExprName colName)
	{
	}

	//--------------------------------------------------------------------------
	//	addExpressionDependency
	//--------------------------------------------------------------------------
	//! Remember a dependency for output in the addExpDependencies() method
	public void addExpressionDependency(Integer valueID, boolean isDataDependency, String dependency, boolean dataFlag)
	{
		Vector deps = (Vector)m_expDependencies.get(valueID);
		if (deps == null)
		{
			deps = new Vector();
			m_expDependencies.put(valueID, deps);
		}
		deps.addElement(new Object[] {Misc.getBoolean(isDataDependency), dependency, Misc.getBoolean(dataFlag)});
	}

	//--------------------------------------------------------------------------
	//	getEventHandlers
	//--------------------------------------------------------------------------
	//! Gather all handlers from the CODE objects of the whole codegen tree.
	protected EventHandlerList getEventHandlers() throws Exception
	{
		if (m_eventhandlers == null)
		{
			m_eventhandlers = new EventHandlerList();
			getEventHandlers(m_codegen, m_eventhandlers);
		}
		return m_eventhandlers;
	}

	//--------------------------------------------------------------------------
	//	getEventHandlers
	//--------------------------------------------------------------------------
	//! Recursive entry for following the entire codegen tree.
	protected void getEventHandlers(AgiCodeGen codegen, EventHandlerList evHndList) throws Exception
	{
		AgMetaData codegenInst = codegen.getInstanceMeta();

		for (AgMetaData child = codegenInst.getFirstChild(); null != child; child = child.getNextMetaData())
		{
			String group = child.getType();
			if (group != null && group.equalsIgnoreCase("CODE"))
				getEventsFromGroup(codegen, codegenInst, child, evHndList);
		}

		if (codegen instanceof AgiCodeGenContainer)
		{
			Enumeration children = ((AgiCodeGenContainer) codegen).getChildren();
			while (children.hasMoreElements())
				getEventHandlers((AgiCodeGen)children.nextElement(), evHndList);
		}
	}

	//--------------------------------------------------------------------------
	//	getEventsFromGroup
	//--------------------------------------------------------------------------
	//! Get all user-written events located in the given CODE group.
	protected void getEventsFromGroup(AgiCodeGen codegen, 
									AgMetaData codegenInst, 
									AgMetaData codeGroup, 
									EventHandlerList evHndList) throws Exception
	{
		String consumerName = codegenInst.getStringValue("Name");
		AgMetaData evMeta = codegen.getEventInfo();

		if (consumerName.length() == 0)
		{
			Assert.condition("CODE object on unnamed object");
			return;
		}

		for (AgMetaData child = codeGroup.getFirstChild(); child != null; child = child.getNextMetaData())
		{
			//  only untyped children are event handlers
			String group = child.getType();
			if (group != null && group.length() > 0)
				continue;

			String eventName = child.getStringValue("Name", null);
			String code = CodeHelper.getJavaCode(child);
			if (code == null)
				Assert.condition("Code for " + consumerName + "." + eventName + " is null.");

			registerUserCode(consumerName, codegenInst, evMeta, eventName, code, evHndList);
		}
	}

	//--------------------------------------------------------------------------
	//	registerUserCode
	//--------------------------------------------------------------------------
	//! Add the handler for the named event to the list, if the event exists.
	private void registerUserCode(String consumerName, 
								AgMetaData consumer, 
								AgMetaData evMeta, 
								String eventName, 
								String code, 
								EventHandlerList evHndList) throws Exception
	{
		if (evMeta == null)
			return;

		AgMetaData eventDesc;
		for (eventDesc = evMeta.getFirstChild(); eventDesc != null; eventDesc = eventDesc.getNextMetaData())
		{
			if (eventName.equals(eventDesc.getStringValue("Event", "")))
				break;
		}

		if (eventDesc == null)
		{
			System.out.println("Referenced event " + eventName + " not found on " + consumerName + ". Ignored.");
			return;
		}

		evHndList.addEventSetHandler(consumerName, consumer, eventDesc, code);
	}

	protected void putEventHandlers(EventHandlerList eventList) throws Exception
	{
		//	Put out methods in the order they are in the list. This way it's easier for
		//	comparison
		String consumers[] = eventList.getProducers();
		
		int nconsumers = (consumers == null) ? 0 : consumers.length;
		for (int i=0; i < nconsumers; i++)
		{
			UserEventCode eventList2[] = eventList.getUserEventCode(consumers[i]);
			for (int j=0; j < eventList2.length; j++)
			{
				UserEventCode ule;
			
				ule = eventList2[j];
				do
				{
					putUserEventCode(ule.m_producer, ule.m_producermeta,
												ule.m_eventname, ule.m_eventdescmeta, ule.m_code);
					ule = ule.m_next;
				} while (ule != null);
			}
		}
	}

	//--------------------------------------------------------------------------
	//	putUserEventCode
	//--------------------------------------------------------------------------
	//! Output the code for a user-written event handler method.
	/**
	 * 	Put the method containing the user-written code for an event.
	 */
	//--------------------------------------------------------------------------
	protected void putUserEventCode	(String consumerName, 
									 AgMetaData consumer, 
									 String eventNameS, 
									 AgMetaData eventNameMD, 
									 String code) throws Exception
	{
		if (code == null)
			return;

		String methodName = CodeHelper.getEventName(eventNameMD, consumerName);

		String methodSig = CodeHelper.getEventSignature(eventNameMD,methodName);
		
		String methodSig2 = CodeHelper.getEventSignature(eventNameMD, 
												methodName, "private", true);

		String consumerComment = "";
		if (m_generateComments)
			consumerComment = "// EH_Ag_" + consumerName +	"_Ag_" + 
									eventNameMD.getStringValue("Event") + "_Ag_";

		String mSC;
		if (m_generateComments)
			mSC = methodSig + "\n" + consumerComment;
		else
			mSC = methodSig;
		beginGeneratedMethod(mSC, false);
		printMln(code);
		addGeneratedMethod(methodName, methodSig2);
	}


	//--------------------------------------------------------------------------
	//	putMethods
	//--------------------------------------------------------------------------
	//! Output the user-written public methods
	/**
	 * 	Output the user-written public methods
	 */
	//--------------------------------------------------------------------------
	protected void putMethods()
	{
		println("");

		if (m_generateComments)
			println("// ------ Public methods ------");

		AgMetaData child = m_meta.getFirstChild();
		while (child != null)
		{		
			String group = child.getType();

			if (group == null || !"CODE".equals(group))
			{
				child = child.getNextMetaData();
				continue;
			}

			AgMetaData codeChild = child.getFirstChild();
			while (codeChild != null)
			{
				String methods = codeChild.getType();
				String name;

				if (methods == null || !"Methods".equals(methods))
				{
					codeChild = codeChild.getNextMetaData();
					continue;
				}

				name = codeChild.getStringValue("Name", "");
				if ("Declarations".equals(name) ||
							"Imports".equals(name) || "UserCode".equals(name))
				{
					codeChild = codeChild.getNextMetaData();
					continue;
				}

				String code = CodeHelper.getJavaCode(codeChild);
				if (code != null)
				{
					//
					//  method key and signature
					//
					String methodKey = CodeHelper.getMethodSignature(codeChild);
					String methodSig2 = CodeHelper.getMethodSignature(codeChild);
					String methodComment = "";
					if (m_generateComments)
						methodComment = m_indent + "// " + "PM_Ag_" + name;
					String mSC;
					if (m_generateComments)
						mSC = methodKey + "\n" + methodComment;
					else
						mSC = methodKey;
					beginGeneratedMethod(mSC, false);

					printMln(code);
					addGeneratedMethod(name, methodSig2);
				}

				codeChild = codeChild.getNextMetaData();
			}
	 		break;
		}
	}


	//--------------------------------------------------------------------------
	//	putEventHandlerCode
	//--------------------------------------------------------------------------
	//! Output the code for user-written event handlers.
	/**
	 * 	Put the methods containing the user-written event handler code.
	 *
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putEventHandlerCode() throws Exception
	{
		if (m_generateComments)
		{
			println("// ---- Begin User-Written Event Handler Methods ----");
			println("// ---- ");
		}

		EventHandlerList eventList = getEventHandlers();

		putEventHandlers(eventList);
	}

	//--------------------------------------------------------------------------
	//	putUserCode
	//--------------------------------------------------------------------------
	//! Output the code for user-written methods
	/**
	 * 	Output the code for user-written methods.
	 */
	//--------------------------------------------------------------------------
	protected void putUserCode()
	{
		if (m_generateComments)
			println("");

		if (m_generateComments)
			println("// UC_Ag_");

		AgMetaData child = m_meta.getFirstChild();
		while (child != null)
		{		
			String group = child.getType();

			if (group != null && "CODE".equals(group))
			{
				AgMetaData codeChild = child.getFirstChild();
				while (codeChild != null)
				{
					String methods = codeChild.getType();
					if (methods != null && "Methods".equals(methods) && "UserCode".equals(codeChild.getStringValue("Name", "")))
					{
						String code = CodeHelper.getJavaCode(codeChild);

						if (code != null)
							printMln(code);
						break;
					}
					else
						codeChild = codeChild.getNextMetaData();
				}
				break;
			}
			else
				child = child.getNextMetaData();
		}
	}

	//--------------------------------------------------------------------------
	//	putDeclarations
	//--------------------------------------------------------------------------
	//! Output the user-written declarations
	/**
	 * 	Output the user-written declarations
	 */
	//--------------------------------------------------------------------------
	protected void putDeclarations()
	{
		boolean putComment = false;

		if (m_generateComments)
			println("// ------ Declarations ------");

		AgMetaData child = m_meta.getFirstChild();
		while (child != null)
		{		
			String group = child.getType();

			if (group == null || !"CODE".equals(group))
				child = child.getNextMetaData();
			else
			{
				AgMetaData codeChild = child.getFirstChild();
				while (codeChild != null)
				{
					String methods = codeChild.getType();
					if (methods == null || !"Methods".equals(methods) || !"Declarations".equals(codeChild.getStringValue("Name", "")))
						codeChild = codeChild.getNextMetaData();
					else
					{
						String code = CodeHelper.getJavaCode(codeChild);
						if (code != null)
						{
							if (m_generateComments)
								println("// DC_Ag_");
							printMln(code);
							putComment = true;
						}
						break;
					}
				}
				break;
			}
		}

		if (putComment)
			println();
	}


	//--------------------------------------------------------------------------
	//	putMembers
	//--------------------------------------------------------------------------
	//! Output the class members
	/**
	 * 	Output the class members
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void putMembers() throws Exception
	{
		if (m_generateComments)
			println("// ------ Instance Variables ------");

		if (((AgiCodeGenContainer)m_codegen).outputChildDeclarations(m_indent, m_out))
			println();
	}

				
	//--------------------------------------------------------------------------
	//	downloadReferencedFiles
	//--------------------------------------------------------------------------
	//! Downloads misc jar files and files referenced by linked bindings.
	public void downloadReferencedFiles(AgMetaData meta, int referencedFileFlags) throws Exception
	{
		downloadReferencedFiles(meta, referencedFileFlags, null, null);
	}

	//--------------------------------------------------------------------------
	//	downloadReferencedFiles
	//--------------------------------------------------------------------------
	//! Downloads misc jar files and files referenced by linked bindings.  This method
	/*! 
		is used to download required files and, optionally, register these
		files with the DesJarLoader passed in.
	*/
	public void downloadReferencedFiles(AgMetaData meta, int referencedFileFlags, DesJarLoader desJarLoader) throws Exception
	{
		downloadReferencedFiles(meta, referencedFileFlags, desJarLoader, null);
	}

	//--------------------------------------------------------------------------
	//	downloadReferencedFiles
	//--------------------------------------------------------------------------
	//! Downloads misc jar files and files referenced by linked bindings.  This method
	/*! 
		is used to download required files and, optionally, register these
		files with the DesJarLoader passed in.  The referenced files are
		collected in the vector passed in.
		
		Does nothing unless the CompileCache uses a server.
	*/
	public void downloadReferencedFiles(AgMetaData meta, int referencedFileFlags, DesJarLoader desJarLoader, Vector referencedFiles) throws Exception
	{
		if (m_cache.useServer())
		{
			try
			{
				//
				// Get the referenced files.
				//
				if (referencedFiles == null)
					referencedFiles = new Vector();
				else
					referencedFiles.clear();

				AgiCodeGen cg = instantiateCodeGen(meta, null);
				cg.getReferencedFiles(referencedFiles, referencedFileFlags);
			}
			catch(Exception e)
			{
				throw new AgoException(e, "An error occurred while trying to determine which files are referenced by this object.");
			}

			try
			{
				Vector vJarFiles = m_cache.downloadReferencedFiles(referencedFiles, referencedFileFlags);
				setJarFiles(vJarFiles);
	
				if (desJarLoader != null)
					registerDownloadedFiles(referencedFiles, desJarLoader);
			}
			catch(Exception e)
			{
				if (AgoSystemException.getStatus(e) == 404)
					throw new AgoException(e, "A file referenced by this object was not found on the server. Make sure that all referenced items have been compiled and saved successfully.");
				else
					throw new AgoException(e, "An error occurred while trying to download a file referenced by this object.");
			}
		}
	}

	public void registerDownloadedFiles(Vector referencedFiles, DesJarLoader desJarLoader) throws Exception
	{
		Enumeration refFiles = referencedFiles.elements();
		while(refFiles.hasMoreElements())
		{
			ReferencedFile rf = (ReferencedFile )refFiles.nextElement();
			switch (rf.type)
			{
 				case 1 :	// class file
				{
					InputStream is = new BufferedInputStream(new FileInputStream(rf.file));
					try
					{
						desJarLoader.setClassDefinition(rf.id, is);
					}
					finally
					{
						is.close();
					}
					break;
				}
				
				case 2 :	// zip file
				{
					if (!desJarLoader.loaded(rf.id))
						desJarLoader.registerZipFile(rf.file);
					break;
				}
				
				case 3 :	// local resource
					desJarLoader.putLocalResource(rf.id, rf.file);
					break;
			}
		}
	}
	
	//--------------------------------------------------------------------------
	//	generateClass
	//--------------------------------------------------------------------------
	//! Generates Java and compiles it based on a metadata tree.
	
	public File generateClass(AgMetaData meta, int referencedFileFlags, AgiCodeGenErrorHandler compileErrorHandler, Object compilerClass, Object wholeFile) throws Exception
	{
		File		classFile;

		String[] outFiles = generateJavaFile(meta, wholeFile);				
		classFile = compileJavaFile(new File(outFiles[0]), outFiles[1], referencedFileFlags, compileErrorHandler, compilerClass);

		return classFile;
	}

	//--------------------------------------------------------------------------
	//	putGetValue
	//--------------------------------------------------------------------------
	//! Generate the ag_getValue() method
	/**
	 * 	Generate the ag_getValue() method for reading remembered expressions
	 * 	and constants.
	 */
	//--------------------------------------------------------------------------
	protected void putGetValue() throws Exception
	{
		int exprCount = m_values.size();

		if (exprCount == 0)
			return;

		String prefix = "public";

		beginGeneratedMethod(prefix + 
			" Object ag_getValue(DataCursor cursor, int valueID, "	+
				"Object param1, Object param2)");

		println("try");
		beginBlock();
		println("switch (valueID)");
		beginBlock();

		for (int expNo=0; expNo < exprCount; ++expNo)
		{
			boolean complex;
			
			Object value = m_values.elementAt(expNo);

			if (value instanceof AgoRememberedExpression)
			{
				AgoRememberedExpression exp = (AgoRememberedExpression)value;
				AgMetaData   expMeta   = exp.getExpressionMetaData();
				int    valueID   = exp.getID();

				//
				//  Get and publish the tree expression
				//
				TreeExpression expression = TreeExpression.fromByteArray(exp.getExpressionDataBytes());
				exp.setExpression(expression);

				//
				//  Identify any aggregate field references that may be a
				//  temp value that is now a permanent one.
				//
				updateAggregateOrdinals(expression, expMeta);

				//
				//  Add the necessary expression dependencies for use in 
				//	generating the addExpDependencies method
				//
				ExprName[] colids = expression.getExpressionNameRefs();
				if (colids != null)
				{
					for (int i=0; i<colids.length; i++)
					{
						if (colids[i] == null)
							continue;

						addExpressionDependency( Misc.getInteger(valueID),
										 		colids[i].getName(),
										 		colids[i].getColid(),
												exp,
												colids[i]);
					}
				}

				//
				//  If this expression uses a count operator (flag 16), then add a
				//  dependency so that we know not to cache this value as
				//  a function of control value changes.
				//
				if (expression.isExpressionFlagOn(16))
					addExpressionDependency( Misc.getInteger(valueID), 
										 	null, 
										 	AgoBindingManager.EXPRESSION_COUNT_STAR, 
										 	exp,
										 	null);

				println("case " + valueID + ":");
				println("\t/* " + exp.getStringParam() + " (" +
					exp.getExpressionComment() + ") " + expression.expressionToSyntax()+ "*/");

				//  flag 8 marks a complex expression
				complex = expression.isExpressionFlagOn(8);

				if (complex)
				{
					println("\treturn complexExpression_" + valueID + "(cursor);");
					rememberComplexExpression(expression, exp);
				}
				else
				{
					AgoEditBuffer buf = new AgoEditBuffer(ResultJava.expressionToJava(expression, this, exp));
					buf.replace("\n", "\\n");		// eliminate any newlines in the String

					println("\treturn " + buf + ";");
				}
			}
			else if (value instanceof AgoRememberedConstant)
			{
				AgoRememberedConstant asConstant = (AgoRememberedConstant) value;
				
				println("case " + asConstant.getID() + ":");
				Object realValue = asConstant.getValue();
				if (realValue instanceof String)
					println("\treturn \"" + StringMisc.javaEscape((String) realValue) + "\";");
				else
					println("\treturn null;");
			}
			
			println();
		}
		println("default:");
		println("\treturn null;");
		endBlock();
		endBlock();
		println("catch (Throwable e)"); 
		beginBlock();
		println("return null;");
		endBlock();

		putGeneratedMethod("ag_getValue", "ag_getValue(DataCursor,int,Object,Object)");

		if (m_complexExpressions != null)
			putComplexExpressions();
	}


	//--------------------------------------------------------------------------
	//	putSetValue
	//--------------------------------------------------------------------------
	//! Output the set value method
	/**
	 * 	Output the method used to set data to the data source.
	 * 	
	 *	The switch is only output if there is at least one simple pass-through
	 *	expression somewhere
	 */
	//--------------------------------------------------------------------------
	protected void putSetValue() throws Exception
	{
		int exprCount = m_values.size();

		if (exprCount == 0)
			return;

		boolean hasSwitch = false;

		String methodSig = "ag_setValue(DataCursor,int,Object,Object,Object)";
		beginGeneratedMethod("public boolean ag_setValue(DataCursor cursor, int valueID, Object param1, Object param2, Object value)");

		for (int expNo=0; expNo < exprCount; ++expNo)
		{
			Object value = m_values.elementAt(expNo);

			if (value instanceof AgoRememberedExpression)
			{
				AgoRememberedExpression exp = (AgoRememberedExpression)value;
				exp.getExpressionMetaData();
				int    valueID   = exp.getID();


				//
				//  Get the tree expression
				//
				TreeExpression expression = exp.getExpression();				
				if (!expression.isExpressionDegenerate())
					continue;

				ExprName[] colids = expression.getExpressionNameRefs();
				if (colids.length != 1)
					continue;

				//
				//  Defer creation of the switch until we know
				//  that we're going to have something in it.
				//
				if (!hasSwitch)
				{
					println("switch (valueID)");
					beginBlock();
					hasSwitch = true;
				}
	
				ExprName colid = colids[0];
				println("case " + valueID + ":");
				println("\t// " + exp.getStringParam() + " (" +
					exp.getExpressionComment() + ") " + expression.expressionToSyntax());

				println("\treturn " + getSetValueSyntax(
					colid.getName(), colid.getColid(), exp, "value") + ";");

				println();
			}
		}

		if (hasSwitch)
		{	
			println("default:");
			println("\treturn false;");
			endBlock();
		}
		else
			println("return false;");

		putGeneratedMethod("ag_setValue", methodSig);
	}


	//--------------------------------------------------------------------------
	// getSetValueSyntax
	//--------------------------------------------------------------------------
	//! Get the syntax to use for a set-value
	protected String getSetValueSyntax(String after, int colid, Object oldExpression, String newValue)
	{
		return "false";
	}


	//--------------------------------------------------------------------------
	//	updateAggregateOrdinals
	//--------------------------------------------------------------------------
	//! Update the ordinal values of columns referenced in aggregates
	/**
	 * 	For each column referenced inside an aggregate, substitute the
	 * 	ordinal of its dependency entry.
	 */
	//--------------------------------------------------------------------------
	protected void updateAggregateOrdinals(TreeExpression expression, AgMetaData expMeta) throws AgoException
	{
		ExprName[] colids = expression.getExpressionNameRefs();

		if (colids == null)
			return;

		for (int i=0; i< colids.length; i++)
		{
			//
			//  See if the field being referenced is in an aggregate
			//
			if (colids[i] == null || !colids[i].isInAggr())
				continue;

			substituteOrdinal(expMeta, expression, colids[i]);
		}
	}


	//--------------------------------------------------------------------------
	//	substituteOrdinal
	//--------------------------------------------------------------------------
	//! Change an "ordinal" expression to point to the expression associated with
	//  the field.
	protected void substituteOrdinal(AgMetaData instance, TreeExpression expression, ExprName colid) throws AgoException
	{
		//  find a dependency entry whose column has the specified column ID.
		int depIndex = getFieldIndex(instance, colid.getColid());

		//
		//  update the tree expression value to use the correct ordinal value.
		//
		expression.substituteExpressionOrdinal(colid, depIndex);
	}


	//--------------------------------------------------------------------------
	//	rememberComplexExpression
	//--------------------------------------------------------------------------
	//! Remembers an expression that is too complex for in-line Java.
	/**
	 * 	Remembers an expression that is too complex for in-line Java; it is
	 * 	output later as its own method.
	 */
	//--------------------------------------------------------------------------
	protected void rememberComplexExpression(TreeExpression expression, AgoRememberedExpression cExp)
	{
		if (m_complexExpressions == null)
			m_complexExpressions = new Vector();

		m_complexExpressions.addElement(cExp);
	}


	//--------------------------------------------------------------------------
	//	putComplexExpressions
	//--------------------------------------------------------------------------
	//! Output the complex expressions
	/**
	 * 	Output the complex expressions that were remembered through the call
	 * 	to putGetValue.
	 */
	//--------------------------------------------------------------------------
	protected void putComplexExpressions()
	{
		if (m_complexExpressions == null)
			return;

		int expCount = m_complexExpressions.size();

		//
		//  For each of the above expressions....
		//
		for (int expNo=0; expNo < expCount; ++expNo)
		{
			AgoRememberedExpression cexp	= (AgoRememberedExpression)m_complexExpressions.elementAt(expNo);
			TreeExpression	expression	= cexp.getExpression(); 
			int		valueID		= cexp.getID();

			ResultJavaMethod.expressionToJavaMethod(expression, this, cexp,
						  				  "complexExpression_" + valueID, m_out, "DataCursor cursor", this);
		}
	}


	//--------------------------------------------------------------------------
	//	rememberExpression
	//--------------------------------------------------------------------------
	//! Remember a generic expression. Called from other generators, never returns null.
	/**
	 * 	Remember a generic expression. Called from other generators, never returns null.
	 *
	 * 	@param	colIDs list of IDs of the referenced columns, in order of use in expression
	 * 	@param	colMeta column metadata
	 * 	@param	stringParam string parameter such as "count"
	 * 	@param	exType expression type
	 * 	@param	expComment expression comment as stored in the symbol table,
	 * 			such as "list row 7, text column"
	 *
	 * 	@return 2-element array where element[0] is an <code>Integer</code>
	 * 			containing the ID of the remembered expression, and
	 * 			element[1] is the colIDs array converted to bytes
	 *
	 * 	@see	#rememberConstant
	 */
	//--------------------------------------------------------------------------
	public Object[] rememberExpression(int[] colIDs, AgMetaData colMeta, String stringParam, int exType, String expComment)
	{
		int nextID = m_nextValueID++;
		Object[] result = new Object[2];

		byte[] realColIDs = null;

		if (colIDs != null)
		{
			//
			//  The indexes into the dependency list are stored as bytes.
			//
			realColIDs = new byte[colIDs.length];

			for (int i=0; i < colIDs.length; i++)
				realColIDs[i] = (byte)colIDs[i];
		}

		m_values.addElement(new AgoRememberedExpression(nextID, realColIDs, colMeta, stringParam, exType, expComment));

		//
		//  Return the important stuff.
		//
		result[0] = Misc.getInteger(nextID);
		result[1] = realColIDs;

		return result;
	}


	//--------------------------------------------------------------------------
	//	rememberConstant
	//--------------------------------------------------------------------------
	//! Remember a constant expression in the getValue(...) method.
	/**
	 * 	Remember a constant value so that it may be referenced in the
	 * 	getValue method.
	 * 	This is not part of the GetValueSyntax interface.
	 *
	 * 	@param	actualValue the value or expression whose ID is to be returned
	 * 	@param	expComment for the symbol table
	 *
	 * 	@return the ID of the value or expression passed in.
	 *
	 * 	@see	#rememberExpression
	 */
	//--------------------------------------------------------------------------
	public int rememberConstant(Object actualValue, String expComment)
	{
		int nextID = m_nextValueID++;
		m_values.addElement(new AgoRememberedConstant(nextID, actualValue, expComment));

		return nextID;
	}


	//--------------------------------------------------------------------------
	//	getFieldIndex
	//--------------------------------------------------------------------------
	//! Using the column ID, find the proper entry in the metadata
	/**
	 * 	Return the Index of the DEPENDS entry whose Identifier is the given
	 * 	column ID.
	 */
	//--------------------------------------------------------------------------
	protected int getFieldIndex(AgMetaData instance, int colid) throws AgoException
	{
		//
		//  Find the DEPENDS group.
		//
		AgMetaData curDep, dependsMD = instance.findChild("DEPENDS", null, null);

		if (dependsMD != null)
		{
			//
			//  Find the entry with the given Identifier
			//
			curDep = dependsMD.findChild(null, "Identifier", Misc.getInteger(colid));
			if (curDep != null)
			{
				int scratch = curDep.getIntValue("Index", -1);
				if (scratch != -1)
					return (scratch);
			}
		}

		throw new AgoException("unable to find dependency for " + colid);
	}


	//--------------------------------------------------------------------------
	//	getUserSyntax
	//--------------------------------------------------------------------------
	//! Return the syntax to access the user
	/**
	 * 	Return the syntax to access the current user.
	 */
	//--------------------------------------------------------------------------
	public String getUserSyntax()
	{
		return "getUser()";
	}


	//--------------------------------------------------------------------------
	//	 getUserInGroupSyntax
	//--------------------------------------------------------------------------
	//! Return the syntax to check user for membership in a group
	//-------------------------------------------------------------------------
	public String getUserInGroupSyntax(String parameter)
	{
		return("userInGroup(" + parameter + ")");
	}

	
	public String getCursorSyntax(String cursorRef, Object type)
	{
		return null;
	}

	public String getTopCursorSyntax(String paramString, Object expressionType)
	{
		return null;
	}

	public String getLocaleSyntax()
	{
		return null;
	}
	
	protected void putGetDataSetEntries() throws AgoException
	{
		int n = 0;	// number of entries seen so far
		String entryNames = "";

		beginGeneratedMethod("protected PresentationDataStoreEntry[] getDataSetEntries()");

		AgMetaData dataSet = m_meta.findChild("DATASET", null, null);
		if (dataSet == null)
			throw new AgoException("Unable to interpret DataSet.  A view must have at least one column.");

		//  put all the DataSet entries
		n = putEntries(dataSet, 0, n);

		//  create an array containing the new entries
		for (int i=0; i< n; i++)
		{
			String entryName = "entry" + i;
			if (i > 0)
				entryNames += ", ";
				
			entryNames += entryName;
		}

		println("PresentationDataStoreEntry[] entries = {" + entryNames + "};");
		println("return entries;");
		
		putGeneratedMethod("getDataSetEntries", "getDataSetEntries()");
	}

	//  The code gen calls this method when it processes an operator or
	//  special function.  Any strings that are found may be added to a
	//  map so it can be output when the PresentationDataStoreEntry is
	//  generated.  
	public void rememberName(String stringParam, int vid)
	{
		String topDSName = null;

		//  Find the top DataSet so we can remember this String only under that name.
		AgMetaData dataSet = m_meta.findChild("DATASET", null, null);
		if (dataSet != null)
			topDSName = dataSet.getStringValue("Name", null);

		rememberName(topDSName, stringParam, vid);
	}

	public void rememberName(String dsName, String stringParam, int vid)
	{
		String key = "_AgMap_" + dsName;
		Object o = m_meta.getProperty(key);
		if (o instanceof String)
		{
			System.out.println("rem found string for _AgMap_" + dsName);
			m_meta.deleteProperty(key);
		}

		//
		//  Save the string for later.  An array of name value pairs will be
		//  used for the map.
		//
		Vector map = (Vector )m_meta.getProperty("_AgMap_" + dsName);
		if (map == null)
		{
			map = new Vector();
			m_meta.setProperty("_AgMap_" + dsName, map);
		}
		
		Object[] mapEntry = new Object[2];
		mapEntry[0] = stringParam;
		mapEntry[1] = Misc.getInteger(vid);
		map.addElement(mapEntry);
	}
	
	private int putEntries(AgMetaData dataSet, int generation, int n) throws AgoException
	{
		AgMetaData child;
		String dsName;
		int count = 0;		//	total number of entries 

		dsName = dataSet.getStringValue("Name", null);
		
		if (null != dsName)
		{
			AgMetaData hierarchy = dataSet.getTypedMetaData("HIERARCHY", false);
			//  do this DataSet
			putEntry(dataSet, hierarchy, generation, n++);
			++count;
		}

		//  do any DataSet children
		child = dataSet.getFirstChild();
		while (null != child)
		{
			String group = child.getType();

			if (null != group && "DATASET".equals(group))
			{
				int t = putEntries(child, generation+1, n);
				count += t;
				n += t;
			}

			child = child.getNextMetaData();
		}
		return count;
	}

	private void putEntry(AgMetaData dataSet, AgMetaData hierarchy, int generation, int n)
	{
		String name;
		String headerName;
		String footerName;
		String headerMapName = null;
		String footerMapName = null;
		boolean headerAlways;
		boolean footerAlways;
		String hierarchyExpression;

		name = dataSet.getStringValue("Name", null);
		headerName = dataSet.getStringValue("HeaderName", null);
		headerAlways = dataSet.getBooleanValue("HeaderAlways", false);
		footerName = dataSet.getStringValue("FooterName", null);
		footerAlways = dataSet.getBooleanValue("FooterAlways", false);

		String headerAlwaysText =  headerAlways ? "true" : "false";
		String footerAlwaysText =  footerAlways ? "true" : "false";

		if (null == hierarchy)
			hierarchyExpression="null";
		else
			hierarchyExpression = "\"" + hierarchy.getStringValue("Expression") + "\"";

		if (null != headerName)
		{
			putEntryMap(n, headerName);
			headerMapName = headerName + "Map";
			headerName = "\"" + headerName + "\"";
		}

		putEntryMap(n, name);

		if (null != footerName)
		{
			putEntryMap(n, footerName);
			footerMapName = footerName + "Map";
			footerName = "\"" + footerName + "\"";
		}

		println("PresentationDataStoreEntry entry" + n + " = new PresentationDataStoreEntry(" +
		generation + ", \"" + name + "\", " + hierarchyExpression + ", " +	headerName + ", " +
		headerAlwaysText + ", " + footerName + ", " + footerAlwaysText + ", " + name + "Map, " +
		headerMapName + ", " + footerMapName + ");");
		println();
	}

	private void putEntryMap(int n, String name)
	{
		//  Set up a String buffer for name value pairs
		String mapEntries = "";
		//  search the metadata for any strings that need to go
		//  into the remembered values map.
		Vector list = (Vector )m_meta.getProperty("_AgMap_" + name);
		if (null != list)
		{
			m_meta.deleteProperty("_AgMap_" + name);

			int vCount = list.size();
			for (int i = 0; i< vCount; i++)
			{
				Object[] mapEntry = (Object[] )list.elementAt(i);
				String stringParam = (String )mapEntry[0];
				int vid = ((Integer )mapEntry[1]).intValue();

				if (i > 0)
					mapEntries += ", ";
				mapEntries += "new PresentationDataStoreMap(\"" + stringParam + "\", " + vid + ")";
			}
		}
		//  create a map
		println("PresentationDataStoreMap[] " + name + "Map = {" + mapEntries + "};");
	}

	protected void putCreateExpressionMap() throws AgoException
	{
		beginGeneratedMethod("protected Hashtable createExpressionMap()");
		AgMetaData dataSet = m_meta.findChild("DATASET", null, null);
		if (dataSet == null)
			throw new AgoException("Unable to interpret DataSet");

		println("Hashtable map = new Hashtable();");

		String topDSName = dataSet.getStringValue("Name", null);
		putExpressionMapEntries(topDSName);

		println("return map;");
		putGeneratedMethod("createExpressionMap", "createExpressionMap()");
	}

	private void putExpressionMapEntries(String topDSName)
	{
		//
		//  search the metadata for any strings that need to go
		//  into the remembered values map.
		Vector map = (Vector )m_meta.getProperty("_AgMap_" + topDSName);
		if (null != map)
		{
			m_meta.deleteProperty("_AgMap_" + topDSName);

			int vCount = map.size();
			for (int i = 0; i< vCount; i++)
			{
				Object[] mapEntry = (Object[] )map.elementAt(i);
				String stringParam = (String )mapEntry[0];
				int vid = ((Integer )mapEntry[1]).intValue();
				println("map.put(\"" + stringParam + "\", new Integer(" + vid + "));");
			}
		}
	}
	
	//--------------------------------------------------------------------------
	//	addUsesJars
	//--------------------------------------------------------------------------
	//! Convenience method to add the UsesJars names as well as other required names.
	public static void addUsesJars(Vector referencedFiles, AgMetaData meta, URL webbaseURL, String classFile) throws Exception
	{
		//  Make sure the class file is installed
		if (classFile != null)
		{
			ReferencedFile rf = new ReferencedFile(2, webbaseURL, classFile);
			if (!referencedFiles.contains(rf))
				referencedFiles.addElement(rf);
		}

		String[] s = meta.getStringArrayValue("UsesJars");
		if (null == s)
		{
			AgMetaData key = meta.findChild("EJBRuntimeInfo", null, null, true);
			if (key != null)
				s = key.getStringArrayValue("UsesJars");
		}
		
		if (null != s)
		{
			for (URL retrieverUrl : PvResourceRetrieverCache.getMultiSrcResourceRetriever(null, null, webbaseURL, s, true).getRetrieverUrls())
			{
				ReferencedFile rf;
				if ("file".equals(retrieverUrl.getProtocol()))
				{
					File file = AGC.buildFileFromUrl(retrieverUrl);
					rf = new ReferencedFile(4, (URL )null, file.getAbsolutePath());
				}
				else
				{
					URL url = AgoURLHelper.getWebbaseURL(retrieverUrl);	
					String name = AgoURLHelper.getUrlName(retrieverUrl);
					rf = new ReferencedFile(2, url, name);
				}
				if (!referencedFiles.contains(rf))
					referencedFiles.addElement(rf);
			}
		}
	}

	//--------------------------------------------------------------------------
	//	addUsesJars
	//--------------------------------------------------------------------------
	//! Convenience method to add the UsesJars names as well as other required names.
	public static void addUsesJars(Vector referencedFiles, AgMetaData meta, URL webbaseURL) throws Exception
	{
		addUsesJars(referencedFiles, meta, webbaseURL, null);
	}

	//
	//  Location of the jars folder, read from the ini.
	//
	private static final String JARS_PATH = AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Jars");


	public static String getBaseClassName(String s)
	{
		int pos = s.lastIndexOf('.');

		if (pos > 0)
			return s.substring(pos + 1);
		else
			return s;
	}

	public static String getClassName(String packageName, String fileName)
	{
		if (packageName.equals(""))
			return fileName;
		else
			return packageName + '.' + fileName;
	}

	protected String adjustExtension(String fileName, AgMetaData meta)
	{
		return fileName;
	}

	protected void putClosure()
	{
	}

//------------------------------------------------------------------------------
//
//  THE FOLLOWING METHODS ARE NOT SUPPORTED. THEY EXIST TO ALLOW THE
//  CODE GENERATION PROCESS TO WORK FROM WITHIN A DESIGNER.
//
//------------------------------------------------------------------------------
	/**
	 * 	WARNING!UNSUPPORTED (PRIVATE API).
	 * 
	 * 	Return the link binding for the given binder; returns <code>null</code> here.
	 */
	public String getLinkBindingByID(String binder)
	{
		return null;
	}

	//--------------------------------------------------------------------------
	//	putEventSetDispatch
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Output the listener methods that dispatch events to the user-written handlers,
	 * 	using the parse tree helper.
	 *
     * UNSUPPORTED PRIVATE API
	 */
	//--------------------------------------------------------------------------
	public void putEventSetDispatch(ParseTreeHelper ptHelp) throws Exception
	{
		EventSetGroup[]		evSets;
		String[]			eventProducers;
		String				methodName;
		String				baseClassName;
		boolean				callSuper;

		//
		//  Get this object's events.
		//
		//  References are always to 'this', so temporarily set the name
		//  of this to 'this'. The name is restored when done.
		//
		String thisName = m_meta.getStringValue("Name");
		m_meta.setValue("Name", "this");
		EventHandlerList eventHandlers  = getEventHandlers(ptHelp);
		evSets = eventHandlers.getEventSets();
		m_meta.setValue("Name", thisName);

		if (evSets == null)
			return;

		eventProducers = eventHandlers.getProducers();
		Hashtable		events		= new Hashtable();

		baseClassName = getBaseClassName(m_baseclassname);

		for (int listenerNo = 0; listenerNo < evSets.length; ++listenerNo)
		{
			String listener = evSets[listenerNo].getName();

			//
			// skip internals
			//
			if (INTERNAL_SET_NAME.equals(listener))
				continue;

			if (m_generateComments)
			{
				println ("// ---- Begin Event Listener Methods for " + listener + " ----"); 
				println ("// ---- ");
			}

			AgMetaData[] events2 = evSets[listenerNo].getEvents();
			//
			//  Clear the table (containing event names that we've already seen).
			//
			events.clear();

			//
			//  Do we need to call super?
			//
			callSuper = baseClassHasEvent(listener, baseClassName);

			for (int eventNo = 0; eventNo < events2.length; ++eventNo)
			{
				//
				//  Only put out this event if it hasn't been put
				//  out yet for the same name/signature combo.
				//  methodName is null if there's a 1-to-1 method/event mapping, so
				//  do an implicit sanity check for null.
				//
				methodName = events2[eventNo].getStringValue("Method", null);
				if (methodName != null)
				{
					if (events.get(methodName) != null)
						continue;

					events.put(methodName, methodName);
				}

				putEventSetMethod
					(events2[eventNo], methodName, eventProducers, 
					eventHandlers, callSuper, ptHelp);
			}
		}
	}
	//--------------------------------------------------------------------------
	//	getEventHandlers
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Gather all handlers from the event handler list.
	 * <p/>
	 * UNSUPPORTED PRIVATE API
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected EventHandlerList getEventHandlers(ParseTreeHelper ptHelp) throws Exception
	{
		if (m_eventhandlers != null)
			return m_eventhandlers;

		m_eventhandlers = new EventHandlerList();

		//
		//  get the handlers of the whole codegen tree
		//
		getEventHandlers(m_codegen, m_eventhandlers, ptHelp);
		return m_eventhandlers;
	}


	//--------------------------------------------------------------------------
	//	getEventHandlers
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Recursive entry for following entire event tree.
	 * <p/>
	 * 	Call getEventHandlers(<top codegen>, <EventHandlerList>) to get the entire list
	 * 	of event handlers for all objects in the event tree.
	 * <p/>
	 * UNSUPPORTED PRIVATE API
	 */
	//--------------------------------------------------------------------------
	protected void getEventHandlers(AgiCodeGen codegen, EventHandlerList evHndList, ParseTreeHelper ptHelp) throws Exception
	{
		//
		//  get the control's event handlers
		//
		getEventsFromGroup(codegen, codegen.getInstanceMeta(), evHndList, ptHelp);

		if (codegen instanceof AgiCodeGenContainer)
		{
			Enumeration children = ((AgiCodeGenContainer) codegen).getChildren();
			while (children.hasMoreElements())
				getEventHandlers((AgiCodeGen)children.nextElement(), evHndList, ptHelp);
		}
	}


	//--------------------------------------------------------------------------
	//	getEventsFromGroup
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Get all events handled for this control according to the parse tree helper.
	 * <p/>
	 * UNSUPPORTED PRIVATE API
	 *  @exception	Exception any problems result in an exception
	 */
	//--------------------------------------------------------------------------
	protected void getEventsFromGroup(AgiCodeGen	codegen, 
													AgMetaData codegenInst, 
													EventHandlerList	evHndList, 
													ParseTreeHelper ptHelp) throws Exception
	{
		String consumerName = codegenInst.getStringValue("Name");
		AgMetaData evMeta	 = codegen.getEventInfo();

		if (consumerName.length() == 0)
		{
			Assert.condition("CODE object on unnamed object");
			return;
		}

		Vector list = (Vector)ptHelp.getControlToEventData().get(consumerName);
		if (list == null)
			return;
		int lsize = list.size();
		for (int i=0; i < lsize; i++)
			registerUserCode(consumerName, codegenInst, evMeta, (String)list.elementAt(i), null, evHndList);
	}

	//--------------------------------------------------------------------------
	//	putEventSetMethod
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Put a listener method into the parse tree helper, dispatching to the
	 * 	user-written handlers and to handle_otherControls_ if that method exists.
	 */
	//--------------------------------------------------------------------------
	private void putEventSetMethod (	AgMetaData event, 
							String methodName,
							String[] producers, 
							EventHandlerList eventHandlers,
							boolean callSuper,
							ParseTreeHelper ptHelp)
	{
		String consumer;
		UserEventCode ueCode;

		event.getStringValue("Event");

		String med = event.getStringValue("Msg");

		//
		//  If no method is specified, then the one used is 
		//  the same as the event name.
		//
		if (methodName == null)
			methodName = med;

		String signature = CodeHelper.getEventSignature(event, methodName, "public");
		String signature2 = CodeHelper.getEventSignature(event, methodName, "public", true);
		String actualArgs = UserEventCode.getActualArgs(event);
		boolean firstNeeded = true;

		m_out.flush();
		m_bufOut.reset();
		beginGeneratedMethod(signature);

		for (int conNo = 0; conNo < producers.length; ++conNo)
		{
			consumer = producers[conNo];
			ueCode = eventHandlers.getUserEventCode(consumer, methodName);
			if (ueCode == null)
				continue;

			if (firstNeeded)
			{
				println("Object src = " + actualArgs + ".getSource();");
				firstNeeded = false;
			}

			println("if (src == " + consumer + ")");
			beginBlock();

			String me = ueCode.m_eventdescmeta.getStringValue("Msg");
			println(CodeHelper.getMangledEventName(me, consumer) + 
								"(" + actualArgs + ");");
			println("return;");

			endBlock();
		}

		String otherControls = "handle_otherControls_" + methodName;
		if (ptHelp.methodExists(otherControls))
		{
			beginBlock();
			println(otherControls + "(" + actualArgs + ");");
			println("return;");
			endBlock();
		}
		else if (callSuper)
			println("super." + methodName + "(" + actualArgs + ");");

		putGeneratedMethod(methodName, signature2);
	}

	//--------------------------------------------------------------------------
	//	putGeneratedMethod
	//--------------------------------------------------------------------------
	//! Close the current method and hand it to the parse tree helper, if any.
	public void putGeneratedMethod(String methodName, String methodSig)
	{
		endMethodBlock();
		if (!m_noWhiteSpaceOutsideMethod)
		{
			println();
			println();
		}

		if (m_ptHelp == null)
			return;

		m_ptHelp.setMethod(methodName, methodSig, m_bufOut.toString());
		m_bufOut.reset();
	}

	//--------------------------------------------------------------------------
	//	addGeneratedMethod
	//--------------------------------------------------------------------------
	//! Close the current method and add it to the parse tree helper, if any.
	public void addGeneratedMethod(String methodName, String methodSig)
	{
		endMethodBlock();
		println();
		println();

		if (m_ptHelp == null)
			return;

		m_ptHelp.addMethod(methodName, methodSig, m_bufOut.toString());
		m_bufOut.reset();
	}

	public void setMetaData(AgMetaData meta)
	{
		m_meta = meta;
	}

	public void setCodeGen(AgiCodeGen codegen)
	{
		m_codegen = codegen;
	}

	private int count = 1;
	public String getTempVariable()
	{
		return getTempVariable("");
	}	
	
	public String getTempVariable(String infix)
	{
		return "tmp" + infix + count++;
	}
	
	//--------------------------------------------------------------------------
	//	addGeneratedCodeToBuffer
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Add generated code to the Whole File buffer through the parse tree helper.
	 * <p/>
	 * 	If no parse tree helper is given, one is created from the WHOLECODE
	 * 	of the meta data, which is generated first if missing.
	 */
	//--------------------------------------------------------------------------
	public void addGeneratedCodeToBuffer(AgMetaData meta, ParseTreeHelper ptHelp) throws Exception
	{
		m_ptHelp = ptHelp;
		m_generateComments = false;	// Don't put anything in the middle of an expression
		m_noWhiteSpaceOutsideMethod = true;	//	Don't generate white space outside a method
		m_meta = meta;
		m_codegen = instantiateCodeGen(m_meta, null);
		m_name = m_meta.getStringValue("Name");				//  name of the generated class object

		m_baseclassname = m_meta.getStringValue("BaseClass", getBaseClassName());

		m_bufOut = new ByteBufferOutputStream();
		m_out = new UnicodePrintStream(m_bufOut);

		m_indent = "\t";

		if (m_ptHelp == null)
		{
			AgMetaData whole = m_meta.findChild("WHOLECODE", null, null);
			if (null == whole)
			{
				m_wholeFileBuf = new AgoEditBuffer();
				generateJavaBuffer(m_meta, m_wholeFileBuf);
				m_out = new UnicodePrintStream(m_bufOut);

				//	Save it back
				AgMetaData whole2 = m_meta.addChild();
				whole2.setType("WHOLECODE");
				whole2.setValue("Code", m_wholeFileBuf.toString());
			}
			else
				m_wholeFileBuf = new AgoEditBuffer(whole.getStringValue("Code"));

			Vector codegens = new Vector();
			codegens.addElement(m_codegen);
			enumerateCodegens((AgiCodeGenContainer )m_codegen, codegens);
	
			createParseTreeHelper(m_wholeFileBuf, codegens);
		}

		m_ptHelp.startCodeGen();

		addGeneratedCode();
		m_ptHelp.commit();

		m_noWhiteSpaceOutsideMethod = false;
	}	

	//	collect all descendant codegens into the vector
	private void enumerateCodegens(AgiCodeGenContainer cgc, Vector codegens) throws Exception
	{
		Enumeration e = cgc.getChildren();
		while (e.hasMoreElements())
		{
			AgiCodeGen codegen = (AgiCodeGen )e.nextElement();
			codegens.addElement(codegen);
			if (codegen instanceof AgiCodeGenContainer)
				enumerateCodegens((AgiCodeGenContainer )codegen, codegens);
		}
	}

	//--------------------------------------------------------------------------
	//	createParseTreeHelper
	//--------------------------------------------------------------------------
	//! UNSUPPORTED PRIVATE API
	/**
	 * 	Create a parse tree helper
	 * <p/>
	 * UNSUPPORTED PRIVATE API
	 */
	//--------------------------------------------------------------------------
	private void createParseTreeHelper(AgoEditBuffer buf, Vector codegens)
	{
		try
		{
			m_ptHelp = ParseTreeHelper.createParseTreeHelper(buf);
			if (m_ptHelp == null)
				throw new AgoException("Unable to create parse tree");
			
			m_ptHelp.createEventToControlList(codegens);
			m_ptHelp.createControlToEventData(codegens);
		}
		catch(Exception e)
		{
			System.out.println("!!!!!!!!!!!!AgsDesigner.doparse exception during parse");
			e.printStackTrace();
		}
	}
	
	public abstract void addGeneratedCode() throws Exception;

//
//  END UNSUPPORTED SECTION
//
//------------------------------------------------------------------------------

	//----------------------------------------------------------------------------------
	//	M E M B E R   V A R I A B L E S
	//----------------------------------------------------------------------------------
		
	private Vector							m_values = new Vector();			// list of expressions and constants over a single pass
	private int								m_nextValueID;						// id of next value
	private Vector							m_complexExpressions;				// list of expressions output as their own methods
	private EventHandlerList				m_eventhandlers;			   		// Event handler list 
	private Hashtable						m_expDependencies;					// Dependencies for expressions
	
	protected String				m_name;				//  name of the generated class object
	protected String				m_baseclassname;	//  complete class name of the base class
	protected boolean				m_useInitMethod;	//  use the init() method
	protected AgiCodeGen 			m_codegen;			//  reference to the root code generator
	protected ByteBufferOutputStream m_bufOut; // Stream output goes to
	//	Whole File code buffer
	private AgoEditBuffer m_wholeFileBuf;
}
