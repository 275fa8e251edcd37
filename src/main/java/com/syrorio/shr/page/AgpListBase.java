package com.syrorio.shr.page;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowSetManager;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * The AgpListBase class represents an HTML &lt;SELECT&gt;
 * tag.  It is the abstract base class for the page compiler.  
 *
 * @see             AgpList
*/
public abstract class AgpListBase extends AgpControlBase
   implements AgiRowSetManager, AgiPageCleanup, TableDataStoreUser
{
    static final long serialVersionUID = 5839757649761958427L;

    /**
     * Externalized format versions. readExternal reads SubmitOnChange for versions 1 and 2, and
     * ValueInOptionTag only for version 2.
     */
    private static final short CVER_1 = 1;
    private static final short CVER_2 = 2;
    private static final short CVER_CURRENT = CVER_2;

    ///////////////////////////////////////
    //
    //  Data members
    //
    ///////////////////////////////////////
    private transient Object   m_currentvalue;

    ///////////////////////////////////////
    //
    //  Constructors
    //
    ///////////////////////////////////////

    /**
    * public constructor
    */
    public AgpListBase()
    {
       // A new list is single-select with nothing selected. -1 is the no-selection index
       // throughout.
       m_multiplemode = false;
       m_selectedindex = -1;
    }





    /**
     * Gets the SubmitOnChange property.  If this property is true, the
     * entire page is posted as soon as the user chooses a new selection.  If
     * it is false, the user can change selections without affecting the rest
     * of the page.
     *
     * @return true if the entire page is posted as soon as the user
     * chooses a new selection; false if the user can change selections
     * without affecting the rest of the page
     * @see             #setSubmitOnChange
     */
    public boolean getSubmitOnChange()
    {
        return m_submitonchange;
    }



    /**
     * Sets the SubmitOnChange property.  If this property is true, the
     * entire page is posted as soon as the user chooses a new selection.  If
     * it is false, the user can change selections without affecting the rest
     * of the page.  The default is false.
     *
     * @param submit_on_change if true, the entire page is posted as soon as
     * the user chooses a new selection; if false, the user can change
     * selections without affecting the rest of the page
     * @see             #getSubmitOnChange
    */
    public void setSubmitOnChange(boolean submit_on_change)
    {
        m_submitonchange = submit_on_change;
        // The handler posts the document's first form, forms[0], whatever form holds the list.
        // Turning the flag off removes the attribute entirely.
        if (submit_on_change)
        {
            // submit the form whenever the selection changes
            setProperty("onchange", "document.forms[0].submit()");
        }
        else
        {
            removeProperty("onchange");
        }
    }


    /**
     * Gets whether item values are written into the OPTION tags.
     *
     * @return true if item values are written into the OPTION tags
     */
    public boolean getValueInOptionTag()
    {
        return m_valueInOptionTag;
    }






    /**
     * Sets whether item values are written into the OPTION tags
     * instead of item indexes.
     *
     * @param b true to write item values into the OPTION tags
     */
    public void setValueInOptionTag(boolean b)
    {
        if ((b == m_valueInOptionTag) || (getPage() == null))
        {
            // nothing to rebuild: unchanged, or page not loaded yet
            m_valueInOptionTag = b;
            return;
        }

        // rebuild all valuestrings for the new setting

        int count = m_entries.size();
        for (int i=0; i<count; i++)
        {
            Object[] oa = (Object[])m_entries.elementAt(i);
            // A value string exists only while the flag is on and the item has a value. Items
            // without a value get null, which generateHTML writes as an empty VALUE.
            oa[ENTRY_VALUESTRING] = (b && (oa[ENTRY_VALUE] != null))
                                  ? oa[ENTRY_VALUE].toString()
                                  : null;
        }

        m_valueInOptionTag = b;
    }



        
    /**
     * Returns true if multiple selection is allowed in this AgpList;
     * returns a result equivalent to <CODE>{@link #getMultipleMode}</CODE>.
     *
     * @return true if multiple selection is allowed or false if only single selection is allowed.
     * @see #setMultipleMode
     * @see #getMultipleMode
     */
    protected boolean isMultipleMode()
    {
        return m_multiplemode;
    }



        
    /**
     * Sets the value of the <CODE>MultipleMode</CODE> property.  If this 
     * property is set to true, multiple selection is allowed in this AgpList. 
     *
     * @param mode if true, multiple selection is allowed;
     * otherwise only single selection is allowed
     * @see #getMultipleMode
     * @see #isMultipleMode
     */
    protected void setMultipleMode(boolean mode)
    {
        // Before the page is attached, the existing selection is not converted; only the flag and
        // the MULTIPLE attribute change.
        if (getPage() == null)
        {
            // still initializing: Just set member variable:
            _setMultipleMode(mode);
            return;
        }


        if (mode == m_multiplemode)
            return ;


        // Single-select mode never updates the per-entry flags, so they may be stale from an
        // earlier multi-select period. They are all cleared before the single index is carried
        // over.
        if (mode == true)  // if switching from single to multi-select
        {
            int oldindex = getSelectedIndex();

            int count = m_entries.size();
            for (int i=0; i<count; i++)
            {
                Object[] oa = (Object[])m_entries.elementAt(i);
                oa[ENTRY_SELECTED] = Boolean.FALSE;
            }

            // reselect single selection
            if (oldindex != -1)
            {
                Object[] oa = (Object[])m_entries.elementAt(oldindex);
                oa[ENTRY_SELECTED] = Boolean.TRUE;
            }
        }
        else   // if switching from multi to single-select
        {
            // Read while still in multi-select mode, so this is the first flagged entry.
            // deselectAll then clears the flags and resets the index to -1 before it is restored.
            int index = getSelectedIndex();
            deselectAll();


            // reselect first selection
            if (index != -1)
            {
                m_selectedindex = index;
            }
        }


        // Flipped last because getSelectedIndex and deselectAll above branch on the old mode.
        _setMultipleMode(mode);
    }

    // internal method used for setting MultipleMode
    private void _setMultipleMode(boolean mode)
    {
        // Field and MULTIPLE attribute are kept in step, and readExternal rebuilds the field from
        // the attribute.
        m_multiplemode = mode;
        this.setBoolProperty("MULTIPLE", mode);
    }



    ///////////////////////////////////////////////////////////
    //
    //    Selection List Item Maintenance:
    //
    ///////////////////////////////////////////////////////////


    /**
     * Adds a non-value item to the end of this selection list.  Calling 
     * this method is equivalent to calling <CODE>add(<I>item</I>, null)</CODE>,
     * or <CODE>insert(<I>item</I>, null, <I>list_size</I>)</CODE>.
     *
     * @param item the name of the item to be added to the list
     * @see #add(String item, Object value)
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItems
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     * @see #setValueExpression
     */
    public void add(String item)
    {
        // Appends at the current size, the one position past the end that insert accepts.
        insert(item, null, m_entries.size());
    }



    /**
     * Adds an item with an associated value to the end of this list.  Adding
     * an item is identical to inserting it at the position after the last
     * element: 
     * <CODE>add(<I>item</I>, <I>value</I>)</CODE> is equivalent 
     * to <CODE>insert(<I>item</I>, <I>value</I>, <I>list_size</I>)</CODE>.
     *
     * @param item the item to be added to the list
     * @param value the value to be associated with the item
     * @see #add(String item)
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     * @see #setValueExpression
     */
    public void add(String item, Object value)
    {
        insert(item, value, m_entries.size());
    }



    /** 
     * Inserts a non-value item into this list at an indicated index 
     * position.  If the list already contains items at 
     * <CODE><I>index</I></CODE> and beyond, the new item is 
     * inserted before the previous item at <CODE><I>index</I></CODE>.
     * Item indexes are zero-based.
     *
     * @param item the item to be inserted into the list
     * @param index the index position at which to insert the item
     * @see #add(String item)
     * @see #add(String item, Object value)
     * @see #insert(String item, Object value, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     * @see #setValueExpression
     */
    public void insert(String item, int index)
    {
        insert(item, null, index);
    }



    /** 
     * Inserts an item with an associated value into this list at an indicated index 
     * position.  If the list already contains items at 
     * <CODE><I>index</I></CODE> and beyond, the new item is 
     * inserted before the previous item at <CODE><I>index</I></CODE>.
     * Item indexes are zero-based.
     *
     * @param item the name of the item to be inserted into the list
     * @param value the value to be associated with the item, or null
     * @param index the index position at which to insert the item
     * @see #add(String item)
     * @see #add(String item, Object value)
     * @see #insert(String item, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     * @see #setValueExpression
     */
    public void insert(String item, Object value, int index)
    {
        // Computed once at insert time from the current flag. setValueInOptionTag rebuilds it for
        // all entries when the flag changes on a loaded page.
        String valuestring = (m_valueInOptionTag && (value != null))
                           ? value.toString()
                           : null;
        // Layout must match the ENTRY_* indexes: title, value, value string, selected flag.
        Object[] entry = { item, value, valuestring, Boolean.FALSE };

        // In single-select mode the selected index follows its item. With item 2 selected,
        // inserting at 0, 1 or 2 moves the selection to 3. The index must lie in 0..size, or the
        // Vector throws.
        if ((!m_multiplemode)
            && (index <= m_selectedindex)
           )
            ++m_selectedindex;

        m_entries.insertElementAt(entry, index); 
    }



    /**
     * Replaces the item at an indicated index in this selection list with
     * a new item.  This has no effect if there is  no item at
     * <CODE><I>index</I></CODE>
     *
     * @param newTitle the new item
     * @param index the index at which the item should be replaced.
     * Indexes are zero-based.
     * @see #add(String item)
     * @see #add(String item, Object value)
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #setValueExpression
     */
    public void replaceItem(String newTitle, int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return;

        Object[] oa = (Object[])m_entries.elementAt(index);
        // Only the title changes; value, value string and selection stay as they were.
        oa[0] = newTitle;
    }



    /**
     * Replaces the item and its associated value at an indicated index 
     * in this selection list with a new item and value.  This has 
     * no effect if there is no item at <CODE><I>index</I></CODE>
     *
     * @param newTitle the new item
     * @param newValue the value associated with the new item
     * @param index the index at which the item should be replaced.
     * Indexes are zero-based.
     * @see #add(String title)
     * @see #add(String title, Object value)
     * @see #replaceItem(String newTitle, int index) 
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @see #removeAll
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #setValueExpression
     */
    public void replaceItem(String newTitle, Object newValue, int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return;

        String valuestring = ((newValue != null) && m_valueInOptionTag)
                           ? newValue.toString()
                           : null;

        Object[] oldentry = (Object[])m_entries.elementAt(index);
        // A new entry array is stored that carries over only the old selected flag, so a
        // multi-select selection survives the replacement.
        Object[] newentry = { newTitle, newValue, valuestring, oldentry[ENTRY_SELECTED] };
        m_entries.setElementAt(newentry, index);
    }



    /**
     * Removes the item at an indicated zero-based index from this 
     * selection list.  If there is no item at <CODE><I>index</I></CODE>, this 
     * method has no effect.  If the list already contains items at
     * <CODE><I>index</I> + 1</CODE> and beyond, each subsequent 
     * item is moved down one position to fill the vacated position.
     *
     * @param index the index of the item to be remove from the list.
     * Indexes are zero-based.
     * @see #add(String item)
     * @see #removeAll
     * @see #getItem
     * @see #getItems
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     */
    public void remove(int index) 
    {
        if ((index < 0) || (index >= getItemCount()))
            return;

        // Deselect comes first. If the removed item was the selected one, the index is already -1,
        // and the adjustment below leaves it there instead of moving the selection to the previous
        // item.
        deselect(index);

        // An earlier removal shifts the selection down. With item 3 selected, removing item 1
        // leaves index 2 selected, which is the same entry.
        if ((!m_multiplemode)
            && (index <= m_selectedindex)
           )
            --m_selectedindex;

        m_entries.removeElementAt(index);
    }



    /**
     * Removes all items from this selection list
     * and deselects all items.
     * @see #add(String)
     * @see #add(String, Object)
     * @see #remove
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     * @see #getItemCount
     * @see #replaceItem(String newTitle, int index) 
     * @see #replaceItem(String newTitle, Object newValue, int index) 
     */
    public void removeAll()
    {
        // Selection is cleared before the entries so no selected index is left pointing into the
        // emptied list.
        deselectAll();
        m_entries.removeAllElements();
    }



    //
    //********  Methods for accessing list items ********
    //


    /**
     * Gets the number of items in this list.  The number is equal to the 
     * number of items added, less the number removed.  The count includes all
     * items in single-select and multi-select modes that have not been
     * removed via {@link #remove}. 
     *
     * @return the number of items in the list
     * @see #getItem
     * @see #add(String item)
     * @see #add(String item, Object value)
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     */
    public int getItemCount()
    {
        return m_entries.size();
    }



    /**
     * Returns the title of the item at the indicated index.  If the indicated 
     * index is out of range the method returns null.  Indexes are zero-based.
     *
     * @param index the index of the item whose title is to be returned
     * @return the item title
     * @see #getItemValue
     * @see #getItems
     * @see #getItemValues
     */
    public String getItem(int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return null;

        Object[] oa = (Object[])m_entries.elementAt(index);
        return (String)oa[0]; 
    }



    /**
     * Returns the value associated with a list item at an indicated index.
     * If the item has no value the item title is returned.  If the indicated 
     * index is out of range the method returns null.  Indexes are zero-based.
     *
     * @param index the index of the item whose value is to be returned
     * @return the item value
     * @see #getItem
     * @see #getItems
     * @see #getItemValues
     */
    public Object getItemValue(int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return null;

        return _getItemValue(index);
    }



    /**
     * Returns the <B>value</B> of the selection, or null if no item is selected.
     * For nonmultiple-mode lists this returns the value of the selected item.
     * For multi-mode lists this returns the value of the selected item if exactly
     * one item is selected, or an array holding the values of the selected
     * items if several are selected.
     *
     * @return the value of the selection
     * @see #getItemCount
     * @see #getSelectedIndex
     * @see #setValue
     */
    public Object getValue()
    {
        // The stored value as last set by setValue or a selection event. It is not recomputed from
        // the items here.
        return m_currentvalue;
    }


    /**
     * Sets the value of this list and selects the items whose values match it.
     * An array value selects each item matching one of its elements.
     *
     * @param value the value to be selected, or an array of values
     * @see #getValue
     * @see #getItemCount
     * @see #getSelectedIndex
     */
    public void setValue(Object value)
    {
        // The stored value changes, and an event fires, only when the new value differs. The
        // selection is rebuilt from the stored value either way. The stored value is kept as given
        // even if no item matches it.
        fireValueChange(value, 2);

        // ensure only those values are selected as requested
        _setSelectionForValue(m_currentvalue);
    }



    /**
     * Retrieves a copy of all the titles of the items in this list.
     * The array is empty if there are no items in the selection list.
     *
     * @see #getItem
     * @see #getItemValue
     * @see #getItemValues
     * @return an array containing all the item titles
     */
    public String[] getItems()
    {
        int count = m_entries.size();
        String[] items = new String[count];

        for (int i=0; i<count; i++)
        {
            items[i] = (String)((Object[])m_entries.elementAt(i))[0];
        }

        return items;
    }



    /**
     * Retrieves a copy of all the values of the items in this list.
     * The array is empty if there are no items in the selection list.  If an
     * item has no assigned value, its element is null.
     *
     * @see #getItem
     * @see #getItemValue
     * @see #getItems
     * @return an array containing all the values of items
     */
    public Object[] getItemValues()
    {
        int count = m_entries.size();
        Object[] values = new Object[count];

        for (int i=0; i<count; i++)
        {
            // Raw values: unlike getItemValue, an item without a value gives null here, not its
            // title.
            values[i] = ((Object[])m_entries.elementAt(i))[1];
        }

        return values;
    }






    ///////////////////////////////////////////////////////////////
    //
    //    Selection List Selection Maintenance:
    //
    ///////////////////////////////////////////////////////////////


    /**
     * Gets the zero-based index of the currently selected item.  If there
     * is no currently selected item, this returns -1.  If more than one 
     * item is selected, this gets the index of the first selected item in 
     * the list. 
     *
     * @return the index of the selected item, or -1 if no item is selected
     * @see #getItemCount
     * @see #getItem
     * @see #getItemValue
     * @see #setValue
     * @see #getValue
     */
    public int getSelectedIndex()
    {
        int retval = -1;

        // m_selectedindex is not maintained in multi-select mode, so the first flagged entry is
        // searched for instead.
        if (m_multiplemode)
        {
            // we're multimode, find first row that is selected
            int count = m_entries.size();
            for (int i=0; (retval == -1) && (i<count); i++)
            {
                Object[] oa = (Object[])m_entries.elementAt(i);
                if (Boolean.TRUE.equals(oa[ENTRY_SELECTED]))
                {
                    retval = i;
                }
            }
        }
        else
        {
            // single select mode:
            retval = m_selectedindex;   
        }

        return retval;
    }

        

    /**
     * Selects the item identified by the given zero-based index in a 
     * single-select list. Deselects any currently selected item.
     * In a multi-select list the selection for the item at <CODE><I>index</I></CODE>
     * is added to the existing selection.
     * Does nothing if <CODE><I>index</I></CODE> is less than 0 
     * or not less than the number of items in the list. 
     *
     * @param index the index of the item to be selected.
     * Indexes are zero-based.
     * @see #deselect
     * @see #isSelected
     */
    public void select(int index)
    {
        if ((index < 0) || (index >= getItemCount()))
            return;

        // The selection is updated silently first. The single event below reports the resulting
        // value of the whole selection.
        _select(index);

        fireValueChange(2);
    }



    /**
     * In a multi-select mode,
     * deselects the item at the given zero-based index.  
     * In a single-select list, deselects the selected item if its index 
     * is the same as the one supplied in <CODE><I>index</I></CODE>.
     * Has no effect if no item at <CODE><I>index</I></CODE> exists.
     *
     * @param index the index of the item to be deselected.
     * Indexes are zero-based.
     * @see #select
     * @see #deselectAll
     * @see #isSelected
     */
    public void deselect(int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return;

        // Unlike select, no value change event is fired here.
        if (m_multiplemode)
        {
            Object[] oa = (Object[])m_entries.elementAt(index);
            oa[ENTRY_SELECTED] = Boolean.FALSE;
        }
        else
        {
            if (index == m_selectedindex)
                m_selectedindex = -1;
        }

    }   // end deselect



    /** 
     * Deselects all currently selected items.
     *
     * @see #deselect
     * @see #select
     * @see #isSelected
     */
    protected void deselectAll()
    {
        // Flags are cleared only in multi-select mode; the single index is reset in both modes.
        if (m_multiplemode)
        {
            int count = m_entries.size();
            for (int i=0; i<count; i++)
            {
                Object[] oa = (Object[])m_entries.elementAt(i);
                oa[ENTRY_SELECTED] = Boolean.FALSE;
            }
        }
        m_selectedindex = -1;
    }



    /**
     * Determines whether the item at <CODE><I>index</I></CODE> is
     * selected.
     *
     * @param index the index of the item to be queried.
     * Indexes are zero-based.
     * @see #select
     * @see #deselectAll
     * @see #deselect
     * @see #getItem
     * @see #getItemValue
     * @see #getValue
     * @see #setValue
     */
    public boolean isSelected(int index)
    {
        if ((index < 0) || (index >= this.getItemCount()))
            return false;

        if (m_multiplemode)
        {
            Object[] oa = (Object[])m_entries.elementAt(index);
            // Every entry holds a Boolean here, since insert and replaceItem always store one.
            return ((Boolean)oa[ENTRY_SELECTED]).booleanValue();
        }
        else
        {
            return (index == m_selectedindex);  // true or false
        }
    }





    ///////////////////////////////////////////////////////////////
    //
    //    internal methods:
    //
    ///////////////////////////////////////////////////////////////



    // selects the item identified by the given zero-based index
    // without notifying any listeners.
    private void _select(int index)
    {
        if (m_multiplemode)
        {
            Object[] oa = (Object[])m_entries.elementAt(index);
            oa[ENTRY_SELECTED] = Boolean.TRUE;
        }
        else
        {
            m_selectedindex = index;
        }
    }



    // gets value of the item, or its title if it has no value:

    private Object _getItemValue(int index)
    {
            Object v = null;
            Object[] oa = (Object[])m_entries.elementAt(index);
            // An item without a value stands for its title, so value matching and getItemValue
            // fall back to the text.
            v = (oa[ENTRY_VALUE] != null)
              ? oa[ENTRY_VALUE]
              : oa[ENTRY_ITEM];
            return v;
    }




    //
    // In Single-select mode, returns the value of the selected item.  If no
    // row is selected, returns null.
    //
    // In Multi-select mode, returns null if nothing is selected, the value
    // of the selected item if one is selected, or an Object[] holding the
    // values of the selected items if several are selected.
    //
    private Object _getValueOfSelection()
    {
        Object value = null;

        // In single-select mode the result comes from getItemValue. No selection (-1) gives null,
        // and an item without a value gives its title.
        if (this.isMultipleMode())
        {
            //
            // multi-select mode:
            //

            int selcount = 0;
            // Two passes: the first counts so the result array has exactly the selected size. For
            // example, 3 of 5 items selected gives an Object[3].
            int itemcount = this.getItemCount();
            for (int i=0; i<itemcount; i++)
            {
                if ( ((Boolean)((Object[])m_entries.elementAt(i))[ENTRY_SELECTED]).booleanValue() )
                   selcount++;
            }

            if (selcount > 0)  // if anything is selected at all
            {
                // A single selected item yields its bare value, not a one-element array.
                if (selcount > 1)  // if multiple selection
                    value = new Object[selcount];  // create output array

                int out = 0;
                for (int i=0; i<itemcount; i++)
                {
                    Object[] oa = (Object[])m_entries.elementAt(i);
                    if ( ((Boolean)oa[ENTRY_SELECTED]).booleanValue() )
                    {
                       if (selcount == 1)  // if single selection
                       {
                          value = oa[ENTRY_VALUE];
                          break;
                       }
                       else  // multiple selection
                       {
                          ((Object[])value)[out++] = oa[ENTRY_VALUE];
                          // Stops as soon as all counted selections are copied.
                          if (out == selcount)
                             break;
                       }
                   }
                }
            }
        }  // end multi-select mode
        else
        {
            //
            // single-select mode:
            //

            value = this.getItemValue( this.getSelectedIndex() );
        }

        return value;

    }  // end _getValueOfSelection





    // ensures that the value passed in is selected and no other
    // value is selected.  Allows value of type (Object) or (Object[])
    private void _setSelectionForValue(Object value)
    {
        // ensure only those values are selected as requested
        deselectAll();

        // Only Object[] is treated as several values. Any other type, a List included, is matched
        // as one value.
        if (value instanceof Object[])
        {
            Object[] array = (Object[])value;
            for (int i=0; i < array.length; i++)
            {
                _selectValue(array[i]);
            }
        }
        else
        {   
            _selectValue(value);
        }
    }


    //
    // selects the list items whose item value is the same as <value>;
    // in single-select mode only the first one
    //
    private void _selectValue(Object value)
    {
        for (int i=0; i < m_entries.size(); i++)
        {
            // Compared with AgConvert.equals against the item value or, lacking one, the title.
            if (AgConvert.equals(value, _getItemValue(i)))
            {
                // found the index which matches
                // what the app wants to set
                _select(i);
                if (m_multiplemode == false)
                    break;  // only 1 should be selected!  so stop searching!
            }
        }
    }


    private void fireValueChange(int changeSource)
    {
        // Reports the value computed from the current selection, not a value passed in.
        fireValueChange(_getValueOfSelection(), changeSource);
    }


    private void fireValueChange(Object newvalue, int changeSource)
    {
        // Neither the stored value nor listeners are touched when valueHasChanged finds no change.
        if (valueHasChanged(m_currentvalue, newvalue))
        {
            Object oldvalue = m_currentvalue;
            // Stored before the event so listeners calling getValue see the new value.
            m_currentvalue = newvalue;
            firePropertyChangeEvent("Value", oldvalue, newvalue);
        }
    }



    // compares old and new values; arrays are compared element by element
    private boolean valueHasChanged(Object oldvalue, Object newvalue)
    {
        // The same reference, including both null, is never a change.
        if (oldvalue == newvalue)
           return false;

        if ((oldvalue == null) || (newvalue == null))
            return true;

        boolean oldisarray = (oldvalue instanceof Object[]);
        boolean newisarray = (newvalue instanceof Object[]);

        // An array against a single value is always a change, even {"a"} against "a".
        if (oldisarray != newisarray)    // if old and new aren't both Object[] or neither
            return true;  // they have themselves changed!

        if (oldisarray)   // if both old and new are Object[]'s
        {
            // so check lengths and all items to see whether changed
            Object[] oldarray = (Object[])oldvalue;
            Object[] newarray = (Object[])newvalue;
            // Equal arrays held in distinct instances, such as {"a","b"} and {"a","b"}, count as
            // unchanged. Order matters, so {"b","a"} is a change.
            if (oldarray.length != newarray.length)
                return true;  // value (selection) has changed
            for (int i=0; i<oldarray.length; i++)
            {
                if (Misc.equals(oldarray[i], newarray[i]) == false) 
                   return true;  // value has changed!        
            }
            return false;   // all elements are equal
        }
        else
        {
            return (Misc.equals(oldvalue,newvalue) == false);
        }
    }


 
    ///////////////////////////////////////////////////////////////
    //
    //   AgiRowSetManager methods
    //
    ///////////////////////////////////////////////////////////////



    /** 
     * Sets the expression for the selection list's items that is used 
     * during server-side processing.
     *
     * @param expNum the index of the record field to be used for the item expression
     * @see #setValueExpression
     * @see #add(String title)
     * @see #add(String title, Object value)
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @see #getItem
     * @see #getItemValue
     */
    public void setDisplayExpression(int expNum)
    {
        m_displayExp = expNum;
    }

     

    /**
     * Sets the expression for the selection list item values that is used 
     * during server-side processing.
     *
     * @param expNum the index of the record field to be used for the value expression
     * @see #setDisplayExpression
     */
    public void setValueExpression(int expNum)
    {
        m_valueExp = expNum;
    }

     

    /**
     * Sets whether a query is to be automatically generated at run time.
     * See {@link AgoData#setAutomaticQuery} for details.
     *
     * @param autoQuery 
     */
    public void setAutomaticQuery(boolean autoQuery)
    {
        m_automaticQuery = autoQuery;
    }



    /**
     * Returns whether a display expression has been set.
     *
     * @return whether an expression for the selection list items have been set
     */
    public boolean usingTableDataStore()
    {
        // -1 marks no expression. Only the display expression decides whether the list is
        // data-bound.
        return (m_displayExp != -1);
    }



    /**
     * Used internally.
     * 
     *
     * @param topLevel page or transaction log record itself
     * @param dataSource the application's data source object, if any
     * @param rowKeyPrefix the AgpTable prefix if in an AgpTable,
     * or null if not
     */
    public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException
    {
        // Without a display expression, the list is filled only by hand and no data helper is
        // created.
        if (m_displayExp == -1)
            return;

        // The helper is created only here. Until this runs, the row-set methods below either do
        // nothing or only store settings.
        m_dataHelper = new AgoData();
        m_dataHelper.init(null, m_Page, null);
        // Slot 0 is always the display column, and slot 1 is the value column when there is one.
        // reload reads the cursor at these same positions.
        if (m_valueExp == -1)
           m_dataHelper.setExpressionCount(1);
        else
        {
           m_dataHelper.setExpressionCount(2);
            m_dataHelper.setExpression(1, m_valueExp, "val", -1);
        }
        m_dataHelper.setExpression(0, m_displayExp, "disp", -1);

        // A query is generated automatically only when no explicit query string has been supplied.
        if (m_automaticQuery
            && (m_tdsQuery == null)
            && (m_pQuery == null)
           )
           m_dataHelper.setAutomaticQuery(true);

        m_dataHelper.initTableDataStore(topLevel, dataSource, rowKeyPrefix);

        // Query strings set before this point were only stored; they are applied here.
        if ((m_tdsQuery == null) && (m_pQuery == null)) 
        {
            if (m_automaticQuery)
                reload(2);
        }
        else
        {
            query(2);
        }   
    }



        

    /**
    * Allows you to perform a database query on the datasource associated
    * with this AgpList.
    * 
     *
     * @param query a string containing the where clause of the query
     * @param orderby a string containing the order by clause for the query
     * @see #query(String query)
     * @see #setDisplayExpression
     * @see #setValueExpression
     */
    public void tableDataStoreQuery(String query, String orderby)
                throws AgoSecurityException,
                       AgoTransientSystemException,
                       AgoUnrecoverableSystemException
    {
        m_tdsQuery = query;
        // A null orderby keeps the previous order by clause, unlike query(String, String), which
        // replaces it.
        if (orderby != null)
            m_orderby = orderby;

        query(2);
    }


    public TableDataStore getTableDataStore()
    {
        if (m_dataHelper != null)
            return m_dataHelper.getTableDataStore();
        return null;
    }


    public String getTableDataStoreName()
    {
        // The control name doubles as the data store name.
        return this.getName();
    }


    public String getTableDataStoreDatabase()
    {
        return m_Page.getTableDataStoreDatabase();
    }


    public Vector getTableDataStoreChildren()
    {
        // This data store has no children.
        return null;
    }


    public void fixupTableDataStoreException(Exception e)
    {
        if (m_dataHelper != null)
            m_dataHelper.fixupTableDataStoreException(e);
    }




    //
    // Ensure that the rows held by the data helper are released, if any.
    //
    public void close()
    {
        // Only AgoException is swallowed here, while cleanup ignores every Exception.
        try
        {
            if (m_dataHelper != null)
               m_dataHelper.close();
        }
        catch (AgoException e)
        {
        }
    }



    //
    // Releases the rows held by the data helper, ignoring any failure.
    //
    public void cleanup()
    {
        if (m_dataHelper != null)
        {
           try
           {
              m_dataHelper.close();
           }
           catch (Exception e)
           {
           }
        }
    }




    public boolean haveRowsChanged()
    {
        // Items loaded from rows are not written back, so change tracking and updates are not
        // supported.
        throw new AgoUnsupportedOperationException();
    }



    public void updateRows()
           throws AgoSecurityException,
                  AgoTransientSystemException,
                  AgoUnrecoverableSystemException,
                  AgoInvalidDataException,
                  AgoMissingDataException,
                  AgoDataConcurrencyException
    {
        throw new AgoUnsupportedOperationException();
    }




    public void refreshRows()
           throws AgoSecurityException,
                  AgoTransientSystemException,
                  AgoUnrecoverableSystemException
    {
        if (m_dataHelper != null)
           m_dataHelper.refreshRows();

        reload(2);
    }




    public void clearRows()
           throws AgoSecurityException,
                  AgoTransientSystemException,
                  AgoUnrecoverableSystemException
    {
        // Without a helper there are no rows to clear, and the items are left untouched.
        if (m_dataHelper != null)
        {
           m_dataHelper.clearRows();
           reload(2);
        }
    }



    ///////////////////////////////////////
    //
    //  Other AgpList methods
    //
    ///////////////////////////////////////

    /** 
     * Performs a database query using the query string provided.
     * If you need to supply an order by clause, use {@link #query(String, String)}.
     *
     * @param query the query string
     * @see #query(String query, String orderby)
     * @see #setDisplayExpression
     * @see #setValueExpression
     */
    public void query(String query)
                throws AgoSecurityException,
                       AgoTransientSystemException,
                       AgoUnrecoverableSystemException
    {
        query(query, null);
    }


    /**
     * Performs a database query using the query and order by strings provided.
     * See {@link #query(String)} for usage details.
     *
     * @param query the query string, or null
     * @param orderby the order by string, or null
     * @see #query(String query)
     * @see #setDisplayExpression
     * @see #setValueExpression
     */
    public void query(String query, String orderby)
                throws AgoSecurityException,
                       AgoTransientSystemException,
                       AgoUnrecoverableSystemException
    {
        // Both clauses replace their previous values, so a null orderby drops an earlier one.
        m_pQuery = query;
        m_orderby = orderby;
        query(2);
    }


    private void query(int changeSource)
                throws AgoSecurityException,
                       AgoTransientSystemException,
                       AgoUnrecoverableSystemException
    {
        // Querying a list with no display expression is a usage error and throws.
        if (m_displayExp == -1)
            throw new AgoApplicationException(null, PageRsrc.getIC(), PageRsrc.INAPPROPRIATE_CALL);

        // Before initTableDataStore has created the helper, the strings are only stored, and
        // initTableDataStore applies them later.
        if (m_dataHelper != null)
        {
            m_dataHelper.tableDataStoreQuery(AgoData.combineQuery(m_tdsQuery, m_pQuery), m_orderby);
            reload(changeSource);
        }
    }



    /**
     * Used to load the contents of the AgpList using the provided rowset.
     * Any previous contents of the AgpList are removed.
     *
     * @see #getValue
     * @see #add(String item)
     * @see #add(String item, Object value)
     * @see #insert(String item, Object value, int index) 
     * @see #insert(String item, int index) 
     * @param rc record structure to use for loading this AgpList
     * @param displaycol index within record of the field to use as the display values
     * @param valuecol index within record of the field to use as the internal values
     */
    public void loadFromRowCursor(AgiRowCursor rc,
                                  int displaycol,
                                  int valuecol)
                   throws AgoSecurityException,
                          AgoTransientSystemException,
                          AgoUnrecoverableSystemException
    {
        loadFromRowCursor(rc, displaycol, valuecol, 2);
    }



    private void reload(int changeSource)
                   throws AgoSecurityException,
                          AgoTransientSystemException,
                          AgoUnrecoverableSystemException
    {
        int value = -1;

        // Column 1 holds the value only when a value expression was set. Otherwise items get no
        // value and stand for their titles.
        if (m_valueExp != -1)
            value = 1;

        if (m_dataHelper != null)
            loadFromRowCursor(m_dataHelper, 0, value, changeSource);
    }



    private void loadFromRowCursor(AgiRowCursor rc,
                                   int displaycol,
                                   int valuecol,
                                   int source)
                   throws AgoSecurityException,
                          AgoTransientSystemException,
                          AgoUnrecoverableSystemException
    {
        // Existing items and selection are dropped first. At the end the selection is rebuilt from
        // the stored value without firing an event.
        removeAll();
        rc = rc.copy();

        // A too-many-rows failure ends the load quietly, and the items added before it stay in the
        // list.
        try
        {
            if (rc.gotoFirst())
            {
                int i = 0;
                do
                {
                    Object displayValue = rc.getProperty(displaycol);
                    Object value = null; 
                    if (valuecol != -1)
                      value = rc.getProperty(valuecol);

                    String disp = AgConvert.toString(displayValue);
                    // A null display value becomes an empty title, so every row still yields an
                    // item.
                    if (disp == null)
                       disp = "";
                
                    add(disp, value);
                    i++;
                }
                while (rc.gotoNext());
            }
        } 
        catch (AgoTooManyRowsException e)
        {
        }

        // ensure only those values are selected as requested
        _setSelectionForValue(m_currentvalue);
    }


    /**
     * {@inheritDoc}
     * <p>
     * Adds the event flags 1, 2 and 4 to the events requested by the superclass.
     */
    public int notifyPageLoaded(AgpPage page,
                                AgiHttpServletRequest req,
                                AgiHttpServletResponse resp
                               )
               throws IOException, ServletException
    {
        // Requests begin and end notices, which track whether the list was rendered. Also requests
        // a post value call even when the request holds nothing for the list.
        return (super.notifyPageLoaded(page, req, resp)
                | NOTIFY_REQUEST_BEGIN
                | NOTIFY_REQUEST_END
                | NOTIFY_POST_VALUE_ALWAYS
               );
    }




    /**
     * {@inheritDoc}
     * <p>
     * Intercepts this event to clear the m_generatedHTML boolean flag.
     */
    public void notifyPageRequestBegin(AgiHttpServletRequest req,
                                       AgiHttpServletResponse resp
                                      )
                throws IOException,
                       ServletException
    {
        super.notifyPageRequestBegin(req, resp);
        // Cleared per request; generateHTML sets it again if the list is rendered.
        m_generatedHTML = false;
    }



    /**
     * {@inheritDoc}
     * <p>
     * Intercepts this event to move values for generatedHTML flags into
     * generatedHTMLPreviously flag.
     */
    public void notifyPageRequestEnd(AgiHttpServletRequest req,
                                     AgiHttpServletResponse resp
                                    )
                throws IOException,
                       ServletException
    {
        super.notifyPageRequestEnd(req, resp);
        // Carried over so the next request's post handling knows whether this list was in the page
        // the user submitted.
        m_generatedHTMLPreviously = m_generatedHTML;
    }




    public AgiPageSubmitProcessor notifyPostValue(String name, String value)
            throws ServletException
    {
        // Browsers leave a SELECT with nothing selected out of the submission. So a missing value
        // clears the selection only if the list was rendered last time; otherwise the selection is
        // kept.
        if (name != null)
        {
           try
           {
              int index = -1;
              // The posted value replaces the whole selection.
              deselectAll();

              // Decodes the OPTION VALUE written by generateHTML: either the trimmed value string,
              // with an empty post matching an item without one, or else the item's position.
              if (m_valueInOptionTag)
              {
                 boolean found = false;
                 int count = m_entries.size();
                 for (int i=0; (i<count) && !found; i++)
                 {
                     Object[] oa = (Object[])m_entries.elementAt(i);
                     String s = (String)oa[ENTRY_VALUESTRING];
                     if ( ((s != null)
                           && s.equals(value.trim())
                          )
                          || ((s == null)
                              && Misc.emptyString(value)
                             )
                        )
                     {
                         index = i;
                         break;
                     }
                 }
              }
              else
                 index = Integer.valueOf(value);

              if (index != -1)
                 _select(index);
           }
           catch (NumberFormatException ex)
           {
              // A non-numeric post in index mode is reported as a servlet failure.
              throw new AgoServletException(ex, "INTERNAL ERROR: AgpList must have Integer Values, got: " + value);
           }
        }
        else
        {
           // no value found in request.
           if (m_generatedHTMLPreviously)   // if the List's previous HTML was generated
                                                // yet no selection has been made via the UI,
           {
              // clear any possible currently selected items - the UI says that's ok.
              deselectAll();
           }
        }

        // Fires once for the whole post, whether or not a matching item was found.
        fireValueChange(2);

        return null;
    }



    public AgiPageSubmitProcessor notifyPostValues(String name, String[] values)
        throws ServletException
    {
           String value = null;
           int index    = -1;

           try
           {
              // Each posted value adds to the selection; in single-select mode the last one wins.
              deselectAll();
              for (int iValue = 0; iValue < values.length; iValue++)
                 {
                    value = values[iValue];

                    if (m_valueInOptionTag)
                       {
                          boolean found = false;
                          int count = m_entries.size();
                          for (int i=0; (i<count) && !found; i++)
                             {
                                Object[] oa = (Object[])m_entries.elementAt(i);
                                String s = (String)oa[ENTRY_VALUESTRING];
                                if ( ((s != null)
                                      && s.equals(value.trim())
                                      )
                                     || ((s == null)
                                         && Misc.emptyString(value)
                                         )
                                     )
                                   {
                                      index = i;
                                      break;
                                   }
                             }
                       }
                    else
                       index = Integer.valueOf(value);

                    if (index != -1)
                       _select(index);
                 }

              fireValueChange(2);
              return null;
           }

           catch (NumberFormatException ex)
           {
              throw new AgoServletException(ex, "INTERNAL ERROR: AgpList must have Integer Values, got: " + value);
           }
        }

    
    /**
     * {@inheritDoc}
     * <p>
     * After the opening tag, writes an OPTION tag for each item
     * and the closing SELECT tag.
     */
    public void generateHTML(String namespace, PrintWriter writer)
                throws IOException, ServletException
    {
        if (this.getEnableHTMLGeneration() == false)
            return;

        // Set only after the enable check, so a list with generation disabled does not count as
        // rendered.
        m_generatedHTML = this.getEnableHTMLGeneration();
        super.generateHTML(namespace, writer);
        writer.println();

        int count = m_entries.size();
        for (int i=0; i<count; i++)
        {
            Object[] oa = (Object[])m_entries.elementAt(i);
            String item = (String)oa[ENTRY_ITEM];

            // Both OPTION VALUE forms must stay in step with the decoding in notifyPostValue and
            // notifyPostValues. For example, in index mode the third item is written as 2.
            writer.print("<OPTION VALUE=");
            if (m_valueInOptionTag)
               writeAttributeValue(writer, (oa[ENTRY_VALUESTRING] == null) ? "" : (String)oa[ENTRY_VALUESTRING]);
            else
               writer.print(i);

            if (this.isSelected(i))
                writer.print(" SELECTED>");
            else
                writer.write('>');

            // Titles are HTML-escaped here; value strings are escaped by writeAttributeValue.
            AgpTag.escapeHTML(writer, item);

            writer.print("</OPTION>\n");
        }

        writer.println("</SELECT>");

    }


    // writes a double-quoted HTML attribute value with markup characters escaped
    private static void writeAttributeValue(PrintWriter writer, String s)
    {
        // Escapes the five markup characters, so a value a"b is written as "a&quot;b".
        writer.write('"');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':  writer.print("&amp;");  break;
                case '<':  writer.print("&lt;");   break;
                case '>':  writer.print("&gt;");   break;
                case '"':  writer.print("&quot;"); break;
                case '\'': writer.print("&#39;");  break;
                default:   writer.write(c);
            }
        }
        writer.write('"');
    }


    //
    // AgsObject methods
    //


    protected short getControlVersion()
    {
        return CVER_CURRENT;
    }


    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);

        // Order must match readExternal: SubmitOnChange first, then ValueInOptionTag, as in
        // version 2.
        out.writeBoolean(m_submitonchange);
        out.writeBoolean(m_valueInOptionTag);
    }



    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);

       // The multiple mode is not written by writeExternal; it is recovered from the MULTIPLE
       // attribute that _setMultipleMode keeps in step.
       m_multiplemode = getBoolProperty("MULTIPLE");


       // versions 1 and 2 store the SubmitOnChange flag
       if (   (m_controlversion == CVER_1)
           || (m_controlversion == CVER_2)
          )
       {
           // Any other version reads neither flag and keeps the field defaults.
           m_submitonchange = in.readBoolean();
       }

       // version 2 also stores the ValueInOptionTag flag
       if (m_controlversion == CVER_2)
       {
          m_valueInOptionTag = in.readBoolean();
       }
    }


    ///////////////////////////////////////
    //
    //  Private members
    //
    ///////////////////////////////////////

    private transient int m_displayExp = -1;
    /**
     * -1 means no expression. The value expression is optional even when the display expression is
     * set.
     */
    private transient int m_valueExp = -1;
    private transient boolean m_automaticQuery;
    private transient AgoData m_dataHelper;  // handles tasks from AgiRowSetManager
    private transient String m_tdsQuery;
    private transient String m_pQuery;
    private transient String m_orderby;

    /**
     * Read only in single-select mode; multi-select keeps the per-entry flags instead.
     */
    private transient int m_selectedindex;
    private transient boolean m_multiplemode;
    private transient boolean m_submitonchange;
    private transient boolean m_valueInOptionTag = false;
    transient boolean m_generatedHTML;  // whether generateHTML was called since the last notifyPageRequestBegin
    transient boolean m_generatedHTMLPreviously; // whether generateHTML was called before the last notifyPageRequestEnd



    /**
     * Entries, like the selection and query settings, are not written by writeExternal.
     */
    protected transient Vector m_entries = new Vector();
    // an entry is an Object[] with 4 elements -
    //    (String) item
    //    (Object) item value
    //    (String) item value, except if m_valueInOptionTag is false, then null
    //    (Boolean) indicating whether the item is currently selected


    // indexes into an entry's Object[] as described above.
    protected static final int ENTRY_ITEM      = 0;
    protected static final int ENTRY_VALUE     = 1;
    protected static final int ENTRY_VALUESTRING = 2;
    protected static final int ENTRY_SELECTED  = 3;




}  // end AgpListBase
