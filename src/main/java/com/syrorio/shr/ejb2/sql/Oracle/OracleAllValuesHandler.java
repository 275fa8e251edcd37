/*
 * Oracle handler for beans that do not support deletion and whose where clauses are bound from the
 * row's values. isComparable removes BLOB columns and, depending on the driver and the value,
 * timestamp columns from equality checks. The driver version it consults is read by getConnection
 * on its first call, so until a connection has been obtained m_is92 is still false.
 */
package com.syrorio.shr.ejb2.sql.Oracle;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class OracleAllValuesHandler extends OracleEJBSqlHandler {
	/**
	 * Set once the driver version has been read; later getConnection calls skip the metadata
	 * lookup.
	 */
	private boolean m_versionChecked = false;
    private boolean m_is92 = false;
    
    public String generateDeleteStmt(AgiEntityRowInfo rowInfo) {
        // null ==> delete is not supported on this type of bean
        return null;
    }

    protected void bindWhereClauseValues(PreparedStatement stmt,
                                         int startPos,
                                         AgiEntityRow row) throws SQLException {
        bindWhereClauseUsingAllValues(stmt, startPos, row);
    }
    
    protected boolean isComparable(AgiEntityRow row, int pos){
    	AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
    	// Types.OTHER columns are excluded only when their type name is exactly BLOB; every other
    	// case falls through to the base rule.
    	if(Types.OTHER == info.getColumnSQLType(pos)){
    		// BLOB columns can't be used in an = comparison
    		if(info.getColumnTypeName(pos).equals("BLOB")){
    			return false;
    		}	
    	}else if(Types.TIMESTAMP == info.getColumnSQLType(pos)){
            // equality checks with java.sql.Timestamp parameters are not used:
            // never with the 9.2 driver, otherwise not when the value is a Timestamp
            if(m_is92){
                return false;
            }
            Object obj = row.getData(pos);
            if(null != obj){
               if(obj instanceof Timestamp){
                   return false;
               }    
            }
        }
    	return super.isComparable(row, pos);
    }
    
    public Connection getConnection() throws SQLException{
       Connection connection = super.getConnection();
       if(!m_versionChecked){
           DatabaseMetaData metadata = connection.getMetaData();
           
           // Only driver version 9.2 sets m_is92; 9.0, 10.2 and others leave it false.
           if((9 == metadata.getDriverMajorVersion()) && 
              (2 == metadata.getDriverMinorVersion())){
               m_is92 = true;
           }
           m_versionChecked = true;
       }
       return connection;
    }
}
