/*
 * Adapts the shared SQL handler base to Oracle. Initialization runs inside a transaction begun
 * through AgTransactionManager, with isolation fixed at 2. Inserts draw auto-increment values from
 * the column's sequence via NextVal, and selectAutoIncrementStmt later reads that sequence's
 * CurrVal, so the insert must come first on the same session. The generate* methods use Oracle
 * syntax: || for concatenation, INSTR with swapped arguments for locate, SUBSTR, and 1/0 for
 * booleans.
 */
package com.syrorio.shr.ejb2.sql.Oracle;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;
import com.syrorio.shr.ejb2.sql.Util;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.sql.DataSource;
import javax.transaction.Transaction;

public class OracleEJBSqlHandler extends SqlHandlerBase {
    protected static final String S_NEXTVAL = ".NextVal";

    public void initialize(DataSource datasource, int isolationLevel) {
        Transaction tx = null;
        try {
            // The initialization runs inside a transaction that is rolled back afterwards.
            AgTransactionManager.getTransactionManager().begin();
            tx = AgTransactionManager.getTransactionManager().getTransaction();
            super.initialize(datasource, 2); // always READ_COMMITTED
        }
        catch (Exception sqle) {
            if (m_debugSQL) {
                sqle.printStackTrace();
            }
            throw new RuntimeException(sqle.getMessage());
        } finally {
            // tx stays null when begin or getTransaction fails, so nothing is rolled back then; a
            // rollback failure is printed and swallowed, so it does not propagate out of the
            // finally block.
            if (null != tx) {
                try {
                    tx.rollback();
                }
                catch (Exception sqle2) {
                    sqle2.printStackTrace();
                    if (m_debugSQL) {
                        sqle2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * return a statement that can be used as a preparedStatement to do
     * an insert into the table; auto-increment columns take the next
     * value of their sequence.
     *
     * @param rowInfo row info of the table
     */
    public String generateInsertStmt(AgiEntityRowInfo rowInfo) {
        AgoRowInfo  info = (AgoRowInfo)rowInfo;
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        StringBuffer val = new StringBuffer(" VALUES (");

        // Example with quoting left aside: table T with ID (auto-increment, sequence S) and NAME
        // whose alternate column is NAME_X gives INSERT INTO T(ID, NAME, NAME_X) VALUES
        // (S.NextVal, ?, 0).
        sql.append(quoteName(info.getTableName()));
        sql.append("(");
        String appendix = "";
        int size = info.getColumnCount();
        for ( int i = 0; i < size; i++ ) {
            // Alternate columns are skipped here and written only right after the column that
            // names them.
            if ( info.columnIsAlternate(i) )
               continue;
            
            sql.append(appendix);
            val.append(appendix);

            // The first column gets no leading separator; every later one is preceded by a comma.
            appendix = ", ";

            sql.append(quoteName(info.getColumnName(i)));
            if (info.columnIsAutoIncrement(i)) {
                String seqName = info.getSequenceName(i);
                // A null or blank sequence name is rejected through Util.throwRuntimeException.
                if ((seqName == null) || (seqName.trim().length() == 0)) {
                    Util.throwRuntimeException(5);
                }
                val.append(quoteName(seqName));
                val.append(S_NEXTVAL);
            } else {
                val.append("?");
            }
            
            int altCol = info.alternateColumn(i);
            // A negative index means no alternate column; otherwise the alternate column is
            // written with the literal 0 and takes no bind parameter.
            if(altCol >= 0){
               sql.append(appendix);
               val.append(appendix);
               appendix = ", ";
               sql.append(quoteName(info.getColumnName(altCol)));
               val.append(0);
            }
        }
        sql.append(")");
        val.append(")");
        sql.append(val.toString());

        return sql.toString();
    }

    /**
     *
     * @param rowInfo       row info of the table
     * @param autoIncColumn which column is the autoincr column
     */
    protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn){
        AgoEditBuffer autoIncr = new AgoEditBuffer("SELECT ");
        // CurrVal yields the value NextVal last produced in the current session, so this select
        // must follow the insert on the same connection.
        String sequenceName = ((AgoRowInfo)rowInfo).getSequenceName(autoIncColumn);
        autoIncr.append(quoteName(sequenceName));
        autoIncr.append(".CurrVal FROM DUAL");
        return autoIncr.toString();
    }


    // *** Computations involving intergers and numeric ***
    public String generateAbsFunction(String arg){
        return new StringBuffer().append("ABS(").append(arg).append(")").toString();
    }

    public String generateSqrtFunction(String arg){
        return new StringBuffer().append("SQRT(").append(arg).append(")").toString();
    }

    // *** Computations involving strings ***
    public String generateLengthFunction(String arg){
        return new StringBuffer().append("LENGTH(").append(arg).append(")").toString();
    }

    public String generateConcatFunction(String arg1, String arg2){
        // The parentheses keep the concatenation a single operand when it is embedded in a larger
        // expression.
        return new StringBuffer().append("(").append(arg1).append(" || ").append(arg2).append(")").toString();
    }

    public String generateLocateFunction(String arg1, String arg2, String arg3){
        // Locate's arguments arrive as substring then string and are swapped, because INSTR takes
        // the string first.
        if ( arg3 != null )
            // INSTR(string, substring, start_position)
            // instr(arg2, arg1, arg3)
            return new StringBuffer().append("INSTR(").append(arg2).append(", ").append(arg1).append(", ").append(arg3).append(")").toString();
        else
            // INSTR(string, substring)
            // instr(arg2, arg1)
            return new StringBuffer().append("INSTR(").append(arg2).append(", ").append(arg1).append(")").toString();
    }

    public String generateSubstringFunction(String arg1, String arg2, String arg3){
        if ( arg3 != null )
            // SUBSTR(string, start, count)
            // substr(arg1, arg2, arg3)
            return new StringBuffer().append("SUBSTR(").append(arg1).append(", ").append(arg2).append(", ").append(arg3).append(")").toString();
        else
            // SUBSTR(string, start)
            // substr(arg1, arg2)
            return new StringBuffer().append("SUBSTR(").append(arg1).append(", ").append(arg2).append(")").toString();
    }

    // *** Conditions relating to boolean literal ***
    public String generateBooleanLiteral (boolean value) {
        if ( value )
            return "1";
        else
            return "0";
    }

}
