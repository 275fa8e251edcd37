package com.syrorio.srv.ejb2.util;

import java.util.HashMap;

/**
 * An LRU Cache implementation for the EJB server.
 * All public methods are synchronized on the instance.
 */

public class LRUHash
{
    /**
     * -1 means unbounded (Integer.MAX_VALUE). Any other value is used as given.
     */
    public LRUHash(int max)
    {
        if(max == -1)
            m_max = Integer.MAX_VALUE;
        else
            m_max = max;
    }
    
    public synchronized void clear()
    {
        m_head = null;
        m_map.clear();
    }
    
    public synchronized boolean containsKey(Object key)
    {
        return m_map.containsKey(key);
    }

    /**
     * A hit moves the entry to the head, so get also changes the eviction order.
     */
    public synchronized Object get(Object key)
    {
        PvNode node = (PvNode)m_map.get(key);
        if (null == node)
            return null;
        node.moveToHead(m_head);
        m_head = node;
        return node.m_value; 
    }

    public synchronized Object put(Object key, Object value)
    {
        PvNode node = (PvNode)m_map.get(key);
        Object old = null;

        if ( null == node) {
            // new key
            if(m_map.size() >= m_max) {
                // cache is full: reuse the least recently used node
                replaceLRUNode(key, value);
                // When the cache is full, the least recently used entry is evicted. The key was
                // absent, so there is no old value to return.
                return null;
            }
            else {
                // Add a new node to the LRU which is MRU.
                node = PvNode.newNode(key, value);
                m_map.put(key, node);
            }
        }
        else {
            // The key is already in the map
            old = node.m_value;
            node.m_value = value;
        }

        // move the node to head of list and reset m_head
        node.moveToHead(m_head);
        m_head = node;
        return old;
    }

    /**
     * Remove the entry with the specified key and return its value,
     * or null if the key is not present.
     */

    public synchronized Object remove(Object key)
    {
        // Removing from the map first lets size() show whether any entries remain.
        PvNode node = (PvNode)m_map.remove(key);

        if(node == null) return null;

        // reset the head
        if(m_head == node) 
        {
            if(0 == m_map.size()) 
                m_head = null;
            else
                m_head = m_head.m_next;
        }
        // returnToPool leaves m_value set, so the value can still be read after the node is
        // pooled.
        node.returnToPool();
        return node.m_value;
    }

    public synchronized int size()
    {
        return m_map.size();
    }

    /**
     * The ring is circular, so head.m_prev is the least recently used node. For example, with ring
     * A(head), B, C and key D: C's node is reused for D and becomes the head, giving D, A, B.
     */
    private void replaceLRUNode(Object key, Object value)
    {
        if(null == m_head) {
            m_head = PvNode.newNode(key,value);
            m_head.m_next = m_head.m_prev = m_head;
            return;
        }

        // Rotate the circular list so the least recently used node becomes
        // the head, then reuse it for the new key.
        m_head = m_head.m_prev;
        // The old key must be unmapped before m_key is overwritten.
        m_map.remove(m_head.m_key);
        m_head.m_key = key;
        m_head.m_value = value;
        m_map.put(key, m_head);
    }

    // Maps each key to its node in the LRU list.
    protected HashMap m_map = new HashMap();
    // Head pointer of the LRU list
    private PvNode m_head;
    // The maximum number of entries allowed for the LRU.
    private final int m_max;
}
