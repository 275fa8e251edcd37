/*
 * Maps control names to page controls in a Hashtable and serializes itself by writing a version
 * int followed by the whole table. readExternal replaces the table with the one read back. Because
 * the map is a Hashtable, each name maps to one control, putControl with an existing name replaces
 * that control, and a null name or control is rejected with an exception.
 */
package com.syrorio.shr.page;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* AgpControls class.
*/

public class AgpControls implements Externalizable
{
   public AgpControls()
   {
      m_Controls = new Hashtable();
   }

   public AgiPageControl getControl(String name)
   {
      return (AgiPageControl)m_Controls.get(name);
   }

   public void putControl(String name, AgiPageControl control)
   {
      m_Controls.put(name, control);
   }

   public void removeControl(String name)
   {
      m_Controls.remove(name);
   }

   public int size()
   {
      return m_Controls.size();
   }

   public Enumeration getNames()
   {
      return m_Controls.keys();
   }

   public void writeExternal(ObjectOutput out) throws IOException
   {
      int version = 1;
      out.writeInt(version);
      out.writeObject(m_Controls);
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      // the version number is read but not checked
      in.readInt();
      m_Controls = (Hashtable)in.readObject();
   }

   private Hashtable m_Controls = null;
   static final long serialVersionUID = 998762840l;
}
