package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.util.CompileCache;

//
// Generate the home interface (not local home) class for an Entity Bean
//
public class EntityHomeGenerator extends HomeGenerator
{
    private int m_version;

    public EntityHomeGenerator(CompileCache cc)
    {
        super(cc);
    }

    /**
     * The version of the server's entity support the generated home is written for.
     */
    public void setVersion(int version)
    {
        m_version = version;
    }

    public int getVersion()
    {
        return m_version;
    }

    protected String getBaseClassName()
    {
        return EJBCGResources.getString(EJBCGResources.ENTITY_HOME_BASE_CLASS_NAME);
    }

    /**
     * The create method makes the bean in a new context, calls its ejbCreate with the create
     * method's arguments (which gives the primary key), makes and exports the EJB object for the
     * key, calls ejbPostCreate and returns the object.
     */
    protected void putCreateMethod(EJBMethod mdMethod)
    {
        putMethodSignature(mdMethod, CREATE);
        beginBlock();

        putCreateMethodSetup(mdMethod);

        println("AgoEJBEntityContext ctxt = super.newContext();");
        putCastToBeanLine("b", "super.createBean(action, ctxt)");

        String[] strParameters = mdMethod.getParametersInfo();
        int cParameters = (strParameters == null) ? 0 : strParameters.length;
        AgoEditBuffer ebParams = new AgoEditBuffer("(");
        for (int i = 1; i < cParameters; i += 2)
        {
            if (i > 1)
                ebParams.append(", ");
            ebParams.append(strParameters[i]);
        }
        ebParams.append(")");

        println("Object pk = b.ejbCreate" + ebParams.toString() + ";");
        println("EJBObject e = super.create(b, pk);");
        println(EJBCGResources.getString(hasContainerManagedFields()
                                         ? EJBCGResources.HOME_CREATE_EXPORT
                                         : EJBCGResources.HOME_CREATE_BMP_EXPORT));
        println("b.ejbPostCreate" + ebParams.toString() + ";");
        println("return (" + mdMethod.getReturnTypeName() + ")e;");

        putCreateMethodCleanup(mdMethod);
        endBlock();
    }
}
