/*
 * Rewrites a parsed EJB QL tree into an SQL-shaped tree. Identification variables become generated
 * aliases, and path navigation becomes FROM terms plus equality joins. Entity comparisons become
 * primary-key comparisons, and entity null tests, emptiness tests and NOT MEMBER tests become
 * EXISTS or NOT EXISTS subqueries. The entry rule ejbql walks FROM before SELECT, so later rules
 * can resolve variables through the navigation map held by the FROM node. Joins found along the
 * way collect in the shared m_fromClause and m_whereClause nodes, or in private ones for
 * subqueries, and ejbql merges them with the user's WHERE. setSymbolTable must be called before
 * ejbql.
 */
package com.syrorio.srvtools.ejbql;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;

import com.syrorio.rt.util.Assert;

/**
 * Every node the rules make or copy is cast to EjbQLAST, so the AST factory in use must produce
 * EjbQLAST nodes or the first cast throws ClassCastException. Each rule follows the ANTLR
 * tree-parser convention: it takes the node to match, leaves its rebuilt tree in returnAST and the
 * next sibling to walk in _retTree, and the caller reads both right after the call. The clause
 * nodes, the counter and the flags are instance fields, so one instance walks one query tree at a
 * time.
 */
public class EjbQLTreeWalker2 extends TreeParser
                            implements EjbQLTreeWalker2TokenTypes
 {

   //
   // User variables
   //
   private boolean m_returnDistinct;
   /**
    * When true, select_expression lists only the primary-key columns of a selected entity instead
    * of all of its field columns. The flag is read while SELECT is walked, so it has to be set
    * before ejbql runs.
    */
   private boolean m_primaryKeysOnly;
   
   /**
    * Read by select_clause. When true, a plain select node (type 20) is retyped to 21, "distinct"
    * in _tokenNames. A query already written with DISTINCT stays distinct whatever this flag
    * holds, so false never removes DISTINCT.
    */
   public void setReturnDistinct(boolean flag)   { m_returnDistinct = flag; }
   public void setPrimaryKeysOnly(boolean flag)  { m_primaryKeysOnly = flag; }
   
   
   //
   // This section holds everything related to symbols and 
   // identification variables
   //
   private SymbolTable m_symTab = null;
   /**
    * Counter behind the generated alias names. It only grows and nothing resets it, so a walker
    * reused for a second query keeps counting from where the first one stopped, for example t4, t5
    * after t1 to t3.
    */
   private int         m_nameIndex = 0;
   
   /**
    * Must be called before ejbql. getUniqueTempName and the declaration rules dereference m_symTab
    * directly, so without a table the first alias request throws NullPointerException. Every
    * generated alias is added to this table as an identification variable, so the table grows
    * during the walk.
    */
   public void setSymbolTable(SymbolTable symTable)
   {
		m_symTab = symTable;
   }
   
   /**
    * Pre-increments, so the first name from a new walker is "t1", then "t2" and so on. No clash
    * check happens here; getUniqueTempName does that.
    */
   private String getTempName()
   {
		m_nameIndex++;
		return "t" + m_nameIndex;
   }

   /**
    * Draws names until the symbol table has no entry for one. Example: with the counter at 0 and a
    * query variable literally named t1, the first call skips t1 and returns t2. The name is not
    * registered here; every caller passes it to addIdentificationVar right away, and the counter
    * has moved on in any case.
    */
   private String getUniqueTempName()
   {
		String name;
		
		while (true)
		{
		    name = getTempName();
		    if (m_symTab.lookupSymbol(name) == null)
				  break;
		}
		
		return name;
   }
   
   //
   // These two variables are used to store the FROM and WHERE
   // clauses of the outer SQL query.  They are set while
   // walking the top level rules of the tree and are used when
   // adding to the FROM and WHERE clauses as we walk the tree
   //
   private EjbQLAST m_fromClause = null;
   /**
    * ejbql replaces m_whereClause with a fresh "where" node before each walk, and from_clause
    * replaces m_fromClause with a childless copy of the input from node. m_whereClause always
    * holds at most one child, a single condition or an and tree built by addJoinCondition.
    * Subquery rules pass their own clause nodes instead of these two.
    */
   private EjbQLAST m_whereClause = null;

   
   /**
    * Appends an AS term after the last existing child, walking the sibling chain to its tail on
    * each call, so terms stay in the order they were added. Example: a range variable giving
    * AS(ORDERS, t1) and then a path giving AS(ITEMS, t2) leaves the FROM children in exactly that
    * order. A table may appear several times, each time under a different alias.
    */
   private void addFromTerm(EjbQLAST fromClause, String table, Symbol sym)
   {
		EjbQLAST newTerm = createFromTerm(table, sym);
		AST fromTerm = fromClause.getFirstChild();
		
		if (fromTerm == null)
		{
		    fromClause.setFirstChild(newTerm);
		}
		else
		{
		    while (fromTerm.getNextSibling() != null)
				  fromTerm = fromTerm.getNextSibling();
		    fromTerm.setNextSibling(newTerm);
		}
   }
   
   
   /**
    * Builds AS(IDENT table, IDENT alias). Type 5 is RANGE_VARIABLE_DECLARATION and 65 is IDENT in
    * _tokenNames, and the node text is "AS". The alias text is taken from sym.getName().
    */
   private EjbQLAST createFromTerm(String table, Symbol sym)
   {
		return (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(5, "AS"))
		                                 .add((EjbQLAST)astFactory.create(65, table))
		                                 .add((EjbQLAST)astFactory.create(65, sym.getName())));
   }
   
   /**
    * Keeps the WHERE node holding exactly one condition child. The first condition goes in as it
    * is; each later one wraps the current child as and(old, new), with 30 being "and". Three calls
    * with c1, c2 and c3 give and(and(c1, c2), c3). The condition node is linked in, not copied.
    */
   private void addJoinCondition(EjbQLAST whereClause, EjbQLAST cond)
   {
		if (whereClause.getFirstChild() == null)
		  whereClause.setFirstChild(cond);
		else
		  whereClause.setFirstChild((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(30, "and"))
							    .add(whereClause.getFirstChild())
							    .add(cond)));
   }

      
  
   
   /**
    * Adds equality joins for one relationship between two aliases, using the symbols' names, which
    * are alias names, not table names. Example, link-table case: source t1, destination t2, new
    * link alias t3, columns {A}, linkColumns {L1}, otherLinkColumns {L2} and otherColumns {B}.
    * These give t1.A = t3.L1 and t3.L2 = t2.B, chained under and by addJoinCondition. In the
    * direct case the two column lists are paired by index between the two aliases.
    */
   private void addTableRelation(EjbQLAST fromClause, EjbQLAST whereClause, Symbol src, Symbol dest, CMRSymbol rel) throws IdentVarClashException
   {
		String srcTable = src.getName();
		String destTable = dest.getName();
		// The source-side list names the columns on the source alias, and the other list names the
		// columns on the destination alias (or on the link alias's far side). Both lists are read
		// by index.
		String columns[] = rel.getRelationColumns();
		String otherColumns[] = rel.getRelationOtherColumns();
		
		// Check to see if there is a link table
		if (rel.hasLinkTable() == true)
		{
	    		String linkTable = rel.getLinkTable();
	    		String linkColumns[] = rel.getLinkColumns();
	    		String otherLinkColumns[] = rel.getOtherLinkColumns();
	    		
	    		// Both pairs of lists are matched by index, so their lengths are compared before
	    		// any FROM term or join is added.
	    		Assert.isTrue(columns.length == linkColumns.length
				      && otherColumns.length == otherLinkColumns.length,
				      "Column lengths don't match in link table relation");
	    		
	    		// Get the link symbol
	    		String uniqueName = getUniqueTempName();
	    		// The link alias is registered under the source's abstract schema. Once
	    		// registered, getUniqueTempName will not hand out its name again.
	    		Symbol lSym = m_symTab.addIdentificationVar(uniqueName, src.getAbstractSchemaName());
	    		
	    		// Add link table to FROM clause
	    		addFromTerm(fromClause, linkTable, lSym);
	    		
	    		for (int i=0; i<columns.length; i++)
	    		{
					// Each condition is EQUAL (41) between a source-alias column and the matching
					// link-alias column. Every fieldRef gets a freshly created alias IDENT, so no
					// node is shared between conditions.
					addJoinCondition(whereClause, 	// Make join condition between orig table and link table
				                 (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
				                                           .add(fieldRef((EjbQLAST)astFactory.create(65, srcTable), columns[i]))
				                                           .add(fieldRef((EjbQLAST)astFactory.create(65, uniqueName), linkColumns[i]))));
	   		}
	    		
	    		// These conditions run from the link alias to the destination alias. Together with
	    		// the previous loop they chain source, link and destination through the same link
	    		// alias.
	    		for (int i=0; i<otherColumns.length; i++)
	    		{
					addJoinCondition(whereClause, 	// Make join condition between link table and target table
				                 (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
				                                           .add(fieldRef((EjbQLAST)astFactory.create(65, uniqueName), otherLinkColumns[i]))
				                                           .add(fieldRef((EjbQLAST)astFactory.create(65, destTable), otherColumns[i]))));
	    		}
		}
		else
		{
	    		// Example: columns {A, B} and otherColumns {X, Y} with aliases t1 and t2 give t1.A
	    		// = t2.X and then t1.B = t2.Y, which addJoinCondition nests under and.
	    		Assert.isTrue(columns.length == otherColumns.length, "Column lenghts don't match in relation");
	    		
	    		for (int i=0; i<columns.length; i++)
				{
					addJoinCondition(whereClause, 	// Make join condition between orig table and target table
					                 (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
						                   .add(fieldRef((EjbQLAST)astFactory.create(65, srcTable), columns[i]))
						                   .add(fieldRef((EjbQLAST)astFactory.create(65, destTable), otherColumns[i]))));
				}
		}
   }
   
   /**
    * Turns equality of two entity references into equality of every primary-key column, with the
    * key names taken from the left side's schema only. Keys {id, ver} give AND(l.id = r.id, l.ver
    * = r.ver). A third key nests as AND(AND(...), l.k3 = r.k3). An empty key list makes
    * primaryKeys[0] throw ArrayIndexOutOfBoundsException.
    */
   private EjbQLAST entityBeanEqual(EjbQLAST lEJB, EjbQLAST rEJB)
   {
		AbstractSchemaNameSymbol lSym = lEJB.getSymbol().getAbstractSchemaName();
		String primaryKeys[] = lSym.getPrimaryKeyNames();
		 
		EjbQLAST res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
			        .add(fieldRef(lEJB, primaryKeys[0]))
				.add(fieldRef(rEJB, primaryKeys[0])));
			
		// From the second key on, full copies of both sides are used. fieldRef makes its source
		// the first child of a new dot node and sets that source's next sibling to the field name.
		// Reusing the original nodes would therefore chain a second field onto the first
		// comparison's dot node.
		for (int j=1; j<primaryKeys.length; j++)
		{
		    res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(30, "AND"))
			.add(res)
			.add((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
						       .add(fieldRef(dupTree(lEJB), primaryKeys[j]))
						       .add(fieldRef(dupTree(rEJB), primaryKeys[j])))));
		}

		return res;
   }
   
   /**
    * Compares every primary-key column of the left entity with the same input parameter. Each
    * comparison gets a single-node copy of the parameter, so the given node itself never enters
    * the result. Keys {id, ver} and a parameter ?1 give AND(l.id = ?1, l.ver = ?1).
    */
   private EjbQLAST entityBeanParamEqual(EjbQLAST lEJB, EjbQLAST inputParam)
   {
		AbstractSchemaNameSymbol lSym = lEJB.getSymbol().getAbstractSchemaName();
		String primaryKeys[] = lSym.getPrimaryKeyNames();
		ParameterSymbol iSym = (ParameterSymbol)inputParam.getSymbol();
		// The parameter node's symbol must be a ParameterSymbol or the cast throws. It is tagged
		// with the left entity's EJB name before the comparisons are built.
		iSym.setEjbName(lSym.getEjbName());
		 
		EjbQLAST res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
			        .add(fieldRef(lEJB, primaryKeys[0]))
				.add(dup(inputParam)));
			
		for (int j=1; j<primaryKeys.length; j++)
		{
		    res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(30, "AND"))
			.add(res)
			.add((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(41, "="))
						       .add(fieldRef(dupTree(lEJB), primaryKeys[j]))
						       .add(dup(inputParam)))));
		}

		return res;
   }
   
   
   /**
    * Builds DOT(src, IDENT field), where 19 is DOT and 65 is IDENT in _tokenNames. src is linked
    * in, not copied, and its next-sibling link is set to the field node. Callers therefore pass
    * either a node used nowhere else or a copy.
    */
   private EjbQLAST fieldRef(EjbQLAST src, String field)
   {
		return (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(19, "."))
					.add(src)
					.add((EjbQLAST)astFactory.create(65, field)));
   }
   
   
   
   
   //
   // These routines deal with the navigation map.
   //
   private void addNavigationMap(EjbQLAST from, EjbQLAST tree, Symbol sym)
   {
		// The key is a deep copy of the walked subtree, so later edits to the original nodes by
		// other rules, such as setText or setSymbol, leave the stored key unchanged. The map used
		// is the one held by the FROM node passed in.
		from.getNavigationMap().put(dupTree(tree), sym);
   }
   
   private Symbol lookupNavigationMap(EjbQLAST from, EjbQLAST tree)
   {
		// Returns null when there is no entry, and callers take that as "not joined yet". The
		// stored keys are copies while lookups pass the walked input nodes, so a hit depends on
		// how EjbQLAST compares trees as map keys.
		return (Symbol)(from.getNavigationMap().get(tree));
   }
   

   /**
    * Copies a node together with its whole subtree through the AST factory. It is used wherever
    * the same path must appear in the output more than once.
    */
   private EjbQLAST dupTree(EjbQLAST t)
   {
	return (EjbQLAST) getASTFactory().dupTree(t);
   }

   /**
    * Copies only the node itself, without children. That is enough for the leaves copied here,
    * input parameters and alias identifiers.
    */
   private EjbQLAST dup(EjbQLAST t)
   {
	return (EjbQLAST) getASTFactory().dup(t);
   }

public EjbQLTreeWalker2() {
	// Installs the name table, so ANTLR can report tokens by name in its messages.
	tokenNames = _tokenNames;
}

	/**
	 * Entry rule. It expects the input sibling chain from, select, an optional where and an
	 * optional order, in that order. Through returnAST it yields a flat sibling chain select,
	 * from, where, order by, with missing parts left out; there is no single root node above them.
	 */
	public final void ejbql(AST _t) throws RecognitionException {
		
		EjbQLAST ejbql_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST ejbql_AST = null;
		EjbQLAST f_AST = null;
		EjbQLAST f = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST w_AST = null;
		EjbQLAST w = null;
		EjbQLAST o_AST = null;
		EjbQLAST o = null;
		
		
		// A new where node per query collects the joins that path navigation adds in any clause.
		// It has to exist before from_clause runs, because collection member declarations already
		// add joins there.
		m_whereClause = (EjbQLAST)astFactory.create(28, "where");
		
		
		f = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		// FROM is walked first so that m_fromClause and every variable's alias exist before
		// SELECT, WHERE and ORDER BY look them up.
		from_clause(_t);
		_t = _retTree;
		f_AST = (EjbQLAST)returnAST;
		s = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		select_clause(_t);
		_t = _retTree;
		s_AST = (EjbQLAST)returnAST;
		{
			if (_t == null) _t = ASTNULL;
			// A null node is swapped for ASTNULL, whose type is 3 (NULL_TREE_LOOKAHEAD), meaning
			// the chain has ended. Type 28 is "where". An end (3) or an order node (60) means the
			// WHERE clause is absent, and any other type throws NoViableAltException.
			switch ( _t.getType()) {
			case 28:
			{
				w = (_t==ASTNULL) ? null : (EjbQLAST)_t;
				where_clause(_t);
				_t = _retTree;
				w_AST = (EjbQLAST)returnAST;
				break;
			}
			case 3:
			case 60:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		{
			if (_t == null) _t = ASTNULL;
			// An order node (60) is optional. Reaching the end of the chain (3) leaves o_AST null.
			switch ( _t.getType()) {
			case 60:
			{
				o = (_t==ASTNULL) ? null : (EjbQLAST)_t;
				orderby_clause(_t);
				_t = _retTree;
				o_AST = (EjbQLAST)returnAST;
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
		
		
		
		ejbql_AST = (EjbQLAST)currentAST.root;
		
		// Merge where clauses if necessary
		
		
		if (m_whereClause.getFirstChild() != null)
		{
			// Merging happens only when navigation added joins. The user's where node is then
			// rebuilt as where(and(joins, userCondition)), joins first. Without a user WHERE, the
			// node holding only the joins is used.
			if (w_AST != null)
			{
			// The user condition is saved first because make clears the existing children of the
			// root it is given, here the user's where node, before attaching the new and node.
			AST c = w_AST.getFirstChild();
			
			w_AST = (EjbQLAST)astFactory.make(new ASTArray(2).add(w_AST).
			           add((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(30, "and"))
					             .add(m_whereClause.getFirstChild())
						     .add(c))));
			}
			else
			{
			w_AST = m_whereClause;
			}
		}
		
		
		// With a null root, make links the non-null parts into a plain sibling chain: select,
		// from, where. A null where is skipped, which gives select, from.
		ejbql_AST = (EjbQLAST)astFactory.make(new ASTArray(4).add(null).add(s_AST).add(f_AST).add(w_AST));
		
		// The same null-root make appends the order node. make walks to the last sibling of the
		// chain it receives before linking, so the result is select, from, where, order, or a
		// shorter chain when parts are missing.
		ejbql_AST = (EjbQLAST)astFactory.make(new ASTArray(3).add(null).add(ejbql_AST).add(o_AST));
		
		
		currentAST.root = ejbql_AST;
		currentAST.child = ejbql_AST!=null &&ejbql_AST.getFirstChild()!=null ?
			ejbql_AST.getFirstChild() : ejbql_AST;
		currentAST.advanceChildToEnd();
		returnAST = ejbql_AST;
		// After the last clause _t is the end of the chain, so the caller sees nothing left to
		// walk.
		_retTree = _t;
	}
	
/*****************************************************************
 *
 * These are the recognized statement types.
 *
 ****************************************************************/
	public final void from_clause(AST _t) throws RecognitionException {
		
		// Matches the from node (13), stores a childless copy of it as m_fromClause, then walks
		// one or more declarations. Declarations contribute nothing through the builder; they fill
		// m_fromClause with AS terms through addFromTerm, and that node is the rule's result.
		EjbQLAST from_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST from_clause_AST = null;
		EjbQLAST f = null;
		EjbQLAST f_AST = null;
		
		// __t5 remembers the matched node so the walk can return from its children and step to the
		// next sibling. This save, descend, restore and advance pattern recurs in every rule that
		// matches a node with children.
		AST __t5 = _t;
		f = _t==ASTNULL ? null :(EjbQLAST)_t;
		EjbQLAST f_AST_in = null;
		// create makes a new node from the matched one, and the FROM terms added later make up its
		// children.
		f_AST = (EjbQLAST)astFactory.create(f);
		astFactory.addASTChild(currentAST, f_AST);
		ASTPair __currentAST5 = currentAST.copy();
		// From here the builder works under the new from node: its root becomes that node and its
		// child pointer is cleared, so anything added would attach there. The saved copy restores
		// the outer builder afterwards.
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// match checks only the node type and throws MismatchedTreeNodeException on a different
		// one. The walk then moves down into the node's children.
		match(_t,13);
		_t = _t.getFirstChild();
		
		// Store from clause in a member register
			m_fromClause = f_AST;
		
		
		{
		// Both declaration kinds, 4 (collection member) and 5 (range), go to the same rule. The
		// counter demands at least one, so an empty FROM throws NoViableAltException, and the loop
		// stops at the first child of any other type.
		int _cnt7=0;
		_loop7:
		do {
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 4:
			{
				identification_variable_declaration(_t);
				_t = _retTree;
				break;
			}
			case 5:
			{
				identification_variable_declaration(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if ( _cnt7>=1 ) { break _loop7; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt7++;
		} while (true);
		}
		// Restoring the saved node and stepping to its next sibling leaves _t on the select clause
		// for ejbql.
		currentAST = __currentAST5;
		_t = __t5;
		_t = _t.getNextSibling();
		from_clause_AST = (EjbQLAST)currentAST.root;
		// The builder's tree is replaced by m_fromClause. By now its children are the AS terms
		// added by the declarations, including the terms for the collection member joins.
		from_clause_AST = m_fromClause;
		currentAST.root = from_clause_AST;
		currentAST.child = from_clause_AST!=null &&from_clause_AST.getFirstChild()!=null ?
			from_clause_AST.getFirstChild() : from_clause_AST;
		currentAST.advanceChildToEnd();
		from_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = from_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies the select node (20), the distinct node (21) or the SELECT_ALL node (96), and for the
	 * first two walks the select expression under the copy. The schema symbol returned by
	 * select_expression is set on the select or distinct node. That symbol is null for field and
	 * aggregate selections.
	 */
	public final void select_clause(AST _t) throws RecognitionException {
		
		EjbQLAST select_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_clause_AST = null;
		EjbQLAST s = null;
		EjbQLAST s_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		
		// Symbol of the selected entity bean, attached to the
		// SELECT node
		
		AbstractSchemaNameSymbol sym = null;
		
		
		{
		// Dispatch is on the clause node's own type; any other type throws NoViableAltException.
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 20:
		{
			AST __t24 = _t;
			s = _t==ASTNULL ? null :(EjbQLAST)_t;
			EjbQLAST s_AST_in = null;
			s_AST = (EjbQLAST)astFactory.create(s);
			astFactory.addASTChild(currentAST, s_AST);
			ASTPair __currentAST24 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,20);
			_t = _t.getFirstChild();
			
			if (m_returnDistinct == true)
			{
			s_AST.setType(21);
			s_AST.setText("distinct");
			}
			
			
			sym = select_expression(_t);
			_t = _retTree;
			// select_expression may return a sibling chain, one dot reference per column.
			// addASTChild appends the whole chain as children of the select node and moves the
			// builder's child pointer to its end.
			astFactory.addASTChild(currentAST, returnAST);
			
			// The symbol is set on the copy after the walk, so it describes what select_expression
			// found, including null.
			s_AST.setSymbol(sym);
			
			currentAST = __currentAST24;
			_t = __t24;
			_t = _t.getNextSibling();
			select_clause_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 21:
		{
			AST __t25 = _t;
			d = _t==ASTNULL ? null :(EjbQLAST)_t;
			EjbQLAST d_AST_in = null;
			d_AST = (EjbQLAST)astFactory.create(d);
			astFactory.addASTChild(currentAST, d_AST);
			ASTPair __currentAST25 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,21);
			_t = _t.getFirstChild();
			sym = select_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			
			d_AST.setSymbol(sym);
			
			currentAST = __currentAST25;
			_t = __t25;
			_t = _t.getNextSibling();
			select_clause_AST = (EjbQLAST)currentAST.root;
			break;
		}
		// SELECT_ALL (96) is copied as a leaf, with no expression walked and no symbol set.
		case 96:
		{
			EjbQLAST tmp1_AST = null;
			EjbQLAST tmp1_AST_in = null;
			tmp1_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp1_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp1_AST);
			match(_t,96);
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
		return ;
	}
	
	/**
	 * Copies the user's where node (28) and walks its single condition as the only child. Joins
	 * added meanwhile go to m_whereClause, not here, and ejbql merges the two afterwards.
	 */
	public final void where_clause(AST _t) throws RecognitionException {
		
		EjbQLAST where_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST where_clause_AST = null;
		
		AST __t37 = _t;
		EjbQLAST tmp2_AST = null;
		EjbQLAST tmp2_AST_in = null;
		tmp2_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp2_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp2_AST);
		ASTPair __currentAST37 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,28);
		_t = _t.getFirstChild();
		conditional_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST37;
		_t = __t37;
		_t = _t.getNextSibling();
		where_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = where_clause_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies the order node (60) and keeps one or more items, each asc (62) or desc (63), in their
	 * input order.
	 */
	public final void orderby_clause(AST _t) throws RecognitionException {
		
		EjbQLAST orderby_clause_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_clause_AST = null;
		
		AST __t129 = _t;
		EjbQLAST tmp3_AST = null;
		EjbQLAST tmp3_AST_in = null;
		tmp3_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp3_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp3_AST);
		ASTPair __currentAST129 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,60);
		_t = _t.getFirstChild();
		{
		// The counter demands at least one item: an order node whose first child is neither asc
		// nor desc throws NoViableAltException.
		int _cnt131=0;
		_loop131:
		do {
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 62:
			{
				orderby_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 63:
			{
				orderby_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				if ( _cnt131>=1 ) { break _loop131; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt131++;
		} while (true);
		}
		currentAST = __currentAST129;
		_t = __t129;
		_t = _t.getNextSibling();
		orderby_clause_AST = (EjbQLAST)currentAST.root;
		returnAST = orderby_clause_AST;
		_retTree = _t;
	}
	
/****************************************************************
 *
 * These are the basic elements of statements.
 *
 ****************************************************************/
	public final void identification_variable_declaration(AST _t) throws RecognitionException {
		
		// Dispatches on 4 (COLLECTION_MEMBER_DECLARATION) or 5 (RANGE_VARIABLE_DECLARATION). The
		// result stays null even though collection_member_declaration builds a tree, since
		// declarations act only through m_fromClause, m_whereClause, the symbol table and the
		// navigation map.
		EjbQLAST identification_variable_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST identification_variable_declaration_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 4:
		{
			collection_member_declaration(_t);
			_t = _retTree;
			break;
		}
		case 5:
		{
			range_variable_declaration(_t);
			_t = _retTree;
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
	 * Handles an IN(path) v declaration. The owner path is resolved first, which may add its own
	 * joins. A new alias for v then goes into FROM with the table of the collection's target
	 * schema, and addTableRelation joins it to the owner's alias. Example in a fresh walker with o
	 * already t1 and a collection field items: IN(o.items) i adds AS(ITEMS_TABLE, t2) with joins
	 * from t1 to t2, and i maps to t2 in the navigation map.
	 */
	public final void collection_member_declaration(AST _t) throws RecognitionException {
		
		EjbQLAST collection_member_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_declaration_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		EjbQLAST v = null;
		EjbQLAST v_AST = null;
		AST id = null;
		
		AST __t10 = _t;
		d = _t==ASTNULL ? null :(EjbQLAST)_t;
		EjbQLAST d_AST_in = null;
		d_AST = (EjbQLAST)astFactory.create(d);
		ASTPair __currentAST10 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,4);
		_t = _t.getFirstChild();
		
		// Retyped to RANGE_VARIABLE_DECLARATION (5), so the tree built here has the same root type
		// as a range declaration.
		d_AST.setType(5);
		
		
		AST __t11 = _t;
		EjbQLAST tmp4_AST = null;
		EjbQLAST tmp4_AST_in = null;
		tmp4_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp4_AST_in = (EjbQLAST)_t;
		ASTPair __currentAST11 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		s = _t==ASTNULL ? null :(EjbQLAST)_t;
		// Resolves the part before the last dot against the outer FROM and WHERE. Its result
		// carries the owner's alias symbol, which serves below as the join source.
		single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
		_t = _retTree;
		s_AST = (EjbQLAST)returnAST;
		i = (EjbQLAST)_t;
		EjbQLAST i_AST_in = null;
		i_AST = (EjbQLAST)astFactory.create(i);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		currentAST = __currentAST11;
		_t = __t11;
		_t = _t.getNextSibling();
		v = (EjbQLAST)_t;
		EjbQLAST v_AST_in = null;
		v_AST = (EjbQLAST)astFactory.create(v);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		collection_member_declaration_AST = (EjbQLAST)currentAST.root;
		
		// The last path element must be a relationship field, since its symbol is cast to
		// CMRSymbol. A stored-field symbol throws ClassCastException here.
		CMRSymbol iSym = (CMRSymbol)i_AST.getSymbol();
		Symbol sSym = s_AST.getSymbol();
		
		// Get a symbol for a temporary table name, and add it to
		// the symbol table
		
		String uniqueName = getUniqueTempName();
		// The alias is registered under v's own abstract schema, while the FROM term uses the
		// table of the relationship's target schema.
		Symbol vSym = m_symTab.addIdentificationVar(uniqueName, v_AST.getSymbol().getAbstractSchemaName());
		
		addNavigationMap(m_fromClause, v_AST, vSym);
		
		// Add the temp table name to FROM clause
		
		addFromTerm(m_fromClause, iSym.getAbstractSchemaName().getTableName(), vSym);
		// The joins go into the outer WHERE and link the owner alias to the new alias, so the
		// collection narrows the outer query like any inner join.
		addTableRelation(m_fromClause, m_whereClause, sSym, vSym, iSym);
		
		
		// The root is the retyped declaration node, with the collection field and the variable as
		// its children.
		collection_member_declaration_AST = (EjbQLAST)astFactory.make(new ASTArray(3).add(d_AST).add(i_AST).add(v_AST));
		currentAST.root = collection_member_declaration_AST;
		currentAST.child = collection_member_declaration_AST!=null &&collection_member_declaration_AST.getFirstChild()!=null ?
			collection_member_declaration_AST.getFirstChild() : collection_member_declaration_AST;
		currentAST.advanceChildToEnd();
		currentAST = __currentAST10;
		_t = __t10;
		_t = _t.getNextSibling();
		returnAST = collection_member_declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles "schema v". The schema identifier's text becomes its table name, and a new alias is
	 * created for v. The alias is entered in the navigation map, set as v's symbol and added to
	 * FROM as AS(table, alias). Example: in a fresh walker whose query declares no variable t1, a
	 * first range variable over table ORDERS yields AS(ORDERS, t1). Nothing is returned through
	 * the builder.
	 */
	public final void range_variable_declaration(AST _t) throws RecognitionException {
		
		EjbQLAST range_variable_declaration_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST range_variable_declaration_AST = null;
		EjbQLAST t = null;
		EjbQLAST t_AST = null;
		EjbQLAST v = null;
		EjbQLAST v_AST = null;
		
		AST __t13 = _t;
		EjbQLAST tmp5_AST = null;
		EjbQLAST tmp5_AST_in = null;
		tmp5_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp5_AST_in = (EjbQLAST)_t;
		ASTPair __currentAST13 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,5);
		_t = _t.getFirstChild();
		// The first child is the abstract schema identifier; its symbol supplies the table name.
		t = (EjbQLAST)_t;
		EjbQLAST t_AST_in = null;
		t_AST = (EjbQLAST)astFactory.create(t);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		//
		// Determine the table for the abstract schema name
		//
		String tbl = t_AST.getSymbol().getAbstractSchemaName().getTableName();
		t_AST.setText(tbl);
		
		v = (EjbQLAST)_t;
		EjbQLAST v_AST_in = null;
		v_AST = (EjbQLAST)astFactory.create(v);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		// A generated name is used instead of the query's own variable name and registered under
		// the variable's schema, so table references in the output never depend on user-chosen
		// names.
		String uniqueName = getUniqueTempName();
		Symbol sym = m_symTab.addIdentificationVar(uniqueName, v_AST.getSymbol().getAbstractSchemaName());
		
		addNavigationMap(m_fromClause, v_AST, sym);
		// The map entry is made before the symbol is replaced, so the stored key copies the node
		// as it came in.
		v_AST.setSymbol(sym);
		
		// Add the table to the FROM clause
		addFromTerm(m_fromClause, tbl, sym);
		
		currentAST = __currentAST13;
		_t = __t13;
		_t = _t.getNextSibling();
		returnAST = range_variable_declaration_AST;
		_retTree = _t;
	}
	
	/**
	 * Resolves a single-valued path, or a bare variable, to the alias that stands for its last
	 * step. For any step not met before, it adds a FROM term and joins to the given clauses. It
	 * recurses on the part before each dot, so o.a.b resolves o, then o.a, then o.a.b, each step
	 * joined to the previous alias. The result is one IDENT node, the last field name or the
	 * variable, whose symbol is that alias.
	 */
	public final void single_valued_cmr_path_expression(AST _t,
		EjbQLAST fromClause, EjbQLAST whereClause
	) throws RecognitionException {
		
		EjbQLAST single_valued_cmr_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST single_valued_cmr_path_expression_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		EjbQLAST v = null;
		EjbQLAST v_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			AST __t18 = _t;
			d = _t==ASTNULL ? null :(EjbQLAST)_t;
			EjbQLAST d_AST_in = null;
			d_AST = (EjbQLAST)astFactory.create(d);
			astFactory.addASTChild(currentAST, d_AST);
			ASTPair __currentAST18 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,19);
			_t = _t.getFirstChild();
			// The left part is resolved first with the same clauses, so its alias exists before
			// this step is joined to it.
			s = _t==ASTNULL ? null :(EjbQLAST)_t;
			single_valued_cmr_path_expression(_t,fromClause,whereClause);
			_t = _retTree;
			s_AST = (EjbQLAST)returnAST;
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,IDENT);
			_t = _t.getNextSibling();
			currentAST = __currentAST18;
			_t = __t18;
			_t = _t.getNextSibling();
			single_valued_cmr_path_expression_AST = (EjbQLAST)currentAST.root;
			
			// The key is the whole input dot subtree. Example in a fresh walker with o as t1:
			// o.customer.address adds t2 for customer joined to t1, then t3 for address joined to
			// t2. A later o.customer that matches its map entry reuses t2 without adding a term or
			// a join.
			Symbol sym = lookupNavigationMap(fromClause, d);
			if (sym == null)
			{
			// The field's symbol must be a CMRSymbol. Its abstract schema gives both the new
			// alias's schema and the table of the new FROM term.
			CMRSymbol iSym = (CMRSymbol)i_AST.getSymbol();
			String uniqueName = getUniqueTempName();
			sym = m_symTab.addIdentificationVar(uniqueName, iSym.getAbstractSchemaName());
			
			addFromTerm(fromClause, iSym.getAbstractSchemaName().getTableName(), sym);
			
			addNavigationMap(fromClause, d, sym);
			
			// The source is the alias symbol that the recursive call set on the left part, so
			// joins always link alias to alias.
			Symbol sSym = s_AST.getSymbol();
			addTableRelation(fromClause, whereClause, sSym, sym, iSym);
			}
			
			i_AST.setSymbol(sym);
			
			// The dot node is dropped. The whole result is the field node, carrying the target
			// alias as its symbol whether that alias is new or came from the map.
			single_valued_cmr_path_expression_AST = i_AST;
			currentAST.root = single_valued_cmr_path_expression_AST;
			currentAST.child = single_valued_cmr_path_expression_AST!=null &&single_valued_cmr_path_expression_AST.getFirstChild()!=null ?
				single_valued_cmr_path_expression_AST.getFirstChild() : single_valued_cmr_path_expression_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case IDENT:
		{
			v = (EjbQLAST)_t;
			EjbQLAST v_AST_in = null;
			v_AST = (EjbQLAST)astFactory.create(v);
			astFactory.addASTChild(currentAST, v_AST);
			match(_t,IDENT);
			_t = _t.getNextSibling();
			
			// A bare variable takes the alias its declaration mapped it to. With no map entry, the
			// lookup's null becomes its symbol.
			v_AST.setSymbol(lookupNavigationMap(fromClause, v_AST));
			
			single_valued_cmr_path_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = single_valued_cmr_path_expression_AST;
		_retTree = _t;
		return ;
	}
	
	/**
	 * Handles path.field where field is a stored field. The path is resolved against the outer
	 * FROM and WHERE, and the field node's text is replaced by its column name. The result is
	 * DOT(alias identifier, column). This rule always uses m_fromClause and m_whereClause, so its
	 * joins always go to the outer query.
	 */
	public final void cmp_path_expression(AST _t) throws RecognitionException {
		
		EjbQLAST cmp_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST cmp_path_expression_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST v = null;
		EjbQLAST v_AST = null;
		
		AST __t15 = _t;
		d = _t==ASTNULL ? null :(EjbQLAST)_t;
		EjbQLAST d_AST_in = null;
		d_AST = (EjbQLAST)astFactory.create(d);
		astFactory.addASTChild(currentAST, d_AST);
		ASTPair __currentAST15 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		s = _t==ASTNULL ? null :(EjbQLAST)_t;
		single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
		_t = _retTree;
		s_AST = (EjbQLAST)returnAST;
		// The resolved alias identifier becomes the dot node's first child, followed by the field
		// node.
		astFactory.addASTChild(currentAST, returnAST);
		v = (EjbQLAST)_t;
		EjbQLAST v_AST_in = null;
		v_AST = (EjbQLAST)astFactory.create(v);
		astFactory.addASTChild(currentAST, v_AST);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		
		// The last element's symbol must be a CMPSymbol or the cast throws. The text swap makes
		// the output name a column rather than a field.
		CMPSymbol sym = (CMPSymbol)v_AST.getSymbol();
		v_AST.setText(sym.getColumnName());
		
		currentAST = __currentAST15;
		_t = __t15;
		_t = _t.getNextSibling();
		cmp_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = cmp_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Resolves a path that must end in a dot step, with the same lookup-or-join logic as the dot
	 * case of single_valued_cmr_path_expression. Unlike cmp_path_expression, it uses the clauses
	 * it is given, which may be a subquery's private ones. The result is the last field node,
	 * carrying the alias of the field's target; the joins added link that alias to the owner's
	 * alias.
	 */
	public final void collection_valued_path_expression(AST _t,
		EjbQLAST fromClause, EjbQLAST whereClause
	) throws RecognitionException {
		
		EjbQLAST collection_valued_path_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_valued_path_expression_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		AST __t20 = _t;
		d = _t==ASTNULL ? null :(EjbQLAST)_t;
		EjbQLAST d_AST_in = null;
		d_AST = (EjbQLAST)astFactory.create(d);
		astFactory.addASTChild(currentAST, d_AST);
		ASTPair __currentAST20 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,19);
		_t = _t.getFirstChild();
		s = _t==ASTNULL ? null :(EjbQLAST)_t;
		single_valued_cmr_path_expression(_t,fromClause,whereClause);
		_t = _retTree;
		s_AST = (EjbQLAST)returnAST;
		astFactory.addASTChild(currentAST, returnAST);
		i = (EjbQLAST)_t;
		EjbQLAST i_AST_in = null;
		i_AST = (EjbQLAST)astFactory.create(i);
		astFactory.addASTChild(currentAST, i_AST);
		match(_t,IDENT);
		_t = _t.getNextSibling();
		currentAST = __currentAST20;
		_t = __t20;
		_t = _t.getNextSibling();
		collection_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		
		// A path already mapped in the given FROM returns its alias without a new term or join. A
		// subquery's map starts with the outer entries, so outer variables are found there.
		Symbol sym = lookupNavigationMap(fromClause, d);
		if (sym == null)
		{
		CMRSymbol iSym = (CMRSymbol)i_AST.getSymbol();
		String uniqueName = getUniqueTempName();
		sym = m_symTab.addIdentificationVar(uniqueName, iSym.getAbstractSchemaName());
		
		addFromTerm(fromClause, iSym.getAbstractSchemaName().getTableName(), sym);
		
		addNavigationMap(fromClause, d, sym);
		
		Symbol sSym = s_AST.getSymbol();
		addTableRelation(fromClause, whereClause, sSym, sym, iSym);
		}
		
		i_AST.setSymbol(sym);
		
		collection_valued_path_expression_AST = i_AST;
		currentAST.root = collection_valued_path_expression_AST;
		currentAST.child = collection_valued_path_expression_AST!=null &&collection_valued_path_expression_AST.getFirstChild()!=null ?
			collection_valued_path_expression_AST.getFirstChild() : collection_valued_path_expression_AST;
		currentAST.advanceChildToEnd();
		collection_valued_path_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_valued_path_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Builds the select list and returns the schema symbol of a selected entity, or null for a
	 * field or an aggregate. A variable or a relationship path expands into one DOT(alias, column)
	 * per field of its schema, or per primary key when m_primaryKeysOnly is set. A path ending in
	 * a stored field becomes one column reference, and aggregates are delegated.
	 */
	public final AbstractSchemaNameSymbol  select_expression(AST _t) throws RecognitionException {
		AbstractSchemaNameSymbol eSym;
		
		EjbQLAST select_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST select_expression_AST = null;
		EjbQLAST d = null;
		EjbQLAST d_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		EjbQLAST v = null;
		EjbQLAST v_AST = null;
		EjbQLAST a_AST = null;
		EjbQLAST a = null;
		
		// This is what will be holding our return value from the select_expression
		eSym = null;
		
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			AST __t26 = _t;
			d = _t==ASTNULL ? null :(EjbQLAST)_t;
			EjbQLAST d_AST_in = null;
			d_AST = (EjbQLAST)astFactory.create(d);
			ASTPair __currentAST26 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,19);
			_t = _t.getFirstChild();
			s = _t==ASTNULL ? null :(EjbQLAST)_t;
			single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
			_t = _retTree;
			s_AST = (EjbQLAST)returnAST;
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			match(_t,IDENT);
			_t = _t.getNextSibling();
			currentAST = __currentAST26;
			_t = __t26;
			_t = _t.getNextSibling();
			select_expression_AST = (EjbQLAST)currentAST.root;
			
			Symbol sym = i_AST.getSymbol();
			int kind = sym.getKind();
			// Kind 1 is treated as a CMPSymbol (stored field) and kind 2 as a CMRSymbol
			// (relationship). Any other kind is caught by the assertion.
			Assert.isTrue(kind == 1 || kind == 2,
				      "Bad field in SELECT clause");
			if (kind == 1)
			{
			AbstractSchemaNameSymbol aSym = s_AST.getSymbol().getAbstractSchemaName();
			
			// A stored-field path yields a single reference from the owner's alias to the field's
			// column, and eSym stays null.
			select_expression_AST = fieldRef(s_AST, ((CMPSymbol)sym).getColumnName());
			}
			else
			{
			AbstractSchemaNameSymbol aSym = i_AST.getSymbol().getAbstractSchemaName();
			// The relationship's target schema describes what the query returns, so it is the
			// rule's return value.
			eSym = aSym;
			
			// The same lookup-or-join step as in the path rules, always against the outer clauses.
			sym = lookupNavigationMap(m_fromClause, d);
			if (sym == null)
			{
			CMRSymbol iSym = (CMRSymbol)i_AST.getSymbol();
			String uniqueName = getUniqueTempName();
			sym = m_symTab.addIdentificationVar(uniqueName, iSym.getAbstractSchemaName());
		
			addFromTerm(m_fromClause, iSym.getAbstractSchemaName().getTableName(), sym);
		
			addNavigationMap(m_fromClause, d, sym);
			
			Symbol sSym = s_AST.getSymbol();
			addTableRelation(m_fromClause, m_whereClause, sSym, sym, iSym);
			}
			
			i_AST.setSymbol(sym);
			
			String fields[];
			// The flag decides how many columns the entity expands into. With keys {id} and fields
			// {id, name, total}, the list is t2.id alone or all three references.
			if (m_primaryKeysOnly == true)
			{
			fields = aSym.getPrimaryKeyNames();
			}
			else
			{
			fields = aSym.getFieldNames();
			}
			
			// The list is built from the last field backwards. Each step makes a null-rooted chain
			// of the new reference followed by the chain so far, so fields {a, b, c} end up as
			// alias.a, alias.b, alias.c in schema order. Only the last reference uses the alias
			// node itself, the earlier ones single-node copies. An empty field array throws
			// ArrayIndexOutOfBoundsException.
			select_expression_AST = fieldRef(i_AST, fields[fields.length-1]);
			for (int j=fields.length-2; j>=0; j--)
			{
				select_expression_AST = (EjbQLAST)astFactory.make(new ASTArray(3).add(null).
					            add(fieldRef(dup(i_AST), fields[j])).
					            add(select_expression_AST));
			}
			}
			
			
			currentAST.root = select_expression_AST;
			currentAST.child = select_expression_AST!=null &&select_expression_AST.getFirstChild()!=null ?
				select_expression_AST.getFirstChild() : select_expression_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		case IDENT:
		{
			v = (EjbQLAST)_t;
			EjbQLAST v_AST_in = null;
			v_AST = (EjbQLAST)astFactory.create(v);
			match(_t,IDENT);
			_t = _t.getNextSibling();
			select_expression_AST = (EjbQLAST)currentAST.root;
			
			
			// The schema comes from the symbol the variable carried on input. The variable's
			// symbol is then replaced by its alias, which the column references below use.
			AbstractSchemaNameSymbol aSym = v_AST.getSymbol().getAbstractSchemaName();
			eSym = aSym;
			v_AST.setSymbol(lookupNavigationMap(m_fromClause, v_AST));
			
			String fields[];
			if (m_primaryKeysOnly == true)
			{
			fields = aSym.getPrimaryKeyNames();
			}
			else
			{
			fields = aSym.getFieldNames();
			}
			
			select_expression_AST = fieldRef(v_AST, fields[fields.length-1]);
			for (int j=fields.length-2; j>=0; j--)
			{
				select_expression_AST = (EjbQLAST)astFactory.make(new ASTArray(3).add(null).
					            add(fieldRef(dup(v_AST), fields[j])).
					            add(select_expression_AST));
			}
			
			currentAST.root = select_expression_AST;
			currentAST.child = select_expression_AST!=null &&select_expression_AST.getFirstChild()!=null ?
				select_expression_AST.getFirstChild() : select_expression_AST;
			currentAST.advanceChildToEnd();
			break;
		}
		// Aggregate node types: 10 to 12 are the DISTINCT forms of avg, sum and count, and 23 to
		// 27 are avg, max, min, sum and count.
		case 10:
		case 11:
		case 12:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		{
			// The aggregate tree becomes the result unchanged, and no entity symbol is returned.
			a = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			aggregate_select_expression(_t);
			_t = _retTree;
			a_AST = (EjbQLAST)returnAST;
			select_expression_AST = (EjbQLAST)currentAST.root;
			
			select_expression_AST = a_AST;
			currentAST.root = select_expression_AST;
			currentAST.child = select_expression_AST!=null &&select_expression_AST.getFirstChild()!=null ?
				select_expression_AST.getFirstChild() : select_expression_AST;
			currentAST.advanceChildToEnd();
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
		return eSym;
	}
	
	/**
	 * Copies the aggregate node and walks its argument as its only child. avg, max, min and sum,
	 * and the DISTINCT forms of avg and sum, take a stored-field path, which becomes a column
	 * reference. count and COUNT_DISTINCT take a single-valued path or a bare variable, which
	 * becomes an alias identifier instead.
	 */
	public final void aggregate_select_expression(AST _t) throws RecognitionException {
		
		EjbQLAST aggregate_select_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST aggregate_select_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 10:
		{
			AST __t29 = _t;
			EjbQLAST tmp7_AST = null;
			EjbQLAST tmp7_AST_in = null;
			tmp7_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp7_AST_in = (EjbQLAST)_t;
			// Each branch keeps its own operator node as root and appends the walked argument
			// under it.
			astFactory.addASTChild(currentAST, tmp7_AST);
			ASTPair __currentAST29 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,10);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST29;
			_t = __t29;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 11:
		{
			AST __t33 = _t;
			EjbQLAST tmp11_AST = null;
			EjbQLAST tmp11_AST_in = null;
			tmp11_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp11_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp11_AST);
			ASTPair __currentAST33 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,11);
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
		case 12:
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
			match(_t,12);
			_t = _t.getFirstChild();
			// For counts the argument is resolved as an entity, so a relationship path here adds
			// outer joins just as in SELECT.
			single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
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
			AST __t27 = _t;
			EjbQLAST tmp8_AST = null;
			EjbQLAST tmp8_AST_in = null;
			tmp8_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp8_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp8_AST);
			ASTPair __currentAST27 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,24);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST27;
			_t = __t27;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 25:
		{
			AST __t31 = _t;
			EjbQLAST tmp9_AST = null;
			EjbQLAST tmp9_AST_in = null;
			tmp9_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp9_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp9_AST);
			ASTPair __currentAST31 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,25);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST31;
			_t = __t31;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 26:
		{
			AST __t30 = _t;
			EjbQLAST tmp10_AST = null;
			EjbQLAST tmp10_AST_in = null;
			tmp10_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp10_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp10_AST);
			ASTPair __currentAST30 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,26);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST30;
			_t = __t30;
			_t = _t.getNextSibling();
			aggregate_select_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 23:
		{
			AST __t32 = _t;
			EjbQLAST tmp12_AST = null;
			EjbQLAST tmp12_AST_in = null;
			tmp12_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp12_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp12_AST);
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
		case 27:
		{
			AST __t34 = _t;
			EjbQLAST tmp14_AST = null;
			EjbQLAST tmp14_AST_in = null;
			tmp14_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp14_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp14_AST);
			ASTPair __currentAST34 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,27);
			_t = _t.getFirstChild();
			single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST34;
			_t = __t34;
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
	
/****************************************************************
 *
 * These rules represent the conditional parts of the statements.
 *
 ****************************************************************/
	public final void conditional_expression(AST _t) throws RecognitionException {
		
		// Handles or (29) with two nested conditions, and sends every other accepted type down to
		// conditional_term. The listed types are exactly those conditional_term accepts, including
		// and (30) and not (31), so an unknown node is rejected here with NoViableAltException.
		EjbQLAST conditional_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 6:
		case 7:
		case 8:
		case 15:
		case 30:
		case 31:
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
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 93:
		case 94:
		{
			conditional_term(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 29:
		{
			AST __t39 = _t;
			EjbQLAST tmp14_AST = null;
			EjbQLAST tmp14_AST_in = null;
			tmp14_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp14_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp14_AST);
			ASTPair __currentAST39 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,29);
			_t = _t.getFirstChild();
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST39;
			_t = __t39;
			_t = _t.getNextSibling();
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
	 * Handles and (30) with two nested conditions. Each operand is walked as a full
	 * conditional_expression, so an or can sit under an and. Other types go to conditional_factor.
	 */
	public final void conditional_term(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_term_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_term_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 6:
		case 7:
		case 8:
		case 15:
		case 31:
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
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 93:
		case 94:
		{
			conditional_factor(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 30:
		{
			AST __t41 = _t;
			EjbQLAST tmp15_AST = null;
			EjbQLAST tmp15_AST_in = null;
			tmp15_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp15_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp15_AST);
			ASTPair __currentAST41 = currentAST.copy();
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
			currentAST = __currentAST41;
			_t = __t41;
			_t = _t.getNextSibling();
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
	 * Handles not (31) around one conditional_primary. The negated part cannot be an and, or or
	 * not node, since conditional_primary accepts only simple conditions.
	 */
	public final void conditional_factor(AST _t) throws RecognitionException {
		
		EjbQLAST conditional_factor_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST conditional_factor_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 6:
		case 7:
		case 8:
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
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 93:
		case 94:
		{
			conditional_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			conditional_factor_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 31:
		{
			AST __t43 = _t;
			EjbQLAST tmp16_AST = null;
			EjbQLAST tmp16_AST_in = null;
			tmp16_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp16_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp16_AST);
			ASTPair __currentAST43 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,31);
			_t = _t.getFirstChild();
			conditional_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST43;
			_t = __t43;
			_t = _t.getNextSibling();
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
	 * Passes through to simple_cond_expression and adds no node of its own.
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
	 * Chooses the condition form by node type: 32 between, 15 in, 33 like, 8, 37, 93 and 94 null
	 * tests, 6 and 38 emptiness tests, 39 member, 7 NOT_MEMBER, and 41 to 46 and 75 to 90
	 * comparisons. The entity null tests, the emptiness tests and NOT_MEMBER return a subquery
	 * tree instead of a copy of the input node.
	 */
	public final void simple_cond_expression(AST _t) throws RecognitionException {
		
		EjbQLAST simple_cond_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST simple_cond_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 32:
		{
			between_expression(_t);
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
		case 33:
		{
			like_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 8:
		case 37:
		case 93:
		case 94:
		{
			null_comparison_expression(_t);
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
		case 39:
		{
			collection_member_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 7:
		{
			collection_not_member_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			simple_cond_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		{
			comparison_expression(_t);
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
	 * Copies the between node with its three arithmetic operands in input order. Paths among them
	 * become column references through cmp_path_expression.
	 */
	public final void between_expression(AST _t) throws RecognitionException {
		
		EjbQLAST between_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST between_expression_AST = null;
		
		AST __t47 = _t;
		EjbQLAST tmp17_AST = null;
		EjbQLAST tmp17_AST_in = null;
		tmp17_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp17_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp17_AST);
		ASTPair __currentAST47 = currentAST.copy();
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
		currentAST = __currentAST47;
		_t = __t47;
		_t = _t.getNextSibling();
		between_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = between_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies the like node with a stored-field path and a string literal pattern.
	 */
	public final void like_expression(AST _t) throws RecognitionException {
		
		EjbQLAST like_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST like_expression_AST = null;
		
		AST __t53 = _t;
		EjbQLAST tmp18_AST = null;
		EjbQLAST tmp18_AST_in = null;
		tmp18_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp18_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp18_AST);
		ASTPair __currentAST53 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,33);
		_t = _t.getFirstChild();
		cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		pattern_value(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		// After the pattern, the end of the children (3) means there is no escape. A
		// STRING_LITERAL (34) is taken as the escape character, and anything else throws
		// NoViableAltException.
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
		currentAST = __currentAST53;
		_t = __t53;
		_t = _t.getNextSibling();
		like_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = like_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies the in node with a stored-field path followed by one or more items, each a string
	 * literal or an input parameter. Numeric literals are not accepted as items.
	 */
	public final void in_expression(AST _t) throws RecognitionException {
		
		EjbQLAST in_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST in_expression_AST = null;
		
		AST __t49 = _t;
		EjbQLAST tmp19_AST = null;
		EjbQLAST tmp19_AST_in = null;
		tmp19_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp19_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp19_AST);
		ASTPair __currentAST49 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,15);
		_t = _t.getFirstChild();
		cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		// The counter demands at least one item; a path with nothing after it throws
		// NoViableAltException.
		int _cnt51=0;
		_loop51:
		do {
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 34:
			{
				EjbQLAST tmp20_AST = null;
				EjbQLAST tmp20_AST_in = null;
				tmp20_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp20_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp20_AST);
				// The case label 34 and the constant STRING_LITERAL name the same type, and both
				// must agree for this branch to match.
				match(_t,STRING_LITERAL);
				_t = _t.getNextSibling();
				break;
			}
			case INPUT_PARAMETER:
			{
				EjbQLAST tmp21_AST = null;
				EjbQLAST tmp21_AST_in = null;
				tmp21_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp21_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(_t,INPUT_PARAMETER);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				if ( _cnt51>=1 ) { break _loop51; } else {throw new NoViableAltException(_t);}
			}
			}
			_cnt51++;
		} while (true);
		}
		currentAST = __currentAST49;
		_t = __t49;
		_t = _t.getNextSibling();
		in_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = in_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Null tests come in two shapes. NOT_NULL (8) and null (37) over a stored-field path or an
	 * input parameter are copied as they are. ENTITY_BEAN_NULL (93) and ENTITY_BEAN_NOT_NULL (94)
	 * over a relationship path become NOT EXISTS or EXISTS subqueries over the path's target.
	 */
	public final void null_comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST null_comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST null_comparison_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 8:
		{
			AST __t58 = _t;
			EjbQLAST tmp24_AST = null;
			EjbQLAST tmp24_AST_in = null;
			tmp24_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp24_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp24_AST);
			ASTPair __currentAST58 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,8);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 19:
			{
				// The path is rewritten to a column reference in the outer query, and the null
				// test stays a plain node.
				cmp_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case INPUT_PARAMETER:
			{
				EjbQLAST tmp25_AST = null;
				EjbQLAST tmp25_AST_in = null;
				tmp25_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp25_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(_t,INPUT_PARAMETER);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST58;
			_t = __t58;
			_t = _t.getNextSibling();
			null_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 37:
		{
			AST __t56 = _t;
			EjbQLAST tmp22_AST = null;
			EjbQLAST tmp22_AST_in = null;
			tmp22_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp22_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp22_AST);
			ASTPair __currentAST56 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,37);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 19:
			{
				cmp_path_expression(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case INPUT_PARAMETER:
			{
				EjbQLAST tmp23_AST = null;
				EjbQLAST tmp23_AST_in = null;
				tmp23_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp23_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp23_AST);
				match(_t,INPUT_PARAMETER);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			currentAST = __currentAST56;
			_t = __t56;
			_t = _t.getNextSibling();
			null_comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case ENTITY_BEAN_NULL:
		case ENTITY_BEAN_NOT_NULL:
		{
			
			// A private FROM and WHERE are made for the subquery, so that the joins for the tested
			// path stay inside EXISTS and do not narrow the outer query. A copy of the outer
			// navigation map is handed in so that outer aliases can be referred to.
			EjbQLAST fromClause = (EjbQLAST)astFactory.create(13, "from");
			fromClause.getNavigationMap().putAll(m_fromClause.getNavigationMap());
			EjbQLAST whereClause = (EjbQLAST)astFactory.create(28, "where");
			EjbQLAST op = null;
			
			
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case ENTITY_BEAN_NULL:
			{
				AST __t61 = _t;
				EjbQLAST tmp26_AST = null;
				EjbQLAST tmp26_AST_in = null;
				tmp26_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp26_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp26_AST);
				ASTPair __currentAST61 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,ENTITY_BEAN_NULL);
				_t = _t.getFirstChild();
				// The walked path's own tree is not kept. Its effect is the FROM term and the
				// joins it adds to the private clauses, which make up the subquery.
				collection_valued_path_expression(_t,fromClause,whereClause);
				_t = _retTree;
				
				// ENTITY_BEAN_NULL becomes NOT EXISTS: no target row joined to the outer row.
				op = (EjbQLAST)astFactory.create(NOT_EXISTS, "NOT EXISTS");
				
				currentAST = __currentAST61;
				_t = __t61;
				_t = _t.getNextSibling();
				break;
			}
			case ENTITY_BEAN_NOT_NULL:
			{
				AST __t62 = _t;
				EjbQLAST tmp27_AST = null;
				EjbQLAST tmp27_AST_in = null;
				tmp27_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
				tmp27_AST_in = (EjbQLAST)_t;
				astFactory.addASTChild(currentAST, tmp27_AST);
				ASTPair __currentAST62 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,ENTITY_BEAN_NOT_NULL);
				_t = _t.getFirstChild();
				collection_valued_path_expression(_t,fromClause,whereClause);
				_t = _retTree;
				
				// ENTITY_BEAN_NOT_NULL becomes EXISTS: at least one target row joined to the outer
				// row.
				op = (EjbQLAST)astFactory.create(EXISTS, "EXISTS");
				
				currentAST = __currentAST62;
				_t = __t62;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			null_comparison_expression_AST = (EjbQLAST)currentAST.root;
			
			// The result is op(SELECT *, from, where), where 96 is SELECT_ALL. Example in a fresh
			// walker with o as t1 and a relationship customer joined by columns {C} to {D}:
			// ENTITY_BEAN_NULL over o.customer yields NOT EXISTS(SELECT *, from(AS(CUSTOMER_TABLE,
			// t2)), where(t1.C = t2.D)).
			null_comparison_expression_AST = (EjbQLAST)astFactory.make(new ASTArray(4)
				                    .add(op)
				                    .add((EjbQLAST)astFactory.create(96, "SELECT *"))
				                    .add(fromClause)
				                    .add(whereClause));
			
			currentAST.root = null_comparison_expression_AST;
			currentAST.child = null_comparison_expression_AST!=null &&null_comparison_expression_AST.getFirstChild()!=null ?
				null_comparison_expression_AST.getFirstChild() : null_comparison_expression_AST;
			currentAST.advanceChildToEnd();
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
	 * Turns emptiness tests into subqueries over the collection's target: empty (38) becomes NOT
	 * EXISTS and NOT_EMPTY (6) becomes EXISTS. Each subquery uses private FROM and WHERE nodes.
	 * Its only conditions are the joins from the owner's alias to the new alias, so it finds rows
	 * when the owner has at least one member.
	 */
	public final void empty_collection_comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST empty_collection_comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST empty_collection_comparison_expression_AST = null;
		
		EjbQLAST fromClause = (EjbQLAST)astFactory.create(13, "from");
		// Seeding the private map with the outer entries lets the collection's owner variable
		// resolve to its outer alias, so the subquery's joins refer back to the outer row.
		fromClause.getNavigationMap().putAll(m_fromClause.getNavigationMap());
		EjbQLAST whereClause = (EjbQLAST)astFactory.create(28, "where");
		EjbQLAST op = null;
		
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 38:
		{
			AST __t65 = _t;
			EjbQLAST tmp28_AST = null;
			EjbQLAST tmp28_AST_in = null;
			tmp28_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp28_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp28_AST);
			ASTPair __currentAST65 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,38);
			_t = _t.getFirstChild();
			collection_valued_path_expression(_t,fromClause,whereClause);
			_t = _retTree;
			op = (EjbQLAST)astFactory.create(NOT_EXISTS, "NOT EXISTS");
			currentAST = __currentAST65;
			_t = __t65;
			_t = _t.getNextSibling();
			break;
		}
		case 6:
		{
			AST __t66 = _t;
			EjbQLAST tmp29_AST = null;
			EjbQLAST tmp29_AST_in = null;
			tmp29_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp29_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp29_AST);
			ASTPair __currentAST66 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,6);
			_t = _t.getFirstChild();
			collection_valued_path_expression(_t,fromClause,whereClause);
			_t = _retTree;
			op = (EjbQLAST)astFactory.create(EXISTS, "EXISTS");
			currentAST = __currentAST66;
			_t = __t66;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		// As in the null test, the builder's copy of the input node is discarded in favour of the
		// subquery tree.
		empty_collection_comparison_expression_AST = (EjbQLAST)currentAST.root;
		
		empty_collection_comparison_expression_AST = (EjbQLAST)astFactory.make(new ASTArray(4)
			                    .add(op)
			                    .add((EjbQLAST)astFactory.create(96, "SELECT *"))
			                    .add(fromClause)
			                    .add(whereClause));
		
		currentAST.root = empty_collection_comparison_expression_AST;
		currentAST.child = empty_collection_comparison_expression_AST!=null &&empty_collection_comparison_expression_AST.getFirstChild()!=null ?
			empty_collection_comparison_expression_AST.getFirstChild() : empty_collection_comparison_expression_AST;
		currentAST.advanceChildToEnd();
		empty_collection_comparison_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = empty_collection_comparison_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Rewrites "entity MEMBER OF path" as a key comparison in the outer query. The collection path
	 * is joined into the outer FROM and WHERE, and every primary-key column of the collection's
	 * alias is equated with the entity or the parameter. Example in a fresh walker with keys {id}:
	 * x MEMBER OF o.items, with o as t1 and x as t3, gives a new alias for items joined to t1 and
	 * the condition items-alias.id = t3.id.
	 */
	public final void collection_member_expression(AST _t) throws RecognitionException {
		
		EjbQLAST collection_member_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_member_expression_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		EjbQLAST c_AST = null;
		EjbQLAST c = null;
		
		AST __t68 = _t;
		EjbQLAST tmp30_AST = null;
		EjbQLAST tmp30_AST_in = null;
		tmp30_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp30_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		ASTPair __currentAST68 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,39);
		_t = _t.getFirstChild();
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case IDENT:
		{
			s = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			// The entity operand resolves in the outer clauses, so a relationship path on it adds
			// outer joins.
			single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
			_t = _retTree;
			s_AST = (EjbQLAST)returnAST;
			break;
		}
		case INPUT_PARAMETER:
		{
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		c = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		// The collection path is joined into the outer query too; MEMBER OF needs no subquery.
		collection_valued_path_expression(_t,m_fromClause,m_whereClause);
		_t = _retTree;
		c_AST = (EjbQLAST)returnAST;
		currentAST = __currentAST68;
		_t = __t68;
		_t = _t.getNextSibling();
		collection_member_expression_AST = (EjbQLAST)currentAST.root;
		
		// The switch set exactly one of s_AST and i_AST, so a null s_AST means the entity was an
		// input parameter.
		if (s_AST == null)
		{
			collection_member_expression_AST = entityBeanParamEqual(c_AST, i_AST);
		}
		else
		{
			collection_member_expression_AST = entityBeanEqual(c_AST, s_AST);
		}
		
		currentAST.root = collection_member_expression_AST;
		currentAST.child = collection_member_expression_AST!=null &&collection_member_expression_AST.getFirstChild()!=null ?
			collection_member_expression_AST.getFirstChild() : collection_member_expression_AST;
		currentAST.advanceChildToEnd();
		collection_member_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_member_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * NOT MEMBER OF cannot be written as a join, so both the entity and the collection are
	 * resolved in private clauses and the key equality goes into the private WHERE. The result is
	 * NOT EXISTS(SELECT *, from, where), which holds when no member of the collection has the
	 * entity's key.
	 */
	public final void collection_not_member_expression(AST _t) throws RecognitionException {
		
		EjbQLAST collection_not_member_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST collection_not_member_expression_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		EjbQLAST c_AST = null;
		EjbQLAST c = null;
		
		EjbQLAST fromClause = (EjbQLAST)astFactory.create(13, "from");
		fromClause.getNavigationMap().putAll(m_fromClause.getNavigationMap());
		EjbQLAST whereClause = (EjbQLAST)astFactory.create(28, "where");
		
		
		AST __t71 = _t;
		EjbQLAST tmp31_AST = null;
		EjbQLAST tmp31_AST_in = null;
		tmp31_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp31_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		ASTPair __currentAST71 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,7);
		_t = _t.getFirstChild();
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case IDENT:
		{
			s = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			// The entity operand is resolved against the private clauses, so a relationship path
			// on it adds its joins inside the subquery rather than to the outer query.
			single_valued_cmr_path_expression(_t,fromClause,whereClause);
			_t = _retTree;
			s_AST = (EjbQLAST)returnAST;
			break;
		}
		case INPUT_PARAMETER:
		{
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			astFactory.addASTChild(currentAST, i_AST);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		c = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		collection_valued_path_expression(_t,fromClause,whereClause);
		_t = _retTree;
		c_AST = (EjbQLAST)returnAST;
		currentAST = __currentAST71;
		_t = __t71;
		_t = _t.getNextSibling();
		collection_not_member_expression_AST = (EjbQLAST)currentAST.root;
		
		
		EjbQLAST cond;
		if (s_AST == null)
		{
			cond = entityBeanParamEqual(c_AST, i_AST);
		}
		else
		{
			cond = entityBeanEqual(c_AST, s_AST);
		}
		
		// The key equality joins the collection's alias to the entity inside the subquery, next to
		// the joins from the collection's owner.
		addJoinCondition(whereClause, cond);
		
		// Built the same way as the other subqueries: NOT_EXISTS at the root, then SELECT_ALL, the
		// private from and the private where.
		collection_not_member_expression_AST = (EjbQLAST)astFactory.make(new ASTArray(4)
			                    .add((EjbQLAST)astFactory.create(NOT_EXISTS, "NOT EXISTS"))
			                    .add((EjbQLAST)astFactory.create(96, "SELECT *"))
			                    .add(fromClause)
			                    .add(whereClause));
		
		currentAST.root = collection_not_member_expression_AST;
		currentAST.child = collection_not_member_expression_AST!=null &&collection_not_member_expression_AST.getFirstChild()!=null ?
			collection_not_member_expression_AST.getFirstChild() : collection_not_member_expression_AST;
		currentAST.advanceChildToEnd();
		collection_not_member_expression_AST = (EjbQLAST)currentAST.root;
		returnAST = collection_not_member_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a typed comparison node with its two operands, left first. 41 to 46 take an
	 * arithmetic value and expression, 75 to 80 strings, 81 and 82 booleans, and 83 to 88
	 * datetimes. Entity comparisons (89, 90) are not copied but replaced by primary-key
	 * conditions.
	 */
	public final void comparison_expression(AST _t) throws RecognitionException {
		
		EjbQLAST comparison_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST comparison_expression_AST = null;
		
		AbstractSchemaNameSymbol sym = null;
		
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 41:
		{
			AST __t88 = _t;
			EjbQLAST tmp46_AST = null;
			EjbQLAST tmp46_AST_in = null;
			tmp46_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp46_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp46_AST);
			ASTPair __currentAST88 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,41);
			_t = _t.getFirstChild();
			// The left operand must be a path or a numeric function. The right one may also be a
			// number, a parameter or a compound expression.
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST88;
			_t = __t88;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 42:
		{
			AST __t89 = _t;
			EjbQLAST tmp47_AST = null;
			EjbQLAST tmp47_AST_in = null;
			tmp47_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp47_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp47_AST);
			ASTPair __currentAST89 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,42);
			_t = _t.getFirstChild();
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST89;
			_t = __t89;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 43:
		{
			AST __t90 = _t;
			EjbQLAST tmp48_AST = null;
			EjbQLAST tmp48_AST_in = null;
			tmp48_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp48_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp48_AST);
			ASTPair __currentAST90 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,43);
			_t = _t.getFirstChild();
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST90;
			_t = __t90;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 44:
		{
			AST __t91 = _t;
			EjbQLAST tmp49_AST = null;
			EjbQLAST tmp49_AST_in = null;
			tmp49_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp49_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp49_AST);
			ASTPair __currentAST91 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,44);
			_t = _t.getFirstChild();
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST91;
			_t = __t91;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 45:
		{
			AST __t92 = _t;
			EjbQLAST tmp50_AST = null;
			EjbQLAST tmp50_AST_in = null;
			tmp50_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp50_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp50_AST);
			ASTPair __currentAST92 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,45);
			_t = _t.getFirstChild();
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST92;
			_t = __t92;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 46:
		{
			AST __t93 = _t;
			EjbQLAST tmp51_AST = null;
			EjbQLAST tmp51_AST_in = null;
			tmp51_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp51_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp51_AST);
			ASTPair __currentAST93 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,46);
			_t = _t.getFirstChild();
			arithmetic_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST93;
			_t = __t93;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 75:
		{
			AST __t73 = _t;
			EjbQLAST tmp32_AST = null;
			EjbQLAST tmp32_AST_in = null;
			tmp32_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp32_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp32_AST);
			ASTPair __currentAST73 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,75);
			_t = _t.getFirstChild();
			// The string comparisons share one shape: a string value on the left, a string
			// expression on the right, with the operator node kept as the root.
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST73;
			_t = __t73;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 76:
		{
			AST __t74 = _t;
			EjbQLAST tmp33_AST = null;
			EjbQLAST tmp33_AST_in = null;
			tmp33_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp33_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp33_AST);
			ASTPair __currentAST74 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,76);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST74;
			_t = __t74;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 77:
		{
			AST __t75 = _t;
			EjbQLAST tmp34_AST = null;
			EjbQLAST tmp34_AST_in = null;
			tmp34_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp34_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp34_AST);
			ASTPair __currentAST75 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,77);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST75;
			_t = __t75;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 78:
		{
			AST __t76 = _t;
			EjbQLAST tmp35_AST = null;
			EjbQLAST tmp35_AST_in = null;
			tmp35_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp35_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp35_AST);
			ASTPair __currentAST76 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,78);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST76;
			_t = __t76;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 79:
		{
			AST __t77 = _t;
			EjbQLAST tmp36_AST = null;
			EjbQLAST tmp36_AST_in = null;
			tmp36_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp36_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp36_AST);
			ASTPair __currentAST77 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,79);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST77;
			_t = __t77;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 80:
		{
			AST __t78 = _t;
			EjbQLAST tmp37_AST = null;
			EjbQLAST tmp37_AST_in = null;
			tmp37_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp37_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp37_AST);
			ASTPair __currentAST78 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,80);
			_t = _t.getFirstChild();
			string_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST78;
			_t = __t78;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 81:
		{
			AST __t79 = _t;
			EjbQLAST tmp38_AST = null;
			EjbQLAST tmp38_AST_in = null;
			tmp38_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp38_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp38_AST);
			ASTPair __currentAST79 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,81);
			_t = _t.getFirstChild();
			boolean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST79;
			_t = __t79;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 82:
		{
			AST __t80 = _t;
			EjbQLAST tmp39_AST = null;
			EjbQLAST tmp39_AST_in = null;
			tmp39_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp39_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp39_AST);
			ASTPair __currentAST80 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,82);
			_t = _t.getFirstChild();
			boolean_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST80;
			_t = __t80;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 83:
		{
			AST __t81 = _t;
			EjbQLAST tmp40_AST = null;
			EjbQLAST tmp40_AST_in = null;
			tmp40_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp40_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp40_AST);
			ASTPair __currentAST81 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,83);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST81;
			_t = __t81;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 84:
		{
			AST __t82 = _t;
			EjbQLAST tmp41_AST = null;
			EjbQLAST tmp41_AST_in = null;
			tmp41_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp41_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp41_AST);
			ASTPair __currentAST82 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,84);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST82;
			_t = __t82;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 85:
		{
			AST __t83 = _t;
			EjbQLAST tmp42_AST = null;
			EjbQLAST tmp42_AST_in = null;
			tmp42_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp42_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp42_AST);
			ASTPair __currentAST83 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,85);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST83;
			_t = __t83;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 86:
		{
			AST __t84 = _t;
			EjbQLAST tmp43_AST = null;
			EjbQLAST tmp43_AST_in = null;
			tmp43_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp43_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp43_AST);
			ASTPair __currentAST84 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,86);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST84;
			_t = __t84;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 87:
		{
			AST __t85 = _t;
			EjbQLAST tmp44_AST = null;
			EjbQLAST tmp44_AST_in = null;
			tmp44_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp44_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp44_AST);
			ASTPair __currentAST85 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,87);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST85;
			_t = __t85;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 88:
		{
			AST __t86 = _t;
			EjbQLAST tmp45_AST = null;
			EjbQLAST tmp45_AST_in = null;
			tmp45_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp45_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp45_AST);
			ASTPair __currentAST86 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,88);
			_t = _t.getFirstChild();
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST86;
			_t = __t86;
			_t = _t.getNextSibling();
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 89:
		{
			// The entity rule's key condition becomes the comparison's result in place of the
			// ENTITY_BEAN_EQUAL node.
			entity_bean_equal_comparison(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 90:
		{
			entity_bean_not_equal_comparison(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			comparison_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		returnAST = comparison_expression_AST;
		_retTree = _t;
	}
	
	/**
	 * Handles PLUS (47) and MINUS (48) as binary nodes whose operands are full arithmetic
	 * expressions, and hands everything else to arithmetic_term. The only nodes rewritten are
	 * stored-field paths, which become column references.
	 */
	public final void arithmetic_expression(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 9:
		case 19:
		case 49:
		case 50:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
		{
			arithmetic_term(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 47:
		{
			AST __t101 = _t;
			EjbQLAST tmp52_AST = null;
			EjbQLAST tmp52_AST_in = null;
			tmp52_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp52_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp52_AST);
			ASTPair __currentAST101 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,47);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST101;
			_t = __t101;
			_t = _t.getNextSibling();
			arithmetic_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 48:
		{
			AST __t102 = _t;
			EjbQLAST tmp53_AST = null;
			EjbQLAST tmp53_AST_in = null;
			tmp53_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp53_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp53_AST);
			ASTPair __currentAST102 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,48);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST102;
			_t = __t102;
			_t = _t.getNextSibling();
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
	 * Accepts only a string literal as the pattern and copies it; any other node fails in match.
	 */
	public final void pattern_value(AST _t) throws RecognitionException {
		
		EjbQLAST pattern_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST pattern_value_AST = null;
		EjbQLAST tmp54_AST = null; 
		EjbQLAST tmp54_AST_in = null;
		tmp54_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp54_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp54_AST);
		match(_t,STRING_LITERAL);
		_t = _t.getNextSibling();
		pattern_value_AST = (EjbQLAST)currentAST.root;
		returnAST = pattern_value_AST;
		_retTree = _t;
	}
	
	/**
	 * The escape character must also be a string literal, and it is copied as is.
	 */
	public final void escape_character(AST _t) throws RecognitionException {
		
		EjbQLAST escape_character_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST escape_character_AST = null;
		EjbQLAST tmp55_AST = null ; 
		EjbQLAST tmp55_AST_in = null ;
		tmp55_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp55_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp55_AST);
		match(_t,STRING_LITERAL);
		_t = _t.getNextSibling();
		escape_character_AST = (EjbQLAST)currentAST.root;
		returnAST = escape_character_AST;
		_retTree = _t;
	}
	
	/**
	 * Left side of a string comparison: a stored-field path, or a concat (53) or substring (54)
	 * call. Literals and parameters are allowed only on the right, in string_expression.
	 */
	public final void string_value(AST _t) throws RecognitionException {
		
		EjbQLAST string_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_value_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			cmp_path_expression(_t);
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
	 * Right side of a string comparison and argument of the string functions: anything
	 * string_primary takes, or an input parameter.
	 */
	public final void string_expression(AST _t) throws RecognitionException {
		
		EjbQLAST string_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case 53:
		case 54:
		case STRING_LITERAL:
		{
			string_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case INPUT_PARAMETER:
		{
			EjbQLAST tmp56_AST = null;
			EjbQLAST tmp56_AST_in = null;
			tmp56_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp56_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp56_AST);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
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
	 * The left side of a boolean comparison must be a stored-field path.
	 */
	public final void boolean_value(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_value_AST = null;
		
		cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		boolean_value_AST = (EjbQLAST)currentAST.root;
		returnAST = boolean_value_AST;
		_retTree = _t;
	}
	
	/**
	 * The right side may be a path, true (51), false (52) or an input parameter, each kept in the
	 * output.
	 */
	public final void boolean_expression(AST _t) throws RecognitionException {
		
		EjbQLAST boolean_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST boolean_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 51:
		{
			EjbQLAST tmp57_AST = null;
			EjbQLAST tmp57_AST_in = null;
			tmp57_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp57_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp57_AST);
			match(_t,51);
			_t = _t.getNextSibling();
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 52:
		{
			EjbQLAST tmp58_AST = null;
			EjbQLAST tmp58_AST_in = null;
			tmp58_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp58_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp58_AST);
			match(_t,52);
			_t = _t.getNextSibling();
			boolean_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case INPUT_PARAMETER:
		{
			EjbQLAST tmp59_AST = null;
			EjbQLAST tmp59_AST_in = null;
			tmp59_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp59_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp59_AST);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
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
	 * Only a stored-field path is accepted; no datetime literal is accepted by either datetime
	 * rule.
	 */
	public final void datetime_value(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_value_AST = null;
		
		cmp_path_expression(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		datetime_value_AST = (EjbQLAST)currentAST.root;
		returnAST = datetime_value_AST;
		_retTree = _t;
	}
	
	/**
	 * A path, taken through datetime_value, or an input parameter.
	 */
	public final void datetime_expression(AST _t) throws RecognitionException {
		
		EjbQLAST datetime_expression_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST datetime_expression_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			datetime_value(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			datetime_expression_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case INPUT_PARAMETER:
		{
			EjbQLAST tmp60_AST = null;
			EjbQLAST tmp60_AST_in = null;
			tmp60_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp60_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp60_AST);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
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
	 * Replaces ENTITY_BEAN_EQUAL with key equality. The left side is a path or a variable. The
	 * right side is another path or variable, handled by entityBeanEqual, or an input parameter,
	 * handled by entityBeanParamEqual. Both sides are resolved against the outer clauses, so
	 * relationship steps on either side add outer joins. Key names come from the left side's
	 * schema.
	 */
	public final void entity_bean_equal_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_equal_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_equal_comparison_AST = null;
		EjbQLAST l_AST = null;
		EjbQLAST l = null;
		EjbQLAST r_AST = null;
		EjbQLAST r = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		EjbQLAST  res = null;
		
		
		AST __t95 = _t;
		EjbQLAST tmp61_AST = null;
		EjbQLAST tmp61_AST_in = null;
		tmp61_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp61_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp61_AST);
		ASTPair __currentAST95 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,ENTITY_BEAN_EQUAL);
		_t = _t.getFirstChild();
		// The left operand is resolved to its alias identifier first, since the key names and the
		// comparison both start from it.
		l = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		entity_bean_value(_t);
		_t = _retTree;
		l_AST = (EjbQLAST)returnAST;
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case IDENT:
		{
			r = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			entity_bean_value(_t);
			_t = _retTree;
			r_AST = (EjbQLAST)returnAST;
			
			res = entityBeanEqual(l_AST, r_AST);
			
			break;
		}
		case INPUT_PARAMETER:
		{
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
			
			res = entityBeanParamEqual(l_AST, i_AST);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		currentAST = __currentAST95;
		_t = __t95;
		_t = _t.getNextSibling();
		entity_bean_equal_comparison_AST = (EjbQLAST)currentAST.root;
		// The copied operator node is dropped, and the key condition is the rule's whole result.
		entity_bean_equal_comparison_AST = res;
		
		currentAST.root = entity_bean_equal_comparison_AST;
		currentAST.child = entity_bean_equal_comparison_AST!=null &&entity_bean_equal_comparison_AST.getFirstChild()!=null ?
			entity_bean_equal_comparison_AST.getFirstChild() : entity_bean_equal_comparison_AST;
		currentAST.advanceChildToEnd();
		entity_bean_equal_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = entity_bean_equal_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Replaces ENTITY_BEAN_NOT_EQUAL with the negation of key equality, written as inequality of
	 * any key column. Keys {a, b} give OR(l.a <> r.a, l.b <> r.b), where 29 is "or" and 46 is
	 * NOT_EQUAL. With an input parameter, each key column is compared with a copy of that
	 * parameter.
	 */
	public final void entity_bean_not_equal_comparison(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_not_equal_comparison_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_not_equal_comparison_AST = null;
		EjbQLAST l_AST = null;
		EjbQLAST l = null;
		EjbQLAST r_AST = null;
		EjbQLAST r = null;
		EjbQLAST i = null;
		EjbQLAST i_AST = null;
		
		EjbQLAST res = null;
		
		
		AST __t98 = _t;
		EjbQLAST tmp62_AST = null;
		EjbQLAST tmp62_AST_in = null;
		tmp62_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
		tmp62_AST_in = (EjbQLAST)_t;
		astFactory.addASTChild(currentAST, tmp62_AST);
		ASTPair __currentAST98 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,ENTITY_BEAN_NOT_EQUAL);
		_t = _t.getFirstChild();
		l = (_t==ASTNULL) ? null : (EjbQLAST)_t;
		entity_bean_value(_t);
		_t = _retTree;
		l_AST = (EjbQLAST)returnAST;
		
		// The left side's keys are read before the right side is walked and serve both branches.
		// An empty key list throws ArrayIndexOutOfBoundsException at primaryKeys[0].
		AbstractSchemaNameSymbol lSym = l_AST.getSymbol().getAbstractSchemaName();
		String primaryKeys[] = lSym.getPrimaryKeyNames();
		
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case IDENT:
		{
			r = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			entity_bean_value(_t);
			_t = _retTree;
			r_AST = (EjbQLAST)returnAST;
			
			res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(46, "<>"))
							    .add(fieldRef(l_AST, primaryKeys[0]))
						            .add(fieldRef(r_AST, primaryKeys[0])));
						            
			// From the second key on, copies of both sides are used, for the same sibling-link
			// reason as in entityBeanEqual.
			for (int j=1; j<primaryKeys.length; j++)
			{
				res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(29, "OR"))
					.add(res)
					.add((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(46, "<>"))
							       .add(fieldRef(dupTree(l_AST), primaryKeys[j]))
							       .add(fieldRef(dupTree(r_AST), primaryKeys[j])))));
			}
			
			
			break;
		}
		case INPUT_PARAMETER:
		{
			i = (EjbQLAST)_t;
			EjbQLAST i_AST_in = null;
			i_AST = (EjbQLAST)astFactory.create(i);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
			
			ParameterSymbol iSym = (ParameterSymbol)i_AST.getSymbol();
			// As in entityBeanParamEqual, the parameter's symbol must be a ParameterSymbol and is
			// tagged with the left entity's EJB name before use.
			iSym.setEjbName(lSym.getEjbName());
			res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(46, "<>"))
						    .add(fieldRef(l_AST, primaryKeys[0]))
						    .add(dup(i_AST)));
					        
			for (int j=1; j<primaryKeys.length; j++)
			{
			res = (EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(29, "OR"))
						.add(res)
						.add((EjbQLAST)astFactory.make(new ASTArray(3).add((EjbQLAST)astFactory.create(46, "<>"))
						       .add(fieldRef(dupTree(l_AST), primaryKeys[j]))
						       .add(dup(i_AST)))));
			}
			
			
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		}
		currentAST = __currentAST98;
		_t = __t98;
		_t = _t.getNextSibling();
		entity_bean_not_equal_comparison_AST = (EjbQLAST)currentAST.root;
		entity_bean_not_equal_comparison_AST = res;
		
		currentAST.root = entity_bean_not_equal_comparison_AST;
		currentAST.child = entity_bean_not_equal_comparison_AST!=null &&entity_bean_not_equal_comparison_AST.getFirstChild()!=null ?
			entity_bean_not_equal_comparison_AST.getFirstChild() : entity_bean_not_equal_comparison_AST;
		currentAST.advanceChildToEnd();
		entity_bean_not_equal_comparison_AST = (EjbQLAST)currentAST.root;
		returnAST = entity_bean_not_equal_comparison_AST;
		_retTree = _t;
	}
	
	/**
	 * Left side of a numeric comparison: a stored-field path or one of the numeric functions 55 to
	 * 59. Numbers and parameters belong on the right, in arithmetic_expression.
	 */
	public final void arithmetic_value(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_value_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_value_AST = (EjbQLAST)currentAST.root;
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
	 * Resolves an entity operand, a path or a variable, to its alias identifier in the outer
	 * clauses.
	 */
	public final void entity_bean_value(AST _t) throws RecognitionException {
		
		EjbQLAST entity_bean_value_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST entity_bean_value_AST = null;
		
		single_valued_cmr_path_expression(_t,m_fromClause,m_whereClause);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		entity_bean_value_AST = (EjbQLAST)currentAST.root;
		returnAST = entity_bean_value_AST;
		_retTree = _t;
	}
	
	/**
	 * Copies a numeric function with its arguments: length (55) of one string, locate (56) of two
	 * strings with an optional arithmetic start, abs (57) and sqrt (58) of one number, and mod
	 * (59) of two.
	 */
	public final void functions_returning_numerics(AST _t) throws RecognitionException {
		
		EjbQLAST functions_returning_numerics_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_numerics_AST = null;
		EjbQLAST s_AST = null;
		EjbQLAST s = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 55:
		{
			AST __t121 = _t;
			EjbQLAST tmp63_AST = null;
			EjbQLAST tmp63_AST_in = null;
			tmp63_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp63_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			ASTPair __currentAST121 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,55);
			_t = _t.getFirstChild();
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST121;
			_t = __t121;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 56:
		{
			AST __t122 = _t;
			EjbQLAST tmp64_AST = null;
			EjbQLAST tmp64_AST_in = null;
			tmp64_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp64_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			ASTPair __currentAST122 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,56);
			_t = _t.getFirstChild();
			s = (_t==ASTNULL) ? null : (EjbQLAST)_t;
			string_expression(_t);
			_t = _retTree;
			s_AST = (EjbQLAST)returnAST;
			astFactory.addASTChild(currentAST, returnAST);
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// A third locate argument is taken only if present. The end of the children (3) leaves
			// locate with two arguments.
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
			case INPUT_PARAMETER:
			case NUM_INT:
			case NUM_FLOAT:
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
			currentAST = __currentAST122;
			_t = __t122;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 57:
		{
			AST __t124 = _t;
			EjbQLAST tmp65_AST = null;
			EjbQLAST tmp65_AST_in = null;
			tmp65_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp65_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			ASTPair __currentAST124 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,57);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST124;
			_t = __t124;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 58:
		{
			AST __t125 = _t;
			EjbQLAST tmp66_AST = null;
			EjbQLAST tmp66_AST_in = null;
			tmp66_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp66_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp66_AST);
			ASTPair __currentAST125 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,58);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST125;
			_t = __t125;
			_t = _t.getNextSibling();
			functions_returning_numerics_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 59:
		{
			AST __t126 = _t;
			EjbQLAST tmp67_AST = null;
			EjbQLAST tmp67_AST_in = null;
			tmp67_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp67_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp67_AST);
			ASTPair __currentAST126 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,59);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST126;
			_t = __t126;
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
	 * Handles STAR (49) and DIV (50) as binary nodes. Their operands are full arithmetic
	 * expressions, so a sum may appear under a product. Other types go to arithmetic_factor.
	 */
	public final void arithmetic_term(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_term_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_term_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
		case 9:
		{
			arithmetic_factor(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 49:
		{
			AST __t104 = _t;
			EjbQLAST tmp68_AST = null;
			EjbQLAST tmp68_AST_in = null;
			tmp68_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp68_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp68_AST);
			ASTPair __currentAST104 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,49);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST104;
			_t = __t104;
			_t = _t.getNextSibling();
			arithmetic_term_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 50:
		{
			AST __t105 = _t;
			EjbQLAST tmp69_AST = null;
			EjbQLAST tmp69_AST_in = null;
			tmp69_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp69_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp69_AST);
			ASTPair __currentAST105 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,50);
			_t = _t.getFirstChild();
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST105;
			_t = __t105;
			_t = _t.getNextSibling();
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
	 * UNARY_MINUS (9) wraps one arithmetic_primary, so a nested minus or a binary operation cannot
	 * follow it directly.
	 */
	public final void arithmetic_factor(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_factor_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_factor_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 9:
		{
			AST __t107 = _t;
			EjbQLAST tmp70_AST = null;
			EjbQLAST tmp70_AST_in = null;
			tmp70_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp70_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp70_AST);
			ASTPair __currentAST107 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,9);
			_t = _t.getFirstChild();
			arithmetic_primary(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST107;
			_t = __t107;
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
		case INPUT_PARAMETER:
		case NUM_INT:
		case NUM_FLOAT:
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
	 * The leaves of arithmetic: a stored-field path rewritten to its column, an input parameter, a
	 * numeric literal or a numeric function.
	 */
	public final void arithmetic_primary(AST _t) throws RecognitionException {
		
		EjbQLAST arithmetic_primary_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST arithmetic_primary_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case INPUT_PARAMETER:
		{
			EjbQLAST tmp71_AST = null;
			EjbQLAST tmp71_AST_in = null;
			tmp71_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp71_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp71_AST);
			match(_t,INPUT_PARAMETER);
			_t = _t.getNextSibling();
			arithmetic_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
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
	 * Copies an integer or floating-point literal node unchanged.
	 */
	public final void literal(AST _t) throws RecognitionException {
		
		EjbQLAST literal_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST literal_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case NUM_INT:
		{
			EjbQLAST tmp72_AST = null;
			EjbQLAST tmp72_AST_in = null;
			tmp72_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp72_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp72_AST);
			match(_t,NUM_INT);
			_t = _t.getNextSibling();
			literal_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case NUM_FLOAT:
		{
			EjbQLAST tmp73_AST = null;
			EjbQLAST tmp73_AST_in = null;
			tmp73_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp73_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp73_AST);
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
	 * concat (53) takes two string expressions, and substring (54) takes a string and two
	 * arithmetic expressions. Both are copied with their arguments in order.
	 */
	public final void functions_returning_strings(AST _t) throws RecognitionException {
		
		EjbQLAST functions_returning_strings_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST functions_returning_strings_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 53:
		{
			AST __t118 = _t;
			EjbQLAST tmp74_AST = null;
			EjbQLAST tmp74_AST_in = null;
			tmp74_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp74_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp74_AST);
			ASTPair __currentAST118 = currentAST.copy();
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
			currentAST = __currentAST118;
			_t = __t118;
			_t = _t.getNextSibling();
			functions_returning_strings_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 54:
		{
			AST __t119 = _t;
			EjbQLAST tmp75_AST = null;
			EjbQLAST tmp75_AST_in = null;
			tmp75_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp75_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp75_AST);
			ASTPair __currentAST119 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,54);
			_t = _t.getFirstChild();
			string_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			arithmetic_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST119;
			_t = __t119;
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
	 * A path, a string literal or a string function. Input parameters come in through
	 * string_expression instead.
	 */
	public final void string_primary(AST _t) throws RecognitionException {
		
		EjbQLAST string_primary_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST string_primary_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 19:
		{
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			string_primary_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case STRING_LITERAL:
		{
			EjbQLAST tmp76_AST = null;
			EjbQLAST tmp76_AST_in = null;
			tmp76_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp76_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp76_AST);
			match(_t,STRING_LITERAL);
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
	 * Copies asc (62) or desc (63) with its stored-field path, so ordering always uses a column
	 * reference on an alias. Joins needed by the path go to the outer query.
	 */
	public final void orderby_item(AST _t) throws RecognitionException {
		
		EjbQLAST orderby_item_AST_in = (EjbQLAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		EjbQLAST orderby_item_AST = null;
		
		{
		if (_t == null) _t = ASTNULL;
		switch ( _t.getType()) {
		case 62:
		{
			AST __t132 = _t;
			EjbQLAST tmp77_AST = null;
			EjbQLAST tmp77_AST_in = null;
			tmp77_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp77_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp77_AST);
			ASTPair __currentAST132 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,62);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST132;
			_t = __t132;
			_t = _t.getNextSibling();
			orderby_item_AST = (EjbQLAST)currentAST.root;
			break;
		}
		case 63:
		{
			AST __t133 = _t;
			EjbQLAST tmp78_AST = null;
			EjbQLAST tmp78_AST_in = null;
			tmp78_AST = (EjbQLAST)astFactory.create((EjbQLAST)_t);
			tmp78_AST_in = (EjbQLAST)_t;
			astFactory.addASTChild(currentAST, tmp78_AST);
			ASTPair __currentAST133 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,63);
			_t = _t.getFirstChild();
			cmp_path_expression(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST133;
			_t = __t133;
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
	 * Indexed by token type, which is how the numeric cases in the rules read, for example 19 DOT,
	 * 41 EQUAL and 65 IDENT. The rules mix named constants such as STRING_LITERAL with raw numbers
	 * such as 34 for the same type, so this table, the token types interface and the raw case
	 * labels must agree.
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
