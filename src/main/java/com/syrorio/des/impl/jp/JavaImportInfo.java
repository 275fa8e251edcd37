/*
 * Wraps one import declaration, keeping one string child built from the parser item's second
 * child. getImportName returns that child as the first string child found.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

public class JavaImportInfo extends JavaBaseInfo
{
    public JavaImportInfo(ParserItem  top)
    {
        super(top);
        handleImport(top);
    }

    public JavaStrInfo getImportName()
    {
        return (JavaStrInfo)findChild(JavaStrInfo.class, false);
    }

    private void handleImport(ParserItem t)
    {
        // Index 1 skips the declaration's first child and takes the next one as the imported name.
        ParserItem node = t.findNthChild(1);
        appendTail(new JavaStrInfo(node));
    }

    //-----------------------------------------------------------------------------------------
    //  Debugging methods
    //-----------------------------------------------------------------------------------------
    void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "JavaImportInfo: ");
        System.out.println(Misc.getIndent(indent+1) + getImportName().toString());
        super.print(indent+1);
    }

}
