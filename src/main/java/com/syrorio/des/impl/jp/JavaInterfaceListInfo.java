/*
 * Holds, as string children, the name nodes found under a parser item. The constructor appends one
 * child for each name node the enumeration yields, and getInterfaceNames gathers those children
 * back into an array in the same order.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;

public class JavaInterfaceListInfo extends JavaBaseInfo
{
    public JavaInterfaceListInfo(ParserItem  top)
    {
        super(top);
        handleInterfaces(top);
    }

    public JavaStrInfo[] getInterfaceNames()
    {
        // A null class filter matches every child. All children are string nodes appended by
        // handleInterfaces, which is why enumToArray can type them all as JavaStrInfo.
        Enumeration enumeration = traverse((Class)null, false, false);
        JavaStrInfo names[] = (JavaStrInfo[])Misc.enumToArray(enumeration, JavaStrInfo.class);

        return names;
    }

    private void handleInterfaces(ParserItem t)
    {
        //  12 : name node
        ParserItemEnumeration enumeration = new ParserItemEnumeration(t, JPNames.Name, true);
        while(enumeration.hasMoreElements())
        {
            ParserItem node = (ParserItem)enumeration.nextElement();
            appendTail(new JavaStrInfo(node));
        }
    }

    //-----------------------------------------------------------------------------------------
    //  Debugging methods
    //-----------------------------------------------------------------------------------------
    void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "JavaInterfaceListInfo:");

        JavaStrInfo nodes[] = getInterfaceNames();
        for (int i = 0; i < nodes.length; i++)
            nodes[i].print(indent+1);

        super.print(indent+1);
    }

}
