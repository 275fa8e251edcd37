package com.syrorio.des.impl.designer;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;

/**
 * Tree store whose nodes are named variables; each node keeps its variable under "Ref" and the
 * argument under "Argument", which later expansion reads back.
 */
public class NamedVarDataStore extends TreeDataStore
{
    public NamedVarDataStore(GetNamedVarUI root, GetNamedVarUIArg arg, DataCursor parent)
    {
        super(parent);

        // Add some new children with the top-level variables.
        GetNamedVarUI v[] = root.getNamedVarChildren(arg);
        DataCursor c = getCursor();
        if (v != null)
        {
            String name;
            Object image;
            for (int i = 0; i < v.length; i++)
            {
                name = v[i].getNamedVarName(arg);
                image = v[i].getNamedVarIcon();

                // Children with a null name are skipped and get no node.
                if (name != null)
                {
                    try
                    {
                        // Every node goes in with insertAfter, so they keep the order the children
                        // came in.
                        c.insertAfter();
                    }
                    catch (Exception exx)
                    {
                        /* Should never happen. */
                    }

                    c.setProperty("Ref", v[i]);
                    if (arg != null)
                        c.setProperty("Argument", arg);
                    c.setProperty("Name", name);
                    if (image != null)
                        c.setProperty("Image", image);
                }
            }
        }
    }


    /**
     * Returns whether children are allowed.  The <code>DataCursor</code> passed
     * in must have a <code>GetNamedVarUI</code> and a <code>GetNamedVarUIArg</code>
     * as properties with the respective names <code>Ref</code> and
     * <code>Argument</code>.  The <code>GetNamedVarUI</code> corresponds to
     * the current <code>GetNamedVarUI</code>, and the <code>Argument</code>
     * is supplied by the creator of this <code>DataStore</code> to convey any
     * additional information.
     *
     * @param c the cursor associated with the parent that may have children
     *          to be inherited.
     * @return <code>true</code> if children could possibly be added to this
     *         data link.  This does not guarantee getChild/Next/Previous
     *         will succeed, only that it is allowable to try.
     */
    public boolean allowsChildren(DataCursor c)
    {
        // Get the ref.
        GetNamedVarUI v = (GetNamedVarUI)c.getProperty("Ref");

        // Nodes without a variable reference, such as one added by another store, never expand.
        if (v == null)
            return false;

        // Get the argument (may be null)
        GetNamedVarUIArg arg = (GetNamedVarUIArg) c.getProperty("Argument");

        return v.allowsNamedVarChildren(arg);
    }


    public boolean gotoChild(DataCursor cursor)
         throws AgoSecurityException, AgoTransientSystemException,
                AgoUnrecoverableSystemException
    {
        // An already built child store is reused, so each node's children are fetched at most
        // once.
        if (super.gotoChild(cursor))
            return true;

        if (!allowsChildren(cursor))
            return false;

        // Get the GetNamedVarUI info; the arg can be null

        GetNamedVarUI v = (GetNamedVarUI)cursor.getProperty("Ref");
        GetNamedVarUIArg arg = (GetNamedVarUIArg) cursor.getProperty("Argument");

        try
        {
            // Disable broadcast while the child data store is built and
            // attached, so cursor indexes aren't changed by the additions.
            disableBroadcast();

            // The child store takes this cursor as parent and carries the same argument down.
            NamedVarDataStore ds = new NamedVarDataStore(v, arg, cursor);
            setChildDataStore(cursor, ds);
        }
        finally
        {
            enableBroadcast();
        }

        // Moving to the child happens only after broadcast is turned back on.
        return super.gotoChild(cursor);
    }
}
