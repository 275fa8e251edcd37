package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.bean.BeanLoader;
import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.des.ui.designerbase.AgsDesignerBase;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MethodMDHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.CompileCache;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AgoDesignerHelper
{
	private static int ABSTRACT_ONLY = 1;
	private static int PUBLIC_ONLY = 2;
	private static int THIS_CLASS_ONLY = 4;

	public AgoDesignerHelper()
	{
	} //AgoDesignerHelper()

	public static void updateControlDataSet(AgoDesigner des, AgMetaData ds, AgMetaData meta)
		throws AgoException
	{
		// The same argument object is passed to every expression update and the order-by step
		// below.
		GetNamedVarUIArg arg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, des, (GetNamedVarUI)des.getTopLevelContainer());
		String exp = meta.getStringValue("Expression");
		des.updateExpression((GetNamedVar)des.getTopLevelContainer(), "Display", exp, arg);

		String valExp = meta.getStringValue("ValueExpression");
		if(valExp != null)
			des.updateExpression((GetNamedVar)des.getTopLevelContainer(), "Value", valExp, arg);

		// If the "automatic query" setting is off, mark the dataset with a
		// local NoInitialQuery property.
		boolean autoQuery = meta.getBooleanValue("AutomaticQuery", true);
		if (! autoQuery)
			ds.setValue("NoInitialQuery", true);

		updateDataSetLinkClause(des, ds, meta);

		//now check to see if any order by clause
		//variables have yet to be added
		des.updateDataSetOrderBy(ds, arg);

		des.updateDistinct(ds);
	}

	public static void updateDataSetLinkClause(AgoDesigner des, AgMetaData cds, AgMetaData meta)
		throws AgoException
	{
		// Get the link clause
		String link = meta.getStringValue("WhereClause", null);
		if (link == null || link.length() == 0)
			return;

		// Get the controls table name
		String ctable = meta.getStringValue("_Table", null);
		if (ctable == null || ctable.length() == 0)
			return;

		// Get the metadata object for this dataset
		AgMetaData ds = (AgMetaData)cds.getParent();

		// The parent metadata of the control dataset is what holds the containers; the link is
		// only processed when both the clause and the table are non-empty.
		updateDataSetLinkClause(des, ds, meta, ctable, link, cds);
	}

	// Returns true if there were expression name references in the Link clause,
	// false otherwise.
	public static boolean updateDataSetLinkClause(AgoDesigner des, AgMetaData ds, AgMetaData meta, String ctable, String link, AgMetaData cds)
		throws AgoException
	{
		// Get the container names, datasets and aliases for the dataset.
		String[] containerNames = null;
		AgMetaData[] containerDatasets = null;
		String[] containerAliases = null;

		// getContainerAliases returns three parallel arrays: names, datasets and aliases; null
		// leaves all three null.
		Object[] o = des.getContainerAliases(ds);

		if (o != null) {
			containerNames = (String[])o[0];
			containerDatasets = (AgMetaData[])o[1];
			containerAliases = (String[])o[2];
		}

		// Do the work.
		return
			updateDataSetLinkClause(des, meta, ctable, link, cds,
									containerNames, containerDatasets,
									containerAliases);
	}

	// Returns true if there were expression name references in the Link clause,
	// false otherwise.
	public static boolean updateDataSetLinkClause(AgiDesigner des, AgMetaData meta, String ctable, String link, AgMetaData cds, String[] containerNames, AgMetaData[] containerDatasets, String[] containerAliases)
		throws AgoException
	{
		// Parse the expression
		AgiDesignerContainer tlc = des.getTopLevelContainer();

		TreeExpression e = null;
		try {
			e = ExpressionParser.fromString(link, (GetNamedVarUI)tlc, 0, new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_LINK_CLAUSE, (GetNamedVarUI)des, (GetNamedVarUI)tlc));
		} catch (IOException exx) {
			Assert.exception(exx, "Can't create string buffer input stream.");
			return false;
		}

		// Guard against a null expression.
		if (e == null)
			return false;

		// Get the expression name references
		ExprName[] refVars = e.getExpressionNameRefs();

		// If there aren't any references, then we're done
		if (refVars == null) {
			// Stale LinkClause and LinkDependencies are removed so a link that lost its references
			// does not keep old substitutions.
			cds.setValue("Expression", e);
			meta.deleteProperty("LinkClause");
			meta.deleteProperty("LinkDependencies");
			return false;
		}

		// Get containers tables, if any
		String[] ctrTables = null;

		if (containerDatasets != null) {
			ctrTables = new String[containerDatasets.length];

			for (int i = 0; i < containerDatasets.length; i++) {
				ctrTables[i] = containerDatasets[i].getStringValue("_Table");

				// A container sharing this control's table is matched by its alias, so a qualified
				// name using the alias refers to the container's row, not this dataset.
				if (ctrTables[i].equals(ctable))
					ctrTables[i] = containerAliases[i];
			}
		}

		// Change the expression names in this expression to replaceable
		// entities. Make sure the fields are added to the current or related
		// dataset.
		String[] replacement = new String[refVars.length];
		Vector subst = new Vector();

		for (int i = 0; i < refVars.length; i++) {
			int c = refVars[i].getColid();

			if (c >= 0) {
				// Column references become numbered placeholders "%n%", where n is the position of
				// the matching entry in subst, which later becomes LinkDependencies.
				replacement[i] = "%" + Integer.toString(subst.size()) + "%";
				subst.addElement("#" + c + "," + refVars[i].getName());
			} else {

				String n = refVars[i].getName();
				int index = n.indexOf('.');

				// Names without a column id must be "table.field"; the split below relies on the
				// first '.'.
				Assert.isTrue(index >= 0, "Invalid field reference: " + n);

				String table = n.substring(0, index);
				String fld = n.substring(index + 1);
				boolean containerField = false;

				// See whether the table is in the containers
				if (ctrTables != null) {
					for (int j = 0; j < ctrTables.length; ++j) {
						if (table.equals(ctrTables[j]))
						{
							// It is. Add to the container's dataset.
							int s = AgoDesigner.addFieldToDataSet(containerDatasets[j], fld);

							// Write expression code
							replacement[i] = "%" + Integer.toString(subst.size()) + "%";
							subst.addElement(containerNames[j] + ", new Integer(" + s + ")");

							containerField = true;
							break;
						}
					}
				}

				// Fields of this control's own table stay as plain names and are added to the
				// control dataset instead.
				if (! containerField) {
					replacement[i] = n;
					AgoDesigner.addFieldToDataSet(cds, fld, (AgMetaData[])null, true);
				}
			}
		}

		// Replace expression names
		e.substituteExpressionNames(refVars, replacement);

		// Set the expression to this dataset
		int count = subst.size();

		// With no placeholders the expression depends on nothing outside, so the link properties
		// are cleared and the plain expression is stored.
		if (count == 0) {
			cds.setValue("Expression", e);
			meta.deleteProperty("LinkClause");
			meta.deleteProperty("LinkDependencies");
			return false;
		}

		String[] s = new String[count];

		for (int i = 0; i < count; i++)
			s[i] = (String)subst.elementAt(i);

		meta.setValue("LinkDependencies", s);
		meta.setValue("LinkClause", e);

		// A linked dataset waits for its containers' values, so the initial query is turned off
		// and the Expression points at the metadata holding LinkClause and LinkDependencies.
		cds.setValue("NoInitialQuery", true);

		cds.setValue("Expression", meta);

		return true;
	}

	public static void writeAbstractMethods(AgMetaData meta, String iName, AgsDesignerBase subprog)
	{
		buildMethods(meta,iName,subprog,ABSTRACT_ONLY);
	}

	public static void writeInterfaceMethods(AgMetaData meta, String iName, AgsDesignerBase subprog)
	{
		buildMethods(meta,iName,subprog,0);
	}

	public static AgoEditBuffer writePublicMethods(Class iClass,AgsDesignerBase subprog,boolean forInterface,String[] exclude)
	{
		AgoEditBuffer buf = new AgoEditBuffer();
		buf.append("\t");
		AgMetaData meta = new AgMetaData();
		doBuildMethods(meta,iClass,subprog,(PUBLIC_ONLY|THIS_CLASS_ONLY));
		// doBuildMethods collects methods under a CODE child; null means no method was written.
		meta = meta.findChild("CODE",null,null);
		if (meta != null)
		{
			// Names are excluded by prefix, so an entry "get" drops every getter; exclude must not
			// be null.
			int count = exclude.length;
			for (AgMetaData child = meta.getFirstChild();
					child != null; child = child.getNextMetaData())
			{
				String name = MethodMDHelper.getName(child);
				boolean use = true;
				for (int i=0;i<count;i++)
				{
					if (name.startsWith(exclude[i]))
					{
						use = false;
						break;
					}
				}
				if (use)
				{
					buf.append(MethodMDHelper.toString(child,forInterface,forInterface));
					buf.append("\n\n\t");
				}
			}
		}
		return buf;
	}

	public static void buildMethods(AgMetaData meta, String iName, AgsDesignerBase subprog,int flags)
	{
		Class iClass = null;

		try
		{
			iClass = Class.forName(iName);
		}
		catch (ClassNotFoundException ex)
		{
			try
			{
				iClass = getClassFromName(iName,subprog);
			}
			catch (Exception exx)
			{
				int titleid = DesImplResources.SCRIPT_EDITOR_TITLE;
				int msgid = DesImplResources.ERROR_CLASSNOTFOUND;
				AgfAlert.showException(subprog.getFrame(),
									DesImplResources.getString(titleid),
									DesImplResources.getString(msgid),
									exx);
				return;
			}
		}
		if (iClass == null)
			return;
		doBuildMethods(meta,iClass,subprog,flags);
	}

	public static void doBuildMethods(AgMetaData meta, Class iClass ,AgsDesignerBase subprog,int flags)
	{
		boolean abstractOnly = (flags&ABSTRACT_ONLY)!=0;
		boolean publicOnly = (flags&PUBLIC_ONLY)!=0;
		boolean thisClassOnly = (flags&THIS_CLASS_ONLY)!=0;

		if (abstractOnly)
		{
			// With ABSTRACT_ONLY a concrete class contributes nothing at all.
			int modifiers = iClass.getModifiers();
			if (!Modifier.isAbstract(modifiers))
				return;
		}
		try
		{
				//
				// The first pass writes the methods returned by getMethods (or
				// getDeclaredMethods if "thisClassOnly"). Unless "publicOnly" is
				// set, a second pass writes the non-final protected methods
				// declared in the class.
				//
			Method[] iMethods;
			boolean protectedOnly = false;

			if (thisClassOnly)
				iMethods = iClass.getDeclaredMethods();
			else
				iMethods = iClass.getMethods();

			// One pass when publicOnly is set; otherwise a second pass adds the non-final
			// protected methods declared in the class, which getMethods does not return.
			for (int pass=0;pass<(publicOnly?1:2);pass++)
			{
				if (iMethods != null)
				{
					for (int i=0;i<iMethods.length;i++)
					{
						if (abstractOnly || protectedOnly)
						{
							int modifiers = iMethods[i].getModifiers();
							if ((abstractOnly && !Modifier.isAbstract(modifiers)) ||
								(protectedOnly &&
								(Modifier.isFinal(modifiers) || !Modifier.isProtected(modifiers))))
							{
								continue;
							}
						}
						writeMethod(meta, iMethods[i]);
					}
				}
				if (pass == 0)
				{
					protectedOnly = true;
					iMethods = iClass.getDeclaredMethods();
				}
			}
		}
		catch (Exception ex)
		{
				int titleid = DesImplResources.SCRIPT_EDITOR_TITLE;
				int msgid = DesImplResources.UNEXPECTED_ERROR;
				AgfAlert.showException(subprog.getFrame(),
									DesImplResources.getString(titleid),
									DesImplResources.getString(msgid),
									ex);
		}
		catch (NoClassDefFoundError e)
		{
			int titleid = DesImplResources.SCRIPT_EDITOR_TITLE;
			int msgid = DesImplResources.CANT_FIND_ASSOCIATED_CLASS;
			AgfAlert.showException(subprog.getFrame(),
									DesImplResources.getString(titleid),
									DesImplResources.getIC().buildMessage(msgid,iClass.getName(),null),
									e);
		}
	}

	/**
		Return array containing the names of all interfaces implemented by this
		subprogram.
	 */
	public static String[] getAllInterfaces(AgsDesignerBase subprog)
	{
		ArrayList classes = new ArrayList();
		HashMap interfacesByClass = new HashMap();
		int total = getBaseClassesAndInterfaces(subprog, classes, interfacesByClass);

		// Sized from the total counted over the whole chain; an interface implemented by several
		// classes appears once per class.
		String[] interfaces = new String[total];
		int idx = 0;
		int count = classes.size();
		for (int i=0;i<count;i++)
		{
			Class[] ifaces = (Class[])interfacesByClass.get(classes.get(i));
			if (ifaces != null)
			{
				int mcount = ifaces.length;
				for (int j=0;j<mcount;j++)
				{
					interfaces[idx++] = ifaces[j].getName();
				}
			}
		}

		return interfaces;
	}

	/**
		Get the interfaces implemented by this subprogram's class and all its base classes.

		@param	subprog		Subprogram object.
		@param	classes		(output) ArrayList - will contain the names of the subprog
							class and all its base classes.
		@param	interfacesByClass
							(output) Map - keys will be the (complete) class name, and the
							value will be an array of Class objects implemented by the class.
		@return	The total number of interfaces in all classes in the inheritance chain.
	 */

	private static int getBaseClassesAndInterfaces(AgsDesignerBase subprog, ArrayList classes, HashMap interfacesByClass)
	{
		//
		// Include the interfaces from all classes from which the subprog inherits.
		//
		int total = 0;
		Class iClass = null;
		String className = subprog.getMetaData().getStringValue("ClassName");
		try
		{
			iClass = Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			try
			{
				iClass = getClassFromName(className,subprog);
			}
			catch (Exception exx)
			{
				Assert.exception(exx,"Couldn't find class.");
				return 0;
			}
		}
		if (iClass == null)
			return 0;

		do
		{
			try
			{
				Class[] ifaces = iClass.getInterfaces();
				if (ifaces != null)
				{
					className = iClass.getName();
					classes.add(className);
					interfacesByClass.put(className,ifaces);
					total += ifaces.length;
				}
			}
			catch (Exception e)
			{
				Assert.exception(e,"Problem getting interfaces from class.");
			}
		}
		while ((iClass = iClass.getSuperclass()) != null);
		return total;
	}

	public static void getBaseClassMethods(AgsDesignerBase subprog, HashMap methods)
	{
		ArrayList classes = new ArrayList();
		HashMap methodsByClass = new HashMap();
		getBaseClassesAndMethods(subprog, classes, methodsByClass, true);
		int count = classes.size();
		for (int i=0;i<count;i++)
		{
			ArrayList meths = (ArrayList)methodsByClass.get(classes.get(i));
			if (meths != null)
			{
				int mcount = meths.size();
				for (int j=0;j<mcount;j++)
				{
					Method meth = (Method)meths.get(j);
					methods.put(meth.getName(), Boolean.TRUE);
				}
			}
		}
	}

	public static void getBaseClassesAndMethods(AgsDesignerBase subprog, ArrayList classes, HashMap methodsByClass)
	{
		getBaseClassesAndMethods(subprog, classes, methodsByClass, false);
	}

	/**
		Get the methods of this subprogram's base classes.

		@param	subprog		Subprogram object.
		@param	classes		(output) ArrayList - will contain the names of the base
							classes that contribute methods.
		@param	methodsByClass
							(output) Map - keys will be the (complete) class name, and the
							value will be an ArrayList of Method objects of the class.
		@param	excludeAbstract
							if true, exclude methods declared as abstract
	 */

	public static void getBaseClassesAndMethods(AgsDesignerBase subprog, ArrayList classes, HashMap methodsByClass, boolean excludeAbstract)
	{
		Class iClass = null;
		String[] baseClasses = subprog.getBaseClasses();
		if (baseClasses == null || baseClasses.length == 0)
			return;

		// -------------------------------------------------------------------------
		//
		// This HashMap is used for removing methods implemented by subclasses from
		// the lists returned for base classes.
		//
		// -------------------------------------------------------------------------
		String subclassName = subprog.getMetaData().getStringValue("ClassName");
		// Names of the subclass's own public and protected methods, searched through its whole
		// chain, so any base-class method with the same name is hidden, overloads included.
		HashMap classMethods = getClassMethodsMap(subclassName, subprog, false, false);
		if (classMethods == null)
			return;

		int count = baseClasses.length;
		for (int i=0;i<count;i++)
		{
			String className = baseClasses[i];
			ArrayList methods = getClassMethodsExcluding(className, subprog, true, excludeAbstract, classMethods);
			if (methods != null && methods.size() > 0)
			{
				methodsByClass.put(className,methods);
				classes.add(className);
			}
		}

	}

	private static HashMap getClassMethodsMap(String className, AgsDesignerBase subprog, boolean excludeFinal, boolean excludeAbstract)
	{
		// Looks at only public and protected methods
		
		HashMap classMethodsMap = new HashMap();
		ArrayList classMethods = getClassMethodsExcluding(className, subprog, excludeFinal, excludeAbstract, null);
		if (classMethods != null)
		{
			int count = classMethods.size();
			for (int i=0;i<count;i++)
				classMethodsMap.put(((Method)classMethods.get(i)).getName(),Boolean.TRUE);
		}

		return classMethodsMap;
	}

	private static ArrayList getClassMethodsExcluding(String className, AgsDesignerBase subprog, boolean excludeFinal, boolean excludeAbstract, HashMap excludeMethodsMap)
	{
		// Collects the public and protected methods declared in the class and
		// all its superclasses, minus the requested exclusions.
		Class iClass = null;
		ArrayList methods = new ArrayList();

		try
		{
			iClass = Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			try
			{
				iClass = getClassFromName(className,subprog);
			}
			catch (Exception exx)
			{
				return null;
			}
		}
		if (iClass == null)
			return null;

		do
		{
			try
			{
				Method[] iMethods = iClass.getDeclaredMethods();
				if (iMethods == null)
					return methods;

				// Loop through all methods
				for (int j=0;j<iMethods.length;j++)
				{
					Method meth = iMethods[j];
					int modifiers = meth.getModifiers();

					// Only consider public and protected scope
					if (!(Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)))
						continue;

					// Apply any requested exclusions
					if (!((excludeFinal && Modifier.isFinal(modifiers)) ||
						  (excludeAbstract && Modifier.isAbstract(modifiers)) ||
						  (excludeMethodsMap != null && excludeMethodsMap.containsKey(meth.getName()))))
					{
						methods.add(meth);
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("AgoDesHelper.getClassMethodsExcluding couldn't get methods from class "+className+": ignoring");
			}
		}
		while ((iClass = iClass.getSuperclass()) != null);

		return methods;
	}

	public static void writeMethod(AgMetaData meta, Method method)
	{
		// Add CodeMD child to hold methods
		AgMetaData codeMeta = meta.findChild("CODE", null, null);
		if (codeMeta == null) {
			codeMeta = meta.addChild();
			codeMeta.setType("CODE");
		}

		// Add MethodMD to hold method
		AgMetaData methodMeta = codeMeta.addChild();
		methodMeta.setType("Methods");

		// Add method name
		methodMeta.setValue("Name", method.getName());

		// Add method return type
		// clean up java.lang prefix and trailing ';' if any.
		String retnType = method.getReturnType().getName();
		if (retnType.endsWith(";"))
			retnType = retnType.substring(0,retnType.length()-1);
		if (retnType.startsWith("java.lang."))
			retnType = retnType.substring(10);

		// prepare data for return string
		boolean isSimpleType = false;
		boolean retnIsArray = false;
		String dimensions = "";
		int dimCount = 0;
		int pos = -1;
		int retnIdx = 0;

		if (retnType.startsWith("["))
		{
			/* Array class names use the JVM form: one '[' per dimension,
			 * followed by "L<class name>" for object arrays or a single
			 * type character (e.g. "Z") for simple type arrays. */
			retnIsArray  = true;
			// Counts every '[' in the name; only leading ones exist in JVM array names, so the
			// count equals the dimension.
			while ((pos = retnType.indexOf("[",(pos+1))) >= 0)
			{
				dimensions = dimensions + "[]";
				dimCount++;
			}
			// The character after the last '[' tells object arrays ('L') from simple type arrays;
			// for "[[Ljava.lang.String" dimCount is 2 and charAt(2) is 'L'.
			char arType = retnType.charAt(dimCount);
			if (arType == 'L')
			{
				// The trailing ';' was already cut, so "[[Ljava.lang.String" becomes
				// "java.lang.String[][]"; the java.lang. prefix was not stripped here because the
				// name started with '['.
				retnType = retnType.substring(dimCount+1) + dimensions;
			}
			else
			{
				String typeChar = retnType.substring(dimCount)+",";
				// The appended comma keeps a single character from matching inside a longer
				// descriptor; "[[I" becomes "I," after dropping two '[' and is found at 12, index
				// 4, giving "int[][]".
				retnIdx = m_simpleTypeChars.indexOf(typeChar);
				if (retnIdx >= 0)
				{
					// position divided by length including the comma == index
					retnIdx /= 3;
					retnType = m_simpleTypes[retnIdx] + dimensions;
					isSimpleType = true;
				}
			}
		}
		else
		{
			// For non-array types retnIdx is the table index or -1; it is only read when
			// isSimpleType is true.
			isSimpleType = (retnIdx = getSimpleTypeIndex(retnType)) >= 0;
		}

		methodMeta.setValue("Type", retnType);

		// Add exception types
		Class[] excepTypes = method.getExceptionTypes();
		for(int i=0,size=excepTypes.length; i<size; i++) {
			AgMetaData p = methodMeta.addChild();
			p.setType("Exception");

			//clean up trailing ';' if any.
			String type = excepTypes[i].getName();
			if (type.endsWith(";"))
				type = type.substring(0,type.length()-1);
			p.setValue("Type", type);
		}

		// Add method visibility
		methodMeta.setValue("Visibility", getMethodVisibility(method.getModifiers()));

		// Add parameters
		Class[] paramTypes = method.getParameterTypes();
		for(int i=0,n=paramTypes.length; i<n; i++) {
			AgMetaData p = methodMeta.addChild();
			p.setType("Parameters");

			String type = getParameterType(paramTypes[i]);

			p.setValue("Type", type);
			p.setValue("Name", nameFromType(type, i+1));
		}

		//
		// add return statement
		//
		String retnString = getReturnString(retnType,retnIdx,isSimpleType,retnIsArray);
		if (retnString == null)
			retnString = "";
		AgMetaData c = methodMeta.addChild();
		c.setValue("Code", retnString);
	}

	public static String getReturnString(String retnType,int retnIdx,boolean isSimpleType,boolean retnIsArray)
	{
		String retnString = null;
		if (!retnType.equals("void"))
		{
			retnString = getReturnValue(retnType,retnIdx,isSimpleType,retnIsArray);
			if (retnString != null)
			{
				retnString = "\treturn "+retnString+";";
			}
			else
			{
				// Object and array returns get a cast null so the generated body compiles for any
				// reference type.
				retnString = "\treturn ("+retnType+")null;";
			}
		}
		return retnString;
	}

	public static String getReturnValue(String retnType,int retnIdx,boolean isSimpleType,boolean retnIsArray)
	{
		String retnString = null;
		if (!retnType.equals("void"))
		{
			if (isSimpleType && !retnIsArray)
			{
				// Cases follow m_simpleTypes order; an index outside 0..7 leaves the result null,
				// and getReturnString then emits a null cast.
				switch (retnIdx)
				{

					case TYPE_BOOLEAN:		// boolean
						retnString = "false";
						break;
					case TYPE_BYTE:		// byte
					case TYPE_SHORT:		// short
					case TYPE_INT:		// int
						retnString = "0";
						break;
					case TYPE_CHAR:		// char
						retnString = "'\0'";
						break;
					case TYPE_LONG:		// long
						retnString = "0L";
						break;
					case TYPE_DOUBLE:		// double
						retnString = "0.0";
						break;
					case TYPE_FLOAT:		// float
						retnString = "0.0F";
						break;
				}
			}
		}
		return retnString;
	}
	public static int getSimpleTypeIndex(String retnType)
	{
		int retnIdx = 0;
		int count = m_simpleTypes.length;
		while (retnIdx < count)
		{
			if (retnType.equals(m_simpleTypes[retnIdx]))
				return retnIdx;
			retnIdx++;
		}
		return -1;
	}

	public static String getParameterType(Class paramType)
	{
		String type = paramType.getName();
		// clean up java.lang prefix and trailing ';' if any.
		if (type.endsWith(";"))
			type = type.substring(0,type.length()-1);
		// Array class names use the JVM form: "[L<class name>;" for object
		// arrays and e.g. "[Z" for simple type arrays.
		boolean isArray = false;
		// Each extra leading '[' adds a dimension: "[[I" is reduced to "[I" and gives "int[][]".
		String dimensions = "[]";
		while (type.startsWith("[["))
		{
			type = type.substring(1);
			dimensions = dimensions + "[]";
		}
		if (type.startsWith("[L"))
		{
			// object array
			type = type.substring(2);
			isArray = true;
		}
		else if (type.startsWith("["))
		{
			String typeChar = type.substring(1)+",";
			int idx = m_simpleTypeChars.indexOf(typeChar);
			if (idx >= 0)
			{
				// simple type array
				// position divided by length including the comma == index
				idx /= 3;
				type = m_simpleTypes[idx];
				isArray = true;
			}
		}
		if (isArray)
			type = type+dimensions;
		if (type.startsWith("java.lang."))
			type = type.substring(10);
		return type;
	}

	public static String getMethodVisibility(int modifiers)
	{
		String modString = "";
		if (Modifier.isPublic(modifiers))
		{
			 modString = "public";
		}
		else
		{
			// Anything not public is written as protected, since only public and protected methods
			// reach this point.
			modString = "protected";
		}
		return modString;
	}

	public static String nameFromType(String type,int i)
	{
		int length = type.length();
		int startNdx = type.lastIndexOf('.');
		if (startNdx < 0)
			startNdx = 0;
		else
			startNdx++;
		boolean isArray = true;
		int endNdx = type.indexOf('[');
		if (endNdx < 0)
		{
			endNdx = length;
			isArray = false;
		}
		// Parameter names come from the simple type name with a lowered first letter plus the
		// 1-based position, e.g. "java.util.Vector" at 2 gives "vector2", "int[]" at 1 gives
		// "intAr1".
		char initialChar = Character.toLowerCase(type.charAt(startNdx));
		Integer paramNum = new Integer(i);
		String appendedText;
		if (isArray)
			appendedText = "Ar"+paramNum;
		else
			appendedText = paramNum.toString();

		// For a one-character type the substring would start past the end, so only the lowered
		// character and the suffix are used.
		if (length > 1)
		{
			return  initialChar + type.substring(startNdx+1,endNdx) + appendedText;
		}
		else
		{
			return initialChar + appendedText;
		}
	}

	public static Class getClassFromName(String name, AgsDesignerBase subprog)
		throws IOException
		,AgoHTTPStatusException
		,AgoUnrecoverableSystemException
		,AgoSecurityException
		,ClassNotFoundException
		,Exception
	{

		AgsDesignerBase owner = subprog.getOwnerSubprogram();
		ClassLoader beanPod = BeanLoader.getBeanLoader();
		// A child loader per call keeps classes defined from the compile cache out of the shared
		// bean loader.
		BeanLoader beanie = ((BeanLoader)beanPod).createChildLoader();
		AgoCodeGenerator generator = owner.getGenerator();

		// Referenced files are downloaded into the loader first so the class's dependencies
		// resolve.
		if (generator != null)
			generator.downloadReferencedFiles(owner.getMetaData(), 2, beanie);

		// Prefer the compile cache, if this was a recently manufactured instance.
		URL classFile = null;
		CompileCache cache = owner.getCompileCache();
		classFile = cache.getClassFileURL(name);

		if (classFile != null)
		{
			try
			{
				// This may fail -- but we don't *need* to know anything about the classes.
				// We just do it to provide the synthesized classes via the compile cache
				// in the design environment.
				beanie.allowDirectoryResolution(cache.getClassesDir());
				beanie.setClassDefinition(name,classFile);
				beanie.applyDefinition(name,true);
			}
			catch (Exception ex)
			{
			}
		}
		return beanie.loadClass(name);
	}

	private static Class findClassForName(String name)
		throws ClassNotFoundException
	{
		Class iClass = null;
		try
		{
			iClass = Class.forName(name);
		}
                catch (ClassNotFoundException ex)
                {
                        // a qualified name that wasn't found is not retried
                        if (name.indexOf('.') >= 0)
                        {
                                throw ex;
                        }
                        // now try java.lang.
                        name = "java.lang." + name;
                        iClass = Class.forName(name);
                }
		return iClass;
	}

	public static Class findClass(String name,AgsDesignerBase subprog)
	{
		if (name == null || name.length() == 0)
			return null;
		Class iClass = null;

		try
		{
			iClass = findClassForName(name);
		}
		catch (ClassNotFoundException ex)
		{
			try
			{
				iClass = getClassFromName(name,subprog);
			}
			catch (Exception exx)
			{
				AgfAlert.showException(subprog.getFrame(),GC.getString(1),null,exx);
			}
		}
		return iClass;
	}

	// Sets HasDataSet on the list metadata: true when the choices come from a
	// table and both the table and the expression are set.
	public static void markListForDataSet(AgMetaData meta)
	{
		boolean fromTable = meta.getBooleanValue("ChoicesSource", false);
		String table = meta.getStringValue("_Table");
		String exp = meta.getStringValue("Expression");

		if (!fromTable || StringMisc.isEmpty(table) || StringMisc.isEmpty(exp)){
			meta.setValue("HasDataSet", Boolean.FALSE);
		}else{
			meta.setValue("HasDataSet", Boolean.TRUE);
		}
	}

	public static String setupDefaultName(String startWith,URL webbaseURL,String path)
	{
		return setupDefaultName(startWith,webbaseURL,path,null);
	}

	public static String setupDefaultName(String startWith,URL webbaseURL,String path,String extension)
	{
		String name = null;
		int len = startWith.length();

		// Get rid of all trailing digits.
		int i;
		// Stops at index 0, so the first character is kept even when it is a digit; "Page12"
		// becomes "Page".
		for (i = len - 1; i > 0 && Character.isDigit(startWith.charAt(i)); i--) {}
		if (i < len-1)
			startWith = startWith.substring(0, i + 1);

		if (extension == null)
			extension = "";

		try
		{
			WebBase webbase = WebBase.fromURL(webbaseURL);
			name = DesURLHelper.getUniqueURLName(webbase,path,startWith,extension,new Vector());
		}
		catch (Exception ex)
		{
			System.out.println("AgoDesHelper.setupDefaultName got exception");
			ex.printStackTrace();
			// Any failure building a unique name falls back to a fixed name, which may not be
			// unique.
			name = "Untitled";
		}
		return name;
	}

	public static Class getClass(String iName, AgsDesignerBase subprog)
		throws Exception
	{
		Class iClass = null;
		try
		{
			iClass = Class.forName(iName);
		}
		catch (ClassNotFoundException ex)
		{
			iClass = getClassFromName(iName, subprog);
		}
		return iClass;
	}
	private static String[] m_simpleTypes =
	{
		"boolean","byte","char","short","int","long","double","float"
	};
	/**
	 * Each entry is one JVM type character, a comma and a space, so entry k starts at offset 3*k
	 * and matches m_simpleTypes[k]; e.g. "J," is found at 15, and 15/3 = 5 gives "long". Keep both
	 * tables in the same order.
	 */
	private static String m_simpleTypeChars = "Z, B, C, S, I, J, D, F,";
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_BYTE = 1;
	public static final int TYPE_CHAR = 2;
	public static final int TYPE_SHORT = 3;
	public static final int TYPE_INT = 4;
	public static final int TYPE_LONG = 5;
	public static final int TYPE_DOUBLE = 6;
	public static final int TYPE_FLOAT = 7;

}
