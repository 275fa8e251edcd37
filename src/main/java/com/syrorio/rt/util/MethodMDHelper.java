package com.syrorio.rt.util;

import java.util.StringTokenizer;

/**
 * Reads and writes the meta data of a method: a node of type "Methods" with the values "Name",
 * "Visibility" (its modifiers), "Type" (its return type) and "Code" (its body), a child of type
 * "Parameters" ("Type", "Name") for each parameter and a child of type "Exception" ("Type") for
 * each exception it throws.
 */
public class MethodMDHelper
{
	public static final String METATYPE_METHOD = "Methods";
	public static final String METATYPE_PARAMETER = "Parameters";
	public static final String METATYPE_EXCEPTION = "Exception";

	/**
	 * Makes the meta data of a method.
	 *
	 * @param mods the modifiers ("public static"), or null
	 * @param returnType the return type; null for a constructor
	 * @param params parameter types and names by turns ({"int","a","String","b"}), or null
	 * @param exceptions the thrown exceptions separated by commas, or null
	 * @param code the body with its braces, or null
	 * @param withCode false to leave the code out
	 */
	public static AgMetaData newMethod(String mods, String returnType, String name, String[] params,
									   String exceptions, String code, boolean withCode)
	{
		AgMetaData md = new AgMetaData(METATYPE_METHOD);
		md.setValue("Name", name);
		if (mods != null)
			md.setValue("Visibility", mods);
		if (returnType != null)
			md.setValue("Type", returnType);
		if (withCode && code != null)
			md.setValue("Code", code);
		// Parameters are taken in pairs, and a trailing unpaired type is ignored.
		// {"int","a","String"} gives one parameter.
		for (int i = 0; params != null && i + 1 < params.length; i += 2)
		{
			AgMetaData p = md.addChild();
			p.setType(METATYPE_PARAMETER);
			p.setValue("Type", params[i]);
			p.setValue("Name", params[i + 1]);
		}
		if (exceptions != null)
		{
			// StringTokenizer skips empty fields, as in "A,,B". A blank field such as "A, ,B"
			// still yields an Exception child with an empty Type here, unlike setExceptions.
			StringTokenizer tok = new StringTokenizer(exceptions, ",");
			while (tok.hasMoreTokens())
			{
				AgMetaData e = md.addChild();
				e.setType(METATYPE_EXCEPTION);
				e.setValue("Type", tok.nextToken().trim());
			}
		}
		return md;
	}

	/**
	 * Appends "type name" (only the type when there is no name).
	 */
	public static void appendParamString(StringBuffer sb, String type, String name)
	{
		sb.append(type);
		if (name != null && name.length() > 0)
		{
			sb.append(' ');
			sb.append(name);
		}
	}

	public static String getName(AgMetaData md)
	{
		return md.getStringValue("Name");
	}

	/** The method's name, or 'defaultValue' when it has none. */
	public static String getName(AgMetaData md, String defaultValue)
	{
		return md.getStringValue("Name", defaultValue);
	}

	/**
	 * "name(Type1,Type2)", or with 'withNames' "name(Type1 a, Type2 b)".
	 */
	public static String toPrettyString(AgMetaData md, boolean withNames)
	{
		if (!withNames)
			return toPrettyString(md);
		StringBuffer sb = new StringBuffer();
		sb.append(getName(md)).append('(');
		boolean first = true;
		for (AgMetaData c = md.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (!METATYPE_PARAMETER.equals(c.getType()))
				continue;
			if (!first)
				sb.append(", ");
			// A parameter without a name is shown by its type alone.
			appendParamString(sb, c.getStringValue("Type"), c.getStringValue("Name"));
			first = false;
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * "name(Type1,Type2)": the name with the parameter types, the form methods are told apart by.
	 */
	public static String toPrettyString(AgMetaData md)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getName(md)).append('(');
		boolean first = true;
		for (AgMetaData c = md.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (!METATYPE_PARAMETER.equals(c.getType()))
				continue;
			// There is no space after the comma, unlike the form with names. Strings compared in
			// this form must match exactly.
			if (!first)
				sb.append(',');
			sb.append(c.getStringValue("Type"));
			first = false;
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * The Java source of the method, with its code.
	 */
	public static String toString(AgMetaData md)
	{
		return toString(md, false);
	}

	/**
	 * The Java source of the method: its declaration, then ";" when 'isAbstract', else its code
	 * (an empty body when it has none, with a return of the type's default value).
	 */
	public static String toString(AgMetaData md, boolean isAbstract)
	{
		StringBuffer sb = new StringBuffer();
		String mods = md.getStringValue("Visibility", "");
		// "[package]" stands for package access and is written as no modifier.
		if (mods.length() > 0 && !mods.equals("[package]"))
			sb.append(mods).append(' ');
		String type = md.getStringValue("Type", null);
		if (type != null && type.length() > 0)
			sb.append(type).append(' ');
		sb.append(getName(md)).append('(');
		String exceptions = "";
		boolean first = true;
		for (AgMetaData c = md.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (METATYPE_PARAMETER.equals(c.getType()))
			{
				if (!first)
					sb.append(", ");
				appendParamString(sb, c.getStringValue("Type"), c.getStringValue("Name"));
				first = false;
			}
			else if (METATYPE_EXCEPTION.equals(c.getType()))
			{
				String e = c.getStringValue("Type", null);
				// An Exception child without a Type falls back to its "Name" value.
				if (e == null || e.length() == 0)
					e = c.getStringValue("Name");
				// For two exceptions this gives " throws A, B".
				exceptions += (exceptions.length() == 0 ? " throws " : ", ") + e;
			}
		}
		sb.append(')').append(exceptions);
		if (isAbstract)
			return sb.append(';').toString();
		String code = md.getStringValue("Code", null);
		// Code that starts with its own brace is used as it stands, trimmed, on a new line after a
		// tab.
		if (code != null && code.trim().startsWith("{"))
			return sb.append("\n\t").append(code.trim()).toString();
		sb.append("\n\t{\n");
		if (code != null && code.trim().length() > 0)
			sb.append(code).append('\n');
		else if (type != null && !type.equals("void") && type.length() > 0)
			sb.append("\t\treturn ").append(defaultValue(type)).append(";\n");
		return sb.append("\t}").toString();
	}

	/**
	 * The Java source of the method as toString(md, isAbstract) gives it; with 'noModifiers'
	 * without its modifiers (as a method of an interface is declared).
	 */
	public static String toString(AgMetaData md, boolean isAbstract, boolean noModifiers)
	{
		String s = toString(md, isAbstract);
		String mods = md.getStringValue("Visibility", "");
		// The modifiers are cut only when the text starts with them. "public void f()" becomes
		// "void f()".
		if (noModifiers && mods.length() > 0 && !mods.equals("[package]") && s.startsWith(mods + " "))
			return s.substring(mods.length() + 1);
		return s;
	}

	public static void setName(AgMetaData md, String name)
	{
		md.setValue("Name", name);
	}

	/** Sets the modifiers ("public static"). */
	public static void setVisibility(AgMetaData md, String mods)
	{
		md.setValue("Visibility", mods);
	}

	public static void setReturnType(AgMetaData md, String type)
	{
		md.setValue("Type", type);
	}

	public static String getReturnType(AgMetaData md)
	{
		return md.getStringValue("Type", null);
	}

	public static void setCodeString(AgMetaData md, String code)
	{
		md.setValue("Code", code);
	}

	/**
	 * Sets the parameters from types and names by turns ({"int","a","String","b"}).
	 *
	 * @param append true to add them after those there, false to replace those there
	 */
	public static void setParameters(AgMetaData md, String[] params, boolean append)
	{
		if (!append)
			removeChildren(md, METATYPE_PARAMETER);
		for (int i = 0; params != null && i + 1 < params.length; i += 2)
		{
			AgMetaData p = md.addChild();
			p.setType(METATYPE_PARAMETER);
			p.setValue("Type", params[i]);
			p.setValue("Name", params[i + 1]);
		}
	}

	/**
	 * Sets the thrown exceptions from a list separated by commas (replacing those there).
	 */
	public static void setExceptions(AgMetaData md, String exceptions)
	{
		removeChildren(md, METATYPE_EXCEPTION);
		if (exceptions == null)
			return;
		StringTokenizer tok = new StringTokenizer(exceptions, ",");
		while (tok.hasMoreTokens())
		{
			String e = tok.nextToken().trim();
			if (e.length() == 0)
				continue;
			AgMetaData ex = md.addChild();
			ex.setType(METATYPE_EXCEPTION);
			ex.setValue("Type", e);
		}
	}

	private static void removeChildren(AgMetaData md, String type)
	{
		AgMetaData c = md.getFirstChild();
		while (c != null)
		{
			// next is taken before c.remove(), so the walk does not depend on c's links after it
			// is removed.
			AgMetaData next = c.getNextMetaData();
			if (type.equals(c.getType()))
				c.remove();
			c = next;
		}
	}

	/** Adds a method's meta data as a child of 'meta' (a class's code meta data). */
	public static void addMethod(AgMetaData meta, AgMetaData method)
	{
		meta.addChild(method);
	}

	/** The method named 'name' below 'meta' (among its children, or its descendants with recurse). */
	public static AgMetaData findMethod(AgMetaData meta, String name, boolean recurse)
	{
		return meta.findChild(METATYPE_METHOD, "Name", name, recurse);
	}

	/** The event handler of the event named 'name' below 'meta' (a node of type "Event"). */
	public static AgMetaData findEvent(AgMetaData meta, String name, boolean recurse)
	{
		// The node type and the key value are both "Event".
		return meta.findChild("Event", "Event", name, recurse);
	}

	private static String defaultValue(String type)
	{
		if (type.equals("boolean"))
			return "false";
		if (type.equals("char"))
			return "'\\0'";
		if (type.equals("byte") || type.equals("short") || type.equals("int") || type.equals("long")
			|| type.equals("float") || type.equals("double"))
			return "0";
		// Every other type, objects and arrays included, gets null.
		return "null";
	}
}
