package com.syrorio.des.impl.codegen;

import java.util.Vector;

public class PvDependencyHelper 
{

  public PvDependencyHelper()
  {
  }



  /***********************************************************************
  ** Orders the ids so that each id follows its dependencies.
  ** Returns null if a cycle is found or the arguments do not match.
  ***********************************************************************/
  public static Vector buildDependencyOrder(Vector p_ids, Vector p_dependencies)
  {
  
    /*
    ** p_ids -- Vector of Integer objects
    ** p_dependencies -- Vector of int[] arrays
    */
    if (p_ids == null || p_dependencies == null || p_ids.size() != p_dependencies.size())
    {
      return null;
    }
    
    // State is kept in static fields, so calls from more than one thread at once would share it.
    m_ids = p_ids;
    m_deps = p_dependencies;
    
    m_result = new Vector();
    
    
    /* Step 1 and 2: create order with initial object */
    int count = m_ids.size();
    // Ids are processed in list order; ids already placed by recursion are not added twice.
    for (int i=0;i<count;i++)
    {
      /* Step 3: scan table for order and insertion indices and insert */
      if (!add(i)) return null;  // Cycle found
    }

    return m_result;
  }


  /***********************************************************************
  **
  **   recurse through implicit objects in out-order
  **
  ***********************************************************************/
  private static boolean add(int p_index)
  {
    int id = ((Integer) m_ids.elementAt(p_index)).intValue();
    boolean fnd = false;

    /* Check if already in result array (In the case of multiple dependencies) */
		for (int i=0, size=m_result.size(); i<size; i++)
    {
			int resultid = ((Integer) m_result.elementAt(i)).intValue();
			if (resultid == id)
      {
        fnd = true;
				break;
      }
    }
		if (!fnd)
    {
      /* Step 2: create order with initial object */
      m_result.addElement(m_ids.elementAt(p_index));
    }
    
    int[] dep = (int[]) m_deps.elementAt(p_index);

    /* Step 3: scan table for order and insertion indices and insert */
    for (int i=0, depsize=dep.length; i<depsize; i++)
    {
      // The id's position is looked up again per dependency because earlier insertions move it.
      int insert = -1;

			/* Find the position of this id in the result array */
			for (int j=0, size=m_result.size(); j<size; j++)
      {
				int resultid = ((Integer) m_result.elementAt(j)).intValue();
				if (resultid == id)
        {
          insert = j;
					break;          
        }
      }
      
			int order = -1;
			/* Find the position of the dependency in the result array */
			for (int j=0, size=m_result.size(); j<size; j++)
      {
        int resultid = ((Integer) m_result.elementAt(j)).intValue();
        if (resultid == dep[i])
        {
					order = j;
					break;
				}
			}
			if (order != -1)
      {
        /* The dependency must already precede this id, otherwise there is a cycle */
        if (order >= insert)
        {
          return false;
        }
      }
      else
      {
        int entry = -1;
        /* Find the index of the current dependency. */
				for (int j=0, size=m_ids.size(); j<size; j++)
        {
          int entryid = ((Integer) m_ids.elementAt(j)).intValue();

          if (entryid == dep[i])
          {
            entry = j;
            break;
          }
        }
        /* Dependencies that are not in the id list are skipped */
        if (entry != -1)
        {
          // Inserting at insert pushes this id one place later, keeping the dependency ahead of
          // it.
          m_result.insertElementAt(new Integer(dep[i]), insert);
          /* recursively process dependants */
          add(entry);
        }
      }
    }
    return true;  // processed no Cycle
  }


  
  private static Vector m_ids;
  private static Vector m_deps;
  private static Vector m_result;

}
