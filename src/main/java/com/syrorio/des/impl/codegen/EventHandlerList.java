/*
 * Collects generated handler code per producer name and groups events that share an event set into
 * one EventSetGroup. m_producers maps a producer name to a Vector of UserEventCode, and
 * m_eventsets maps a shortened event set name to its group. addEventSetHandler fills both maps,
 * and the getters read them back as arrays. Handlers whose method names collide within one
 * producer are chained through m_next rather than stored twice.
 */
package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventHandlerList 
{

  public EventHandlerList()
  {
    m_eventsets = new Hashtable();
    m_producers = new Hashtable();
  }
  
  public void addEventSetHandler(String p_producername, AgMetaData p_producer, AgMetaData p_prodevent, String p_script)
  {
  
    Vector events = null;
    // The first handler for a producer creates its Vector, so every producer key maps to a
    // non-null Vector.
    events = (Vector) m_producers.get(p_producername);
    if (events == null)
    {
      events = new Vector();
      m_producers.put(p_producername, events);
    }
    
    EventSetGroup eventset = null;
    String eventsetname = p_prodevent.getStringValue("EventSet", null);
    // The key drops a known package prefix, so "java.awt.event.ActionListener" and plain
    // "ActionListener" share one group; a null event set name stays null.
    String key = getShortName(eventsetname);
    String dispatch = p_prodevent.getStringValue("EventSetDispatch",null);
    // Only events with an EventSet attribute and no EventSetDispatch attribute join a group; all
    // others get a null eventset.
    if (eventsetname != null && dispatch == null)
    {
      eventset = (EventSetGroup) m_eventsets.get(key);
      if (eventset == null)
      {
        // The group is built from the event's parent meta data only for the first event with this
        // key; later events reuse it.
        AgMetaData eventiface = p_prodevent.getParentMetaData();
        eventset = new EventSetGroup(eventsetname, eventiface);
        m_eventsets.put(key, eventset);
      }
    }
    
    UserEventCode event = new UserEventCode(p_producername, p_producer, p_prodevent, eventset, p_script);

    /*
    ** Check for event name collision.  If there is a collision, chain the event
    ** to the list
    */
    if (event.m_subcode != null)
    {
      // Collisions are checked only when m_subcode is set. The new event is appended to the end of
      // the m_next chain of the first entry with the same method name, and the Vector itself does
      // not grow.
      int size = events.size();
      for (int i=0; i<size; i++)
      {
        UserEventCode te = (UserEventCode) events.elementAt(i);
        if (event.m_methodname.equals(te.m_methodname))
        {
          /* event name collision -- chain the events */
          UserEventCode tail = te;
          while (tail.m_next != null)
          {
            tail = tail.m_next;
          }
          tail.m_next = event;
          events.setElementAt(te, i);
          return;
        }
      }
    }
    
    /*
    ** No collision so add the event
    */
    events.addElement(event);
  }
  
  /**
   * Strips only the first matching prefix and returns other names, including null, unchanged.
   */
  private String getShortName(String p_classname)
  {
    if (p_classname != null)
    {
      if (p_classname.startsWith(AWT_EVENT_PKG))
      {
        return p_classname.substring(AWT_EVENT_PKG.length());
      }
      else if (p_classname.startsWith(SHR_PAGE_PKG))
      {
        return p_classname.substring(SHR_PAGE_PKG.length());
      }
    }
    return p_classname;
  }

  /**
   * Returns null rather than an empty array when no handler was added; the order follows Hashtable
   * enumeration, not insertion.
   */
  public String[] getProducers()
  {
    int size = m_producers.size();
    if (size == 0)
    {
      return null;
    }
    
    String[] producers = new String[size];
    
    Enumeration e = m_producers.keys();
    int index=0;
    while (e.hasMoreElements())
    {
      producers[index++] = (String) e.nextElement();
    }
    
    return producers;
  }
  
  /**
   * Returns the head of a chain; events chained by name collision are reached through its m_next.
   */
  public UserEventCode getUserEventCode(String p_producer, String p_methodname)
  {
    
    Vector events = (Vector) m_producers.get(p_producer);
    if (events != null)
    {
      int s = events.size();
      for (int i=0; i< s; i++)
      {
        UserEventCode event = (UserEventCode) events.elementAt(i);          
        if (event.m_methodname.equals(p_methodname))
        {
          return event;
        }
      }
    }
                      
    return null;
  }

  public UserEventCode[] getUserEventCode(String p_producer)
  {
    
    Vector events = (Vector) m_producers.get(p_producer);
    
    // Unlike the other getters, an unknown producer yields an empty array, not null.
    int size = (events == null) ? 0 : events.size();
    UserEventCode[] result = new UserEventCode[size];
    for (int i=0; i<size; i++)
    {
      result[i] = (UserEventCode) events.elementAt(i);
    }
      
    return result;
  }
  
  public EventSetGroup[] getEventSets()
  {
    int size = m_eventsets.size();
    if (size == 0)
    {
      return null;
    }
    
    EventSetGroup[] eventsets = new EventSetGroup[size];
    
    Enumeration e = m_eventsets.elements();
    int index=0;
    while (e.hasMoreElements())
    {
      eventsets[index++] = (EventSetGroup) e.nextElement();
    }
    
    return eventsets;
  }


  /**
   * Keeps the first event of each distinct EventSetGroup, compared by identity. The array is sized
   * for all events, so slots after the distinct ones stay null and callers must stop at the first
   * null.
   */
  public UserEventCode[] getEventSets(String p_producer)
  {
    
    Vector events = (Vector) m_producers.get(p_producer);
    if (events == null)
    {
      return null;
    }
    
    int size = events.size();
    UserEventCode[] result = new UserEventCode[size];
    boolean fnd;
    int rsize = 0;
    
    for (int i=0; i<size; i++)
    {
      UserEventCode event = (UserEventCode) events.elementAt(i);
      
      EventSetGroup eset = event.m_eventset;
      if (eset != null)
      {
        /*
        ** Search for duplicates
        */
        fnd = false;
        for (int j=0; j<rsize; j++)
        {
          if (eset == result[j].m_eventset)
          {
            fnd = true;
            break;
          }
        }
        if (!fnd)
        {
          result[rsize++] = event;
        }
      }
    }
      
    return result;
  } 


  /*-----------------------------------------------------------------------*\
  ** Private Global Data
  \*-----------------------------------------------------------------------*/
  
  /*
  ** m_eventsets -- EventSetGroup objects hashed by event set name
  */
  private Hashtable     m_eventsets;
  
  /*
  ** m_producers -- UserEventCode objects hashed by producer name
  */
  private Hashtable     m_producers;
  private static final String AWT_EVENT_PKG = "java.awt.event.";
  private static final String SHR_PAGE_PKG = "com.syrorio.shr.page.";

}
