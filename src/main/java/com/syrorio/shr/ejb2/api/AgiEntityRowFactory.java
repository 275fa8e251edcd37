package com.syrorio.shr.ejb2.api;

/**
 * Factory interface to produce rows for the AgoRowSetBase class. The factory
 * will usually be created to handle a certain database driver schema
 * information and produce rows for the rowset properly.
 * 

 */
public interface AgiEntityRowFactory
{
    /**
     * Method to get an empty row.
     * 
     * @return Empty row to be used in rowsets.
     */
    public AgiEntityRow newRow();

    /**
     * Method to construct a row with intial data.
     * 
     * @param data
     *            Initial data. Usually coming from a resultset.
     * @return Newly constructed row.
     */
    public AgiEntityRow newRow(Object[] data);
    
    
    /**
     * Gets the information about the row.
     * @return Row information.
     */
    public AgiEntityRowInfo getEntityRowInfo();
    
    
    
    /**
     * Returns the size of a row.  Determined by the number
     * of elements in the row.
     * @return size 
     */ 
    public int rowSize();
}
