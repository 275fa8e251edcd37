/*
 * Builds a modifiers model from the modifiers child found under p, or returns null if none exists.
 */
package com.syrorio.des.impl.jp;

final class JavaInfoHelper
{
    static JavaModifiersInfo getModifiers(ParserItem p)
    {
        //  22 : modifiers node
        ParserItem t = p.findChild(JPNames.Modifiers, false);
        if(t == null)
            return null;

        return new JavaModifiersInfo(t);
    }
}
