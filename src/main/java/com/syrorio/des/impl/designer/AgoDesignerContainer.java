package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.desutil.FieldReference;
import com.syrorio.des.impl.desutil.TableReference;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  The base class for designers that contain child
 *  designers.
 *
 */
public abstract class AgoDesignerContainer
    extends AgoDesigner
    implements AgiDesignerContainer {

    public boolean allowsNamedVarChildren(GetNamedVarUIArg arg) {
        return true;
    }

    public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg) {
        return getNamedVarChildren(arg, false);
    }

    public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg,
            boolean recursive) {

        Vector v = new Vector();
        // Collects the direct child designers only, or the whole subtree when recursive is set;
        // null means no designer has a name to offer.
        getAllDesigners(v, recursive);
        if (v.size() == 0) return null;

        GetNamedVarUI exclude = arg.getExclude();

        Vector gnv = new Vector();
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            AgiDesigner d = (AgiDesigner)e.nextElement();
            // The excluded designer is compared by identity, so a different designer with the same
            // name still appears.
            if (d == exclude) continue;
            if (!(d instanceof GetNamedVarUI)) continue;
            GetNamedVarUI g = (GetNamedVarUI)d;
            if (g.getNamedVarName(arg) == null) continue;
            gnv.addElement(g);
        }

        int s = gnv.size();
        // Returns null rather than an empty array when nothing is named.
        if (s == 0) return null;

        String[] names = new String[s];
        //sort the children by name
        for (int i = 0; i < s; ++i) {
            names[i] = ((GetNamedVarUI)gnv.elementAt(i)).getNamedVarName(arg);
        }
        // Names are sorted on their own and then matched back to designers, because the designers
        // themselves are not sortable.
        Qsort.sort(names,false);

        //get the designers in the order they are named
        GetNamedVarUI[] children = new GetNamedVarUI[gnv.size()];
        // Quadratic match of sorted names to designers; when two designers share a name, the last
        // one in the vector fills every slot holding that name, so it appears twice and the other
        // not at all.
        for (int i = 0; i < s; ++i) {
            for (int j = 0; j < s; ++j) {
                GetNamedVarUI vv = (GetNamedVarUI)gnv.elementAt(j);
                if (names[i].equals(vv.getNamedVarName(arg))) {
                    children[i] = vv;
                }
            }
        }

        return children;
    }

    /**
     * Clears the old DATASET and URL_Reference children of destMeta before building a new one; a
     * null URL therefore only clears them and returns null.
     */
    protected AgMetaData createDataSet(URL webbaseURL,
            AgMetaData destMeta, String datasetName, boolean autoFixup)
            throws AgoException {

        AgMetaData meta = getMetaData();

        if (destMeta == null) {
            destMeta = meta;
        }

        //delete any existing datasets and embedded webbase references
        AgMetaData child = destMeta.getFirstChild();
        while (child != null) {
            // The next sibling is taken before remove(), since a removed node may no longer link
            // to its siblings.
            AgMetaData nextChild = child.getNextMetaData();
            String cat = child.getType();
            if ("DATASET".equals(cat)
                    || "URL_Reference".equals(cat)) {
                child.remove();
            }
            child = nextChild;
        }
        
        if (webbaseURL == null) return null;

        WebBase webbase = WebBase.fromURL(webbaseURL);

        String tableName = meta.getStringValue("_Table", null);

        AgMetaData ds = addDataSet(destMeta, tableName, datasetName, true);
        if (autoFixup) {
            // Fixup runs before the null check, so embedded webbase references under destMeta are
            // still fixed up when addDataSet returns null.
            fixupDataSet(webbase, destMeta, ds);
        }
        if (ds == null) return null;
        return ds;
    }

    /**
     * Builds the link expression of the child's HIERARCHY from a relationship in the parent
     * webbase; returns quietly when the table, hierarchy or relationship name is absent.
     */
    protected void updateHierachyReferences(WebBase parentWebbase,
        AgMetaData parentDS, WebBase childWebbase, AgMetaData childDS)
        throws AgoException
    {
        //find the relationship in the parent webbase,
        //add its parent fields to the parent dataset and its child fields
        //to the child dataset, then link the hierarchy to the parent dataset

        //find the parent table
        String parentTableName = parentDS.getStringValue("_Table", null);
        if (parentTableName == null) return; //can't do anything, no parent "TABLE"
        Table parentTable = parentWebbase.getTable(parentTableName);

        //find the HIERARCHY
        AgMetaData hier = childDS.getTypedMetaData("HIERARCHY", false);
        if (hier == null) return; //can't do anything, no HIERARCHY

        //find the relationship name
        String relationshipName = hier.getStringValue("Relationship", null);
        if (relationshipName == null) return; //can't do anything, no relationship
        //get the relationship ref from the parent table
        Table relTable = parentTable;
        String fieldref = "";
        int index;
        // A dotted name such as "A.B.C" walks relationships A then B from the parent table, so C
        // is resolved against the table reached; fieldref becomes "A.B." to prefix parent field
        // names.
        while ((index = relationshipName.indexOf('.')) >= 0) {
            String thisRelName = relationshipName.substring(0,index);
            relationshipName = relationshipName.substring(index+1);
            fieldref = fieldref+thisRelName+'.';
            Relationship thisRel = parentWebbase.getRelationship(thisRelName);
            relTable = thisRel.getOtherTable(relTable);
        }
        Relationship relationship = parentWebbase.getRelationship(relationshipName);
        Field[] childFields = relationship.getOtherFields(relTable);
        Field[] parentFields = relationship.getThisFields(relTable);
        //fix the relationship in case it is a self join
        if (relationship.getTable1() == relationship.getTable2()) {
            //it's a self join, we gotta reverse them
            Field[] temp = childFields;
            childFields = parentFields;
            parentFields = temp;
        }

        //add the parent fields to the parent dataset
        int[] parentIndices = new int[parentFields.length];
        for (int i=0;i<parentFields.length;++i) {
            parentIndices[i] = addFieldToDataSet(parentDS, fieldref+parentFields[i].getName());
        }

        String clause = null;
        for (int i=0;i<parentFields.length;++i) {
            //now add the child fields as regular fields
            addFieldToDataSet(childDS, childFields[i].getName(), (AgMetaData[])null, true);

            //construct the expression... "%i% = field"
            String term = "%"+parentIndices[i]+"%="+childFields[i].getFullName();
            if (i==0) clause = term; else  clause += " AND " + term;
        }
        hier.setProperty("Expression", clause);

    }

    public boolean updateDataSet(AgMetaData ds, String defaultTable) throws AgoException
    {
        boolean dataAdded = false;

        //look in the children
        Vector v = new Vector();
        getAllDesigners(v, false);

        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            AgiDesigner d = (AgiDesigner)e.nextElement();
            //flag 1: dataset added, flag 2: update the child's own datasets too
            int flags = d.createChildDataSet(ds,defaultTable);
            boolean res = (flags & 1) != 0;
            if ( (flags & 2) != 0) {
                boolean data = d.updateDataSet(ds,defaultTable);
                res = res || data;
            }
            if (res && !dataAdded) dataAdded = true;
        }

        return dataAdded;
    }

    /**
     * On any AgoException the top dataset is removed before rethrowing, so a partly fixed dataset
     * is not left behind.
     */
    public static void fixupDataSet(WebBase webbase, AgMetaData destMeta, AgMetaData ds)
            throws AgoException
    {
        try {
            //top level dataset
            if (ds != null) {
                _fixupDataSet(webbase,ds);
            }

            //check if this is an embedded webbase
            //this only looks at the direct children
            AgMetaData child = destMeta.getFirstChild();
            while (child != null) {
                if ("URL_Reference".equals(child.getType())) {
                    //embedded webbase
                    //if webbase specified, look up the embedded webbase
                    WebBase wb = webbase;
                    String webbaseName = child.getStringValue("Webbase", null);
                    if (webbaseName != null) {
                        // A named embedded webbase is looked up on the host of the given webbase,
                        // so webbase must not be null in that case.
                        Host h = webbase.getHost();
                        wb = h.getWebbase(webbaseName);
                    }
                    _fixupDataSet(wb,child);
                }
                child = child.getNextMetaData();
            }
        } catch (AgoException exx) {
            if (ds != null) ds.remove();
            throw exx;
        }
    }

    /**
     * Turns relative field references into aliased table references and join expressions, then
     * recurses into nested DATASET children.
     */
    private static void _fixupDataSet(WebBase webbase, AgMetaData ds)
            throws AgoException
    {
        String tableName = ds.getStringValue("_Table", null);
        // Column fixups run first, since they may add columns to this or outer datasets before
        // references are rewritten.
        dealWithFieldFixups(webbase, ds);

        //if there is a table on this pass
        if (tableName != null && tableName.trim().length() > 0) {

            Table rootTable = webbase.getTable(tableName);

            //reuse the table references recorded on the parent
            Vector tableRefs = new Vector();
            AgMetaData parent = (AgMetaData)ds.getParent();
            String[] refTrs = null;
            if (parent != null) {
                refTrs = parent.getStringArrayValue("TableRefs");
            }
            if (refTrs != null) {
                // TableRefs is stored flat as path/alias pairs, so its length is expected to be
                // even.
                for (int i = 0; i < refTrs.length; i += 2) {
                    String path = refTrs[i];
                    String alias = refTrs[i+1];
                    TableReference tableRef = TableReference.fromAbsolutePath(webbase, path);
                    Object[] o = new Object[] {
                        tableRef, path, alias, Boolean.TRUE
                    };
                    tableRefs.addElement(o);
                }
            }

            //first pass: accumulate the tablerefs that are needed
            //without changing anything
            fixupFieldReferences(ds,rootTable,tableRefs,false);

            //fixup the where clause and order by as well
            Vector intermediates = new Vector();
            fixupWhereClause(ds,rootTable,tableRefs,intermediates,false);
            fixupOrderbyClause(ds,rootTable,tableRefs,intermediates,false);
            String joinClause = createJoinClause(rootTable,tableRefs,intermediates,false);


            //final pass where we rewrite the column members
            //using the accumulated tablerefs
            intermediates = new Vector();
            fixupFieldReferences(ds,rootTable,tableRefs,true);

            //fixup the where clause and order by as well
            fixupWhereClause(ds,rootTable,tableRefs,intermediates,true);
            fixupOrderbyClause(ds,rootTable,tableRefs,intermediates,true);
            joinClause = createJoinClause(rootTable,tableRefs,intermediates,true);

            //add the intermediate fields to the dataset
            Enumeration e = intermediates.elements();
            while (e.hasMoreElements()) {
                addFieldToDataSet(ds, (String)e.nextElement(), (AgMetaData[])null, true);
            }

            //add the table aliases
            e = tableRefs.elements();
            while (e.hasMoreElements()) {
                Object[] o = (Object[])e.nextElement();
                Boolean copiedFromReference = (Boolean)o[3];
                //if it came from a reference, then don't add 
                //it to the table alias list
                if (copiedFromReference) continue;
                TableReference tableRef = (TableReference)o[0];
                Table tab = tableRef.getDestTable();
                String tabName = tab.getName();
                String alias = (String)o[2];
                // A table reached under its own name needs no ALIAS entry.
                if (alias.equals(tabName)) continue;
                //need an alias!
                AgMetaData a = ds.addChild();
                a.setType("ALIAS");
                a.setValue("_Table", tabName);
                a.setValue("Alias", alias);
            }

            //now store the list of TableRefs
            ArrayList tr = null;
            e = tableRefs.elements();
            while (e.hasMoreElements()) {
                Object[] o = (Object[])e.nextElement();
                Boolean copiedFromReference = (Boolean)o[3];
                //if it came from a reference, then don't add 
                //it to the TableRefs list
                if (copiedFromReference) continue;
                if (tr == null) tr = new ArrayList();
                String path = (String)o[1];
                String alias = (String)o[2];
                tr.add(path);
                tr.add(alias);
            }
            // TableRefs is written only when this dataset created at least one reference.
            if (tr != null) {
                String[] trs = new String[tr.size()];
                trs = (String[])tr.toArray(trs);
                ds.setValue("TableRefs", trs);
            }


            //update the expression of the dataset if there was a join clause created
            if (joinClause != null) {
                String exp = ds.getStringValue("Expression", null);
                if (exp == null) {
                    exp = joinClause;
                } else {
                    // The existing filter is bracketed so its own OR operators cannot bind across
                    // the appended join.
                    exp = "("+exp+") and "+joinClause;
                }
                ds.setValue("Expression", exp);
            }
        }

        //if this ds has no columns, then it no longer uses it's table reference
        boolean usesColumns = false;
        boolean childUsedTableRefs = false;
        AgMetaData child = ds.getFirstChild();
        while (child != null) {
            if ("COLUMN".equals(child.getType())) {
                usesColumns = true;
            }
            if ("DATASET".equals(child.getType())) {
                String childTable = child.getStringValue("_Table", null);
                if (childTable != null && childTable.trim().length() > 0) {
                    childUsedTableRefs = true;
                }
                _fixupDataSet(webbase,child);
            }
            child = child.getNextMetaData();
        }
        if (childUsedTableRefs) {
            //the table references are no longer needed by the child datasets
            ds.deleteProperty("TableRefs");
        }
        // A dataset without COLUMN children gives up its _Table so it no longer joins that table.
        if (!usesColumns) {
            ds.deleteProperty("_Table");
        }
    }

    private static void fixupFieldReferences(AgMetaData ds, Table rootTable,
            Vector tableRefs, boolean actuallyChange)
            throws AgoException
    {
        AgMetaData fld = ds.getFirstChild();
        while (fld != null) {
            if ("COLUMN".equals(fld.getType())) {
                String refString = fld.getStringValue("Name", "");
                FieldReference fieldRef = new FieldReference(rootTable, refString);
                String r = getFieldReplacement(tableRefs,fieldRef,actuallyChange);
                // Only the second pass writes back; the first pass just registers aliases.
                if (actuallyChange) fld.setValue("Name", r);
            }
            fld = fld.getNextMetaData();
        }
    }

    private static void fixupWhereClause(AgMetaData ds, Table rootTable,
            Vector tableRefs, Vector intermediates, boolean actuallyChange)
            throws AgoException
    {
        //where clause
        Object te = ds.getObjectValue("Expression");
        // The expression is either a plain TreeExpression or a node carrying a LinkClause; after
        // rewriting a link clause the dataset's own Expression is removed.
        if (te instanceof TreeExpression ||
                te instanceof AgMetaData) {
            TreeExpression whereExp;
            if (te instanceof TreeExpression) {
                whereExp = (TreeExpression)te;
            } else {
                whereExp = (TreeExpression)
                        ((AgMetaData)te).getObjectValue("LinkClause");
            }
            String where = translateExpression(whereExp, rootTable,
                    intermediates, tableRefs, true,actuallyChange);
            if (actuallyChange) {
                if (te instanceof TreeExpression) {
                    ds.setValue("Expression", where);
                } else {
                    ((AgMetaData)te).setValue("LinkClause", where);
                    ds.deleteProperty("Expression");
                }
            }
        }
    }

    private static void fixupOrderbyClause(AgMetaData ds, Table rootTable,
            Vector tableRefs, Vector intermediates, boolean actuallyChange)
            throws AgoException
    {
        //order by clause
        AgMetaData dsOrd = ds.findChild("Ordering", null, null);
        if (dsOrd != null) {
            String orderby = null;
            AgMetaData clause = dsOrd.getFirstChild();
            while (clause != null) {
                TreeExpression cExp = (TreeExpression)clause.getObjectValue("Expression");
                String direction = clause.getStringValue("OrderBy");
                String cString = translateExpression(cExp, rootTable,
                        intermediates, tableRefs, false,actuallyChange);
                // Builds "expr dir, expr dir" from the Ordering children in order; the Ordering
                // node is replaced by the OrderBy string on the final pass.
                if (orderby == null) {
                    orderby = cString+" "+direction;
                } else {
                    orderby += ", " + cString + " " + direction;
                }
                clause = clause.getNextMetaData();
            }
            if (actuallyChange) {
                ds.setValue("OrderBy", orderby);
                dsOrd.remove();
            }
        }
    }

    private static String createJoinClause(Table rootTable, Vector tableRefs,
            Vector intermediates, boolean actuallyChange) throws AgoException {

        //now go through the tableRefs and create 
        //the correct relationship joins
        String joinClause = null;

        Enumeration e = tableRefs.elements();
        while (e.hasMoreElements()) {
            Object[] o = (Object[])e.nextElement();
            Boolean copiedFromReference = (Boolean)o[3];
            //if it came from a reference, then don't add 
            //it to the join clause
            if (copiedFromReference) continue;
            TableReference tableRef = (TableReference)o[0];
            String alias = (String)o[2];

            Vector rels = tableRef.getRelationships();
            int s = rels.size();
            // Only the last relationship of the path is joined here; the shorter prefix path gives
            // the table it starts from.
            Relationship r = (Relationship)rels.elementAt(s-1);
            //the "from" table is the table reference with one less relationship
            String fromAlias;
            if (s > 1) {
                //create a new table reference from the rest and check if it exists
                Vector newr = new Vector();
                for (int i=0;i<s-1;++i) newr.addElement(rels.elementAt(i));
                TableReference from = new TableReference(rootTable,newr);
                fromAlias = getTableRefAlias(tableRefs,from,actuallyChange);
            } else {
                fromAlias = rootTable.getName();
                // A single relationship path must start at the root table, so the root name serves
                // as the from alias.
                Assert.isTrue(rootTable == r.getOtherTable(tableRef.getDestTable()),
                        "Huh?  Single relationship doesn't come from root table.");
            }

            //add the relationship to the join clause
            Table t = tableRef.getDestTable();
            Field[] fromFields = r.getOtherFields(t);
            Field[] toFields = r.getThisFields(t);
            for (int i=0;i<fromFields.length;++i) {
                String ff = fromAlias+"."+fromFields[i].getName();
                String tf = alias+"."+toFields[i].getName();
                intermediates.addElement(ff);
                intermediates.addElement(tf);
                String clause;
                //join type 2 is joined with "outer"
                if (r.getJoinType() != 2) {
                    clause = ff + "=" + tf;
                } else {
                    clause = ff + " outer " + tf;
                }
                if (joinClause == null) {
                    joinClause = clause;
                } else {
                    joinClause += " and " + clause;
                }
            }

        }

        return joinClause;
    }

    private static String translateExpression(TreeExpression exp, Table rootTable,
            Vector intermediates, Vector tableRefs, boolean whereExp, boolean actuallyChange)
            throws AgoException {
        
        ExprName[] refs = exp.getExpressionNameRefs();
        if (refs == null) return exp.expressionToSyntax();
        String[] replacement = new String[refs.length];
        String rootTableName = rootTable.getName();

        for (int i=0; i<refs.length; ++i) {
            String ref = refs[i].getName();
            replacement[i] = ref;
            int index = ref.indexOf('.');
            if (index != -1) {
                String tab = ref.substring(0,index);
                if (tab.equals(rootTableName)) {
                    String rest = ref.substring(index+1);
                    // In a where clause, a reference with colid 9999999 names an aggregate table
                    // rather than a field, so it maps to a table alias.
                    if (whereExp && refs[i].getColid() == 9999999) {
                        //this is an aggregate table reference
                        TableReference tr = new TableReference(rootTable,rest);
                        replacement[i] = getTableRefAlias(tableRefs,tr,actuallyChange);
                    } else {
                        //a field
                        FieldReference fr = new FieldReference(rootTable,rest);
                        replacement[i] = getFieldReplacement(tableRefs,fr,actuallyChange);
                        // Every rewritten field is listed so it can be added to the dataset as an
                        // intermediate column.
                        intermediates.addElement(replacement[i]);
                    }
                }
            }
        }
        if (actuallyChange) {
            exp.substituteExpressionNames(refs,replacement);
        }

        return exp.expressionToSyntax();
    }

    private static void dealWithFieldFixups(WebBase webbase,
            AgMetaData ds) throws AgoException
    {
        //run through the dataset looking for fixups
        //find the highest level dataset that is available at the base level
        //then do the field fixups...  found field columns should get added at
        //that level

        AgMetaData topmostDS = ds;
        // Climbs while the parent is a DATASET; the parent is assumed non-null, so the top dataset
        // must sit under a non-dataset node.
        while (true) {
            AgMetaData parent = (AgMetaData)topmostDS.getParent();
            if ("DATASET".equals(parent.getType())) {
                topmostDS = parent;
            } else {
                break;
            }
        }

        //now we have the topmost dataset and we can process
        //all the field fixups "beneath" this dataset
        AgMetaData child = ds.getFirstChild();
        while (child != null) {
            // The next sibling is saved first because dealWithFieldFixup removes the fixup node.
            AgMetaData nextChild = child.getNextMetaData();
            String category = child.getType();
            if ("ColumnFixup".equals(category)) {
                dealWithFieldFixup(webbase,ds,topmostDS,child);
            }
            child = nextChild;
        }
    }

    private static void dealWithFieldFixup(WebBase webbase, AgMetaData ds,
            AgMetaData topmostDS, AgMetaData fixup) throws AgoException
    {
        String baseTableRefString = fixup.getStringValue("TableRef");
        TableReference baseTableRef =
            TableReference.fromAbsolutePath(webbase, baseTableRefString);
        Table baseTable = baseTableRef.getDestTable();
        String baseTableName = baseTable.getName();
        String fieldRef = fixup.getStringValue("Name");
        AgMetaData[] exprDeps = (AgMetaData[])
                fixup.getProperty("ExpressionDependencies");
        boolean isAggregate = fixup.getBooleanValue("InAggregate", false);
        boolean isIntermediate = fixup.getBooleanValue("IntermediateResult", false);
        //now we have to find the correct aggregate dataset,
        //then add our field, then remove the columnfixup

        if (! isAggregate) {
            //on behalf of our child, we have to add field only to a parent dataset
            AgMetaData destDS = topmostDS.findChild(
                    "DATASET", "_Table", baseTableName, true);
            if (destDS == null) {
                throw new AgoException(
                        "Unable to find a dataset for table "+baseTableName);
            }
            addFieldToDataSet(destDS, fieldRef, exprDeps, isIntermediate);

        } else {
            //their field is on the aggregates table, we have 
            //to dig up the correct dataset on behalf of their table ref
            int index = fieldRef.lastIndexOf('.');
            Assert.isTrue(index > 0,"no '.' in aggregate field ref");
            String absString = baseTableRefString+"."+fieldRef;
            String relsString = fieldRef.substring(0,index);
            String atrString = baseTableRefString+"."+relsString;
            TableReference atr = TableReference.buildAggregateTableRef(webbase, atrString);
            atrString = atr.getAbsolutePath();
            int length = atr.getAbsolutePath().length();
            //fix the field ref so it is relative to the aggregate table ref
            fieldRef = absString.substring(length+1);

            boolean foundOne = false;
            Enumeration e = topmostDS.depthFirstElements();
            while (e.hasMoreElements()) {
                AgMetaData child = (AgMetaData)e.nextElement();
                if ("DATASET".equals(child.getType()) &&
                        atrString.equals(child.getStringValue("TableRef"))) {
                    //then add the field to this dataset
                    addFieldToDataSet(child, fieldRef, exprDeps, isIntermediate);
                    foundOne = true;
                }
            }
            if (! foundOne) {
                throw new AgoException("Unable to find a dataset for "+atrString);
            }
        }

        //remove the columnfixup
        fixup.remove();
    }

    private static String getFieldReplacement(Vector tableRefs,
            FieldReference fieldRef, boolean dontChangeAliases)
            throws AgoException {

        TableReference tableRef = fieldRef.getTableReference();
        // A field on the root table keeps its full name and creates no alias.
        if (tableRef == null) {
            return fieldRef.getField().getFullName();
        }

        String alias = getTableRefAlias(tableRefs,tableRef,dontChangeAliases);

        return alias + "." + fieldRef.getField().getName();
    }

    private static String getTableRefAlias(Vector tableRefs,
            TableReference tableRef, boolean dontChangeAliases)
            throws AgoException {

        String path = tableRef.getAbsolutePath();
        String alias = null;
        Enumeration e = tableRefs.elements();
        while (e.hasMoreElements()) {
            Object[] o = (Object[])e.nextElement();
            if (((String)o[1]).equals(path)) {
                //then we found a match
                alias = (String)o[2];
                return alias;
            }
        }

        //if we made it this far, then there were no matches
        //either we add a new one or fixup the old one that used this alias...

        if (dontChangeAliases) {
            // Reaching here on the second pass means the first pass missed this path.
            Assert.condition("Attempt to create table alias on second pass through dataset: "+path);
        }
        Table destTable = tableRef.getDestTable();
        alias = destTable.getName();

        //now see if the alias needs to be fixed for the existing table
        e = tableRefs.elements();
        while (e.hasMoreElements()) {
            Object[] o = (Object[])e.nextElement();
            String loopAlias = (String)o[2];
            if (alias.equals(loopAlias)) {
                //then we found a match
                TableReference tr = (TableReference)o[0];
                // Same table under the same name: the new reference takes a numbered alias.
                // Different table: the existing holder is renamed and the new one keeps the table
                // name.
                if (tr.getDestTable() == destTable) {
                    //then we have to fix up the new alias uses another suffix
                    alias = getNextAlias(tableRefs,alias,false);
                } else {
                    //we have to modify this one
                    loopAlias = getNextAlias(tableRefs,loopAlias,true);
                    o[2] = loopAlias;
                }
                break;
            }
        }

        //now add the new guy
        Object[] o = new Object[] {tableRef, path, alias, Boolean.FALSE};
        tableRefs.addElement(o);

        return alias;
    }

    /**
     * Returns the first "name_N" with N counting from 1 that no entry uses, e.g. "ORDERS_1", then
     * "ORDERS_2". With stripSuffix the old "_N" is dropped first, so the name must contain '_'.
     */
    private static String getNextAlias(Vector tableRefs, String name, boolean stripSuffix) {
        if (stripSuffix) {
            int i = name.lastIndexOf('_');
            if (i == -1) Assert.condition("Duplicate table reference without alias.");
            name = name.substring(0,i);
        }
        int suf = 0;
        String alias = null;
        boolean ok = false;
        while (! ok) {
            suf = suf + 1;
            alias = name+"_"+Integer.toString(suf);
            ok = true;
            Enumeration e = tableRefs.elements();
            while (e.hasMoreElements()) {
                Object[] o = (Object[])e.nextElement();
                String loopAlias = (String)o[2];
                if (alias.equals(loopAlias)) {
                    //conflict;
                    ok = false;
                    break;
                }
            }
        }
        return alias;
    }


}
