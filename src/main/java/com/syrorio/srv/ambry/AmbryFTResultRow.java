package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.fulltextsearch.FullTextSearchResult;
import com.syrorio.srv.security.AgUser;

import java.sql.SQLException;
import java.util.Enumeration;

/**
*   Encapsulates a row of full text search from a
*   selection from an Ambry data source. 
*/

public class AmbryFTResultRow extends AmbryResultRow
{

/**
*   Creates a row of a result set of fields for a full text table.
*
*   @undoc
*/

	public AmbryFTResultRow(AgUser user, AmbryRowInfo rowInfo, FullTextSearchResult rs) throws AmbryException
	{

		// Columns are read as strings through 1-based indexes, so m_row[0] holds column 1.
		super(user, rowInfo.size());
		int iCol = -1;
		try
		{
			for (iCol = 0; iCol < m_row.length; iCol++)
				m_row[iCol] = rs.getString(iCol + 1);
		}
 		catch (SQLException e)
 		{
 			// iCol in the message is the 0-based slot that failed, one less than the result column
 			// read.
 			throw new AmbryException(e, AmbryRsrc.getIC(), AmbryRsrc.FTResultRowEx,
 				Integer.toString(iCol), null);
 		}
        
        
        // We have copied all of the key columns as strings.
        // Now convert back to their java objects based on correct
        // java type (will be same type as source table).
        iCol = 0;
        for (Enumeration allColumnInfo = rowInfo.allColumns();
                allColumnInfo.hasMoreElements(); iCol++)
        {
            AmbryColumnInfo columnInfo = (AmbryColumnInfo) allColumnInfo.nextElement();
            // Columns are walked in allColumns() order, which must match the order the strings
            // were read in.
            char datypecode = SQLInfo.getJavaTypeForSQLType(columnInfo.getColumnType());
            
            // Small integer key types are converted as int.
            if (datypecode == 'B' || datypecode == 's')
            	datypecode = 'i';
              
            
            m_row[iCol] = AgConvert.toType(m_row[iCol], datypecode);
        }
	}

}
