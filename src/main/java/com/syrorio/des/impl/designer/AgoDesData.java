/*
 * Base for designers that describe a row set. Its columns are either named expressions stored
 * under an Expressions child of the meta data or, when DataSourceType is true, the columns of a
 * business object result set read through a DsoDescriptor. updateMetaData derives HasDataSet and
 * ColumnName, and createChildDataSet and updateDataSet then use HasDataSet and the expressions to
 * fill data set meta data. The row-set and band descriptor methods expose the same columns, which
 * are also cached as named-variable children. setProperty drops those caches when the properties
 * they depend on change.
 */
package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.codegen.AgiScriptable;
import com.syrorio.rt.inspector.PropertyCollectionChange;
import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.inspector.PropertyEditorHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiRowSetDescriptor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.Undoable;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.TreeExpression;

import java.awt.Image;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public abstract class AgoDesData extends AgoDesigner
    implements AgiRowSetDescriptor, AgiBandDescriptor, AgiScriptable {

    /**
     * Built lazily by setupNamedVarInfo with one entry per column; null means not built yet.
     * setProperty resets it whenever the column list or this designer's name may have changed.
     */
    private NamedVarUI[] m_namedVarChildren;
    /**
     * Created on first use by getBusObjResultSet from DataSourceName. It is discarded when
     * DataSourceName changes, so the next lookup uses the new source.
     */
    private DsoDescriptor m_dso;

    /**
     * Expression entries are stored as Column<n> with matching ColName<n> names. ColName does not
     * start with Column, so scans keyed on this prefix see only the values, e.g. Column3 but not
     * ColName3.
     */
    private static final String EXPR_VAL_PREFIX  = "Column";   // Prefix of the expression values
    private static final String EXPR_NAME_PREFIX = "ColName";  // The names of the expressions
    /**
     * This is the same text as the value prefix, so an unnamed Column3 is shown as Column3.
     */
    private static final String DEFAULT_NAME_PREFIX = "Column";  // Prefix of the default expression names

    private static final String STORAGE_PREFIX    = "__Storage";
    private static final String ADD_NEW_PROP    = "__AddNewProperty";

    protected abstract int getIdentifier();

    protected abstract int getOrderByPropertyID();
    protected abstract int getTablePropertyID();
    protected abstract int getExpressionsPropertyID();
    protected abstract URL getWebbaseURL();

    public void updateMetaData() throws AgoException {
        super.updateMetaData();

        AgMetaData meta = getMetaData();
        //  has a dataset if not a business object & theres a table
        boolean busObj = meta.getBooleanValue("DataSourceType", false);
        String table = meta.getStringValue("_Table");

        // HasDataSet is true only for a non-business-object designer with a non-empty _Table. A
        // business object always gets false, whatever its table.
        if ((busObj == false) && (StringMisc.isEmpty(table) == false))
            meta.setValue("HasDataSet", Boolean.TRUE);
        else
            meta.setValue("HasDataSet", Boolean.FALSE);

        // Update column names
        meta.deleteProperty("ColumnName");
        // ColumnName is always removed first so a stale list does not survive a switch away from a
        // business object. The && runs getBusObjResultSet before m_dso is read, which creates
        // m_dso if needed.
        if (busObj && getBusObjResultSet()!=null) {
            int count = m_dso.getColumnCount();
            String[] cols = new String[count];
            for (int i=0; i<count; i++)
                cols[i] = m_dso.getColumnName(i);

            meta.setValue("ColumnName", cols);
        }
    }

    /**
     * Returns UPDATE_PARENT_DATASET (2) alone when updateMetaData left HasDataSet false. Otherwise
     * it adds a child data set named after this designer over _Table and returns 1 | 2 = 3.
     */
    public int createChildDataSet(AgMetaData dsParent, String defaultEntity) throws AgoException {
        AgMetaData meta = getMetaData();
        if (meta.getBooleanValue("HasDataSet", false) == false)
            return UPDATE_PARENT_DATASET;

        String myName = meta.getStringValue("Name");
        String table = meta.getStringValue("_Table");
        addDataSet(dsParent, table, myName, false);
        return ADDED_CHILD_DATASET | UPDATE_PARENT_DATASET;
    }
    /**
     * Acts only on the data set whose Name equals this designer's Name; any other data set just
     * gets the superclass result. For the matching one it suppresses the initial query and
     * registers each stored expression with the top-level container. It then applies the distinct,
     * order-by and link clause settings.
     */
    public boolean updateDataSet(AgMetaData ds, String defaultEntity) throws AgoException  {
        boolean b = super.updateDataSet(ds, defaultEntity);
        String dsName = ds.getStringValue("Name");
        AgMetaData meta = getMetaData();
        String myName = meta.getStringValue("Name");

        if ((dsName != null) && (dsName.equals(myName))) {
            ds.setValue("NoInitialQuery", true);

            // The top-level container must implement GetNamedVarUI, or this cast throws
            // ClassCastException.
            GetNamedVarUI topLevel = (GetNamedVarUI) getTopLevelContainer();
            GetNamedVarUIArg arg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, this, topLevel);
            AgMetaData exps = meta.findChild("Expressions", null, null);
            if (exps != null) {
                // An Expressions child, even an empty one, makes the result true.
                b = true;
                int c = exps.getValueCount();
                for (int i = 0; i < c; i++) {
                    String expProp = exps.getName(i);
                    if (expProp.startsWith(EXPR_VAL_PREFIX)) {
                        // For Column3, expNum is "3" and the name is read from ColName3, falling
                        // back to Column3 when absent.
                        String expNum = expProp.substring(EXPR_VAL_PREFIX.length());
                        String nameProp = EXPR_NAME_PREFIX + expNum;
                        String exp = exps.getStringValue(expProp);
                        String name = exps.getStringValue(nameProp);
                        if (name == null)
                            name = DEFAULT_NAME_PREFIX + expNum;
                        updateExpression(topLevel, name, exp, arg);
                    }
                }
            }

            updateDistinct(ds);
            updateDataSetOrderBy(ds, arg);

            AgoDesignerHelper.updateDataSetLinkClause(this, ds, meta);
        }
        return b;
    }

    /**
     * Get a custom, data property. This method understands getting expressions
     * by name.
     */
    public Object getProperty(String name) {
        // Names starting with __Storage address one named expression in the Expressions child
        // rather than a plain property.
        if (name.startsWith(STORAGE_PREFIX))
            return getPropertyNamedExpression(name, getMetaData(), "Expressions", STORAGE_PREFIX, EXPR_NAME_PREFIX, EXPR_VAL_PREFIX);
        else if (name.equals("DataSourceType"))
            return Misc.getBoolean(getMetaData().getBooleanValue("DataSourceType", false));
        else
            return super.getProperty(name);
    }

    /**
     * Set a custom data property. This method understands setting expressions
     * by name.
     */
    public boolean setProperty(String name, Object value) {

        getMetaData();
        // A set first flag means the call was a named-expression edit; it is finished here and
        // never reaches the superclass. A set second flag marks a change to the set of
        // expressions, which clears m_properties and the cached column variables.
        boolean[] ret = setPropertyNamedExpression(name, value, getMetaData(), "Expressions",
            STORAGE_PREFIX, EXPR_NAME_PREFIX, EXPR_VAL_PREFIX,
            ADD_NEW_PROP, EXPR_VAL_PREFIX);
        if (ret[0]) {
            if (ret[1]) {
                m_properties = null;
                m_namedVarChildren = null;
            }
            return true;
        }
        // A _Table change that confirmTableChange rejects is refused, and the value is not passed
        // on to the superclass.
        if (name.equals("_Table") && (value instanceof String) && (confirmTableChange((String)value) == false))
            return false;
        // Switching between expressions and a business object changes both the property layout and
        // the columns, so both caches are cleared.
        if ("DataSourceType".equals(name)) {
            m_properties = null;
            m_namedVarChildren = null;
        }
        if ("DataSourceName".equals(name)) {
            m_dso = null;
            m_namedVarChildren = null;
        }
        // Column variable names are built as <Name>.<column>, so renaming invalidates them.
        if ("Name".equals(name)) {
            m_namedVarChildren = null;
        }

        return super.setProperty(name, value);
    }

    public AgMetaData getPropertyMetaData() throws AgoException {
        AgMetaData pi = super.getPropertyMetaData();
        setupTableProperties(pi, getOrderByPropertyID(), getTablePropertyID(), getWebbaseURL());

        GetNamedVarUI root = (GetNamedVarUI) getTopLevelContainer();
        GetNamedVarUIArg arg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, this, root);
        AgMetaData childMetaData = getTypedMetaData("Expressions", false);

        addMetaDataPropertiesNamedExpression(pi, getExpressionsPropertyID(), childMetaData,
            EXPR_VAL_PREFIX, EXPR_NAME_PREFIX, STORAGE_PREFIX, getExpressionPropertyArg(root, arg),
            ADD_NEW_PROP, DesImplResources.getString(DesImplResources.STR_ADD_NEW_EXP),
            DesImplResources.getString(DesImplResources.STR_COLUMN_EXP));
        setDataSourcePropVisibility(pi, getOrderByPropertyID(), getExpressionsPropertyID());

        return pi;
    }

    /**
     * Update the control state.
     * @param editor a property editor.
     * @param cookie an object indicating the correct property row to update.
     */
    public void updateControlState(PropertyEditor editor, Object cookie) {
        super.updateControlState(editor, cookie);
        AgMetaData meta = getMetaData();
        // MaxClientRows can be edited only while LimitReturnedRows is true; a missing value counts
        // as false.
        editor.enableControl(cookie, "MaxClientRows", meta.getBooleanValue("LimitReturnedRows", false));
    }

    public Undoable getCustomUndoEvent(String propName, Object value, Vector propertyBags, PropertyEditorHelper helper) {
        // Adding an expression, or setting a storage property to the delete marker string, is
        // recorded as a PropertyCollectionChange on the Expressions child. Every other edit uses
        // the superclass undo.
        if (propName.equals(ADD_NEW_PROP) || (propName.startsWith(STORAGE_PREFIX) && "__Ag__[Delete]__".equals(value)))
            return new PropertyCollectionChange(this, getMetaData(), "Expressions", propName, value, helper);
        else
            return super.getCustomUndoEvent(propName, value, propertyBags, helper);
    }

    // AgiRowSetDescriptor
    public String getRowSetName() {
        return getName();
    }
    public Image getRowSetImage() {
        return null;
    }
    /**
     * The row set has a single band, which is this designer itself.
     */
    public Enumeration getBandDescriptors() {
        Vector v = new Vector();
        v.addElement(this);
        return v.elements();
    }

    // AgiBandDescriptor
    public String getBandName() {
        return null;
    }
    public String getPrimaryTableName() {
        return null;
    }
     /**
      * For expressions, counts the child entries whose names start with Column; a missing
      * Expressions child gives 0. For a business object, the count comes from the result set, or 0
      * when none is available.
      */
     public int getColumnCount() {
        // if bus obj, need to get the column count from the meta data from dso descriptor
        AgMetaData m = getMetaData();
        boolean busObj = m.getBooleanValue("DataSourceType", false);
        if (busObj == false) {
            AgMetaData childMetaData = getTypedMetaData("Expressions", false);
            String valPrefix = EXPR_VAL_PREFIX;
            String namePrefix = EXPR_NAME_PREFIX;

            if (childMetaData == null)
                return 0;

            int c = childMetaData.getValueCount();
            int count = 0;
            for (int i = 0; i < c; i++) {
                String expValProp = childMetaData.getName(i);
                if (expValProp.startsWith(valPrefix))
                    count++;
            }
            return count;
        } else {
            AgMetaData resultSet = getBusObjResultSet();
            if (resultSet==null) return 0;
            return getDSOColumnCount(resultSet);
        }
    }
    /**
     * Finds the index-th Column entry in stored order and returns the value under its ColName key,
     * or Column<n> when that value is empty. With entries Column1 and Column4, index 1 yields the
     * ColName4 value or else Column4. An index past the last column gives null.
     */
    public String getColumnName(int index) {
        // if bus obj, need to get the column name from the meta data from dso descriptor
        AgMetaData m = getMetaData();
        boolean busObj = m.getBooleanValue("DataSourceType", false);
        if (busObj == false) {
            AgMetaData childMetaData = getTypedMetaData("Expressions", false);
            String valPrefix = EXPR_VAL_PREFIX;
            String namePrefix = EXPR_NAME_PREFIX;
            String defaultNamePrefix = DEFAULT_NAME_PREFIX;

            int c = childMetaData.getValueCount();
            int count = 0;
            for (int i = 0; i < c; i++) {
                String expValProp = childMetaData.getName(i);
                if (expValProp.startsWith(valPrefix)) {
                    if (count == index) {
                        String expNameProp = namePrefix + expValProp.substring(valPrefix.length());
                        String val = childMetaData.getStringValue(expNameProp);
                        if (Misc.emptyString(val))
                            val = defaultNamePrefix + expNameProp.substring(namePrefix.length());
                        return val;
                    }
                    count++;
                }
            }
        } else {
            AgMetaData resultSet = getBusObjResultSet();
            if (resultSet==null) return null;
            return getDSOColumnName(resultSet, index);
        }

        return null;
    }
    /**
     * Parses the index-th expression against the top-level container and returns its expression
     * type. A parse failure, an index past the end or a missing business object result set all
     * give 'o'.
     */
    public char getColumnType(int index) {
        // if bus obj, need to get the column type from the meta data from dso descriptor
        AgMetaData m = getMetaData();
        boolean busObj = m.getBooleanValue("DataSourceType", false);
        if (busObj == false) {
            AgMetaData childMetaData = getTypedMetaData("Expressions", false);
            String valPrefix = EXPR_VAL_PREFIX;

            int c = childMetaData.getValueCount();
            int count = 0;
            for (int i = 0; i < c; i++) {
                String expValProp = childMetaData.getName(i);
                if (expValProp.startsWith(valPrefix)) {
                    if (count == index) {
                        String exp = childMetaData.getStringValue(expValProp);
                        GetNamedVarUIArg arg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, this, (GetNamedVarUI) getTopLevelContainer());
                        try {
                            TreeExpression e = ExpressionParser.fromString(exp, (GetNamedVar) getTopLevelContainer(), 0, arg);
                            return e.getExpressionType();
                        } catch (Exception e) {
                            System.out.println("Expression \"" + exp + "\" is invalid.");
                            return 'o';
                        }
                    }
                    count++;
                }
            }
        } else {
            AgMetaData resultSet = getBusObjResultSet();
            if (resultSet==null) return 'o';
            return getDSOColumnType(resultSet, index);
        }

        return 'o';
    }
    public boolean canQueryColumn(int columnIndex) {
        return true;
    }

    /**
     * Returns null when there are no columns, so the designer appears as a named variable only
     * when it can offer column children.
     */
    public String getNamedVarName(GetNamedVarUIArg arg) {
        if (setupNamedVarInfo() == false)
            return null;
        return getName();
    }

    public boolean allowsNamedVarChildren(GetNamedVarUIArg arg) {
        return setupNamedVarInfo();
    }

    public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg) {
        if (setupNamedVarInfo() == false)
            return null;
        return m_namedVarChildren;
    }

    /**
     * Builds the column variables once and caches them. With zero columns it returns false and
     * leaves the cache null, so later calls try again.
     */
    private boolean setupNamedVarInfo() {
        if (m_namedVarChildren != null)
            return true;

        int count = getColumnCount();
        if (count == 0)
            return false;

        m_namedVarChildren = new NamedVarUI[count];
        int idBase = getIdentifier();
        String nameBase = getName();

        for (int i = 0; i < count; i++) {
            String cname = getColumnName(i);
            char type = getColumnType(i);
            // Column i gets the id idBase + ((i + 1) << 16): with idBase 5, column 0 gets 65541
            // and column 2 gets 196613. A designer named Grid1 with column Column2 gets the
            // variable Grid1.Column2.
            NamedVariable v = NamedVariable.fromData(nameBase + "." + cname,
                type, idBase + ((i + 1) << 16), null, null, 0, null);

            NamedVarUI col = new NamedVarUI(v, this, DesImplResources.getImage(DesImplResources.ColumnName), cname);
            m_namedVarChildren[i] = col;
        }

        return true;
    }

    /*
     * Retrieves the active Business Object Result Metadata (if any). This should only be called
     * when the DataSourceType Property is 'dataSource' and when the dataSourceName property has a value.
     */

    private AgMetaData getBusObjResultSet() {
         // The descriptor is reused until setProperty clears it, but every call still asks it for
         // the result set.
         if (m_dso==null) {
            String dsoName = getMetaData().getStringValue("DataSourceName");
            m_dso = new DsoDescriptor(getWebbaseURL(), dsoName);
        }
        return m_dso.getBusObjResultSet();
    }

    /**
     * See if this designer is valid, and able to be used.
     */
    public boolean checkValid() {

        // a business object is always valid
        AgMetaData meta = getMetaData();
        // A business object passes without further checks, as does a designer whose HasDataSet is
        // explicitly false. HasDataSet defaults to true here, so a designer that updateMetaData
        // has not yet marked must have an Expressions child.
        boolean busObj = meta.getBooleanValue("DataSourceType", false);
        if (busObj)
            return true;

        if (meta.getBooleanValue("HasDataSet", true) == false)
            return true;   // no dataset

        AgMetaData exps = meta.findChild("Expressions", null, null);
        if (exps == null)
            return false;
        return true;
    }

}   // End Of AgoDesData
