package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;

import java.util.Vector;

/**
 * Holds the events of one event set and the method that registers its single listener on a
 * producer.
 */
public class EventSetGroup 
{

  public String getName()
  {
    return m_eventsetname;
  }
  
  
  /************************************************************************
  ** Get the association method which associates the one and only listener
  ** for this event set.  For example, the actionPerformed listener is
  ** associated with a Button (producer) by calling:  addActionListener().
  ************************************************************************/
  
  public String getAddListenerMethod()
  {
    return m_addlistenermethod;
  }
  
  
  /**
   * Returns a new array on each call, so changes to it do not reach the group.
   */
  public AgMetaData[] getEvents()
  {
    Vector events = m_events;
    
    int size = m_events.size();
    AgMetaData[] result = new AgMetaData[size];
    for (int i=0; i<size; i++)
    {
      result[i] = (AgMetaData) m_events.elementAt(i);
    }
    return result;
  }
  
  
  /*************************************************************************
  ** p_eventsetname -- the category name of the event set
  **
  ** p_eventinterface -- the meta data whose children define the events
  ** and the event set of this group.
  *************************************************************************/
  
  public EventSetGroup(String p_eventsetname, AgMetaData p_eventinterface)
  {
  
    m_eventsetname = p_eventsetname;
    
    m_events = new Vector();
    AgMetaData addlistener = null;
    
    
    // Scans direct children only; an "Event" child joins the group and an "EventSet" child
    // supplies the add method when its EventSet attribute equals this set's name.
    AgMetaData child = p_eventinterface.getFirstChild();
    while (child != null)
    {
      String type = child.getType();
      if (type != null)
      {
        if (type.equals("Event"))
        {
          /*
          ** Get the EventSet attr
          */
          String p = child.getStringValue("EventSet", null);
          if (p != null && p.equals(p_eventsetname))
          {
            m_events.addElement(child);
          }
        }
        else if (type.equals("EventSet"))
        {
          /*
          ** Get the EventSet attr
          */
          String p = child.getStringValue("EventSet", null);
          if (p != null && p.equals(p_eventsetname))
          {
            // If several EventSet children match, the last one wins.
            addlistener = child;
          }
        }
      }
      child = child.getNextMetaData();
    }
    
    // Without a matching EventSet child, the add method is read from an attribute of the interface
    // named after the event set itself.
    if (addlistener == null)
    {
      /*
      ** user or generic event set
      */
      m_addlistenermethod = p_eventinterface.getStringValue(p_eventsetname);
    }
    else
    {
      m_addlistenermethod = addlistener.getStringValue("AddMethod");
    }
  }


  /*-----------------------------------------------------------------------*\
  ** Private Global Data
  \*-----------------------------------------------------------------------*/
  
  private String              m_eventsetname;
  private String              m_addlistenermethod;
  private Vector              m_events;
  
}
