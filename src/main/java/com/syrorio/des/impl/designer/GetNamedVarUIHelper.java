package com.syrorio.des.impl.designer;

import com.syrorio.rt.util.Assert;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.net.URL;

/**
 * <code>GetNamedVarUIHelper</code> is a factory with some helper methods
 * for implementing a <code>GetNamedVarUI</code> hierarchy.
 *
 */
public class GetNamedVarUIHelper
{
    /**
     * Return the full path for this variable.  This method asks itself for
     * its name, and then asks its parent, if any, for the parent's path.
     *
     * @param g - the GetNamedVarUI.
     * @param arg the calling argument.
     * @return the full path to a given named variable.
     */
    public static String getNamedVarPath(GetNamedVarUI g, GetNamedVarUIArg arg)
    {
        // A null name ends the path, so the result is null even when there is a parent.
        String name = g.getNamedVarName(arg);
        if (name == null)
            return null;
        GetNamedVarUI parent = g.getNamedVarParent();
        if (parent == null)
            return name;
        // A parent with a null path, such as an unnamed root, adds no prefix: "a" under it stays
        // "a", while under parent path "x" it becomes "x.a".
        String parentPath = parent.getNamedVarPath(arg);
        if (parentPath == null)
            return name;
        return parentPath + "." + name;
    }


    /**
     * Return the <code>NamedVariable</code> for a given name/path below this
     * one, where this one acts as the "root".
     *
     * @param g - the GetNamedVarUI.
     * @param name the name to search for.  Can be dot separated to allow paths.
     * @param arg the calling argument.
     * @return the <code>NamedVariable</code>, or null if it doesn't exist.
     */
    public static NamedVariable getNamedVar(GetNamedVarUI g, String name, GetNamedVarUIArg arg)
    {
        if (name == null)
            return null;

        // A null own name marks an unnamed root, which passes the whole name down to its children
        // unchanged.
        String myName = g.getNamedVarName(arg);

        // Get the first piece.
        int i = name.indexOf('.');
        // A plain name with no dots can only match this variable itself, never a child.
        if (i == -1 && myName != null)
        {
            // Just asking for my name.
            if (myName.equals(name))
                return g.getNamedVar(arg);
            return null;
        }

        if (i != -1)
        {
            String firstPiece = name.substring(0, i);
            // Only when named does this level use up the first piece; "a.b.c" at "a" goes on as
            // "b.c".
            if (myName != null && !myName.equals(firstPiece))
                return null;
            // First piece is applicable, so now recursively call for the
            // rest of the path.
            if (myName != null)
                name = name.substring(i + 1);
        }

        // Snag my children and see if any match.
        if (!g.allowsNamedVarChildren(arg))
            return null;
        GetNamedVarUI n[] = g.getNamedVarChildren(arg);
        if (n == null)
            return null;

        // Children are searched from last to first, so on a duplicate name the later child wins.
        for (int j = n.length - 1; j > -1; j--)
        {
            NamedVariable nv = n[j].getNamedVar(name, arg);
            if (nv != null)
                return nv;
        }

        return null;
    }


    /**
     * Return any variables contained "inside" this one.
     *
     * @param webbase the web source.
     * @param arg the calling argument.
     * @return the variables or null.
     */
    public static GetNamedVarUI[] getNamedVarChildren(URL webbase, GetNamedVarUIArg arg)
    {
        // Only the independent mode gives variables here; every other mode returns null.
        int type = arg.getMode();

        GetNamedVarUI exclude = arg.getExclude();

        if (type == GetNamedVarUIArg.GETNAMEDVARS_INDEPENDENT)
        {
            AgiDesigner excludeDesigner = (AgiDesigner)exclude;
            String table = excludeDesigner.getMetaData().getStringValue("_Table", null);

            if (table == null)
                return null;

            Table refTab = WebBase.getTable(webbase, table);

            if (refTab == null)
                return null;

            try
            {
                // The table's variables are listed with a null argument, whatever argument came
                // in.
                return new TableVarUI(refTab, 4, null).getNamedVarChildren((GetNamedVarUIArg)null);
            }
            catch (Exception exx)
            {
              Assert.exception(exx, "Couldn't create variables for table " + refTab.getName());
            }

        }

        return null;

    }

}
