/*
 * Builds a tree of nodes, each holding string properties and named children, which
 * TemplateInterpreter walks to substitute variables. Children sit in one list as alternating name
 * and node entries, so names may repeat and lookups scan the pairs in insertion order.
 */
package com.syrorio.srvtools.deploy.ejb.codegen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class WalkupTree 
{
    private HashMap m_names;
    private HashMap m_props;
    /**
     * Even indices hold names and odd indices the matching nodes; addChild always appends both
     * together.
     */
    private ArrayList m_children;
    private WalkupTree m_parent;
    
    public WalkupTree()
    {
        m_props = new HashMap();
        m_names = new HashMap();
        m_children = new ArrayList();
    }
    /**
     * Only addChild uses this, so each child records its parent; the root's parent stays null.
     */
    private WalkupTree(WalkupTree parent)
    {
        m_parent = parent;
        m_props = new HashMap();
        m_names = new HashMap();
        m_children = new ArrayList();
    }
    
    public void addProperty(String name, String value)
    {
        m_props.put(name, value);         
    }
    
    public String getProperty(String name)
    {
        return (String)m_props.get(name);
    }
        
    public WalkupTree addChild(String name)
    {
        WalkupTree child = new WalkupTree(this);
        m_children.add(name);
        m_children.add(child);
        return child;
    }
    
    public WalkupTree findFirstChild(String name)
    {

        int n = m_children.size();
        for (int i=0; i < n; i+=2)
        {
            if (name.equals(m_children.get(i)))
                return (WalkupTree)m_children.get(i+1);
        }
        
        return null;
    }

    public List findChildren(String name)
    {
        int n = m_children.size();
        ArrayList foundchildren = new ArrayList(n/2); 
        
        // Steps by two over names; for children named a, b, a, findChildren("a") returns the first
        // and third nodes.
        for (int i=0; i < n; i+=2)
        {
            if (name.equals(m_children.get(i)))
                foundchildren.add(m_children.get(i+1));
        }
        
        return foundchildren;
    }

    public Collection getAllProperties()
    {
        return m_props.entrySet();
    }
    
    public WalkupTree getParent()
    {
        return m_parent;
    }
}
