package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.QSortCompare;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds meta-data information about the rows returned from a query.
 * This info has to be kept on a column by column basis and so several routines
 * are available to encapsulate this info hiding by the use of a {@link Vector}.
 */
public class AmbryRowInfo implements QSortCompare,GetNamedVar, AgiBandDescriptor
{
	/*
	 * Columns for a query, indexed by their ordinal index in that query.
	 */
	protected Vector m_fields;
	/**
	 * Counts only non-intermediate columns; must stay in step with every addition to m_fields.
	 */
	protected int m_finalColumnCount=0;

	public AmbryRowInfo()
	{
		m_fields=new Vector(5);
	}

	/**
	 * The intention here is to create an AmbryResut subclass object for the object that
	 * built the AmbryRowInfo instance.
	 * @return The AmbryResult object returned will be a of a sub-class of AmbryResult determined 
	 * by the AmbryRowInfo this method is called on; null here.
	 */
	public AmbryResult makeResult(AmbryResult prevResult,AgiSession ap
										,SqlUnit sqlUnit
										,AmbryRowInfo selectRowInfo
										,AmbryRowInfo clientRowInfo
										,int bufferRows)
	{
		return null;
	}


	/**
	 * Add a new field to this object representing the current columnt
	 *
	 */
	public boolean addColumn(String dataSrcName,String tableName,String columnName
										 ,String DBColumnName,String qualName
									 ,String displayName,int columnID,int columnType
									 ,int columnWidth,boolean primaryKey,boolean foreignKey
									 ,boolean intermediateResult,boolean readOnly
									 ,boolean required,boolean autoinc
									 ,String insertExpr,String updateExpr)
	{
		boolean added=false;

		// Duplicates are found by data source, table and column name; a repeat is not added and
		// returns false.
		AmbryColumnInfo colDefs=findColumnByName(dataSrcName,tableName,columnName);
		if (colDefs==null)
		{
			colDefs=new AmbryColumnInfo(dataSrcName,tableName,columnName
												 ,DBColumnName,qualName,displayName,columnID,columnType
												 ,columnWidth,primaryKey,foreignKey,intermediateResult
												 ,readOnly,required,autoinc,insertExpr,updateExpr);
			m_fields.addElement(colDefs);
			added=true;
			if (!intermediateResult)
				m_finalColumnCount++;
		}
		return added;
	}

	public boolean addColumn(AmbryColumnInfo columnInfo)
	{
		for (int i=0;i<m_fields.size();i++)
		{
			// Duplicates here are found by identity only, so an equal but distinct column info is
			// still added.
			if (m_fields.elementAt(i)==columnInfo){
				return false;
			}
		}
		m_fields.addElement(columnInfo);
		if (columnInfo.isFinal()) m_finalColumnCount++;
		return true;
	}

	public int size() {return m_fields.size();}

	/**
	 * Test whether this instance has the requested column in its list of columns.
	 *
	 */
	public boolean hasColumn(String tableName,String columnName)
	{
		// tableName is "source.table", or a simple table name of any data source.
		if (findColumnByName(tableName,columnName)!=null)
			return true;
		else
			return false;
	}

	/**
	 * Get the data type for the requested column.
	 * @return the column type as an integer or 0 if the column was not found.
	 */
	public int getColumnType(String tableName,String columnName)
	{
		AmbryColumnInfo ci;
		if ((ci=findColumnByName(tableName,columnName))==null)
			return 0;
		else
			return ci.getColumnType();
	}

	/**
	 * Get the internal representation for the requested column.   The table
	 * name is either qualified with the data source name, or a simple name
	 * that matches the table in any data source.
	 */
	public AmbryColumnInfo findColumnByName(String tableName,String columnName)
	{
		// The last dot splits data source from table, so "a.b.t" looks up source "a.b", table "t".
		int idx=tableName.lastIndexOf(".");
		if (idx==-1) {
			for (int i=0;i<m_fields.size();i++)
			{
				AmbryColumnInfo columnInfo=(AmbryColumnInfo)m_fields.elementAt(i);
				if (tableName.equals(columnInfo.getTableName()) && columnName.equals(columnInfo.getColumnName()))
					return columnInfo;
			}
			return null;
		}

		return
		findColumnByName(tableName.substring(0,idx)
				,tableName.substring(idx + 1)
				,columnName);
	}

	/**
	 * Get the internal representation for the column at the given ordinal index.
	 */
	public AmbryColumnInfo elementAt(int colIdx)
	{
		return (AmbryColumnInfo)m_fields.elementAt(colIdx);
	}

	public AmbryColumnInfo findColumnByName(String dataSrcName,String tableName,String columnName)
	{
		for (int i=0;i<m_fields.size();i++)
		{
			AmbryColumnInfo columnInfo=(AmbryColumnInfo)m_fields.elementAt(i);
			if ( columnInfo.nameIs(dataSrcName,tableName,columnName))
				return columnInfo;
		}
		return null;
	}

/**
 * @return an enumeration of the AmbryColumnInfo objects that this object
 * represents.
 */
	public Enumeration allColumns()
	{
		return m_fields.elements();
	}

	public Enumeration allColumnsForTable(String dataSrcName,String tableName)
	{
		return new ColumnEnumeration(m_fields,dataSrcName,tableName);
	}

	public String [] getColumnNames()
	{
		String [] names=new String[m_fields.size()];
		for (int i=0;i<names.length;i++)
		{
			AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(i);
			names[i]=ci.getColumnName();
		}
		return names;
	}

	public int[] getColumnTypes()
	{
		int[] types=new int[m_fields.size()];
		for (int i=0;i<types.length;i++)
		{
			AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(i);
			types[i]=ci.getColumnType();
		}
		return types;
	}

	public int[] getFinalColumnIDs()
	{
		// The array is sized by the final count and filled, in order, with the ids of the
		// final columns only.
		int[] ids=new int[m_finalColumnCount];
		int n=0;
		for (int i=0;i<m_fields.size();i++) {
			AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(i);
			if (ci.isFinal())
				ids[n++]=ci.getColumnID();
		}
		return ids;
	}

	/**
	 * Create and populate a new AmbryRowInfo with the sub-set of columns
	 * specified by their ordinal column position in this object.
	 *
	 */
	public AmbryRowInfo filterColumns(int[] rsColIds)
	{
		AmbryRowInfo rowInfo=new AmbryRowInfo();
		for (int i=0;i<rsColIds.length;i++)
		{
			// Entries are ordinal positions in this object; the same column info objects are
			// shared, not copied.
			AmbryColumnInfo columnInfo=(AmbryColumnInfo)m_fields.elementAt(rsColIds[i]);
			rowInfo.m_fields.addElement(columnInfo);
			if (columnInfo.isFinal())
				rowInfo.m_finalColumnCount++;
		}
		return rowInfo;
	}

	// ************************************************************************
	// The following method implements the QSortCompare interface.
	// ************************************************************************
	/** Always reports equality.     */
	public int compare(QSortCompare o2,Object userdata)
	{
		// Every pair reports equal, so sorting these leaves their order to the sort.
		return 0;
	}

	// ************************************************************************
	// The following methods implement the GetNamedVar interface so that the
	// expression evaluator can build expressions using the data in this object.
	// ************************************************************************
	public NamedVariable getNamedVar(String name,Object ob)
	{
		AmbryColumnInfo columnInfo=null;
		int idx;
		// A name needs at least "table.column"; with three parts the leading part is the data
		// source.
		if ((idx=name.lastIndexOf("."))==-1) return null;

		String columnName=name.substring(idx + 1);
		String tableName=name.substring(0,idx);
		idx=tableName.lastIndexOf(".");
		if (idx!=-1) {
			String dataSrcName=tableName.substring(0,idx);
			tableName=tableName.substring(idx+1);
			columnInfo=findColumnByName(dataSrcName,tableName,columnName);
		}
		else
			columnInfo=findColumnByName(tableName,columnName);
		if (columnInfo==null) return null;
		return columnInfo.getNamedVariable();
	}

	/**
	 * Always -1: no ordinal mapping is offered for named variables.
	 */
	public int getOrdinal(NamedVariable nv) {return -1;}

	// ************************************************************************
	// The following methods implement the AgiBandDescriptor interface
	// ************************************************************************
	public boolean isFullTextSearchTable( String tableName )
	{
		// Reports true for every table name.
		return true;
	}

	public String getBandName()
	{
		return null;
	}
	public String getPrimaryTableName()
	{
		return null;
	}
	public int getColumnCount()
	{
		return m_fields.size();
	}
	public String getColumnName( int index )
	{
		AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(index);
		String displayName = ci.getDisplayName();
		// The display name wins; otherwise "table.column" is built without the data source.
		if(displayName != null)
		   return displayName;

		return ci.getTableName() + "." + ci.getColumnName();
	}

	public char getColumnType( int index )
	{
		AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(index);
		return ci.getNamedVariable().getType();
	}
	public boolean canQueryColumn( int index )
	{
		AmbryColumnInfo ci=(AmbryColumnInfo)m_fields.elementAt(index);
		return ci.isSelectable();
	}

	public void dump(java.io.PrintStream out)
	{
		for (int i=0;i<m_fields.size();i++)
		{
			AmbryColumnInfo columnInfo=(AmbryColumnInfo)m_fields.elementAt(i);
			columnInfo.dump(out);
		}
	}
}
