package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.util.Hashtable;

/**
 * A modify statement which is used to delete rows from the database.
 */
class AmbryDeleteStatement extends AmbryModifyStatement
{
    /**
     * Create a new delete statement.
     *
     * @param   op the operation performed by the statement
     * @param   dataSource the data source which the statement modifies
     * @param   user the user who this statement is being executed under
     * @param   rowFactory the object which is used to construct the client
     *          data rows retrieved by this statement
     * @param   dataSet the data set for the page
     * @param   dbConn the database connection being used to talk to
     *          the database (on behalf of the session)
     * @param   clientRow the client row the user wishes to delete
     * @param   cache the table values cache
     * @param   qgen the SQL query generator used to generate queries to
     *          access the database
     */
    public AmbryDeleteStatement(char op, AgiDataSource dataSource,
        AgUser user, AgiDataRowFactory rowFactory, AmbryDataSet dataSet,
        AgConnection dbConn, AgiDataRow clientRow, Hashtable cache,
            AgiSqlQGenerator qgen) throws AgoApiException
    {
        // The client row is converted to the modify-row layout before the base class gets it,
        // because generateWhereClause reads m_row through getModifyRowInfo.
        super(op, dataSource, user, rowFactory, dataSet, dbConn,
            convertClientToModifyRow(clientRow, user, dataSet,
                dataSet.getModifyRowInfo(), dataSet.getClientRowInfo()),
                    cache, qgen);
    }

    /**
     * Builds "DELETE FROM <table> WHERE <clause>". The clause comes only from the modify-row
     * columns of m_row, so those columns decide which rows are deleted.
     */
    protected void generateSQL()
    {
        // generate an SQL delete statement:
        AgoEditBuffer buf = new AgoEditBuffer("DELETE FROM ");
        buf.append(getDBTableName());
        buf.append(" WHERE ");
        generateWhereClause(buf, getModifyRowInfo(), m_row);
        // The base class runs the SQL stored here.
        m_sql = buf.toString();
    }
    
    /**
     * The same constant for every delete, whatever the row.
     */
    protected int getTableListenerMethod( )
    {
        // listener action code for a delete
        return 3;
    }
}
