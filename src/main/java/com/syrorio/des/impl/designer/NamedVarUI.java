package com.syrorio.des.impl.designer;

import com.syrorio.rts.exprbuild.NamedVariable;

import java.awt.Image;

/**
 * Wraps a NamedVariable with its icon, parent and children for the tree, with an optional display
 * name that replaces the variable's own.
 */
public class NamedVarUI implements GetNamedVarUI
{
    private Image m_icon;
    private GetNamedVarUI m_parent;
    private NamedVariable m_namedVar;
    private GetNamedVarUI[] m_children;
    private String m_altName;


    /**
     * Constructs a <code>NamedVarUI</code> with the specified properties
     * set on it.
     *
     * @param nv the <code>NamedVariable</code>.
     * @param parent the parent variable.
     * @param icon the icon.
     * @param alternateName the alternate name.  If this name is non-null, it
     *        will be used as the <code>NamedVariable's</code> name.
     */
    public NamedVarUI(NamedVariable nv,
                      GetNamedVarUI parent,
                      Image icon,
                      String alternateName)
    {
        m_namedVar = nv;
        m_parent = parent;
        m_icon = icon;
        m_altName = alternateName;
    }


    public void setChildren(GetNamedVarUI[] children)
    {
        m_children = children;
    }


    /**
     * Path lookup is relative to this node; arg must be a GetNamedVarUIArg or null, or the cast
     * fails.
     */
    public NamedVariable getNamedVar(String name, Object arg)
    {
        return GetNamedVarUIHelper.getNamedVar(this, name, (GetNamedVarUIArg) arg);
    }


   /**
    * Returns the ordinal of the given <code>NamedVariable</code>.
    *
    * @param nv the variable to get the ordinal for.
    * @return an index (starting at 1) when the variable is being used
    *         in case of collisions, or -1 to use the full path for the
    *         <code>NamedVariable</code>.
    */
    public int getOrdinal(NamedVariable nv)
    {
        return -1;
    }


    /**
     * Indicates whether a full text search table to be appended to the table
     * set of a server-side web resource query.
     *
     * @param tableName the fulltext search table to check for
     * @return true if full text search table should be appended to the query
     */
    public boolean isFullTextSearchTable(String tableName)
    {
        return true;
    }

    // GetNamedVarUI
    public NamedVariable getNamedVar(GetNamedVarUIArg arg)
    {
        return m_namedVar;
    }
    public String getNamedVarName(GetNamedVarUIArg arg)
    {
        if (m_altName != null)
            return m_altName;
        // With no alternate name the wrapped variable must not be null.
        return m_namedVar.getName();
    }
    public String getNamedVarPath(GetNamedVarUIArg arg)
    {
        return GetNamedVarUIHelper.getNamedVarPath(this, arg);
    }
    public Image getNamedVarIcon()
    {
        return m_icon;
    }
    public boolean allowsNamedVarChildren(GetNamedVarUIArg arg)
    {
        // Children are allowed when an array has been set, even an empty one; until setChildren is
        // called this is a leaf.
        return m_children != null;
    }
    public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg)
    {
        return m_children;
    }
    public GetNamedVarUI getNamedVarParent()
    {
        return m_parent;
    }

}
