/*
 * Lazily loads the file named by getDescFileName from the directory under the ini key
 * CodeGen.Resources, caches its root meta data in a static field, and looks actions up by their
 * numeric Value.
 */
package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.Assert;

import java.util.Enumeration;

public class PvSimpleActions extends AgoDescFile
{

  public static AgMetaData getSimpleActions()
  {
    if (m_simpleActions == null)
    {
      PvSimpleActions simple = new PvSimpleActions();
      try {
        m_simpleActions = simple.findMetaData(0);
      }
      catch (Exception e)
      {
        // On failure nothing is cached, so the next call tries to load again.
        Assert.exception(e,"Exception finding simple action meta data.");
				return(null);
      }
    }
    return m_simpleActions;
  }


  public static AgMetaData getAction(int p_action)
  {
    getSimpleActions();
    if (m_simpleActions == null)
    {
      return null;
    }
    
    AgMetaData action = null;
    AgMetaData child = null;
    Enumeration e = m_simpleActions.depthFirstElements();
    while (e.hasMoreElements())
    {
      child = (AgMetaData) e.nextElement();
      // The first depth-first match wins; entries with no Value read as -1.
      if (child.getIntValue("Value", -1) == p_action)
      {
        action = child;
        break;
      }
    }
    
    return action;
  }


  protected String getDescFileDirectory()
  {
    return AGC.getStringFromIni("CodeGen.Resources");
  }
  
  protected String getDescFileName()
  {
    return "SimpleActions.meta";
  }
  
  private static AgMetaData m_simpleActions;

}
