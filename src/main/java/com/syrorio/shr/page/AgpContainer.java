/*
 * Holds child blocks in an ordered list of groups, each a Vector of blocks, and offers empty hooks
 * for writing HTML around the container and around each block. addBlock always appends to the most
 * recently added group and creates the first group when none exists, so callers start a new group
 * with addGroup before adding its blocks. getGroup, getBlockCount and getBlock return null or 0
 * for a group or index past the end.
 */
package com.syrorio.shr.page;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;

/**
* AgpContainer class, provides functionality to derived class to generate containers.
*/

public class AgpContainer extends AgpBlock
{
  static final long serialVersionUID = 6463028360577003323L;

  /**
   * Transient, so the groups are not written when the container is serialized.
   */
  public transient Vector m_Groups;

  public void addGroup()
  {
    if (m_Groups == null)
      m_Groups = new Vector();
    Vector group = new Vector();
    m_Groups.addElement(group);
  }  

  public void addBlock(AgpBlock block)
  {
    if (m_Groups == null)
      m_Groups = new Vector();
    if (m_Groups.size() == 0)
      addGroup();
    Vector group = (Vector) m_Groups.elementAt(m_Groups.size() - 1);
    group.addElement(block);
  }  

  public int getGroupCount()
  {
    return m_Groups.size();
  }  
  
  public Vector getGroup(int groupid)
  {
    if (m_Groups.size() <= groupid)
      return null;
    return (Vector) m_Groups.elementAt(groupid);
  }  
  
  public int getBlockCount(int groupid)
  {
    Vector v = getGroup(groupid);
    if (v == null)
      return 0;
    return v.size();
  }  
  
  public AgpBlock getBlock(int groupid, int index)
  {
    Vector group = getGroup(groupid);
    if (group == null)
      return null;
    if (group.size() <= index)
      return null;
    return (AgpBlock) group.elementAt(index);
  }  

  public void generateContainerBeginHTML(String container_namespace, PrintWriter writer) throws IOException, ServletException
  {
  }

  public AgpBlock nextBlock()
  {
    return null;
  }    

  /**
   * Returns the namespace for the block's HTML; the base keeps the master namespace.
   */
  public String generateBlockBeginHTML(AgpBlock block, String master_namespace, String container_namespace, PrintWriter writer) throws IOException, ServletException
  {
    return master_namespace;
  }

  public void generateBlockEndHTML(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException, ServletException
  {
  }  

  public void generateContainerEndHTML(String container_namespace, PrintWriter writer) throws IOException, ServletException
  {
  }

}
