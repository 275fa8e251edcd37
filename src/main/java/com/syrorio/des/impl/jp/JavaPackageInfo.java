/*
 * Holds a parsed package declaration whose only child info is the package name, taken from the
 * first child of the parser item. getName finds that child by class, and print dumps it for
 * debugging.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

public class JavaPackageInfo extends JavaBaseInfo
{

    public JavaPackageInfo(ParserItem thisItem)
    {
        super(thisItem);
        handlePackage(thisItem);
    }

    public JavaStrInfo getName()
    {
        return (JavaStrInfo)findChild(strInfoClass == null ? strInfoClass = loadClass("com.syrorio.des.impl.jp.JavaStrInfo") : strInfoClass, false);
    }

    // ----------  Implementation   -----------------
    /*
    package_T -> package #.name #;
    */
    private void handlePackage(ParserItem thisItem)
    {
        // The package name is the first child
        ParserItem item1 = thisItem.findNthChild(0);
        appendTail(new JavaStrInfo(item1));
    }

    void print(int depth)
    {
        System.out.println(Misc.getIndent(depth) + "JavaPackageInfo:");
        System.out.println(Misc.getIndent(depth+1) + "Name:");
        getName().print(depth+2);
        super.print(depth+1);
    }

    // --------------------------    static members  -------------------------
    static Class loadClass(String className)
    {
        // The JavaStrInfo class is loaded by name once and cached in strInfoClass; a missing class
        // becomes a NoClassDefFoundError.
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class strInfoClass;

}
