package com.syrorio.srvtools.ejbql;

import com.syrorio.rt.util.Assert;

/**
 * Holds the symbols of one query. User-created symbols sit under m_topScope; reserved names go
 * under m_reservedTopScope so lookups can tell them apart.
 */
public class SymbolTable {

	// symbols that we create get put underneath m_topScope
	private AbstractSchemaNameSymbol m_topScope = new AbstractSchemaNameSymbol(" top ", null, " no type ", null);

	// reserved names get put underneath m_reservedTopScope
	// this 'top' lets us easily find all the reserved symbols (abstract schema names, ejbnames, and field names)
	// and not mix them in with symbols we created (identification variables)
	private AbstractSchemaNameSymbol m_reservedTopScope = new AbstractSchemaNameSymbol(" reserved ", null, " no type ", null);

	public SymbolTable()
	{
	}

	/**
	 * A null scope is allowed only for abstract schema names and parameters; those symbols go
	 * under the top scope.
	 */
	public Symbol addSymbol(String name, Symbol scope, String type, int kind)
	{
		// The only things created with no scope are top-level abstract schema names
		// and input parameters
		//
		if (scope == null) {
			Assert.isTrue(kind == Symbol.ABSTRACT_SCHEMA_NAME || kind == Symbol.PARAMETER, "Bad Symbol creation");
			scope = m_topScope;
		}
		return new Symbol(name, scope, type, kind);
	}

	// The name is reserved, and the abstract schema name itself goes under the top scope
	public AbstractSchemaNameSymbol addAbstractSchemaName(String name, String type, String ejbName)
	{
		// The name is also recorded as a case-insensitive reserved name, so a later identification
		// variable with the same name in any case is refused.
		addReservedName(name);
		return new AbstractSchemaNameSymbol(name, m_topScope, type, ejbName);
	}

	public Symbol addEJBName(String name, AbstractSchemaNameSymbol abstractSchemaName)
	{
		// Looking the name up first makes repeated calls for one EJB name return the first symbol,
		// even when several abstract schema names share that EJB.
		Symbol sym = lookupSymbol(name);

		// if we caught an existing symbol, so be it (may be same type, the normal case, if answers to many abstract schema names)
		//
		if (sym == null) {
			sym = new Symbol(name, m_reservedTopScope, Symbol.EJB_NAME, abstractSchemaName);
		}
		return sym;
	}

	public Symbol addReservedName(String name)
	{
		Symbol sym = lookupSymbol(name);
		// All reserved names go under reserved scope.
		//
		if (sym == null) {
			sym = new Symbol(name, m_reservedTopScope, " no type ", Symbol.FIELD_NAME);
		}
		return sym;
	}

	public Symbol addIdentificationVar(String name, AbstractSchemaNameSymbol abstractSchemaName)
		throws IdentVarClashException
	{
		// If we get a duplicate ID var, throw an exception so that we can raise an error
		// to the user.
		Symbol sym = lookupSymbol(name);
		if (sym != null) {
			throw(new IdentVarClashException(name));
		}

		return new Symbol(name, m_topScope, Symbol.IDENTIFICATION_VAR, abstractSchemaName);
	}

	public CMPSymbol addCmpField(String name, Symbol scope, String type)
	{
		addReservedName(name);
		return new CMPSymbol(name, scope, type);
	}

	public CMRSymbol addSingleValuedCmrField(String name, Symbol scope, AbstractSchemaNameSymbol abstractSchemaName)
	{
		addReservedName(name);
		return new CMRSymbol(name, scope, Symbol.SINGLE_VALUED_CMR_FIELD, abstractSchemaName);
	}

	public CMRSymbol addCollectionValuedCmrField(String name, Symbol scope, AbstractSchemaNameSymbol abstractSchemaName)
	{
		addReservedName(name);
		return new CMRSymbol(name, scope, Symbol.COLLECTION_VALUED_CMR_FIELD, abstractSchemaName);
	}

	public Symbol addParameter(String name, String type)
	{
		addReservedName(name);
		return new ParameterSymbol(name, m_topScope, type);
	}

	/**
	 * With no scope, the top scope is searched first and the reserved scope second, so a user
	 * symbol hides a reserved one of the same name.
	 */
	public Symbol lookupSymbol(String name, Symbol scope)
	{
		if (scope == null) {

			// User IDs live in the top scope. They might be
			// case-insensitive clashes with reserve words (ie, abstract schema names, ejbnames, or cmp fields)
			//
			Symbol sym = m_topScope.lookupChild(name);
			if (sym != null) {
				int kind = sym.getKind();
				Assert.isTrue(
					kind == Symbol.ABSTRACT_SCHEMA_NAME ||
					kind == Symbol.IDENTIFICATION_VAR ||
					kind == Symbol.PARAMETER, "Symbol table corrupt");
				return sym;
			}
			sym = m_reservedTopScope.lookupChild(name);
			if (sym != null) {
				int kind = sym.getKind();
				Assert.isTrue(
				kind == Symbol.EJB_NAME ||
				kind == Symbol.FIELD_NAME, "Reserved symbol table corrupt");
			}
			return sym;
		}
		else
			return scope.lookupChild(name);
	}
	public Symbol lookupSymbol(String name)
	{
		return lookupSymbol(name, null);
	}

	/**
	 * The new table gets shallow copies of both child maps. Adding symbols to the copy leaves the
	 * original unchanged, but the existing Symbol objects are shared.
	 */
	public Object clone() {
		// Each scope of the copy gets its own child map; the symbols in the maps are shared.
		SymbolTable symTab = new SymbolTable();

		symTab.m_topScope.setChildren( m_topScope.getChildren() );
		symTab.m_reservedTopScope.setChildren( m_reservedTopScope.getChildren() );

		return (symTab);
	}
}
