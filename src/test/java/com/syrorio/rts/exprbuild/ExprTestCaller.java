package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The caller's part of the expression library in the tests: it names the variables of one row
 * (GetNamedVar), hands their values (GetData), gives generated Java its value syntax
 * (GetValueSyntax, values read from an Object[] named vals) and collects generated methods
 * (PutGeneratedMethod). Rows for aggregates live in a small tree store.
 */
class ExprTestCaller implements GetNamedVar, GetData, GetValueSyntax, PutGeneratedMethod
{
	/**
	 * A name's column id is its position in values, in def order: a 0, b 1, s 2, n 3, l 4, d 5, x
	 * 6.
	 */
	private HashMap types = new HashMap();
	private HashMap colids = new HashMap();
	List values = new ArrayList();
	List asked = new ArrayList();

	/** The standard row of the tests. */
	static ExprTestCaller row()
	{
		ExprTestCaller c = new ExprTestCaller();
		c.def("a", 'i', Integer.valueOf(7));
		c.def("b", 'd', Double.valueOf(2.5));
		c.def("s", 'S', "Hello");
		c.def("n", 'N', new java.math.BigDecimal("1.25"));
		c.def("l", 'l', Long.valueOf(10000000000L));
		c.def("d", 'D', java.sql.Date.valueOf("2020-02-28"));
		// x is an int column holding null.
		c.def("x", 'i', null);
		return c;
	}

	void def(String name, char type, Object value)
	{
		types.put(name, Character.valueOf(type));
		colids.put(name, Integer.valueOf(values.size()));
		values.add(value);
	}

	/** Parses with error offsets (flag 8) and aggregates (flag 1) allowed. */
	TreeExpression parse(String text) throws Exception
	{
		return ExpressionParser.fromString(text, this, 8 | 1, null);
	}

	/** Parses and evaluates on this row. */
	Object eval(String text) throws Exception
	{
		return parse(text).evaluateExpression(this, null);
	}

	// GetNamedVar
	public NamedVariable getNamedVar(String name, Object obj)
	{
		// Every name asked for is recorded, unknown ones too, so tests can check what the parser
		// resolved.
		asked.add(name);
		Character type = (Character) types.get(name);
		if (type == null)
			return null;
		// getOrdinal, getData and getValueSyntax all use this column id, so the three agree on
		// where a value is.
		return NamedVariable.fromData(name, type.charValue(), ((Integer) colids.get(name)).intValue(), null, null, 0, name);
	}

	public int getOrdinal(NamedVariable var)
	{
		return var.getColid();
	}

	public boolean isFullTextSearchTable(String tableDBName)
	{
		return false;
	}

	// GetData
	public Object getData(int col)
	{
		return values.get(col);
	}

	public AgiUser getUser() { return null; }
	public AgiUser getUser(String userName) { return null; }
	public AgiUser getUser(UUID userid) { return null; }
	public UUID getUserID() { return null; }
	public UUID getUserID(String userName) { return null; }
	public AgiGroup getGroup(String groupName) { return null; }
	public AgiGroup getGroup(UUID groupid) { return null; }
	public UUID getGroupID(String groupName) { return null; }
	public String[] getGroupUsers(String groupName) { return null; }
	public String getUserName() { return null; }
	public String getUserName(UUID userid) { return null; }
	public String getGroupName(UUID groupid) { return null; }
	public int getPrincipalType(String userName) { return 0; }
	public Principal getWorldPrincipal() { return null; }
	public boolean isWorldPrincipal(String name) { return false; }
	public boolean isWorldPrincipal(UUID groupid) { return false; }

	// GetValueSyntax: generated code reads values from "Object[] vals" and aggregates under "DataCursor cursor"
	public String getValueSyntax(String name, int colid, String valType, Object obj)
	{
		// Column 0 of type T gives "((T) vals[0])".
		return "((" + valType + ") vals[" + colid + "])";
	}

	public String getUserSyntax() { return null; }
	public String getUserInGroupSyntax(String groupName) { return null; }
	/**
	 * Every band maps to the single cursor field of the generated class.
	 */
	public String getCursorSyntax(String bandName, Object obj) { return "cursor"; }
	public String getTopCursorSyntax(String bandName, Object obj) { return "cursor"; }
	public String getLocaleSyntax() { return null; }

	// PutGeneratedMethod: methods are written to the stream given to ResultJavaMethod
	java.io.PrintStream out;
	private int level;

	public String beginGeneratedMethod(String header)
	{
		out.println("\t" + header + " {");
		// Each method starts its body at two tabs, whatever the previous method left.
		level = 2;
		return tabs();
	}

	public void putGeneratedMethod(String methodName, String newCode)
	{
		// Only the closing brace is written here; the stream is the same one generate passes to
		// ResultJavaMethod.
		out.println("\t}");
	}

	public String indent()
	{
		level++;
		return tabs();
	}

	public String outdent()
	{
		level--;
		return tabs();
	}

	private String tabs()
	{
		StringBuffer sb = new StringBuffer();
		// Below zero the loop does not run, giving an empty prefix.
		for (int i = 0; i < level; i++)
			sb.append('\t');
		return sb.toString();
	}

	/**
	 * A tree of rows in one store; a row's position is its Node. getObject gives a cursor on
	 * the row, so an aggregate at a row runs over its child rows.
	 */
	static class RowStore extends DataStore
	{
		static class Node
		{
			Node parent;
			List kids = new ArrayList();
			Object[] vals;

			Node(Node parent, Object[] vals)
			{
				this.parent = parent;
				this.vals = vals;
				if (parent != null)
					parent.kids.add(this);
			}
		}

		/** A cursor on a parent row whose child rows hold the given rows of values. */
		static DataCursor parentOf(Object[][] rows)
		{
			// The root row has the same width with all values null. rows must not be empty.
			Node root = new Node(null, new Object[rows[0].length]);
			for (int i = 0; i < rows.length; i++)
				new Node(root, rows[i]);
			// The cursor starts on the root, so aggregates run over the given rows as its
			// children.
			return new DataCursor(new RowStore(), root);
		}

		public boolean gotoChild(DataCursor c)
		{
			Node n = (Node) c.getPosition();
			if (n.kids.isEmpty())
				return false;
			c.setPosition(this, n.kids.get(0));
			return true;
		}

		public boolean gotoNext(DataCursor c)
		{
			Node n = (Node) c.getPosition();
			if (n.parent == null)
				return false;
			// Node has no equals, so indexOf finds this very node; the cost grows with the number
			// of siblings.
			int i = n.parent.kids.indexOf(n);
			if (i + 1 >= n.parent.kids.size())
				return false;
			c.setPosition(this, n.parent.kids.get(i + 1));
			return true;
		}

		public boolean gotoParent(DataCursor c)
		{
			Node n = (Node) c.getPosition();
			if (n.parent == null)
				return false;
			c.setPosition(this, n.parent);
			return true;
		}

		public Object getObject(DataCursor c)
		{
			// A copy, so the aggregate's walk over child rows leaves the caller's cursor where it
			// was.
			return c.copyCursor();
		}

		public Object getProperty(DataCursor c, String name)
		{
			// Values are reached by ordinal only; by name they always read as null.
			return null;
		}

		public Object getProperty(DataCursor c, int ordinal)
		{
			// The ordinal is the caller's column id, so each row's values follow def order (a, b,
			// s).
			return ((Node) c.getPosition()).vals[ordinal];
		}
	}
}
