/*
 * Wraps an ejb-jar DOM element as a tree of EJBBase children. At construction it builds an
 * EJBBeans child from the enterprise-beans element and an EJBAssemblyDesc child from the assembly
 * descriptor, when each is present, and it keeps the jar-level metadata. The getters find those
 * children by their class, and addChild by tag creates a missing child together with its DOM
 * element. merge folds another descriptor's values and children into this one, creating children
 * here when needed.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;

import java.util.Vector;

import org.w3c.dom.Element;

public class EJBJarDesc extends EJBBase implements Cloneable
{
    /**
     * The beans metadata is reached by walking EJBInfo, then EJBDesignInfo, then EJBBeans under
     * jarMeta. If any step is absent, the EJBBeans child is still built, with null metadata.
     * jarMeta is dereferenced whenever a beans element exists, so it must be non-null in that
     * case.
     */
    EJBJarDesc(EJBClassCache cache, Element jarElem, AgMetaData jarMeta) throws ClassNotFoundException
    {
        super(cache, jarElem);
        m_jarMeta = jarMeta;
        Element beansElem = EJBDeploymentDesc.getEJBBeans(jarElem);
        if (beansElem != null)
        {   AgMetaData meta = jarMeta.findChild("EJBInfo", null, null);
            if (meta != null)
            {   meta = meta.findChild("EJBDesignInfo", null, null);
                if (meta != null)
                {   meta = meta.findChild("EJBBeans", null, null);
                }
            }
            addChild(new EJBBeans(cache, beansElem, meta));
        }
        Element assemblyElem = EJBDeploymentDesc.getAssemblyDesc(jarElem);
        if (assemblyElem != null)
        {   addChild( new EJBAssemblyDesc(cache, assemblyElem));
        }
    }

    public EJBBeans getEJBBeans()
    {
        // Looks the child up by its class, which is loaded once and kept in a static field. merge
        // and print treat a null result as meaning there is no beans child.
        return (EJBBeans)getChild(ejbBeansClass == null
                                     ? (ejbBeansClass = loadClass("com.syrorio.des.impl.ejbintrospect.EJBBeans"))
                                     : ejbBeansClass);
    }
    
    public EJBAssemblyDesc getAssemblyDesc() {
        return (EJBAssemblyDesc)getChild((ejbAssemblyDescClass == null)
                                             ? (ejbAssemblyDescClass = loadClass("com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc"))
                                             : ejbAssemblyDescClass);
    }
    
    // An override of the base implementation that can handle the EJB specific tag
    // names and manipulate the underlying DOM for them.
    public EJBBase addChild(String childTag) 
    {
        // Any other tag is rejected with a console message and a null result, so the DOM is left
        // untouched.
        if (!childTag.equals("enterprise-beans") && !childTag.equals("assembly-descriptor"))
        {   System.out.println("EJBJarDesc:addChild inappropriate child tag name '" + childTag + "'"); 
            return null;
        }
        EJBBase child = null;
        try {
            if (childTag.equals("enterprise-beans"))
            {   Element elem = EJBDeploymentDesc.addEnterpriseBeans(m_element);
                // Unlike the constructor, which passes the nested EJBBeans metadata node, this
                // passes the whole jar metadata to the new beans child.
                child = new EJBBeans(m_cache, elem, m_jarMeta);
            } else
            {   Element elem = EJBDeploymentDesc.addAssemblyDesc(m_element);
                child = new EJBAssemblyDesc(m_cache, elem);
            }
        } catch (ClassNotFoundException e) {
            // The exception is only printed; child stays null and nothing is attached.
            e.printStackTrace();
        }
        if (child != null)
        {   addChild(child); // This is the parent's addChild().
        }
        return child;
    }

    public AgMetaData getMetaData()
    {
        return m_jarMeta;
    }
    
    /**
     * Scalar values are merged first, then the beans and assembly children, then ejb-client-jar. A
     * child missing here is created through addChild(String) before the other descriptor's child
     * is merged into it.
     */
    void merge(EJBJarDesc desc, AgMetaData jarMeta, Vector errors)
    {
        mergeValue("description", desc.getDescription());
        mergeValue("display-name", desc.getStringValue("display-name", null));
        mergeValue("small-icon", desc.getStringValue("small-icon", null));
        mergeValue("large-icon", desc.getStringValue("large-icon", null));

        EJBBeans theirBeans = desc.getEJBBeans();
        if (theirBeans != null) {   // Merge them.
            EJBBeans beans = getEJBBeans();
            if (beans == null)
            {   beans = (EJBBeans)addChild("enterprise-beans");
            }
            AgMetaData beansMeta = null;
            // With no jarMeta, the beans merge receives null metadata.
            if (jarMeta != null)
                beansMeta = jarMeta.findChild("EJBBeans", null, null, true);
            beans.merge(theirBeans, beansMeta, errors);
        }

        EJBAssemblyDesc theirAssemblyDesc = desc.getAssemblyDesc();
        if (theirAssemblyDesc != null)
        {   EJBAssemblyDesc assemblyDesc = getAssemblyDesc();
            if (assemblyDesc == null)
            {   assemblyDesc = (EJBAssemblyDesc)addChild("assembly-descriptor");
            }
            assemblyDesc.merge(theirAssemblyDesc, errors);
        }
        
        mergeValue("ejb-client-jar", desc.getStringValue("ejb-client-jar", null));
    }

    public void print(int indent) 
    {
        System.out.println(Misc.getIndent(indent) + "EJBJarDesc:");
        if (getEJBBeans() != null)
        {   getEJBBeans().print(indent + 1);
        } else 
        {   System.out.println(Misc.getIndent(indent+1) + "No enterprise-beans found.");
        }
        if (getAssemblyDesc() != null)
        {   getAssemblyDesc().print(indent + 1);
        } else
        {   System.out.println(Misc.getIndent(indent+1) + "No assembly descriptor found.");
        }

        if (getStringValue("ejb-client-jar", null) != null)
        {   System.out.println(Misc.getIndent(indent+1) + "Client jar: " + getStringValue("ejb-client-jar", null));
        } else
        {   System.out.println(Misc.getIndent(indent+1) + "Client jar: none");
        }
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy lookups in
     * the getters need no throws clause.
     */
    static Class loadClass(String className)
    {    try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
        	 throw new NoClassDefFoundError(e.getMessage());
         }
    }

    private AgMetaData m_jarMeta;
    /**
     * Filled lazily by the getters and shared by all instances.
     */
    static Class ejbBeansClass;
	static Class ejbAssemblyDescClass;
}
