/*
 * Enumerates the children of a start node that pass a type filter: the direct children only, or
 * with recurse every descendant in pre-order. m_position holds the next item to return, and
 * m_hasMore turns false once it runs out. nextElement returns the current item after advancing
 * past it. The start node itself is never returned. getCount walks the rest, then restores the
 * saved position.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Assert;

import java.util.Enumeration;

/**
* NOTE: If a parse tree is modified in any way while this enumerator is
* being used then the validity of the search is considered undefined,
* ie. it would be bad!
*
*/
public class ParserItemEnumeration implements Enumeration
{
    /**
     * The filter values are negative; any other value is matched against nonterminal ids in
     * typeMatch.
     */
    static final int ALL = -1;
    static final int TERMINAL = -2;
    static final int NONTERMINAL = -3;

    private ParserItem      m_item;
    private ParserItem      m_position;
    private int             m_type;
    private boolean         m_hasMore;
    private boolean         m_recurse;
    private boolean         m_negateSrch;


    public ParserItemEnumeration()
    {
        this( null, ALL, false, false );
    }

    public ParserItemEnumeration( ParserItem start_elem, int type )
    {
        this( start_elem, type, false, false );
    }

    public ParserItemEnumeration( ParserItem start_elem, int type, boolean recurse )
    {
        this( start_elem, type, recurse, false );
    }


    public ParserItemEnumeration( ParserItem start_elem, int type, boolean recurse, boolean negate )
    {
        m_item = start_elem;
        m_position = m_item;
        m_type = type;
        m_recurse = recurse;
        m_negateSrch = negate;
        if( m_item != null )
            m_position = (ParserItem)m_item.getHead();

        // The first call moves m_position to the first match. The second returns that match, which
        // is assigned back, so its own advance is undone.
        if( m_position != null && !typeMatch(m_position) )
        {
            nextElement();
            m_position = (ParserItem)nextElement();
        }
        // Recomputed because the calls above may have cleared it.
        m_hasMore = (m_position != null);
    }

    public int getCount()
    {
        ParserItem orig_item = m_item;
        ParserItem orig_position = m_position;
        boolean orig_hasmore = m_hasMore;

        //- count the remaining elements
        int count=0;
        while( hasMoreElements() )
        {
            count++;
            nextElement();
        }

        //- restore the state
        m_item = orig_item;
        m_position = orig_position;
        m_hasMore = orig_hasmore;
        return count;
    }

    public Object nextElement()
    {
        if( m_position == null )
            return null;

        ParserItem cur_Elem = m_position;

        //- find the next item in the list, depending on m_recurse this
        //- could be in a recursive down and up type search or a flat
        //- linear search.
        //
        if( !m_recurse )
        {
            do
            {
                m_position = (ParserItem)m_position.getNext();
            }
            while( m_position != null && !typeMatch( m_position ) );
        }
        else
        {
            // Pre-order step: first child, else next sibling, else climb parents until one has a
            // next sibling. Reaching m_item ends the walk, which keeps it inside the start node's
            // subtree. The m_position != m_item checks stop the start node stepping to its own
            // siblings.
            do
            {
                ParserItem next = (ParserItem)m_position.getHead();
                if( next == null && m_position != m_item )
                    next = (ParserItem)m_position.getNext();

                if( next == null && m_position != m_item )
                {
                    ParserItem cur_pos = m_position;
                    while( next == null )
                    {
                        next = (ParserItem)cur_pos.getParent();
                        // A null parent before reaching m_item means the node is no longer under
                        // the start node.
                        Assert.isNonNull( next, "ParserItem has been added without first being removed." );
                        cur_pos = next;

                        if( next == m_item )
                        {
                            next = null;
                            break;
                        }
                        else if( next != null )
                        {
                            next = (ParserItem)next.getNext();
                        }
                    }
                }
                m_position = next;
            }
            while( m_position != null && !typeMatch( m_position ) );
        }
        if( m_position == null )
            m_hasMore = false;

        return cur_Elem;
    }

    public boolean hasMoreElements()
    {
        return m_hasMore;
    }

    /**
     * TERMINAL matches every item without a nonterminal, markers included.
     */
    private boolean typeMatch( ParserItem pnode )
    {
        if( m_type == ALL )
            return true;

        if( pnode.m_nonterminal != null )
        {
            if( m_type == NONTERMINAL )
                return true;

            if( m_type == pnode.m_nonterminal.m_id )
                return true;
        }
        else if( m_type == TERMINAL )
            return true;

        return false;
    }
}
