/*
 * Walks an already built EJB QL syntax tree whose nodes carry symbols, and writes the equivalent
 * SQL text into a StringBuffer supplied by the caller. Each rule method takes the current node and
 * appends its SQL fragment. It leaves the next node to visit in the inherited _retTree field,
 * which the caller reads straight after the call, so the methods are chained through that shared
 * field rather than through return values. Identifier references, boolean and float literals, and
 * the string and numeric functions are produced by the handler given to setSqlHandler, which must
 * be set before sql runs. Input parameters, IS NULL placeholders, the SQL text and the result bean
 * name all collect in one EjbQLResult, which getEjbQLResult hands out.
 */
package com.syrorio.srvtools.ejbql;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;

/** EJB QL Abstract Syntax Tree Walker which generates SQL.
*/
public class EjbQLCodeGen extends TreeParser       implements EjbQLCodeGenTokenTypes
 {
/**
 * Handler given by setSqlHandler; it is dereferenced without a null check wherever an identifier,
 * boolean literal, float literal or function is generated, so it must be set before the walk
 * starts.
 */
AgiEJBSqlHandler h;

/** Sets the SQL handler instance for this parse */
public void setSqlHandler(AgiEJBSqlHandler sqlHandler) {
   h = sqlHandler;
}
/**
 * Created once and never replaced, so every call to sql, whether top-level or a nested subquery,
 * records its parameters, fixups, SQL text and bean name into this same object.
 */
EjbQLResult result = new EjbQLResult();
    private SymbolTable m_symTab = null;
    
    public void setSymbolTable(SymbolTable symTab)
    {
       m_symTab = symTab;
    }

   /**
    * Returns the field itself, so it reflects everything the walks on this object have recorded so
    * far.
    */
   public EjbQLResult getEjbQLResult() {
      return result;
   }

/**
 * Installs the token-name table so that ANTLR recognition errors can show readable names for node
 * types.
 */
public EjbQLCodeGen() {
	tokenNames = _tokenNames;
}

	/**
	 * Translates one query subtree in a fixed order: select, then from, then an optional where,
	 * then an optional order by. Each step starts at the sibling that the previous step left in
	 * _retTree. It is called for the top-level query and again, recursively, for EXISTS, NOT
	 * EXISTS and IN subqueries, and all of these write into the same buffer.
	 */
	public final void sql(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST sql_AST_in = (EjbQLAST)_t;
		EjbQLAST s = null;
		// Keeps the first node, the select clause, so that its symbol can be read once the walk
		// has finished.
		s = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		
		select_clause(_t,out);
		_t = _retTree;
		from_clause(_t,out);
		_t = _retTree;
		{
		// When from_clause leaves no sibling, _t becomes ASTNULL, whose type is entry 3
		// (NULL_TREE_LOOKAHEAD) in _tokenNames; that is why case 3 accepts a query with no further
		// clauses.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 28: // "where"
		{
			where_clause(_t,out);
			_t = _retTree;
			break;
		}
		// Case 3 means nothing follows FROM, and 60 means an ORDER BY with no WHERE; both skip the
		// where step and leave _t where it is.
		case 3:
		case 60: // "order"
		{
			break;
		}
		default:
		{
			// Any other node after FROM throws NoViableAltException, which ends the whole
			// translation.
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 60: // "order"
		{
			orderby_clause(_t,out);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// Stores the buffer contents so far. A nested subquery call stores its partial text first,
		// and the enclosing call overwrites it when it finishes, so the text that remains is the
		// outermost call's.
		result.setSQL(out.toString());
       // Only a symbol of type AbstractSchemaNameSymbol on the select node supplies the result
       // bean name; any other symbol type leaves the name already in result unchanged.
       Symbol sym = s.getSymbol();
       if (sym != null && sym instanceof AbstractSchemaNameSymbol ) 
       {
           result.setResultEJBName(((AbstractSchemaNameSymbol)sym).getEjbName());
       }

		// Hands back the node after the last clause, which is ASTNULL when the query ended there,
		// to callers such as the subquery rules.
		_retTree = _t;
	}
	
	/**
	 * Chooses the SELECT form from the node type. The select and distinct nodes descend into their
	 * children for the select list, while SELECT_ALL has no children and simply writes a star.
	 */
	public final void select_clause(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST select_clause_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 20: // "select"
		{
			EjbQLAST __t4 = (EjbQLAST)_t;
			EjbQLAST tmp1_AST_in = (EjbQLAST)_t;
			// match throws a RecognitionException if the node's type is not the expected one, so a
			// malformed tree stops the walk here.
			match(_t,20);
			_t = _t.getFirstChild();
			out.append("SELECT ");
			select_clause_body(_t,out);
			_t = _retTree;
			// Restores the saved select node and steps to its sibling, so the caller resumes at
			// the from clause however many children the body consumed; every rule that descends
			// into children ends this way.
			_t = __t4;
			_t = _t.getNextSibling();
			break;
		}
		case 21: // "distinct"
		{
			EjbQLAST __t5 = (EjbQLAST)_t;
			EjbQLAST tmp2_AST_in = (EjbQLAST)_t;
			match(_t,21);
			_t = _t.getFirstChild();
			out.append("SELECT DISTINCT ");
			select_clause_body(_t,out);
			_t = _retTree;
			_t = __t5;
			_t = _t.getNextSibling();
			break;
		}
		case SELECT_ALL:
		{
			EjbQLAST tmp3_AST_in = (EjbQLAST)_t;
			match(_t,SELECT_ALL);
			_t = _t.getNextSibling();
			out.append("SELECT * ");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Writes FROM and then one or more range declarations separated by commas. A from node whose
	 * first child is not a RANGE_VARIABLE_DECLARATION fails in the first match; for example, two
	 * declarations give the first table and variable, ", ", then the second table and variable.
	 */
	public final void from_clause(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST from_clause_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t7 = (EjbQLAST)_t;
		EjbQLAST tmp4_AST_in = (EjbQLAST)_t;
		match(_t,13); // "from"
		_t = _t.getFirstChild();
		out.append("FROM ");
		identification_variable_declaration(_t,out);
		_t = _retTree;
		{
		_loop9:
		do {
			if (_t==null) _t=ASTNULL;
			// The loop stops at the first child that is not a range declaration, which in a
			// well-formed tree is the end of the from node's children.
			if ((_t.getType()==RANGE_VARIABLE_DECLARATION)) {
				out.append(", ");
				identification_variable_declaration(_t,out);
				_t = _retTree;
			}
			else {
				break _loop9;
			}
			
		} while (true);
		}
		_t = __t7;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Writes WHERE and hands the node's single child to conditional_expression, which recurses
	 * through the whole condition tree.
	 */
	public final void where_clause(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST where_clause_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t34 = (EjbQLAST)_t;
		EjbQLAST tmp5_AST_in = (EjbQLAST)_t;
		match(_t,28); // "where"
		_t = _t.getFirstChild();
		out.append("WHERE ");
		conditional_expression(_t,out);
		_t = _retTree;
		_t = __t34;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Writes ORDER BY followed by one item per asc or desc child, separated by commas. An order
	 * node whose first child is neither asc nor desc fails in orderby_item.
	 */
	public final void orderby_clause(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST orderby_clause_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t111 = (EjbQLAST)_t;
		EjbQLAST tmp6_AST_in = (EjbQLAST)_t;
		match(_t,60); // "order"
		_t = _t.getFirstChild();
		out.append("ORDER BY ");
		orderby_item(_t,out);
		_t = _retTree;
		{
		_loop113:
		do {
			if (_t==null) _t=ASTNULL;
			// Further items are recognised only by their asc or desc node type, so every sort key
			// must arrive wrapped in one of those two nodes.
			if ((_t.getType()==62||_t.getType()==63)) { // "asc", "desc"
				out.append(", ");
				orderby_item(_t,out);
				_t = _retTree;
			}
			else {
				break _loop113;
			}
			
		} while (true);
		}
		_t = __t111;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Expects exactly two IDENT children. The first is passed through
	 * h.generateIdentifierReference and the second is copied as written, and each is followed by a
	 * space. For example, children Order and o yield the handler's rendering of Order, then " o ".
	 */
	public final void identification_variable_declaration(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST identification_variable_declaration_AST_in = (EjbQLAST)_t;
		EjbQLAST t = null;
		EjbQLAST v = null;
		
		{
		EjbQLAST __t11 = (EjbQLAST)_t;
		EjbQLAST tmp7_AST_in = (EjbQLAST)_t;
		match(_t,RANGE_VARIABLE_DECLARATION);
		_t = _t.getFirstChild();
		t = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		// The declared name goes through the handler, while the variable name on the next step is
		// emitted exactly as it appears in the query.
		out.append(h.generateIdentifierReference(t.getText()) + " ");
		v = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		out.append(v.getText() + " ");
		_t = __t11;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	public final void cmp_path_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST cmp_path_expression_AST_in = (EjbQLAST)_t;
		
		single_valued_path_expression(_t,out);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * Renders a DOT node with two IDENT children as the variable, a dot, and the handler's
	 * rendering of the field. For example, o.amount becomes "o." plus
	 * generateIdentifierReference("amount") plus a space. Only one level of navigation is handled,
	 * because both children must match IDENT.
	 */
	public final void single_valued_path_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST single_valued_path_expression_AST_in = (EjbQLAST)_t;
		EjbQLAST v = null;
		EjbQLAST v2 = null;
		
		{
		EjbQLAST __t15 = (EjbQLAST)_t;
		EjbQLAST tmp8_AST_in = (EjbQLAST)_t;
		match(_t,DOT);
		_t = _t.getFirstChild();
		v = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		out.append(v.getText());
		v2 = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		out.append("." + h.generateIdentifierReference(v2.getText()) + " ");
		_t = __t15;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	public final void collection_valued_path_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST collection_valued_path_expression_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t17 = (EjbQLAST)_t;
		EjbQLAST tmp9_AST_in = (EjbQLAST)_t;
		match(_t,DOT);
		_t = _t.getFirstChild();
		EjbQLAST tmp10_AST_in = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		EjbQLAST tmp11_AST_in = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		_t = __t17;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Decides from the first child's type between a list of variables or paths and a single
	 * aggregate. The list loop continues while siblings are DOT or IDENT and separates items with
	 * ", ". The aggregate branch never emits more than one item.
	 */
	public final void select_clause_body(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST select_clause_body_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		case IDENT:
		{
			select_clause_element(_t,out);
			_t = _retTree;
			{
			_loop23:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DOT||_t.getType()==IDENT)) {
					out.append(", ");
					select_clause_element(_t,out);
					_t = _retTree;
				}
				else {
					break _loop23;
				}
				
			} while (true);
			}
			break;
		}
		case 23: // "avg"
		case 24: // "max"
		case 25: // "min"
		case 26: // "sum"
		case 27: // "count"
		case AVG_DISTINCT:
		case SUM_DISTINCT:
		case COUNT_DISTINCT:
		{
			aggregate_select_expression(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * A bare IDENT is copied as written, whereas a DOT goes through single_valued_path_expression
	 * so that its field part receives the handler's rendering.
	 */
	public final void select_clause_element(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST select_clause_element_AST_in = (EjbQLAST)_t;
		EjbQLAST s = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			single_valued_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case IDENT:
		{
			s = (EjbQLAST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			out.append(s.getText() + " ");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Each aggregate wraps exactly one select element in the function name and parentheses, and
	 * the *_DISTINCT types place DISTINCT inside the parentheses. For example, COUNT_DISTINCT over
	 * o.id gives "COUNT ( DISTINCT o.", the rendered field, a space, then ") ".
	 */
	public final void aggregate_select_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST aggregate_select_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 23: // "avg"
		{
			EjbQLAST __t19 = (EjbQLAST)_t;
			EjbQLAST tmp12_AST_in = (EjbQLAST)_t;
			match(_t,23);
			_t = _t.getFirstChild();
			out.append("AVG ( ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t19;
			_t = _t.getNextSibling();
			break;
		}
		case 24: // "max"
		{
			EjbQLAST __t20 = (EjbQLAST)_t;
			EjbQLAST tmp13_AST_in = (EjbQLAST)_t;
			match(_t,24);
			_t = _t.getFirstChild();
			out.append("MAX ( ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t20;
			_t = _t.getNextSibling();
			break;
		}
		case 25: // "min"
		{
			EjbQLAST __t21 = (EjbQLAST)_t;
			EjbQLAST tmp14_AST_in = (EjbQLAST)_t;
			match(_t,25);
			_t = _t.getFirstChild();
			out.append("MIN ( ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t21;
			_t = _t.getNextSibling();
			break;
		}
		case 26: // "sum"
		{
			EjbQLAST __t22 = (EjbQLAST)_t;
			EjbQLAST tmp15_AST_in = (EjbQLAST)_t;
			match(_t,26);
			_t = _t.getFirstChild();
			out.append("SUM ( ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t22;
			_t = _t.getNextSibling();
			break;
		}
		case 27: // "count"
		{
			EjbQLAST __t23 = (EjbQLAST)_t;
			EjbQLAST tmp16_AST_in = (EjbQLAST)_t;
			match(_t,27);
			_t = _t.getFirstChild();
			out.append("COUNT ( ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t23;
			_t = _t.getNextSibling();
			break;
		}
		case AVG_DISTINCT:
		{
			EjbQLAST __t24 = (EjbQLAST)_t;
			EjbQLAST tmp17_AST_in = (EjbQLAST)_t;
			match(_t,AVG_DISTINCT);
			_t = _t.getFirstChild();
			out.append("AVG ( DISTINCT ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t24;
			_t = _t.getNextSibling();
			break;
		}
		case SUM_DISTINCT:
		{
			EjbQLAST __t25 = (EjbQLAST)_t;
			EjbQLAST tmp18_AST_in = (EjbQLAST)_t;
			match(_t,SUM_DISTINCT);
			_t = _t.getFirstChild();
			out.append("SUM ( DISTINCT ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t25;
			_t = _t.getNextSibling();
			break;
		}
		case COUNT_DISTINCT:
		{
			EjbQLAST __t26 = (EjbQLAST)_t;
			EjbQLAST tmp19_AST_in = (EjbQLAST)_t;
			match(_t,COUNT_DISTINCT);
			_t = _t.getFirstChild();
			out.append("COUNT ( DISTINCT ");
			select_clause_element(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t26;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * OR is written as "( left OR right ) ", with both operands recursed through
	 * conditional_expression. The tree's shape therefore fixes the grouping: a OR (b AND c) comes
	 * out as "( a OR ( b AND c ) ) ". Every other condition type falls through to
	 * conditional_term.
	 */
	public final void conditional_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST conditional_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 29: // "or"
		{
			EjbQLAST __t36 = (EjbQLAST)_t;
			EjbQLAST tmp20_AST_in = (EjbQLAST)_t;
			match(_t,29);
			_t = _t.getFirstChild();
			out.append("( ");
			conditional_expression(_t,out);
			_t = _retTree;
			out.append("OR ");
			conditional_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t36;
			_t = _t.getNextSibling();
			break;
		}
		// This case list has to stay in step with those in conditional_term, conditional_factor
		// and conditional_primary; a new condition node type left out of any of them is rejected
		// before it reaches its handler.
		case NOT_NULL:
		case 15: // "in"
		case 30: // "and"
		case 31: // "not"
		case 32: // "between"
		case 33: // "like"
		case 37: // "null"
		case EQUAL:
		case GT:
		case GE:
		case LT:
		case LE:
		case NOT_EQUAL:
		case STRING_EQUAL:
		case STRING_NOT_EQUAL:
		case BOOLEAN_EQUAL:
		case BOOLEAN_NOT_EQUAL:
		case DATETIME_EQUAL:
		case DATETIME_GT:
		case DATETIME_LT:
		case DATETIME_NOT_EQUAL:
		case EXISTS:
		case NOT_EXISTS:
		case IN_SELECT:
		{
			conditional_term(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * AND is written as "( left AND right ) ". Its operands go back to conditional_expression
	 * rather than conditional_term, so an OR nested under an AND is still accepted.
	 */
	public final void conditional_term(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST conditional_term_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 30: // "and"
		{
			EjbQLAST __t38 = (EjbQLAST)_t;
			EjbQLAST tmp21_AST_in = (EjbQLAST)_t;
			match(_t,30);
			_t = _t.getFirstChild();
			out.append("( ");
			conditional_expression(_t,out);
			_t = _retTree;
			out.append("AND ");
			conditional_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t38;
			_t = _t.getNextSibling();
			break;
		}
		case NOT_NULL:
		case 15: // "in"
		case 31: // "not"
		case 32: // "between"
		case 33: // "like"
		case 37: // "null"
		case EQUAL:
		case GT:
		case GE:
		case LT:
		case LE:
		case NOT_EQUAL:
		case STRING_EQUAL:
		case STRING_NOT_EQUAL:
		case BOOLEAN_EQUAL:
		case BOOLEAN_NOT_EQUAL:
		case DATETIME_EQUAL:
		case DATETIME_GT:
		case DATETIME_LT:
		case DATETIME_NOT_EQUAL:
		case EXISTS:
		case NOT_EXISTS:
		case IN_SELECT:
		{
			conditional_factor(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * NOT wraps its single operand as "NOT ( ... ) ", and the operand may be any full condition,
	 * including OR and AND.
	 */
	public final void conditional_factor(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST conditional_factor_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 31: // "not"
		{
			EjbQLAST __t40 = (EjbQLAST)_t;
			EjbQLAST tmp22_AST_in = (EjbQLAST)_t;
			match(_t,31);
			_t = _t.getFirstChild();
			out.append("NOT ( ");
			conditional_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t40;
			_t = _t.getNextSibling();
			break;
		}
		case NOT_NULL:
		case 15: // "in"
		case 32: // "between"
		case 33: // "like"
		case 37: // "null"
		case EQUAL:
		case GT:
		case GE:
		case LT:
		case LE:
		case NOT_EQUAL:
		case STRING_EQUAL:
		case STRING_NOT_EQUAL:
		case BOOLEAN_EQUAL:
		case BOOLEAN_NOT_EQUAL:
		case DATETIME_EQUAL:
		case DATETIME_GT:
		case DATETIME_LT:
		case DATETIME_NOT_EQUAL:
		case EXISTS:
		case NOT_EXISTS:
		case IN_SELECT:
		{
			conditional_primary(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches each leaf condition type to its rule. EXISTS and NOT_EXISTS share one rule, and
	 * so do the null and NOT_NULL types.
	 */
	public final void conditional_primary(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST conditional_primary_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case NOT_EXISTS:
		case EXISTS:
		{
			empty_collection_comparison_expression(_t,out);
			_t = _retTree;
			break;
		}
		case IN_SELECT:
		{
			collection_member_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 37: // "null"
		case NOT_NULL:
		{
			null_comparison_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 32: // "between"
		{
			between_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 33: // "like"
		{
			like_expression(_t,out);
			_t = _retTree;
			break;
		}
		case EQUAL:
		case GT:
		case GE:
		case LT:
		case LE:
		case NOT_EQUAL:
		case STRING_EQUAL:
		case STRING_NOT_EQUAL:
		case BOOLEAN_EQUAL:
		case BOOLEAN_NOT_EQUAL:
		case DATETIME_EQUAL:
		case DATETIME_GT:
		case DATETIME_LT:
		case DATETIME_NOT_EQUAL:
		{
			comparison_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 15: // "in"
		{
			in_expression(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Writes EXISTS or NOT EXISTS with an opening parenthesis and runs sql on the child subtree
	 * into the same buffer. That nested call also updates the SQL text stored in result and may
	 * set its bean name.
	 */
	public final void empty_collection_comparison_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST empty_collection_comparison_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case NOT_EXISTS:
		{
			EjbQLAST __t59 = (EjbQLAST)_t;
			EjbQLAST tmp23_AST_in = (EjbQLAST)_t;
			match(_t,NOT_EXISTS);
			_t = _t.getFirstChild();
			out.append("NOT EXISTS ( ");
			sql(_t,out);
			_t = _retTree;
			_t = __t59;
			_t = _t.getNextSibling();
			break;
		}
		case EXISTS:
		{
			EjbQLAST __t60 = (EjbQLAST)_t;
			EjbQLAST tmp24_AST_in = (EjbQLAST)_t;
			match(_t,EXISTS);
			_t = _t.getFirstChild();
			out.append("EXISTS ( ");
			sql(_t,out);
			_t = _retTree;
			_t = __t60;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// The closing parenthesis is appended after the switch, so it serves both branches; the
		// throwing default never reaches it.
		out.append(") ");
		_retTree = _t;
	}
	
	/**
	 * Emits "(" followed by the variable, " IN (", the subquery, and ") ) ". The first child must
	 * be an IDENT, copied as written, and its following siblings (select, from, and optional where
	 * and order) form the subquery that sql walks.
	 */
	public final void collection_member_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST collection_member_expression_AST_in = (EjbQLAST)_t;
		EjbQLAST v = null;
		
		{
		AST __t61 = _t;
		EjbQLAST tmp61_AST_in = (EjbQLAST)_t;
		match(_t,IN_SELECT);
		_t = _t.getFirstChild();
		out.append("(");
		v = (EjbQLAST)_t;
		match(_t,IDENT);
		_t = _t.getNextSibling();
		out.append(v.getText() + " IN (");
		sql(_t,out);
		_t = _retTree;
		out.append(") ) ");
		_t = __t61;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * A path operand becomes "path IS NULL " or "path IS NOT NULL ". An input-parameter operand
	 * becomes the "@ " placeholder written by null_input_parameter, and the NOT_NULL form wraps it
	 * as "NOT ( @ ) ".
	 */
	public final void null_comparison_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST null_comparison_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 37: // "null"
		{
			EjbQLAST __t54 = (EjbQLAST)_t;
			EjbQLAST tmp25_AST_in = (EjbQLAST)_t;
			match(_t,37);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case DOT:
			{
				single_valued_path_expression(_t,out);
				_t = _retTree;
				out.append("IS NULL ");
				break;
			}
			case INPUT_PARAMETER:
			{
				null_input_parameter(_t,out);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t54;
			_t = _t.getNextSibling();
			break;
		}
		case NOT_NULL:
		{
			EjbQLAST __t57 = (EjbQLAST)_t;
			EjbQLAST tmp26_AST_in = (EjbQLAST)_t;
			match(_t,NOT_NULL);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case INPUT_PARAMETER:
			{
				out.append("NOT ( ");
				null_input_parameter(_t,out);
				_t = _retTree;
				out.append(") ");
				break;
			}
			case DOT:
			{
				single_valued_path_expression(_t,out);
				_t = _retTree;
				out.append("IS NOT NULL ");
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t57;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Picks the SQL operator from the node type and the operand rules from its family: the string,
	 * boolean and datetime types use their own rules, and the plain types use the arithmetic ones.
	 * The left side is a path or, for strings and numbers, a function, while only the right side
	 * may be a literal or a parameter. For example, LE over o.qty and ?1 gives "o.", the rendered
	 * field, " <= ? ", and records parameter 1.
	 */
	public final void comparison_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST comparison_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case STRING_EQUAL:
		{
			EjbQLAST __t79 = (EjbQLAST)_t;
			EjbQLAST tmp27_AST_in = (EjbQLAST)_t;
			match(_t,STRING_EQUAL);
			_t = _t.getFirstChild();
			string_value(_t,out);
			_t = _retTree;
			out.append("= ");
			string_expression(_t,out);
			_t = _retTree;
			_t = __t79;
			_t = _t.getNextSibling();
			break;
		}
		case STRING_NOT_EQUAL:
		{
			EjbQLAST __t80 = (EjbQLAST)_t;
			EjbQLAST tmp28_AST_in = (EjbQLAST)_t;
			match(_t,STRING_NOT_EQUAL);
			_t = _t.getFirstChild();
			string_value(_t,out);
			_t = _retTree;
			out.append("<> ");
			string_expression(_t,out);
			_t = _retTree;
			_t = __t80;
			_t = _t.getNextSibling();
			break;
		}
		case BOOLEAN_EQUAL:
		{
			EjbQLAST __t81 = (EjbQLAST)_t;
			EjbQLAST tmp29_AST_in = (EjbQLAST)_t;
			match(_t,BOOLEAN_EQUAL);
			_t = _t.getFirstChild();
			boolean_value(_t,out);
			_t = _retTree;
			out.append("= ");
			boolean_expression(_t,out);
			_t = _retTree;
			_t = __t81;
			_t = _t.getNextSibling();
			break;
		}
		case BOOLEAN_NOT_EQUAL:
		{
			EjbQLAST __t82 = (EjbQLAST)_t;
			EjbQLAST tmp30_AST_in = (EjbQLAST)_t;
			match(_t,BOOLEAN_NOT_EQUAL);
			_t = _t.getFirstChild();
			boolean_value(_t,out);
			_t = _retTree;
			out.append("<> ");
			boolean_expression(_t,out);
			_t = _retTree;
			_t = __t82;
			_t = _t.getNextSibling();
			break;
		}
		case DATETIME_EQUAL:
		{
			EjbQLAST __t83 = (EjbQLAST)_t;
			EjbQLAST tmp31_AST_in = (EjbQLAST)_t;
			match(_t,DATETIME_EQUAL);
			_t = _t.getFirstChild();
			datetime_value(_t,out);
			_t = _retTree;
			out.append("= ");
			datetime_expression(_t,out);
			_t = _retTree;
			_t = __t83;
			_t = _t.getNextSibling();
			break;
		}
		case DATETIME_NOT_EQUAL:
		{
			EjbQLAST __t84 = (EjbQLAST)_t;
			EjbQLAST tmp32_AST_in = (EjbQLAST)_t;
			match(_t,DATETIME_NOT_EQUAL);
			_t = _t.getFirstChild();
			datetime_value(_t,out);
			_t = _retTree;
			out.append("<> ");
			datetime_expression(_t,out);
			_t = _retTree;
			_t = __t84;
			_t = _t.getNextSibling();
			break;
		}
		case DATETIME_LT:
		{
			EjbQLAST __t85 = (EjbQLAST)_t;
			EjbQLAST tmp33_AST_in = (EjbQLAST)_t;
			match(_t,DATETIME_LT);
			_t = _t.getFirstChild();
			datetime_value(_t,out);
			_t = _retTree;
			out.append("< ");
			datetime_expression(_t,out);
			_t = _retTree;
			_t = __t85;
			_t = _t.getNextSibling();
			break;
		}
		case DATETIME_GT:
		{
			EjbQLAST __t86 = (EjbQLAST)_t;
			EjbQLAST tmp34_AST_in = (EjbQLAST)_t;
			match(_t,DATETIME_GT);
			_t = _t.getFirstChild();
			datetime_value(_t,out);
			_t = _retTree;
			out.append("> ");
			datetime_expression(_t,out);
			_t = _retTree;
			_t = __t86;
			_t = _t.getNextSibling();
			break;
		}
		case EQUAL:
		{
			EjbQLAST __t63 = (EjbQLAST)_t;
			EjbQLAST tmp35_AST_in = (EjbQLAST)_t;
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append("= ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t63;
			_t = _t.getNextSibling();
			break;
		}
		case NOT_EQUAL:
		{
			EjbQLAST __t64 = (EjbQLAST)_t;
			EjbQLAST tmp36_AST_in = (EjbQLAST)_t;
			match(_t,NOT_EQUAL);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append("<> ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t64;
			_t = _t.getNextSibling();
			break;
		}
		case LT:
		{
			EjbQLAST __t65 = (EjbQLAST)_t;
			EjbQLAST tmp37_AST_in = (EjbQLAST)_t;
			match(_t,LT);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append("< ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t65;
			_t = _t.getNextSibling();
			break;
		}
		case LE:
		{
			EjbQLAST __t66 = (EjbQLAST)_t;
			EjbQLAST tmp38_AST_in = (EjbQLAST)_t;
			match(_t,LE);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append("<= ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t66;
			_t = _t.getNextSibling();
			break;
		}
		case GT:
		{
			EjbQLAST __t67 = (EjbQLAST)_t;
			EjbQLAST tmp39_AST_in = (EjbQLAST)_t;
			match(_t,GT);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append("> ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t67;
			_t = _t.getNextSibling();
			break;
		}
		case GE:
		{
			EjbQLAST __t68 = (EjbQLAST)_t;
			EjbQLAST tmp40_AST_in = (EjbQLAST)_t;
			match(_t,GE);
			_t = _t.getFirstChild();
			arithmetic_value(_t,out);
			_t = _retTree;
			out.append(">= ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			_t = __t68;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Writes "( path LIKE pattern ) ", with an optional ESCAPE part before the closing
	 * parenthesis. The pattern must be a STRING_LITERAL, so a parameter pattern is rejected here.
	 * A trailing STRING_LITERAL sibling becomes the escape character, and case 3 (no sibling)
	 * means there is none.
	 */
	public final void like_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST like_expression_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t51 = (EjbQLAST)_t;
		EjbQLAST tmp41_AST_in = (EjbQLAST)_t;
		match(_t,33); // "like"
		_t = _t.getFirstChild();
		out.append("( ");
		cmp_path_expression(_t,out);
		_t = _retTree;
		out.append("LIKE ");
		pattern_value(_t,out);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case STRING_LITERAL:
		{
			escape_character(_t,out);
			_t = _retTree;
			break;
		}
		case 3:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		out.append(") ");
		_t = __t51;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Takes three arithmetic children in order: the tested value, the lower bound and the upper
	 * bound. For example, the value x with bounds 1 and 10 gives "( x BETWEEN 1 AND 10 ) ", where
	 * each literal brings its own trailing space.
	 */
	public final void between_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST between_expression_AST_in = (EjbQLAST)_t;
		
		{
		EjbQLAST __t44 = (EjbQLAST)_t;
		EjbQLAST tmp42_AST_in = (EjbQLAST)_t;
		match(_t,32); // "between"
		_t = _t.getFirstChild();
		out.append("( ");
		arithmetic_expression(_t,out);
		_t = _retTree;
		out.append("BETWEEN ");
		arithmetic_expression(_t,out);
		_t = _retTree;
		out.append("AND ");
		arithmetic_expression(_t,out);
		_t = _retTree;
		out.append(") ");
		_t = __t44;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * Writes the path and then at least one list item. Items are string literals copied as
	 * written, or parameters rendered "? " and recorded, separated by ", ". For example, o.state
	 * IN ('A', ?2) gives "( o.", the rendered field, " IN ( 'A' , ? ) ) ", and records parameter
	 * 2.
	 */
	public final void in_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST in_expression_AST_in = (EjbQLAST)_t;
		EjbQLAST s = null;
		EjbQLAST s2 = null;
		
		{
		EjbQLAST __t46 = (EjbQLAST)_t;
		EjbQLAST tmp43_AST_in = (EjbQLAST)_t;
		match(_t,15); // "in"
		_t = _t.getFirstChild();
		out.append("( ");
		cmp_path_expression(_t,out);
		_t = _retTree;
		out.append("IN ( ");
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case STRING_LITERAL:
		{
			s = (EjbQLAST)_t;
			match(_t,STRING_LITERAL);
			_t = _t.getNextSibling();
			out.append(s.getText() + " ");
			break;
		}
		case INPUT_PARAMETER:
		{
			input_parameter(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		{
		_loop49:
		do {
			if (_t==null) _t=ASTNULL;
			// The loop runs while siblings are literals or parameters, which in a well-formed tree
			// means until the children of the in node run out.
			if ((_t.getType()==STRING_LITERAL||_t.getType()==INPUT_PARAMETER)) {
				out.append(", ");
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case STRING_LITERAL:
				{
					s2 = (EjbQLAST)_t;
					match(_t,STRING_LITERAL);
					_t = _t.getNextSibling();
					out.append(s2.getText() + " ");
					break;
				}
				case INPUT_PARAMETER:
				{
					input_parameter(_t,out);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
			}
			else {
				break _loop49;
			}
			
		} while (true);
		}
		out.append(") ) ");
		_t = __t46;
		_t = _t.getNextSibling();
		}
		_retTree = _t;
	}
	
	/**
	 * PLUS and MINUS are written fully parenthesised, with each operand recursed through
	 * arithmetic_expression, so the tree decides the order of evaluation. For example, PLUS(1,
	 * STAR(2, 3)) gives "( 1 + ( 2 * 3 ) ) ". All other types pass down to arithmetic_term.
	 */
	public final void arithmetic_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST arithmetic_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case PLUS:
		{
			EjbQLAST __t88 = (EjbQLAST)_t;
			EjbQLAST tmp44_AST_in = (EjbQLAST)_t;
			match(_t,PLUS);
			_t = _t.getFirstChild();
			out.append("( ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append("+ ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t88;
			_t = _t.getNextSibling();
			break;
		}
		case MINUS:
		{
			EjbQLAST __t89 = (EjbQLAST)_t;
			EjbQLAST tmp45_AST_in = (EjbQLAST)_t;
			match(_t,MINUS);
			_t = _t.getFirstChild();
			out.append("( ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append("- ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t89;
			_t = _t.getNextSibling();
			break;
		}
		case DOT:
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
		case STAR:
		case DIV:
		case 55: // "length"
		case 56: // "locate"
		case 57: // "abs"
		case 58: // "sqrt"
		case 59: // "mod"
		case UNARY_MINUS:
		case UNARY_PLUS:
		{
			arithmetic_term(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * STAR and DIV are handled the same way as PLUS and MINUS above. Their operands return to
	 * arithmetic_expression, so any depth of nesting is accepted.
	 */
	public final void arithmetic_term(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST arithmetic_term_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case STAR:
		{
			EjbQLAST __t91 = (EjbQLAST)_t;
			EjbQLAST tmp46_AST_in = (EjbQLAST)_t;
			match(_t,STAR);
			_t = _t.getFirstChild();
			out.append("( ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append("* ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t91;
			_t = _t.getNextSibling();
			break;
		}
		case DIV:
		{
			EjbQLAST __t92 = (EjbQLAST)_t;
			EjbQLAST tmp47_AST_in = (EjbQLAST)_t;
			match(_t,DIV);
			_t = _t.getFirstChild();
			out.append("( ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append("/ ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t92;
			_t = _t.getNextSibling();
			break;
		}
		case DOT:
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
		case 55: // "length"
		case 56: // "locate"
		case 57: // "abs"
		case 58: // "sqrt"
		case 59: // "mod"
		case UNARY_MINUS:
		case UNARY_PLUS:
		{
			arithmetic_factor(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * UNARY_PLUS only parenthesises its operand, while UNARY_MINUS writes "( - operand ) "; for
	 * example, -5 becomes "( - 5 ) ".
	 */
	public final void arithmetic_factor(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST arithmetic_factor_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case UNARY_PLUS:
		{
			EjbQLAST __t94 = (EjbQLAST)_t;
			EjbQLAST tmp48_AST_in = (EjbQLAST)_t;
			match(_t,UNARY_PLUS);
			_t = _t.getFirstChild();
			out.append("( ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t94;
			_t = _t.getNextSibling();
			break;
		}
		case UNARY_MINUS:
		{
			EjbQLAST __t95 = (EjbQLAST)_t;
			EjbQLAST tmp49_AST_in = (EjbQLAST)_t;
			match(_t,UNARY_MINUS);
			_t = _t.getFirstChild();
			out.append("( - ");
			arithmetic_expression(_t,out);
			_t = _retTree;
			out.append(") ");
			_t = __t95;
			_t = _t.getNextSibling();
			break;
		}
		case DOT:
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
		case 55: // "length"
		case 56: // "locate"
		case 57: // "abs"
		case 58: // "sqrt"
		case 59: // "mod"
		{
			arithmetic_primary(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Handles the arithmetic leaves: a path, a parameter, an integer or float literal, or one of
	 * the numeric functions.
	 */
	public final void arithmetic_primary(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST arithmetic_primary_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case INPUT_PARAMETER:
		{
			input_parameter(_t,out);
			_t = _retTree;
			break;
		}
		case NUM_INT:
		case NUM_FLOAT:
		{
			literal(_t,out);
			_t = _retTree;
			break;
		}
		case 56: // "locate"
		case 57: // "abs"
		case 58: // "sqrt"
		case 59: // "mod"
		case 55: // "length"
		{
			functions_returning_numerics(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Writes "? " and records the parameter number with the type and EJB name from its
	 * ParameterSymbol. The text must be '?' followed by decimal digits, so "?2" gives 2, and
	 * anything else makes Integer.valueOf throw NumberFormatException. The symbol is cast without
	 * a check, so every INPUT_PARAMETER node reaching here needs a ParameterSymbol.
	 */
	public final void input_parameter(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST input_parameter_AST_in = (EjbQLAST)_t;
		EjbQLAST i = null;
		
		i = (EjbQLAST)_t;
		match(_t,INPUT_PARAMETER);
		_t = _t.getNextSibling();
		out.append("? ");
       String is = i.getText().substring(1); // clip off the '?'
       int iv = Integer.valueOf(is).intValue();
       ParameterSymbol sym = (ParameterSymbol)i.getSymbol();
       // Called once for each occurrence as the walk reaches it. Inside function arguments the
       // handler decides where the "? " ends up, so the walk order and the placeholder positions
       // in the SQL can differ.
       result.addParam(iv,sym.getType(),sym.getEjbName());
		_retTree = _t;
	}
	
	/**
	 * The LIKE pattern is taken only as a string literal and copied exactly as written, followed
	 * by a space.
	 */
	public final void pattern_value(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST pattern_value_AST_in = (EjbQLAST)_t;
		EjbQLAST p = null;
		
		p = (EjbQLAST)_t;
		match(_t,STRING_LITERAL);
		_t = _t.getNextSibling();
		out.append(p.getText() + " ");
		_retTree = _t;
	}
	
	/**
	 * Appends "ESCAPE " followed by the literal's text as written.
	 */
	public final void escape_character(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST escape_character_AST_in = (EjbQLAST)_t;
		EjbQLAST c = null;
		
		c = (EjbQLAST)_t;
		match(_t,STRING_LITERAL);
		_t = _t.getNextSibling();
		out.append("ESCAPE " + c.getText() + " ");
		_retTree = _t;
	}
	
	/**
	 * Writes "@ " instead of "? " and calls addIsNullFixup instead of addParam. The offset it
	 * records is out.length() taken before the append, which is exactly where the '@' lands: with
	 * 40 characters already in out, the fixup is (n, 40) and '@' sits at index 40. The buffer is
	 * only ever appended to, so that offset remains valid in the final SQL text.
	 */
	public final void null_input_parameter(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST null_input_parameter_AST_in = (EjbQLAST)_t;
		EjbQLAST i = null;
		
		i = (EjbQLAST)_t;
		match(_t,INPUT_PARAMETER);
		_t = _t.getNextSibling();
		String is = i.getText().substring(1); // clip off the '?'
       int iv = Integer.valueOf(is).intValue();
       result.addIsNullFixup(iv, out.length());
		out.append("@ ");
		_retTree = _t;
	}
	
	/**
	 * Left operand of string comparisons: a path, or CONCAT or SUBSTRING. Literals and parameters
	 * are not accepted on this side.
	 */
	public final void string_value(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST string_value_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 53: // "concat"
		case 54: // "substring"
		{
			functions_returning_strings(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Right operand of string comparisons; besides paths and string functions, it accepts string
	 * literals and parameters.
	 */
	public final void string_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST string_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		case STRING_LITERAL:
		case 53: // "concat"
		case 54: // "substring"
		{
			string_primary(_t,out);
			_t = _retTree;
			break;
		}
		case INPUT_PARAMETER:
		{
			input_parameter(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * The left side of a boolean comparison can only be a path.
	 */
	public final void boolean_value(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST boolean_value_AST_in = (EjbQLAST)_t;
		
		cmp_path_expression(_t,out);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * The right side of a boolean comparison adds parameters and the true and false keywords,
	 * whose SQL spelling comes from h.generateBooleanLiteral.
	 */
	public final void boolean_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST boolean_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case INPUT_PARAMETER:
		{
			input_parameter(_t,out);
			_t = _retTree;
			break;
		}
		case 51: // "true"
		{
			EjbQLAST tmp50_AST_in = (EjbQLAST)_t;
			match(_t,51);
			_t = _t.getNextSibling();
			out.append(h.generateBooleanLiteral(true));
			break;
		}
		case 52: // "false"
		{
			EjbQLAST tmp51_AST_in = (EjbQLAST)_t;
			match(_t,52);
			_t = _t.getNextSibling();
			out.append(h.generateBooleanLiteral(false));
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * The left side of a datetime comparison can only be a path.
	 */
	public final void datetime_value(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST datetime_value_AST_in = (EjbQLAST)_t;
		
		cmp_path_expression(_t,out);
		_t = _retTree;
		_retTree = _t;
	}
	
	/**
	 * The right side of a datetime comparison is a path or a parameter; datetime literals are not
	 * accepted.
	 */
	public final void datetime_expression(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST datetime_expression_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case INPUT_PARAMETER:
		{
			input_parameter(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Left operand of numeric comparisons: a path or a numeric function, but never a literal or a
	 * parameter.
	 */
	public final void arithmetic_value(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST arithmetic_value_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case 57: // "abs"
		case 58: // "sqrt"
		case 59: // "mod"
		case 55: // "length"
		case 56: // "locate"
		{
			functions_returning_numerics(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Each argument is rendered into its own small buffer rather than into out, and the handler
	 * builds the call from those strings, so only the handler's text reaches out. LENGTH takes one
	 * string argument; ABS and SQRT take one arithmetic argument; MOD takes two; LOCATE takes two
	 * strings and an optional arithmetic third argument.
	 */
	public final void functions_returning_numerics(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST functions_returning_numerics_AST_in = (EjbQLAST)_t;
		EjbQLAST l = null;
		StringBuffer first = new StringBuffer(20);
		StringBuffer second = new StringBuffer(20);
		StringBuffer third = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 55: // "length"
		{
			EjbQLAST __t101 = (EjbQLAST)_t;
			EjbQLAST tmp52_AST_in = (EjbQLAST)_t;
			match(_t,55);
			_t = _t.getFirstChild();
			string_expression(_t,first);
			_t = _retTree;
			out.append(h.generateLengthFunction(first.toString()));
			_t = __t101;
			_t = _t.getNextSibling();
			break;
		}
		case 56: // "locate"
		{
			EjbQLAST __t102 = (EjbQLAST)_t;
			EjbQLAST tmp53_AST_in = (EjbQLAST)_t;
			match(_t,56);
			_t = _t.getFirstChild();
			string_expression(_t,first);
			_t = _retTree;
			string_expression(_t,second);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case UNARY_MINUS:
			case DOT:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			case 55: // "length"
			case 56: // "locate"
			case 57: // "abs"
			case 58: // "sqrt"
			case 59: // "mod"
			case INPUT_PARAMETER:
			case NUM_INT:
			case NUM_FLOAT:
			case UNARY_PLUS:
			{
				third = new StringBuffer(20);
				// In this branch l is never null, because ASTNULL has type 3 and cannot reach it;
				// a non-null l therefore means third was created and filled.
				l = (_t==ASTNULL) ? null :(EjbQLAST)_t;
				arithmetic_expression(_t,third);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Restores the locate node and advances before building the call, since the handler
			// call depends only on the three strings.
			_t = __t102;
			_t = _t.getNextSibling();
			// Passes null as the third argument when the optional start position is absent,
			// leaving the handler to produce the two-argument form.
			if (l != null) {
			out.append(h.generateLocateFunction(first.toString(), second.toString(), third.toString()));
			}
			else {
			out.append(h.generateLocateFunction(first.toString(), second.toString(), null));
			}
			break;
		}
		case 57: // "abs"
		{
			EjbQLAST __t103 = (EjbQLAST)_t;
			EjbQLAST tmp54_AST_in = (EjbQLAST)_t;
			match(_t,57);
			_t = _t.getFirstChild();
			arithmetic_expression(_t,first);
			_t = _retTree;
			out.append(h.generateAbsFunction(first.toString()));
			_t = __t103;
			_t = _t.getNextSibling();
			break;
		}
		case 58: // "sqrt"
		{
			EjbQLAST __t104 = (EjbQLAST)_t;
			EjbQLAST tmp55_AST_in = (EjbQLAST)_t;
			match(_t,58);
			_t = _t.getFirstChild();
			arithmetic_expression(_t,first);
			_t = _retTree;
			out.append(h.generateSqrtFunction(first.toString()));
			_t = __t104;
			_t = _t.getNextSibling();
			break;
		}
		case 59: // "mod"
		{
			EjbQLAST __t105 = (EjbQLAST)_t;
			EjbQLAST tmp56_AST_in = (EjbQLAST)_t;
			match(_t,59);
			_t = _t.getFirstChild();
			arithmetic_expression(_t,first);
			_t = _retTree;
			arithmetic_expression(_t,second);
			_t = _retTree;
			out.append(h.generateModFunction(first.toString(), second.toString()));
			_t = __t105;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * CONCAT takes two string arguments. SUBSTRING takes a string, an arithmetic start and an
	 * optional arithmetic length, which is handled like LOCATE's optional argument. Each argument
	 * is built in its own buffer, and only the handler's result is appended to out.
	 */
	public final void functions_returning_strings(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST functions_returning_strings_AST_in = (EjbQLAST)_t;
		EjbQLAST l = null;
		StringBuffer first = new StringBuffer(20);
		StringBuffer second = new StringBuffer(20);
		StringBuffer third = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 53: // "concat"
		{
			EjbQLAST __t97 = (EjbQLAST)_t;
			EjbQLAST tmp57_AST_in = (EjbQLAST)_t;
			match(_t,53);
			_t = _t.getFirstChild();
			string_expression(_t,first);
			_t = _retTree;
			string_expression(_t,second);
			_t = _retTree;
			out.append(h.generateConcatFunction(first.toString(), second.toString()));
			_t = __t97;
			_t = _t.getNextSibling();
			break;
		}
		case 54: // "substring"
		{
			EjbQLAST __t98 = (EjbQLAST)_t;
			EjbQLAST tmp58_AST_in = (EjbQLAST)_t;
			match(_t,54);
			_t = _t.getFirstChild();
			string_expression(_t,first);
			_t = _retTree;
			arithmetic_expression(_t,second);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case UNARY_MINUS:
			case DOT:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			case 55: // "length"
			case 56: // "locate"
			case 57: // "abs"
			case 58: // "sqrt"
			case 59: // "mod"
			case INPUT_PARAMETER:
			case NUM_INT:
			case NUM_FLOAT:
			case UNARY_PLUS:
			{
				third = new StringBuffer(20);
				l = (_t==ASTNULL) ? null :(EjbQLAST)_t;
				arithmetic_expression(_t,third);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t98;
			_t = _t.getNextSibling();
			// As in LOCATE, l is non-null exactly when the length argument was present, so third
			// is passed only then and null otherwise.
			if (l != null) {
			out.append(h.generateSubstringFunction(first.toString(), second.toString(), third.toString()));
			}
			else {
			out.append(h.generateSubstringFunction(first.toString(), second.toString(), null));
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Integer literals are copied as written, and float literals pass through
	 * h.generateFloatingNumericLiteral; both are followed by a space.
	 */
	public final void literal(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST literal_AST_in = (EjbQLAST)_t;
		EjbQLAST i = null;
		EjbQLAST f = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case NUM_INT:
		{
			i = (EjbQLAST)_t;
			match(_t,NUM_INT);
			_t = _t.getNextSibling();
			out.append(i.getText() + " ");
			break;
		}
		case NUM_FLOAT:
		{
			f = (EjbQLAST)_t;
			match(_t,NUM_FLOAT);
			_t = _t.getNextSibling();
			out.append(h.generateFloatingNumericLiteral(f.getText()) + " ");
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * A string leaf is a path, a string literal copied as written, or a nested CONCAT or
	 * SUBSTRING.
	 */
	public final void string_primary(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST string_primary_AST_in = (EjbQLAST)_t;
		EjbQLAST s = null;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DOT:
		{
			cmp_path_expression(_t,out);
			_t = _retTree;
			break;
		}
		case STRING_LITERAL:
		{
			s = (EjbQLAST)_t;
			match(_t,STRING_LITERAL);
			_t = _t.getNextSibling();
			out.append(s.getText() + " ");
			break;
		}
		case 53: // "concat"
		case 54: // "substring"
		{
			functions_returning_strings(_t,out);
			_t = _retTree;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	/**
	 * Each item is an asc or desc node over a single path, written as the path followed by "ASC "
	 * or "DESC ".
	 */
	public final void orderby_item(AST _t,
		 StringBuffer out 	) throws RecognitionException {
		
		EjbQLAST orderby_item_AST_in = (EjbQLAST)_t;
		
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 62: // "asc"
		{
			EjbQLAST __t115 = (EjbQLAST)_t;
			EjbQLAST tmp59_AST_in = (EjbQLAST)_t;
			match(_t,62);
			_t = _t.getFirstChild();
			cmp_path_expression(_t,out);
			_t = _retTree;
			out.append("ASC ");
			_t = __t115;
			_t = _t.getNextSibling();
			break;
		}
		case 63: // "desc"
		{
			EjbQLAST __t116 = (EjbQLAST)_t;
			EjbQLAST tmp60_AST_in = (EjbQLAST)_t;
			match(_t,63);
			_t = _t.getFirstChild();
			cmp_path_expression(_t,out);
			_t = _retTree;
			out.append("DESC ");
			_t = __t116;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		_retTree = _t;
	}
	
	
	/**
	 * Indexed by token type, so entry n is the display name of type n. The numeric cases above
	 * refer to these positions; for example, entry 28 is "where" and entry 60 is "order".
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
		"SELECT_ALL",
		"UNARY_PLUS"
	};
	
	}
