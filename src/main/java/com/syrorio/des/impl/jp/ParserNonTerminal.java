/*
 * Holds a fixed id matched by type searches and a name that toString prints.
 */
package com.syrorio.des.impl.jp;

final class ParserNonTerminal
{
    final int       m_id;
    final String    m_name;

    public ParserNonTerminal( int id, String name )
    {
        m_id    = id;
        m_name  = name;
    }
}
