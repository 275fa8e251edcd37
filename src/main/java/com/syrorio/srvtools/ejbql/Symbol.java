package com.syrorio.srvtools.ejbql;

import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.StringMisc;

import java.util.HashMap;

/**
 * A named entry in the EJB QL symbol table. Symbols form a tree: each one registers itself under
 * its scope when constructed, and names must be unique within a scope.
 */
public class Symbol {

	public static final int ABSTRACT_SCHEMA_NAME = 0;
	public static final int CMP_FIELD = 1;
	public static final int SINGLE_VALUED_CMR_FIELD = 2;
	public static final int COLLECTION_VALUED_CMR_FIELD = 3;
	public static final int IDENTIFICATION_VAR = 4;
	public static final int EJB_NAME = 5;
	public static final int FIELD_NAME = 6;
	public static final int PARAMETER = 7;

	/**
	 * Kind is one of the constants above and decides which operations are allowed, such as a child
	 * scope or an abstract schema name.
	 */
	private int m_kind = 0;
	private SymbolName m_name;
	private Symbol m_scope; // this symbol appears in that scope
	private String m_type;

	// the abstract-schema-name that a symbol resolves to
	// kinds that have this field are:
	// 		identification variable kinds (ID var, single/coll field, EJB name)
	//		abstract-schema-name kind, which refers to itself
	private AbstractSchemaNameSymbol m_abstractSchemaName;
	private HashMap m_children;

	// internal class that lets us do case-insensitive name matching
	// example: names of abstract schema names and ID vars must be 'unique' case insensitively
	private class SymbolName {

		private String m_string;
		private String m_lowerString;
		private boolean m_caseInsensitive;

		public SymbolName(String string, boolean caseInsensitive) {
			m_string = string;
			m_lowerString = string.toLowerCase();
			m_caseInsensitive = caseInsensitive;
		}

		public int hashCode() {
			return m_lowerString.hashCode();
		}

		public boolean equals(Object o) {
			if (o instanceof SymbolName) {
				SymbolName s = (SymbolName) o;
				return
					(m_string.equals(s.m_string) ||
					(m_caseInsensitive || s.m_caseInsensitive) && m_lowerString.equals(s.m_lowerString));
			}
			return false;
		}
	}

	public Symbol(String name, Symbol scope, String type, int kind) {
		init(name, scope, type, kind, null);
	}

	// symbols typed by their abstract schema name
	public Symbol(String name, Symbol scope, int kind, AbstractSchemaNameSymbol abstractSchemaName) {
		Assert.isTrue(abstractSchemaName != null, "Bad symbol creation - no abstract schema name");
		init(name, scope, abstractSchemaName.getType(), kind, abstractSchemaName);
	}

	private void init(String name, Symbol scope, String type, int kind, AbstractSchemaNameSymbol abstractSchemaName) {
		Assert.isTrue(!StringMisc.isEmpty(name), "Bad symbol creation - no name");
		// Only identification variables and field names match case-insensitively. Since reserved
		// names are stored as FIELD_NAME, a user variable clashes with them whatever its case.
		m_name = new SymbolName(name, kind == IDENTIFICATION_VAR || kind == FIELD_NAME);
		m_kind = kind;

		Assert.isTrue(!StringMisc.isEmpty(type), "Bad symbol creation - no type");
		m_type = type;
		m_children = null;

		if (abstractSchemaName != null) {
			Assert.isTrue(
				kind == IDENTIFICATION_VAR ||
				kind == SINGLE_VALUED_CMR_FIELD ||
				kind == COLLECTION_VALUED_CMR_FIELD ||
				kind == EJB_NAME,
				"Bad Symbol creation - bad kind");
			m_abstractSchemaName = abstractSchemaName;
		} else if (kind == ABSTRACT_SCHEMA_NAME) {
			// An abstract schema name resolves to itself; this cast works only when this object is
			// an AbstractSchemaNameSymbol.
			m_abstractSchemaName = (AbstractSchemaNameSymbol) this;
		}

		// Only add to a scope if we're not a top-level item
		m_scope = scope;

		// Registering here means a duplicate name in the same scope fails the assertion during
		// construction.
		if (scope != null) {
			Symbol old = scope.lookupChild(name);
			Assert.isTrue(old == null, "Symbol " + name + " not unique in scope " + scope.getName());
			scope.addChild(this);
		}
	}

	public int getKind() {
		return m_kind;
	}

	public String getName() {
		return m_name.m_string;
	}

	public String getType() {
		return m_type;
	}

	public AbstractSchemaNameSymbol getAbstractSchemaName() {
		Assert.isTrue(
				m_kind == IDENTIFICATION_VAR ||
				m_kind == SINGLE_VALUED_CMR_FIELD ||
				m_kind == COLLECTION_VALUED_CMR_FIELD ||
				m_kind == EJB_NAME ||
				m_kind == ABSTRACT_SCHEMA_NAME,
				"Only certain symbols have an abstract schema name, this is kind = " + m_kind);
		return m_abstractSchemaName;
	}

	private void addChild(Symbol child) {
		Assert.isTrue(m_kind != CMP_FIELD, "Can't add child to CMP field");
		if (m_children == null) {
			m_children = new HashMap(5);
		}
		m_children.put(child.m_name, child);
	}

	public Symbol lookupChild(String name) {
		Assert.isTrue(m_kind != CMP_FIELD, "Can't have child of CMP field");
		Assert.isTrue(!StringMisc.isEmpty(name), "Can't lookup unnamed symbol");
		if (m_children == null) {
			return null;
		}
		// The probe is case-sensitive, so a case-insensitive match happens only when the stored
		// name is case-insensitive.
		return (Symbol) m_children.get( new SymbolName( name, false ));
	}

	// get the children hashmap
	protected HashMap getChildren() {
		return m_children;
	}

	// set the children hashmap
	protected void setChildren(HashMap hashMap) {
		// This ensures that the child set for a symbol table in use cannot leak out.
		m_children = hashMap == null ? null : (HashMap) hashMap.clone();
	}


}
