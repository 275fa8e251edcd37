/*
 * An AgiBandDescriptor describing an empty band: name and primary table are null, the column count
 * is zero, and each per-column accessor throws ArrayIndexOutOfBoundsException for any index, since
 * no index is valid.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiBandDescriptor;

class DummyBandDescriptor implements AgiBandDescriptor
{
    public String getBandName()
    {
        return null;
    }

    public String getPrimaryTableName()
    {
        return null;
    }

    public int getColumnCount()
    {
        return 0;
    }

    public String getColumnName(int index)
    {
        // The exception's message carries the rejected index.
        throw new java.lang.ArrayIndexOutOfBoundsException(index);
    }

    public char getColumnType(int index)
    {
        throw new java.lang.ArrayIndexOutOfBoundsException(index);
    }

    public boolean canQueryColumn(int index)
    {
        throw new java.lang.ArrayIndexOutOfBoundsException(index);
    }

}
