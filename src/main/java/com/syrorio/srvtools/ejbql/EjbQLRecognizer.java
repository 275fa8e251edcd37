/*
 * Parses an EJB QL query from an ANTLR token stream into an EjbQLAST tree, resolving names against
 * a SymbolTable as it goes. ejbql() is the entry point: it runs the select and from rules, then
 * the optional where and order-by rules, and links their subtrees into one sibling list headed by
 * the from clause. Each rule builds its subtree in a local ASTPair and passes it up through the
 * inherited returnAST field, so a caller has to read returnAST straight after each call, before
 * calling another rule. Declarations in the from clause add identification variables to symTab,
 * and later path, schema-name and parameter rules look names up there and attach the found Symbol
 * to the node. When two tokens of lookahead cannot decide, an alternative is first tried in
 * guessing mode and rewound, and symbol actions, tree rewrites and warnings run only when not
 * guessing.
 */
package com.syrorio.srvtools.ejbql;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import com.syrorio.srvtools.deploy.AgoDeployer;

/**
 * Each numeric token type that the rules test equals the index of its name in _tokenNames, for
 * example 28 for "where", 19 for DOT and 65 for IDENT, which is how the case labels below can be
 * read.
 */
public class EjbQLRecognizer extends LLkParser
       implements EjbQLTokenTypes
 {

	/**
	 * Read and written by the declaration, path, schema-name and parameter rules whenever
	 * inputState.guessing is 0, so it has to be set through setSymbolTable before ejbql() is
	 * called. Input parameters must already be registered in it, because input_parameter only
	 * looks them up and never adds them.
	 */
	SymbolTable symTab = null;
	/**
	 * Read by the predictions. When is20() returns true, ORDER BY, aggregate selects, input
	 * parameters inside IN and on the left of IS NULL, the >, >=, <, <= string operators, >= and
	 * <= on date values, and MOD are all rejected, while keywords_21 tokens become usable as
	 * identification variable names.
	 */
	EjbQLVersion version = new EjbQLVersion();
	/**
	 * Used only to report a keywords_21 token accepted as a declared variable name; the two
	 * declaration rules are the only callers that pass warn as true, so no other path reaches it.
	 */
	AgoDeployer deployer = null;
	
	public void setSymbolTable(SymbolTable symTable) {
		this.symTab = symTable;
	}
	
	public void setVersion(EjbQLVersion ver) {
		this.version = ver;
	}
	
	public void setDeployer(AgoDeployer depl) {
		this.deployer = depl;
	}



/**
 * The class map is built before the ASTFactory because the factory constructor receives that map;
 * tokenNames is set so error messages can show token names rather than numbers.
 */
protected EjbQLRecognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

/**
 * Uses two tokens of lookahead, the depth that the LA(1) and LA(2) tests in the rules rely on.
 */
public EjbQLRecognizer(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

/**
 * Same setup as the TokenBuffer constructor, but the tokens are read from a lexer that the
 * superclass wraps.
 */
protected EjbQLRecognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public EjbQLRecognizer(TokenStream lexer) {
  this(lexer,2);
}

/**
 * Takes its input from a shared state object instead of its own buffer; lookahead is again fixed
 * at 2.
 */
public EjbQLRecognizer(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * Expects a select clause, a from clause, an optional where clause, an optional order by
	 * clause and then end of input. The value left in returnAST is a sibling list rather than a
	 * single tree: for "SELECT OBJECT(e) FROM Emp e WHERE e.age > 30" it is the FROM node, whose
	 * next sibling is the SELECT node, whose next sibling is the WHERE node. The select clause is
	 * parsed before any variable is declared, and its rules perform no symbol lookups, so only the
	 * where and order by parts have their names resolved against the variables from the from
	 * clause.
	 */
	public final void ejbql() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST ejbql_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST f_AST = null;
		EjbQLAST w_AST = null;
		EjbQLAST o_AST = null;
		
			/*
			 *	Keep track of the end of the section of the tree that we're currently adjusting
			 */
			EjbQLAST end = null;
		
		
		// select_clause registers nothing and looks nothing up, which is why it can run before the
		// from clause declares the variables it names.
		select_clause();
		s_AST = (EjbQLAST)returnAST;
		from_clause();
		f_AST = (EjbQLAST)returnAST;
		if ( inputState.guessing==0 ) {
			// ASTFactory.make with a null first entry returns the first non-null child, here
			// f_AST, and links s_AST after it as its sibling, so the list starts with FROM even
			// though SELECT was parsed first; end is then the last node of that list.
			ejbql_AST = (EjbQLAST)currentAST.root;
			
			
				// [null, from, select]
					ejbql_AST = (EjbQLAST)astFactory.make((new ASTArray(3)).add(null).add(f_AST).add(s_AST));
				
				// Attach the select statement and the from statement as siblings
				end = s_AST;
			
			// currentAST is reset to the new list so returnAST at the end refers to its head; the
			// later clauses are linked through end instead of through currentAST.
			currentAST.root = ejbql_AST;
			currentAST.child = ejbql_AST!=null &&ejbql_AST.getFirstChild()!=null ?
				ejbql_AST.getFirstChild() : ejbql_AST;
			currentAST.advanceChildToEnd();
		}
		{
		// Token 28, "where", opens the optional where clause; EOF (1) or "order" (60) means there
		// is none, and any other token is a syntax error at this point.
		switch ( LA(1)) {
		case 28:
		{
			where_clause();
			w_AST = (EjbQLAST)returnAST;
			// end is null while guessing because the list above is only built when not guessing,
			// so the linking has to stay inside this check.
			if ( inputState.guessing==0 ) {
				
				// Chain the where clause after the last clause
				end.setNextSibling(w_AST);
				// end moves to the where node so that an order by clause is linked after it rather
				// than replacing it as the select node's sibling.
				end = w_AST;
				
			}
			break;
		}
		case 1:
		case 60:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		{
		// ORDER BY is accepted only while version.is20() is false. With is20() true, an input that
		// continues with "order" matches neither branch, since only EOF remains valid, and
		// NoViableAltException is thrown.
		if ((LA(1)==60) && (!version.is20())) {
			orderby_clause();
			o_AST = (EjbQLAST)returnAST;
			if ( inputState.guessing==0 ) {
				
				// Chain the order by clause after the last clause
				end.setNextSibling(o_AST);
				
			}
		}
		else if ((LA(1)==1)) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		// The whole input must be consumed; any token left after the last clause fails this match.
		match(Token.EOF_TYPE);
		returnAST = ejbql_AST;
	}
	
	/**
	 * With "SELECT DISTINCT" the distinct token becomes the root and the select keyword is left
	 * out of the tree; otherwise the select token is the root. For OBJECT ( v ) only v is added,
	 * as the object keyword and both parentheses are matched but not kept, so "SELECT DISTINCT
	 * OBJECT(e)" yields a DISTINCT node with the single child e.
	 */
	public final void select_clause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_clause_AST = null;
		EjbQLAST tmp3_AST = null;
		EjbQLAST tmp4_AST = null;
		
		// The second token decides: select followed by distinct (20, 21) takes the first form,
		// select followed by a token in _tokenSet_0 the second.
		if ((LA(1)==20) && (LA(2)==21)) {
			match(20);
			// LT(1) is the distinct token here, because match(20) has already consumed select;
			// this is what makes DISTINCT the root.
			tmp3_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp3_AST);
			match(21);
		}
		else if ((LA(1)==20) && (_tokenSet_0.member(LA(2)))) {
			tmp4_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp4_AST);
			match(20);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		{
		switch ( LA(1)) {
		case 22:
		{
			// The variable inside OBJECT( ) is read with warn false and with no symbol lookup, so
			// its node carries no Symbol from this rule.
			match(22);
			match(16);
			identification_var_identifier(false);
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			break;
		}
		// Tokens that may begin a select expression: the aggregate keywords, the other keywords_21
		// tokens and IDENT, matching what identifier and identification_var_identifier accept.
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			select_expression();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		select_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = select_clause_AST;
	}
	
	/**
	 * FROM is the root with one child per declaration; the commas (14) between declarations are
	 * matched and dropped. Declarations are handled left to right and each registers its variable
	 * in symTab before the next one is parsed, so a later IN ( ... ) declaration can navigate from
	 * a variable declared earlier in the same list.
	 */
	public final void from_clause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST from_clause_AST = null;
		EjbQLAST tmp8_AST = null;
		tmp8_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp8_AST);
		match(13);
		identification_variable_declaration();
		astFactory.addASTChild(currentAST, returnAST);
		{ // ( ... )*
		for (;;) {
			if ((LA(1)==14)) {
				match(14);
				identification_variable_declaration();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		from_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = from_clause_AST;
	}
	
	/**
	 * WHERE is the root and the whole condition, whatever its shape, is its only child.
	 */
	public final void where_clause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST where_clause_AST = null;
		EjbQLAST tmp10_AST = null;
		tmp10_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp10_AST);
		match(28);
		conditional_expression();
		astFactory.addASTChild(currentAST, returnAST);
		where_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = where_clause_AST;
	}
	
	/**
	 * ORDER is the root; the "by" token (61) is matched and dropped, and each item, already
	 * wrapped in an ASC or DESC node by orderby_item, becomes a child. "ORDER BY e.a, e.b DESC"
	 * gives ORDER(ASC(DOT(e, a)), DESC(DOT(e, b))).
	 */
	public final void orderby_clause() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_clause_AST = null;
		EjbQLAST tmp11_AST = null;
		tmp11_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp11_AST);
		match(60);
		match(61);
		orderby_item();
		astFactory.addASTChild(currentAST, returnAST);
		{ // ( ... )*
		for (;;) {
			if ((LA(1)==14)) {
				match(14);
				orderby_item();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		orderby_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = orderby_clause_AST;
	}
	
	/**
	 * Chooses between the IN ( path ) v form and the Schema [AS] v form. identifier() accepts "in"
	 * as an ordinary name, so it is the second token, a left parenthesis (16), that selects the
	 * collection form.
	 */
	public final void identification_variable_declaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_variable_declaration_AST = null;
		
		if ((LA(1)==15) && (LA(2)==16)) {
			collection_member_declaration();
			astFactory.addASTChild(currentAST, returnAST);
			identification_variable_declaration_AST = (EjbQLAST)currentAST.root;
		}
		else if ((_tokenSet_1.member(LA(1))) && (_tokenSet_2.member(LA(2)))) {
			range_variable_declaration();
			astFactory.addASTChild(currentAST, returnAST);
			identification_variable_declaration_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = identification_variable_declaration_AST;
	}
	
	/**
	 * Handles IN ( path ) [AS] v. The path has to end in a collection-valued field, and the
	 * abstract schema it returns is recorded as the type of v in the symbol table. The resulting
	 * tree is a node of type 4 over the path and then v; IN, the parentheses and AS are consumed
	 * without nodes.
	 */
	public final void collection_member_declaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_declaration_AST = null;
		EjbQLAST s_AST = null;
		AbstractSchemaNameSymbol absSym = null;
		
		match(15);
		match(16);
		// The path is resolved before v is added to symTab, so any variable it starts from must
		// already be in the table, typically from an earlier declaration in the same from clause.
		absSym=collection_valued_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		match(17);
		{
		// AS (18) is optional; the other listed tokens are those that can start the variable name,
		// and anything else is rejected here.
		switch ( LA(1)) {
		case 18:
		{
			match(18);
			break;
		}
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// warn is true, so a keywords_21 name accepted as this variable under version.is20()
		// produces a warning through deployer.
		identification_var_identifier(true);
		s_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			collection_member_declaration_AST = (EjbQLAST)currentAST.root;
			
			// Add the entry in the symbol table to the AST node
			Symbol sym = symTab.addIdentificationVar(s_AST.getText(), absSym);
			// The variable's node keeps the Symbol returned by addIdentificationVar, so the
			// declared type travels with the tree.
			s_AST.setSymbol(sym);
			
			// [COLLECTION_MEMBER_DECLARATION, id]
			collection_member_declaration_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add((EjbQLAST)astFactory.create(4,"Collection Member declaration")).add(collection_member_declaration_AST));
			
			// currentAST is pointed at the wrapped tree so the caller receives the new type-4 root
			// rather than the path node that was root before.
			currentAST.root = collection_member_declaration_AST;
			currentAST.child = collection_member_declaration_AST!=null &&collection_member_declaration_AST.getFirstChild()!=null ?
				collection_member_declaration_AST.getFirstChild() : collection_member_declaration_AST;
			currentAST.advanceChildToEnd();
		}
		collection_member_declaration_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_member_declaration_AST;
	}
	
	/**
	 * Handles Schema [AS] v: the schema name must resolve to a kind 0 symbol, whose abstract
	 * schema becomes the type of v. The tree is a node of type 5 over the schema name and v, so
	 * "Emp AS e" gives that node with children Emp and e, and e is registered with Emp's abstract
	 * schema.
	 */
	public final void range_variable_declaration() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST range_variable_declaration_AST = null;
		EjbQLAST s_AST = null;
		AbstractSchemaNameSymbol absSym = null;
		
		// The returned schema is null while guessing, but the addIdentificationVar call that uses
		// it also runs only when not guessing.
		absSym=abstract_schema_name();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 18:
		{
			match(18);
			break;
		}
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		identification_var_identifier(true);
		s_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			range_variable_declaration_AST = (EjbQLAST)currentAST.root;
			
			// Add the entry in the symbol table
			Symbol sym = symTab.addIdentificationVar(s_AST.getText(), absSym);
			s_AST.setSymbol(sym);
			
			// [RANGE_VARIABLE_DECLARATION, id]
			range_variable_declaration_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add((EjbQLAST)astFactory.create(5,"Range Variable Declaration")).add(range_variable_declaration_AST));
			
			currentAST.root = range_variable_declaration_AST;
			currentAST.child = range_variable_declaration_AST!=null &&range_variable_declaration_AST.getFirstChild()!=null ?
				range_variable_declaration_AST.getFirstChild() : range_variable_declaration_AST;
			currentAST.advanceChildToEnd();
		}
		range_variable_declaration_AST = (EjbQLAST)currentAST.root;
		returnAST = range_variable_declaration_AST;
	}
	
	/**
	 * Parses v.f1...fn.c where every middle field must be a single-valued CMR field and the last a
	 * collection-valued one, passing the abstract schema from each step into the next lookup. Each
	 * dot becomes the root over everything parsed before it, giving a left-deep tree: "e.a.b"
	 * becomes DOT(DOT(e, a), b). Returns the abstract schema of the final field, or null while
	 * guessing because lookups are skipped then.
	 */
	public final AbstractSchemaNameSymbol  collection_valued_path_expression() throws RecognitionException, TokenStreamException {
		AbstractSchemaNameSymbol scope;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_valued_path_expression_AST = null;
		
		scope=identification_variable();
		astFactory.addASTChild(currentAST, returnAST);
		EjbQLAST tmp19_AST = null;
		tmp19_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp19_AST);
		match(19);
		{ // ( ... )*
		for (;;) {
			// A name followed by another dot is a middle step; the first name not followed by a
			// dot ends the loop and is taken as the collection field below.
			if ((_tokenSet_1.member(LA(1))) && (LA(2)==19)) {
				scope=single_valued_cmr_field(scope);
				astFactory.addASTChild(currentAST, returnAST);
				EjbQLAST tmp20_AST = null;
				tmp20_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp20_AST);
				match(19);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		// scope is the schema reached by the last middle step, or the variable's own schema when
		// the path has a single dot.
		scope=collection_valued_cmr_field(scope);
		astFactory.addASTChild(currentAST, returnAST);
		collection_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_valued_path_expression_AST;
		return scope;
	}
	
	/**
	 * Reads a variable name: an IDENT, or, only while version.is20() is true, one of the
	 * keywords_21 tokens, which is then retyped to IDENT (65) so later code sees a plain name.
	 * warn chooses whether that keyword use is reported; the declaration rules pass true and every
	 * reference passes false, so the warning comes once per declaration. No symbol lookup happens
	 * in this rule.
	 */
	public final void identification_var_identifier(
		boolean warn
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_var_identifier_AST = null;
		EjbQLAST k_AST = null;
		
		// An IDENT is checked first, so plain names never depend on the version setting.
		if ((LA(1)==65)) {
			EjbQLAST tmp21_AST = null;
			tmp21_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp21_AST);
			match(65);
			identification_var_identifier_AST = (EjbQLAST)currentAST.root;
		}
		else if ((_tokenSet_3.member(LA(1))) && (version.is20())) {
			keywords_21();
			k_AST = (EjbQLAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Retyping and the warning are skipped while guessing, so a predicate trial sees the
			// keyword type unchanged and reports nothing.
			if ( inputState.guessing==0 ) {
				
				// We substitute the keywords for an IDENT which contents are the same keyword
				k_AST.setType(65);
				
				// deployer is dereferenced only on this branch, so it has to be set whenever a
				// declaration may use such a keyword under this version.
				if(warn)
				deployer.displayWarning("Identification variable which is reserved in EJB 2.1: "+k_AST.getText());
				
			}
			identification_var_identifier_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = identification_var_identifier_AST;
	}
	
	/**
	 * Resolves a schema name with symTab.lookupSymbol(name) and requires a kind 0 symbol; a
	 * missing name or any other kind throws ExpectedAbstractSchemaNameException. The node is given
	 * the symbol's abstract schema rather than the looked-up symbol, and that schema is returned;
	 * while guessing the result is null.
	 */
	public final AbstractSchemaNameSymbol  abstract_schema_name() throws RecognitionException, TokenStreamException {
		AbstractSchemaNameSymbol absSym;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST abstract_schema_name_AST = null;
		EjbQLAST i_AST = null;
		absSym = null;
		
		identifier();
		i_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			// The name must denote an abstract schema
			String name = i_AST.getText();
			Symbol sym = symTab.lookupSymbol(name);
			// sym==null is tested first, so an unknown name fails with the schema-name exception
			// rather than a null dereference on getKind.
			if(sym==null || sym.getKind()!=0) {
				throw new ExpectedAbstractSchemaNameException(name);
			}
			absSym = sym.getAbstractSchemaName();
			i_AST.setSymbol(absSym);
			
		}
		abstract_schema_name_AST = (EjbQLAST)currentAST.root;
		returnAST = abstract_schema_name_AST;
		return absSym;
	}
	
	/**
	 * Parses v.f1...fn where the middle fields must be single-valued CMR fields (kind 2) and the
	 * last may be kind 1 or kind 2. The tree is the same left-deep DOT chain as for collection
	 * paths: "e.dept.name" becomes DOT(DOT(e, dept), name), with each name node carrying its
	 * Symbol. Most condition rules use this as the operand form of a path.
	 */
	public final void cmp_path_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST cmp_path_expression_AST = null;
		Symbol scope=null;
		
		scope=identification_variable();
		astFactory.addASTChild(currentAST, returnAST);
		EjbQLAST tmp22_AST = null;
		tmp22_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp22_AST);
		match(19);
		{ // ( ... )*
		for (;;) {
			if ((_tokenSet_1.member(LA(1))) && (LA(2)==19)) {
				scope=single_valued_cmr_field(scope);
				astFactory.addASTChild(currentAST, returnAST);
				EjbQLAST tmp23_AST = null;
				tmp23_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp23_AST);
				match(19);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		// The last name ends the chain without a dot; it is looked up in the schema reached by the
		// loop, or in the variable's schema when there was only one dot.
		cmp_or_single_valued_cmr_field(scope);
		astFactory.addASTChild(currentAST, returnAST);
		cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = cmp_path_expression_AST;
	}
	
	/**
	 * Looks up a declared variable by name in symTab and requires kind 4, throwing
	 * ExpectedIdentificationVarException otherwise. The variable's own Symbol is attached to the
	 * node, while the returned value is its abstract schema, which serves as the starting scope
	 * for path navigation; null while guessing.
	 */
	public final AbstractSchemaNameSymbol  identification_variable() throws RecognitionException, TokenStreamException {
		AbstractSchemaNameSymbol absSym;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_variable_AST = null;
		EjbQLAST i_AST = null;
		absSym = null;
		
		identification_var_identifier(false);
		i_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			// Lookup the symbol at the current scope
			String ident = i_AST.getText();
			Symbol sym = symTab.lookupSymbol(ident);
			// Checking the kind keeps schema names, fields and parameters from being used where a
			// variable is expected, even when a name matches.
			if(sym ==null || sym.getKind()!= 4) {
				throw new ExpectedIdentificationVarException(ident);
			}
			i_AST.setSymbol(sym);
			absSym = sym.getAbstractSchemaName();
			
		}
		identification_variable_AST = (EjbQLAST)currentAST.root;
		returnAST = identification_variable_AST;
		return absSym;
	}
	
	/**
	 * Resolves the name within scope, the schema reached so far, and requires kind 2, throwing
	 * ExpectedSingleValuedCMRFieldException otherwise. It returns that field's abstract schema,
	 * which becomes the scope of the next step; null while guessing. Field names go through
	 * identifier(), so keywords such as "order" can name fields in any version.
	 */
	public final AbstractSchemaNameSymbol  single_valued_cmr_field(
		Symbol scope
	) throws RecognitionException, TokenStreamException {
		AbstractSchemaNameSymbol absSym;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_cmr_field_AST = null;
		EjbQLAST i_AST = null;
		absSym=null;
		
		identifier();
		i_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			// Check for the symbol at the given scope
			String name = i_AST.getText();
			// The two-argument lookup restricts the search to the given scope, so the same field
			// name can resolve differently from different schemas.
			Symbol sym = symTab.lookupSymbol(name, scope);
			if(sym==null || sym.getKind()!=2) {
				throw new ExpectedSingleValuedCMRFieldException(name);
			}
			i_AST.setSymbol(sym);
			
			// Return the scope that resulted from that operation
			absSym = sym.getAbstractSchemaName();
			
		}
		single_valued_cmr_field_AST = (EjbQLAST)currentAST.root;
		returnAST = single_valued_cmr_field_AST;
		return absSym;
	}
	
	/**
	 * Final step of a path used as a value: kind 1 or kind 2 is accepted, and a missing name or
	 * any other kind throws ExpectedCMPorSingleValuedCMRFieldException. Nothing is returned
	 * because no further navigation follows this step.
	 */
	public final void cmp_or_single_valued_cmr_field(
		Symbol scope
	) throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST cmp_or_single_valued_cmr_field_AST = null;
		EjbQLAST i_AST = null;
		
		identifier();
		i_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			String name = i_AST.getText();
			Symbol sym = symTab.lookupSymbol(name, scope);
			
			// A null sym is tested first so the kind checks never run on a missing symbol.
			if(sym==null 
			||(sym.getKind()!=1 
				&& sym.getKind()!=2)
			) {
				throw new ExpectedCMPorSingleValuedCMRFieldException(name);
			}
			i_AST.setSymbol(sym);
			
		}
		cmp_or_single_valued_cmr_field_AST = (EjbQLAST)currentAST.root;
		returnAST = cmp_or_single_valued_cmr_field_AST;
	}
	
	/**
	 * Like cmp_path_expression, but the final field must itself be kind 2, so the whole path ends
	 * at a single related object; its schema is returned. Because kinds are not checked while
	 * guessing, a predicate trial of this rule succeeds for any dotted path, and the kind rule
	 * applies only in the real parse that follows.
	 */
	public final Symbol  single_valued_cmr_path_expression() throws RecognitionException, TokenStreamException {
		Symbol scope;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_cmr_path_expression_AST = null;
		scope=null;
		
		scope=identification_variable();
		astFactory.addASTChild(currentAST, returnAST);
		EjbQLAST tmp24_AST = null;
		tmp24_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp24_AST);
		match(19);
		{ // ( ... )*
		for (;;) {
			if ((_tokenSet_1.member(LA(1))) && (LA(2)==19)) {
				scope=single_valued_cmr_field(scope);
				astFactory.addASTChild(currentAST, returnAST);
				EjbQLAST tmp25_AST = null;
				tmp25_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp25_AST);
				match(19);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		// The final step uses the same single-valued check as the middle steps, unlike
		// cmp_path_expression, which also accepts kind 1 here.
		scope=single_valued_cmr_field(scope);
		astFactory.addASTChild(currentAST, returnAST);
		single_valued_cmr_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = single_valued_cmr_path_expression_AST;
		return scope;
	}
	
	/**
	 * Same grammar and the same checks as cmp_path_expression; it serves as the left side of IS
	 * [NOT] NULL.
	 */
	public final void single_valued_path_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_path_expression_AST = null;
		Symbol scope;
		scope = null;
		
		scope=identification_variable();
		astFactory.addASTChild(currentAST, returnAST);
		EjbQLAST tmp26_AST = null;
		tmp26_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp26_AST);
		match(19);
		{ // ( ... )*
		for (;;) {
			if ((_tokenSet_1.member(LA(1))) && (LA(2)==19)) {
				scope=single_valued_cmr_field(scope);
				astFactory.addASTChild(currentAST, returnAST);
				EjbQLAST tmp27_AST = null;
				tmp27_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp27_AST);
				match(19);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		cmp_or_single_valued_cmr_field(scope);
		astFactory.addASTChild(currentAST, returnAST);
		single_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = single_valued_path_expression_AST;
	}
	
	/**
	 * Resolves the name within scope and requires kind 3, throwing
	 * ExpectedCollectionValuedCMRFieldException otherwise. The field's abstract schema is returned
	 * so a collection member declaration can use it as the type of its variable; null while
	 * guessing.
	 */
	public final AbstractSchemaNameSymbol  collection_valued_cmr_field(
		Symbol scope
	) throws RecognitionException, TokenStreamException {
		AbstractSchemaNameSymbol absSym;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_valued_cmr_field_AST = null;
		EjbQLAST i_AST = null;
		absSym = null;
		
		identifier();
		i_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			// Check for the symbol at the given scope
			String name = i_AST.getText();
			Symbol sym = symTab.lookupSymbol(name, scope);
			if(sym==null || sym.getKind()!=3) {
				throw new ExpectedCollectionValuedCMRFieldException(name);
			}
			i_AST.setSymbol(sym);
			absSym = sym.getAbstractSchemaName();
		}
		collection_valued_cmr_field_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_valued_cmr_field_AST;
		return absSym;
	}
	
	/**
	 * A name followed by a dot (19) starts a path; one of avg, max, min, sum or count (23 to 27)
	 * followed by a left parenthesis starts an aggregate, which is allowed only while
	 * version.is20() is false. Under is20() an aggregate select therefore fails here with
	 * NoViableAltException.
	 */
	public final void select_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_expression_AST = null;
		
		if ((_tokenSet_4.member(LA(1))) && (LA(2)==19)) {
			select_cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			select_expression_AST = (EjbQLAST)currentAST.root;
		}
		else if ((LA(1) >= 23 && LA(1) <= 27) && (LA(2)==16) && (!version.is20())) {
			aggregate_select_expression();
			astFactory.addASTChild(currentAST, returnAST);
			select_expression_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = select_expression_AST;
	}
	
	/**
	 * Parses v.f1...fn for the select clause with the same left-deep DOT shape as
	 * cmp_path_expression, but the variable goes through identification_var_identifier and the
	 * fields through identifier(), so this rule looks nothing up and sets no Symbol on these
	 * nodes.
	 */
	public final void select_cmp_path_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_cmp_path_expression_AST = null;
		
		// warn is false here, so a keyword used as a variable in the select clause is never
		// reported from this rule.
		identification_var_identifier(false);
		astFactory.addASTChild(currentAST, returnAST);
		EjbQLAST tmp28_AST = null;
		tmp28_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp28_AST);
		match(19);
		{ // ( ... )*
		for (;;) {
			if ((_tokenSet_1.member(LA(1))) && (LA(2)==19)) {
				identifier();
				astFactory.addASTChild(currentAST, returnAST);
				EjbQLAST tmp29_AST = null;
				tmp29_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp29_AST);
				match(19);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		identifier();
		astFactory.addASTChild(currentAST, returnAST);
		select_cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = select_cmp_path_expression_AST;
	}
	
	/**
	 * The function token is the root and the path its only child; parentheses are dropped.
	 * DISTINCT retypes the root for avg, sum and count to 10, 11 and 12 with texts such as "count
	 * distinct", while for max and min it is consumed and the tree matches the form without it.
	 * avg, max, min and sum need a dotted path; count also takes a bare variable. "SUM(DISTINCT
	 * e.pay)" gives a type-11 node over DOT(e, pay).
	 */
	public final void aggregate_select_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST aggregate_select_expression_AST = null;
		
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		{
			{
			switch ( LA(1)) {
			case 23:
			{
				EjbQLAST tmp30_AST = null;
				tmp30_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp30_AST);
				match(23);
				match(16);
				{
				switch ( LA(1)) {
				case 21:
				{
					match(21);
					if ( inputState.guessing==0 ) {
						// The root is retyped before the path is added beneath it, so only its
						// type and text change and the child still attaches below it.
						aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
						
						// Turn the aggregate root into its distinct variant
						aggregate_select_expression_AST.setType(10);
						aggregate_select_expression_AST.setText("avg distinct");
						
					}
					break;
				}
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 65:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case 24:
			{
				EjbQLAST tmp33_AST = null;
				tmp33_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp33_AST);
				match(24);
				match(16);
				{
				switch ( LA(1)) {
				case 21:
				{
					match(21);
					break;
				}
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 65:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case 25:
			{
				EjbQLAST tmp36_AST = null;
				tmp36_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp36_AST);
				match(25);
				match(16);
				{
				switch ( LA(1)) {
				case 21:
				{
					match(21);
					break;
				}
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 65:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			case 26:
			{
				EjbQLAST tmp39_AST = null;
				tmp39_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp39_AST);
				match(26);
				match(16);
				{
				switch ( LA(1)) {
				case 21:
				{
					match(21);
					if ( inputState.guessing==0 ) {
						aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
						
						// Turn the aggregate root into its distinct variant
						aggregate_select_expression_AST.setType(11);
						aggregate_select_expression_AST.setText("sum distinct");
						
					}
					break;
				}
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 65:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// The four path-taking functions share this call, which demands at least one dot, so
			// AVG(e) with a bare variable is rejected.
			select_cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// count takes its own branch because its argument rule differs from the other four
		// aggregates.
		case 27:
		{
			EjbQLAST tmp43_AST = null;
			tmp43_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp43_AST);
			match(27);
			match(16);
			{
			switch ( LA(1)) {
			case 21:
			{
				match(21);
				if ( inputState.guessing==0 ) {
					aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
					
					// Turn the aggregate root into its distinct variant
					aggregate_select_expression_AST.setType(12);
					aggregate_select_expression_AST.setText("count distinct");
					
				}
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 65:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// This rule allows zero dots, which is why COUNT(e) is accepted while AVG(e) is not.
			select_single_valued_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = aggregate_select_expression_AST;
	}
	
	/**
	 * A variable followed by zero or more .name steps with no lookups; with no dot the result is
	 * the variable node alone, otherwise the left-deep DOT chain, for example DOT(DOT(e, a), b)
	 * for "e.a.b".
	 */
	public final void select_single_valued_path_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_single_valued_path_expression_AST = null;
		
		identification_var_identifier(false);
		astFactory.addASTChild(currentAST, returnAST);
		{ // ( ... )*
		for (;;) {
			if ((LA(1)==19)) {
				EjbQLAST tmp47_AST = null;
				tmp47_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp47_AST);
				match(19);
				identifier();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		select_single_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = select_single_valued_path_expression_AST;
	}
	
	/**
	 * Accepts an IDENT or any keyword from keywords_20 or keywords_21, retyping a keyword to IDENT
	 * (65) with its text unchanged. Unlike identification_var_identifier, nothing here depends on
	 * version.is20(), so keywords such as "from" or "count" can name schemas and fields in every
	 * version; in "e.count" the count token becomes an IDENT node.
	 */
	public final void identifier() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identifier_AST = null;
		EjbQLAST k_AST = null;
		EjbQLAST k2_AST = null;
		
		switch ( LA(1)) {
		case 13:
		case 15:
		case 18:
		case 20:
		case 21:
		case 22:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 51:
		case 52:
		case 64:
		{
			keywords_20();
			k_AST = (EjbQLAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			// Retyping is skipped while guessing, so during a predicate trial the node keeps its
			// keyword type.
			if ( inputState.guessing==0 ) {
				
				// We substitute the keywords for an IDENT which contents are the same keyword
				k_AST.setType(65);
				
			}
			identifier_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		{
			// keywords_21 tokens are accepted on this path whatever the version, in contrast to
			// variable names.
			keywords_21();
			k2_AST = (EjbQLAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			if ( inputState.guessing==0 ) {
				
				// We substitute the keywords for an IDENT which contents are the same keyword
				k2_AST.setType(65);
				
			}
			identifier_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 65:
		{
			EjbQLAST tmp48_AST = null;
			tmp48_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp48_AST);
			match(65);
			identifier_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = identifier_AST;
	}
	
	/**
	 * Parses term [OR expression] right-recursively: "a OR b OR c" becomes OR(a, OR(b, c)). Each
	 * OR operand is a conditional_term, so AND binds tighter: "a OR b AND c" gives OR(a, AND(b,
	 * c)).
	 */
	public final void conditional_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_expression_AST = null;
		
		conditional_term();
		astFactory.addASTChild(currentAST, returnAST);
		{
		// EOF, a right parenthesis or "order" ends the condition; these are what may follow a
		// where condition or a parenthesized one.
		switch ( LA(1)) {
		case 1:
		case 17:
		case 60:
		{
			break;
		}
		// OR becomes the root over the term already parsed, and the rest of the condition is added
		// as its second child.
		case 29:
		{
			EjbQLAST tmp49_AST = null;
			tmp49_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp49_AST);
			match(29);
			conditional_expression();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		conditional_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = conditional_expression_AST;
	}
	
	/**
	 * Parses factor [AND term] right-recursively: "a AND b AND c" becomes AND(a, AND(b, c)). OR
	 * (29) is in the end set so the enclosing conditional_expression can take it.
	 */
	public final void conditional_term() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_term_AST = null;
		
		conditional_factor();
		astFactory.addASTChild(currentAST, returnAST);
		{
		// Besides OR, EOF, ')' and "order" also end a term, mirroring the end set of
		// conditional_expression.
		switch ( LA(1)) {
		case 1:
		case 17:
		case 29:
		case 60:
		{
			break;
		}
		case 30:
		{
			EjbQLAST tmp50_AST = null;
			tmp50_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp50_AST);
			match(30);
			conditional_term();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		conditional_term_AST = (EjbQLAST)currentAST.root;
		returnAST = conditional_term_AST;
	}
	
	/**
	 * A leading NOT (31) becomes the root over the test that follows, so "NOT e.x = 1" gives NOT
	 * over the comparison tree. A NOT inside a test, as in NOT LIKE, is not seen here; those rules
	 * consume it themselves.
	 */
	public final void conditional_factor() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_factor_AST = null;
		
		// The second group lists the tokens that may begin a test without NOT; any other token is
		// rejected before conditional_test is called.
		switch ( LA(1)) {
		case 31:
		{
			EjbQLAST tmp51_AST = null;
			tmp51_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp51_AST);
			match(31);
			break;
		}
		case 16:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 47:
		case 48:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 66:
		case 67:
		case 68:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		conditional_test();
		astFactory.addASTChild(currentAST, returnAST);
		conditional_factor_AST = (EjbQLAST)currentAST.root;
		returnAST = conditional_factor_AST;
	}
	
	/**
	 * Adds no node of its own and returns the primary's tree unchanged.
	 */
	public final void conditional_test() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_test_AST = null;
		
		conditional_primary();
		astFactory.addASTChild(currentAST, returnAST);
		conditional_test_AST = (EjbQLAST)currentAST.root;
		returnAST = conditional_test_AST;
	}
	
	/**
	 * A left parenthesis may open a nested condition or some other operand, so the nested form is
	 * first tried in guessing mode: mark() records the position, guessing is raised so no actions
	 * run, and the trial result decides the branch. Only if '(' condition ')' parses is that form
	 * taken for real; the parentheses are dropped, so grouping shows only in the tree's shape.
	 * Otherwise the input is parsed as a simple condition.
	 */
	public final void conditional_primary() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_primary_AST = null;
		
		boolean synPredMatched51 = false;
		if (((LA(1)==16) && (_tokenSet_5.member(LA(2))))) {
			int _m51 = mark();
			synPredMatched51 = true;
			inputState.guessing++;
			try {
				{
				match(16);
				conditional_expression();
				match(17);
				}
			}
			catch (RecognitionException pe) {
				// A RecognitionException during the trial just means this alternative does not
				// fit; a TokenStreamException is not caught and ends the whole parse.
				synPredMatched51 = false;
			}
			// rewind runs after success and failure alike, so the real parse below starts again
			// from the left parenthesis.
			rewind(_m51);
			inputState.guessing--;
		}
		if ( synPredMatched51 ) {
			match(16);
			conditional_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			conditional_primary_AST = (EjbQLAST)currentAST.root;
		}
		else if ((_tokenSet_6.member(LA(1))) && (_tokenSet_7.member(LA(2)))) {
			simple_cond_expression();
			astFactory.addASTChild(currentAST, returnAST);
			conditional_primary_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = conditional_primary_AST;
	}
	
	/**
	 * Tries condition forms in a fixed order, each in guessing mode: BETWEEN, LIKE, IN, IS [NOT]
	 * NULL, IS [NOT] EMPTY and MEMBER OF, then a plain comparison chosen by lookahead. The
	 * BETWEEN, LIKE and IN trials stop at the keyword that identifies them, while the NULL, EMPTY
	 * and MEMBER trials parse the whole expression. Since symbol kinds are not checked while
	 * guessing, the first form whose syntax fits is chosen, so the order of these tests decides
	 * which rule parses a given input.
	 */
	public final void simple_cond_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST simple_cond_expression_AST = null;
		
		boolean synPredMatched55 = false;
		// Trial for BETWEEN: an arithmetic expression, an optional NOT, then BETWEEN (32). "e.age
		// NOT BETWEEN 18 AND 65" passes it and goes to between_expression.
		if (((_tokenSet_8.member(LA(1))) && (_tokenSet_9.member(LA(2))))) {
			int _m55 = mark();
			synPredMatched55 = true;
			inputState.guessing++;
			try {
				{
				arithmetic_expression();
				{
				switch ( LA(1)) {
				case 31:
				{
					match(31);
					break;
				}
				case 32:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(32);
				}
			}
			catch (RecognitionException pe) {
				synPredMatched55 = false;
			}
			rewind(_m55);
			inputState.guessing--;
		}
		if ( synPredMatched55 ) {
			between_expression();
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
		}
		else {
			boolean synPredMatched58 = false;
			// Trial for LIKE: a path, an optional NOT, then "like" (33); the pattern itself is not
			// part of the trial.
			if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
				int _m58 = mark();
				synPredMatched58 = true;
				inputState.guessing++;
				try {
					{
					cmp_path_expression();
					{
					switch ( LA(1)) {
					case 31:
					{
						match(31);
						break;
					}
					case 33:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					match(33);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched58 = false;
				}
				rewind(_m58);
				inputState.guessing--;
			}
			if ( synPredMatched58 ) {
				like_expression();
				astFactory.addASTChild(currentAST, returnAST);
				simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			}
			else {
				boolean synPredMatched61 = false;
				// The same path-then-optional-NOT prefix as the LIKE trial, this time ending in
				// "in" (15).
				if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
					int _m61 = mark();
					synPredMatched61 = true;
					inputState.guessing++;
					try {
						{
						cmp_path_expression();
						{
						switch ( LA(1)) {
						case 31:
						{
							match(31);
							break;
						}
						case 15:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						match(15);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched61 = false;
					}
					rewind(_m61);
					inputState.guessing--;
				}
				if ( synPredMatched61 ) {
					in_expression();
					astFactory.addASTChild(currentAST, returnAST);
					simple_cond_expression_AST = (EjbQLAST)currentAST.root;
				}
				else {
					boolean synPredMatched63 = false;
					// The second token may be a dot or "is" (36); the latter admits an input
					// parameter followed directly by IS, the one left side without a dot that
					// null_comparison_expression accepts.
					if (((_tokenSet_10.member(LA(1))) && ((LA(2)==19) || (LA(2)==36)))) {
						int _m63 = mark();
						synPredMatched63 = true;
						inputState.guessing++;
						try {
							{
							null_comparison_expression();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched63 = false;
						}
						rewind(_m63);
						inputState.guessing--;
					}
					if ( synPredMatched63 ) {
						null_comparison_expression();
						astFactory.addASTChild(currentAST, returnAST);
						simple_cond_expression_AST = (EjbQLAST)currentAST.root;
					}
					else {
						boolean synPredMatched65 = false;
						// A collection path looks the same as a value path when kinds are ignored,
						// so this trial parses the whole IS [NOT] EMPTY form rather than stopping
						// at the path.
						if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
							int _m65 = mark();
							synPredMatched65 = true;
							inputState.guessing++;
							try {
								{
								empty_collection_comparison_expression();
								}
							}
							catch (RecognitionException pe) {
								synPredMatched65 = false;
							}
							rewind(_m65);
							inputState.guessing--;
						}
						if ( synPredMatched65 ) {
							empty_collection_comparison_expression();
							astFactory.addASTChild(currentAST, returnAST);
							simple_cond_expression_AST = (EjbQLAST)currentAST.root;
						}
						else {
							boolean synPredMatched67 = false;
							// A second token of NOT (31) or "member" (39) covers a bare variable
							// or parameter on the left of MEMBER OF, besides dotted paths.
							if (((_tokenSet_10.member(LA(1))) && ((LA(2)==19) || (LA(2)==31) || (LA(2)==39)))) {
								int _m67 = mark();
								synPredMatched67 = true;
								inputState.guessing++;
								try {
									{
									collection_member_expression();
									}
								}
								catch (RecognitionException pe) {
									synPredMatched67 = false;
								}
								rewind(_m67);
								inputState.guessing--;
							}
							if ( synPredMatched67 ) {
								collection_member_expression();
								astFactory.addASTChild(currentAST, returnAST);
								simple_cond_expression_AST = (EjbQLAST)currentAST.root;
							}
							else if ((_tokenSet_11.member(LA(1))) && (_tokenSet_12.member(LA(2)))) {
								// No trial here: comparison_expression is chosen by two-token
								// lookahead and makes its own trials.
								comparison_expression();
								astFactory.addASTChild(currentAST, returnAST);
								simple_cond_expression_AST = (EjbQLAST)currentAST.root;
							}
							else {
								throw new NoViableAltException(LT(1), getFilename());
							}
						}
					}
				}
			}
		}
		returnAST = simple_cond_expression_AST;
	}
	
	/**
	 * Parses term [(+|-) expression] right-recursively, so "a - b - c" yields MINUS(a, MINUS(b,
	 * c)), and "e.x * 2 + 1" yields PLUS(STAR(DOT(e, x), 2), 1) because a term absorbs * and /
	 * before + or - is seen.
	 */
	public final void arithmetic_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_expression_AST = null;
		
		arithmetic_term();
		astFactory.addASTChild(currentAST, returnAST);
		{
		// These tokens end the expression. AND (30) is among them so that the lower bound of
		// BETWEEN stops before the AND that separates it from the upper bound.
		switch ( LA(1)) {
		case 1:
		case 14:
		case 17:
		case 29:
		case 30:
		case 31:
		case 32:
		case 60:
		{
			break;
		}
		case 47:
		{
			EjbQLAST tmp54_AST = null;
			tmp54_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp54_AST);
			match(47);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case 48:
		{
			EjbQLAST tmp55_AST = null;
			tmp55_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp55_AST);
			match(48);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		arithmetic_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = arithmetic_expression_AST;
	}
	
	/**
	 * Builds BETWEEN(value, low, high): BETWEEN becomes the root over the tested expression, the
	 * two bounds follow as children, and the AND (30) between them is dropped. A NOT is held aside
	 * in n and n_AST rather than added, then wrapped around the finished tree, so "x NOT BETWEEN 1
	 * AND 5" gives NOT(BETWEEN(x, 1, 5)).
	 */
	public final void between_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST between_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		
		arithmetic_expression();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 31:
		{
			// The NOT node is created but not added to currentAST, which keeps it from becoming a
			// child of BETWEEN.
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		case 32:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		EjbQLAST tmp56_AST = null;
		tmp56_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp56_AST);
		match(32);
		arithmetic_expression();
		astFactory.addASTChild(currentAST, returnAST);
		// The lower bound has already stopped at AND, because AND is in the end sets of
		// arithmetic_expression and arithmetic_term.
		match(30);
		arithmetic_expression();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			between_expression_AST = (EjbQLAST)currentAST.root;
			
			// Make the 'not' the root.
			// [not, between]
			if (n != null)
			between_expression_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add(n_AST).add(between_expression_AST));
			
			// currentAST must point at the wrapped tree, or the caller would receive the BETWEEN
			// node without its NOT.
			currentAST.root = between_expression_AST;
			currentAST.child = between_expression_AST!=null &&between_expression_AST.getFirstChild()!=null ?
				between_expression_AST.getFirstChild() : between_expression_AST;
			currentAST.advanceChildToEnd();
		}
		between_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = between_expression_AST;
	}
	
	/**
	 * Builds LIKE(path, pattern[, escape]): the path is the first child and the pattern string
	 * literal the second; ESCAPE (35) is dropped and its string literal becomes a third child. NOT
	 * is wrapped around the result as in between_expression, so "e.name NOT LIKE 'A%'" gives
	 * NOT(LIKE(DOT(e, name), 'A%')).
	 */
	public final void like_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST like_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		
		cmp_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 31:
		{
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		case 33:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		EjbQLAST tmp58_AST = null;
		tmp58_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp58_AST);
		match(33);
		// The pattern must be a single string literal; a parameter or path here fails the match
		// inside pattern_value.
		pattern_value();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 1:
		case 17:
		case 29:
		case 30:
		case 60:
		{
			break;
		}
		// ESCAPE is optional; the first group lists what may follow a complete LIKE test.
		case 35:
		{
			match(35);
			escape_character();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			like_expression_AST = (EjbQLAST)currentAST.root;
			
			// Make the 'not' the root.
			// [not, like]
			if (n != null)
			like_expression_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add(n_AST).add(like_expression_AST));
			
			currentAST.root = like_expression_AST;
			currentAST.child = like_expression_AST!=null &&like_expression_AST.getFirstChild()!=null ?
				like_expression_AST.getFirstChild() : like_expression_AST;
			currentAST.advanceChildToEnd();
		}
		like_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = like_expression_AST;
	}
	
	/**
	 * Builds IN(path, item, ...): the parentheses and commas are dropped and each item is a string
	 * literal or, only while version.is20() is false, an input parameter. At least one item is
	 * required before the closing parenthesis. NOT wraps the IN node as in between_expression,
	 * giving for example NOT(IN(DOT(e, c), 'a', 'b')).
	 */
	public final void in_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST in_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		
		cmp_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 15:
		{
			break;
		}
		case 31:
		{
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		EjbQLAST tmp60_AST = null;
		tmp60_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp60_AST);
		match(15);
		match(16);
		{
		// Under version.is20() an input parameter here matches neither branch and
		// NoViableAltException is thrown.
		if ((LA(1)==34)) {
			EjbQLAST tmp62_AST = null;
			tmp62_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp62_AST);
			match(34);
		}
		else if ((LA(1)==66) && (!version.is20())) {
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		{ // ( ... )*
		// Each comma brings in one more item with the same literal-or-parameter rule as the first.
		for (;;) {
			if ((LA(1)==14)) {
				match(14);
				{
				if ((LA(1)==34)) {
					EjbQLAST tmp64_AST = null;
					tmp64_AST = (EjbQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp64_AST);
					match(34);
				}
				else if ((LA(1)==66) && (!version.is20())) {
					input_parameter();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
				}
			}
			else {
				break;
			}
			
		}
		} // ( ... )*
		match(17);
		if ( inputState.guessing==0 ) {
			in_expression_AST = (EjbQLAST)currentAST.root;
			
			// Make the 'not' the root.
			// [not, in]
			if (n != null)
			in_expression_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add(n_AST).add(in_expression_AST));
			
			currentAST.root = in_expression_AST;
			currentAST.child = in_expression_AST!=null &&in_expression_AST.getFirstChild()!=null ?
				in_expression_AST.getFirstChild() : in_expression_AST;
			currentAST.advanceChildToEnd();
		}
		in_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = in_expression_AST;
	}
	
	/**
	 * The NULL token becomes the root over the tested path or parameter, and IS (36) is dropped.
	 * Unlike BETWEEN or LIKE, NOT is not kept as a node: the NULL root is retyped to 8 with text
	 * "not null", so "e.boss IS NOT NULL" gives one type-8 node over DOT(e, boss).
	 */
	public final void null_comparison_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST null_comparison_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		Token  o = null;
		EjbQLAST o_AST = null;
		
		if ((_tokenSet_4.member(LA(1)))) {
			single_valued_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else if ((LA(1)==66) && (!version.is20())) {
			// An input parameter on the left is reached only while version.is20() is false.
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		match(36);
		{
		switch ( LA(1)) {
		case 31:
		{
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		case 37:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// o is made the root after the left side is already in currentAST, which puts that side
		// beneath it.
		o = LT(1);
		o_AST = (EjbQLAST)astFactory.create(o);
		astFactory.makeASTRoot(currentAST, o_AST);
		match(37);
		if ( inputState.guessing==0 ) {
			
			// In case we have n, that means that we have a not NULL; we need to update the text and the type
			// of the new root
			if (n != null) {
				// The retype happens only when not guessing, while n is set either way; the NOT
				// token itself is never added to the tree.
				o_AST.setType(8);
				o_AST.setText("not null");
			}
			
		}
		null_comparison_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = null_comparison_expression_AST;
	}
	
	/**
	 * EMPTY becomes the root over a collection-valued path, and IS is dropped; with NOT the root
	 * is retyped to 6 with text "not empty". The schema returned by the path rule is not used.
	 */
	public final void empty_collection_comparison_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST empty_collection_comparison_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		Token  e = null;
		EjbQLAST e_AST = null;
		Symbol ignored;
		ignored = null;
		
		// A collection path is required here, so the final field must be kind 3 once symbols are
		// checked.
		ignored=collection_valued_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		match(36);
		{
		switch ( LA(1)) {
		case 31:
		{
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		case 38:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		e = LT(1);
		e_AST = (EjbQLAST)astFactory.create(e);
		astFactory.makeASTRoot(currentAST, e_AST);
		match(38);
		if ( inputState.guessing==0 ) {
			
			// In case we have n, that means that we have a not empty; we need to update the text and the type
			// of the new root
			if (n != null) {
				e_AST.setType(6);
				e_AST.setText("not empty");
			}
			
		}
		empty_collection_comparison_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = empty_collection_comparison_expression_AST;
	}
	
	/**
	 * The left side is, in order of preference, a dotted path ending in a single-valued CMR field,
	 * tried first with a syntax-only trial; a bare variable when followed by NOT or MEMBER; or an
	 * input parameter, taken here with no version check. MEMBER becomes the root over the left
	 * side and the collection path, OF is optional and dropped, and NOT retypes the root to 7,
	 * "not member". "e NOT MEMBER OF d.staff" gives a type-7 node over e and DOT(d, staff).
	 */
	public final void collection_member_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_expression_AST = null;
		Token  n = null;
		EjbQLAST n_AST = null;
		Token  m = null;
		EjbQLAST m_AST = null;
		Symbol ignored;
		ignored = null;
		
		boolean synPredMatched87 = false;
		// The trial checks syntax only, so any dotted left side passes it, and the kind-2 rule is
		// enforced during the real parse.
		if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
			int _m87 = mark();
			synPredMatched87 = true;
			inputState.guessing++;
			try {
				{
				single_valued_cmr_path_expression();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched87 = false;
			}
			rewind(_m87);
			inputState.guessing--;
		}
		if ( synPredMatched87 ) {
			ignored=single_valued_cmr_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else if ((_tokenSet_4.member(LA(1))) && ((LA(2)==31) || (LA(2)==39))) {
			// A bare variable is taken only when the second token is NOT or "member", matching the
			// follow-up below.
			ignored=identification_variable();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else if ((LA(1)==66)) {
			// Unlike the IN and NULL forms, this input parameter alternative does not depend on
			// version.is20().
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		{
		switch ( LA(1)) {
		case 31:
		{
			n = LT(1);
			n_AST = (EjbQLAST)astFactory.create(n);
			match(31);
			break;
		}
		case 39:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// MEMBER is made the root after the left side, putting the left operand beneath it before
		// the collection path is added.
		m = LT(1);
		m_AST = (EjbQLAST)astFactory.create(m);
		astFactory.makeASTRoot(currentAST, m_AST);
		match(39);
		{
		// "of" (40) is optional; the other tokens are those that can start the collection path
		// directly.
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			break;
		}
		case 40:
		{
			match(40);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		ignored=collection_valued_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		if ( inputState.guessing==0 ) {
			
			// In case we have n, that means that we have a not member; we need to update the text and the type
			// of the new root
			if (n != null) {
				// The type and text change only outside guessing; the NOT token is never added as
				// a node.
				m_AST.setType(7);
				m_AST.setText("not member");
			}
			
		}
		collection_member_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_member_expression_AST;
	}
	
	/**
	 * Tries comparison kinds in a fixed order: a string comparison, then a string function on the
	 * left, then boolean, datetime and entity-bean comparisons, each in guessing mode, and the
	 * first that parses wins. Kinds are unchecked during trials, so a path compared with an input
	 * parameter goes to the first form whose operators allow it. If none fits, an arithmetic
	 * comparison is parsed with one of =, >, >=, <, <=, <> (41 to 46) as root over both operands.
	 */
	public final void comparison_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST comparison_expression_AST = null;
		
		boolean synPredMatched92 = false;
		// The second token being '(' or '.' limits the trial to function calls and paths, the two
		// shapes string_value accepts.
		if (((_tokenSet_13.member(LA(1))) && ((LA(2)==16) || (LA(2)==19)))) {
			int _m92 = mark();
			synPredMatched92 = true;
			inputState.guessing++;
			try {
				{
				string_comparison();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched92 = false;
			}
			rewind(_m92);
			inputState.guessing--;
		}
		if ( synPredMatched92 ) {
			string_comparison();
			astFactory.addASTChild(currentAST, returnAST);
			comparison_expression_AST = (EjbQLAST)currentAST.root;
		}
		else {
			boolean synPredMatched94 = false;
			if (((_tokenSet_13.member(LA(1))) && ((LA(2)==16) || (LA(2)==19)))) {
				int _m94 = mark();
				synPredMatched94 = true;
				inputState.guessing++;
				try {
					{
					functions_returning_strings();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched94 = false;
				}
				rewind(_m94);
				inputState.guessing--;
			}
			// The trial only confirmed that a string function starts the input; the real parse
			// commits to string_comparison, which then requires a string operator after the
			// function.
			if ( synPredMatched94 ) {
				string_comparison();
				astFactory.addASTChild(currentAST, returnAST);
				comparison_expression_AST = (EjbQLAST)currentAST.root;
			}
			else {
				boolean synPredMatched96 = false;
				// A boolean comparison only allows = and <>, so an ordered operator makes this
				// trial fail and passes the input on to the datetime trial.
				if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
					int _m96 = mark();
					synPredMatched96 = true;
					inputState.guessing++;
					try {
						{
						boolean_comparison();
						}
					}
					catch (RecognitionException pe) {
						synPredMatched96 = false;
					}
					rewind(_m96);
					inputState.guessing--;
				}
				if ( synPredMatched96 ) {
					boolean_comparison();
					astFactory.addASTChild(currentAST, returnAST);
					comparison_expression_AST = (EjbQLAST)currentAST.root;
				}
				else {
					boolean synPredMatched98 = false;
					if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
						int _m98 = mark();
						synPredMatched98 = true;
						inputState.guessing++;
						try {
							{
							datetime_comparison();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched98 = false;
						}
						rewind(_m98);
						inputState.guessing--;
					}
					if ( synPredMatched98 ) {
						datetime_comparison();
						astFactory.addASTChild(currentAST, returnAST);
						comparison_expression_AST = (EjbQLAST)currentAST.root;
					}
					else {
						boolean synPredMatched100 = false;
						// A second token of = (41) or <> (46) admits a bare variable compared with
						// another entity value.
						if (((_tokenSet_4.member(LA(1))) && ((LA(2)==19) || (LA(2)==41) || (LA(2)==46)))) {
							int _m100 = mark();
							synPredMatched100 = true;
							inputState.guessing++;
							try {
								{
								entity_bean_comparison();
								}
							}
							catch (RecognitionException pe) {
								synPredMatched100 = false;
							}
							rewind(_m100);
							inputState.guessing--;
						}
						if ( synPredMatched100 ) {
							entity_bean_comparison();
							astFactory.addASTChild(currentAST, returnAST);
							comparison_expression_AST = (EjbQLAST)currentAST.root;
						}
						else if ((_tokenSet_14.member(LA(1))) && ((LA(2)==16 || LA(2)==19))) {
							// Arithmetic fallback: the left side must be a path or a numeric
							// function, never a literal, while the right side may be any
							// arithmetic expression, so "e.age > 30" gives GT(DOT(e, age), 30).
							arithmetic_value();
							astFactory.addASTChild(currentAST, returnAST);
							{
							switch ( LA(1)) {
							case 41:
							{
								EjbQLAST tmp69_AST = null;
								tmp69_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp69_AST);
								match(41);
								break;
							}
							case 42:
							{
								EjbQLAST tmp70_AST = null;
								tmp70_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp70_AST);
								match(42);
								break;
							}
							case 43:
							{
								EjbQLAST tmp71_AST = null;
								tmp71_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp71_AST);
								match(43);
								break;
							}
							case 44:
							{
								EjbQLAST tmp72_AST = null;
								tmp72_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp72_AST);
								match(44);
								break;
							}
							case 45:
							{
								EjbQLAST tmp73_AST = null;
								tmp73_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp73_AST);
								match(45);
								break;
							}
							case 46:
							{
								EjbQLAST tmp74_AST = null;
								tmp74_AST = (EjbQLAST)astFactory.create(LT(1));
								astFactory.makeASTRoot(currentAST, tmp74_AST);
								match(46);
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
							}
							arithmetic_expression();
							astFactory.addASTChild(currentAST, returnAST);
							comparison_expression_AST = (EjbQLAST)currentAST.root;
						}
						else {
							throw new NoViableAltException(LT(1), getFilename());
						}
					}
				}
			}
		}
		returnAST = comparison_expression_AST;
	}
	
	/**
	 * A leaf for a parameter token, looked up by its full token text; the symbol must already
	 * exist with kind 7, otherwise NoTypeForParameterException is thrown, so every parameter has
	 * to be registered in symTab before parsing.
	 */
	public final void input_parameter() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST input_parameter_AST = null;
		Token  i = null;
		EjbQLAST i_AST = null;
		
		i = LT(1);
		i_AST = (EjbQLAST)astFactory.create(i);
		astFactory.addASTChild(currentAST, i_AST);
		match(66);
		if ( inputState.guessing==0 ) {
			
			// The lookup uses the raw token text as the key, with no trimming or conversion here.
			String name = i.getText();
			Symbol sym = symTab.lookupSymbol(name);
			if(sym==null || sym.getKind()!=7) {
				throw new NoTypeForParameterException(name);
			}
			i_AST.setSymbol(sym);
			
		}
		input_parameter_AST = (EjbQLAST)currentAST.root;
		returnAST = input_parameter_AST;
	}
	
	/**
	 * A single string literal leaf (34); anything else fails the match.
	 */
	public final void pattern_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST pattern_value_AST = null;
		
		EjbQLAST tmp75_AST = null;
		tmp75_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp75_AST);
		match(34);
		pattern_value_AST = (EjbQLAST)currentAST.root;
		returnAST = pattern_value_AST;
	}
	
	/**
	 * Also a single string literal leaf; its length is not checked here.
	 */
	public final void escape_character() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST escape_character_AST = null;
		
		EjbQLAST tmp76_AST = null;
		tmp76_AST = (EjbQLAST)astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp76_AST);
		match(34);
		escape_character_AST = (EjbQLAST)currentAST.root;
		returnAST = escape_character_AST;
	}
	
	/**
	 * The operator becomes the root over both sides. = and <> are always allowed; >, >=, <, <=
	 * only while version.is20() is false, and otherwise the default branch throws
	 * NoViableAltException.
	 */
	public final void string_comparison() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_comparison_AST = null;
		
		string_value();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 41:
		{
			EjbQLAST tmp77_AST = null;
			tmp77_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp77_AST);
			match(41);
			break;
		}
		case 46:
		{
			EjbQLAST tmp78_AST = null;
			tmp78_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp78_AST);
			match(46);
			break;
		}
		// The ordered operators need the version test, so they are checked after the switch cases
		// rather than as cases of their own.
		default:
			if ((LA(1)==42) && (!version.is20())) {
				EjbQLAST tmp79_AST = null;
				tmp79_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp79_AST);
				match(42);
			}
			else if ((LA(1)==43) && (!version.is20())) {
				EjbQLAST tmp80_AST = null;
				tmp80_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp80_AST);
				match(43);
			}
			else if ((LA(1)==44) && (!version.is20())) {
				EjbQLAST tmp81_AST = null;
				tmp81_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp81_AST);
				match(44);
			}
			else if ((LA(1)==45) && (!version.is20())) {
				EjbQLAST tmp82_AST = null;
				tmp82_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp82_AST);
				match(45);
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		string_expression();
		astFactory.addASTChild(currentAST, returnAST);
		string_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = string_comparison_AST;
	}
	
	/**
	 * CONCAT(s, s) and SUBSTRING(s, a, a), with the function token as root over its arguments;
	 * parentheses and commas are dropped, so SUBSTRING(e.n, 1, 3) becomes SUBSTRING(DOT(e, n), 1,
	 * 3).
	 */
	public final void functions_returning_strings() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_strings_AST = null;
		
		switch ( LA(1)) {
		case 53:
		{
			EjbQLAST tmp83_AST = null;
			tmp83_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp83_AST);
			match(53);
			match(16);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(14);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			functions_returning_strings_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 54:
		{
			EjbQLAST tmp87_AST = null;
			tmp87_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp87_AST);
			match(54);
			match(16);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(14);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(14);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			functions_returning_strings_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = functions_returning_strings_AST;
	}
	
	/**
	 * Only = and <> are accepted; the right side may be a path, TRUE (51), FALSE (52) or an input
	 * parameter, and the operator is the root over both.
	 */
	public final void boolean_comparison() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_comparison_AST = null;
		
		boolean_value();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 41:
		{
			EjbQLAST tmp92_AST = null;
			tmp92_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp92_AST);
			match(41);
			break;
		}
		case 46:
		{
			EjbQLAST tmp93_AST = null;
			tmp93_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp93_AST);
			match(46);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		boolean_expression();
		astFactory.addASTChild(currentAST, returnAST);
		boolean_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = boolean_comparison_AST;
	}
	
	/**
	 * =, >, < and <> are always allowed, while >= (43) and <= (45) are allowed only while
	 * version.is20() is false.
	 */
	public final void datetime_comparison() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_comparison_AST = null;
		
		datetime_value();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 41:
		{
			EjbQLAST tmp94_AST = null;
			tmp94_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp94_AST);
			match(41);
			break;
		}
		case 42:
		{
			EjbQLAST tmp95_AST = null;
			tmp95_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp95_AST);
			match(42);
			break;
		}
		case 44:
		{
			EjbQLAST tmp96_AST = null;
			tmp96_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp96_AST);
			match(44);
			break;
		}
		case 46:
		{
			EjbQLAST tmp97_AST = null;
			tmp97_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp97_AST);
			match(46);
			break;
		}
		// As in string_comparison, the version-dependent operators are tested after the switch
		// cases.
		default:
			if ((LA(1)==43) && (!version.is20())) {
				EjbQLAST tmp98_AST = null;
				tmp98_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp98_AST);
				match(43);
			}
			else if ((LA(1)==45) && (!version.is20())) {
				EjbQLAST tmp99_AST = null;
				tmp99_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp99_AST);
				match(45);
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		datetime_expression();
		astFactory.addASTChild(currentAST, returnAST);
		datetime_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = datetime_comparison_AST;
	}
	
	/**
	 * Only = and <> compare entity values; the operator is the root over the two sides.
	 */
	public final void entity_bean_comparison() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_comparison_AST = null;
		
		entity_bean_value();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 41:
		{
			EjbQLAST tmp100_AST = null;
			tmp100_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp100_AST);
			match(41);
			break;
		}
		case 46:
		{
			EjbQLAST tmp101_AST = null;
			tmp101_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp101_AST);
			match(46);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		entity_bean_expression();
		astFactory.addASTChild(currentAST, returnAST);
		entity_bean_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = entity_bean_comparison_AST;
	}
	
	/**
	 * Chooses by the second token: a dot means a path, and a left parenthesis after a token from
	 * 55 to 59 means a numeric function.
	 */
	public final void arithmetic_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_value_AST = null;
		
		// cmp_path_expression applies its symbol checks here, so the final field must be kind 1 or
		// 2.
		if ((_tokenSet_4.member(LA(1))) && (LA(2)==19)) {
			cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_value_AST = (EjbQLAST)currentAST.root;
		}
		else if (((LA(1) >= 55 && LA(1) <= 59)) && (LA(2)==16)) {
			functions_returning_numerics();
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_value_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = arithmetic_value_AST;
	}
	
	/**
	 * Left side of a string comparison: a path, chosen by the tokens that can start a variable
	 * name, or CONCAT and SUBSTRING (53, 54).
	 */
	public final void string_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_value_AST = null;
		
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			string_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 53:
		case 54:
		{
			functions_returning_strings();
			astFactory.addASTChild(currentAST, returnAST);
			string_value_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = string_value_AST;
	}
	
	/**
	 * An input parameter (66) is handled directly; all other starts go to string_primary, which
	 * also allows literals and parentheses.
	 */
	public final void string_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_expression_AST = null;
		
		switch ( LA(1)) {
		case 16:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 34:
		case 53:
		case 54:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			string_primary();
			astFactory.addASTChild(currentAST, returnAST);
			string_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
			string_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = string_expression_AST;
	}
	
	/**
	 * A boolean operand on the left can only be a path; literals and parameters appear only on the
	 * right through boolean_expression.
	 */
	public final void boolean_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_value_AST = null;
		
		cmp_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		boolean_value_AST = (EjbQLAST)currentAST.root;
		returnAST = boolean_value_AST;
	}
	
	/**
	 * TRUE and FALSE become leaves with their keyword types, as this rule does not retype them.
	 */
	public final void boolean_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_expression_AST = null;
		
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 51:
		{
			EjbQLAST tmp102_AST = null;
			tmp102_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp102_AST);
			match(51);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 52:
		{
			EjbQLAST tmp103_AST = null;
			tmp103_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp103_AST);
			match(52);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = boolean_expression_AST;
	}
	
	/**
	 * Like boolean_value, the left side of a datetime comparison is always a path.
	 */
	public final void datetime_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_value_AST = null;
		
		cmp_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		datetime_value_AST = (EjbQLAST)currentAST.root;
		returnAST = datetime_value_AST;
	}
	
	/**
	 * The right side of a datetime comparison may be a path or an input parameter, but not a
	 * literal.
	 */
	public final void datetime_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_expression_AST = null;
		
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = datetime_expression_AST;
	}
	
	/**
	 * A dotted path is tried first as a single-valued CMR path; the trial checks syntax only, so
	 * any dotted path takes that branch and its final field must then be kind 2 in the real parse.
	 * Otherwise a bare identification variable is taken when the second token is in _tokenSet_15.
	 */
	public final void entity_bean_value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_value_AST = null;
		Symbol ignored;
		ignored = null;
		
		boolean synPredMatched129 = false;
		if (((_tokenSet_4.member(LA(1))) && (LA(2)==19))) {
			int _m129 = mark();
			synPredMatched129 = true;
			inputState.guessing++;
			try {
				{
				single_valued_cmr_path_expression();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched129 = false;
			}
			rewind(_m129);
			inputState.guessing--;
		}
		if ( synPredMatched129 ) {
			ignored=single_valued_cmr_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_value_AST = (EjbQLAST)currentAST.root;
		}
		else if ((_tokenSet_4.member(LA(1))) && (_tokenSet_15.member(LA(2)))) {
			// The returned schema is not needed here; only the node left in returnAST is added.
			ignored=identification_variable();
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_value_AST = (EjbQLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = entity_bean_value_AST;
	}
	
	/**
	 * An input parameter is accepted on the right side of an entity comparison in every version.
	 */
	public final void entity_bean_expression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_expression_AST = null;
		
		switch ( LA(1)) {
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			entity_bean_value();
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
			entity_bean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = entity_bean_expression_AST;
	}
	
	/**
	 * LENGTH(s), LOCATE(s, s[, a]), ABS(a), SQRT(a) and, only while version.is20() is false,
	 * MOD(a, a), with the function token as root over its arguments and parentheses and commas
	 * dropped. Callers admit the whole range 55 to 59, so under is20() MOD reaches this rule and
	 * fails in the default branch with NoViableAltException.
	 */
	public final void functions_returning_numerics() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_numerics_AST = null;
		
		switch ( LA(1)) {
		case 55:
		{
			EjbQLAST tmp104_AST = null;
			tmp104_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp104_AST);
			match(55);
			match(16);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 56:
		{
			EjbQLAST tmp107_AST = null;
			tmp107_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp107_AST);
			match(56);
			match(16);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(14);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// LOCATE's third argument is optional: a comma (14) brings it in, a right parenthesis
			// (17) ends the call with two arguments.
			switch ( LA(1)) {
			case 14:
			{
				match(14);
				arithmetic_expression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 17:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(17);
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 57:
		{
			EjbQLAST tmp112_AST = null;
			tmp112_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp112_AST);
			match(57);
			match(16);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 58:
		{
			EjbQLAST tmp115_AST = null;
			tmp115_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp115_AST);
			match(58);
			match(16);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
			// MOD is tested after the switch because its acceptance depends on the version.
			if ((LA(1)==59) && (!version.is20())) {
				EjbQLAST tmp118_AST = null;
				tmp118_AST = (EjbQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp118_AST);
				match(59);
				match(16);
				arithmetic_expression();
				astFactory.addASTChild(currentAST, returnAST);
				match(14);
				arithmetic_expression();
				astFactory.addASTChild(currentAST, returnAST);
				match(17);
				functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = functions_returning_numerics_AST;
	}
	
	/**
	 * Parses factor [(*|/) term] right-recursively, so "a / b / c" becomes DIV(a, DIV(b, c)). +
	 * and - (47, 48) are in the end set so that arithmetic_expression can take them.
	 */
	public final void arithmetic_term() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_term_AST = null;
		
		arithmetic_factor();
		astFactory.addASTChild(currentAST, returnAST);
		{
		switch ( LA(1)) {
		case 1:
		case 14:
		case 17:
		case 29:
		case 30:
		case 31:
		case 32:
		case 47:
		case 48:
		case 60:
		{
			break;
		}
		case 49:
		{
			EjbQLAST tmp122_AST = null;
			tmp122_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp122_AST);
			match(49);
			arithmetic_term();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case 50:
		{
			EjbQLAST tmp123_AST = null;
			tmp123_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp123_AST);
			match(50);
			arithmetic_term();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		arithmetic_term_AST = (EjbQLAST)currentAST.root;
		returnAST = arithmetic_term_AST;
	}
	
	/**
	 * A leading + is consumed with no node, while a leading - becomes the root over the primary
	 * and is retyped to 9 with its token text kept. In "e.x - -3" the first minus is taken by
	 * arithmetic_expression as binary and only the second reaches this rule, giving MINUS(DOT(e,
	 * x), UNARY_MINUS(3)).
	 */
	public final void arithmetic_factor() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_factor_AST = null;
		Token  m = null;
		EjbQLAST m_AST = null;
		
		switch ( LA(1)) {
		case 47:
		{
			// Dropping a unary plus leaves the tree as if the sign were absent.
			match(47);
			break;
		}
		case 48:
		{
			// The retype happens only when not guessing, so during a trial the node still has the
			// binary MINUS type.
			m = LT(1);
			m_AST = (EjbQLAST)astFactory.create(m);
			astFactory.makeASTRoot(currentAST, m_AST);
			match(48);
			if ( inputState.guessing==0 ) {
				
				// A leading minus is a unary minus
				m_AST.setType(9);
				
			}
			break;
		}
		case 16:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 66:
		case 67:
		case 68:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		arithmetic_primary();
		astFactory.addASTChild(currentAST, returnAST);
		arithmetic_factor_AST = (EjbQLAST)currentAST.root;
		returnAST = arithmetic_factor_AST;
	}
	
	/**
	 * Parentheses keep only their contents; parameters, numeric literals (67, 68), paths and
	 * numeric functions are the other operands. Paths and functions are told apart by the second
	 * token: a dot for a path, a left parenthesis for a function in the range 55 to 59.
	 */
	public final void arithmetic_primary() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_primary_AST = null;
		
		switch ( LA(1)) {
		case 16:
		{
			match(16);
			arithmetic_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 66:
		{
			input_parameter();
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 67:
		case 68:
		{
			literal();
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
			// These checks sit after the switch because they need two tokens of lookahead, not
			// just the first.
			if ((_tokenSet_4.member(LA(1))) && (LA(2)==19)) {
				cmp_path_expression();
				astFactory.addASTChild(currentAST, returnAST);
				arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			}
			else if (((LA(1) >= 55 && LA(1) <= 59)) && (LA(2)==16)) {
				functions_returning_numerics();
				astFactory.addASTChild(currentAST, returnAST);
				arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = arithmetic_primary_AST;
	}
	
	/**
	 * A NUM_INT or NUM_FLOAT leaf; the text is kept as lexed, with no numeric conversion here.
	 */
	public final void literal() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST literal_AST = null;
		
		switch ( LA(1)) {
		case 67:
		{
			EjbQLAST tmp127_AST = null;
			tmp127_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp127_AST);
			match(67);
			literal_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 68:
		{
			EjbQLAST tmp128_AST = null;
			tmp128_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp128_AST);
			match(68);
			literal_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = literal_AST;
	}
	
	/**
	 * Parentheses around a string expression are dropped; the other forms are a path, a string
	 * literal or a string function.
	 */
	public final void string_primary() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_primary_AST = null;
		
		switch ( LA(1)) {
		case 16:
		{
			match(16);
			string_expression();
			astFactory.addASTChild(currentAST, returnAST);
			match(17);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		{
			cmp_path_expression();
			astFactory.addASTChild(currentAST, returnAST);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 34:
		{
			EjbQLAST tmp129_AST = null;
			tmp129_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp129_AST);
			match(34);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 53:
		case 54:
		{
			functions_returning_strings();
			astFactory.addASTChild(currentAST, returnAST);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = string_primary_AST;
	}
	
	/**
	 * Every item ends up under an ASC or DESC node. With no keyword, when the item is followed by
	 * EOF or a comma, a new node of type 62 with text "asc" is created and made root, so "ORDER BY
	 * e.a" gives ASC(DOT(e, a)). An explicit asc (62) or desc (63) token becomes the root
	 * directly.
	 */
	public final void orderby_item() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_item_AST = null;
		
		cmp_path_expression();
		astFactory.addASTChild(currentAST, returnAST);
		// Only EOF and a comma may follow an item without a direction, since ORDER BY is the last
		// clause ejbql accepts.
		switch ( LA(1)) {
		case 1:
		case 14:
		{
			if ( inputState.guessing==0 ) {
				orderby_item_AST = (EjbQLAST)currentAST.root;
				
				// [ASC, id]
				orderby_item_AST = (EjbQLAST)astFactory.make( (new ASTArray(2)).add((EjbQLAST)astFactory.create(62,"asc")).add(orderby_item_AST));
				
				currentAST.root = orderby_item_AST;
				currentAST.child = orderby_item_AST!=null &&orderby_item_AST.getFirstChild()!=null ?
					orderby_item_AST.getFirstChild() : orderby_item_AST;
				currentAST.advanceChildToEnd();
			}
			break;
		}
		// The explicit keyword keeps its own token text, while the default node's text is set here
		// to "asc".
		case 62:
		{
			EjbQLAST tmp132_AST = null;
			tmp132_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp132_AST);
			match(62);
			break;
		}
		case 63:
		{
			EjbQLAST tmp133_AST = null;
			tmp133_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp133_AST);
			match(63);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		orderby_item_AST = (EjbQLAST)currentAST.root;
		returnAST = orderby_item_AST;
	}
	
	/**
	 * Matches one keyword and returns it as a leaf without changing its type, leaving the retype
	 * to identifier(). The accepted tokens are exactly the listed cases: from, in, as, select,
	 * distinct, object, where, or, and, not, between, like, is, null, empty, member, of, true,
	 * false and unknown.
	 */
	public final void keywords_20() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST keywords_20_AST = null;
		
		switch ( LA(1)) {
		case 13:
		{
			EjbQLAST tmp135_AST = null;
			tmp135_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp135_AST);
			match(13);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 15:
		{
			EjbQLAST tmp147_AST = null;
			tmp147_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp147_AST);
			match(15);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 18:
		{
			EjbQLAST tmp148_AST = null;
			tmp148_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp148_AST);
			match(18);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 20:
		{
			EjbQLAST tmp134_AST = null;
			tmp134_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp134_AST);
			match(20);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 21:
		{
			EjbQLAST tmp137_AST = null;
			tmp137_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp137_AST);
			match(21);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 22:
		{
			EjbQLAST tmp138_AST = null;
			tmp138_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp138_AST);
			match(22);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 28:
		{
			EjbQLAST tmp136_AST = null;
			tmp136_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp136_AST);
			match(28);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 29:
		{
			EjbQLAST tmp144_AST = null;
			tmp144_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp144_AST);
			match(29);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 30:
		{
			EjbQLAST tmp143_AST = null;
			tmp143_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp143_AST);
			match(30);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 31:
		{
			EjbQLAST tmp142_AST = null;
			tmp142_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp142_AST);
			match(31);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 32:
		{
			EjbQLAST tmp145_AST = null;
			tmp145_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp145_AST);
			match(32);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 33:
		{
			EjbQLAST tmp146_AST = null;
			tmp146_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp146_AST);
			match(33);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 36:
		{
			EjbQLAST tmp153_AST = null;
			tmp153_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp153_AST);
			match(36);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 37:
		{
			EjbQLAST tmp139_AST = null;
			tmp139_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp139_AST);
			match(37);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 38:
		{
			EjbQLAST tmp150_AST = null;
			tmp150_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp150_AST);
			match(38);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 39:
		{
			EjbQLAST tmp151_AST = null;
			tmp151_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp151_AST);
			match(39);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 40:
		{
			EjbQLAST tmp152_AST = null;
			tmp152_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp152_AST);
			match(40);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 51:
		{
			EjbQLAST tmp140_AST = null;
			tmp140_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp140_AST);
			match(51);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 52:
		{
			EjbQLAST tmp141_AST = null;
			tmp141_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp141_AST);
			match(52);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 64:
		{
			EjbQLAST tmp149_AST = null;
			tmp149_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp149_AST);
			match(64);
			keywords_20_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = keywords_20_AST;
	}
	
	/**
	 * Matches one of avg, max, min, sum, count, mod, order, by, asc or desc and returns it as an
	 * unchanged leaf; both identifier() and, under version.is20(), identification_var_identifier
	 * rely on it.
	 */
	public final void keywords_21() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST keywords_21_AST = null;
		
		switch ( LA(1)) {
		case 23:
		{
			EjbQLAST tmp154_AST = null;
			tmp154_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp154_AST);
			match(23);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 24:
		{
			EjbQLAST tmp155_AST = null;
			tmp155_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp155_AST);
			match(24);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 25:
		{
			EjbQLAST tmp156_AST = null;
			tmp156_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp156_AST);
			match(25);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 26:
		{
			EjbQLAST tmp157_AST = null;
			tmp157_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp157_AST);
			match(26);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 27:
		{
			EjbQLAST tmp158_AST = null;
			tmp158_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp158_AST);
			match(27);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 59:
		{
			EjbQLAST tmp163_AST = null;
			tmp163_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp163_AST);
			match(59);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 60:
		{
			EjbQLAST tmp159_AST = null;
			tmp159_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp159_AST);
			match(60);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 61:
		{
			EjbQLAST tmp160_AST = null;
			tmp160_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp160_AST);
			match(61);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 62:
		{
			EjbQLAST tmp161_AST = null;
			tmp161_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp161_AST);
			match(62);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 63:
		{
			EjbQLAST tmp162_AST = null;
			tmp162_AST = (EjbQLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp162_AST);
			match(63);
			keywords_21_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = keywords_21_AST;
	}
	
	
	/**
	 * Indexed by token type, so entry 28 is "where" and entry 65 is IDENT; error messages use it
	 * to name the numeric types the rules test. Quoted entries are keyword literals, and entries 4
	 * to 12 name the types given to rewritten nodes, such as 8 for the node built by IS NOT NULL.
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
		"FLOAT_SUFFIX"
	};
	
	/**
	 * With a null map the factory creates every node from its one node class, which has to be
	 * EjbQLAST before parsing for the casts throughout the rules to succeed.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	}
	
	/**
	 * The _tokenSet_ fields are lookahead sets tested with BitSet.member in the predictions; this
	 * one is checked against the second token in select_clause to accept select without distinct.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { -576460752039182336L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Tested on the first token in identification_variable_declaration and in the loops of the
	 * path rules, where together with a following dot it marks a middle step.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { -569703205379465216L, 3L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { -576460752043114496L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	/**
	 * Tested in identification_var_identifier before a keywords_21 token may be taken as a
	 * variable name.
	 */
	private static final long[] mk_tokenSet_3() {
		long[] data = { -576460752043376640L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	/**
	 * Tested on the first token of paths in select_expression, the condition trials,
	 * arithmetic_value, arithmetic_primary and the entity rules.
	 */
	private static final long[] mk_tokenSet_4() {
		long[] data = { -576460752043376640L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	/**
	 * Tested on the second token in conditional_primary before the parenthesized-condition trial
	 * is attempted.
	 */
	private static final long[] mk_tokenSet_5() {
		long[] data = { -8584984382078976L, 30L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { -8584986529562624L, 30L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { -33844541747822592L, 30L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	/**
	 * This set and _tokenSet_9 gate the BETWEEN trial in simple_cond_expression on the first two
	 * tokens.
	 */
	private static final long[] mk_tokenSet_8() {
		long[] data = { -35606584293785600L, 30L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = { -33917727990546432L, 30L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	/**
	 * Gates the NULL and MEMBER trials in simple_cond_expression on the first token.
	 */
	private static final long[] mk_tokenSet_10() {
		long[] data = { -576460752043376640L, 6L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	/**
	 * This set and _tokenSet_12 choose comparison_expression in simple_cond_expression when no
	 * trial has matched.
	 */
	private static final long[] mk_tokenSet_11() {
		long[] data = { -9007198994694144L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = { 72567768023040L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	/**
	 * Gates the two string trials in comparison_expression on the first token.
	 */
	private static final long[] mk_tokenSet_13() {
		long[] data = { -549439154279153664L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
	/**
	 * Gates the arithmetic fallback in comparison_expression on the first token.
	 */
	private static final long[] mk_tokenSet_14() {
		long[] data = { -36028796758917120L, 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
	/**
	 * Tested on the second token in entity_bean_value to accept a bare identification variable.
	 */
	private static final long[] mk_tokenSet_15() {
		long[] data = { 1152994073985024002L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
	
}
