/*
 * Collects a parsed formal parameter list as one JavaParamInfo child for each FormalParameter
 * item, in the order the items are found. getParameters gathers those children back into a typed
 * array, which JavaMethodInfo uses to build its signature and metadata.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

public class JavaParamListInfo extends JavaBaseInfo
{

    public JavaParamListInfo(ParserItem thisItem)
    {
        super(thisItem);
        handleFormalParameters(thisItem);
    }

    public JavaParamInfo[] getParameters()
    {
        // The enumeration from traverse is converted by Misc.enumToArray into an array typed by
        // the lazily loaded JavaParamInfo class, and the cast to JavaParamInfo[] relies on that
        // element type.
        return (JavaParamInfo[])Misc.enumToArray(traverse((Class)null, false, false), paramInfoClass == null ? paramInfoClass = loadClass("com.syrorio.des.impl.jp.JavaParamInfo") : paramInfoClass);
    }

    // ---------------------   Implementation -----------------------
    /**
     * Appends info about the parameters for this method.
     */
    private void handleFormalParameters(ParserItem thisItem)
    {
        // The enumeration is filtered by the FormalParameter type, and each item it yields becomes
        // one JavaParamInfo, in enumeration order.
        for (ParserItemEnumeration pie = new ParserItemEnumeration(thisItem, JPNames.FormalParameter); pie.hasMoreElements();)
        {
            ParserItem fpItem = (ParserItem)pie.nextElement();
            appendTail(new JavaParamInfo(fpItem));
        }
    }

    void print(int depth)
    {
        System.out.println(Misc.getIndent(depth) + "JavaParamListInfo:");

        JavaParamInfo[] pps = getParameters();
        int len = pps.length;
        for (int i=0; i<len; ++i)
            pps[i].print(depth+1);

        super.print(depth+1);
    }

    // --------------------------    static members  -------------------------
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class paramInfoClass;
}
