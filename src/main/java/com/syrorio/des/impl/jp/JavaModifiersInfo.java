/*
 * Turns a parsed modifiers list into a java.lang.reflect.Modifier bit mask at construction and
 * renders the mask back to text. handleModifiers scans the items, ORs in one flag for each
 * recognized keyword and ignores any other token. getModifiers exposes the mask, and toString
 * rebuilds the keywords from it.
 */
package com.syrorio.des.impl.jp;

import java.lang.reflect.Modifier;

public class JavaModifiersInfo extends JavaStrInfo
{

    public JavaModifiersInfo(ParserItem thisItem)
    {
        super(thisItem);
        handleModifiers(thisItem);
    }

    /**
     * Returns the modifiers as an int (like java.lang.reflect.Modifier)
     * Use methods in java.lang.reflect.Modifier to determine which are present
     *
     * @see java.lang.reflect.Modifier
     */
    public int getModifiers()
    {
        return m_modifiers;
    }

    public String toString()
    {
        // The text comes from the mask, not from the source, so it follows Modifier's fixed order.
        // Tokens "static public" print as "public static", and a repeated keyword prints only
        // once.
        return Modifier.toString(m_modifiers);
    }

    // ----------  Implementation   ----------------------
    /*
    modifiers_T -> [t: public, #t: protected, #t: private, #t: static, #t: abstract, #t: final,
                            #t: native, #t: synchronized, #t: transient, #t: volatile]
    */
    private void handleModifiers(ParserItem thisItem)
    {
        // Each keyword sets its bit with OR, so duplicate keywords do no harm. For example,
        // "public static" gives PUBLIC | STATIC = 1 | 8 = 9, and an empty list leaves the mask at
        // 0, which toString renders as an empty string.
        m_modifiers = 0;

        ParserItemEnumeration pie = new ParserItemEnumeration(thisItem, -1);
        while (pie.hasMoreElements())
        {
            ParserItem it = (ParserItem)pie.nextElement();
            final String tok = it.getString();

            if ("abstract".equals(tok))
            {
                m_modifiers |= Modifier.ABSTRACT;
            }
            else if ("final".equals(tok))
            {
                m_modifiers |= Modifier.FINAL;
            }
            else if ("interface".equals(tok))
            {
                m_modifiers |= Modifier.INTERFACE;
            }
            else if ("native".equals(tok))
            {
                m_modifiers |= Modifier.NATIVE;
            }
            else if ("private".equals(tok))
            {
                m_modifiers |= Modifier.PRIVATE;
            }
            else if ("protected".equals(tok))
            {
                m_modifiers |= Modifier.PROTECTED;
            }
            else if ("public".equals(tok))
            {
                m_modifiers |= Modifier.PUBLIC;
            }
            else if ("static".equals(tok))
            {
                m_modifiers |= Modifier.STATIC;
            }
            else if ("synchronized".equals(tok))
            {
                m_modifiers |= Modifier.SYNCHRONIZED;
            }
            else if ("transient".equals(tok))
            {
                m_modifiers |= Modifier.TRANSIENT;
            }
            else if ("volatile".equals(tok))
            {
                m_modifiers |= Modifier.VOLATILE;
            }
        }
    }

    // ---------------------  instance members   ---------------
    private int m_modifiers;
}
