/*
 * Yields the EJBClass objects that the cache returns for each class name its class loader lists,
 * skipping names the cache maps to null. One element is looked up ahead in m_next, filled by the
 * constructor and after each nextElement, so hasMoreElements only tests that field.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.shr.util.ArrayEnumeration;

import java.util.Enumeration;

class JarClassEnumeration implements Enumeration {
    private EJBClassCache m_cache;
    private ArrayEnumeration m_classNamesEnum;
    private EJBClass m_next;

    public JarClassEnumeration(EJBClassCache cache) {
        m_cache = cache;
        
        try {
            m_classNamesEnum = new ArrayEnumeration(m_cache.getClassLoader().getClassNames());
        } catch (Exception e) {
            e.printStackTrace();
            
            // If listing the names throws, an empty enumeration is used and this enumeration has
            // no elements.
            m_classNamesEnum = new ArrayEnumeration();
        }       
        // Prefetch the first element so hasMoreElements is correct before any nextElement call.
        m_next = (EJBClass) nextElem();
    }

//////////////////////////////////// java.util.Enumeration ////////////////////////////

    public boolean hasMoreElements() {
        return m_next != null;
    }
    
    public Object nextElement() {
        Object result = m_next;
        m_next = (EJBClass) nextElem();
        
        return result;
    }

    ///////////////////////////////// private methods /////////////////////////////////
    
    private Object nextElem() {
        Object next= null;
        
        // Skips names with no cached class: for names A and B where only B resolves, the result is
        // B's class; if none resolve, null ends the enumeration.
        while (m_classNamesEnum.hasMoreElements()) {
            String className = (String) m_classNamesEnum.nextElement();
            
            next = m_cache.getClass(className);
            
            if (next != null)
                break;
        }
        
        return next;
    }
}
