/*
 * Checks XML elements from an EJB deployment descriptor or deployment plan against a fixed table
 * of allowed values, keyed by element name. A static block loads the table into a map once.
 * Descriptor checks compare values with exact case, and plan checks ignore case. An env-entry
 * element is judged by its children instead: the type text must be an allowed type, and the value
 * text must parse as that type. An element whose name has no table row always passes.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.util.HashMap;

import org.jdom.Element;

class EJBElementValidator implements EJBDDConstants, EJBDPConstants {
	private static final String TYPE_BOOLEAN = "java.lang.Boolean";
	private static final String TYPE_STRING = "java.lang.String";
	private static final String TYPE_CHARACTER = "java.lang.Character";
	private static final String TYPE_INTEGER = "java.lang.Integer";
	private static final String TYPE_DOUBLE = "java.lang.Double";
	private static final String TYPE_BYTE = "java.lang.Byte";
	private static final String TYPE_SHORT = "java.lang.Short";
	private static final String TYPE_LONG = "java.lang.Long";
	private static final String TYPE_FLOAT = "java.lang.Float";

	/**
	 * Each row holds the element name at index 0 and its allowed values from index 1 on; the
	 * matching loop starts at 1, so the name itself is never accepted as a value.
	 */
	static private final String[][] VALID_ELEMENTS = {
			// xml-element, valid-value, valid-value, ...
			{ "acknowledge-mode", "Auto-acknowledge", "Dups-ok-acknowledge" },
			{ "cmp-version", "1.x", "2.x" },
			{ "cmr-field-type", "java.util.Set", "java.util.Collection" },
			{ "destination-type", "javax.jms.Queue", "javax.jms.Topic" },
			{ "ejb-ref-type", "Session", "Entity" },
			{ "env-entry-type", TYPE_BOOLEAN, TYPE_STRING, TYPE_CHARACTER, TYPE_INTEGER, TYPE_DOUBLE, TYPE_BYTE,
					TYPE_SHORT, TYPE_LONG, TYPE_FLOAT },
			{ "method-intf", "Home", "Remote", "LocalHome", "Local" },
			{ "multiplicity", "One", "Many" },
			{ "persistence-type", "Bean", "Container" },
			{ "reentrant", "False", "True" },
			{ "res-auth", "Application", "Container" },
			{ "res-sharing-scope", "Shareable", "Unshareable" },
			{ "result-type-mapping", "Local", "Remote" },
			{ "session-type", "Stateful", "Stateless" },
			{ "subscription-durability", "Durable", "NonDurable" },
			{ "transaction-type", "Bean", "Container" },
			{ "trans-attribute", "Mandatory", "Never", "NotSupported", "Required", "RequiresNew", "Supports" },

			{ "authMethod", "NONE", "USERNAME_PASSWORD" },
			{ "asContextRequired", "True", "False" },
			{ "confidentiality", "NONE", "SUPPORTED", "REQUIRED" },
			{ "delayInstantiation", "True", "False" },
			{ "establishTrustInClient", "NONE", "SUPPORTED", "REQUIRED" },
			{ "establishTrustInServer", "NONE", "SUPPORTED", "REQUIRED" },
			{ "integrity", "NONE", "SUPPORTED", "REQUIRED" },
			{ "callerPropagation", "NONE", "SUPPORTED", "REQUIRED" },

			{ "poolingPolicy", "CREATE", "FAIL" },
			{ "primaryKeyClass", "java.lang.Long", "java.lang.Integer", "java.lang.String" },
			{ "isolationLevel", "TRANSACTION_READ_COMMITTED", "TRANSACTION_SERIALIZABLE" },
			{ "lenientSecurity", "True", "False" } };

	/**
	 * Maps an element name to its whole table row. It is filled once when the class loads and only
	 * read after that; a name repeated in the table would keep only its later row.
	 */
	private static HashMap m_map = new HashMap();
	static {
		int size = VALID_ELEMENTS.length;
		for (int i = 0; i < size; i++) {
			String[] values = VALID_ELEMENTS[i];
			m_map.put(values[0], values);
		}
	}

	/**
	 * Exact-case check, so for example "stateful" fails for session-type while "Stateful" passes.
	 */
	public static boolean validateDescriptorElement(Element element) {
		return validateElement(element, true);
	}

	/**
	 * Case-insensitive check, so for example "true" or "TRUE" passes for lenientSecurity.
	 */
	public static boolean validatePlanElement(Element element) {
		return validateElement(element, false);
	}

	private static boolean validateElement(Element element, boolean caseSensitive) {
		String name = element.getName();

		// special case: validate "env-entry-value"

		if (name.equals("env-entry")) {
			// env-entry has no table row of its own, so once these child checks pass, the lookup
			// below returns null and the element passes; its verdict depends only on its type and
			// value children.
			Element entryType = element.getChild("env-entry-type");
			String value = element.getChildTextTrim("env-entry-value");
			// A missing type child is treated as malformed input and throws instead of returning
			// false.
			if (entryType == null)
				throw new RuntimeException("missing entry-type");
			// Recursing on the type child checks its text against the env-entry-type row, using
			// the same case mode as the caller.
			if (!validateElement(entryType, caseSensitive))
				return false;
			if (!validateEnvEntry(entryType, value))
				return false;
		}

		String[] values = (String[]) m_map.get(name);		
		if (null == values)
			return true; // no validation required
		// The text is trimmed first, so " Container " matches "Container" at index 2 of the
		// transaction-type row; empty text matches no row value and returns false.
		String text = element.getTextTrim();
		int size = values.length;
		for (int i = 1; i < size; i++) {
			if (caseSensitive) {
				if (values[i].equals(text))
					return true;
			}
			else {
				if (values[i].equalsIgnoreCase(text))
					return true;
			}
		}
		return false;
	}

	/**
	 * A missing env-entry-value (null) passes. The type text is matched here with exact case even
	 * in plan mode, so a type accepted ignoring case, such as "java.lang.integer", matches none of
	 * the branches and returns false.
	 */
	private static boolean validateEnvEntry(Element entryType, String value) {
		if (null == value)
			return true;
		String type = entryType.getTextTrim();
		if (TYPE_BOOLEAN.equals(type)) {
			// A null result from the converter counts as text that cannot be read as the named
			// type, for example "abc" for an Integer entry.
			if (null == AgConvert.toBoolean(value))
				return false;
			return true;
		}
		else if (TYPE_STRING.equals(type)) {
			if (null == AgConvert.toString(value))
				return false;
			return true;
		}
		else if (TYPE_CHARACTER.equals(type)) {
			if (null == AgConvert.toChar(value))
				return false;
			return true;
		}
		else if (TYPE_INTEGER.equals(type)) {
			if (null == AgConvert.toInteger(value))
				return false;
			return true;
		}
		else if (TYPE_DOUBLE.equals(type)) {
			if (null == AgConvert.toDouble(value))
				return false;
			return true;
		}
		else if (TYPE_BYTE.equals(type)) {
			if (null == AgConvert.toByte(value))
				return false;
			return true;
		}
		else if (TYPE_SHORT.equals(type)) {
			if (null == AgConvert.toShort(value))
				return false;
			return true;
		}
		else if (TYPE_LONG.equals(type)) {
			if (null == AgConvert.toLong(value))
				return false;
			return true;
		}
		else if (TYPE_FLOAT.equals(type)) {
			if (null == AgConvert.toFloat(value))
				return false;
			return true;
		}
		// Type text that matches none of the nine type names gives false.
		return false;
	}

}
