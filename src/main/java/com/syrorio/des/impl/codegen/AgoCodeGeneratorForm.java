package com.syrorio.des.impl.codegen;

import com.syrorio.rt.event.AgoBindingManager;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.shr.util.CompileCache;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Form-specific code generator; values are read from agData, the cursor or child controls
 * depending on the ID.
 */
public abstract class AgoCodeGeneratorForm
    extends AgoCodeGenerator
{

	//////////////////////////////////////////////////////////////////////////////
	// Section:  Constructors, initialization, and exit
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructs a new form code generator.
	 *
	 */
	public AgoCodeGeneratorForm()
	{
	}



	
	/**
	 * Constructs a new form code generator.
	 *
     * @param cache The cache used to store all compiled expressions.
	 *
	 */
	public AgoCodeGeneratorForm(CompileCache cache)
	{
		this(cache, false);
	}



	
	/**
	 * Constructs a new form code generator.
	 *
     * @param cache The cache used to store all compiled expressions.
	 *
     * @param uploadClassFile whether or not to include the *.class file as a resource.
	 *
	 */
	public AgoCodeGeneratorForm(CompileCache cache, boolean uploadClassFile)
	{
		super(cache, uploadClassFile);
	}




	protected void putInitialize()
	{
		super.putInitialize();
		// Bindings are added after the base initialization code has been written.
		println("addBindings();");
	}



    /**
      * Outputs the imports
      *
      * @param className className that this object is extending.
      */
     protected void putImports(String className)
     {
         super.putImports(className);
         println("import com.syrorio.rt.expr.*;");
     }



    /**
      * Gets the imports.
      *
      * @param className className that this object is extending.
      *
      * @param vec A vector to fill with the imports.
      */
     protected void getImports(String className, Vector vec)
     {
         super.getImports(className, vec);
         vec.addElement("com.syrorio.rt.expr.*");
     }





	/**
	 * Returns the syntax for the value of a specific column/control.
	 * Form information.
	 *
	 * @param name The name of the object on which we are getting the value.
	 *
	 * @param colID The ID of the value.
	 *              <ul>
	 *                <li> > 0: Control id</li>
	 *                <li> < 0: Field references are negative. For a field
	 *                     with id 3, the value would be -4 (-1 - 3).</li>
	 * </ul>
	 *
	 * @param type The return type of the expression.
	 *
	 * @param entry The entry for the expression for which we are processing
	 *              dependencies.
	 *
	 * @return A String containing the text of the syntax.
	 */
	public String getValueSyntax(String name, int colID, String type, Object entry)
	{
		AgoRememberedExpression expr = (AgoRememberedExpression)entry;
		int paramInt = expr.getIntParam();
 		// An int parameter of -2 means the value comes from the cursor rather than from agData.
 		if (paramInt == -2)
		{
			// Field IDs are stored as -1 minus the index, so -1-colID gives the index back; for
			// example -4 gives index 3.
			return "((" + type + ") cursor.getProperty(" + (-1-colID) + "))";
		}
		else if(colID == -999999)
		{
			String meth = PvCgUtil.getAgConvertMethod(type);
			return "AgConvert." + meth + "(agDataMgr.getLastValidationValue())";
		}
		else if(colID == -999998)
		{
			String meth = PvCgUtil.getAgConvertMethod(type);
			return "AgConvert." + meth + "(agDataMgr.getNewValidationValue())";
		}
		Misc.getInteger(expr.getID());
		if (colID < 0)		// Field reference
		{
			return "((" + type + ") agData.getProperty(" + (-1-colID)  + "))";
		}
		else				// Control
		{
			int id = colID;
			// IDs of 65536 and above carry the containing object in the upper 16 bits; only the
			// low 16 bits find the control.
			if (colID >= 65536)
				id = colID & 0xffff; // Strip off cross OBJECT number
			AgiCodeGen childCodeGen = getCodegenByID(id);
			if(childCodeGen != null)
				return childCodeGen.getValueSyntax(name, colID, type);
			else
				return "null /* error during processing */"; 
		}
	}


	protected void addExpressionDependency(
		Integer exprID,
		String varName,
		int ctrlID,
		AgoRememberedExpression expr,
		ExprName exprName)
	{
		if (expr.getIntParam() == -2)
			return;
		// These two IDs are handled when the value changes, so no dependency is recorded.
		if(ctrlID == -999999 ||
			ctrlID == -999998)
		{
			// Do nothing. The expression is executed when the value is changed
			return;
		}
		if(ctrlID == AgoBindingManager.EXPRESSION_COUNT_STAR)
		{
			addExpressionDependency(
				exprID, true, "agData, AgoBindingManager.EXPRESSION_COUNT_STAR", true);
		}
		else if (ctrlID < 0)
		{
			addExpressionDependency(
				exprID, true,
				"agData, " + (-1-ctrlID), exprName.isInAggr());
		}
		else
		{
			int id = ctrlID;
			if (ctrlID >= 65536)
				id = ctrlID & 0xffff; // Strip off cross OBJECT number
			AgiCodeGen childCodeGen = getCodegenByID(id);
			if(childCodeGen != null)
				childCodeGen.addExpressionDependency(exprID, varName, ctrlID, expr, exprName);
		}
	}
	
	
	private AgiCodeGen getCodegenByID(int id)
	{
		return getCodegenByID(m_codegen, id);
	}


	/**
	 * Depth-first search by the Identifier value, starting at the given generator; the first match
	 * wins.
	 */
	private AgiCodeGen getCodegenByID(AgiCodeGen codegen, int id)
	{
		AgMetaData meta = codegen.getInstanceMeta();
		int instID = meta.getIntValue("Identifier", -1);
		if (instID == id)
			return codegen;
		AgiCodeGen result;
		if(codegen instanceof AgiCodeGenContainer)
		{
			try
			{
				// Search the children recursively
				for(Enumeration en = ((AgiCodeGenContainer)codegen).getChildren();
					en.hasMoreElements();)
				{
					result = getCodegenByID((AgiCodeGen)en.nextElement(), id);
					if(result != null)
						return result;
				}
			}
			catch(Exception e)
			{
				AGC.printStackTrace(e);
				return null;
			}
		}

		return null;
	}




	/**
	 * Returns the cursor syntax.
	 *
	 * @param className The class containing the cursor.
	 *
	 * @param data The object for which we are getting the cursor
	 *             (ignored in form code generator).
	 *
	 * @return The syntax for retrieving a cursor.
	 */
	public String getCursorSyntax(String className, Object data)
	{
		return "cursor.copyCursor()";
	}




	/**
	 * Returns the top cursor syntax.
	 *
	 * @param className The class containing the cursor.
	 *
	 * @param data The object for which we are getting the cursor
	 *             (ignored in form code generator).
	 *
	 * @return The syntax for retrieving a cursor.
	 */
	public String getTopCursorSyntax(String className, Object data)
	{
		return "cursor.copyCursor()";
	}




	/**
	 * Returns the locale syntax.
	 * For form code generator, return "getLocale()".
	 *
	 * @return "getLocale()".
	 */
	public String getLocaleSyntax()
	{
		return "getLocale()";
	}
	

	//
	// Converts an ID number to the actual index
	//
	protected int getFieldIndex(AgMetaData expressionInstanceData, int namedVarID)
		throws AgoException
	{
		if(namedVarID >= 65536)
		{
		//
		// If the number is beyond the special boundary, then it is
		// a cross-object reference.
		// These numbers are of the form
		//     ((id of containing object)+1) << 16 | id
		//
		return (namedVarID >> 16) - 1;
		}
		else
		{
			if(namedVarID > 0)
				Assert.condition("Control references should not appear in aggregates.");
			// Field references are negative; -1 - (-4) = 3.
			return -1 - namedVarID;
		}
	}


	public String getLinkBindingByID(String avName)
	{
		// Only names of the form "#<id>,..." are looked up; anything else, or a non-numeric id,
		// returns null.
		if (!avName.startsWith("#"))
			return null;
		int idx = avName.indexOf(',');
		int id;
		try
		{
			id = Integer.parseInt(avName.substring(1, idx));
		}
		catch (NumberFormatException nEx)
		{
			return null;
		}
		int ctrlID = id;
		if (id >= 65536)
			ctrlID = id & 0xffff; // Strip off cross OBJECT number

		// The lookup uses the low 16 bits, but the full id is passed on to getLinkBinding.
		AgoCodeGen cg = (AgoCodeGen)getCodegenByID(ctrlID);
		if (cg == null)
			return null;
		return cg.getLinkBinding(avName, id);
	}
}
