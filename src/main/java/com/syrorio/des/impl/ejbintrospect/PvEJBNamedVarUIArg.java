package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.impl.designer.GetNamedVarUI;
import com.syrorio.des.impl.designer.GetNamedVarUIArg;
import com.syrorio.rt.util.AgMetaData;

/**
 * PvEJBNamedVarUIArg, not a public interface
 */
public class PvEJBNamedVarUIArg extends GetNamedVarUIArg {
   /**
    * Holds the method and the bean metadata for a named-variable UI. Both are set once in the
    * constructor and returned exactly as given.
    */
   private EJBMethod m_method;
   private AgMetaData m_beanDesMeta;
   
   public PvEJBNamedVarUIArg(int mode, GetNamedVarUI exclude, GetNamedVarUI rootGetNamedVarUI,
                             EJBMethod method, AgMetaData beanDesMeta) {
      super(mode, exclude, rootGetNamedVarUI);
      m_method = method;
      m_beanDesMeta = beanDesMeta;
   }

   /**
    * Get the EJBMethod that we are creating named variables for
    * @return The method
    */
   public EJBMethod getMethod() {
      return m_method;
   }

   /**
    * The bean description meta data associated with this method
    * @return Bean description meta data
    */
   public AgMetaData getBeanDesMeta() {
      return m_beanDesMeta;
   }
}
