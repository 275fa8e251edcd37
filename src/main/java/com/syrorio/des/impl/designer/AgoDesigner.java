/*
 * Provides the base behaviour for designer objects that keep their state in an AgMetaData tree and
 * turn it into DATASET metadata. A designer is placed in a container first. Then init or
 * initFromMetaData builds its code generator, using the container's generator as parent. Property
 * info comes from that generator and is cached until a collection edit clears it. getProperty and
 * setProperty map validation rules, ordering clauses and fonts onto child metadata before falling
 * back to plain properties. updateDataSet and the addFieldToDataSet family turn bound fields,
 * validation expressions, where clauses and order-by clauses into COLUMN, Ordering and fixup
 * children of a dataset, and static helpers rebuild inspector categories and fill table and
 * connection-pool pick lists.
 */
package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.codegen.AgiCallable;
import com.syrorio.des.impl.codegen.AgiCodeGen;
import com.syrorio.des.impl.codegen.AgiCodeGenContainer;
import com.syrorio.des.impl.desutil.FontHelper;
import com.syrorio.des.impl.desutil.TableReference;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.inspector.PropertyCollectionChange;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyEditorHelper;
import com.syrorio.rt.inspector.PropertyValueEditorInfo;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiRowSetDescriptor;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.Undoable;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.exprbuild.ExprMetaUtil;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/** The AgoDesigner class is the base class for all the implementation
 *  of AgiDesigner. It is responsible for providing the essential part 
 *  of designer API. It has a MetaData property and is capable of 
 *  providing a code generator that is used for generating proper Java 
 *  code for certain runtime API for its related runtime object.
 */

public abstract class AgoDesigner implements AgiDesigner, AgiCallable, GetNamedVarUI
{
	/**
	 * this method is called to initialize the designer from the MetaData.
	 * The ref parameter is not used. other param are self-explained
	 */
	public void initFromMetaData(AgMetaData meta, Object ref) throws Exception
	{
		// The parent code generator is taken from the container's generator, so setContainer must
		// run before this for the new generator to be linked to a parent; with no container the
		// parent is null.
		AgiCodeGenContainer cgParent = null;
		if (m_container != null)
			cgParent = (AgiCodeGenContainer)m_container.getCodeGen();
		
		// A fresh code generator is created on every call and replaces any earlier one, and setup
		// receives the supplied metadata rather than a lazily created empty node.
		m_codegen = createCodeGen();
		m_meta = meta;
		m_codegen.setup(m_meta, null, cgParent);
	}
	/**
	 * this method is called to initialize the designer .
	 * The ref parameter is not used.
	 */
	public void init(Object ref) throws Exception
	{
		AgiCodeGenContainer cgParent = null;
		if (m_container != null)
			cgParent = (AgiCodeGenContainer)m_container.getCodeGen();
		
		// Unlike initFromMetaData, the metadata comes from getMetaData, which creates an empty
		// node typed by getMetaDataType when none exists yet.
		m_codegen = createCodeGen();
		m_codegen.setup(getMetaData(), null, cgParent);
	}
	/**
	 * this method return the metadata of the object.
	 * 
	 * @return the metadata of the object.
	 */
	public AgMetaData getMetaData()
	{
		// Lazy creation: the first call builds the node and later calls return the same instance,
		// so all property reads and writes share one tree.
		if(m_meta == null){
			m_meta = new AgMetaData();
			String type = getMetaDataType();
			if(type != null)
				m_meta.setType(type);
		}
		return m_meta;
	}
	/**
	 * this method updates the MetaData information: it removes the link
	 * info and all EXPRESSION children.
	 */
	public void updateMetaData() throws AgoException
	{
		// Delete link info.
		AgMetaData meta = getMetaData();
		meta.deleteProperty("LinkClause");
		meta.deleteProperty("LinkDependencies");
		// findChild is called again after each removal, so the loop ends only when no EXPRESSION
		// child is left, however many there were.
		AgMetaData expData = meta.findChild("EXPRESSION", null, null);
		while(expData != null){
			expData.remove();
			expData = meta.findChild("EXPRESSION", null, null);
		}
	}

	/**
	 * this method returns true if the object generates code based on the 
	 * specified DataSet, otherwise returns false.
	 * 
	 * @param ds the specified DataSet.
	 * 
	 * @return true if the object generates code based on the 
	 * specified DataSet, otherwise returns false.
	 */
	public boolean updateDataSet(AgMetaData ds, String defaultEntity) throws AgoException
	{
		AgMetaData meta = getMetaData();
		String myName = meta.getStringValue("Name");

		String dsName = ds.getStringValue("Name");
		// A dataset carrying this object's own name is skipped, so the object never reports that
		// it needs its own dataset.
		if(dsName != null && dsName.equals(myName)){
			return false;
		}
		
		boolean usesFields = false;

		// Data binding for the inspector/rowset
	  	String data = meta.getStringValue("BoundProperty");
	  	// A non-empty BoundProperty is checked against rowset and inspector designers from the
	  	// outermost container. A match stores it as ControlBinding; otherwise it becomes a column
	  	// of ds and its index goes to Index.
	  	if (!Misc.emptyString(data)){
	  		// The loop climbs the container chain so that isBoundValue searches every designer in
	  		// the tree; this step dereferences the container, so a bound designer must have one.
	  		AgiDesignerContainer c = getContainer();
	  		AgiDesignerContainer cc;
	  		while ((cc = c.getContainer()) != null) c = cc;
	  		
	  		// See if first part of data binding is a databound rowset or inspector
	  		if (isBoundValue(c, data)){
	  			// Ensure old style column binding is removed
	  			meta.deleteProperty("Index");
	  			meta.setValue("ControlBinding", data);
	  		}
	  		else{
	  			meta.deleteProperty("ControlBinding");
	  			if (addFieldToContainerDataset(ds, data))
	  				usesFields = true;
	  		}
	  	}
		else{
			// With no binding, both the old column index and the control binding are cleared.
			meta.deleteProperty("Index");
			meta.deleteProperty("ControlBinding");
		}

		int c, i;
		// EXPRESSION Validation support for TextField.
		AgMetaData child = getTypedMetaData("TextFieldValidations", false);
		// Without a TextFieldValidations child there are no validation rules, and the result
		// depends only on the binding handled above.
		if( child == null)
			return usesFields;
		
		// remove the expression rule props, they are rebuilt below.
		do{
			// Each pass deletes the first ExpRule property it finds and breaks, because a deletion
			// shifts the indices. The loop stops once a full pass finds none, which leaves i equal
			// to c.
			c = child.getValueCount();
			for(i = 0; i < c; i++){
				String rule = child.getName(i);
				if(rule.startsWith("ExpRule")){
					child.deleteProperty(rule);
					// Reset count
					break;
				}
			}
		}while (i < c);
		// Add Expression Rule now.
		c = child.getValueCount();
		
		// Each RuleN value holds its expression on the first line. For example, the value x > 0
		// followed by a line break and more text gives exp x > 0, whose parsed array is stored
		// under ExpRuleN. A value with no line break or with a blank first line gets no ExpRule.
		for(i = 0; i < c; i++){
			String rule = child.getName(i);
			if(!rule.startsWith("Rule")){
				continue;
			}
			// found a rule
			String prule = "Exp" + rule;
			String exp = child.getStringValue(rule, null);
			if(exp == null || exp.length() == 0){
				child.deleteProperty(prule);
				continue;
			}
			int cr = exp.indexOf("\n");
			if(cr == -1){	// No Expr.
				child.deleteProperty(prule);
				continue;
			}
			exp = exp.substring(0, cr);
			if(StringMisc.isEmpty(exp)){
				child.deleteProperty(prule);
				continue;
			}
			// Names in the expression are resolved by the top-level container, which must
			// implement GetNamedVar, using a validation-mode argument that names this designer.
			GetNamedVar gnv = (GetNamedVar)getTopLevelContainer();
			GetNamedVarUIArg parseArg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_VALIDATION_EXP, this, (GetNamedVarUI)gnv);
			try{
			
				// r[0] is stored as the rule's expression array. r[1] holds column ids, and any
				// negative id other than -999999 and -999998 counts as a field reference, which
				// marks the dataset as needed.
				int[][] r = ExprMetaUtil.getExpressionArrays(exp, gnv, parseArg);
				if(r == null)
					child.deleteProperty(prule);
				else{
					child.setValue(prule, r[0]);
					for(int j = 0; j < r[1].length; j++){
						if(r[1][j] < 0)
						{
							if(r[1][j] != -999999 && r[1][j] != -999998)
									usesFields = true;
						}
					}
				}
			}catch(AgoException ex){
				// A failed parse removes that rule's ExpRule entry before the exception is
				// rethrown, so no stale array remains for it.
				child.deleteProperty(prule);
				throw ex;
			}
		}
		return usesFields;
	}

	/**
	 * this method adds the field to the given dataset and stores its
	 * index in this object's "Index" property.
	 * 
	 * @param ds the specified DataSet.
	 * @param fieldRef the specified field reference.
	 *
	 * @return always true.
	 */
	public boolean addFieldToContainerDataset(AgMetaData ds, String fieldRef)
	{
		// The index is the column's position among the non-intermediate COLUMN children of ds, as
		// computed by addFieldToDataSet.
		int id = addFieldToDataSet(ds, fieldRef);
		getMetaData().setValue("Index", id);
		return true;
	}

	/**
	 * This method always returns 2.
	 *
	 * @return this method always returns 2.
	 */
	public int createChildDataSet(AgMetaData dsParent, String defaultEntity)
		throws AgoException
	{
		return 2;
	}

	/**
	 * This method adds a new Data Set into DataSets.
	 * 
	 * @param dataSetParent DataSets.
	 * @param tableName the source name of the table to be added to the DataSet.
	 * @param datasetName the name of the DataSet.
	 * @param deleteIfNotNeeded specfies if the newly added dataset is to
	 * be deleted or keep in DataSets. 
	 * 
	 * @return the newly added dataset.
	 */
	public AgMetaData addDataSet(AgMetaData dataSetParent, String tableName, String datasetName, boolean deleteIfNotNeeded)
		throws AgoException
	{
		// The new dataset is already attached to dataSetParent. It is therefore removed on both
		// the not-needed path and the exception path, which leaves the parent unchanged.
		AgMetaData ds = createDS(dataSetParent, tableName, datasetName);
		try{
			boolean DSNeeded = updateDataSet(ds, tableName);
			if(DSNeeded || !deleteIfNotNeeded){
				return ds;
			}
			// Delete that guy.
			ds.remove();
			return null;
		}catch(AgoException e){
			ds.remove();
			throw e;
		}
	}


	// Creates a DATASET child with the given name and, if given, table.
	public static AgMetaData createDS(AgMetaData dataSetParent, String tableName, String dataSetName)
	{
		// The child is appended to dataSetParent at once, so callers that end up not needing it
		// must remove it.
		AgMetaData ds = dataSetParent.addChild();
		ds.setType("DATASET");
		ds.setValue("Name", dataSetName);
		
		if(tableName != null)
			ds.setProperty("_Table", tableName);
		return ds;
	}

	public static int addFieldToDataSet(AgMetaData ds, String fieldRef)
	{
		// Shorthand for a non-intermediate column with no expression dependencies.
		return addFieldToDataSet(ds, fieldRef, (AgMetaData[])null, false);
	}

	public static int addFieldToDataSet(AgMetaData ds, String fieldRef, AgMetaData exprDep, boolean intermediate)
	{
		AgMetaData[] deps;
		// A single dependency is wrapped in a one-element array so that the array overload does
		// all the work.
		if (exprDep != null){
			deps = new AgMetaData[1];
			deps[0] = exprDep;
		}
		else
			deps = null;
		return addFieldToDataSet(ds, fieldRef, deps, intermediate);
	}

	public static int addFieldToDataSet(AgMetaData ds, String fieldRef, AgMetaData[] exprDeps, boolean intermediate)
	{
  		// index counts only the non-intermediate COLUMN children seen before the match, so
  		// intermediate columns take no result position. With columns A, B (intermediate) and C,
  		// adding C returns 1.
  		int index = 0;
		for (AgMetaData child = ds.getFirstChild(); child != null; child = child.getNextMetaData()){
			if ("COLUMN".equals(child.getType())){
				boolean thisOneIntermediate = child.getBooleanValue("IntermediateResult", false);
				if (fieldRef.equals(child.getStringValue("Name"))){
					// A non-intermediate request for a column that exists only as intermediate
					// removes it and recurses. The recursion appends the column again at the end
					// as a real column with a fresh index.
					if (!intermediate && thisOneIntermediate){
						// Need to recreate this one
						child.remove();
						return addFieldToDataSet(ds, fieldRef, exprDeps, false);
					}
					// Every dependency receives the column's index in its Index property.
					if (exprDeps != null){
						for (int i = 0; i < exprDeps.length; i++)
							exprDeps[i].setValue("Index", index);
					}
					return index;
				}
				if (!thisOneIntermediate) index++;
  			}
  		}

  		// When no column matches, a new one is appended. Its index equals the number of
  		// non-intermediate columns already present, for example 2 after A and C.
  		AgMetaData child = ds.addChild();
  		child.setType("COLUMN");
  		child.setValue("Name", fieldRef);
  		// An intermediate column leaves the dependencies untouched and carries a flag that keeps
  		// it out of later index counts.
  		if (intermediate)
  			// Don't fix this up to a real result
  			child.setValue("IntermediateResult", true);
  		else if (exprDeps != null){
  			for (int i = 0; i < exprDeps.length; i++)
  				exprDeps[i].setValue("Index", index);
  		}
		return index;
	}


	protected static void addFieldFixupToDataSet(AgMetaData ds, TableReference baseTableRef, String fieldRef, AgMetaData exprDep, boolean aggregate, boolean intermediate)
	{
		// Fixups are matched by Name among ColumnFixup children. A match gets exprDep added at the
		// end of its dependency array instead of a new node being created.
		for (AgMetaData child = ds.getFirstChild(); child != null; child = child.getNextMetaData()){
			if ("ColumnFixup".equals(child.getType())){
				boolean thisOneIntermediate = child.getBooleanValue("IntermediateResult", false);
				if (fieldRef.equals(child.getStringValue("Name"))){
					// Once any caller asks for the fixup as a real result it stays
					// non-intermediate; a later intermediate request does not set the flag back.
					if (!intermediate && thisOneIntermediate)
						child.setValue("IntermediateResult", Boolean.FALSE);
					AgMetaData[] oldDeps = (AgMetaData[])child.getProperty("ExpressionDependencies");
					// A new array one element longer replaces the stored one. This copy requires
					// an existing ExpressionDependencies value on the matched node.
					AgMetaData[] deps = new AgMetaData[oldDeps.length+1];
					System.arraycopy(oldDeps, 0, deps, 0, oldDeps.length);
					deps[oldDeps.length] = exprDep;
					child.setValue("ExpressionDependencies", deps);
					return;
  				}
  			}
  		}

  		// The TableRef is stored as an absolute path. InAggregate and IntermediateResult are set
  		// only when the first fixup for this name is created.
  		AgMetaData child = ds.addChild();
  		child.setType("ColumnFixup");
  		// Use an absolute path from the metadata root
  		child.setValue("TableRef", baseTableRef.getAbsolutePath());
  		child.setValue("Name", fieldRef);
		AgMetaData[] deps = new AgMetaData[1];
		deps[0] = exprDep;
  		child.setValue("ExpressionDependencies", deps);
  		if (aggregate)
  			child.setValue("InAggregate", true);
  		if (intermediate)
	  		child.setValue("IntermediateResult", true);
	}


	protected String getMetaDataType()
	{
		// Subclasses return a type name so that lazily created metadata is typed; null leaves it
		// untyped.
		return null;
	}
	public AgMetaData getTypedMetaData(String type, boolean create)
	{
		return getMetaData().getTypedMetaData(type, create);
	}

	public AgMetaData getEventInfo() throws AgoException
	{
		// Needs m_codegen, which init or initFromMetaData sets up; getMethodInfo and
		// getPropertyMetaData depend on it in the same way.
		return m_codegen.getEventInfo();
	}

	public NamedVariable getNamedVar(String name, Object arg)
	{
		// Delegates to the helper with this designer and casts arg, so callers must pass a
		// GetNamedVarUIArg.
		return GetNamedVarUIHelper.getNamedVar(this, name, (GetNamedVarUIArg)arg);
	}
	public NamedVariable getNamedVar(GetNamedVarUIArg arg)
	{
		return null;
	}

	public int getOrdinal(NamedVariable nv)
	{
		return -1;
	}

	public boolean isFullTextSearchTable(String tableName)
	{
		return true;
	}
	public String getNamedVarName(GetNamedVarUIArg arg)
	{
		return null;
	}

	public String getNamedVarPath(GetNamedVarUIArg arg)
	{
		return GetNamedVarUIHelper.getNamedVarPath(this, arg);
	}

	public java.awt.Image getNamedVarIcon()
	{
		return null;
	}

	public boolean allowsNamedVarChildren(GetNamedVarUIArg arg)
	{
		return false;
	}

	public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg)
	{
		return null;
	}

	public GetNamedVarUI getNamedVarParent()
	{
		// The parent in the named-variable tree is the container only when the container also
		// implements GetNamedVarUI; otherwise this designer is a root.
		AgiDesignerContainer c = getContainer();
		if (c instanceof GetNamedVarUI)
			return (GetNamedVarUI)c;
		else
			return null;
	}

	public boolean isMainCodeContainer()
	{
		return false;
	}

	public String getHelpPage()
	{
		// The help page key is the runtime class name, which is null in this base class.
		return getRTClassName();
	}

	public String getRTClassName()
	{
		return null;
	}

	public AgMetaData getMethodInfo() throws AgoException
	{
		return m_codegen.getMethodInfo();
	}

	public AgMetaData getPropertyMetaData() throws AgoException {
		// Property info is cached in m_properties until a change that alters the number of listed
		// properties sets it back to null.
		if (m_properties != null) return m_properties;
		m_properties = m_codegen.getPropertyInfo();
		return m_properties;
	}

	protected void setPropertyVisibility(AgMetaData pi, int nodeID, boolean visible)
	{
		// The node is found by its Id value. Visibility is set on it and on each node that
		// depthFirstElements yields from it; no match leaves pi unchanged.
		AgMetaData child = pi.findChild(null, "Id", Misc.getInteger(nodeID));
		if (child != null){
			child.setValue("Visibility", visible);
			Enumeration e = child.depthFirstElements();
			while (e.hasMoreElements())
				((AgMetaData)e.nextElement()).setValue("Visibility", visible);
  		}
	}
	
		protected void setDataSourcePropVisibility(AgMetaData pi, int orderByID, int expID)
	{
		AgMetaData m = getMetaData();
		// The DataSourceType flag decides which of two property groups is shown.
		boolean dataSource = m.getBooleanValue("DataSourceType", false);

		Enumeration e = pi.depthFirstElements();
		while( e.hasMoreElements() )
		{
			AgMetaData p = (AgMetaData)e.nextElement();
			String storage = p.getStringValue("Storage");
			// Only nodes that have a Storage value are matched against the property names below.
			if( storage == null )
				continue;
			//check for all other properties that need to be set
			if( "_Table".equals(storage) || "WhereClause".equals(storage) || 
				"Distinct".equals(storage) || "LimitReturnedRows".equals(storage) || 
				"MaxClientRows".equals(storage) || "AutomaticQuery".equals(storage) )
			{
				//Most properties are actually contained in a Band metadata and 
				//the Property metadata is the first child, so handle formatting
				AgMetaData par = p.getParentMetaData();
				// When the property sits inside a BAND, the band's visibility is set instead, so
				// the whole row follows.
				if( "BAND".equals(par.getType()) )
					p = par;
				//now if it is a datasource Dataset, we must hide these properties
				if( dataSource )
					p.setValue("Visibility", Boolean.FALSE);
				else
					p.setValue("Visibility", Boolean.TRUE);
			}
			//check if it is DataSourceName
			if( storage.equals("DataSourceName") )
			{
				//shown only if this dataset IS a datasource Dataset
				if( dataSource )
					p.setValue("Visibility", Boolean.TRUE);
				else
					p.setValue("Visibility",  Boolean.FALSE);
			}
		}
		//find the ordering properties and set them accordingly
		Boolean vis;
		// orderByID and expID use -1 to mean there is no such node. Otherwise that node follows
		// the same rule as the query properties: hidden for a data-source dataset, shown
		// otherwise.
		if( dataSource )
			vis =  Boolean.FALSE;
		else
			vis = Boolean.TRUE;
		if( orderByID != -1 )
		{
			AgMetaData opi = AgoDescFile.findMetaData(pi, orderByID);
			if( opi != null )
				opi.setValue("Visibility", vis);
		}
		if( expID != -1 )
		{
			AgMetaData epi = AgoDescFile.findMetaData(pi, expID);
			if( epi != null )
				epi.setValue("Visibility", vis);
		}
	}

	public boolean propertyMetaDataHasChanged()
	{
		return m_properties == null;
	}
	public void invalidateProperties()
	{
		m_properties = null;
	}
	public void initTableProperty(URL webbase)
	{
		try{
			// The first table the webbase lists becomes _Table. Any exception leaves _Table as it
			// was.
			WebBase w = WebBase.fromURL(webbase);
			Enumeration te = w.getTables();
			if (te.hasMoreElements()){
				Table t = (Table)te.nextElement();
				setProperty("_Table", t.getName());
			}
		}
		catch (Exception exx){
		}
	}

	public static void setTablePropertyList(AgMetaData pi, URL webbase)
	{
		setTablePropertyList(pi, webbase, false);
	}

	public static void setTablePropertyList(AgMetaData pi, URL webbase, boolean noManualVersioning)
	{
		if (pi != null){
			// The first child of pi is taken to be the previous list and is replaced, so repeated
			// calls do not stack lists.
			AgMetaData list = pi.getFirstChild();
			if(list != null)
				list.remove();
			list = pi.addChild();
			list.setType("List");
			if (webbase != null){
				try{
					// Each table becomes a node whose Msg and Value are both the table name. An
					// exception ends the loop and keeps the entries added so far.
					WebBase w = WebBase.fromURL(webbase);

					Enumeration te = w.getTables();
					while (te.hasMoreElements()){
						Table t = (Table)te.nextElement();

						//remove manually-versioned tables from the list of tables.
						if (noManualVersioning){
							AgMetaData tableMeta = t.getMetaData();
							// With noManualVersioning set, tables whose ^Versioned value is 2 are
							// left out of the list.
							int versionType = tableMeta.getIntValue("^Versioned", 0);
							if (versionType == 2)
								continue;
						}

						AgMetaData node = list.addChild();
						node.setValue("Msg", t.getName());
						node.setValue("Value", t.getName());
					}
   				}
				catch(Exception exx){}
			}
		}
	}

	protected boolean confirmTableChange(String table)
	{
		// This reads m_meta directly, so the metadata must already exist; table must not be null.
		String oldtable = m_meta.getStringValue("_Table", null);

		if (table.equals(oldtable)) return true;

		// See if there's anything that uses table references.  If so, warn
		// the user
		boolean hasTableRefs = false;

		// Expressions, then Ordering, then WhereClause are checked, stopping at the first one that
		// has content.
		AgMetaData child = m_meta.getTypedMetaData("Expressions", false);
		if (child != null && child.getValueCount() > 0)
			hasTableRefs = true;
		
		if (!hasTableRefs){
			child = m_meta.getTypedMetaData("Ordering", false);
			if (child != null && child.getValueCount() > 0)
				hasTableRefs = true;
		}

		if (!hasTableRefs){
			String where = m_meta.getStringValue("WhereClause", null);
			if (where != null && where.length() > 0)
				hasTableRefs = true;
		}

		if (hasTableRefs){
			// The user is asked only when such references exist. Declining returns false, and the
			// caller keeps the old table.
			boolean response = AgfAlert.showYesNoAlert(AtHelper.getWindow(AtHelper.getCurrentFocus()), GC.getString(2), DesImplResources.getString(DesImplResources.TABLE_CHANGE_WARNING));
			if (!response) return false;
		}

		return true;
	}

	public static void setExpressionPropertyArg(AgMetaData meta, String propStorage, GetNamedVarUI g, GetNamedVarUIArg getNamedVarArg)
	{
		// A mismatch between g and the argument's root only prints a diagnostic stack trace; the
		// argument is stored either way.
		if( getNamedVarArg != null && ( g != getNamedVarArg.getRootGetNamedVarUI() ) )
			Assert.printStackTrace("Here's an example of mismatched GetNamedVarUIs:");
		AgoDescFile.setPropertyArg(meta, propStorage, getNamedVarArg);
	}
	
	public static Object[] getExpressionPropertyArg(GetNamedVarUI g, Object getNamedVarArg)
	{
		// Packs the variable source and its argument into the two-element array used as a
		// property's Argument.
		Object[] o = new Object[2];
		o[0] = g;
		o[1] = getNamedVarArg;
		return o;
	}

	public void addMetaDataProperties(
		AgMetaData propertyInfo, 
	    int categoryID, 
	    AgMetaData childMetaData, 
	    String excludeStartsWith, 
	    String storagePrefix,
		String propertyTypeType, 
	    String propertyType, 
	    Object propertyArg, 
	    String addNewText, 
	    String addNewStorage)
	{
		PropertyEditor.addMetaDataProperties(propertyInfo, categoryID, childMetaData,	excludeStartsWith, storagePrefix, propertyTypeType,
			propertyType, propertyArg, addNewText, addNewStorage);
	}
	
	public boolean[] setPropertyCollection(String name, Object value, 
		String prefix, String addnew, String storage, String displayPrefix)
	{
		return PropertyEditor.setPropertyCollection(
			getMetaData(), name, value, prefix, addnew, storage, displayPrefix);
	}

	public void addMetaDataPropertiesNamedExpression(
		AgMetaData propertyInfo, 
		int categoryID, 
		AgMetaData childMetaData, 
		String valPrefix,
		String namePrefix, 
	    String storagePrefix,
		Object expressionPropertyArg, 
	   	String addNewProp,
		String addNewText,
		String propertyDisplayName)
	{
		// A missing category node makes the call do nothing.
		AgMetaData epi = AgoDescFile.findMetaData(propertyInfo, categoryID);
		if(epi == null) return;

		//Remove all children of the cat that are not header nodes
		AgMetaData sibling = null;
		AgMetaData child;
		// sibling is the last kept header. After a removal, the next child is read again from the
		// same place, so removing nodes does not break the walk. Kept headers are made visible.
		for(;;){
			if(sibling == null)
				child = epi.getFirstChild();
			else
				child = sibling.getNextMetaData();
			if(child == null)
				break;
			if(child.getBooleanValue("HeaderBand", false)){
				sibling = child;
				sibling.setValue("Visibility", true);
			}else
				child.remove();
		}

		//For each entry in the childMetaData, add a name cell as well as the edit cell
		if(childMetaData != null){
			int c = childMetaData.getValueCount();
			for(int i = 0; i < c; i++){
				String expValProp = childMetaData.getName(i);
				if(expValProp.startsWith(valPrefix)){
					// The suffix after valPrefix names the paired name property. With valPrefix
					// Val and namePrefix Name, a stored Val3 yields a name cell bound to
					// storagePrefix plus Name3 and an editor cell bound to storagePrefix plus
					// Val3.
					String expNameProp = namePrefix + expValProp.substring(valPrefix.length());
					// Add the band for each one.
					AgMetaData b = epi.addChild();
					b.setType("BAND");
					AgMetaData m = b.addChild();
					m.setType("Property");
					m.setValue("Storage", storagePrefix + expNameProp);
					m.setValue("JavaClass", "String");
					m.setValue("Layout", "LeftPane");
					m.setValue("Width", 66);
					m.setValue("Margin", 4);
					m = b.addChild();
					m.setType("Property");
					m.setValue("Storage", storagePrefix + expValProp);
					m.setValue("SemanticDataType", "Form");
					m.setValue("FormClass", "com.syrorio.rt.inspector.AgfTextPopupDel");
					m.setValue("Argument", expressionPropertyArg);
					m.setValue("Argument2", "com.syrorio.des.ui.guiwebbase.AgfAnyTypeExpressionBuilder");
					m.setValue("Layout", "RightPane");
					m.setValue("Property", propertyDisplayName);
				}
			}
		}
		
		// If the metadata doesn't exist or it's empty, set the visibility
		//	of the first child to false.
		if(childMetaData == null || childMetaData.getValueCount() == 0){
			child = epi.getFirstChild();
			if(child != null)
				child.setValue("Visibility", false);
		}

		//Finally, add in the "add new" link node for the cat
		AgMetaData b = epi.addChild();
		b.setType("BAND");
		AgMetaData m = b.addChild();
		m.setType("Property");
		m.setValue("Layout", "RightPane");
		m.setValue("Storage", addNewProp);
		m.setValue("Msg", addNewText);
		m.setValue("SemanticDataType", "Form");
		m.setValue("FormClass", "com.syrorio.rt.inspector.AgfLinkButton");
	}
			
	protected abstract AgiCodeGen createCodeGen();

	public AgiCodeGen getCodeGen()
	{
		return m_codegen;
	}
	public Object getProperty(String name)
	{
		// The property name is spelled FontIdentifer here and in setProperty, and callers must
		// pass that exact spelling.
		if ("FontIdentifer".equals(name))
			return FontHelper.readFontFromMetaData(getMetaData());
		// Validation names map to TextFieldValidations entries, so Validation Rule2 reads Rule2. A
		// missing rules child or a missing entry reads as the empty string.
		if(name.startsWith("Validation ")){
			AgMetaData child = getTypedMetaData("TextFieldValidations", false);
			if(child == null)
				return "";
			String rule = name.substring("Validation ".length());
			return child.getStringValue(rule, "");
		}
		// Ordering clauses are read the same way from the Ordering child, with the empty string
		// for anything missing.
		if(name.startsWith(ORDERBY_PREFIX)){
			AgMetaData child = getMetaData().getTypedMetaData("Ordering", false);
			if(child == null)
				return "";
			String rule = name.substring(ORDERBY_PREFIX.length());
			return child.getStringValue(rule, "");
		}
		Object result = getMetaData().getProperty(name);
		// The stored font name is passed through translateFontName before being returned.
		if (FontHelper.META_FONTNAME.equals(name))
			result = FontHelper.translateFontName((String)result);
		return result;
  	}

	public boolean setProperty(String name, Object value)
	{
		// The order of the branches matters: an editor-info value opens the popup editor and
		// stores nothing.
		if (value instanceof PropertyValueEditorInfo){
			// special popup link editor
			PropertyValueEditorInfo edinfo = (PropertyValueEditorInfo)value;
			PropertyEditor.launchPropertyValueEditor(edinfo);
			return true;
		}

		// An empty TitleExpression is stored as null.
		if ("TitleExpression".equals(name) && Misc.emptyString((String)value))
			value = null;

		if ("FontIdentifer".equals(name)){
			FontHelper.writeFontToMetaData((AgoFontIdentifier)value, getMetaData());
			return true;
		}

		if(VALIDATION_ADD_NEW.equals(name)){
			AgMetaData child = getTypedMetaData("TextFieldValidations", true);
			// The new rule number is one past the largest numeric suffix after the first four
			// characters, and names that fail to parse count as 0. With Rule1, Rule4 and ExpRule1
			// present (ExpRule1's suffix ule1 fails to parse), Rule5 is added with an empty value.
			int c = child.getValueCount();
			int n = 0;
			for(int i = 0; i < c; i++){
				String nm = child.getName(i);
				int num = 0;
				try{
					num = Integer.parseInt(nm.substring("Rule".length()));
				}catch(Exception e){}
				if(num > n)
					n = num;
			}

			child.setValue("Rule" + (n + 1), "");
			// Invalidate the property meta data, so that the list updates, as the number
			//	of property pairs may have changed
			m_properties = null;
			return true;
		}
		
		if(name.startsWith(VALIDATION_PREFIX) && (value instanceof String)){
			AgMetaData child = getTypedMetaData("TextFieldValidations", true);
			String rule = name.substring(VALIDATION_PREFIX.length());
			// The delete marker string removes the rule and clears the cached property info; any
			// other string overwrites the rule.
			if("__Ag__[Delete]__".equals((String)value)){
				child.deleteProperty(rule);
				// Invalidate the property meta data, so that the list updates, as the number
				//	of property pairs may have changed
				m_properties = null;
			}else if(value != null)
				child.setValue(rule, (String)value);
			return true;
		}

		// Remaining names are offered to the Ordering collection helper. b[0] says it handled the
		// name, and b[1] says the property list must be rebuilt.
		boolean[] b = setPropertyCollection(name, value, ORDERBY_PREFIX, ORDERBY_ADD_NEW, "Ordering", "Clause");
		if(b[0]){
			if(b[1])
				m_properties = null;
			return true;
		}

		// Everything else is stored directly in the metadata, and its result is passed back.
		return getMetaData().setProperty(name, value);
	}

	public Object getPropertyNamedExpression(
		String name, 
	    AgMetaData meta, 
	    String metaType, 
	    String storagePrefix,
		String namePrefix, 
	    String defaultNamePrefix)
	{
		AgMetaData child = meta.getTypedMetaData(metaType, false);
		if( child == null)
			return "";
		// The prefix length is cut off without checking, so name must start with storagePrefix.
		String prop = name.substring(storagePrefix.length());
		String val = child.getStringValue(prop);
		// An empty name falls back to a default. With namePrefix Name and defaultNamePrefix Expr,
		// an empty Name2 reads as Expr2.
		if( Misc.emptyString(val) && prop.startsWith(namePrefix) )
			val = defaultNamePrefix + prop.substring(namePrefix.length());
		return val;
	}

	/**
	 * One static array is reused by every call on any instance and returned directly, so callers
	 * must read it before the next call.
	 */
	private static boolean[] m_propRet = new boolean[2];
	public boolean[] setPropertyNamedExpression(
		String name, 
	    Object value, 
	    AgMetaData meta, 
	    String metaType, String storagePrefix,
		String namePrefix, 
	    String valPrefix, 
	    String addNewProp, 
	    String defaultNamePrefix)
	{
		m_propRet[0] = false;
		m_propRet[1] = false;
		if( name.startsWith(storagePrefix) && (value instanceof String) ){
			AgMetaData child = meta.getTypedMetaData(metaType, true);
			String prop = name.substring(storagePrefix.length());
			// Deleting removes both the value entry and its paired name entry, for example Val3
			// and Name3, and reports a structural change.
			if("__Ag__[Delete]__".equals((String)value)){
				child.deleteProperty(prop);
				child.deleteProperty(namePrefix + prop.substring(valPrefix.length()));
				m_propRet[1] = true;
			}else{
				if( Misc.emptyString((String)value) )		//not "" - null->MData can't use
					value = null;
				child.setValue(prop, (String)value);
			}
			m_propRet[0] = true;
		}else if( addNewProp.equals(name) ){
			AgMetaData child = meta.getTypedMetaData(metaType, false);
			if( child == null )	//gotta add a child.
			{
				child = meta.addChild();
				child.setType(metaType);
			}
			
			//Okay, find the largest Rule number
			int c = child.getValueCount();
			int n = 0;
			for(int i = 0; i < c; i++){
				String nm = child.getName(i);
				if( nm.startsWith(valPrefix) )
				{
					int num = -1;
					try{
						num = Integer.parseInt(nm.substring(valPrefix.length()));
					}catch(Exception e){}
					if(num >= n)
						n = num + 1;
				}
			}

			child.setValue(valPrefix + n, "");
			child.setValue(namePrefix + n, defaultNamePrefix + (n+1));	//(Name) + NumberStarting at 1
			m_propRet[0] = true;
			m_propRet[1] = true;
		}
		return m_propRet;
	}
	
	public void updateControlState(PropertyEditor editor, Object cookie)
	{
	}
	
	public String getPropertyEditorTitle()
	{
		// The title defaults to getPrefix(), and the plural title reuses it.
		return getPrefix();
	}
	
	public String getPropertyEditorPluralTitle()
	{
		return getPropertyEditorTitle();
	}
	public String getPropertyEditorGenericTitle()
	{
		return null;
	}

	public Undoable getCustomUndoEvent(String propName, Object value, Vector propertyBags, PropertyEditorHelper helper)
	{
		// Only add-new and delete actions on the validation and ordering collections get a
		// collection undo event; every other change returns null.
		if(propName.equals("__AddNewValidation") || (propName.startsWith("Validation ") && "__Ag__[Delete]__".equals(value))){
			return new PropertyCollectionChange(this, getMetaData(), "TextFieldValidations", propName, value, helper);
		}
		
		if(propName.equals(ORDERBY_ADD_NEW) || (propName.startsWith(ORDERBY_PREFIX) && "__Ag__[Delete]__".equals(value))){
			return new PropertyCollectionChange(this, getMetaData(), "Ordering", propName, value, helper);
		}
		
		return null;
	}

	public static void setConnPoolPropertyList(AgMetaData pi, URL webbaseURL, boolean dataBasesOnly)
	{
		if (pi != null){
			AgMetaData list = pi.getFirstChild();
			if(list != null)
				list.remove();
			list = pi.addChild();
			list.setType("List");
			
			if (webbaseURL != null){
				try{
					// The admin server is reached with the protocol, host and port of the webbase
					// URL.
					AgiAdmServer admSrv = AgAdmin.getServer(webbaseURL.getProtocol(), webbaseURL.getHost(), webbaseURL.getPort());
					
					// flags is 3, or 7 when dataBasesOnly is false.
					int flags = 3;
					if(!dataBasesOnly)
						flags |= 4;
						
					Enumeration connPools = admSrv.getConnectionPools(flags);
					
					// A null enumeration returns with the newly added empty List in place.
					if(connPools == null)
						return;
					
					while(connPools.hasMoreElements()){
						// Each pool's name is both the shown text and the value. An exception ends
						// the listing without a message.
						AgiAdmConnectionPool cp = (AgiAdmConnectionPool)connPools.nextElement();
						AgMetaData node = list.addChild();
						node.setValue("Msg", cp.getName());
						node.setValue("Value", cp.getName());
					}
				}catch(Exception exx){}
			}
		}
	}

	public Image getImage()
	{
		return null;
	}

	public String toString()
	{
		// Both the display string and the callable name are getName().
		return getName();
	}

	public String getCallableName()
	{
		return getName();
	}

	public final Object[] updateExpression(GetNamedVar getNamedVar, String name, String expression, GetNamedVarUIArg arg)
		throws AgoException
	{
		// This overload passes -1 as the expression id and 1 as the last argument; the id overload
		// passes its id and 3.
		return ExprMetaUtil.updateExpression(getMetaData(), getNamedVar, -1, name, expression, arg, 1);
	}

	public final Object[] updateExpression(GetNamedVar getNamedVar, int expressionID, String name, String expression, GetNamedVarUIArg arg)
		throws AgoException
	{
		return ExprMetaUtil.updateExpression(getMetaData(), getNamedVar, expressionID, name, expression, arg, 3);
	}

	public void updateDataSetWhere(AgMetaData ds, String propName, Object parseArg)
		throws AgoException
	{
		AgMetaData meta = getMetaData();
		String where = meta.getStringValue(propName);
		// An empty or missing clause leaves ds untouched, including its Distinct value.
		if (where != null && where.length() > 0){
			TreeExpression whereExp;
			try{
				whereExp = ExpressionParser.fromString(where, this, 0, parseArg);
			}
			catch(Exception exx){
				// Any parse error is rethrown as an AgoException that carries the cause.
				throw new AgoException(exx, "Invalid 'Where clause'.");
			}

			ds.setValue("Expression", whereExp);
			ds.setValue("Distinct", meta.getBooleanValue("Distinct", false));
		}
	}

	public void updateDistinct(AgMetaData ds)
		throws AgoException
	{
		AgMetaData meta = getMetaData();
		
		ds.setValue("Distinct", meta.getBooleanValue("Distinct", false));
		boolean limit = meta.getBooleanValue("LimitReturnedRows", false);
		if( limit )
		{//assume that there must be a max value if the LimitReturnedRows is true
			// MaxClientRows is copied only when row limiting is on and the stored maximum is
			// positive, so a missing value (-1) or 0 sets nothing.
			int max = meta.getIntValue("MaxClientRows", -1);
			if( max > 0 )
				ds.setValue("MaxClientRows", max);
		}
	}
		
	public void updateDataSetOrderBy(AgMetaData ds, GetNamedVarUIArg parseArg) throws AgoException
	{
		AgMetaData ord = getTypedMetaData("Ordering", false);
		if(ord == null)
			return;
			
		// An Ordering child is added to ds even when the stored ordering has no entries.
		AgMetaData dsOrd = ds.addChild();
		dsOrd.setType("Ordering");
		int c = ord.getValueCount();
		for(int i = 0; i < c; i++){
			// Values must be strings, and the last word picks the direction. Price desc gives
			// Price with Desc, and a + b gives a + b with Asc. A single word such as Price has no
			// space, so OrderBy is stored as the empty string.
			String val = ((String)ord.getValue(i)).trim();
			String exp = val;
			String lastword = "";
			int index = val.lastIndexOf(' ');
			if(index != -1){
				lastword = val.substring(index + 1).trim();
				exp = val.substring(0, index);
				
					// Canonicize asc/desc; any other last word is part of the expression
				if(lastword.equalsIgnoreCase("ascending") || lastword.equalsIgnoreCase("asc"))
					lastword = "Asc";
				else if(lastword.equalsIgnoreCase("descending") || lastword.equalsIgnoreCase("desc"))
					lastword = "Desc";
				else{
					exp = exp + " " + lastword;	// It's all part of the expression
					lastword = "Asc";
				}
			}
			TreeExpression e;
			try{
				// Names are resolved through the argument's root, and an error message gives the
				// 1-based clause number.
				e = ExpressionParser.fromString(exp, parseArg.getRootGetNamedVarUI(), 0, parseArg);
		  	}
		  	catch(Exception exx){
				throw new AgoException(exx, "Error parsing OrderBy clause " + (i+1) + ": " + exp);
		  	}

			AgMetaData clause = dsOrd.addChild();
			clause.setValue("Expression", e);
			clause.setValue("OrderBy", lastword);
		}
	}

	public void setContainer(AgiDesignerContainer container)
	{
		m_container = container;
	}
	public AgiDesignerContainer getContainer()
	{
		return m_container;
	}

	public AgiDesignerContainer getTopLevelContainer()
	{
		// Without a container, this designer is the top only if it is itself a container;
		// otherwise the result is null.
		if (m_container == null){
			// Am I the container?
			if (this instanceof AgiDesignerContainer)
				return (AgiDesignerContainer)this;
			else
				return null;
		}

		AgiDesignerContainer c, top;
		c = top = m_container;
		// top trails c, so when getContainer returns null, top holds the outermost container.
		while (c != null) {top = c; c = top.getContainer();}
		return top;
	}

	// This is to allow form, etc. to provide a non-database context into the user expression tree.
	public Object[] getContainerAliases(AgMetaData topLevelDataset)
	{
		return null;
	}

	public void setupTableProperties(AgMetaData pi, int orderByID, int tableID, URL webbase)
	{
		AgMetaData epi = AgoDescFile.findMetaData(pi, tableID);
		// The table list is rebuilt first, so a default table can be picked from the same webbase
		// when _Table is unset.
		setTablePropertyList(epi, webbase);
		if(getProperty("_Table") == null)
			initTableProperty(webbase);		// On initialization, grab the first table in the list
		GetNamedVarUI topLevel = (GetNamedVarUI)getTopLevelContainer();
		// WhereClause gets a link-clause mode argument and the ordering rows get an
		// independent-mode one. Both are rooted at the top-level container, which must implement
		// GetNamedVarUI.
		GetNamedVarUIArg expArg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_LINK_CLAUSE, this, topLevel);
		setExpressionPropertyArg(pi, "WhereClause", topLevel, expArg);
		expArg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, this, topLevel);
		addMetaDataProperties(pi, orderByID, getTypedMetaData("Ordering", false), null, ORDERBY_PREFIX, "SemanticDataType", "OrderByExperssion", getExpressionPropertyArg(topLevel, expArg), "Add New Clause", ORDERBY_ADD_NEW);
	}

	public NamedVariable getNamedVarMain(NamedVariable v, String name, Object ob, AgMetaData topLevelDataset)
	{
		GetNamedVarUIArg arg = (GetNamedVarUIArg)ob;

		// The argument's mode picks the path. Each path returns v, with its column id updated when
		// a column is added.
		int colid = v.getColid();
		int type = arg.getMode();
		
		// Mode 7 with a negative id adds the column to the dataset named after the excluded
		// designer. If no such dataset exists, v is returned unchanged.
		if (type == 7 && colid < 0){
			AgiDesigner d = (AgiDesigner)arg.getExclude();
			String obname = d.getMetaData().getStringValue("Name");

			AgMetaData ds = topLevelDataset.findChild("DATASET", "Name", obname);
			if (ds != null){
	  			int id = addFieldToDataSet(ds, name);
	  			// Column ids for dataset fields are stored as -1-index, so index 0 becomes -1 and
	  			// index 2 becomes -3.
	  			v.setColid(-1-id);
  			}
  			
			return v;
  		}

		if (colid >= 65536)
			// Is a constant
			return v;

		if (type == 6 || type == 4 || type == 5)
			// These modes don't add columns to the dataset
			return v;

		// The field name is the part after the first dot, so Orders.Total adds Total; a name with
		// no dot is used whole. Ids -999999 and -999998 are left as they are.
		if (colid < 0 && colid != -999999 && colid != -999998){ // Must be a field reference
			int i = name.indexOf('.');
			String fieldRef = name.substring(i+1);
			int id = addFieldToDataSet(topLevelDataset, fieldRef);
			v.setColid(-1-id);
	  	}
	  	return v;
	}

	public boolean updateExpressionInDataset(String expname, String exp, int mode)
		throws AgoException
	{
		GetNamedVarUI root = (GetNamedVarUI)getTopLevelContainer();
		// Returns true only if the parsed expression references at least one field, seen as a
		// negative column id. A null result or a null reference list gives false.
		Object[] o = updateExpression(root, expname, exp, new GetNamedVarUIArg(mode, this, root));
		if (o == null) return false;
		ExprName[] refVars = (ExprName[])o[1];
		if (refVars == null) return false;

		for (int i = 0; i < refVars.length; i++){
			if (refVars[i].getColid() < 0)
				// Used a field
				return true;
		}
		return false;
	}

	public static void addMetaDataPropertyPair(AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData,
		String namePrefix, String typePrefix, String storagePrefix, String smallFormType,
		String addNewProp, String addNewText, int[] propertyColumnWidths)
	{
		// Without a small-form argument, the editor cells default to the argument X.
		addMetaDataPropertyPair(propertyInfo, categoryID, childMetaData,
			namePrefix, typePrefix, storagePrefix, smallFormType,
			addNewProp, addNewText, propertyColumnWidths, null, null);
	}

	public static void addMetaDataPropertyPair(AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData,
		String namePrefix, String typePrefix, String storagePrefix, String smallFormType,
		String addNewProp, String addNewText, int[] propertyColumnWidths,
		Object smallFormArg, String smallFormTitle)
	{
		AgMetaData epi = AgoDescFile.findMetaData(propertyInfo, categoryID);
		if(epi == null) return;

		//Remove all children of the cat that are neither header nodes nor marked DontDeleteMe
		AgMetaData sibling = null;
		AgMetaData child;
		for(;;){
			if(sibling == null)
				child = epi.getFirstChild();
			else
				child = sibling.getNextMetaData();
			if(child == null)
				break;
			// Works like the other builders, except that nodes marked DontDeleteMe survive along
			// with header bands.
			if(child.getBooleanValue("HeaderBand", false) || child.getBooleanValue("DontDeleteMe", false)){
				sibling = child;
				sibling.setValue("Visibility", true);
			}else
				child.remove();
		}

		//For each entry in the childMetaData, add a name cell as well as the edit cell
		if(childMetaData != null){
			// If childMetaData has a sub-node, entries whose name also has a value in it are
			// constants. Their name shows as a label, and the editor cell gets the read-only
			// argument R.
			AgMetaData subMeta = childMetaData.findChild(null, null, null);
			boolean hasConstants = subMeta != null;
			int c = childMetaData.getValueCount();
			for(int i = 0; i < c; i++){
				String nameProp = childMetaData.getName(i);
				if(nameProp.startsWith(namePrefix)){
					String typeProp = typePrefix + nameProp.substring(namePrefix.length());
					boolean isVariable = true;
					if (hasConstants){
						isVariable = subMeta.getStringValue(nameProp, null) == null;
					}

					// Add the band for each one.
					AgMetaData b = epi.addChild();
					b.setType("BAND");
					AgMetaData m = b.addChild();
					m.setType("Property");
					m.setValue("Storage", storagePrefix + nameProp);
					if (isVariable)
						m.setValue("JavaClass", "String");
					else
						m.setValue("SemanticDataType", "Label");
					m.setValue("Layout", "FullWidth");
					// propertyColumnWidths must hold at least two widths: [0] for the name cell
					// and [1] for the editor.
					m.setValue("Width", propertyColumnWidths[0]);
					m.setValue("Margin", 3);
					m = b.addChild();
					m.setType("Property");
					m.setValue("Storage", storagePrefix + typeProp);
					m.setValue("SemanticDataType", smallFormType);
					m.setValue("Layout", "FullWidth");
					m.setValue("Width", propertyColumnWidths[1]);
					if(isVariable){
						if (smallFormArg == null) {
							m.setValue("Argument", "X");
						}else{
							m.setValue("Argument", smallFormArg);
							m.setValue("Property", smallFormTitle);
						}
					}else
						m.setValue("Argument", "R");	//Read-only
				}
			}
		}
		
		// If the metadata doesn't exist or it's empty, hide the first
		//	header band.
		if(childMetaData == null || childMetaData.getValueCount() == 0){
			// Only the first header band is hidden when the list is empty; other kept nodes stay
			// visible.
			child = epi.getFirstChild();
			while (child != null){
				if (child.getBooleanValue("HeaderBand", false)){
					child.setValue("Visibility", false);
					break;
				}
				child = child.getNextMetaData();
			}
		}

		//Finally, add in the "add new" link node for the cat
		AgMetaData b = epi.addChild();
		b.setType("BAND");
		AgMetaData m = b.addChild();
		m.setType("Property");
		m.setValue("Layout", "RightPane");
		m.setValue("Storage", addNewProp);
		m.setValue("Msg", addNewText);
		m.setValue("SemanticDataType", "Form");
		m.setValue("FormClass", "com.syrorio.rt.inspector.AgfLinkButton");
	}

	public static void addMetaDataPropertyLabel(AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData,
		String storagePrefix, String namePrefix, String dialogType, String addNewProp, String addNewText)
	{
		AgMetaData epi = AgoDescFile.findMetaData(propertyInfo, categoryID);
		if(epi == null) return;

		//Remove all children of the cat that are not header nodes
		AgMetaData sibling = null;
		AgMetaData child;
		for(;;){
			if(sibling == null)
				child = epi.getFirstChild();
			else
				child = sibling.getNextMetaData();
			if(child == null)
				break;
			if(child.getBooleanValue("HeaderBand", false)){
				sibling = child;
				sibling.setValue("Visibility", true);
			}else
				child.remove();
		}

		//For each entry in the childMetaData, add a label
		if(childMetaData != null){
			int c = childMetaData.getValueCount();
			for(int i = 0; i < c; i++){
				String nameProp = childMetaData.getName(i);
				if(nameProp.startsWith(namePrefix)){
					// Add the band for each one.
					AgMetaData b = epi.addChild();
					b.setType("BAND");
					// Each entry becomes one thin band that shows its value as a label.
					b.setValue("Size", "Thin");
					AgMetaData m = b.addChild();
					m.setType("Property");
					m.setValue("Msg", childMetaData.getStringValue(nameProp));
					m.setValue("SemanticDataType", "Label");
					m.setValue("Layout", "RightPane");
				}
			}
		}
		
		// If the metadata doesn't exist or it's empty, set the visibility
		//	of the first child to false.
		if(childMetaData == null || childMetaData.getValueCount() == 0){
			child = epi.getFirstChild();
			if(child != null)
				child.setValue("Visibility", false);
		}

		//Finally, add in the "add new" link node for the cat
		AgMetaData b = epi.addChild();
		b.setType("BAND");
		AgMetaData m = b.addChild();
		m.setType("Property");
		m.setValue("Layout", "RightPane");
		m.setValue("Storage", addNewProp);
		m.setValue("Msg", addNewText);
		m.setValue("Title", addNewText);
		m.setValue("SemanticDataType", "LinkPopup");
		m.setValue("DialogClass", dialogType);
	}

	public boolean updateDataSetReference(
		AgMetaData ds, String defaultEntity, String referenceURL, String referenceTable, AgMetaData origMeta)
		throws AgoException
	{
		// parentDSNeeded is never set to true below, so every return gives false.
		boolean parentDSNeeded = false;
		AgMetaData meta = getMetaData();
		AgMetaData ur;
		try{
			// The URL is split, and pieces 0, 1 and 2 become Host, Webbase and URL. The
			// URL_Reference node is added beside ds under ds's parent.
			URL url = new URL(referenceURL);
			String[] pieces = AgoURLHelper.splitWebbaseURL(url);
			ur = ((AgMetaData)ds.getParent()).addChild();
			ur.setType("URL_Reference");
			ur.setProperty("URL", pieces[2]);
			ur.setProperty("Name", meta.getStringValue("Name"));

			// Only set the host & webbase for absolute form URLs
			String parentRelativeURL = meta.getStringValue("URL");
			// The host and webbase are copied only when the form URL has a colon or starts with a
			// slash; a relative URL resolves against the parent. An empty URL string is treated as
			// relative.
			if (parentRelativeURL != null && (parentRelativeURL.indexOf(':') != -1 || parentRelativeURL.startsWith("/"))){
				ur.setProperty("Host", pieces[0]);
				ur.setProperty("Webbase", pieces[1]);
			}
			// Otherwise URL is relative to the parent
			
			// Copy the table references of the original dataset.
			AgMetaData origDS = origMeta.findChild("DATASET", null, null, false);
			// The TableRefs of the first DATASET in origMeta are carried over when present.
			if (origDS != null){
				String[] tr = origDS.getStringArrayValue("TableRefs");
				if (tr != null)
					ur.setProperty("TableRefs", tr);
			}
		}
		catch (MalformedURLException exx){
			// A malformed URL adds nothing and returns false.
			return parentDSNeeded;
		}

		if (referenceTable == null)
			return false;

		String link = meta.getStringValue("Expression", null);

		AgMetaData eds = ur.addChild();
		eds.setType("DATASET");
		eds.setProperty("_Table", referenceTable);
		boolean autoQuery = meta.getBooleanValue("AutomaticQuery", true);
		// The nested dataset skips its initial query when automatic query is off or when a link
		// expression is set.
		if (!autoQuery || !Misc.emptyString(link))
			eds.setValue("NoInitialQuery", true);

		if (Misc.emptyString(link))
			return parentDSNeeded;
		
		// The helper applies the link clause first, and then the columns of the nested dataset are
		// marked as real results.
		AgoDesignerHelper.updateDataSetLinkClause(this, ds, meta, referenceTable, link, eds);

		// Mark all columns of this dataset as non-intermediate results.
		AgMetaData c = eds.getFirstChild();
		int count = 0, removed = 0;
		// Every COLUMN child of the nested dataset has IntermediateResult set to false.
		while (c != null){
  			if ( "COLUMN".equals(c.getType()) ) {
				c.getStringValue("Name");
				count++;
				c.setValue("IntermediateResult", false);
	  		}
	  		c = c.getNextMetaData();
	  	}

		return parentDSNeeded;
	}

	protected String guessLinkClause(Table formTable, String tableAlias, Table refTable)
	{
		Enumeration rels;
		try{
			// Any failure while reading relationships, or an empty set, gives null.
			rels = refTable.getRelationships();
			if (rels == null || !rels.hasMoreElements()) return null;
		}
		catch (Exception exx)
		{ return null;}
		
		while (rels.hasMoreElements()){
			Relationship r = (Relationship)rels.nextElement();
			// The first relationship that joins the two tables, in either direction, is used alone
			// to build the clause.
			if (r.getTable1() == refTable && r.getTable2() == formTable || r.getTable1() == formTable && r.getTable2() ==  refTable){
				Vector v = new Vector();
				v.addElement(r);
				return buildLinkClause(r.getSourceTable(refTable), tableAlias, v, refTable); 
			}
		}
		return null;				
	}

	protected String buildLinkClause(Table sourceTable, String sourceAlias, Vector relationships, Table destTable)
	{
		String formTable = sourceTable.getName();
		// When both ends are the same table, the alias stands for the source so the two sides can
		// be told apart.
		if (formTable.equals(destTable.getName()))
			formTable = sourceAlias;

		String relString = formTable;
		// All relationships but the last extend the path by name, and the last one supplies the
		// field pairs. With source Orders, one relationship and the pair CustID and F, the result
		// is Orders.CustID = F's getFullName().
		for (int i = 0; i < relationships.size()-1; i++){
			Relationship r = (Relationship)relationships.elementAt(i);
			relString = relString + "." + r.getName();
		}

		Relationship last = (Relationship)relationships.lastElement();
		Field[] left = last.getOtherFields(destTable);
		Field[] right = last.getThisFields(destTable);

		Assert.isTrue(left.length == right.length, "Relationship has mismatched number of fields.");

		String linkClause = null;

		// Several field pairs are joined with and; an empty field array gives null.
		for (int i = 0; i < left.length; i++){
			String clause = relString + "." + left[i].getName() + " = " + right[i].getFullName();
			if (linkClause == null)
				linkClause = clause;
			else
				linkClause = linkClause + " and " + clause;
		}
		
		return linkClause;
	}

	public static boolean isBoundValue(AgiDesignerContainer c, String value) throws AgoException
	{
		// See if first part of data binding is a databound rowset or inspector
		int i = value.indexOf('.');
		// A value without a dot cannot name a control, so it is not bound.
		if (i == -1) return false;
		
		String rowSetName = value.substring(0, i);
		String bandName, column;
		
		Vector v = new Vector();
		Object o;
		// Collects every designer under c. Only those that describe rowsets are checked, and they
		// are matched by rowset name.
		c.getAllDesigners(v, true);
		AgiBandDescriptor band;
		Enumeration e = v.elements();
		while (e.hasMoreElements()){
			if (!((o = e.nextElement()) instanceof AgiRowSetDescriptor)) continue;
			AgiRowSetDescriptor m = (AgiRowSetDescriptor)o;
			if (!rowSetName.equals(m.getRowSetName())) continue;
			Enumeration bands = m.getBandDescriptors();
			if (bands == null || !bands.hasMoreElements()) continue;
			String rest = value.substring(i+1);
			int ii = rest.indexOf('.');
			band = null;
			// rs.band.col selects the named band, and rs.col uses the first band. For Grid1.Price,
			// the column Price is looked up in the first band of Grid1.
			if (ii != -1){
				bandName = rest.substring(0, ii);
				column = rest.substring(ii+1);
				while (bands.hasMoreElements()){
					band = (AgiBandDescriptor)bands.nextElement();
					if (bandName.equals(band.getBandName())){
						break;
					}
					band = null;
				}
			}
			else{
				band = (AgiBandDescriptor)bands.nextElement();
				column = rest;
			}

			// If no band matches, the search goes on to other rowsets with the same name.
			if (band == null) continue;

			int n = band.getColumnCount();
			for (int j = 0; j < n; j++){
				if (column.equals(band.getColumnName(j)))
					return true;
			}
			// A matched band that lacks the column throws, rather than falling back to field
			// binding.
			throw new AgoException(new StringBuffer("Column ").append(column).append(" not found on control ").append(rowSetName).toString());
		}
		
		return false;
  	}

	protected int getDSOColumnCount(AgMetaData resultSet)
	{
		// Columns are the properties whose names start with Name, so counting those gives the
		// column count.
		int count = 0;
		int n = resultSet.getValueCount();
		for (int i = 0; i < n; i++){
			String name = resultSet.getName(i);
			if (!name.startsWith("Name"))
				continue;
			else
				count++;
		}
		return count;
  	}

	protected String getDSOColumnName(AgMetaData resultSet, int index)
	{
		int count = 0;
		int n = resultSet.getValueCount();
		for (int i = 0; i < n; i++){
			String name = resultSet.getName(i);
			if (!name.startsWith("Name"))
				continue;
			else{
				// index is zero-based among the Name properties, in stored order; an index past
				// the end gives null.
				if (index == count)
					return resultSet.getStringValue(name, null);
				count++;
			}
		}
		return null;
	}

	protected char getDSOColumnType(AgMetaData resultSet, int index)
	{
		int count = 0;
		int n = resultSet.getValueCount();
		for (int i = 0; i < n; i++){
			String name = resultSet.getName(i);
			if (!name.startsWith("Name"))
				continue;
			else{
				if (index == count){
					// The type is stored under Type plus the same suffix, so Name2 pairs with
					// Type2, and its first character is returned. A missing or empty type, or an
					// index past the end, yields 'o'.
					String tname = new StringBuffer("Type").append(name.substring("Name".length())).toString();
					String type = resultSet.getStringValue(tname, null);
					if (type == null || type.length() < 1) return 'o';
					return type.charAt(0);
				}
				count++;
			}
		}
		return 'o';
	}

  	/**
  	 * The property-name prefix and add-new key of the ordering collection, shared by getProperty,
  	 * setProperty and the undo event.
  	 */
  	public static final String ORDERBY_PREFIX = "__OrderByClause";
	public static final String ORDERBY_ADD_NEW = "__AddNewOrderByClause";

	/**
	 * The same pair of keys for the validation collection kept in TextFieldValidations.
	 */
	protected static final String VALIDATION_PREFIX = "Validation ";
	protected static final String VALIDATION_ADD_NEW = "__AddNewValidation";

	protected AgMetaData m_meta;		// Metadata object for this object.
	protected AgiCodeGen m_codegen;		// The code generator object for this object.
	/**
	 * Cached property info; null means it must be fetched again from the code generator.
	 */
	protected AgMetaData m_properties;	// property info metadata.

	/**
	 * The enclosing container, which is null for a top-level designer. It supplies the parent code
	 * generator and the path to the top-level container.
	 */
	protected AgiDesignerContainer m_container;
}
