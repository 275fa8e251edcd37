package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Helpers shared by the EJB deployer, its resolver, code generator and validator: messages and
 * exceptions from EJBResources, Java type names, and deployment plan element lists.
 */
public class DeployEJBUtil
{
	/** Types that are stored in a column of their own; any other type is serialized to a BLOB */
	private static final String[][] SQL_TYPES = {
		{ "boolean", "java.lang.Boolean" },
		{ "byte", "java.lang.Byte" },
		{ "short", "java.lang.Short" },
		{ "int", "java.lang.Integer" },
		{ "long", "java.lang.Long" },
		{ "float", "java.lang.Float" },
		{ "double", "java.lang.Double" },
		{ "char", "java.lang.Character" },
		{ "java.lang.String" },
		{ "java.math.BigDecimal" },
		{ "java.math.BigInteger" },
		{ "java.sql.Date" },
		{ "java.sql.Time" },
		{ "java.sql.Timestamp" },
		{ "java.util.Date" },
	};

	/** The JDBC type of each row of SQL_TYPES */
	private static final int[] SQL_TYPE_CODES = {
		Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL,
		Types.DOUBLE, Types.CHAR, Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.DATE,
		Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP,
	};

	/** Types an env-entry may have */
	private static final String[] ENV_ENTRY_TYPES = {
		"java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
		"java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
		"java.lang.String",
	};

	public static String buildMessage(int id)
	{
		return EJBResources.getIC().buildMessage(id);
	}

	public static String buildMessage(int id, Object arg1, Object arg2)
	{
		return EJBResources.getIC().buildMessage(id, arg1, arg2);
	}

	/**
	 * Throws the deployment exception of message id for the component named displayName.
	 */
	public static void throwDeploymentEx(int id, String displayName) throws AgoDeploymentException
	{
		// Always throws; it never returns normally.
		throw new AgoDeploymentException(buildMessage(id), displayName);
	}

	/**
	 * Throws the deployment exception of message id, built with two arguments, for the
	 * component named displayName.
	 */
	public static void throwDeploymentEx(int id, Object arg1, Object arg2, String displayName)
		throws AgoDeploymentException
	{
		throw new AgoDeploymentException(buildMessage(id, arg1, arg2), displayName);
	}

	/**
	 * The Java source name of a type: "int", "java.lang.String", "byte[]", "java.lang.Object[][]".
	 */
	public static String translateParameterType(Class cls)
	{
		// Arrays recurse on their component type, so int[][] gives "int[][]", not the "[[I" of
		// getName.
		if (cls.isArray())
			return translateParameterType(cls.getComponentType()) + "[]";
		// A nested class keeps the '$' from getName: java.util.Map.Entry gives
		// "java.util.Map$Entry".
		return cls.getName();
	}

	public static String[] translateParameterTypes(Class[] classes)
	{
		String[] names = new String[classes.length];
		for (int i = 0; i < classes.length; i++)
			names[i] = translateParameterType(classes[i]);
		return names;
	}

	/**
	 * Whether the method's parameter types are, in order, the type names given.
	 */
	public static boolean compareParameters(Method method, String[] params)
	{
		Class[] types = method.getParameterTypes();
		// A null list matches only a method with no parameters, as an empty list does.
		if (params == null)
			return types.length == 0;
		if (types.length != params.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			// Names must match exactly after trimming: "String" does not match "java.lang.String".
			if (!translateParameterType(types[i]).equals(params[i].trim()))
				return false;
		}
		return true;
	}

	/**
	 * The names of the exception classes, leaving out each class that a superclass also in the
	 * list covers.
	 */
	public static String[] eliminateDerivedClasses(Class[] classes)
	{
		List names = new ArrayList();
		for (int i = 0; i < classes.length; i++) {
			boolean derived = false;
			for (int j = 0; j < classes.length && !derived; j++) {
				// A class is left out when a superclass of it is listed, and a repeated class is
				// left out after its first place: {IOException, Exception, IOException} gives only
				// "java.lang.Exception".
				if (i != j && classes[j].isAssignableFrom(classes[i])
					&& (classes[j] != classes[i] || j < i))
					derived = true;
			}
			if (!derived)
				names.add(classes[i].getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Whether a field of this type is serialized into a BLOB column, not stored in a column of
	 * its own type.
	 */
	public static boolean storeAsBLOB(String type)
	{
		// Unlisted and null types, byte[] among them, are stored as BLOBs.
		return findType(type) < 0;
	}

	/**
	 * The java.sql.Types code that a parameter of this Java type is bound with.
	 */
	public static int javaTypeToSQLType(String type)
	{
		// SQL_TYPES and SQL_TYPE_CODES line up by row: "int" and "java.lang.Integer" are both row
		// 3, which maps to INTEGER. java.util.Date maps to TIMESTAMP and BigInteger to NUMERIC.
		int i = findType(type);
		if (i >= 0)
			return SQL_TYPE_CODES[i];
		if ("byte[]".equals(type))
			return Types.VARBINARY;
		// Any other type, null too, is a serialized value bound as LONGVARBINARY.
		return Types.LONGVARBINARY;
	}

	/**
	 * Whether an env-entry may have this type.
	 */
	public static boolean isLegalEnvironmentType(String type)
	{
		// Only the wrapper names match, and only exactly: neither "int" nor "Integer" is legal.
		if (type == null)
			return false;
		for (int i = 0; i < ENV_ENTRY_TYPES.length; i++) {
			if (ENV_ENTRY_TYPES[i].equals(type))
				return true;
		}
		return false;
	}

	/**
	 * The java.sql.Connection level named by the plan, e.g. TRANSACTION_SERIALIZABLE; an unknown
	 * name gives TRANSACTION_READ_COMMITTED.
	 */
	public static int translateIsolationLevel(String level)
	{
		// A null or unknown name falls through to TRANSACTION_READ_COMMITTED.
		if (EJBDPConstants.DP_TRANSACTION_SERIALIZABLE.equals(level))
			return Connection.TRANSACTION_SERIALIZABLE;
		if ("TRANSACTION_REPEATABLE_READ".equals(level))
			return Connection.TRANSACTION_REPEATABLE_READ;
		if ("TRANSACTION_READ_UNCOMMITTED".equals(level))
			return Connection.TRANSACTION_READ_UNCOMMITTED;
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	/**
	 * The trimmed texts of the element's children named tag (of all its children when tag is
	 * null); null when there is no element.
	 */
	public static String[] getStringArrayFromElement(Element element, String tag)
	{
		if (element == null)
			return null;
		// An element without such children gives an empty array, not null.
		List children = (tag == null) ? element.getChildren() : element.getChildren(tag);
		String[] values = new String[children.size()];
		int i = 0;
		for (Iterator it = children.iterator(); it.hasNext(); )
			values[i++] = ((Element) it.next()).getTextTrim();
		return values;
	}

	/**
	 * Prints the element as XML, for debugging.
	 */
	public static void dumpElement(Element element)
	{
		if (element != null)
			JDOMUtil.dumpElement(element);
	}

	private static int findType(String type)
	{
		if (type == null)
			return -1;
		for (int i = 0; i < SQL_TYPES.length; i++) {
			// A row may hold both the primitive and the wrapper name, and either one finds the
			// same row.
			for (int j = 0; j < SQL_TYPES[i].length; j++) {
				if (SQL_TYPES[i][j].equals(type))
					return i;
			}
		}
		return -1;
	}
}
