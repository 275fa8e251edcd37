/*
 * Walks a query tree that has already been built, checks it against a symbol table and against
 * operand types, and builds a copy of it in which comparison nodes carry typed node types. ejbql
 * is the entry rule and descends clause by clause through from_clause, select_clause, where_clause
 * and orderby_clause. Each rule matches one node pattern, leaves the next node to visit in
 * _retTree and its copied subtree in returnAST, and the caller appends that subtree to its own
 * ASTPair. Identifier rules resolve names through symTab and return a Symbol, which the next path
 * step uses as its lookup scope. Where one operator can mean several things, as EQUAL on strings,
 * booleans, timestamps or entities can, the walker first tries each reading in guessing mode.
 * While inputState.guessing is above zero it neither attaches symbols nor retypes nodes, and
 * failed type checks surface as plain SemanticException so that the trial fails quietly.
 */
package com.syrorio.srvtools.ejbql;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.SemanticException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Each rule call overwrites the inherited fields returnAST and _retTree, so a caller must read
 * returnAST right after ejbql returns and before starting another walk on the same instance.
 */
public class EjbQLTreeWalker extends TreeParser implements EjbQLTreeTokenTypes
 {

	/**
	 * Resolves identifier names during the walk. It stays null until setSymbolTable is called, and
	 * identification_variable, cmp_field and single_valued_cmr_field all call lookupSymbol on it,
	 * so a walk that reaches any of them first ends in NullPointerException.
	 */
	SymbolTable symTab = null;
	/**
	 * Read only by comparison_expression, through is20(). When is20() returns true, GT, GE, LT and
	 * LE are no longer tried as string comparisons, and GE and LE are no longer tried as datetime
	 * comparisons.
	 */
	EjbQLVersion version = new EjbQLVersion();

	/**
	 * Must be called before ejbql. This class only looks names up and never adds to the table, so
	 * every identification variable and field the query uses must already be registered.
	 */
	public void setSymbolTable (SymbolTable symTable)
	{
		symTab = symTable;
	}
	
	/**
	 * Replaces the default EjbQLVersion created with the instance. Passing null makes
	 * comparison_expression throw NullPointerException as soon as one of its trials reaches a
	 * version check.
	 */
	public void setVersion (EjbQLVersion ver)
	{
		version = ver;
	}

	/**
	 * Accepts a type name in any of three spellings for each of the six numeric types: the literal
	 * text such as "Integer.TYPE", the primitive name such as "int", or the wrapper class name
	 * such as "java.lang.Integer". Anything else gives false, including java.math.BigDecimal and
	 * java.lang.Character. Null also gives false rather than an exception, because every test
	 * calls equals on a constant.
	 */
	private boolean isNumeric (String typeName)
	{
		// Example: "long" matches through Long.TYPE.getName(), "java.lang.Long" matches through
		// Long.class.getName(), and "Long.TYPE" matches as a literal string.
		return (
			"Byte.TYPE".equals(typeName) ||
			Byte.TYPE.getName().equals(typeName) ||
			Byte.class.getName().equals(typeName) ||
			"Short.TYPE".equals(typeName) ||
			Short.TYPE.getName().equals(typeName) ||
			Short.class.getName().equals(typeName) ||
			"Integer.TYPE".equals(typeName) ||
			Integer.TYPE.getName().equals(typeName) ||
			Integer.class.getName().equals(typeName) ||
			"Long.TYPE".equals(typeName) ||
			Long.TYPE.getName().equals(typeName) ||
			Long.class.getName().equals(typeName) ||
			"Float.TYPE".equals(typeName) ||
			Float.TYPE.getName().equals(typeName) ||
			Float.class.getName().equals(typeName) ||
			"Double.TYPE".equals(typeName) ||
			Double.TYPE.getName().equals(typeName) ||
			Double.class.getName().equals(typeName));
	}

	/**
	 * Same three spellings as isNumeric: "Boolean.TYPE", "boolean" or "java.lang.Boolean".
	 */
	private boolean isBoolean (String typeName)
	{
		return (
			"Boolean.TYPE".equals(typeName) ||
			Boolean.TYPE.getName().equals(typeName) ||
			Boolean.class.getName().equals(typeName));
	}

	/**
	 * Only the exact name "java.lang.String" counts as a string; char and java.lang.Character do
	 * not.
	 */
	private boolean isString (String typeName)
	{
		return String.class.getName().equals(typeName);
	}

	/**
	 * Only java.sql.Timestamp passes. java.util.Date and java.sql.Date names are rejected, so
	 * datetime comparisons need fields or parameters typed as Timestamp.
	 */
	private boolean isDatetime (String typeName)
	{
		return "java.sql.Timestamp".equals(typeName);
	}

/**
 * Installs the name table, so names looked up by token type come from _tokenNames.
 */
public EjbQLTreeWalker() {
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule. It walks the top-level sibling chain in a fixed order: FROM, SELECT, an optional
	 * WHERE and an optional ORDER BY. Each clause rule returns its copy in returnAST, and
	 * addASTChild chains the copies. The final returnAST is therefore the FROM copy, with the
	 * SELECT, WHERE and ORDER BY copies linked as its next siblings.
	 */
	public final void ejbql(AST _t) throws RecognitionException {
		
		EjbQLAST ejbql_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST ejbql_AST = null;
		
		// FROM is required and must come first; from_clause fails in match unless the first node
		// has type 13, which _tokenNames lists as "from".
		from_clause(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		// SELECT must be the very next sibling after FROM; _t now points at it.
		select_clause(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		// ASTNULL replaces a missing node so that getType() can be called. Its type is 3, which
		// _tokenNames lists as NULL_TREE_LOOKAHEAD, so case 3 means the chain has ended. Type 60
		// ("order") means WHERE is absent but ORDER BY follows. Type 28 ("where") is walked as the
		// WHERE clause. Any other node stops the walk with NoViableAltException.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		case 60:
		{
			break;
		}
		case 28:
		{
			where_clause(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		// After the optional WHERE, only the end of the chain or an ORDER BY node may follow; a
		// second WHERE or any stray node is rejected.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case 60:
		{
			orderby_clause(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// currentAST.root is the FROM copy, because addASTChild on an empty pair makes the first
		// child it receives the root.
		ejbql_AST = (EjbQLAST)currentAST.root;
		returnAST = ejbql_AST;
		// When the chain is used up, _retTree is either null or ASTNULL, depending on whether the
		// last step ran through an ASTNULL substitution.
		_retTree = _t;
	}
	
	/**
	 * Matches a node of type 13 whose children are one or more declarations, each either type 5
	 * (RANGE_VARIABLE_DECLARATION) or type 4 (COLLECTION_MEMBER_DECLARATION). Each declaration
	 * copy becomes a child of the FROM copy. Every identification variable the declarations name
	 * must already be a kind-4 symbol in symTab, because this walk only looks names up.
	 */
	public final void from_clause(AST _t) throws RecognitionException {
		
		EjbQLAST from_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST from_clause_AST = null;
		
		// Saves the input node so the walk can continue at its next sibling once its children are
		// done.
		AST __t5 = _t;
		EjbQLAST tmp1_AST = null;
		EjbQLAST tmp1_AST_in = null;
		// Copies the matched node into the output before descending. Until the saved pair is
		// restored, this copy is the parent of every child copy added.
		tmp1_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp1_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp1_AST);
		// Keeps the pair as it stood right after the copy was added. The next two lines make the
		// copy the root with no children yet, so each later addASTChild attaches a copy under it,
		// first as the first child and then as siblings.
		ASTPair __currentAST5 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// match throws MismatchedTreeNodeException if the node is not of type 13. The local pair,
		// which already holds the copy, is dropped along with the exception.
		match(_t,13);
		// Descends to the first child. If the node has no children, _t becomes null, and the loop
		// turns that into ASTNULL.
		_t = _t.getFirstChild();
		{
		// _cnt7 counts the declarations walked. The first child that is not a declaration ends the
		// loop if at least one was seen; otherwise NoViableAltException is thrown. With three
		// declarations the loop runs four times and exits on the fourth pass, which sees ASTNULL.
		int _cnt7=0;
		_loop7:
		do {
			if (_t==null) _t=ASTNULL;
			if (((_t.getType()==4)||(_t.getType()==5))) {
				identification_variable_declaration(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				if ( _cnt7>=1 ) { break _loop7; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt7++;
		} while (true);
		}
		// Restores the outer pair, whose root is the FROM copy now holding the declaration copies
		// as children. The walk then moves from the original FROM node to its next sibling, which
		// ejbql expects to be a SELECT or DISTINCT node.
		currentAST = __currentAST5;
		_t = __t5;
		_t = _t.getNextSibling();
		from_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = from_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 20 ("select") or 21 ("distinct") over a single operand. The operand is either
	 * an identification variable (IDENT, 65), or an aggregate node or DOT path (19) handed to
	 * select_expression. The two branches differ only in the type they match, so the copy keeps
	 * the original type, and DISTINCT is carried only by the root type.
	 */
	public final void select_clause(AST _t) throws RecognitionException {
		
		EjbQLAST select_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_clause_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 20:
		{
			// Same root-copy pattern as from_clause: the SELECT copy becomes the parent of the
			// operand copy.
			AST __t26 = _t;
			EjbQLAST tmp2_AST = null;
			EjbQLAST tmp2_AST_in = null;
			tmp2_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp2_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp2_AST);
			ASTPair __currentAST26 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,20);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// An IDENT operand selects the variable itself; the Symbol that
			// identification_variable returns is not used here.
			case 65:
			{
				identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// Aggregate types 10 to 12 and 23 to 27, and the DOT type 19, go to select_expression,
			// which splits them again.
			case 10:
			case 11:
			case 12:
			case 19:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			{
				select_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Restoring the saved pair makes the SELECT copy, now holding its operand, the result.
			currentAST = __currentAST26;
			_t = __t26;
			_t = _t.getNextSibling();
			select_clause_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// DISTINCT arrives as its own node type in place of SELECT and follows the same operand
		// rules.
		case 21:
		{
			AST __t28 = _t;
			EjbQLAST tmp3_AST = null;
			EjbQLAST tmp3_AST_in = null;
			tmp3_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp3_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp3_AST);
			ASTPair __currentAST28 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,21);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 65:
			{
				identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 10:
			case 11:
			case 12:
			case 19:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			{
				select_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST28;
			_t = __t28;
			_t = _t.getNextSibling();
			select_clause_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = select_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 28 ("where") and returns the WHERE copy with the checked condition as its
	 * child. The condition is a single child tree; AND, OR and NOT nest inside that tree rather
	 * than appearing as further siblings.
	 */
	public final void where_clause(AST _t) throws RecognitionException {
		
		EjbQLAST where_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST where_clause_AST = null;
		
		AST __t43 = _t;
		EjbQLAST tmp4_AST = null;
		EjbQLAST tmp4_AST_in = null;
		tmp4_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp4_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp4_AST);
		ASTPair __currentAST43 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,28);
		_t = _t.getFirstChild();
		// conditional_expression consumes the whole condition tree, and _t moves past it.
		conditional_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST43;
		_t = __t43;
		_t = _t.getNextSibling();
		where_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = where_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 60 with one or more children of type 62 or 63 ("asc" or "desc" in _tokenNames),
	 * each walked by orderby_item. It uses the same one-or-more loop as from_clause, so a node
	 * with no items throws NoViableAltException.
	 */
	public final void orderby_clause(AST _t) throws RecognitionException {
		
		EjbQLAST orderby_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_clause_AST = null;
		
		AST __t158 = _t;
		EjbQLAST tmp5_AST = null;
		EjbQLAST tmp5_AST_in = null;
		tmp5_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp5_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp5_AST);
		ASTPair __currentAST158 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,60);
		_t = _t.getFirstChild();
		{
		int _cnt160=0;
		_loop160:
		do {
			if (_t==null) _t=ASTNULL;
			// Only ASC and DESC item nodes qualify; a bare path without a direction node ends the
			// loop, or fails it if it is the first child.
			if (((_t.getType()==62)||(_t.getType()==63))) {
				orderby_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				if ( _cnt160>=1 ) { break _loop160; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt160++;
		} while (true);
		}
		currentAST = __currentAST158;
		_t = __t158;
		_t = _t.getNextSibling();
		orderby_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = orderby_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the declaration type: 5 goes to range_variable_declaration and 4 to
	 * collection_member_declaration. The chosen rule's copy becomes this rule's result unchanged.
	 */
	public final void identification_variable_declaration(AST _t) throws RecognitionException {
		
		EjbQLAST identification_variable_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_variable_declaration_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 5:
		{
			range_variable_declaration(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			identification_variable_declaration_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 4:
		{
			collection_member_declaration(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			identification_variable_declaration_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = identification_variable_declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 4 with two children in order: a collection-valued path, then the identification
	 * variable that ranges over it. The variable must already exist in symTab with kind 4; a
	 * missing name or a symbol of another kind raises ExpectedIdentificationVarException with the
	 * node text.
	 */
	public final void collection_member_declaration(AST _t) throws RecognitionException {
		
		EjbQLAST collection_member_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_declaration_AST = null;
		
		AST __t10 = _t;
		EjbQLAST tmp6_AST = null;
		EjbQLAST tmp6_AST_in = null;
		tmp6_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp6_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp6_AST);
		ASTPair __currentAST10 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,4);
		_t = _t.getFirstChild();
		// The order is fixed: the path comes first, then the variable. Swapped children fail,
		// because collection_valued_path_expression requires a DOT node.
		collection_valued_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		identification_variable(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST10;
		_t = __t10;
		_t = _t.getNextSibling();
		collection_member_declaration_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_member_declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 5 with an abstract schema name followed by an identification variable. The
	 * schema name is checked through the symbol already attached to the incoming node, while the
	 * variable is looked up by its text in symTab. Both the input tree and the table must
	 * therefore be prepared before the walk.
	 */
	public final void range_variable_declaration(AST _t) throws RecognitionException {
		
		EjbQLAST range_variable_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST range_variable_declaration_AST = null;
		
		AST __t12 = _t;
		EjbQLAST tmp7_AST = null;
		EjbQLAST tmp7_AST_in = null;
		tmp7_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp7_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp7_AST);
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,5);
		_t = _t.getFirstChild();
		// A node without a schema symbol fails here with ExpectedAbstractSchemaNameException,
		// before match runs.
		abstract_schema_name(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		identification_variable(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST12;
		_t = __t12;
		_t = _t.getNextSibling();
		range_variable_declaration_AST = (EjbQLAST)currentAST.root;
		returnAST = range_variable_declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches a DOT (19) node. Its first child is either an identification variable or a nested
	 * single-valued CMR path, and its second child is a collection-valued CMR field. The Symbol
	 * returned by the first child is discarded, and the last step is checked through the symbol
	 * its node already carries rather than by a scoped lookup. Example: for DOT(DOT(o, customer),
	 * orders), the inner DOT resolves o and then customer as a kind-2 field, and orders must carry
	 * a kind-3 symbol.
	 */
	public final void collection_valued_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST collection_valued_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_valued_path_expression_AST = null;
		
		AST __t23 = _t;
		EjbQLAST tmp8_AST = null;
		EjbQLAST tmp8_AST_in = null;
		tmp8_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp8_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp8_AST);
		ASTPair __currentAST23 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 65:
		{
			identification_variable(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case 19:
		{
			single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The final child names the collection field and is checked by
		// collection_valued_cmr_field.
		collection_valued_cmr_field(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST23;
		_t = __t23;
		_t = _t.getNextSibling();
		collection_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_valued_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Resolves the IDENT node's text in symTab. The symbol must exist and have kind 4; otherwise
	 * ExpectedIdentificationVarException is thrown with the text, whether or not a guessing trial
	 * is running. The method returns that symbol's abstract schema name, which path rules pass as
	 * the scope for the next field lookup. Because the check runs before match, a lookup failure
	 * is reported before any node-type mismatch.
	 */
	public final Symbol  identification_variable(AST _t) throws RecognitionException {
		Symbol absSym;
		
		EjbQLAST identification_variable_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_variable_AST = null;
		EjbQLAST s = null;
		EjbQLAST s_AST = null;
		
		absSym = null;
		String name = _t.getText();
		Symbol sym = symTab.lookupSymbol(name);
		if (sym == null || sym.getKind() != 4)
		{
			throw new ExpectedIdentificationVarException(_t.getText());
		}
		// getAbstractSchemaName gives the schema the variable ranges over; it becomes the scope
		// for the next path step.
		absSym = sym.getAbstractSchemaName();
		
		s = (EjbQLAST)_t;
		EjbQLAST s_AST_in = null;
		s_AST = (EjbQLAST)astFactory.create(s);
		astFactory.addASTChild(currentAST, s_AST);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		// The symbol is attached to the copy only in the real pass, so a guessing trial leaves no
		// annotations on the nodes it builds.
		if (inputState.guessing == 0) {
		s_AST.setSymbol(sym);
		}
		identification_variable_AST = (EjbQLAST)currentAST.root;
		returnAST = identification_variable_AST;
		_retTree = _t;
		return absSym;
	}
	
	/**
	 * Accepts an IDENT only if the incoming node already holds a symbol of kind
	 * Symbol.ABSTRACT_SCHEMA_NAME; symTab is not consulted. Otherwise
	 * ExpectedAbstractSchemaNameException carries the node text.
	 */
	public final void abstract_schema_name(AST _t) throws RecognitionException {
		
		EjbQLAST abstract_schema_name_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST abstract_schema_name_AST = null;
		
		// The incoming node's own symbol decides the outcome, so the tree must be annotated before
		// the walk.
		Symbol sym = ((EjbQLAST)_t).getSymbol();
		if (sym == null || sym.getKind() != Symbol.ABSTRACT_SCHEMA_NAME)
		{
			throw new ExpectedAbstractSchemaNameException(_t.getText());
		}
			EjbQLAST tmp9_AST = null;
			EjbQLAST tmp9_AST_in = null;
			tmp9_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp9_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			match(_t,IDENT);
			_t = _t.getNextSibling();
		abstract_schema_name_AST = (EjbQLAST)currentAST.root;
		returnAST = abstract_schema_name_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches DOT(prefix, field). The prefix is an identification variable or a nested
	 * single-valued CMR path, and the field must be a kind-1 symbol in the prefix's scope. Returns
	 * the field's symbol, whose getType() the typed wrappers test. Example: for DOT(DOT(e,
	 * address), city), the inner DOT resolves e to its schema, looks up address there as kind 2
	 * and returns address's schema, and city is then looked up in that schema as kind 1.
	 */
	public final Symbol  cmp_path_expression(AST _t) throws RecognitionException {
		Symbol sym;
		
		EjbQLAST cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST cmp_path_expression_AST = null;
		
		sym=null;
		AST __t14 = _t;
		EjbQLAST tmp10_AST = null;
		EjbQLAST tmp10_AST_in = null;
		tmp10_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp10_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp10_AST);
		ASTPair __currentAST14 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		// A first child of type 19 is itself a path, so prefixes can nest to any depth; type 65 is
		// a plain variable.
		switch ( _t.getType()) {
		case 65:
		{
			sym=identification_variable(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case 19:
		{
			sym=single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The scope passed to cmp_field is the schema symbol returned by the prefix, so the same
		// field name can resolve differently under different variables.
		sym=cmp_field(_t,sym);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST14;
		_t = __t14;
		_t = _t.getNextSibling();
		cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = cmp_path_expression_AST;
		_retTree = _t;
		return sym;
	}
	
	/**
	 * Has the same shape as cmp_path_expression, but the last step must be a kind-2 field, and the
	 * method returns that field's abstract schema name. A chain such as DOT(DOT(DOT(a, b), c), d)
	 * is resolved innermost first, each level passing its schema to the next. Recursion on type 19
	 * handles any depth.
	 */
	public final Symbol  single_valued_cmr_path_expression(AST _t) throws RecognitionException {
		Symbol sym;
		
		EjbQLAST single_valued_cmr_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_cmr_path_expression_AST = null;
		
		sym = null;
		AST __t17 = _t;
		EjbQLAST tmp11_AST = null;
		EjbQLAST tmp11_AST_in = null;
		tmp11_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp11_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp11_AST);
		ASTPair __currentAST17 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 65:
		{
			sym=identification_variable(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case 19:
		{
			sym=single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The schema returned at this level feeds the caller's next lookup.
		sym=single_valued_cmr_field(_t,sym);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST17;
		_t = __t17;
		_t = _t.getNextSibling();
		single_valued_cmr_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = single_valued_cmr_path_expression_AST;
		_retTree = _t;
		return sym;
	}
	
	/**
	 * Looks up the IDENT text within scope and requires kind 1; otherwise
	 * ExpectedCMPFieldException is thrown, whether or not a trial is running. Returns the field
	 * symbol itself rather than a schema, because a CMP field ends a path.
	 */
	public final Symbol  cmp_field(AST _t,Symbol scope) throws RecognitionException {
		Symbol sym;
		
		EjbQLAST cmp_field_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST cmp_field_AST = null;
		EjbQLAST s = null;
		EjbQLAST s_AST = null;
		
		String name = _t.getText();
		// The lookup is scoped, so a field is found only on the schema the prefix resolved to.
		sym = symTab.lookupSymbol(name, scope);
		if (sym == null || sym.getKind() != 1)
		{
			throw new ExpectedCMPFieldException(_t.getText());
		}
		
		s = (EjbQLAST)_t;
		EjbQLAST s_AST_in = null;
		s_AST = (EjbQLAST)astFactory.create(s);
		astFactory.addASTChild(currentAST, s_AST);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		// The copy is annotated in the real pass only.
		if (inputState.guessing == 0) {
		s_AST.setSymbol(sym);
		}
		cmp_field_AST = (EjbQLAST)currentAST.root;
		returnAST = cmp_field_AST;
		_retTree = _t;
		return sym;
	}
	
	/**
	 * Looks up the text within scope, requires kind 2 and returns the field's abstract schema
	 * name, which becomes the scope for the following step. A symbol of any other kind raises
	 * ExpectedSingleValuedCMRFieldException, even during a trial.
	 */
	public final Symbol  single_valued_cmr_field(AST _t,Symbol scope) throws RecognitionException {
		Symbol absSym;
		
		EjbQLAST single_valued_cmr_field_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_cmr_field_AST = null;
		EjbQLAST s = null;
		EjbQLAST s_AST = null;
		
		absSym = null;
		String name = _t.getText();
		Symbol sym = symTab.lookupSymbol(name, scope);
		if (sym == null || sym.getKind() != 2)
		{
			throw new ExpectedSingleValuedCMRFieldException(_t.getText());
		}
		// The copied node receives the field symbol itself, but the caller receives the target
		// schema.
		absSym = sym.getAbstractSchemaName();
		
		s = (EjbQLAST)_t;
		EjbQLAST s_AST_in = null;
		s_AST = (EjbQLAST)astFactory.create(s);
		astFactory.addASTChild(currentAST, s_AST);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		if (inputState.guessing == 0) {
		s_AST.setSymbol(sym);
		}
		single_valued_cmr_field_AST = (EjbQLAST)currentAST.root;
		returnAST = single_valued_cmr_field_AST;
		_retTree = _t;
		return absSym;
	}
	
	/**
	 * Chooses between a path ending in a CMP field and one ending in a single-valued CMR field;
	 * both start with DOT. It first walks cmp_path_expression in guessing mode. If that trial
	 * raises no RecognitionException, the path is walked again for real as a CMP path; otherwise
	 * it is walked as a CMR path. The return value is therefore either a CMP field symbol or a
	 * schema symbol, and null_comparison_expression uses that difference.
	 */
	public final Symbol  single_valued_path_expression(AST _t) throws RecognitionException {
		Symbol sym;
		
		EjbQLAST single_valued_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_path_expression_AST = null;
		
		sym = null;
		boolean synPredMatched21 = false;
		// The cheap type test guards the trial. Every trial starts from the same node __t21, so
		// the real walk sees the same node the trial saw.
		if (((_t.getType()==19))) {
			AST __t21 = _t;
			synPredMatched21 = true;
			// Raising guessing suppresses symbol annotation and node retyping inside the trial.
			inputState.guessing++;
			try {
				{
				cmp_path_expression(_t);
				_t = _retTree;
				}
			}
			catch (RecognitionException pe) {
				// A RecognitionException from the trial selects the CMR reading instead.
				synPredMatched21 = false;
			}
			// Rewinds to the DOT node so the chosen rule walks it from the start.
			_t = __t21;
inputState.guessing--;
		}
		// The path is walked a second time for real, this time attaching symbols and building the
		// copy that is kept.
		if ( synPredMatched21 ) {
			sym=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			single_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		else if ((_t.getType()==19)) {
			sym=single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			single_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(_t);
		}
		
		returnAST = single_valued_path_expression_AST;
		_retTree = _t;
		return sym;
	}
	
	/**
	 * Accepts an IDENT only when the incoming node already carries a kind-3 symbol; symTab is not
	 * consulted, so annotations must be in place before the walk. Any other node raises
	 * ExpectedCollectionValuedCMRFieldException with the node text.
	 */
	public final void collection_valued_cmr_field(AST _t) throws RecognitionException {
		
		EjbQLAST collection_valued_cmr_field_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_valued_cmr_field_AST = null;
		
		Symbol sym = ((EjbQLAST)_t).getSymbol();
		if (sym == null || sym.getKind() != 3)
		{
			throw new ExpectedCollectionValuedCMRFieldException(_t.getText());
		}
			EjbQLAST tmp12_AST = null;
			EjbQLAST tmp12_AST_in = null;
			tmp12_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp12_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp12_AST);
			match(_t,IDENT);
			_t = _t.getNextSibling();
		collection_valued_cmr_field_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_valued_cmr_field_AST;
		_retTree = _t;
	}
	
	/**
	 * Splits the SELECT operand: aggregate node types go to aggregate_select_expression, and a DOT
	 * path goes to single_valued_path_expression, which decides between a CMP ending and a CMR
	 * ending.
	 */
	public final void select_expression(AST _t) throws RecognitionException {
		
		EjbQLAST select_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 10:
		case 11:
		case 12:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		{
			aggregate_select_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		{
			single_valued_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = select_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks one aggregate node. Types 23 to 26 ("avg", "max", "min", "sum") and 10 to 11
	 * (AVG_DISTINCT, SUM_DISTINCT) take one CMP path child, with no numeric check at this level,
	 * so max over a String field passes. Types 27 ("count") and 12 (COUNT_DISTINCT) also accept an
	 * identification variable, or a path ending in a CMR field.
	 */
	public final void aggregate_select_expression(AST _t) throws RecognitionException {
		
		EjbQLAST aggregate_select_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST aggregate_select_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// The min, max, avg and sum branches share one shape: the aggregate copy becomes the
		// parent of a single CMP path copy.
		case 25:
		{
			AST __t35 = _t;
			EjbQLAST tmp13_AST = null;
			EjbQLAST tmp13_AST_in = null;
			tmp13_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp13_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp13_AST);
			ASTPair __currentAST35 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,25);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST35;
			_t = __t35;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 24:
		{
			AST __t36 = _t;
			EjbQLAST tmp14_AST = null;
			EjbQLAST tmp14_AST_in = null;
			tmp14_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp14_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp14_AST);
			ASTPair __currentAST36 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,24);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST36;
			_t = __t36;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 10:
		{
			AST __t33 = _t;
			EjbQLAST tmp15_AST = null;
			EjbQLAST tmp15_AST_in = null;
			tmp15_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp15_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp15_AST);
			ASTPair __currentAST33 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,10);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST33;
			_t = __t33;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 26:
		{
			AST __t37 = _t;
			EjbQLAST tmp16_AST = null;
			EjbQLAST tmp16_AST_in = null;
			tmp16_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp16_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp16_AST);
			ASTPair __currentAST37 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,26);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST37;
			_t = __t37;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 27:
		{
			AST __t38 = _t;
			EjbQLAST tmp17_AST = null;
			EjbQLAST tmp17_AST_in = null;
			tmp17_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp17_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp17_AST);
			ASTPair __currentAST38 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			{
			// The COUNT forms allow a bare IDENT, and the path may end in either a CMP field or a
			// CMR field through single_valued_path_expression.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 65:
			{
				identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19:
			{
				single_valued_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST38;
			_t = __t38;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 23:
		{
			AST __t32 = _t;
			EjbQLAST tmp18_AST = null;
			EjbQLAST tmp18_AST_in = null;
			tmp18_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp18_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp18_AST);
			ASTPair __currentAST32 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,23);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST32;
			_t = __t32;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 11:
		{
			AST __t34 = _t;
			EjbQLAST tmp19_AST = null;
			EjbQLAST tmp19_AST_in = null;
			tmp19_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp19_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp19_AST);
			ASTPair __currentAST34 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,11);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST34;
			_t = __t34;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 12:
		{
			AST __t31 = _t;
			EjbQLAST tmp20_AST = null;
			EjbQLAST tmp20_AST_in = null;
			tmp20_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp20_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp20_AST);
			ASTPair __currentAST31 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,12);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 65:
			{
				identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19:
			{
				single_valued_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST31;
			_t = __t31;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = aggregate_select_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Type 29 ("or") holds two conditions, each walked recursively through this same rule, so OR
	 * and AND nodes can nest to any depth. Every other listed type goes to conditional_term.
	 * Example: OR(AND(x, y), z) walks OR here, then AND in conditional_term through the first
	 * child's recursion, then x, y and z as simple conditions.
	 */
	public final void conditional_expression(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 29:
		{
			AST __t45 = _t;
			EjbQLAST tmp21_AST = null;
			EjbQLAST tmp21_AST_in = null;
			tmp21_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp21_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp21_AST);
			ASTPair __currentAST45 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,29);
			_t = _t.getFirstChild();
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The second operand of OR; _retTree from the first call has positioned _t on it.
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST45;
			_t = __t45;
			_t = _t.getNextSibling();
			conditional_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// This list holds every type that conditional_term can start with. A type missing from it
		// fails here, even if a lower rule would accept it, so new condition types must be added
		// at every level.
		case 7:
		case 8:
		case 6:
		case 30:
		case 31:
		case 15:
		case 32:
		case 33:
		case 37:
		case 38:
		case 39:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		{
			conditional_term(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = conditional_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles type 30 ("and") with two conditions. Each restarts at conditional_expression, so an
	 * OR may sit under an AND. Other types go to conditional_factor.
	 */
	public final void conditional_term(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_term_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_term_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 30:
		{
			AST __t47 = _t;
			EjbQLAST tmp22_AST = null;
			EjbQLAST tmp22_AST_in = null;
			tmp22_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp22_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp22_AST);
			ASTPair __currentAST47 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,30);
			_t = _t.getFirstChild();
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST47;
			_t = __t47;
			_t = _t.getNextSibling();
			conditional_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 7:
		case 8:
		case 6:
		case 31:
		case 15:
		case 32:
		case 33:
		case 37:
		case 38:
		case 39:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		{
			conditional_factor(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = conditional_term_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles type 31 ("not"), whose single child must be a simple condition reached through
	 * conditional_primary. A NOT directly over AND, OR or another NOT is outside
	 * simple_cond_expression's cases and fails with NoViableAltException.
	 */
	public final void conditional_factor(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_factor_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_factor_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 31:
		{
			AST __t49 = _t;
			EjbQLAST tmp23_AST = null;
			EjbQLAST tmp23_AST_in = null;
			tmp23_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp23_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp23_AST);
			ASTPair __currentAST49 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			conditional_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST49;
			_t = __t49;
			_t = _t.getNextSibling();
			conditional_factor_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 7:
		case 8:
		case 6:
		case 15:
		case 32:
		case 33:
		case 37:
		case 38:
		case 39:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		{
			conditional_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_factor_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = conditional_factor_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes the node to simple_cond_expression and returns its copy unchanged.
	 */
	public final void conditional_primary(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_primary_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_primary_AST = null;
		
		simple_cond_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		conditional_primary_AST = (EjbQLAST)currentAST.root;
		returnAST = conditional_primary_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches on the condition type: 32 BETWEEN, 7 or 39 member tests, 41 to 46 comparisons, 8
	 * or 37 null tests, 33 LIKE, 6 or 38 empty tests, and 15 IN. The negated forms 6, 7 and 8
	 * (NOT_EMPTY, NOT_MEMBER, NOT_NULL) are separate node types rather than NOT wrappers, so each
	 * has its own branch in the rule it reaches.
	 */
	public final void simple_cond_expression(AST _t) throws RecognitionException {
		
		EjbQLAST simple_cond_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST simple_cond_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 32:
		{
			between_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 7:
		case 39:
		{
			collection_member_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// The six comparison operators, 41 EQUAL through 46 NOT_EQUAL in _tokenNames, all go to
		// comparison_expression.
		case 46:
		case 45:
		case 44:
		case 43:
		case 42:
		case 41:
		{
			comparison_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 8:
		case 37:
		{
			null_comparison_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 33:
		{
			like_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 6:
		case 38:
		{
			empty_collection_comparison_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 15:
		{
			in_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = simple_cond_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 32 with exactly three arithmetic expressions as children, walked in order. Each
	 * goes through arithmetic_expression, so a CMP path among them must pass isNumeric; a String
	 * or Timestamp field there raises ExpectedNumericQuantityException.
	 */
	public final void between_expression(AST _t) throws RecognitionException {
		
		EjbQLAST between_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST between_expression_AST = null;
		
		AST __t53 = _t;
		EjbQLAST tmp24_AST = null;
		EjbQLAST tmp24_AST_in = null;
		tmp24_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp24_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp24_AST);
		ASTPair __currentAST53 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,32);
		_t = _t.getFirstChild();
		arithmetic_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		arithmetic_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		arithmetic_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST53;
		_t = __t53;
		_t = _t.getNextSibling();
		between_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = between_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 33 with three children: a String-typed CMP path, a string-literal pattern (type
	 * 34) and an optional escape literal. The path must pass isString, or
	 * ExpectedStringQuantityException is raised.
	 */
	public final void like_expression(AST _t) throws RecognitionException {
		
		EjbQLAST like_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST like_expression_AST = null;
		
		AST __t59 = _t;
		EjbQLAST tmp25_AST = null;
		EjbQLAST tmp25_AST_in = null;
		tmp25_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp25_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp25_AST);
		ASTPair __currentAST59 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,33);
		_t = _t.getFirstChild();
		// The tested value must be a String CMP path; a function or a parameter is not accepted
		// here.
		string_cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		// The pattern comes second and must be a literal node.
		pattern_value(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		// Type 3 means the node has no more children, so no escape literal was given.
		case 3:
		{
			break;
		}
		case 34:
		{
			escape_character(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		currentAST = __currentAST59;
		_t = __t59;
		_t = _t.getNextSibling();
		like_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = like_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches type 15: a String-typed CMP path followed by one or more items. Each item is either
	 * a String-typed input parameter (66) or a string literal (34), and the two may be mixed. For
	 * IN(p, 'a', ?1) the loop takes two items and stops when it sees ASTNULL; with no items at
	 * all, the first pass throws NoViableAltException.
	 */
	public final void in_expression(AST _t) throws RecognitionException {
		
		EjbQLAST in_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST in_expression_AST = null;
		
		AST __t55 = _t;
		EjbQLAST tmp26_AST = null;
		EjbQLAST tmp26_AST_in = null;
		tmp26_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp26_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp26_AST);
		ASTPair __currentAST55 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,15);
		_t = _t.getFirstChild();
		// The tested value must be a String CMP path.
		string_cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		int _cnt57=0;
		_loop57:
		do {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Parameters are type-checked as String, while literals are copied without a check.
			case 66:
			{
				string_input_parameter(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 34:
			{
				EjbQLAST tmp27_AST = null;
				EjbQLAST tmp27_AST_in = null;
				tmp27_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp27_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp27_AST);
				match(_t,34);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				// This is the end of the items; at least one item is required.
				if ( _cnt57>=1 ) { break _loop57; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt57++;
		} while (true);
		}
		currentAST = __currentAST55;
		_t = __t55;
		_t = _t.getNextSibling();
		in_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = in_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles type 37 (IS NULL) and type 8 (NOT_NULL), each over either an input parameter or a
	 * single-valued path. When the path returns a symbol that is an AbstractSchemaNameSymbol, the
	 * copy is retyped to ENTITY_BEAN_NULL or ENTITY_BEAN_NOT_NULL. Otherwise the copy keeps its
	 * original type.
	 */
	public final void null_comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST null_comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST null_comparison_expression_AST = null;
		EjbQLAST nullNode = null;
		EjbQLAST nullNode_AST = null;
		EjbQLAST notNullNode = null;
		EjbQLAST notNullNode_AST = null;
		
		Symbol sym = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 37:
		{
			AST __t62 = _t;
			// nullNode is kept so that the copy made from it can be retyped once the operand is
			// known.
			nullNode = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			EjbQLAST nullNode_AST_in = null;
			nullNode_AST = (EjbQLAST)astFactory.create(nullNode);
			astFactory.addASTChild(currentAST, nullNode_AST);
			ASTPair __currentAST62 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,37);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 66:
			{
				EjbQLAST tmp28_AST = null;
				EjbQLAST tmp28_AST_in = null;
				tmp28_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp28_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp28_AST);
				// A parameter operand is copied without a type check and never triggers retyping.
				match(_t,66);
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				sym=single_valued_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				// Retyping happens only in the real pass; a guessing trial leaves the copy's type
				// as it is.
				if (inputState.guessing==0) {
					if ( sym instanceof AbstractSchemaNameSymbol) 
					{
					nullNode_AST.setType( ENTITY_BEAN_NULL);
					} 
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST62;
			_t = __t62;
			_t = _t.getNextSibling();
			null_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 8:
		{
			AST __t64 = _t;
			notNullNode = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			EjbQLAST notNullNode_AST_in = null;
			notNullNode_AST = (EjbQLAST)astFactory.create(notNullNode);
			astFactory.addASTChild(currentAST, notNullNode_AST);
			ASTPair __currentAST64 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,8);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 66:
			{
				EjbQLAST tmp29_AST = null;
				EjbQLAST tmp29_AST_in = null;
				tmp29_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp29_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp29_AST);
				match(_t,66);
				_t = _t.getNextSibling();
				break;
			}
			case 19:
			{
				sym=single_valued_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				if (inputState.guessing==0) {
					if ( sym instanceof AbstractSchemaNameSymbol) 
					{
					notNullNode_AST.setType( ENTITY_BEAN_NOT_NULL);
					} 
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST64;
			_t = __t64;
			_t = _t.getNextSibling();
			null_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = null_comparison_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Types 6 (NOT_EMPTY) and 38 ("empty") each wrap one collection-valued path, and the copy
	 * keeps the original type.
	 */
	public final void empty_collection_comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST empty_collection_comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST empty_collection_comparison_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 6:
		{
			AST __t68 = _t;
			EjbQLAST tmp30_AST = null;
			EjbQLAST tmp30_AST_in = null;
			tmp30_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp30_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp30_AST);
			ASTPair __currentAST68 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,6);
			_t = _t.getFirstChild();
			collection_valued_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST68;
			_t = __t68;
			_t = _t.getNextSibling();
			empty_collection_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 38:
		{
			AST __t67 = _t;
			EjbQLAST tmp31_AST = null;
			EjbQLAST tmp31_AST_in = null;
			tmp31_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp31_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp31_AST);
			ASTPair __currentAST67 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,38);
			_t = _t.getFirstChild();
			collection_valued_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST67;
			_t = __t67;
			_t = _t.getNextSibling();
			empty_collection_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = empty_collection_comparison_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Types 39 ("member") and 7 (NOT_MEMBER) take a candidate followed by a collection path. The
	 * candidate may be an identification variable, a single-valued CMR path or an input parameter.
	 * The Symbol returned by the first two forms is stored in ignored and not used.
	 */
	public final void collection_member_expression(AST _t) throws RecognitionException {
		
		EjbQLAST collection_member_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_expression_AST = null;
		
		Symbol ignored = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 39:
		{
			AST __t70 = _t;
			EjbQLAST tmp32_AST = null;
			EjbQLAST tmp32_AST_in = null;
			tmp32_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp32_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp32_AST);
			ASTPair __currentAST70 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,39);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 65:
			{
				// Only the lookups and kind checks inside the call matter here.
				ignored=identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19:
			{
				ignored=single_valued_cmr_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 66:
			{
				EjbQLAST tmp33_AST = null;
				EjbQLAST tmp33_AST_in = null;
				tmp33_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp33_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp33_AST);
				// Input parameters are copied as they are, with no type check.
				match(_t,66);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// The collection side comes second, and its last step must carry a kind-3 symbol.
			collection_valued_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST70;
			_t = __t70;
			_t = _t.getNextSibling();
			collection_member_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 7:
		{
			AST __t72 = _t;
			EjbQLAST tmp34_AST = null;
			EjbQLAST tmp34_AST_in = null;
			tmp34_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp34_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp34_AST);
			ASTPair __currentAST72 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,7);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 65:
			{
				ignored=identification_variable(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 19:
			{
				ignored=single_valued_cmr_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 66:
			{
				EjbQLAST tmp35_AST = null;
				EjbQLAST tmp35_AST_in = null;
				tmp35_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp35_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp35_AST);
				match(_t,66);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			collection_valued_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST72;
			_t = __t72;
			_t = _t.getNextSibling();
			collection_member_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = collection_member_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Picks one of five readings for a comparison node, in a fixed order: string, boolean,
	 * datetime, entity, then arithmetic. Each of the first four is a guessing trial that walks
	 * only the operator and its first child as that kind of value. A failed type check there
	 * throws SemanticException, the trial reports false, and the walk restarts at the same node.
	 * The first trial that succeeds hands the node to the matching comparison rule, which walks
	 * both sides and retypes the copy; if none succeeds, the operator branches at the end treat
	 * the node as arithmetic.
	 */
	public final void comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST comparison_expression_AST = null;
		
		boolean synPredMatched82 = false;
		// EQUAL through NOT_EQUAL is the contiguous range 41 to 46 in _tokenNames, which covers
		// all six operators.
		if ((((_t.getType() >= EQUAL) && (_t.getType() <= NOT_EQUAL)))) {
			AST __t82 = _t;
			synPredMatched82 = true;
			// Inside the trial nothing is added to currentAST. Each branch swaps the pair and then
			// restores it, so the local result is untouched when the trial ends.
			inputState.guessing++;
			try {
				{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case EQUAL:
				{
					AST __t76 = _t;
					ASTPair __currentAST76 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,EQUAL);
					_t = _t.getFirstChild();
					string_value(_t);
					_t = _retTree;
					currentAST = __currentAST76;
					_t = __t76;
					_t = _t.getNextSibling();
					break;
				}
				case NOT_EQUAL:
				{
					AST __t81 = _t;
					ASTPair __currentAST81 = currentAST.copy();
					currentAST.root = currentAST.child;
					currentAST.child = null;
					match(_t,NOT_EQUAL);
					_t = _t.getFirstChild();
					string_value(_t);
					_t = _retTree;
					currentAST = __currentAST81;
					_t = __t81;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					if (_t==null) _t=ASTNULL;
					// Ordering operators count as string comparisons only while version.is20()
					// returns false. With it true, GT on a String field skips this reading and
					// also fails the datetime trial. It then ends in the arithmetic GT branch,
					// where arithmetic_cmp_path_expression throws
					// ExpectedNumericQuantityException.
					if (((_t.getType()==GT))&&(!version.is20())) {
						AST __t77 = _t;
						ASTPair __currentAST77 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,GT);
						_t = _t.getFirstChild();
						string_value(_t);
						_t = _retTree;
						currentAST = __currentAST77;
						_t = __t77;
						_t = _t.getNextSibling();
					}
					else if (((_t.getType()==GE))&&(!version.is20())) {
						AST __t78 = _t;
						ASTPair __currentAST78 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,GE);
						_t = _t.getFirstChild();
						string_value(_t);
						_t = _retTree;
						currentAST = __currentAST78;
						_t = __t78;
						_t = _t.getNextSibling();
					}
					else if (((_t.getType()==LT))&&(!version.is20())) {
						AST __t79 = _t;
						ASTPair __currentAST79 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,LT);
						_t = _t.getFirstChild();
						string_value(_t);
						_t = _retTree;
						currentAST = __currentAST79;
						_t = __t79;
						_t = _t.getNextSibling();
					}
					else if (((_t.getType()==LE))&&(!version.is20())) {
						AST __t80 = _t;
						ASTPair __currentAST80 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,LE);
						_t = _t.getFirstChild();
						string_value(_t);
						_t = _retTree;
						currentAST = __currentAST80;
						_t = __t80;
						_t = _t.getNextSibling();
					}
					else {
						throw new NoViableAltException(_t);
					}
					}
				}
				}
				}
			}
			catch (RecognitionException pe) {
				synPredMatched82 = false;
			}
			// Rewinds to the operator node, whichever way the trial ended.
			_t = __t82;
inputState.guessing--;
		}
		// Example: for EQUAL(DOT(o, name), 'x') with name typed java.lang.String, the trial's
		// string_value passes isString. string_comparison then walks both sides and retypes the
		// copy to STRING_EQUAL.
		if ( synPredMatched82 ) {
			string_comparison(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			comparison_expression_AST = (EjbQLAST)currentAST.root;
		}
		else {
			boolean synPredMatched86 = false;
			// Boolean comparisons exist only for EQUAL and NOT_EQUAL, and the trial requires the
			// left side to be a boolean CMP path.
			if (((_t.getType()==EQUAL||_t.getType()==NOT_EQUAL))) {
				AST __t86 = _t;
				synPredMatched86 = true;
				inputState.guessing++;
				try {
					{
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case EQUAL:
					{
						AST __t84 = _t;
						ASTPair __currentAST84 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,EQUAL);
						_t = _t.getFirstChild();
						boolean_value(_t);
						_t = _retTree;
						currentAST = __currentAST84;
						_t = __t84;
						_t = _t.getNextSibling();
						break;
					}
					case NOT_EQUAL:
					{
						AST __t85 = _t;
						ASTPair __currentAST85 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,NOT_EQUAL);
						_t = _t.getFirstChild();
						boolean_value(_t);
						_t = _retTree;
						currentAST = __currentAST85;
						_t = __t85;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					}
				}
				catch (RecognitionException pe) {
					synPredMatched86 = false;
				}
				_t = __t86;
inputState.guessing--;
			}
			if ( synPredMatched86 ) {
				boolean_comparison(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				comparison_expression_AST = (EjbQLAST)currentAST.root;
			}
			else {
				boolean synPredMatched94 = false;
				// Datetime trial: EQUAL, GT, LT and NOT_EQUAL are always tried, while GE and LE
				// are tried only when version.is20() is false. The left side must be a
				// Timestamp-typed CMP path.
				if (((_t.getType() >= EQUAL) && (_t.getType() <= NOT_EQUAL))) {
					AST __t94 = _t;
					synPredMatched94 = true;
					inputState.guessing++;
					try {
						{
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case EQUAL:
						{
							AST __t88 = _t;
							ASTPair __currentAST88 = currentAST.copy();
							currentAST.root = currentAST.child;
							currentAST.child = null;
							match(_t,EQUAL);
							_t = _t.getFirstChild();
							datetime_value(_t);
							_t = _retTree;
							currentAST = __currentAST88;
							_t = __t88;
							_t = _t.getNextSibling();
							break;
						}
						case GT:
						{
							AST __t89 = _t;
							ASTPair __currentAST89 = currentAST.copy();
							currentAST.root = currentAST.child;
							currentAST.child = null;
							match(_t,GT);
							_t = _t.getFirstChild();
							datetime_value(_t);
							_t = _retTree;
							currentAST = __currentAST89;
							_t = __t89;
							_t = _t.getNextSibling();
							break;
						}
						case LT:
						{
							AST __t91 = _t;
							ASTPair __currentAST91 = currentAST.copy();
							currentAST.root = currentAST.child;
							currentAST.child = null;
							match(_t,LT);
							_t = _t.getFirstChild();
							datetime_value(_t);
							_t = _retTree;
							currentAST = __currentAST91;
							_t = __t91;
							_t = _t.getNextSibling();
							break;
						}
						case NOT_EQUAL:
						{
							AST __t93 = _t;
							ASTPair __currentAST93 = currentAST.copy();
							currentAST.root = currentAST.child;
							currentAST.child = null;
							match(_t,NOT_EQUAL);
							_t = _t.getFirstChild();
							datetime_value(_t);
							_t = _retTree;
							currentAST = __currentAST93;
							_t = __t93;
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							if (_t==null) _t=ASTNULL;
							if (((_t.getType()==GE))&&(!version.is20())) {
								AST __t90 = _t;
								ASTPair __currentAST90 = currentAST.copy();
								currentAST.root = currentAST.child;
								currentAST.child = null;
								match(_t,GE);
								_t = _t.getFirstChild();
								datetime_value(_t);
								_t = _retTree;
								currentAST = __currentAST90;
								_t = __t90;
								_t = _t.getNextSibling();
							}
							else if (((_t.getType()==LE))&&(!version.is20())) {
								AST __t92 = _t;
								ASTPair __currentAST92 = currentAST.copy();
								currentAST.root = currentAST.child;
								currentAST.child = null;
								match(_t,LE);
								_t = _t.getFirstChild();
								datetime_value(_t);
								_t = _retTree;
								currentAST = __currentAST92;
								_t = __t92;
								_t = _t.getNextSibling();
							}
							else {
								throw new NoViableAltException(_t);
							}
							}
						}
						}
						}
					}
					catch (RecognitionException pe) {
						synPredMatched94 = false;
					}
					_t = __t94;
inputState.guessing--;
				}
				if ( synPredMatched94 ) {
					datetime_comparison(_t);
					_t = _retTree;
					astFactory.addASTChild(currentAST, returnAST);
					comparison_expression_AST = (EjbQLAST)currentAST.root;
				}
				else {
					boolean synPredMatched98 = false;
					// Entity trial: the left side must be an identification variable, or a
					// single-valued CMR path whose returned symbol has kind ABSTRACT_SCHEMA_NAME.
					if (((_t.getType()==EQUAL||_t.getType()==NOT_EQUAL))) {
						AST __t98 = _t;
						synPredMatched98 = true;
						inputState.guessing++;
						try {
							{
							{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case EQUAL:
							{
								AST __t96 = _t;
								ASTPair __currentAST96 = currentAST.copy();
								currentAST.root = currentAST.child;
								currentAST.child = null;
								match(_t,EQUAL);
								_t = _t.getFirstChild();
								entity_bean_value(_t);
								_t = _retTree;
								currentAST = __currentAST96;
								_t = __t96;
								_t = _t.getNextSibling();
								break;
							}
							case NOT_EQUAL:
							{
								AST __t97 = _t;
								ASTPair __currentAST97 = currentAST.copy();
								currentAST.root = currentAST.child;
								currentAST.child = null;
								match(_t,NOT_EQUAL);
								_t = _t.getFirstChild();
								entity_bean_value(_t);
								_t = _retTree;
								currentAST = __currentAST97;
								_t = __t97;
								_t = _t.getNextSibling();
								break;
							}
							default:
							{
								throw new NoViableAltException(_t);
							}
							}
							}
							}
						}
						catch (RecognitionException pe) {
							synPredMatched98 = false;
						}
						_t = __t98;
inputState.guessing--;
					}
					if ( synPredMatched98 ) {
						entity_bean_comparison(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==EQUAL)) {
						AST __t99 = _t;
						EjbQLAST tmp55_AST = null;
						EjbQLAST tmp55_AST_in = null;
						tmp55_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp55_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp55_AST);
						ASTPair __currentAST99 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,EQUAL);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						// The right side can be any arithmetic expression, including literals and
						// numeric parameters.
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST99;
						_t = __t99;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==NOT_EQUAL)) {
						AST __t100 = _t;
						EjbQLAST tmp56_AST = null;
						EjbQLAST tmp56_AST_in = null;
						tmp56_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp56_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp56_AST);
						ASTPair __currentAST100 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,NOT_EQUAL);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST100;
						_t = __t100;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==GT)) {
						AST __t101 = _t;
						EjbQLAST tmp57_AST = null;
						EjbQLAST tmp57_AST_in = null;
						tmp57_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp57_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp57_AST);
						ASTPair __currentAST101 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,GT);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST101;
						_t = __t101;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==GE)) {
						AST __t102 = _t;
						EjbQLAST tmp58_AST = null;
						EjbQLAST tmp58_AST_in = null;
						tmp58_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp58_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp58_AST);
						ASTPair __currentAST102 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,GE);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST102;
						_t = __t102;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==LT)) {
						AST __t103 = _t;
						EjbQLAST tmp59_AST = null;
						EjbQLAST tmp59_AST_in = null;
						tmp59_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp59_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp59_AST);
						ASTPair __currentAST103 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,LT);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST103;
						_t = __t103;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else if ((_t.getType()==LE)) {
						AST __t104 = _t;
						EjbQLAST tmp60_AST = null;
						EjbQLAST tmp60_AST_in = null;
						tmp60_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
						tmp60_AST_in = (EjbQLAST)_t;
						astFactory.addASTChild(currentAST, tmp60_AST);
						ASTPair __currentAST104 = currentAST.copy();
						currentAST.root = currentAST.child;
						currentAST.child = null;
						match(_t,LE);
						_t = _t.getFirstChild();
						arithmetic_value(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						arithmetic_expression(_t);
						_t = _retTree;
						astFactory.addASTChild(currentAST, returnAST);
						currentAST = __currentAST104;
						_t = __t104;
						_t = _t.getNextSibling();
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else {
						throw new NoViableAltException(_t);
					}
					}
				}
			}
			returnAST = comparison_expression_AST;
			_retTree = _t;
		}
		
	/**
	 * Walks PLUS and MINUS nodes, each with two arithmetic operands, recursing for either side;
	 * any other accepted type passes to arithmetic_term. Example: PLUS(1, STAR(2, 3)) is walked as
	 * PLUS here. Then 1 and the STAR node each go through a fresh arithmetic_expression call, and
	 * the STAR node reaches arithmetic_term.
	 */
	public final void arithmetic_expression(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PLUS:
		{
			AST __t106 = _t;
			EjbQLAST tmp61_AST = null;
			EjbQLAST tmp61_AST_in = null;
			tmp61_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp61_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp61_AST);
			ASTPair __currentAST106 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,PLUS);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST106;
			_t = __t106;
			_t = _t.getNextSibling();
			arithmetic_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case MINUS:
		{
			AST __t107 = _t;
			EjbQLAST tmp62_AST = null;
			EjbQLAST tmp62_AST_in = null;
			tmp62_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp62_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp62_AST);
			ASTPair __currentAST107 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,MINUS);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST107;
			_t = __t107;
			_t = _t.getNextSibling();
			arithmetic_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// The list includes STAR (49) and DIV (50), handled one level down, and UNARY_MINUS (9),
		// handled two levels down.
		case 9:
		case 19:
		case 49:
		case 50:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 66:
		case 67:
		case 68:
		{
			arithmetic_term(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmetic_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks a CMP path and requires its field type to pass isString. In the real pass, a failure
	 * becomes ExpectedStringQuantityException naming the field symbol. During a guessing trial,
	 * the plain SemanticException is rethrown, so the trial in comparison_expression fails without
	 * a query error. The numeric, datetime and boolean wrappers follow the same pattern with their
	 * own test and exception.
	 */
	public final void string_cmp_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST string_cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_cmp_path_expression_AST = null;
		
		Symbol sym=null;
		
		try {      // for error handling
			sym=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// sym.getType() is the field's type name, which the is* helpers compare as a plain
			// string.
			if (!( isString(sym.getType()) ))
			  throw new SemanticException("isString(sym.getType())");
			string_cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedStringQuantityException(sym);
			} else {
			  throw ex;
			}
		}
		returnAST = string_cmp_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts an INPUT_PARAMETER node (66) and checks the type of the symbol read through the copy
	 * i_AST against isString. A failure becomes ExpectedStringQuantityException in the real pass
	 * and is rethrown as SemanticException during a trial.
	 */
	public final void string_input_parameter(AST _t) throws RecognitionException {
		
		EjbQLAST string_input_parameter_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_input_parameter_AST = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		try {
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,66);
			_t = _t.getNextSibling();
			if (!( isString(i_AST.getSymbol().getType()) ))
			  throw new SemanticException("isString(i_AST.getSymbol().getType())");
			string_input_parameter_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedStringQuantityException(i_AST.getSymbol());
			} else {
			  throw ex;
			}
		}
		returnAST = string_input_parameter_AST;
		_retTree = _t;
	}
	
	/**
	 * The LIKE pattern must be a string literal (34); any other node, an input parameter included,
	 * fails in match.
	 */
	public final void pattern_value(AST _t) throws RecognitionException {
		
		EjbQLAST pattern_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST pattern_value_AST = null;
		
			EjbQLAST tmp63_AST = null;
			EjbQLAST tmp63_AST_in = null;
			tmp63_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp63_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			match(_t,34);
			_t = _t.getNextSibling();
		pattern_value_AST = (EjbQLAST)currentAST.root;
		returnAST = pattern_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts a string literal whose text is exactly three characters long, such as 'x'. A
	 * four-character text such as 'xy' raises BadEscapeCharacterException. The length check is
	 * skipped during guessing.
	 */
	public final void escape_character(AST _t) throws RecognitionException {
		
		EjbQLAST escape_character_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST escape_character_AST = null;
		EjbQLAST s = null;
		EjbQLAST s_AST = null;
		
		s = (EjbQLAST)_t;
		EjbQLAST s_AST_in = null;
		s_AST = (EjbQLAST)astFactory.create(s);
		astFactory.addASTChild(currentAST, s_AST);
		match(_t,34);
		_t = _t.getNextSibling();
		
		if (inputState.guessing == 0 && s_AST.getText().length() != 3) {
		throw new BadEscapeCharacterException(s_AST.getText());
		}
		escape_character_AST = (EjbQLAST)currentAST.root;
		returnAST = escape_character_AST;
		_retTree = _t;
	}
	
	/**
	 * Left side of a string comparison: a String-typed CMP path (19), or a string function node of
	 * type 53 or 54 ("concat", "substring"). Literals and parameters are not accepted on the left,
	 * so a trial with one on the left fails with NoViableAltException.
	 */
	public final void string_value(AST _t) throws RecognitionException {
		
		EjbQLAST string_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_value_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			string_cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 53:
		case 54:
		{
			functions_returning_strings(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = string_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks any of the six operators over a string left side and a string_expression right side,
	 * then retypes the copy to the matching STRING_ type; for example, LE becomes STRING_LE.
	 */
	public final void string_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST string_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_comparison_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case EQUAL:
		{
			AST __t108 = _t;
			EjbQLAST tmp64_AST = null;
			EjbQLAST tmp64_AST_in = null;
			tmp64_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp64_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			ASTPair __currentAST108 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// Retypes the local copy while currentAST.root still points at it, and only in the
			// real pass.
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_EQUAL);
			}
			currentAST = __currentAST108;
			_t = __t108;
			_t = _t.getNextSibling();
			// After the restore, the root is the same copy, now retyped.
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NOT_EQUAL:
		{
			AST __t110 = _t;
			EjbQLAST tmp65_AST = null;
			EjbQLAST tmp65_AST_in = null;
			tmp65_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp65_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			ASTPair __currentAST110 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,NOT_EQUAL);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_NOT_EQUAL);
			}
			currentAST = __currentAST110;
			_t = __t110;
			_t = _t.getNextSibling();
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case GT:
		{
			AST __t112 = _t;
			EjbQLAST tmp66_AST = null;
			EjbQLAST tmp66_AST_in = null;
			tmp66_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp66_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp66_AST);
			ASTPair __currentAST112 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,GT);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_GT);
			}
			currentAST = __currentAST112;
			_t = __t112;
			_t = _t.getNextSibling();
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case GE:
		{
			AST __t114 = _t;
			EjbQLAST tmp67_AST = null;
			EjbQLAST tmp67_AST_in = null;
			tmp67_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp67_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp67_AST);
			ASTPair __currentAST114 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,GE);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_GE);
			}
			currentAST = __currentAST114;
			_t = __t114;
			_t = _t.getNextSibling();
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case LT:
		{
			AST __t116 = _t;
			EjbQLAST tmp68_AST = null;
			EjbQLAST tmp68_AST_in = null;
			tmp68_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp68_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp68_AST);
			ASTPair __currentAST116 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LT);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_LT);
			}
			currentAST = __currentAST116;
			_t = __t116;
			_t = _t.getNextSibling();
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case LE:
		{
			AST __t118 = _t;
			EjbQLAST tmp69_AST = null;
			EjbQLAST tmp69_AST_in = null;
			tmp69_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp69_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp69_AST);
			ASTPair __currentAST118 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LE);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			string_comparison_AST = (EjbQLAST)currentAST.root;
			string_comparison_AST.setType(STRING_LE);
			}
			currentAST = __currentAST118;
			_t = __t118;
			_t = _t.getNextSibling();
			string_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = string_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * A boolean left side is always a CMP path that passes isBoolean; there is no function or
	 * literal form.
	 */
	public final void boolean_value(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_value_AST = null;
		
		boolean_cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		boolean_value_AST = (EjbQLAST)currentAST.root;
		returnAST = boolean_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles EQUAL and NOT_EQUAL only, retyping the copy to BOOLEAN_EQUAL or BOOLEAN_NOT_EQUAL in
	 * the real pass.
	 */
	public final void boolean_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_comparison_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case EQUAL:
		{
			AST __t122 = _t;
			EjbQLAST tmp70_AST = null;
			EjbQLAST tmp70_AST_in = null;
			tmp70_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp70_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp70_AST);
			ASTPair __currentAST122 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			boolean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The right side may be a boolean parameter, TRUE, FALSE or another boolean path.
			boolean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			boolean_comparison_AST = (EjbQLAST)currentAST.root;
			boolean_comparison_AST.setType(BOOLEAN_EQUAL);
			}
			currentAST = __currentAST122;
			_t = __t122;
			_t = _t.getNextSibling();
			boolean_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NOT_EQUAL:
		{
			AST __t123 = _t;
			EjbQLAST tmp71_AST = null;
			EjbQLAST tmp71_AST_in = null;
			tmp71_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp71_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp71_AST);
			ASTPair __currentAST123 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,NOT_EQUAL);
			_t = _t.getFirstChild();
			boolean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			boolean_comparison_AST = (EjbQLAST)currentAST.root;
			boolean_comparison_AST.setType(BOOLEAN_NOT_EQUAL);
			}
			currentAST = __currentAST123;
			_t = __t123;
			_t = _t.getNextSibling();
			boolean_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = boolean_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Datetime left side: a CMP path whose type is java.sql.Timestamp.
	 */
	public final void datetime_value(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_value_AST = null;
		
		datetime_cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		datetime_value_AST = (EjbQLAST)currentAST.root;
		returnAST = datetime_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks all six operators over datetime operands and retypes the copy; for example, GT becomes
	 * DATETIME_GT. In the NOT_EQUAL branch the retype comes after the saved pair is restored. That
	 * pair's root is the same copy, so the effect matches the other branches.
	 */
	public final void datetime_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_comparison_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case EQUAL:
		{
			AST __t125 = _t;
			EjbQLAST tmp72_AST = null;
			EjbQLAST tmp72_AST_in = null;
			tmp72_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp72_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp72_AST);
			ASTPair __currentAST125 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The right side may be a Timestamp parameter or another Timestamp path.
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_EQUAL);
			}
			currentAST = __currentAST125;
			_t = __t125;
			_t = _t.getNextSibling();
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NOT_EQUAL:
		{
			AST __t126 = _t;
			EjbQLAST tmp73_AST = null;
			EjbQLAST tmp73_AST_in = null;
			tmp73_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp73_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp73_AST);
			ASTPair __currentAST126 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,NOT_EQUAL);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST126;
			_t = __t126;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_NOT_EQUAL);
			}
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case GT:
		{
			AST __t127 = _t;
			EjbQLAST tmp74_AST = null;
			EjbQLAST tmp74_AST_in = null;
			tmp74_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp74_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp74_AST);
			ASTPair __currentAST127 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,GT);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_GT);
			}
			currentAST = __currentAST127;
			_t = __t127;
			_t = _t.getNextSibling();
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case GE:
		{
			AST __t129 = _t;
			EjbQLAST tmp75_AST = null;
			EjbQLAST tmp75_AST_in = null;
			tmp75_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp75_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp75_AST);
			ASTPair __currentAST129 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,GE);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_GE);
			}
			currentAST = __currentAST129;
			_t = __t129;
			_t = _t.getNextSibling();
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case LT:
		{
			AST __t131 = _t;
			EjbQLAST tmp76_AST = null;
			EjbQLAST tmp76_AST_in = null;
			tmp76_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp76_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp76_AST);
			ASTPair __currentAST131 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LT);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_LT);
			}
			currentAST = __currentAST131;
			_t = __t131;
			_t = _t.getNextSibling();
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case LE:
		{
			AST __t133 = _t;
			EjbQLAST tmp77_AST = null;
			EjbQLAST tmp77_AST_in = null;
			tmp77_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp77_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp77_AST);
			ASTPair __currentAST133 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,LE);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			datetime_comparison_AST.setType(DATETIME_LE);
			}
			currentAST = __currentAST133;
			_t = __t133;
			_t = _t.getNextSibling();
			datetime_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = datetime_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Entity operand: a DOT path (19) ending in a single-valued CMR field whose returned symbol
	 * has kind ABSTRACT_SCHEMA_NAME, or an identification variable (65).
	 */
	public final void entity_bean_value(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_value_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			entity_bean_single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 65:
		{
			identification_variable(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = entity_bean_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles EQUAL and NOT_EQUAL over entities, retyping the copy to ENTITY_BEAN_EQUAL or
	 * ENTITY_BEAN_NOT_EQUAL in the real pass.
	 */
	public final void entity_bean_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_comparison_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case EQUAL:
		{
			AST __t135 = _t;
			EjbQLAST tmp78_AST = null;
			EjbQLAST tmp78_AST_in = null;
			tmp78_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp78_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp78_AST);
			ASTPair __currentAST135 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			entity_bean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// The right side also admits an input parameter, which the left side does not.
			entity_bean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			entity_bean_comparison_AST = (EjbQLAST)currentAST.root;
			entity_bean_comparison_AST.setType(ENTITY_BEAN_EQUAL);
			}
			currentAST = __currentAST135;
			_t = __t135;
			_t = _t.getNextSibling();
			entity_bean_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NOT_EQUAL:
		{
			AST __t136 = _t;
			EjbQLAST tmp79_AST = null;
			EjbQLAST tmp79_AST_in = null;
			tmp79_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp79_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp79_AST);
			ASTPair __currentAST136 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,NOT_EQUAL);
			_t = _t.getFirstChild();
			entity_bean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
			entity_bean_comparison_AST = (EjbQLAST)currentAST.root;
			entity_bean_comparison_AST.setType(ENTITY_BEAN_NOT_EQUAL);
			}
			currentAST = __currentAST136;
			_t = __t136;
			_t = _t.getNextSibling();
			entity_bean_comparison_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = entity_bean_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Left side of an arithmetic comparison: a numeric function (55 to 59) or a numeric CMP path.
	 * Literals, parameters, unary minus and nested arithmetic operators are not accepted here.
	 */
	public final void arithmetic_value(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_value_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		{
			functions_returning_numerics(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		{
			arithmetic_cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmetic_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Right side of string comparisons and argument of string functions: a String-typed input
	 * parameter, or, through string_primary, a CMP path, a literal or a string function.
	 */
	public final void string_expression(AST _t) throws RecognitionException {
		
		EjbQLAST string_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 66:
		{
			// Parameters are handled only here, because string_primary does not list type 66.
			string_input_parameter(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 53:
		case 19:
		case 34:
		case 54:
		{
			string_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = string_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Right side of a boolean comparison: a boolean parameter, a literal of type 51 or 52 ("true"
	 * or "false" in _tokenNames), or a boolean CMP path.
	 */
	public final void boolean_expression(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 66:
		{
			boolean_input_parameter(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// TRUE and FALSE literal nodes are copied as they are.
		case 51:
		{
			EjbQLAST tmp80_AST = null;
			EjbQLAST tmp80_AST_in = null;
			tmp80_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp80_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp80_AST);
			match(_t,51);
			_t = _t.getNextSibling();
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 52:
		{
			EjbQLAST tmp81_AST = null;
			EjbQLAST tmp81_AST_in = null;
			tmp81_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp81_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp81_AST);
			match(_t,52);
			_t = _t.getNextSibling();
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		{
			boolean_cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = boolean_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Right side of a datetime comparison: a Timestamp-typed input parameter or another Timestamp
	 * CMP path. There is no datetime literal form.
	 */
	public final void datetime_expression(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_expression_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 66:
		{
			datetime_input_parameter(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		{
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = datetime_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Right side of an entity comparison: an entity value, or any input parameter, whose type is
	 * not checked. In the real pass, a node of any other type is reported as
	 * ExpectedEntityBeanException built from that node, which is ASTNULL when the operand is
	 * missing. During a trial, the NoViableAltException passes through unchanged.
	 */
	public final void entity_bean_expression(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_expression_AST = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 19:
			case 65:
			{
				entity_bean_value(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				entity_bean_expression_AST = (EjbQLAST)currentAST.root;
				break;
			}
			case 66:
			{
				EjbQLAST tmp82_AST = null;
				EjbQLAST tmp82_AST_in = null;
				tmp82_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp82_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp82_AST);
				match(_t,66);
				_t = _t.getNextSibling();
				entity_bean_expression_AST = (EjbQLAST)currentAST.root;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
		}
		catch (NoViableAltException ex) {
			if(inputState.guessing==0) {
				throw new ExpectedEntityBeanException(_t);
			} else {
			  throw ex;
			}
		}
		returnAST = entity_bean_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Numeric counterpart of string_cmp_path_expression: the CMP field's type must pass isNumeric,
	 * for example "int" or "java.lang.Double". A failure raises ExpectedNumericQuantityException
	 * in the real pass.
	 */
	public final void arithmetic_cmp_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_cmp_path_expression_AST = null;
		
		Symbol sym=null;
		
		try {      // for error handling
			sym=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if (!( isNumeric(sym.getType()) ))
			  throw new SemanticException("isNumeric(sym.getType())");
			arithmetic_cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedNumericQuantityException(sym);
			} else {
			  throw ex;
			}
		}
		returnAST = arithmetic_cmp_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks the numeric functions by node type. Type 55 ("length") takes one string expression.
	 * Type 56 ("locate") takes two string expressions and an optional arithmetic expression. Types
	 * 57 and 58 ("abs", "sqrt") take one arithmetic expression, and type 59 ("mod") takes two. The
	 * called rules enforce the argument kinds.
	 */
	public final void functions_returning_numerics(AST _t) throws RecognitionException {
		
		EjbQLAST functions_returning_numerics_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_numerics_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 55:
		{
			AST __t153 = _t;
			EjbQLAST tmp83_AST = null;
			EjbQLAST tmp83_AST_in = null;
			tmp83_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp83_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp83_AST);
			ASTPair __currentAST153 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,55);
			_t = _t.getFirstChild();
			// The single argument is a string expression, so a string literal or a String
			// parameter is allowed.
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST153;
			_t = __t153;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 56:
		{
			AST __t154 = _t;
			EjbQLAST tmp84_AST = null;
			EjbQLAST tmp84_AST_in = null;
			tmp84_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp84_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp84_AST);
			ASTPair __currentAST154 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,56);
			_t = _t.getFirstChild();
			// LOCATE's first two arguments.
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 means only the two string arguments were given; the listed types start an
			// arithmetic expression.
			case 3:
			{
				break;
			}
			case 9:
			case 19:
			case 47:
			case 48:
			case 49:
			case 50:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 66:
			case 67:
			case 68:
			{
				arithmetic_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST154;
			_t = __t154;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 57:
		{
			AST __t155 = _t;
			EjbQLAST tmp85_AST = null;
			EjbQLAST tmp85_AST_in = null;
			tmp85_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp85_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp85_AST);
			ASTPair __currentAST155 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,57);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST155;
			_t = __t155;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 58:
		{
			AST __t156 = _t;
			EjbQLAST tmp86_AST = null;
			EjbQLAST tmp86_AST_in = null;
			tmp86_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp86_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp86_AST);
			ASTPair __currentAST156 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,58);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST156;
			_t = __t156;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 59:
		{
			AST __t157 = _t;
			EjbQLAST tmp87_AST = null;
			EjbQLAST tmp87_AST_in = null;
			tmp87_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp87_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp87_AST);
			ASTPair __currentAST157 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,59);
			_t = _t.getFirstChild();
			// MOD's two operands, each a full arithmetic expression.
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST157;
			_t = __t157;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = functions_returning_numerics_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles STAR and DIV nodes, each with two arithmetic operands. Each operand recurses back to
	 * arithmetic_expression, so PLUS or MINUS may sit inside a product. Other types continue to
	 * arithmetic_factor.
	 */
	public final void arithmetic_term(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_term_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_term_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case STAR:
		{
			AST __t129 = _t;
			EjbQLAST tmp88_AST = null;
			EjbQLAST tmp88_AST_in = null;
			tmp88_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp88_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp88_AST);
			ASTPair __currentAST129 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,STAR);
			_t = _t.getFirstChild();
			// Both sides restart at arithmetic_expression.
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST129;
			_t = __t129;
			_t = _t.getNextSibling();
			arithmetic_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case DIV:
		{
			AST __t130 = _t;
			EjbQLAST tmp89_AST = null;
			EjbQLAST tmp89_AST_in = null;
			tmp89_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp89_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp89_AST);
			ASTPair __currentAST130 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,DIV);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST130;
			_t = __t130;
			_t = _t.getNextSibling();
			arithmetic_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 9:
		case 19:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 66:
		case 67:
		case 68:
		{
			arithmetic_factor(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmetic_term_AST;
		_retTree = _t;
	}
	
	/**
	 * UNARY_MINUS wraps exactly one arithmetic_primary, so a negated sum such as
	 * UNARY_MINUS(PLUS(a, b)) throws NoViableAltException from arithmetic_primary. Other types go
	 * straight to arithmetic_primary.
	 */
	public final void arithmetic_factor(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_factor_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_factor_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case UNARY_MINUS:
		{
			AST __t132 = _t;
			EjbQLAST tmp90_AST = null;
			EjbQLAST tmp90_AST_in = null;
			tmp90_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp90_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp90_AST);
			ASTPair __currentAST132 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNARY_MINUS);
			_t = _t.getFirstChild();
			// Exactly one operand sits under unary minus.
			arithmetic_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST132;
			_t = __t132;
			_t = _t.getNextSibling();
			arithmetic_factor_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 66:
		case 67:
		case 68:
		{
			arithmetic_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_factor_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmetic_factor_AST;
		_retTree = _t;
	}
	
	/**
	 * Leaf level of arithmetic: numeric literals (NUM_INT, NUM_FLOAT), numeric functions, numeric
	 * CMP paths and numeric input parameters.
	 */
	public final void arithmetic_primary(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_primary_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_primary_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case NUM_INT:
		case NUM_FLOAT:
		{
			literal(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		{
			functions_returning_numerics(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 19:
		{
			arithmetic_cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			arithmetic_input_parameter(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = arithmetic_primary_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies an integer or floating-point literal node; its text is not parsed or range-checked
	 * here.
	 */
	public final void literal(AST _t) throws RecognitionException {
		
		EjbQLAST literal_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST literal_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case NUM_INT:
		{
			EjbQLAST tmp91_AST = null;
			EjbQLAST tmp91_AST_in = null;
			tmp91_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp91_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp91_AST);
			match(_t,NUM_INT);
			_t = _t.getNextSibling();
			literal_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NUM_FLOAT:
		{
			EjbQLAST tmp92_AST = null;
			EjbQLAST tmp92_AST_in = null;
			tmp92_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp92_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp92_AST);
			match(_t,NUM_FLOAT);
			_t = _t.getNextSibling();
			literal_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = literal_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts an input parameter whose symbol type passes isNumeric. A failure raises
	 * ExpectedNumericQuantityException with that symbol in the real pass and is rethrown as
	 * SemanticException during a trial.
	 */
	public final void arithmetic_input_parameter(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_input_parameter_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_input_parameter_AST = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		try {
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,66);
			_t = _t.getNextSibling();
			if (!( isNumeric(i_AST.getSymbol().getType()) ))
			  throw new SemanticException("isNumeric(i_AST.getSymbol().getType())");
			arithmetic_input_parameter_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedNumericQuantityException(i_AST.getSymbol());
			} else {
			  throw ex;
			}
		}
		returnAST = arithmetic_input_parameter_AST;
		_retTree = _t;
	}
	
	/**
	 * Type 53 ("concat") takes two string expressions. Type 54 ("substring") takes a string
	 * expression followed by two arithmetic expressions.
	 */
	public final void functions_returning_strings(AST _t) throws RecognitionException {
		
		EjbQLAST functions_returning_strings_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_strings_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 53:
		{
			AST __t149 = _t;
			EjbQLAST tmp95_AST = null;
			EjbQLAST tmp95_AST_in = null;
			tmp95_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp95_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp95_AST);
			ASTPair __currentAST149 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,53);
			_t = _t.getFirstChild();
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST149;
			_t = __t149;
			_t = _t.getNextSibling();
			functions_returning_strings_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 54:
		{
			AST __t150 = _t;
			EjbQLAST tmp96_AST = null;
			EjbQLAST tmp96_AST_in = null;
			tmp96_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp96_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp96_AST);
			ASTPair __currentAST150 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,54);
			_t = _t.getFirstChild();
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// SUBSTRING's two numeric arguments; a CMP path among them must pass isNumeric.
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST150;
			_t = __t150;
			_t = _t.getNextSibling();
			functions_returning_strings_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = functions_returning_strings_AST;
		_retTree = _t;
	}
	
	/**
	 * String operand other than a parameter: a String-typed CMP path, a string literal (34) or a
	 * string function.
	 */
	public final void string_primary(AST _t) throws RecognitionException {
		
		EjbQLAST string_primary_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_primary_AST = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			string_cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 34:
		{
			EjbQLAST tmp97_AST = null;
			EjbQLAST tmp97_AST_in = null;
			tmp97_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp97_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp97_AST);
			match(_t,34);
			_t = _t.getNextSibling();
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 53:
		case 54:
		{
			functions_returning_strings(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = string_primary_AST;
		_retTree = _t;
	}
	
	/**
	 * CMP path whose field type must be java.sql.Timestamp; a failure raises
	 * ExpectedDatetimeQuantityException in the real pass. During comparison_expression's datetime
	 * trial, the SemanticException is rethrown instead, which is how a non-Timestamp left side
	 * rules out the datetime reading.
	 */
	public final void datetime_cmp_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_cmp_path_expression_AST = null;
		
		Symbol sym=null;
		
		try {      // for error handling
			sym=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if (!( isDatetime(sym.getType()) ))
			  throw new SemanticException("isDatetime(sym.getType())");
			datetime_cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedDatetimeQuantityException(sym);
			} else {
			  throw ex;
			}
		}
		returnAST = datetime_cmp_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Input parameter whose symbol type must be java.sql.Timestamp; a failure is reported as
	 * ExpectedDatetimeQuantityException in the real pass.
	 */
	public final void datetime_input_parameter(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_input_parameter_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_input_parameter_AST = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		try {
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,66);
			_t = _t.getNextSibling();
			if (!( isDatetime(i_AST.getSymbol().getType()) ))
			  throw new SemanticException("isDatetime(i_AST.getSymbol().getType())");
			datetime_input_parameter_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedDatetimeQuantityException(i_AST.getSymbol());
			} else {
			  throw ex;
			}
		}
		returnAST = datetime_input_parameter_AST;
		_retTree = _t;
	}
	
	/**
	 * CMP path whose type passes isBoolean, such as "boolean" or "java.lang.Boolean". During the
	 * boolean trial of comparison_expression, a non-boolean field makes the trial fail.
	 */
	public final void boolean_cmp_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_cmp_path_expression_AST = null;
		
		Symbol sym=null;
		
		try {      // for error handling
			sym=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			if (!( isBoolean(sym.getType()) ))
			  throw new SemanticException("isBoolean(sym.getType())");
			boolean_cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedBooleanQuantityException(sym);
			} else {
			  throw ex;
			}
		}
		returnAST = boolean_cmp_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Input parameter whose symbol type passes isBoolean; a failure raises
	 * ExpectedBooleanQuantityException in the real pass.
	 */
	public final void boolean_input_parameter(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_input_parameter_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_input_parameter_AST = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		try {
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,66);
			_t = _t.getNextSibling();
			if (!( isBoolean(i_AST.getSymbol().getType()) ))
			  throw new SemanticException("isBoolean(i_AST.getSymbol().getType())");
			boolean_input_parameter_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedBooleanQuantityException(i_AST.getSymbol());
			} else {
			  throw ex;
			}
		}
		returnAST = boolean_input_parameter_AST;
		_retTree = _t;
	}
	
	/**
	 * Walks a single-valued CMR path and requires the schema symbol it returns to have kind
	 * Symbol.ABSTRACT_SCHEMA_NAME. A path ending in a CMP field fails earlier, inside
	 * single_valued_cmr_field, with ExpectedSingleValuedCMRFieldException.
	 */
	public final void entity_bean_single_valued_cmr_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_single_valued_cmr_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_single_valued_cmr_path_expression_AST = null;
		
		Symbol sym=null;
		
		try {      // for error handling
			sym=single_valued_cmr_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			// This checks the schema returned by the last CMR step, not the CMR field symbol that
			// was attached to the copy.
			if (!( sym.getKind() == Symbol.ABSTRACT_SCHEMA_NAME))
			  throw new SemanticException("sym.getKind() == Symbol.ABSTRACT_SCHEMA_NAME");
			entity_bean_single_valued_cmr_path_expression_AST = (EjbQLAST)currentAST.root;
		}
		catch (SemanticException ex) {
			if (inputState.guessing==0) {
				throw new ExpectedEntityBeanException(sym);
			} else {
			  throw ex;
			}
		}
		returnAST = entity_bean_single_valued_cmr_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Types 62 and 63 (ASC and DESC) each wrap one CMP path of any field type. The copy keeps the
	 * direction as its node type.
	 */
	public final void orderby_item(AST _t) throws RecognitionException {
		
		EjbQLAST orderby_item_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_item_AST = null;
		
		Symbol ignored;
		
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 62:
		{
			AST __t162 = _t;
			EjbQLAST tmp98_AST = null;
			EjbQLAST tmp98_AST_in = null;
			tmp98_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp98_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp98_AST);
			ASTPair __currentAST162 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,62);
			_t = _t.getFirstChild();
			// The returned symbol is discarded; only the name resolution and the kind check
			// matter.
			ignored=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST162;
			_t = __t162;
			_t = _t.getNextSibling();
			orderby_item_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 63:
		{
			AST __t163 = _t;
			EjbQLAST tmp99_AST = null;
			EjbQLAST tmp99_AST_in = null;
			tmp99_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp99_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp99_AST);
			ASTPair __currentAST163 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,63);
			_t = _t.getFirstChild();
			ignored=cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST163;
			_t = __t163;
			_t = _t.getNextSibling();
			orderby_item_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = orderby_item_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type: entry 41 is EQUAL and entry 65 is IDENT, which is how the numeric
	 * case labels in this class line up with names. Entries written with inner quotes are keyword
	 * tokens, and their printed names include those quotes.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"COLLECTION_MEMBER_DECLARATION",
		"RANGE_VARIABLE_DECLARATION",
		"NOT_EMPTY",
		"NOT_MEMBER",
		"NOT_NULL",
		"UNARY_MINUS",
		"AVG_DISTINCT",
		"SUM_DISTINCT",
		"COUNT_DISTINCT",
		"\"from\"",
		"COMMA",
		"\"in\"",
		"LPAREN",
		"RPAREN",
		"\"as\"",
		"DOT",
		"\"select\"",
		"\"distinct\"",
		"\"object\"",
		"\"avg\"",
		"\"max\"",
		"\"min\"",
		"\"sum\"",
		"\"count\"",
		"\"where\"",
		"\"or\"",
		"\"and\"",
		"\"not\"",
		"\"between\"",
		"\"like\"",
		"STRING_LITERAL",
		"\"escape\"",
		"\"is\"",
		"\"null\"",
		"\"empty\"",
		"\"member\"",
		"\"of\"",
		"EQUAL",
		"GT",
		"GE",
		"LT",
		"LE",
		"NOT_EQUAL",
		"PLUS",
		"MINUS",
		"STAR",
		"DIV",
		"\"true\"",
		"\"false\"",
		"\"concat\"",
		"\"substring\"",
		"\"length\"",
		"\"locate\"",
		"\"abs\"",
		"\"sqrt\"",
		"\"mod\"",
		"\"order\"",
		"\"by\"",
		"\"asc\"",
		"\"desc\"",
		"\"unknown\"",
		"IDENT",
		"INPUT_PARAMETER",
		"NUM_INT",
		"NUM_FLOAT",
		"LNOT",
		"WS",
		"NEWLINE",
		"HEX_DIGIT",
		"EXPONENT",
		"FLOAT_SUFFIX",
		"STRING_EQUAL",
		"STRING_GT",
		"STRING_GE",
		"STRING_LT",
		"STRING_LE",
		"STRING_NOT_EQUAL",
		"BOOLEAN_EQUAL",
		"BOOLEAN_NOT_EQUAL",
		"DATETIME_EQUAL",
		"DATETIME_GT",
		"DATETIME_GE",
		"DATETIME_LT",
		"DATETIME_LE",
		"DATETIME_NOT_EQUAL",
		"ENTITY_BEAN_EQUAL",
		"ENTITY_BEAN_NOT_EQUAL",
		"EXISTS",
		"NOT_EXISTS",
		"ENTITY_BEAN_NULL",
		"ENTITY_BEAN_NOT_NULL",
		"IN_SELECT",
		"SELECT_ALL"
	};
	
	}
