/*
 * Base for list designers whose choices come either from a fixed Choices/DataValues list or, when
 * ChoicesSource is true, from a query over _Table. ChoicesSource decides which property rows are
 * visible and what value type is reported. setProperty resets the cached property data and the
 * cached value type when ChoicesSource or ValueExpression change.
 */
package com.syrorio.des.impl.designer;

import com.syrorio.rt.inspector.PropertyEditor;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.TreeExpression;

import java.net.URL;
import java.util.Enumeration;

public abstract class AgoDesList extends AgoDesigner {

    protected abstract int getOrderByPropertyID();
    protected abstract int getTablePropertyID();
    protected abstract int getExpressionsPropertyID();
    protected abstract int getAutoQueryID();
    protected abstract URL getWebbaseURL();

    /**
     * New lists start with automatic query on and distinct off.
     */
    public void init(Object ref) throws Exception
    {
        super.init(ref);
        AgMetaData meta = getMetaData();
        meta.setValue("AutomaticQuery", true);
        meta.setValue("Distinct", false);
    }

    /**
     * Defaults are written only for keys absent from loaded meta data, so stored values, including
     * false, are kept.
     */
    public void initFromMetaData(AgMetaData meta, Object referenceObject) throws Exception
    {
        super.initFromMetaData(meta, referenceObject);
        if (meta.getObjectValue("AutomaticQuery") == null) meta.setValue("AutomaticQuery", true);
        if (meta.getObjectValue("Distinct") == null) meta.setValue("Distinct", false);
    }

    public Object getProperty(String name) {
        Object result = super.getProperty(name);
        // An unset ChoicesSource reads as Misc.ZERO rather than null.
        if ("ChoicesSource".equals(name) && result == null) result = Misc.ZERO;
        return result;
    }

    public boolean setProperty(String name, Object value) {
        // ChoicesSource changes which rows setupListChoicesProperties shows, so m_properties is
        // cleared. A new ValueExpression invalidates the type cached in m_valueType.
        if ("ChoicesSource".equals(name))
            m_properties = null;
        else if ("ValueExpression".equals(name))
            m_valueType = -1;

        return super.setProperty(name, value);
    }

    public AgMetaData getPropertyMetaData() throws AgoException {
        AgMetaData pi = super.getPropertyMetaData();
        setupListChoicesProperties(pi, getOrderByPropertyID(), getAutoQueryID(), getTablePropertyID(), getWebbaseURL());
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
        editor.enableControl(cookie, "MaxClientRows", meta.getBooleanValue("LimitReturnedRows", false));
    }

    /**
     * Fixed lists always report 'S'. Data-source lists parse ValueExpression, or Expression when
     * it is blank, only once, and keep the result until ValueExpression is set again.
     */
    public char getValueType() {
        boolean dataSource = getMetaData().getBooleanValue("ChoicesSource", false);
        if (dataSource == false)
            return 'S';
        if (m_valueType != -1)
            return (char)m_valueType;
        m_valueType = getExpressionType("ValueExpression", "Expression", 7);
        return (char)m_valueType;
    }

    /**
     * Returns 2 alone when HasDataSet is false. Otherwise it adds a child data set named after
     * this list over _Table and returns 3.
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

    public void updateMetaData() throws AgoException {
        super.updateMetaData();
        AgMetaData meta = getMetaData();
        AgoDesignerHelper.markListForDataSet(meta);
    }

    public boolean updateDataSet(AgMetaData ds, String defaultEntity) throws AgoException  {
        boolean needed =super.updateDataSet(ds, defaultEntity);
        AgMetaData meta = getMetaData();
        String myName = meta.getStringValue("Name");
        String dsName = ds.getStringValue("Name");
        // Only the data set named after this list is updated, and that update forces the result to
        // true.
        if ((dsName != null) && (dsName.equals(myName))) {
            AgoDesignerHelper.updateControlDataSet(this, ds, meta);
            needed = true;
        }
        return needed;
    }

    protected void setupListChoicesProperties(AgMetaData pi, int orderByID, int autoQueryID, int tableID, URL webbaseURL) {

        AgMetaData m = getMetaData();
        boolean dataSource = m.getBooleanValue("ChoicesSource", false);

        // Every property row in the tree is visited; rows without a Storage key are left alone.
        Enumeration e = pi.depthFirstElements();
        while (e.hasMoreElements()) {
            AgMetaData p = (AgMetaData)e.nextElement();
            String storage = p.getStringValue("Storage");
            if (storage == null)
                continue;
            // Fixed-list rows are shown exactly when ChoicesSource is false, and the query rows
            // listed below exactly when it is true.
            if (storage.equals("Choices") || storage.equals("DataValues")) {
                if (dataSource)
                    p.setValue("Visibility", Boolean.FALSE);
                else
                    p.setValue("Visibility", Boolean.TRUE);
            } else if (storage.equals("_Table")     || storage.equals("Expression")      ||
                       storage.equals("ValueExpression") || storage.equals("WhereClause") ||
                       storage.equals("Distinct")   || storage.equals("LimitReturnedRows") || storage.equals("MaxClientRows")) {
                AgMetaData par = p.getParentMetaData();
                // When the row sits in a BAND group, the whole group's visibility is set instead
                // of the row's.
                if ("BAND".equals(par.getType()))
                    p = par;
                if (dataSource)
                    p.setValue("Visibility", Boolean.TRUE);
                else
                    p.setValue("Visibility", Boolean.FALSE);
            }
        }
        // Order-by and automatic-query rows, when present, follow the same rule as the query rows.
        AgMetaData epi = AgoDescFile.findMetaData(pi, orderByID);
        if (epi != null) {
        if (dataSource)
            epi.setValue("Visibility", Boolean.TRUE);
        else
            epi.setValue("Visibility", Boolean.FALSE);
        }
        epi = AgoDescFile.findMetaData(pi, autoQueryID);
        if (epi != null) {
        if (dataSource)
            epi.setValue("Visibility", Boolean.TRUE);
        else
            epi.setValue("Visibility", Boolean.FALSE);
        }
        // This is null when the top-level container does not implement GetNamedVarUI.
        GetNamedVarUI gnvUI = getGetNamedVarUI();
        GetNamedVarUIArg arg = new GetNamedVarUIArg(GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT, this, gnvUI);
        AgoDesigner.setExpressionPropertyArg(pi, "Expression", gnvUI, arg);
        AgoDesigner.setExpressionPropertyArg(pi, "ValueExpression", gnvUI, arg);
        setupTableProperties(pi, orderByID, tableID, webbaseURL);
    }

    /**
     * A storage value that is null or only whitespace falls back to altStorage. When both are
     * blank, or parsing throws, the type is 'o'.
     */
    protected char getExpressionType(String storage, String altStorage, int varMode) {
        String exp = (String)getProperty(storage);
        if ((exp == null) || (exp.trim().length() == 0))
            exp = (String)getProperty(altStorage);
        if ((exp == null) || (exp.trim().length() == 0))
            return 'o';

        GetNamedVarUI d = getGetNamedVarUI();
        GetNamedVarUIArg arg = new GetNamedVarUIArg(varMode, this, d);

        try {
            TreeExpression e = ExpressionParser.fromString(exp, d, 0, arg);
            return e.getExpressionType();
        } catch (Exception exx) {
            return 'o';
        }
    }

    private GetNamedVarUI getGetNamedVarUI() {
        AgiDesignerContainer tlc = getTopLevelContainer();
        if (tlc instanceof GetNamedVarUI)
            return (GetNamedVarUI)tlc;
        return null;
    }

    /**
     * -1 means not computed; any cached char value is 0 or more, so it never equals -1.
     */
    private int m_valueType = -1;
}   // End Of AgoDesList
