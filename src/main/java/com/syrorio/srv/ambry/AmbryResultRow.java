package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.WorldGroup;

import java.security.Principal;
import java.util.ArrayList;

/**
 * A single result row which associates a user with the row so that user
 * specific security can be checked.
 * <p>
 * This class also supports the execution of SSSINSERTUPDATE by merging its
 * fields into a partial result row.
 */
public class AmbryResultRow implements GetData,Cloneable,QSortCompare
{

/** User that this row is associated with.   */
	AgUser m_user;
    /**
     * Row values indexed by ordinal column id; the array is shared, not copied, by the array
     * constructor and getObjects.
     */
    protected Object [] m_row;
    /**
     * Sort keys cached by comparePrep; compare reads them without checks, so comparePrep must run
     * on both rows first.
     */
    protected Object [] m_cmpValue;

	/*
	 * This is a pointer to the current row on this table.  This is used for the
	 * execution of SSSINSERTUPDATE.
	 */
	protected int m_partialResultCursor;

	/**
	 * One shared instance, handed out by every row through getWorldPrincipal.
	 */
	protected static WorldGroup m_world=new WorldGroup();

	public AmbryResultRow(AgUser user,int length)
	{
		super();
		m_user=user;
		m_row=new Object[length];
	}

	AmbryResultRow(AgUser user,Object [] row)
	{
		super();
		m_user=user;
		m_row=row;
	}

	public Object [] getObjects()
	{
		return m_row;
	}

/**
 * For implementation of SSSINSERTUPDATE, test.
 */
	public int getPartialResultCursor(){return m_partialResultCursor;}

	/**
	 * For implementation of GetData.   Name of procedure simply reflects its
	 * function.
	 * @param colid is the ordinal column number (base 0) of the requested item.
	 */
	public Object getData(int colid)
	{
		return m_row[colid];
	}
/**
 * Provide access to the user that this row is associated
 */
	public AgiUser getUser()
	{
		return m_user;
	}
	public AgiUser getUser(String userName)
	{
		AgUser user=null;
		String curName=null;
		// A null m_user or a name differing from it, compared ignoring case, falls through to a
		// lookup by name.
		if (m_user!=null) curName=m_user.getQualifiedNameString();

		if (curName!=null && curName.equalsIgnoreCase(userName)==true)
			user=m_user;
		else
			user=AgUser.getUser(userName);
		return user;
	}

	public AgiUser getUser(UUID uuid)
	{
		AgUser user=null;
		if (m_user!=null && m_user.getUUID().equals(uuid)==true)
			user=m_user;
		else
			user=AgUser.getUser(uuid);
		return user;
	}

	public String [] getGroupUsers(String group)
	{
    	try{
    		// Any failure while building the checker or listing members is swallowed and reported
    		// as null.
    		AmbryAccessChecker aac=new AmbryAccessChecker(AgWebbaseMgr.getWebbaseMgr().getWebmaster(),m_user);
    		return aac.getGroupUsers(group);
    	}catch (Exception e){}
    	return null;

	}
	public UUID getUserID(){
	    return m_user==null ? null : m_user.getUUID();
	}

	public UUID getUserID(String userName)
	{
		AgUser user=AgUser.getUser(userName);
		return user==null ? null : user.getUUID();
	}

	public String getUserName()
	{
		// Throws NullPointerException when the row has no associated user.
		return m_user.getQualifiedNameString();
	}

	public String getUserName(UUID uuid)
	{
		AgUser user=AgUser.getUser(uuid);
		if (user!=null)
			return user.getQualifiedNameString();
		else
			return null;
	}

	public AgiGroup getGroup(String groupName)
	{
		return AgGroup.getGroup(groupName);
	}

	public AgiGroup getGroup(UUID groupID)
	{
		return AgGroup.getGroup(groupID);
	}

	public UUID getGroupID(String groupName){
	    AgGroup group=AgGroup.getGroup(groupName);
	    return group==null ? null : group.getUUID();
	}
    public String getGroupName(UUID uuid)
    	{
    		AgGroup group=AgGroup.getGroup(uuid);
    		if (group!=null)
    			return group.getQualifiedNameString();
    		else
    			return null;
    	}

	public int getPrincipalType(String sUUID)
	{
		return AgPrincipal.getType(sUUID);
	}

	public Principal getWorldPrincipal()
	{
		return m_world;
	}

	public boolean isWorldPrincipal(String groupName)
	{
		AgGroup group=AgGroup.getGroup(groupName);
		if (group!=null && group instanceof WorldGroup)
			return true;
		return false;
	}

	public boolean isWorldPrincipal(UUID groupID)
	{
		AgGroup group=AgGroup.getGroup(groupID);
		if (group!=null && group instanceof WorldGroup)
			return true;
		return false;
	}

	public void comparePrep(AmbrySortData sortData)
	{
		ArrayList orderBys=sortData.getOrderBys();
		// Evaluated once per row before sorting so the sort compares cached values instead of
		// re-evaluating expressions.
		m_cmpValue=new Object[orderBys.size()];
		for (int i=0;i<orderBys.size();i++) {
			TreeExpression expr=(TreeExpression)orderBys.get(i);
			Object obj=expr.evaluateExpressionOrderBy(this,null);
			m_cmpValue[i]=obj;
			// The first non-null value seen for a key fixes its type for all later rows; all-null
			// keys leave it unknown.
			if (sortData.typeIsUnknown(i) && null != obj)
				sortData.setType(i,Qsort.getType(obj));
		}
	}

	public int compare(QSortCompare o2,Object userdata)
	{
		// Without sort data every pair reports equal, leaving the order to the sort itself.
		if (userdata==null) return 0;

		AmbrySortData sortData=(AmbrySortData)userdata;
		AmbryResultRow otherRow=(AmbryResultRow)o2;
		// Keys are compared in order-by sequence; the first difference decides, so later keys only
		// break ties.
		for (int i=0;i<m_cmpValue.length;i++)
		{
			int res=Qsort.compare(m_cmpValue[i],otherRow.m_cmpValue[i],sortData.getType(i),sortData.isDescending(i),null,sortData.getCollator());
			if (res!=0)
				return res;
		}
		return 0;
	}

	/**
	 * Static utility to create a sub-set array from a parent array using the
	 * filter to select values.
	 */
	static int[]filterIntArray(int[] ints,int[] filter)
	{
		int[] filteredResult=new int[filter.length];
		for (int i=0;i<filter.length;i++)
		{
			// Each filter entry is an index into ints, so {3,0} on {7,8,9,5} gives {5,7}.
			filteredResult[i]=ints[filter[i]];
		}
		return filteredResult;
	}
	/**
	 * Instance level utility to create a sub-set AmbryResultRow from the current
	 * instance.
	 */
	public AmbryResultRow filterRow(int[] filter)
	{
		Object[] filteredResult=new Object[filter.length];
		for (int i=0;i<filter.length;i++)
		{
			filteredResult[i]=m_row[filter[i]];
		}
		// The new row shares the user and the field objects but has its own array of length
		// filter.length.
		return new AmbryResultRow(m_user,filteredResult);
	}

	/**
	 * Convert row data from its database representation to the internal one.
	 * @param rowInfo The column descriptions for the fields of this row
	 */
	public void convertRowDataTypes(AmbryRowInfo rowInfo)
    	throws DBXQueryFailed
	{
	    	int i = 0;
	    	int columnType = -1;
        	try
        	{
    			for(i = 0; i < rowInfo.size(); ++i)
		    	{
		    		// Null fields are left as they are and never looked up in rowInfo.
		    		if( m_row[i] != null )
		    		{
		    			AmbryColumnInfo ci = (AmbryColumnInfo)rowInfo.elementAt( i );
        					columnType = ci.getColumnType();

        					switch( columnType )
        					{
        						// Only this column type is converted; the stored string becomes a
        						// UUID in place, and other types keep their database value.
        						case SQLInfo.UUID :
        							UUID uuid = UUID.generateUUIDFromString((String)m_row[i]);
        							m_row[i] = uuid;
			    				break;
        					}
		    		}
            	}
            }
        	catch(ClassCastException ex)
        	{
        		// i and columnType still hold the field being converted, so the error names that
        		// field.
        		throw new DBXQueryFailed(ex, 'C', "0", i,
        				16777216,
        				"Object of type '" + columnType + " has unexpected type in database");
        	}
        	catch(NumberFormatException ex)
        	{
        		throw new DBXQueryFailed(ex, 'S', "0", i,
        				16777216,
        				"Object of type '" + columnType + " has bad value in database");
        	}
            	catch(Exception ex)
        	{
        		throw new DBXQueryFailed(ex, 'S', "0", i,
        				16777216,
        				"Error converting object of type '" + columnType + " from database to internal format");
        	}
	}

	/**
	 * Check all of the validation expressions for the query.   If any
	 * validation expression result in FALSE, stop checking and return false.
	 */
	public boolean checkValidationExpressions(ArrayList exprs)
	{
		if (exprs!=null){
			for (int i=0;i<exprs.size();i++) {
				TreeExpression expr=(TreeExpression)exprs.get(i);
				Boolean Res=expr.evaluateExpressionBool(this,null);
				boolean res=false;
				// A null result counts as a failure, like FALSE.
				if (Res==null)
					return false;
				else
					res=Res.booleanValue();

				if (res==false)
					return false;
			}
		}
		return true;
	}

	/**
	 * For the execution of SSSINSERTUPDATE merge this instance into partialResult cursor
	 * @param toColIds Correspond to all of the colids in the destination partial results arry
	 */
	public AmbryResultRow mergeToResultRow(AmbryResultRow[] partialResult
													,int[] toColIds,int colBound,int[] colBinds,int partialResultCursor
													)
			throws com.syrorio.srv.ambry.AmbryException
	{
		AmbryResultRow resultFields;
		// The copy starts from the row at the partialResultCursor argument.
		resultFields=(AmbryResultRow)partialResult[partialResultCursor].clone();
		for (int i=0;i<m_row.length;i++)
		{
			// toColIds must hold at least m_row.length entries, each a valid index in the
			// destination row.
			resultFields.m_row[toColIds[i]]=m_row[i];
		}
		// The cursor is moved past the end once the merge is done.
		m_partialResultCursor=partialResult.length;
		return resultFields;
	}

	protected Object clone()
	{
		// Copies only the array; the field objects are shared with the original.
		AmbryResultRow newRow=new AmbryResultRow(m_user,m_row.length);

		System.arraycopy(m_row,0,newRow.m_row,0,m_row.length);
		return newRow;
	}
	
	/**
	 * Result rows are equal if all of their fields, as determined by
	 * the equals method are equal.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AmbryResultRow)) return false;
		AmbryResultRow row=(AmbryResultRow)obj;
		if (this == row) return true;
		if (row.m_row.length != m_row.length) return false;
		for (int i=0;i<m_row.length;i++)
		{
			// Byte arrays are compared by content because arrays inherit identity equals.
			if (m_row[i] != null && row.m_row[i] != null)
			{
				if (m_row[i] instanceof byte[])
				{
					if (!(row.m_row[i] instanceof byte[]))
					{
						return false;
					}
					if (!byteArrayEquals((byte [])m_row[i], (byte [])row.m_row[i]))
					{
						return false;
					}
				}
				else if (!m_row[i].equals(row.m_row[i]))
				{
					return false;
				}
			}
			else if (m_row[i] != row.m_row[i])
			{
				return false;
			}
		}
		return true;
	}
	
	public int hashCode()
	{
		int s = 0xdeadbeef;
		for (int i=0;i<m_row.length;i++)
		{
			int t = 0;
			if (m_row[i] != null)
			{
				if (m_row[i] instanceof byte[])
				{
					t = byteArrayHashCode((byte[])m_row[i]);
				}
				else
				{
					t = m_row[i].hashCode();
				}
			}
			// XOR ignores field order, so rows with the same values in swapped columns hash the
			// same; equals still tells them apart.
			s = s ^ t;
		}
		return s;
	}
	
	private static boolean byteArrayEquals(byte [] ba1, byte [] ba2)
	{
		if (ba1.length != ba2.length)
		{
			return false;
		}
		for (int i=0; i < ba1.length; i++)
		{
			if (ba1[i] != ba2[i])
			{
				return false;
			}
		}
		return true;
	}
	
	private static int byteArrayHashCode(byte [] value)
	{
		int h = 0;
		// Only the first 16 bytes are hashed in full, which keeps long values cheap.
		int limit = Math.min(value.length, 16);
		int i = 0;
		while (i < limit)
		{
			h = h * 41 + value[i];
			i++;
		}
		if (value.length > 16)
		{
			// Sample the bytes beyond the first 16
			int skip = value.length / 8;
			for (int j = value.length, off = 16; j > 0 && off < value.length; j-=skip,off+=skip)
			{
				h = h * 43 + value[off];
			}
		}
		return h;
	}
}
