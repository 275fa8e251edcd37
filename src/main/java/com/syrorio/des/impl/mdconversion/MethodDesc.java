package com.syrorio.des.impl.mdconversion;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.MethodMDHelper;

import java.text.MessageFormat;

/**
 * 	a class for describing the methods that need to be added - each upgrade
 *  must create a list of methods that need to be added. Elsewhere in the
 *  code, the methods of a class to be added will be gathered and
 *  then added to the metadata that is being upgraded.
 */
public class MethodDesc {

//============================================================================
//  Constants
//============================================================================

	// visibility for methods
	public static final String VISIBILITY_PUBLIC    = "public";
	/**
	 * These strings are copied verbatim into generated source and metadata.
	 */
	public static final String VISIBILITY_PROTECTED = "protected";
	public static final String VISIBILITY_PRIVATE   = "private";

 	// return types for methods
	public static final String RETURN_TYPE_VOID   = "void";
	public static final String RETURN_TYPE_BOOL   = "boolean";
	public static final String RETURN_TYPE_STRING = "String";

//============================================================================
//  Instance Variables
//============================================================================

	private String m_visibility;	// visibility of the method
	private String m_returnType;	// return type of the method
	private String m_methodName;	// name of the method
	/**
	 * The entries alternate type then name, so parameter n is held at indexes 2n and 2n+1.
	 */
	private String[] m_params;      // method parameters [type, name]
	private String m_throwsClause;  // exceptions the method throws
	private String m_codeStr;       // Java code for the method

//============================================================================
//  Constructors
//============================================================================

    /**
     * Construct a MethodDesc from a method description
     *
     * @param visibility  -	visibility of the method
     * @param returnType  -	return type of the method
     * @param methodName  -	name of the method
     * @param params      -	method parameters, as alternating type and name
     * 						entries in the array
     * @param throwsClause - exceptions method can throw (comma-separated)
     * @param codeStr     -	method code
     *
     */
	public MethodDesc (
		String visibility,
		String returnType,
		String methodName,
		String[] params,
		String throwsClause,
		String codeStr)
    {
		m_visibility = visibility;
		m_returnType = returnType;
		m_methodName = methodName;
		m_params     = params;
		m_throwsClause = throwsClause;
		m_codeStr    = codeStr;
	}

//============================================================================
//  Accessors and Modifiers
//============================================================================

	/**
	 * Get the number of parameters used by the method
	 *
	 * @return int - the number of parameters for the method
	 */
	public int getParamCount() {
		// An odd-length array drops its trailing unpaired entry. For example, a length of 5 gives
		// 2 parameters.
		return (m_params == null) ? 0 : m_params.length/2;
	}

	/**
	 * Get the visibility for the method
	 *
	 * @return the visibility for the method
	 */
	public String getVisibility() {
		return m_visibility;
	}

	/**
	 * Get the return type for the method
	 *
	 * @return the return type for the method
	 */
	public String getReturnType() {
		return m_returnType;
	}

	/**
	 * Get the name of the method
	 *
	 * @return the name of the method
	 */
	public String getName() {
		return m_methodName;
	}

	/**
	 * Set the name of the method
	 */
	public void setName(String name) {
		m_methodName = name;
	}

	/**
	 * Get the type of the given parameter
	 *
	 * @param n - index of parameter for which type is desired
	 * @return String - type name for the given parameter
	 */
	public String getParamTypeName(int n)
	{
		// There is no bounds check; n must be below getParamCount().
		return m_params[n*2];
	}

	/**
	 * Get the name of the given parameter
	 *
	 * @param n - index of parameter for which name is desired
	 * @return String - name for the given parameter
	 */
	public String getParamName(int n)
	{
		return m_params[n*2+1];
	}

	/**
	 * Get the throws clause for the method
	 *
	 * @return throws clause for the method
	 */
	public String getThrowsClause()
	{
		// With a null clause this returns an empty string, so methodToString still emits a blank
		// line where the throws clause would go.
		return (m_throwsClause == null) ? "" : ("throws "+m_throwsClause);
	}

	/**
	 * Get the code for the method - uses MessageFormat to substitute any variables
	 *
	 * @param formatArgs  Arguments to use when formatting code string
	 * @return String - Java code for the method
	 */
	public String getCode(Object[] formatArgs) {
		// MessageFormat treats single quotes and braces in the code string as format syntax. Java
		// code that contains them must be quoted, or it will be changed or rejected.
		return (m_codeStr == null) ?
			"" :
			MessageFormat.format(m_codeStr, formatArgs);
	}

	/**
	 * Set the code string for the method
	 *
	 * @param codeStr  code string for the method
	 */
	public void setCode(String codeStr)
	{
		m_codeStr = codeStr;
	}

//============================================================================
//  Other Methods
//============================================================================

	/**
	 * Get a string representation of the method.
	 *
	 * @param formatArgs  arguments to use when formatting code string
	 * @return method in string form - as in Java source for a class
	 */
	public String methodToString(Object[] formatArgs)
	{
		StringBuffer buf = new StringBuffer(
			getVisibility() + " " +
			getReturnType() + " " +
			getName()       + " (");

		//  for each parameter
		int count = getParamCount();
		// The first parameter is written without a leading comma, and each later one is prefixed
		// with ", ".
		if (count > 0) {
			buf.append(getParamTypeName(0));
			buf.append(" ");
			buf.append(getParamName(0));
		}
		for (int ndx = 1; ndx < count; ndx++) {
			buf.append(", ");
			buf.append(getParamTypeName(ndx));
			buf.append(" ");
			buf.append(getParamName(ndx));
		}
		// The code is placed between braces with no newline added, so the code string supplies its
		// own line breaks.
		buf.append(")\n\t" +
		           getThrowsClause() +
		           "\n{" +
		           getCode(formatArgs) +
		           "}\n");
		return buf.toString();
	}

	/**
	 * Return the metadata for the method
	 * @param formatArgs  arguments to use when formatting code string
	 * @param addDefaultBody  true if the meta data should include the default code string
	 * @return the metadata for the method
	 */
	public AgMetaData methodToMetaData(Object[] formatArgs, boolean addDefaultBody) {

		AgMetaData meta;
		meta = new AgMetaData();
		setMethodMetaData(meta, this, formatArgs, addDefaultBody);
		return meta;
	}

	/**
	 * Set the metadata for a method
	 * @param methodMeta  the metadata for the method - initially empty
	 * @param methodDesc  the method description
	 * @param formatArgs  arguments to use when formatting the code string
	 * @param addDefaultBody  true if default body string should be used
	 */
	public static void setMethodMetaData(
		AgMetaData methodMeta,
		MethodDesc methodDesc,
		Object[] formatArgs,
		boolean addDefaultBody
	) {
		MethodMDHelper.setVisibility(methodMeta, methodDesc.getVisibility());
		MethodMDHelper.setReturnType(methodMeta, methodDesc.getReturnType());
		MethodMDHelper.setName(methodMeta, methodDesc.getName());
		// The raw array and the unprefixed throws clause are passed here, not the getter forms
		// used by methodToString.
		MethodMDHelper.setParameters(methodMeta, methodDesc.m_params, false);
		MethodMDHelper.setExceptions(methodMeta, methodDesc.m_throwsClause);
		// When addDefaultBody is false, the code string is set to empty and formatArgs are
		// ignored.
		MethodMDHelper.setCodeString(methodMeta, addDefaultBody ? methodDesc.getCode(formatArgs) : "");
	}

	/**
	 * Get the metadata for a parameter of a method
	 * @param meta  the metadata for the method
	 * @param n     the 1-based position of the parameter to retrieve
	 * @param paramMetaType  the meta data type of the parameters
	 * @return the metadata for the parameter, or null if n is less than 1
	 */
	public static AgMetaData getParamMetaData(AgMetaData meta, int n, String paramMetaType)
	{
		AgMetaData paramMeta = null;
 		MetaDataTypeEnumeration enumeration =
			new MetaDataTypeEnumeration(meta, paramMetaType, false, false, true);

		// Parameters are 1-based here: n=1 returns the first one, and n of 0 or less returns null.
		// Asking for more parameters than exist lets the enumeration go past its end.
		for (int ndx = 0; ndx < n; ndx++)
			paramMeta = (AgMetaData)enumeration.nextElement();

  		return paramMeta;
     }
} // MethodDesc
