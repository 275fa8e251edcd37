/*
 * Maps a one-character datatype code to an integer code-generation type, with any unlisted
 * character giving 1. An SQL type is mapped by first converting it to a datatype character through
 * SQLInfo and then applying the same switch.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rts.rtsutil.SQLInfo;

public class CgFieldTypeHelper
{
    
    public static int getCgTypeForDatatype(char datatype)
    {
        int cg_type;
        switch (datatype) 
		{
		case 'B':
		case 'i':
		case 's':
			cg_type = 2;
			break;

		case 'D':
			cg_type = 6;
			break;

		case 'N':
		case 'l':
			cg_type = 8;
			break;

		case 'T':
			cg_type = 7;
			break;

		case 'd':
		case 'f':
			cg_type = 3;
			break;

		case 't':
			cg_type = 5;
			break;

		default:
			cg_type = 1;
			break;

        };
    	
        return cg_type;

    }
    
    public static int getCgTypeForSQLType(int sqlDataType)
    {
    	return getCgTypeForDatatype(SQLInfo.getJavaTypeForSQLType(sqlDataType));
    }

}
