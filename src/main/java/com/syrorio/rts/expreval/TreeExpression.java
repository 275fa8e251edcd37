/*
 * Represents one node of an expression tree, whose integer node type decides both how the node is
 * evaluated and how it is reported. Evaluation dispatches on getNativeExpressionType to a typed
 * Result evaluator that walks the tree with a GetData source and a DataCursor, and any exception
 * becomes a null result. Recursive private walkers visit children before or after their parent to
 * gather names, args, operators, functions, andable terms and outer-join nodes. Several public
 * methods rewrite the tree in place, such as substituting names or switching security functions
 * between principal names and UUID strings. toByteArray serializes the tree as a version, a total
 * length and a depth-first stream of node records, and fromByteArray rebuilds a tree through
 * ExpUtil.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TreeNode;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.exprbuild.ExpressionParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

public class TreeExpression extends TreeNode {
	/**
	 * Number of slots added whenever the name or operator arrays built by getTreeNames and
	 * getTreeOpers fill up.
	 */
	static final int ARRAY_INCREMENT = 4;
	/**
	 * Node type code. Every write passes through a cast to short, so values outside -32768..32767
	 * wrap (40000 is stored as -25536), and writePersistent emits the same 16 bits.
	 */
	private int m_type;

	/*
	 * Construct a TreeExpression from a populated byte array
	 */
	public static TreeExpression fromByteArray(byte[] b) throws IOException {
		// Parsing is delegated entirely to ExpUtil; the matching writer is toByteArray.
		return ExpUtil.buildTreeExpression(b);
	}
	public TreeExpression(int type) {
		m_type = (short)type;
	}
	
	public final Object evaluateExpressionOrderBy(GetData getData, DataCursor cursor) {
		// Evaluates the first child rather than this node. If there is no child, head is null and
		// the call throws NullPointerException.
		TreeExpression head = (TreeExpression)getHead();
		return head.evaluateExpression(getData, cursor);
	}

	public final Object evaluateExpression(GetData getData, DataCursor cursor) {
		Object	value = null;

		// The native type code picks the typed evaluator. Codes 0 through 11 each have a branch,
		// and the code 12 that getNativeExpressionType returns for unlisted node types falls to
		// default, so the result stays null.
		switch (this.getNativeExpressionType()) {
		case 0:
			value = (Object)evaluateExpressionString(getData, cursor);
			break;
		case 1:
			value = (Object)evaluateExpressionDouble(getData, cursor);
			break;
		case 2:
			value = (Object)evaluateExpressionFloat(getData, cursor);
			break;
		case 3:
			value = (Object)evaluateExpressionDecimal(getData, cursor);
			break;
		case 4:
			value = (Object)evaluateExpressionLong(getData, cursor);
			break;
		case 5:
			// Code 5 covers every integer width and getExpressionType narrows it. For a name node
			// (type 0), flag 2 selects short, flag 4 selects byte, and otherwise int is used.
			char type = this.getExpressionType();
			if (type == 's')
				value = (Object)evaluateExpressionShort(getData, cursor);
			else if (type == 'B')
				value = (Object)evaluateExpressionByte(getData, cursor);
			else
				value = (Object)evaluateExpressionInt(getData, cursor);
			break;
		case 6:
			value = (Object)evaluateExpressionBool(getData, cursor);
			break;
		case 7:
			value = (Object)evaluateExpressionUUID(getData, cursor);
			break;
		case 8:
			value = evaluateExpressionBlob(getData, cursor);
			break;
		case 9:
			value = (Object)evaluateExpressionTime(getData, cursor);
			break;
		case 10:
			value = (Object)evaluateExpressionDateTime(getData, cursor);
			break;
		case 11:
			value = (Object)evaluateExpressionDate(getData, cursor);
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Each typed evaluator below builds a fresh Result object bound to the data source and cursor,
	 * and walks this tree with it. Any exception is turned into a null result, so a failed
	 * evaluation looks the same to the caller as a null value.
	 */
	public final BigDecimal evaluateExpressionDecimal(GetData getData, DataCursor cursor) {
		BigDecimal value;
		ResultDecimal result = ResultDecimal.init(getData, cursor);
		try {
			value = result.evaluateExpression(this);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}
	public final UUID evaluateExpressionUUID(GetData getData, DataCursor cursor) {
		UUID uuid;
		ResultUUID result = ResultUUID.init(getData, cursor);
		try {
			uuid = result.evaluateExpression(this); 
		} catch (Exception e) {
			uuid = null;
		}
		return uuid;
	}
	
	public final Object evaluateExpressionBlob(GetData getData, DataCursor cursor) {
		Object obj;
		ResultBlob result = ResultBlob.init(getData, cursor);
		try {
			obj = result.evaluateExpression(this); 
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
	
	public final Double evaluateExpressionDouble(GetData getData, DataCursor cursor) {
		Double value;
		ResultDouble result = ResultDouble.init(getData, cursor);
		try {
			value = new Double(result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Float evaluateExpressionFloat(GetData getData, DataCursor cursor) {
		Float value;
		ResultFloat result = ResultFloat.init(getData, cursor);
		try {
			value = new Float(result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Boolean evaluateExpressionBool(GetData getData, DataCursor cursor) {
		Boolean value;
		ResultBool result = ResultBool.init(getData, cursor);
		try {
			value = new Boolean(result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Long evaluateExpressionLong(GetData getData, DataCursor cursor) {
		Long value;
		ResultLong result = ResultLong.init(getData, cursor);
		try {
			value = new Long(result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Integer evaluateExpressionInt(GetData getData, DataCursor cursor) {
		Integer value;
		ResultInt result = ResultInt.init(getData, cursor);
		try {
			value = new Integer(result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Short evaluateExpressionShort(GetData getData, DataCursor cursor) {
		Short value;
		ResultInt result = ResultInt.init(getData, cursor);
		try {
			// Evaluated as an int and narrowed by a cast, so out-of-range values wrap instead of
			// failing: 70000 becomes 4464 (70000 - 65536).
			value = new Short((short)result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Byte evaluateExpressionByte(GetData getData, DataCursor cursor) {
		Byte value;
		ResultInt result = ResultInt.init(getData, cursor);
		try {
			// Same narrowing as the short case, at 8 bits: 300 becomes 44 and 200 becomes -56.
			value = new Byte((byte)result.evaluateExpression(this));
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final String evaluateExpressionString(GetData getData, DataCursor cursor) {
		String	value;
		ResultString result = ResultString.init(getData, cursor);
		try {
			value = result.evaluateExpression(this);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}
	
	public final Date evaluateExpressionDate(GetData getData, DataCursor cursor) {
		Date	value;
		ResultDate result = ResultDate.init(getData, cursor);
		try {
			value = result.evaluateExpression(this);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Time evaluateExpressionTime(GetData getData, DataCursor cursor) {
		Time	value;
		ResultTime result = ResultTime.init(getData, cursor);
		try {
			value = result.evaluateExpression(this);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public final Timestamp evaluateExpressionDateTime(GetData getData, DataCursor cursor) {
		Timestamp	value;
		ResultDateTime result = ResultDateTime.init(getData, cursor);
		try {
			value = result.evaluateExpression(this);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	/**
	 * Rewrites the string argument of each 5725 node in this tree into the UUID string returned by
	 * getUserID, and of each 5723 node into the one from getGroupID, retyping each rewritten node
	 * to 5730. Names are unescaped with a backslash before lookup, which undoes the escaping done
	 * by translateExpressionFromUUIDs.
	 */
	public final TreeExpression translateExpressionToUUIDs(GetData getData) {
		TreeExpression newTree = null;
		
		if (getData == null)
			return this;
		
		try {
			// A copy is taken through a serialize-and-parse round trip before anything changes. If
			// the copy cannot be made, the tree is returned untouched.
			newTree = TreeExpression.fromByteArray(this.toByteArray());
		} catch (Exception e) {
		}
		if (null == newTree)
			return this;

		// Both lists are collected from this tree, not from the copy, so the rewriting below
		// changes this tree in place.
		Vector securityFuncs = this.getExpressionFunctions(5723);
		Vector notStringConversionFuncs = this.getExpressionFunctions(5725);
		int num = notStringConversionFuncs.size();	
		int numGroups = securityFuncs.size();
		// Every user function is resolved before any group function. A user function without an
		// argument is skipped.
		for (int i = 0; i < num; i++) {
			TreeExpression treeExp = (TreeExpression) notStringConversionFuncs.elementAt(i);
			TreeExpression argsHead = (TreeExpression)treeExp.getHead();
			if ( argsHead != null ) {
				// The argument head is cast to ExprConstantString, so each processed function must
				// have a string constant as its first child.
				UUID userID = getData.getUserID(StringMisc.unescape(((ExprConstantString)argsHead).getValue(),"\\"));
				// On a failed lookup the pre-rewrite copy is returned, while the nodes already
				// processed in this tree keep their new value and type.
				if ( userID == null ) return newTree;
				String tempUUID = userID.toString();
				((ExprConstantString)argsHead).setValue(tempUUID);
				treeExp.setNodeType(5730);
			}
		}
		for (int i = 0; i < numGroups; i++) {
			TreeExpression treeExp = (TreeExpression) securityFuncs.elementAt(i);
			TreeExpression argsHead = (TreeExpression)treeExp.getHead();
			// Unlike the user loop, there is no null check here, so every 5723 node is expected to
			// have an argument.
			UUID groupID = getData.getGroupID(StringMisc.unescape(((ExprConstantString)argsHead).getValue(),"\\"));
			if ( groupID == null ) return newTree;
			String tempUUID = groupID.toString();
			((ExprConstantString)argsHead).setValue(tempUUID);
			treeExp.setNodeType(5730);
		}

		securityFuncs = null;
		notStringConversionFuncs = null;

		// On full success the rewritten tree itself is returned, not the copy.
		return this;
	}

	/**
	 * Handles the classic form of security expression. The user and group name lists found by
	 * getExpressionSecurityUsersAndGroups(true) are resolved to UUIDs and reassembled as
	 * expression text, which is then parsed into a new tree.
	 */
	public final TreeExpression translateOldStyleExpressionToUUIDs(GetData getData) {

		if (getData == null)
			return this;
		
		String[] userGroups = getExpressionSecurityUsersAndGroups(true);
		
		// The list always holds a null separator, so a result shorter than 2 holds only the
		// separator and no names.
		if ((userGroups == null) || (userGroups.length < 2))
			return this;
		
		int i;
		int lastUser = 0;
		StringBuffer sb = new StringBuffer();
		
		// The first loop consumes user names up to the null separator, building a userID() in
		// (...) clause of UUID('...') literals. Any unresolved name abandons the translation and
		// returns this tree. With no users, the loop stops at once with i at 0.
		for (i=0;(i<userGroups.length)&&(userGroups[i] != null);i++) {
			if ( i == 0 ) {
				sb.append("userID() in (");
			}
			UUID userID = getData.getUserID(StringMisc.unescape(userGroups[i],"\\"));
			if ( userID == null ) return this;
			String tempUUID = userID.toString();
			if ( i > 0 )
				sb.append(',');
			sb.append("UUID('");
			sb.append(tempUUID);
			sb.append("')");
		}
		
		if ( i > 0 ) {
			sb.append(")");
		}
		
		boolean noUserSet = true;
		// The second loop starts at the separator and adds a userID() userin (...) clause for the
		// groups, prefixed with "or" when users came first and with a space when they did not. If
		// the separator is the last entry, no group clause is started. Example: users [a] and
		// groups [g1, g2] give the array [a, null, g1, g2] and the text userID() in (UUID('ua'))
		// or userID() userin (UUID('ug1'),UUID('ug2')), where ua, ug1 and ug2 are the resolved
		// UUID strings.
		for (;i<userGroups.length;i++) {
			if ( userGroups[i] == null ) {
				if (( i > 0 ) && ( i < userGroups.length-1 )) {
					sb.append(" or userID() userin (");
				}
				else if (( i == 0 )) {
					sb.append(" userID() userin (");
				}
			} else {
				if ( !noUserSet ) sb.append(',');
				noUserSet = false;
				sb.append("UUID('");
				UUID groupID = getData.getGroupID(StringMisc.unescape(userGroups[i],"\\"));
				if ( groupID == null ) return this;
				sb.append(groupID.toString());
				sb.append("')");
				if ( i == userGroups.length-1 )
					sb.append(')');
			}
		}
			
		String exprStr = sb.toString();
		
		TreeExpression newTree = null;
		try {
			// Parse failures are swallowed and the original tree is returned in their place.
			newTree = ExpressionParser.fromString(exprStr, null, 64, null);
		} catch ( Exception e ) {
		}
		if (null == newTree)
			return this;
			
		return newTree;
	}
	/**
	 * Reverses translateExpressionToUUIDs. Each 5730 node whose UUID argument getPrincipalType
	 * classifies gets back its backslash-escaped user or group name and is retyped 5725 or 5723. A
	 * UUID of any other principal type, or one whose name lookup returns null or throws, leaves
	 * the node as 5730 with its UUID string. The tree is changed in place and returned.
	 */
	public final TreeExpression translateExpressionFromUUIDs(GetData getData) {
		if (getData == null)
			return this;
		
		Vector securityFuncs = this.getExpressionFunctions(5730);
		int num = securityFuncs.size();	
		for (int i = 0; i < num; i++) {
			TreeExpression treeExp = (TreeExpression) securityFuncs.elementAt(i);
			TreeExpression argsHead = (TreeExpression)treeExp.getHead();
			String tempUUID = ((ExprConstantString)argsHead).getValue();
			
			int type = getData.getPrincipalType(tempUUID);
			// 1 = user, 2 = group
			if (type == 1) {
				String userName = null;
				try {
					userName = getData.getUserName(UUID.generateUUIDFromString(tempUUID));
				} catch ( Exception e ) {
				}
				if ( null != userName ) {
					String escapedStr = StringMisc.escape(userName,"\\");
					((ExprConstantString)argsHead).setValue(escapedStr);
					treeExp.setNodeType(5725);					
				}
			} else if (type == 2) {
				String groupName = null;
				try {
					groupName = getData.getGroupName(UUID.generateUUIDFromString(tempUUID));
				} catch ( Exception e ) {
				}
				if ( null != groupName ) {
					String escapedStr = StringMisc.escape(groupName,"\\");
					((ExprConstantString)argsHead).setValue(escapedStr);
					treeExp.setNodeType(5723);					
				}
			}
		}
		securityFuncs = null;
		return this;
	}
	public final String expressionToSyntax() {
		// Renders this tree to expression text through ResultSyntax, with quoting off and no
		// metadata.
		return ResultSyntax.init(false, null).evaluateExpression(this, -1);
	}
	public final String expressionToSyntax(boolean doQuotes, AgMetaData metaData) {
		return ResultSyntax.init(doQuotes, metaData).evaluateExpression(this, -1);
	}
	/**
	 * A describe node (7000 to 7200) with flag 4 is returned as the only entry. Otherwise
	 * getTreeAndables collects the qualifying terms, and if none qualify, the whole tree becomes
	 * the single entry.
	 */
	public final ArrayList getExpressionAndables() {
		ArrayList array = new ArrayList();
		int nodeType = getNodeType();
		// if the expression itself is a describe node with flag 4 set,
		// add the expression to the list.
		if (nodeType >= 7000 &&
		   nodeType <= 7200 &&
		   ((((ExprDescribe)this).getFlags() & 4) != 0)
		) {
			array.add(this);
			return array;			
		}
		array = getTreeAndables(this, array);
		if ( array.size() == 0 ) {
			array.add(this);
		}
		return array;
	}
	/**
	 * Collects every outer-join node (type 6260). As a side effect, each one is detached from this
	 * tree and a constant true node is put in its place.
	 */
	public final ArrayList getExpressionOuters() {
		ArrayList array = new ArrayList();
		return getTreeOuters(this, array);
	}
	/**
	 * Returns one row per full-text lookup, holding the lookup's construct string and the query
	 * string that follows it, or null when there are none. Lookups are the 5720 terms among the
	 * andables. When no andables are found, a describe node with flag 2 contributes its first
	 * child instead.
	 */
	public final String[][] getExpressionFullText() {
		ArrayList wholeTrees = new ArrayList();
		ArrayList lookups = new ArrayList();
		String[][] result = null;
		int nodeType = getNodeType();

		wholeTrees = getTreeAndables(this, wholeTrees);
		if ( wholeTrees.size() == 0 ) {
			if (nodeType >= 7000 &&
			   nodeType <= 7200 &&
			   ((((ExprDescribe)this).getFlags() & 2) != 0)
			) {			
				lookups.add((TreeExpression)getHead());
			}
		} else {
			for ( int index = 0; index < wholeTrees.size(); index++ ) {
				TreeExpression expr = (TreeExpression)wholeTrees.get(index);
				if ( expr.getNodeType() == 5720 ) {
					lookups.add(expr);
				}
			}	
		}
		int lookupSize = lookups.size();
		if (lookupSize > 0) {
			result = new String[lookupSize][2];
			for ( int index = 0; index < lookupSize; index++ ) {
				// Each lookup node needs an ExprLookup first child followed by an
				// ExprConstantString sibling; any other shape fails the casts.
				ExprLookup exprLookup = (ExprLookup)(((TreeExpression)lookups.get(index)).getHead());
				ExprConstantString query = (ExprConstantString)exprLookup.getNext();
				result[index][0] = exprLookup.getConstruct();
				result[index][1] = query.getValue();
			}
		}
		return result;
	}
	/**
	 * Lists the direct children of this node in sibling order without descending; the list is
	 * empty when there are no children.
	 */
	public final ArrayList getExpressionOrderby() {
		ArrayList array = new ArrayList();
		TreeExpression curr = (TreeExpression)getHead();
		while (curr != null) {
			array.add(curr);
			curr = (TreeExpression)curr.getNext();
		}
		return array;
	}
	/**
	 * Returns the column ids of all 300 nodes, children before parents, or null when there are
	 * none.
	 */
	public final int[] getExpressionArgs() {
		return getTreeArgs(this, null);
	}
	public final boolean isExpressionOuterJoin() {
		if (m_type == 6260)
			return true;
		else
			return false;
	}
	public final String getExpressionBandRef() {
		return getTreeBand(this, null);
	}
	/**
	 * Returns the distinct name nodes, by name, in the order getTreeNames finds them, trimmed to
	 * the filled slots. Example: two names in the 4-slot working array give a new 2-element array.
	 * A completely full array is returned as is, and no names gives null.
	 */
	public final ExprName[] getExpressionNameRefs() {
		ExprName[] names = new ExprName[4];
		ExprName[] result = null;
		names = getTreeNames(this, names, false);
		int i;
		for (i = 0; i<names.length && names[i] != null; i++)
			;
		if (i > 0 && i<names.length) {
			result = new ExprName[i];
			System.arraycopy(names, 0, result, 0, i);			
		} else if ( i > 0 ) {
			result = names;
		}
		return result;		
	}
	/**
	 * For each old name with a non-null replacement, renames every name node in the tree that has
	 * the same column id, including repeated references, because duplicates are collected.
	 * Matching is by colid, not by the old name text, and newNames must be at least as long as
	 * oldNames.
	 */
	public final void substituteExpressionNames(ExprName[] oldNames, String[] newNames) {
		// First get all the names into an array.
		ExprName[] allNames = new ExprName[4];
		allNames = getTreeNames(this, allNames, true);
		// now loop through oldNames and find matching colids. If found, set
		// new Name within allNames
		for (int i = 0; i<oldNames.length; i++) {
			if ( newNames[i] == null )
				continue;
			int colid = oldNames[i].getColid();
			for ( int j = 0; j< allNames.length && allNames[j] != null; j++) {
				if ( colid == allNames[j].getColid() )
					allNames[j].setName(newNames[i]);
			}
		}
	}
	/**
	 * Sets the ordinal of every name node that shares oldName's column id, repeats included.
	 */
	public final void substituteExpressionOrdinal(ExprName oldName, int newOrdinal) {
		// First get all the names into an array.
		ExprName[] allNames = new ExprName[4];
		allNames = getTreeNames(this, allNames, true);
		// now find names with a matching colid and set the new ordinal
		int colid = oldName.getColid();
		for ( int j = 0; j< allNames.length && allNames[j] != null; j++) {
			if ( colid == allNames[j].getColid() )
				allNames[j].setOrdinal(newOrdinal);
		}
	}
	/**
	 * Changes the column id of every name node that shares oldName's column id, so after the call
	 * those nodes no longer match the old id.
	 */
	public final void substituteExpressionColid(ExprName oldName, int newColid) {
		// First get all the names into an array.
		ExprName[] allNames = new ExprName[4];
		allNames = getTreeNames(this, allNames, true);
		// now find names with a matching colid and set the new colid
		int colid = oldName.getColid();
		for ( int j = 0; j< allNames.length && allNames[j] != null; j++) {
			if ( colid == allNames[j].getColid() )
				allNames[j].setColid(newColid);
		}
	}
	/**
	 * This public form uses the current syntax, where only 5190 user terms are accepted.
	 */
	public final String[] getExpressionSecurityUsersAndGroups() {
		return getExpressionSecurityUsersAndGroups(false);
	}
	/**
	 * Extracts the user and group name lists from a security condition, looking through a describe
	 * node to its first child. The accepted shapes are a 520 node whose first child is a user term
	 * and whose next child is a 5500 group term, a lone user term, or a lone 5500 term. A
	 * malformed list or any other shape returns null.
	 */
	private String[] getExpressionSecurityUsersAndGroups(boolean classicSyntax) {
		String[] result = null;
		String[] users = null;
		String[] groups = null;
		int resultIndex = 0;

		int nodeType = getNodeType();
		int numItems = 1;
		
		TreeExpression exp = null;
		if (Constants.isDescribeType(nodeType)) {
			exp = (TreeExpression)getHead(); 
			nodeType = exp.getNodeType();
		} else {
			exp = this;
		}
		
		if (nodeType == 520) {
			TreeExpression andable = (TreeExpression)exp.getHead();
			int andableNode = andable.getNodeType();
			// A 520 node must have a first child, since its type is read before the null test.
			if (andable != null && ((classicSyntax && andableNode == 5100) || (andableNode == 5190))) {
				users = getExpressionSecurityList(andable, classicSyntax);
				if ( users == null )
					return null;
				TreeExpression groupExpr = (TreeExpression)andable.getNext();
				if ( groupExpr == null || groupExpr.getNodeType() != 5500)
					return null;
				groups = getExpressionSecurityList(groupExpr, classicSyntax);
				if ( groups == null )
					return null;
			}
		} else if (classicSyntax && nodeType == 5100 || (nodeType == 5190)) {
			users = getExpressionSecurityList(exp, classicSyntax);
			if ( users == null )
				return null;
		} else if (nodeType == 5500) {
			groups = getExpressionSecurityList(exp, classicSyntax);
			if ( groups == null )
				return null;
		}
		
		if (users == null && groups == null) return null;
		
		if (users != null)
			numItems += users.length;
		if (groups != null)
			numItems += groups.length;
		
		// One extra slot holds the null separator between users and groups.
		result = new String[numItems];
		
		// users first, then a null separator, then groups
		if (users != null) {
			for (;resultIndex<users.length;resultIndex++)
				result[resultIndex] = users[resultIndex];
		}
		// Skipping one slot leaves the separator null. Example: users [u1, u2] and groups [g] give
		// [u1, u2, null, g]; with no users the result starts with the null, as in [null, g].
		resultIndex++;
		if ( groups != null ) {
			for (int i=resultIndex;i<numItems;i++)
				result[i] = groups[i-resultIndex];
		}
		return result;
	}
	/**
	 * Checks for the classic shapes: 5100 users and 5500 groups under a 520 node, or either term
	 * alone, with every list parsed in classic mode. Only 5100 is accepted as the user term here,
	 * not 5190.
	 */
	public final boolean isSimpleSecurityExpressionOldStyle() {
		String[] users = null;
		String[] groups = null;
		boolean result = true;
		int nodeType = getNodeType();
		int numItems = 1;
		
		TreeExpression exp = null;
		if (Constants.isDescribeType(nodeType)) {
			exp = (TreeExpression)getHead(); 
			nodeType = exp.getNodeType();
		} else {
			exp = this;
		}
		
		if (nodeType == 520) {
			TreeExpression andable = (TreeExpression)exp.getHead();
			int andableNode = andable.getNodeType();
			if (andable != null && andableNode == 5100) {
				users = getExpressionSecurityList(andable, true);
				if ( users == null )
					return false;
				TreeExpression groupExpr = (TreeExpression)andable.getNext();
				if ( groupExpr == null || groupExpr.getNodeType() != 5500)
					return false;
				groups = getExpressionSecurityList(groupExpr, true);
				if ( groups == null )
					return false;
			} else
				return false;
		} else if (nodeType == 5100) {
			users = getExpressionSecurityList(exp, true);
			if ( users == null )
				return false;
		} else if (nodeType == 5500) {
			groups = getExpressionSecurityList(exp, true);
			if ( groups == null )
				return false;
		} else
			return false;

		if (users == null && groups == null) return false;

		return result;
	}
	/**
	 * Reads the names from one security term. Its first child must be 5725, or 1840 in classic
	 * mode, and that child's next sibling must be a 5080 node. The first child of the 5080 node is
	 * either a chain of 5725/5723 nodes, read through getExpressionUUIDsSecurityList, or a single
	 * 5280 list whose values are returned as strings. Anything else yields null.
	 */
	private String[] getExpressionSecurityList(TreeExpression tree, boolean classicSyntax) {
		TreeExpression args = (TreeExpression)tree.getHead();

		if (args == null) {
			return null;
		}
			
		int nodeType = args.getNodeType();
		if ((nodeType == 5725) || 
			(classicSyntax && nodeType == 1840)) {
			if ( nodeType == 1840 ) {
				if ( !classicSyntax )
					return null;
			}
		} else {
			return null;
		}

		TreeExpression modifier;
		if ( args != null)
			modifier = (TreeExpression)args.getNext();
		else
			return null;
		
		if ( (modifier == null) || (modifier.getNodeType() != 5080) )
			return null;
			
		TreeExpression multvalue = (TreeExpression)modifier.getHead();
		if (multvalue == null) {
			return null;
		}
		
		nodeType = multvalue.getNodeType();
		if ( nodeType == 5725 || nodeType == 5723 ) {
			return getExpressionUUIDsSecurityList(multvalue);
		} else if ( nodeType != 5280 ) {
			return null;
		}
		
		// A 5280 list must be the only child; a following sibling makes the term unrecognised.
		if (multvalue.getNext() != null)
			return null;

		// The values are cast to String one by one, so a non-string element throws
		// ClassCastException.
		Object[] obj = ((ExprListArray)multvalue).getValue();
		String[] result = new String[obj.length];
		for (int i=0;i<obj.length;i++) {
			result[i] = (String)obj[i];
		}
		return result;
	}
	/**
	 * Walks the sibling chain starting at tree and returns the string constant under each node. A
	 * node of any type other than 5725 or 5723 rejects the whole chain with null.
	 */
	private String[] getExpressionUUIDsSecurityList(TreeExpression tree) {
		Vector userGroupExpressions = new Vector();
		while ( tree != null ) {
			int nodeType = tree.getNodeType();
			if ( nodeType != 5725 && nodeType != 5723 )
				return null;
			userGroupExpressions.addElement(tree);
			tree = (TreeExpression)tree.getNext();
		}
		
		String[] result = new String[userGroupExpressions.size()];
		
		for (int i=0;i<userGroupExpressions.size();i++) {
			TreeExpression ugExp = (TreeExpression)userGroupExpressions.elementAt(i);
			ExprConstantString uuidObj = (ExprConstantString)(TreeExpression)ugExp.getHead();
			result[i] = uuidObj.getValue();
		}
		userGroupExpressions = null;
		return result;
	}
	/**
	 * Returns the distinct operator texts, compared ignoring case and rendered with quoting on and
	 * the given metadata. The array is trimmed like in getExpressionNameRefs, and the result is
	 * null when none are found.
	 */
	public final String[] getExpressionOperators(AgMetaData metaData) {
		String[] opers = new String[4];
		String[] result = null;
		opers = getTreeOpers(this, opers, metaData);
		int i;
		for (i = 0; i<opers.length && opers[i] != null; i++)
			;
		if (i > 0 && i<opers.length) {
			result = new String[i];
			System.arraycopy(opers, 0, result, 0, i);			
		} else if ( i > 0 ) {
			result = opers;
		}
		return result;		
	}
	/**
	 * Returns all nodes of the given type, children before parents, in a new Vector on each call;
	 * it is empty when nothing matches.
	 */
	public final Vector getExpressionFunctions(int funcType) {
		return getTreeFunctions(this, new Vector(), funcType);
	}
	/**
	 * True only for node type 5980; any other type returns false.
	 */
	public final boolean isOrderByAsc() {
		if (getNodeType() == 5980)
			return true;
		else
			return false;
	}
	/**
	 * Searches this node and all its descendants for the type, stopping at the first match.
	 */
	public final boolean doesExpressionContainNode(int nodeType) {
		TreeExpression tree = getTreeNode(this, nodeType);
		if (tree != null)
			return true;
		else
			return false;
	}

	/**
	 * Maps the node type to a one-letter result type, with 'X' for unlisted types. The letters
	 * pair with native codes: 'S' 0, 'd' 1, 'f' 2, 'N' 3, 'l' 4, 'i'/'s'/'B' 5, 'b' 6, 'U' 7, 'y'
	 * 8, 't' 9, 'T' 10, 'D' 11. Type 0 must be an ExprName, because its flags are read.
	 */
	public final char getExpressionType() {
		char type;

		switch (m_type) {
			case 0:
				int flags = ((ExprName)this).getFlags();
				if ( (flags & 2) != 0 ) {
					type = 's';
				} else if ( (flags & 4) != 0) {
					type = 'B';
				} else {
					type = 'i';
				}
				break;
			case 20:
			case 380:
			case 640:
			case 700:
			case 940:
			case 1080:
			case 1220:
			case 1360:
			case 2140:
			case 3000:
			case 3120:
			case 5320:
			case 5580:
			case 6080:
			case 6640:
			case 6680:
			case 6720:
			case 6760:
			case 7060:
				type = 'l';
				break;
			case 30: type = 'f'; break;
			case 40:
			case 320:
			case 620:
			case 680:
			case 920:
			case 1060:
			case 1200:
			case 1340:
			case 1900:
			case 1920:
			case 1940:
			case 1960:
			case 1980:
			case 2000:
			case 2020:
			case 2040:
			case 2060:
			case 2080:
			case 2100:
			case 2120:
			case 2180:
			case 2200:
			case 2220:
			case 2260:
			case 2280:
			case 2300:
			case 3060:
			case 5260:
			case 5540:
			case 6040:
			case 6500:
			case 6520:
			case 6540:
			case 6560:
			case 6580:
			case 6600:
			case 7020:
				type = 'd';
				break;
			case 60:
			case 340:
			case 660:
			case 960:
			case 1100:
			case 1240:
			case 1380:
			case 3140:
			case 5340:
			case 5600:
			case 6100:
			case 6660:
			case 6700:
			case 6740:
			case 6780:
			case 7040:
				type = 'N';
				break;
			case 80:
			case 400:
			case 980:
			case 1120:
			case 1260:
			case 1400:
			case 1500:
			case 1580:
			case 1620:
			case 1640:
			case 1700:
			case 1720:
			case 1780:
			case 1800:
			case 1820:
			case 1840:
			case 2340:
			case 2360:
			case 2580:
			case 2780:
			case 2860:
			case 5280:
			case 5620:
			case 5750:
			case 6120:
			case 7000:
				type = 'S';
				break;
			case 100:
			case 420:
			case 500:
			case 520:
			case 540:
			case 4000:
			case 4020:
			case 4040:
			case 4060:
			case 4080:
			case 4100:
			case 4120:
			case 4140:
			case 4160:
			case 4180:
			case 4200:
			case 4220:
			case 4240:
			case 4260:
			case 4280:
			case 4300:
			case 4320:
			case 4340:
			case 4360:
			case 4380:
			case 4400:
			case 4420:
			case 4440:
			case 4460:
			case 4480:
			case 4500:
			case 4520:
			case 4540:
			case 4560:
			case 4580:
			case 4600:
			case 4620:
			case 4640:
			case 4660:
			case 4680:
			case 4700:
			case 4720:
			case 4740:
			case 4760:
			case 4780:
			case 4800:
			case 4820:
			case 4840:
			case 4860:
			case 4880:
			case 4900:
			case 4920:
			case 4940:
			case 4960:
			case 4980:
			case 5020:
			case 5040:
			case 5060:
			case 5100:
			case 5120:
			case 5140:
			case 5160:
			case 5180:
			case 5190:
			case 5200:
			case 5220:
			case 5240:
			case 5500:
			case 5520:
			case 5640:
			case 5800:
			case 5820:
			case 5840:
			case 5860:
			case 5880:
			case 5900:
			case 5920:
			case 5940:
			case 6140:
			case 6240:
			case 6270:
			case 6280:
			case 6290:
			case 7100:
				type = 'b';
				break;
			case 120:
			case 5650:
			case 5723:
			case 5725:
			case 5730:
			case 5740:
			case 7120:
				type = 'U';
				break;
			case 140:
			case 7140:
				type = 'y';
				break;
			case 160:
			case 440:
			case 2760:
			case 2800:
			case 5680:
			case 7160:
				type = 't';
				break;
			case 180:
			case 460:
			case 2680:
			case 2880:
			case 5700:
			case 7180:
				type = 'T';
				break;
			case 200:
			case 480:
			case 2400:
			case 2540:
			case 5660:
			case 6180:
			case 7200:
				type = 'D';
				break;
			case 360:
			case 1600:
			case 1860:
			case 1880:
			case 2240:
			case 2420:
			case 2440:
			case 2500:
			case 2560:
			case 2640:
			case 2660:
			case 2720:
			case 3100:
			case 5300:
			case 5560:
			case 6060:
			case 6620:
			case 7080:
				type = 'i';
				break;
			default:
				type = 'X';
				break;
		}
		return type;
	}
	/**
	 * Code read by evaluateExpression to pick a typed evaluator: 0 string, 1 double, 2 float, 3
	 * decimal, 4 long, 5 int family, 6 boolean, 7 UUID, 8 blob, 9 time, 10 date-time, 11 date. Any
	 * unlisted type gets 12, which evaluates to null.
	 */
	public final int getNativeExpressionType() {
		int result;
		switch (m_type) {
			case 0:
			case 360:
			case 1600:
			case 1860:
			case 1880:
			case 2240:
			case 2420:
			case 2440:
			case 2500:
			case 2560:
			case 2640:
			case 2660:
			case 2720:
			case 3100:
			case 5300:
			case 5560:
			case 6060:
			case 6620:
			case 7080:
				result = 5;
				break;
			case 20:
			case 380:
			case 640:
			case 700:
			case 940:
			case 1080:
			case 1220:
			case 1360:
			case 2140:
			case 3000:
			case 3120:
			case 5320:
			case 5580:
			case 6080:
			case 6640:
			case 6680:
			case 6720:
			case 6760:
			case 7060:
				result = 4;
				break;
			case 30:
				result = 2;
				break;
			case 40:
			case 320:
			case 620:
			case 680:
			case 920:
			case 1060:
			case 1200:
			case 1340:
			case 1900:
			case 1920:
			case 1940:
			case 1960:
			case 1980:
			case 2000:
			case 2020:
			case 2040:
			case 2060:
			case 2080:
			case 2100:
			case 2120:
			case 2180:
			case 2200:
			case 2220:
			case 2260:
			case 2280:
			case 2300:
			case 3060:
			case 5260:
			case 5540:
			case 6040:
			case 6500:
			case 6520:
			case 6540:
			case 6560:
			case 6580:
			case 6600:
			case 7020:
				result = 1;
				break;
			case 60:
			case 340:
			case 660:
			case 960:
			case 1100:
			case 1240:
			case 1380:
			case 3140:
			case 5340:
			case 5600:
			case 6100:
			case 6660:
			case 6700:
			case 6740:
			case 6780:
			case 7040:
				result = 3;
				break;
			case 80:
			case 400:
			case 980:
			case 1120:
			case 1260:
			case 1400:
			case 1500:
			case 1580:
			case 1620:
			case 1640:
			case 1700:
			case 1720:
			case 1780:
			case 1800:
			case 1820:
			case 1840:
			case 2340:
			case 2360:
			case 2580:
			case 2780:
			case 2860:
			case 5280:
			case 5620:
			case 5750:
			case 6120:
			case 7000:
				result = 0;
				break;
			case 100:
			case 420:
			case 500:
			case 520:
			case 540:
			case 4000:
			case 4020:
			case 4040:
			case 4060:
			case 4080:
			case 4100:
			case 4120:
			case 4140:
			case 4160:
			case 4180:
			case 4200:
			case 4220:
			case 4240:
			case 4260:
			case 4280:
			case 4300:
			case 4320:
			case 4340:
			case 4360:
			case 4380:
			case 4400:
			case 4420:
			case 4440:
			case 4460:
			case 4480:
			case 4500:
			case 4520:
			case 4540:
			case 4560:
			case 4580:
			case 4600:
			case 4620:
			case 4640:
			case 4660:
			case 4680:
			case 4700:
			case 4720:
			case 4740:
			case 4760:
			case 4780:
			case 4800:
			case 4820:
			case 4840:
			case 4860:
			case 4880:
			case 4900:
			case 4920:
			case 4940:
			case 4960:
			case 4980:
			case 5020:
			case 5040:
			case 5060:
			case 5100:
			case 5120:
			case 5140:
			case 5160:
			case 5180:
			case 5190:
			case 5200:
			case 5220:
			case 5240:
			case 5500:
			case 5520:
			case 5640:
			case 5720:
			case 5800:
			case 5820:
			case 5840:
			case 5860:
			case 5880:
			case 5900:
			case 5920:
			case 5940:
			case 6140:
			case 6240:
			case 6270:
			case 6280:
			case 6290:
			case 7100:
				result = 6;
				break;
			case 120:
			case 5650:
			case 5723:
			case 5725:
			case 5730:
			case 5740:
			case 7120:
				result = 7;
				break;
			case 140:
			case 7140:
				result = 8;
				break;
			case 160:
			case 440:
			case 2760:
			case 2800:
			case 5680:
			case 7160:
				result = 9;
				break;
			case 180:
			case 460:
			case 2680:
			case 2880:
			case 5700:
			case 7180:
				result = 10;
				break;
			case 200:
			case 480:
			case 2400:
			case 2540:
			case 5660:
			case 6180:
			case 7200:
				result = 11;
				break;
			default:
				result = 12;
				break;
		}
		return result;
	}
	/**
	 * Must equal the bytes writePersistent emits for this node (1 flag, 2 index, 2 type), because
	 * toByteArray sums these lengths into its header.
	 */
	protected int getLength() {
		// all operators take up 5 bytes
		return 5;
	}
	/*
	 * Provides access to type of node.
	 */
	public final int getNodeType() {
		return m_type;
	}
	public final boolean isExpressionConstant() {
		return Constants.isConstantType(m_type);
	}
	public final boolean isExpressionDegenerate() {
		return Constants.isNameType(m_type);
	}
	/**
	 * True when any distinct name reference has flag 8 set; a tree without names gives false.
	 */
	public final boolean isExpressionLVC() {
		ExprName[] names;
		if ((names = getExpressionNameRefs()) == null)
			return false;
		for (int i=0; i<names.length; i++) {
			if ((names[i].getFlags() & 8) != 0)
				return true;
		}
		return false;
	}
	/**
	 * True for a 5720 node itself or for a describe node with flag 2. A 5720 node nested deeper is
	 * not detected here.
	 */
	public final boolean isExpressionFullText() {
		if (m_type == 5720)
			return true;
		if (isExpressionFlagOn(2) == true)
			return true;
		else
			return false;
	}
	/**
	 * Only describe nodes (7000 to 7200) are cast and tested; any other node type returns false.
	 */
	public final boolean isExpressionFlagOn(int flag) {
		boolean result = false;
		if (this.m_type>=7000 &&
		   this.m_type<=7200 &&
		   (((((ExprDescribe)this).getFlags()) & flag) != 0)
		)
			result = true;
			
		return result;
	}
	/**
	 * Returns null unless the type is 4000 to 5000 and both operands are name nodes. Any name not
	 * equal to the lhs name takes the else branch, even one that matches neither side. Example:
	 * for A op B with name A, the result holds a copy of B and then an arg for A; with name C, it
	 * holds a copy of A and then an arg for B.
	 */
	public final TreeExpression getExpressionJoin(ExprName name) {
		TreeExpression result = null;
		// builds a node of the same type holding a copy of the other side's
		// name, followed by an arg for the matching side's name
		int nodeType = this.getNodeType();
		if( nodeType < 4000 || nodeType > 5000 ) {
			return result;
		}
		TreeExpression lhs = (TreeExpression)getHead();
		TreeExpression rhs = (TreeExpression)lhs.getNext();
		if ( Constants.isNameType(lhs.getNodeType()) && Constants.isNameType(rhs.getNodeType()) ) {
			ExprName lhsName;
			ExprName rhsName;
			TreeExpression argName;
			result = new TreeExpression(nodeType);
			String passedInName = name.getName();
			String lhsInitialName = ((ExprName)lhs).getName();
			String rhsInitialName = ((ExprName)rhs).getName();
			// if lhs name matches passed in name, then lhs is to the right of the operator
			if ( passedInName.equals(lhsInitialName) ) {
				// The copy keeps type, length, colid, database name and qualified name, with an
				// empty string as the first argument.
				rhsName = ExprName.init("",rhsInitialName,rhs.getNodeType(),((ExprName)rhs).getLength(),((ExprName)rhs).getColid(),((ExprName)rhs).getDBName(),((ExprName)rhs).getQualName());
				result.appendHead(rhsName);
				argName = ExprArg.init(lhsInitialName,(((ExprName)lhs).getColid()));
				rhsName.insertAfter(argName);
			} else {
				lhsName = ExprName.init("",lhsInitialName,lhs.getNodeType(),((ExprName)lhs).getLength(),((ExprName)lhs).getColid(),((ExprName)lhs).getDBName(),((ExprName)lhs).getQualName());
				result.appendHead(lhsName);
				argName = ExprArg.init(rhsInitialName,(((ExprName)rhs).getColid()));
				lhsName.insertAfter(argName);
			}
		}
		return result;
	}
	/**
	 * Returns this in every case. Nothing changes unless the type is 4000 to 5000 and the second
	 * operand is an arg node (type 300), and the first child must exist because its next sibling
	 * is always read.
	 */
	public final TreeExpression setInCount(int inCount) {
		Object result = null;
		// the rhs should be an arg node; set its number of args (inCount).
		int nodeType = this.getNodeType();
		if( nodeType < 4000 || nodeType > 5000 ) {
			return this;
		}
		TreeExpression lhs = (TreeExpression)getHead();
		TreeExpression rhs = (TreeExpression)lhs.getNext();
		if ( rhs.getNodeType() == 300 ) {
			ExprArg expArg = (ExprArg)rhs;
			expArg.setArgCount(inCount);
		}
		return this;
	}
	/**
	 * Returns -1 for types outside 4000 to 5000; otherwise the first child must be an ExprName.
	 */
	public final int getSplitColID() {
		int result = -1;
		// return the lhs's column id
		int nodeType = this.getNodeType();
		if( nodeType < 4000 || nodeType > 5000 ) {
			return result;
		}
		TreeExpression lhs = (TreeExpression)getHead();
		result = ((ExprName)lhs).getColid();
		return result;
	}
	/**
	 * Used by the UUID translation methods to retype security nodes in place. The value is
	 * narrowed to short, as in the constructor.
	 */
	public final void setNodeType(int type) {
		m_type = (short)type;
	}
	/*
	 * Utility functions
	 */
	// Returns an arraylist of all of the nodes that are "AND-ed" to the
	// tree.
	private ArrayList getTreeAndables(TreeExpression tree, ArrayList array) {
		TreeExpression treeExp;
		treeExp = (TreeExpression)tree.getHead();
		int nodeType = tree.getNodeType();
		
		// A node in 4000–6780, 0–480, 520 or 540 is taken whole, and its children are not visited.
		// Any other node, such as 500 or a describe node, is passed through, and its children are
		// examined in order. Example: a 500 node with children of types 4000 and 4020 contributes
		// both children.
		if (nodeType >= 4000 &&
		   nodeType <= 6780 ||
		   nodeType >= 0 &&
		   nodeType <= 480
		   ||
		   nodeType == 520
		   ||
		   nodeType == 540
		) {
			array.add(tree);
		} else {
			while (treeExp != null) {
				array = getTreeAndables(treeExp, array);
				treeExp = (TreeExpression)treeExp.getNext();
			}
		}
		return array;
	}
	// Returns an arraylist of all of the nodes that are marked as outer.
	private ArrayList getTreeOuters(TreeExpression tree, ArrayList array) {
		TreeExpression treeExp;
		treeExp = (TreeExpression)tree.getHead();
		
		// A matched node is not descended into, so outer-join nodes nested inside it stay in
		// place.
		if (tree.isExpressionOuterJoin()) {
			array.add(tree);
			TreeExpression newNode = ExprConstantBool.init(true);
			TreeExpression treeParent = (TreeExpression)tree.getParent();
			// Parent and previous sibling are read before remove() so that the replacement goes
			// back into the same position. A node with neither a parent nor a previous sibling
			// gets no replacement.
			TreeExpression treeSib = (TreeExpression)tree.getPrev();
			tree.remove();
			if ( treeSib != null )
				treeSib.insertAfter(newNode);
			else if ( treeParent != null )
				treeParent.appendHead(newNode);
		} else {
			while (treeExp != null) {
				array = getTreeOuters(treeExp, array);
				treeExp = (TreeExpression)treeExp.getNext();
			}
		}
		return array;
	}
	/**
	 * Sums getLength over the node and all its descendants; at 5 bytes per node, a root with two
	 * children totals 15.
	 */
	private int getTreeLength(TreeExpression tree, int length) {
		// loop through head
		TreeExpression tempTree = (TreeExpression)tree.getHead();
		while (tempTree != null) {
			length = getTreeLength(tempTree, length);
			tempTree = (TreeExpression)tempTree.getNext();
		}
		// get length of tree
		length += tree.getLength();
		return length;
	}
	/*
	 * Get first-found band in an expression
	 */
	private String getTreeBand(TreeExpression tree, String band) {
		TreeExpression treeExp;
		treeExp = (TreeExpression)tree.getHead();

		while (treeExp != null) {
			band = getTreeBand(treeExp, band);
			if (band != null)
				break;
			treeExp = (TreeExpression)treeExp.getNext();
		}
		// Children are searched first, stopping at the first band found. If this node is itself a
		// name node (0 to 200), its own band replaces that result.
		int nodeType = tree.getNodeType();
		// is it a name node?
		if (nodeType>=0 && nodeType<=200)
			band = ((ExprName)tree).getBand();

		return band;
	}
	/*
	 * Get array of name caret references in an expression
	 */
	private ExprName[] getTreeNames(TreeExpression tree, ExprName[] names, boolean duplicates) {
		TreeExpression treeExp;
		ExprName[] localNames = names;
		treeExp = (TreeExpression)tree.getHead();
		
		while (treeExp != null) {
			names = getTreeNames(treeExp, names, duplicates);
			treeExp = (TreeExpression)treeExp.getNext();
		}
		int nodeType = tree.getNodeType();
		// is it a name node?
		if (nodeType>=0 && nodeType<=200) {
			String name = ((ExprName)tree).getName();
			int i;
			// Without duplicates, the scan stops at an equal name and the node is not added again.
			// With duplicates, it always runs to the first empty slot.
			for (i=0; i<names.length && (names[i]) != null; i++) {
				if (!duplicates && name.equals(names[i].getName())) {
					break;
				}
			}
			
			// A full array grows by ARRAY_INCREMENT and the node goes in the first new slot.
			// Example: the fifth distinct name turns a 4-slot array into an 8-slot one, with that
			// name at index 4.
			if (i>=names.length) {
				localNames = new ExprName[names.length + ARRAY_INCREMENT];
				System.arraycopy(names, 0, localNames, 0, names.length);
				localNames[names.length] = (ExprName)tree;
			 } else if (names[i] == null) {
				localNames[i] = (ExprName)tree;
			 } // else -- redundant name, already in array
			names = localNames;
		}
		return names;
	}
	/*
	 * Get array of integer parameter arguments in an expression
	 */
	private int[] getTreeArgs(TreeExpression tree, int[] args) {
		TreeExpression treeExp;
		treeExp = (TreeExpression)tree.getHead();
		
		while (treeExp != null) {
			args = getTreeArgs(treeExp, args);
			treeExp = (TreeExpression)treeExp.getNext();
		}
		int nodeType = tree.getNodeType();
		// is it an arg node?
		if (nodeType == 300) {
			int colid = 0;
			// The array grows by exactly one element per arg node, copying each time, so the
			// colids keep the visiting order, children before parents.
			if (args == null) {
				args = new int[1];
				colid = ((ExprArg)tree).getColid();
				args[0] = colid;
			} else {
				int[] tempArgs = new int[args.length+1];
				System.arraycopy(args, 0, tempArgs, 0, args.length);
				args = tempArgs;
				colid = ((ExprArg)tree).getColid();
				args[args.length-1] = colid;
			}			
		}
		
		return args;
	}
	// Returns the first node of the given type, or null if there is none.
	private TreeExpression getTreeNode(TreeExpression tree, int nodeType) {
		TreeExpression treeExp;
		treeExp = (TreeExpression)tree.getHead();
		
		int rcvdNode = tree.getNodeType();
		// The loop only runs when this node does not match, and a match anywhere below returns at
		// once. The result is therefore the first match in depth-first order, with each parent
		// checked before its children.
		while ((rcvdNode != nodeType) && (treeExp != null)) {
			TreeExpression found = getTreeNode(treeExp, nodeType);
			if (found != null)
				return found;
			treeExp = (TreeExpression)treeExp.getNext();
		}
		return (rcvdNode == nodeType) ? tree : null;
	}
	private String[] getTreeOpers(TreeExpression tree, String[] localOpers, AgMetaData metaData) {
		TreeExpression treeExp;
		String[] operators = localOpers;
		treeExp = (TreeExpression)tree.getHead();
		
		while (treeExp != null) {
			operators = getTreeOpers(treeExp, operators, metaData);
			treeExp = (TreeExpression)treeExp.getNext();
		}
		int nodeType = tree.getNodeType();
		// is it an operator we're interested in?
		if (
			(nodeType >= 600 && nodeType <= 3140) ||
			(nodeType >= 5500 && nodeType <= 5760) ||
			(nodeType >= 6270 && nodeType <= 6290) ||
			(nodeType == 6600)
		) {
			// Each matching node is rendered to its operator text with quoting on.
			String oper = ResultSyntax.init(true, metaData).evaluateExpressionOper(tree);
			int i;
			// A null or empty text skips the search and leaves i at 0, so it is stored only if the
			// first slot is still empty.
			for (i=0; oper != null && !oper.equals("") && i<operators.length && operators[i] != null; i++) {
				if (oper.equalsIgnoreCase(operators[i])) {
					break;
				}
			}
			
			// Growth follows the same rule as getTreeNames: a full 4-slot array becomes 8 slots,
			// with the new text at index 4.
			if (i>=operators.length) {
				String[] grown = new String[operators.length + ARRAY_INCREMENT];
				System.arraycopy(operators, 0, grown, 0, operators.length);
				grown[operators.length] = oper;
				operators = grown;
			 } else if (operators[i] == null) {
				operators[i] = oper;
			 } // else -- redundant oper, already in array

		}
		return operators;
	}
	/**
	 * Children are visited before the node, so nested matches come before their enclosing node in
	 * the Vector.
	 */
	private Vector getTreeFunctions(TreeExpression tree, Vector funcs, int funcType) {
		TreeExpression treeExp;
		Vector functions = funcs;
		treeExp = (TreeExpression)tree.getHead();
		
		while (treeExp != null) {
			functions = getTreeFunctions(treeExp, functions, funcType);
			treeExp = (TreeExpression)treeExp.getNext();
		}
		int nodeType = tree.getNodeType();
		// is it a node we're interested in?
		if (nodeType == funcType)
			functions.addElement(tree);

		return functions;
	}


	/*
	 * Recursive serialization machinery
	 */
	
	// Here's where the expression tree is serialized into
	// the byte array. First step is to compute the length
	// necessary for buffer. Then, create a stream the 
	// entire length. After header information (version,
	// tree unit length), go recursive!
	public final byte[] toByteArray() throws java.io.IOException {
		// The length is computed first so the stream buffer is sized once and the header can hold
		// the total, which counts its own 6 bytes: a root with two children gives 15 + 6 = 21.
		int length = getTreeLength(this, 0);
			
		// create total length: two for the data version and four for
		// the length of the expression tree itself
		length += 6;
		byte[] expByte;
		
		ByteArrayOutputStream expStream = new ByteArrayOutputStream(length);
		DataOutputStream byteStream = new DataOutputStream(expStream);
		
		// first write out data version.
		byteStream.writeShort(4);
		
		// write out length of tree stream
		byteStream.writeInt(length);
		
		// now go recursive...
		writePersistentStream(byteStream, this, 0);
		
		// convert the stream to byte array
		expByte = expStream.toByteArray();
		
		// Closing a ByteArrayOutputStream has no effect.
		// We still do it.
		expStream.close();
		
		return expByte;
	}	

	/** Writes this node to the stream: a byte telling whether it has a
	 * previous sibling, its index in the serialized tree and its type.
	 * 
	 * @param out Output stream to write
	 * 
	 */
	protected void writePersistent(DataOutputStream out, int currentIndex) throws java.io.IOException {	
		// These 5 bytes match getLength. An override that writes more needs a matching getLength,
		// or the header length written by toByteArray no longer fits the stream.
		if ( this.getPrev() != null )
			out.writeByte(1);
		else
			out.writeByte(0);
		// The value passed is the node's depth (0 for the root, 1 for its children), because
		// writePersistentStream adds one per level; it is truncated to 16 bits.
		out.writeShort((short)currentIndex); // index in serialized tree
		out.writeShort((short)m_type);
	}
	/**
	 * Writes the node, then each child subtree in sibling order, a depth-first pre-order that puts
	 * every parent before its descendants.
	 */
	private void writePersistentStream(DataOutputStream out, TreeExpression tree, int index) throws java.io.IOException {
		tree.writePersistent(out,index);
		TreeExpression child = (TreeExpression)tree.getHead();
		while ( child != null ) {
			child.writePersistentStream(out,child,index+1);
			child = (TreeExpression)child.getNext();
		}
	}
	/**
	 * Prints the children of tree, not tree itself, one line each as type and level. The first
	 * children are at level + 1, and each deeper generation is one more; output goes to standard
	 * output.
	 */
	public void printTree(TreeExpression tree, int level) {
		TreeExpression node = (TreeExpression)tree.getHead();
		printTreeLateral(node,level+1);
	}
	/**
	 * Prints each node of a sibling chain, then recurses into its children through printTree.
	 */
	private void printTreeLateral(TreeExpression tree, int level) {
		TreeExpression node = tree;
		while (node != null) {
			System.out.println(Integer.toString(node.getNodeType()) + " " + Integer.toString(level));
			printTree(node,level);
			node = (TreeExpression)node.getNext();
		}
	}
}
