/*
 * Builds and compares table schemas held as AgMetaData trees: a TABLE node whose children are
 * COLUMN, PRIMARYKEY and FOREIGNKEY nodes. getColumnMeta reads a live table's columns through JDBC
 * DatabaseMetaData into underscore-prefixed system properties such as _ColType and _Width, then
 * calls getPrimaryKeyMeta to add the key node. mergeMeta folds one schema tree into another.
 * filterTableChanges moves children of an edited schema into a new TABLE node when their State
 * marks them new or deleted, or when getModifiedSystemProps, using isEquals, finds changed system
 * properties against the current schema.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.dbutil.MDEnumerator;
import com.syrorio.srv.sql.AgConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

public class DBTable {
    /**
     * Column labels of the result set returned by DatabaseMetaData.getColumns.
     */
    private static final String s_COLUMN_NAME =    "COLUMN_NAME";
    private static final String s_DATA_TYPE =      "DATA_TYPE";
    private static final String s_TYPE_NAME =      "TYPE_NAME";
    /**
     * Length and precision both read COLUMN_SIZE, which JDBC defines as the character length for
     * character types and the precision for numeric types.
     */
    private static final String s_LENGTH =         "COLUMN_SIZE";
    private static final String s_PRECISION =      "COLUMN_SIZE";
    private static final String s_SCALE =          "DECIMAL_DIGITS";
    private static final String s_IS_NULLABLE =    "IS_NULLABLE";

    private static String[] g_sortThisType = { "COLUMN", "PRIMARYKEY", "FOREIGNKEY" };

    // State constants.
    public static final int NewTable = 1;
    public static final int DeleteTable = 2;
    public static final int Modified = 3;
    public static final Integer iNewTable = new Integer(DBTable.NewTable);
    public static final Integer iDeleteTable = new Integer(DBTable.DeleteTable);
    public static final Integer iModified = new Integer(DBTable.Modified);

    /**
     * Private, so no instance can be created from outside the class.
     */
    private DBTable(){}

    /**
     * Name is set only for a non-null table, so a null name leaves the property absent rather than
     * storing null.
     */
    public static AgMetaData createTableMeta(String table){
        AgMetaData meta = new AgMetaData();
        meta.setType("TABLE");

        if (null != table){
            meta.setValue("Name", table);
        }//endif

        return meta;
    }

    /**
     * Returns null when metaTable is not typed TABLE (case-insensitive), so callers must check the
     * result before using it.
     */
    public static AgMetaData addColumn(AgMetaData metaTable){
        AgMetaData meta = null;
        if (DBTable.isTableType(metaTable.getType())){
            meta = metaTable.addChild();
            meta.setType("COLUMN");
        }//endif
        return meta;
    }

    /**
     * The name is set only when a column was actually created; otherwise null is passed back.
     */
    public static AgMetaData addColumn(AgMetaData metaTable, String colname){
        AgMetaData meta = addColumn(metaTable);
        if (null != meta){
            meta.setValue("Name", colname);
        }//endif
        return meta;
    }

    /**
     * Unlike addColumn, the node is built on its own and placed with appendHead, so it becomes the
     * first child; a non-TABLE metaTable gives null.
     */
    public static AgMetaData prependColumn(AgMetaData metaTable, String colname){
        AgMetaData meta = null;
        if (DBTable.isTableType(metaTable.getType())){
            meta = new AgMetaData();
            meta.setType("COLUMN");
            meta.setValue("Name", colname);
            metaTable.appendHead(meta);
        }//endif
        return meta;
    }

    public static AgMetaData getColumn(AgMetaData metaTable, String colname){
        return metaTable.findChildIgnoreCase("COLUMN", "Name", colname);
    }

    /**
     * Get table metadata.
     *  Table has column children with at least these properties: ColType, Width, NotNull.
     *
     * @param conn DB connection to use to get table metadata information.
     * @param table Name of table to create metadata object for.
     * @return AgMetaData object for table.
     */
    public static AgMetaData getColumnMeta(Connection conn, String table) throws SQLException{
        AgMetaData metaTable = null;
        DatabaseMetaData dmd = conn.getMetaData();
        // Null catalog, schema and column patterns return every column of each table matching the
        // name in any catalog or schema; the table argument is a JDBC pattern, so "_" and "%" in
        // it act as wildcards.
        ResultSet rs = dmd.getColumns(null,null,table,null);
        try {
            metaTable = createTableMeta(table);
            int i = 1;
            while (rs.next()){
                String colName      = rs.getString(s_COLUMN_NAME);
                int dataType        = rs.getInt(s_DATA_TYPE);
                Integer iDataType   = new Integer(dataType);
                String typeName     = rs.getString(s_TYPE_NAME);
                // Read as objects so that a SQL NULL size stays null instead of turning into 0.
                Integer colLen      = (Integer)rs.getObject(s_LENGTH);
                Integer colPrecision= (Integer)rs.getObject(s_PRECISION);
                Integer colScale    = (Integer)rs.getObject(s_SCALE);
                String isNullable   = rs.getString(s_IS_NULLABLE);

                AgMetaData metaCol = addColumn(metaTable, colName);

                metaCol.setValue("_ColType", SQLInfo.getSQLTypeString(dataType));
                // Width is recorded only for character and binary types, e.g. VARCHAR(40) gives
                // _Width "40".
                if (Types.CHAR == dataType || Types.VARCHAR == dataType || Types.BINARY == dataType || Types.VARBINARY == dataType){
                    metaCol.setValue("_Width", colLen.toString());
                }//endif

                // For exact numerics both digits are kept, e.g. DECIMAL(10,2) gives _Width "10"
                // and _Scale "2".
                if (Types.NUMERIC == dataType || Types.DECIMAL == dataType){
                    metaCol.setValue("_Width", colPrecision.toString());
                    metaCol.setValue("_Scale", colScale.toString());
                }//endif

                // IS_NULLABLE is "YES", "NO" or empty when unknown; only an explicit NO sets
                // _NotNull, so unknown columns stay nullable.
                if (null != isNullable && isNullable.equalsIgnoreCase("NO")){
                    metaCol.setValue("_NotNull", "1");
                }//endif
                i++;
            }//end while
        }
        finally {
            // Closes the result set even when reading a row fails; the SQLException still reaches
            // the caller.
            rs.close();
        }//end finally

        // Runs after all columns are added, so the PRIMARYKEY child follows the COLUMN children.
        getPrimaryKeyMeta(conn, table, metaTable);

        return metaTable;
    }

    /**
     * Get table primary key metadata for a table defined in the DB.
     */
    public static void getPrimaryKeyMeta(Connection conn, String table, AgMetaData metaTable) throws SQLException{
        // Errors from getPrimaryKeys and row reading are printed through AgConnection.SQLXPrint
        // and not rethrown, so the table keeps whatever key entries were added; the first
        // getMetaData call sits outside the try and can still throw.
        AgMetaData metaKey = null;
        DatabaseMetaData dmd = conn.getMetaData();
        try {
            dmd = conn.getMetaData();
            //--  Primary key information.
            ResultSet rs = dmd.getPrimaryKeys(null,null,table);
            try {
                int i = 1;
                while (rs.next()){
                    String colName  = rs.getString("COLUMN_NAME");
                    Integer colSeq  = (Integer)rs.getObject("KEY_SEQ");

                    // The single PRIMARYKEY child is created on the first row, so a table without
                    // a key gets none.
                    if (null == metaKey){
                        metaKey = metaTable.addChild();
                        metaKey.setType("PRIMARYKEY");
                    }//endif

                    // Each key column is stored under its sequence, e.g. a key of ORDER_ID (seq 1)
                    // and LINE_NO (seq 2) gives Name-1=ORDER_ID and Name-2=LINE_NO, whatever order
                    // the rows arrive in.
                    metaKey.setValue("Name-"+colSeq, colName);
                    i++;
                }//end while
            }

            finally {
                rs.close();
            }//end finally
        } 
        catch (SQLException ex) {
            AgConnection.SQLXPrint("getPrimaryKeyMeta", ex);
        }
    }

    /**
     * Two String arrays are equal when they have the same length and each element matches ignoring
     * case, e.g. {"a","B"} and {"A","b"}; two non-arrays use obj1.equals; an array against a
     * non-array is always false.
     */
    public static boolean isEquals(Object obj1, Object obj2){
        if (obj1 instanceof String[] && obj2 instanceof String[]){
            String[] strArray1 = (String[])obj1;
            String[] strArray2 = (String[])obj2;
            if (strArray1.length == strArray2.length){
                for (int i = 0; i < strArray1.length; i++){
                    if (!strArray1[i].equalsIgnoreCase(strArray2[i])){
                        return false;
                    }//endif
                }//endfor
                return true;

            }
            else {
                return false;
            }//endif

        }
        else if (!(obj1 instanceof String[]) && !(obj2 instanceof String[])){
            return obj1.equals(obj2);
        }//endif

        return false;
    }

    /**
     * Properties whose names start with this prefix are system properties, such as _ColType,
     * _Width, _Scale and _NotNull.
     */
    private static String s_sysPrefix = "_";
    /**
     * Side effect: every system property of original that newMeta holds with an equal value is
     * deleted from newMeta, even after a difference is found. A property dropped from newMeta does
     * not count as a change. E.g. original _Width=10, newMeta _Width=10 and _Scale=2: _Width is
     * deleted, no difference is flagged, then the second scan finds _Scale and returns true.
     */
    public static boolean getModifiedSystemProps(AgMetaData original, AgMetaData newMeta){
        boolean sysMods = false;

        int origCnt = 0;
        int newCnt = 0;
        int max = original.getValueCount();
        for (int i = 0; i < max; i++){
            String prop = original.getName(i);
            if (prop.startsWith(s_sysPrefix)){
                Object newVal = newMeta.getObjectValue(prop);
                if (null != newVal){
                    Object origVal = original.getValue(i);
                    if (isEquals(origVal, newVal)){
                        newMeta.deleteProperty(prop);
                    }
                    else {
                        sysMods = true;
                    }//endif
                }//endif
            }//endif
        }//endfor

        // Only when no value differed, any system property still left in newMeta must be one that
        // original lacks, which counts as a change; max is reused for newMeta's count.
        if (!sysMods && (max = newMeta.getValueCount()) > 0){
            for (int i = 0; i < max; i++){
                String prop = newMeta.getName(i);
                if (prop.startsWith(s_sysPrefix)){
                    return true;
                }//endif
            }//endfor

        }//endif

        return sysMods;
    }

    /**
     * Returns the first FOREIGNKEY child whose Name is null, or null if there is none.
     */
    private static AgMetaData findFKeyWithNoName(AgMetaData table){
        for (AgMetaData child = table.getFirstChild(); null != child; child = child.getNextMetaData()){
            if (DBTable.isForeignKeyMeta(child) && null == child.getNameProperty()){
                return child;
            }//endif
        }//endfor
        return null;
    }

    /**
     * Copies srcMeta's own properties into desMeta, then pairs each source child with a
     * destination child: a PRIMARYKEY with the first PRIMARYKEY, a named child by type and Name
     * ignoring case, an unnamed FOREIGNKEY with the first unnamed FOREIGNKEY. Pairs merge
     * recursively; unpaired children, including unnamed ones of other types, are appended as
     * clones. Several unnamed source foreign keys all merge into the same destination key. desMeta
     * is changed in place and returned.
     */
    public static AgMetaData mergeMeta(AgMetaData srcMeta, AgMetaData desMeta){
        AgMetaData.mergeProperties(srcMeta, desMeta);

        for (AgMetaData srcChild = srcMeta.getFirstChild(); null != srcChild; srcChild = srcChild.getNextMetaData()){
            AgMetaData desChild = null;
            String type = srcChild.getType();
            String name = srcChild.getNameProperty();
            if (DBTable.isPrimaryKeyType(type)){
                desChild = desMeta.findChild(type, null, null);
            }
            else if (null != name){
                desChild = desMeta.findChildIgnoreCase(type, "Name", name);
            }
            else if (DBTable.isForeignKeyType(type)){
                desChild = findFKeyWithNoName(desMeta);
            }//endif

            if (null != desChild){
                mergeMeta(srcChild, desChild);
            }
            else {
                desMeta.appendTail((AgMetaData)srcChild.clone());
            }//endif
        }//endfor
        return desMeta;
    }

    /**
     * Create a new DBMetaData that contains elements of the modified DBMetaData that
     * describe the changes, i.e. added/deleted columns, changed characteristics of columns, etc.
     * Also Check if properties begin with '_' that have been modified,
     * if so, then need to rewrite the table definition.
     * Elements taken over are removed from the modified DBMetaData.
     *
     * @return Returns a new table DBMetaData holding the changed elements.
     */
    public static AgMetaData filterTableChanges(AgMetaData curTableSchema, AgMetaData modTableSchema){
        int len = g_sortThisType.length;
        // The result is named after the modified schema and carries its _DbName property.
        AgMetaData sysMods = DBTable.createTableMeta(modTableSchema.getNameProperty());
        sysMods.setProperty("_DbName", modTableSchema.getProperty("_DbName"));

        // Iterate through each child of the table DBMetaData.
        AgMetaData meta = modTableSchema.getFirstChild();

        while (null != meta){
            // The next sibling is fetched before victim can be unlinked by remove(), so the walk
            // continues along the remaining siblings.
            AgMetaData victim = meta;
            meta = meta.getNextMetaData();
            String type = victim.getType();

            // Only column, primary key and foreign key definitions are considered.
            if (DBMDUtil.isColumnType(type) || DBMDUtil.isPrimaryKeyType(type) || DBMDUtil.isForeignKeyType(type)){
                // A missing State gives -1, which matches no constant, so such children stay in
                // modTableSchema.
                int state = victim.getIntValue("State", -1);
                if (DBTable.NewTable == state || DBTable.DeleteTable == state){
                    victim.remove();
                    sysMods.appendTail(victim);

                }
                else if (DBTable.Modified == state){
                    if (DBMDUtil.isColumnType(type)){
                        String colType = victim.getStringValue("_ColType", null);
                        // A UUID column loses _Width before the comparison, so its width never
                        // counts as a system change.
                        if (null != colType && colType.equalsIgnoreCase("UUID")){
                            victim.deleteProperty("_Width");
                        }//endif
                    }//endif

                    // A modified child with no counterpart of the same type and Name, or with
                    // changed or added system properties, is moved; otherwise it stays, already
                    // stripped of its unchanged system properties by getModifiedSystemProps.
                    AgMetaData current = curTableSchema.findChildIgnoreCase(type, "Name", victim.getNameProperty());
                    if (null == current || DBTable.getModifiedSystemProps(current, victim)){
                        victim.remove();
                        sysMods.appendTail(victim);
                    }//endif

                }//endif

            }//endif

        }//end while

        return sysMods;
    }

    /**
     * These predicates compare the type case-insensitively and return false for a null type.
     */
    public final static boolean isTableMeta(AgMetaData meta){
        String type = meta.getType();
        return (null == type)? false : DBTable.isTableType(type);
    }

    public final static boolean isTableType(String type){
        return (null == type)? false : "TABLE".equalsIgnoreCase(type);
    }

    public final static boolean isColumnMeta(AgMetaData meta){
        String type = meta.getType();
        return (null == type)? false : DBTable.isColumnType(type);
    }

    public final static boolean isColumnType(String type){
        return (null == type)? false : "COLUMN".equalsIgnoreCase(type);
    }

    public final static boolean isPrimaryKeyMeta(AgMetaData meta){
        String type = meta.getType();
        return (null == type)? false : DBTable.isPrimaryKeyType(type);
    }

    public final static boolean isPrimaryKeyType(String type){
        return (null == type)? false : "PRIMARYKEY".equalsIgnoreCase(type);
    }

    public final static boolean isForeignKeyMeta(AgMetaData meta){
        String type = meta.getType();
        return (null == type)? false : DBTable.isForeignKeyType(type);
    }

    public final static boolean isForeignKeyType(String type){
        return (null == type)? false : "FOREIGNKEY".equalsIgnoreCase(type);
    }

    /** @return an enumeration of columns, each a table column, i.e. COLUMN element.
    */
    public Enumeration getColumns(AgMetaData tableMeta){
        return new MDEnumerator(tableMeta, "COLUMN");
    }

    /** @return an enumeration of foreign keys, each a FOREIGNKEY element.
    */
    public Enumeration getForeignKeys(AgMetaData tableMeta){
        return new MDEnumerator(tableMeta, "FOREIGNKEY");
    }

}//end class
