package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.srv.sqlgen.Entity;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A base class for AmbryRowInfo objects that are derived from
 * database tables.
 */
public class AmbryTableRowInfo extends AmbryRowInfo
{
	/**
	 * Logical data source this table belongs to; tableNameMatch and compare both require it to be
	 * non-null.
	 */
	protected String	m_dataSrcName;
	protected String	m_tableName;
	/**
	 * Stays null until the first addAlias call; once created, index 0 always holds m_tableName and
	 * the aliases follow.
	 */
	protected String[]	m_aliases;
	protected Vector	m_expressions;
	protected Vector	m_exprMsgs;
	protected Vector	m_sec_expressions;
	protected Vector	m_exprColumns;
	protected AmbryTableRowInfo m_otherTable;	// Other table this row info is associated with

	protected AmbryTableRowInfo(String dataSrcName, String tableName)
	{
		m_dataSrcName = dataSrcName;
		m_tableName = tableName;
		m_expressions = new Vector(1);
		m_exprMsgs = new Vector(1);
		m_sec_expressions = new Vector(1);
	}

	/**
	 * Grows the alias array by one slot per call, so adding n aliases costs O(n^2) copying;
	 * duplicates are not checked and simply get appended.
	 */
	void addAlias(String alias)
	{
		String[] newAliases;
		if (m_aliases == null)
		{
			// The first alias needs two slots because the table's own name goes in front, e.g.
			// addAlias("b") on table "a" gives {"a","b"}.
			newAliases = new String[2];
			newAliases[0] = m_tableName;
		}
		else
		{
			newAliases = new String[m_aliases.length+1];
			System.arraycopy(m_aliases, 0, newAliases, 0, m_aliases.length);
		}
		newAliases[newAliases.length-1] = alias;
		m_aliases = newAliases;
	}

	/**
	 * Add a validation expression for this table/element.  On each
	 * update, each validation expression is evaluated.  If the
	 * expression returns a non-zero, non-null result, it is a
	 * validation error and the update of that table/element is rejected.
	 *
	 * @param expression	expression
	 * @param msg			message if expression evaluates true
	 */
	 public void addExpression(String expression, String msg)
	 {
		// Expressions and messages are kept in parallel vectors, so the message for expression nr
		// lives at index nr in m_exprMsgs.
		m_expressions.addElement(expression);
		m_exprMsgs.addElement(msg);
	 }
	 public void addSecurityExpression(TreeExpression expression)
	 { m_sec_expressions.addElement(expression); } 
	//
	// Public methods from AmbryRowInfo
	//
	public String getDataSrcName()
	{
		return(m_dataSrcName);
	}

    public String getTableName()
    {
		return(m_tableName);
	}

	public AmbryTableRowInfo getOtherTable()
	{
		return(m_otherTable);
	} 

	public boolean isCachedInfoValid()
	{
		return(true);
	}

	public Enumeration validationExpressions()
	{
		return(m_expressions.elements());
	}

	public String validationMessage(int nr)
	{
		// An index past the end gives null instead of an exception, and so does a null msg passed
		// to addExpression.
		if (nr >= m_exprMsgs.size())
			return(null);
		return((String)m_exprMsgs.elementAt(nr));
	}

	/*
	 * Public methods
	 */
    public boolean tableNameMatch(String dataSrcName, String tableName)
    {
		// The data source must match exactly; an alias never matches across data sources.
		if (!m_dataSrcName.equals(dataSrcName))
			return(false);
		if (m_tableName.equals(tableName))
			return(true);
		if (m_aliases == null)
			return(false);
		// Index 0 holds m_tableName, which was already tested above, so a match there adds nothing
		// new.
		for (int j = 0; j < m_aliases.length; j++)
		{
			if (m_aliases[j].equals(tableName))
				return(true);
		}
		return(false);
	}

	/**
	 * @param tableName	either a simple unqualified name, or dataSrc.table
	 * @param columnName
	 */
	public AmbryColumnInfo findColumnByName(String tableName, String columnName)
	{
		String dataSrcName = m_dataSrcName;
		// The split is on the last dot, so "a.b.t" yields data source "a.b" and table "t"; an
		// unqualified name keeps this table's data source.
		int idx = tableName.lastIndexOf(".");
		if (idx != -1)
		{
			dataSrcName = tableName.substring(0, idx);
			tableName = tableName.substring(idx+1);
		}
		for (int i = 0; i < m_fields.size(); i++)
		{
			AmbryColumnInfo columnInfo = (AmbryColumnInfo)m_fields.elementAt(i);
			if (columnInfo.nameIs(dataSrcName, tableName, columnName))
				return(columnInfo);
		}
		return(null);
	}

	/**
	 * Orders by data source first and table name second, so rows from the same source sort
	 * together. Throws ClassCastException if other is not an AmbryTableRowInfo.
	 */
	public int compare(QSortCompare other, Object userdata)
	{
		int rc;
		AmbryTableRowInfo t1 = this;
		AmbryTableRowInfo t2 = (AmbryTableRowInfo)other;

		rc = t1.m_dataSrcName.compareTo(t2.m_dataSrcName);
		if (rc < 0 || rc > 0)
			return(rc);
		return(t1.m_tableName.compareTo(t2.m_tableName));
	}

	/*
	 * Get the Entity object for the updater logic
	 */
	 public Entity  getSqlEntity(boolean separateQuery, String queryString)
	{
		Debug.startFunc("AmbryTableRowInfo::getSqlEntity");
		// vars[i] lines up with m_fields position i; pkeys and fkeys hold column IDs, not field
		// positions.
		NamedVariable[]		vars = new NamedVariable[m_fields.size()];
		Vector pkeyVec = new Vector(1);
		Vector fkeyVec = new Vector(1);
		int[]               pkeys;
		int[]               fkeys;
		TreeExpression      secs[];

		for (int i = 0; i < m_fields.size(); i++)
		{
			AmbryColumnInfo columnInfo = (AmbryColumnInfo)m_fields.elementAt(i);
			if (columnInfo.isPrimaryKey())
				pkeyVec.addElement(new Integer(columnInfo.getColumnID()));
			if(columnInfo.isForeignKey())
				fkeyVec.addElement(new Integer(columnInfo.getColumnID()));
			vars[i] = columnInfo.getNamedVariable();
		}

		//move the primary keys into an int[]
		pkeys = new int[pkeyVec.size()];
		for(int i=0;i<pkeys.length;i++){
			pkeys[i] = ((Integer)pkeyVec.elementAt(i)).intValue();
		}
		
		//move the foreign keys into an int[]
		fkeys = new int[fkeyVec.size()];
		for(int i=0;i<fkeys.length;i++){
			fkeys[i] = ((Integer)fkeyVec.elementAt(i)).intValue();
		}
		
		//move the security expressions in
		secs = new TreeExpression[m_sec_expressions.size()];
		for(int i=0;i<m_sec_expressions.size();i++)
		{
			secs[i] = (TreeExpression)m_sec_expressions.elementAt(i);
			// Column references are rewritten to column IDs in place, so the stored security
			// expressions are changed too, and calling this again rewrites them again.
			secs[i] = adjustColumnID(m_tableName,secs[i]);
		} 
		//all thats left is to return a pointer to an entity object that handles the tables configuration
		Entity sqlEntity = Entity.init(m_tableName,m_dataSrcName, separateQuery, secs, vars, pkeys, fkeys, m_aliases, this, queryString,
								getUnnormalizedTableName(), getDBProperties());
		Debug.endFunc("AmbryTableRowInfo::getSqlEntity");
		return sqlEntity;
	}
	
	/**
	 * Any table qualifier on a referenced name is dropped, and each name is then looked up under
	 * the given table. A name with no matching column is logged and left as it is.
	 */
	public TreeExpression adjustColumnID(String tablename,TreeExpression expr)
	{
		//get the columnIDs for the expression
		ExprName[] columns = expr.getExpressionNameRefs();
		String colname=null;
		int ix=0;
		// An expression with no name references comes back unchanged.
		if(null==columns){return expr;}
		
		for(int i=0;i<columns.length;i++)
		{
			ix = columns[i].getName().lastIndexOf('.');
			if(ix>-1)
			{
				colname = columns[i].getName().substring(ix+1);
			}
			else
			{
				colname = columns[i].getName();
			}
			//get the column info for the element in question in the expression
			AmbryColumnInfo colinfo = findColumnByName(tablename,colname);
			if(colinfo!=null)
			{
				expr.substituteExpressionColid(columns[i],colinfo.getColumnID());
			}
			else
			{
				System.out.println("AmbryTableRowInfo::adjustColumnID no column found for tbl:"+tablename+" col:"+colname);
			}
		}
		return expr;
	}
    /*===============================================================
	 * Query update creation upkeep
	  ===============================================================*/
	public String getDBTableName()
	{
		// Subclasses supply a physical name by overriding getUnnormalizedTableName; without one
		// the access name is used.
		String name = getUnnormalizedTableName();
		if (name == null)
			name = m_tableName;
		return(name);
	}

	/**
	 * Get the the unnormalized table name, or null if none
	 */
	protected String getUnnormalizedTableName()
	{
		return(null);
	}

	protected AgMetaData getDBProperties()
	{
		return(null); 
	}

	/**
	 * Get the primary table name.
	 */
	public String getPrimaryTableName()
	{
		return m_tableName;//just return the access name
	}
	/*===============================================================
	 * Debugging
	  ===============================================================*/

    public void dump(PrintStream out)
    {
		out.println("AmbryTableRowInfo for "+m_dataSrcName+":"+m_tableName);

		if (m_aliases != null)
		{
			out.print("(Aliases:");
			for (int i = 0; i < m_aliases.length; i++)
				out.print(" "+m_aliases[i]);
			out.println(")");
		}

		if (m_otherTable != null)
		{
			out.println("Associated with table "+
				m_otherTable.m_dataSrcName+":"+m_otherTable.m_tableName);
		}
		if(m_sec_expressions != null)
		{
			TreeExpression ex;
			out.println("Security expressions:");
			
			for(int i=0;i<m_sec_expressions.size();i++)
			{
				ex = (TreeExpression)m_sec_expressions.elementAt(i);
				out.println(ex.expressionToSyntax());
			}
		}
		super.dump(out);
	}
}
