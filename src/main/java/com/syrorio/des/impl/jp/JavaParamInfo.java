/*
 * Represents one formal parameter as two JavaStrInfo children, appended with the type first and
 * the name second. The getters read those children by index, so they depend on the append order in
 * handleFormalParameter.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

public class JavaParamInfo extends JavaBaseInfo
{

    public JavaParamInfo(ParserItem thisItem)
    {
        super(thisItem);
        handleFormalParameter(thisItem);
    }

    public JavaStrInfo getParameterType()
    {
        return (JavaStrInfo)findNthChild(0);
    }

    public JavaStrInfo getParameterName()
    {
        return (JavaStrInfo)findNthChild(1);
    }

    // -------------------------   Implementation    --------------
    /*
    fp in formalParams_T -> ( formalParam )
    */
    private void handleFormalParameter(ParserItem thisItem)
    {
        // Child 0 of the parser item is taken as the type and child 1 as the name; swapping these
        // calls would swap what the two getters return.
        appendTail(new JavaStrInfo(thisItem.findNthChild(0)));
        appendTail(new JavaStrInfo(thisItem.findNthChild(1)));
    }

    void print(int depth)
    {
        System.out.println(Misc.getIndent(depth) + "JavaParamInfo:");
        System.out.println(Misc.getIndent(depth+1) + getParameterType().toString() + " " + getParameterName().toString());
        super.print(depth+1);
    }

}
