package com.syrorio.shr.page;

/** 
 * The AgpList class represents an HTML &lt;SELECT&gt;
 * tag.  An Agility page can have multiple AgpList components among its other 
 * controls, and these components can plug into Agility's N-Tiered 
 * architecture.
 *
*/
public class AgpList extends AgpListBase
{
    static final long serialVersionUID = 3103532707314080546L;
    
    /**
     * Rows shown when the page sets no size. setVisibleRowCount raises any value below 2 to 2.
     */
    static final int DEFAULT_VISIBLE_ROWS = 4;


    ///////////////////////////////////////
    //
    //  Constructors
    //
    ///////////////////////////////////////

    /**
    * public constructor
    */
    public AgpList()
    {
       setTagName("SELECT");
       // Goes through setVisibleRowCount, so the default is stored as the SIZE attribute with the
       // same minimum of 2.
       setVisibleRowCount(DEFAULT_VISIBLE_ROWS);
    }

    /**
    * {@inheritDoc}
    */
    public String getPrefix()
    {
        return "List";
    }

    /**
    * Returns true if multiple selection is allowed in this AgpList;
    * returns a result equivalent to <CODE>{@link #getMultipleMode}</CODE>.
    *
    * @return true if multiple selection is allowed or false if only single selection is allowed.
    * @see #setMultipleMode
    * @see #getMultipleMode
    */
    public boolean isMultipleMode()
    {
         return super.isMultipleMode();
    }


    /**
     * Gets the value of the <CODE>MultipleMode</CODE> property for this selection
     * list.
     *
     * @return true if multiple selection is allowed or false if only single selection is allowed.
     * @see #setMultipleMode
     */
    public boolean getMultipleMode()
    {
       // Delegates so both getters always agree.
       return isMultipleMode();
    }


    /**
     * Sets the value of the <CODE>MultipleMode</CODE> property.  If this 
     * property is set to true, multiple selection is allowed in this AgpList. 
     *
     * @param multi_select if true, multiple selection is allowed;
     * otherwise only single selection is allowed
     * @see #getMultipleMode
     */
    public void setMultipleMode(boolean multi_select)
    {
        super.setMultipleMode(multi_select);
    }


    /**
     * Gets the number of visible rows (size) of this selection list.  
     *
     * @return the number of visible rows
     * @see #setVisibleRowCount
     */
    public int getVisibleRowCount()
    {
        // Reads back the SIZE attribute. When it is set only through setVisibleRowCount, the
        // result is never below 2.
        return this.getIntProperty("SIZE");
    }


    /**
     * Sets the number of visible rows (size) for this selection list.  
     * If "size" is less than 2, it is set to 2 (the minimum allowed 
     * value).
     *
     * @param size the number of visible rows
     * @see #getVisibleRowCount
     */
    public void setVisibleRowCount(int size)
    {
        // Values below 2 are raised, so 0, 1 or -5 all become 2. Larger values are stored
        // unchanged.
        if (size < 2)
            size = 2;
        this.setIntProperty("SIZE", size);
    }


    /**
     * Deselects all currently selected items.
     */
    public void deselectAll()
    {
      super.deselectAll();
    }



}  // end AgpList
