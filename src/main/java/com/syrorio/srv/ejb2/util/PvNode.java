package com.syrorio.srv.ejb2.util;

/**
 * This class is an element of a circular doubly linked list that works in
 * concert with the LRUHash class to move the most recently used nodes to
 * the front.
 */

class PvNode
{
    // next node in the list.
    PvNode m_next;
    // previous node in the list
    PvNode m_prev;
    // The key this node is cached under.
    Object m_key;
    // The value represented by this node.
    Object m_value;

    private PvNode(Object o, Object v)
    { 
        m_key = o; m_value = v; m_prev = null; m_next = null; 
    }

    /**
     * A recycled node comes back with m_prev null. That makes moveToHead skip the unlink step for
     * it.
     */
    static PvNode newNode(Object o, Object v)
    {
        // The free list is shared and not synchronized.
        if(m_freelist == null) 
            return new PvNode(o,v);
        PvNode nd = m_freelist;
        m_freelist = m_freelist.m_next;
        nd.m_key = o;
        nd.m_value = v;
        return nd;
    }

    /**
     * Unlinks this node from its ring and pushes it onto the free list, with m_next as the link.
     * The node must be in a ring, so neither neighbour may be null.
     */
    void returnToPool()
    {
        // Removes a node from the list
        // Insert a node into the free pool.
        if(null != m_freelist) {
            m_next.m_prev = m_prev;
            m_prev.m_next = m_next;
            m_prev = null;
            m_next = m_freelist;
        } else {
            m_next.m_prev = m_prev;
            m_prev.m_next = m_next;
            m_next = null;
            m_prev = null;
        }
        m_freelist=this;
    }

    /**
     * Inserts this node just before head, at the tail of the ring. The caller then makes it the
     * head. For example, ring H, X, Y with Y moved gives Y, H, X.
     */
    void moveToHead(PvNode head)
    {
        // If this is the head, do nothing
        if(this==head) return;
        // If head is null, make this node the head.
        if(head == null) {
            // With no head, the node becomes a one-element ring that points to itself.
            m_next = m_prev = this;
            return;
        }

        // Remove this node from the list.
        if(null != m_next && null != m_prev) {
            m_next.m_prev = m_prev;
            m_prev.m_next = m_next;
        }

        // insert this node before the head.
        m_next = head;
        m_prev = head.m_prev;
        // The old tail is read before head.m_prev is overwritten.
        PvNode t = head.m_prev;
        head.m_prev = this;
        t.m_next = this;
    }

    // The head of the cache free list of used PvNode objects
    private static PvNode m_freelist = null;
}
