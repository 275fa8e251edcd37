/*
 * Base for page controls. It stores the control name under the $NAME property and keeps its own
 * list of property change listeners. Each listener is added at most once, and
 * firePropertyChangeEvent sends every listener an AgoPropertyChangeEvent. A cloned control starts
 * with no listeners, so the source's listeners are not carried over to the copy.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
* AgpControlBase class, the base class of control.
*/
public class AgpControlBase extends AgpTag
{
  static final long serialVersionUID = 802493499605961469L;
  
  public String getName()
  {
    return getStringProperty("$NAME");
  }

  public void setName(String name)
  {
    setProperty("$NAME", name);
  }

  public String getPrefix()
  {
    return "Control";
  }

  public AgiPageControl cloneControl()
  {
    AgpControlBase obj = ((AgpControlBase) super.cloneControl());
    // Cleared so the clone begins with no listeners; its list is created again on its first
    // addPropertyChangeListener.
    obj.m_pclisteners = null;
    return obj;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (m_pclisteners == null)
      m_pclisteners = new Vector();
    if (!m_pclisteners.contains(listener))
      m_pclisteners.addElement(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (m_pclisteners != null)
      m_pclisteners.removeElement(listener);
  }

  protected void firePropertyChangeEvent(String propertyname, Object oldval, Object newval)
  {
    if (m_pclisteners != null)
    {
      // The list is copied once, so listeners added during dispatch are not notified in that pass.
      Object[] listeners = m_pclisteners.toArray();
      int count = listeners.length;
      if (count > 0)
      {
        PropertyChangeEvent event = new AgoPropertyChangeEvent(this, propertyname, oldval, newval, 2);
        for (int i = 0; i < count; i++)
        {
          PropertyChangeListener listener = (PropertyChangeListener) listeners[i];
          listener.propertyChange(event);
        }
      }
    }
  }

  /**
   * Created on the first add; transient, so listeners are not serialized with the control.
   */
  private transient Vector m_pclisteners;
}
