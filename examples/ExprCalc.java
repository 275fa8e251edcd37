import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.exprbuild.ExprException;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Example of the expression library: parses the expression given as the first argument,
 * evaluates it on the name=value pairs given after it, and prints the value and the
 * expression's text form.
 * <p>
 * The type of a value is taken from its text: a whole number is an int (a long when it
 * does not fit), a number with a point is a double, true/false a boolean, yyyy-mm-dd a date,
 * hh:mm:ss a time, yyyy-mm-dd hh:mm:ss a timestamp, and anything else a string.
 * <pre>
 *   java ExprCalc "a * 2 + b" a=7 b=2.5
 *   java ExprCalc "upper(s) + ' ' + year(d)" s=hello d=2020-02-28
 * </pre>
 */
public class ExprCalc implements GetNamedVar, GetData
{
	/**
	 * Keyed by variable name: the type code and the index of the value in values.
	 */
	private HashMap types = new HashMap();
	private HashMap colids = new HashMap();
	private List values = new ArrayList();

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: ExprCalc <expression> [name=value ...]");
			System.exit(2);
		}
		ExprCalc row = new ExprCalc();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			// Rejects arguments with no '=' (-1) and an empty name (0); an empty value, as in
			// "a=", is a string.
			if (eq <= 0)
			{
				System.err.println("not a name=value pair: " + args[i]);
				System.exit(2);
			}
			// A name given twice points to its later value; the earlier one stays in values unused
			// by name.
			row.define(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		TreeExpression expr;
		try
		{
			// flag 8: report the position of a syntax error
			expr = ExpressionParser.fromString(args[0], row, 8, null);
		}
		catch (ExprException e)
		{
			System.err.println("error " + e.getMessageID() + ": " + e.getMessage());
			// A negative offset means the error has no position.
			if (e.getOffset() >= 0)
			{
				System.err.println("  " + args[0]);
				StringBuffer mark = new StringBuffer("  ");
				for (int i = 0; i < e.getOffset(); i++)
					mark.append(' ');
				System.err.println(mark.append("^ at position ").append(e.getOffset()));
			}
			System.exit(1);
			// Never reached, but lets the compiler treat expr as assigned.
			return;
		}

		Object value = expr.evaluateExpression(row, null);
		System.out.println("value: " + value);
		System.out.println("type:  " + expr.getExpressionType());
		System.out.println("text:  " + expr.expressionToSyntax());
	}

	private void define(String name, String text)
	{
		char type;
		Object value;
		// A whole number beyond the long range makes Long.parseLong throw.
		if (text.matches("-?\\d+"))
		{
			long l = Long.parseLong(text);
			// The cast changes the value only outside the int range: 3000000000 becomes a long.
			if (l == (int) l)
			{
				type = 'i';
				value = Integer.valueOf((int) l);
			}
			else
			{
				type = 'l';
				value = Long.valueOf(l);
			}
		}
		else if (text.matches("-?\\d*\\.\\d+"))
		{
			type = 'd';
			value = Double.valueOf(text);
		}
		else if (text.equals("true") || text.equals("false"))
		{
			type = 'b';
			value = Boolean.valueOf(text);
		}
		else if (text.matches("\\d{4}-\\d{2}-\\d{2}"))
		{
			type = 'D';
			value = java.sql.Date.valueOf(text);
		}
		else if (text.matches("\\d{1,2}:\\d{2}:\\d{2}"))
		{
			type = 't';
			value = java.sql.Time.valueOf(text);
		}
		else if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}:\\d{2}(\\.\\d+)?"))
		{
			type = 'T';
			value = java.sql.Timestamp.valueOf(text);
		}
		else
		{
			type = 'S';
			value = text;
		}
		types.put(name, Character.valueOf(type));
		// The index is taken before the add, so it equals the value's position in values.
		colids.put(name, Integer.valueOf(values.size()));
		values.add(value);
	}

	public NamedVariable getNamedVar(String name, Object obj)
	{
		Character type = (Character) types.get(name);
		// Names not defined on the command line are unknown to the parser.
		if (type == null)
			return null;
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

	public Object getData(int col)
	{
		// col is the index stored by define for the variable.
		return values.get(col);
	}

	// no users or groups in this example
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
}
