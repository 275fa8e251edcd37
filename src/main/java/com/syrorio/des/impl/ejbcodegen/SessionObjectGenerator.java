/*
 * Supplies the session-bean version of the remote object class generator. It writes session
 * declarations from resources before the inherited declarations, and builds the constructor from
 * three resource strings: signature, super call and body. Each delegated method gets its bean
 * through getBean(action), cast into b. Remove setup passes true, and the default transaction rule
 * matches SessionHomeGenerator.
 */
package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.shr.util.CompileCache;

//
// Generate the object (not local object) class for a Session Bean
//
public class SessionObjectGenerator extends ObjectGenerator
{
    public SessionObjectGenerator(CompileCache cc)
    {
        super(cc);
    }

    protected String getBaseClassName()
    {
        return EJBCGResources.getString(EJBCGResources.SESSION_OBJ_BASE_CLASS_NAME);
    }
    
    /**
     * Put out the constructor
     */
    protected void putConstructor()
    {
        String strConstructor = EJBCGResources.getString(EJBCGResources.SESSION_OBJ_CONSTRUCTOR_SIG);
        println("public " + generateShortClassName() + strConstructor);
        beginBlock();

        strConstructor = EJBCGResources.getString(EJBCGResources.SESSION_OBJ_CONSTRUCTOR_SUPER);
        // The super call text is written before the body text, so the super call comes first in
        // the generated constructor.
        putCodeBlock(strConstructor);

        strConstructor = EJBCGResources.getString(EJBCGResources.SESSION_OBJ_CONSTRUCTOR_BODY);
        putCodeBlock(strConstructor);
        endBlock();
    }

    protected void putDeclarations()
    {
        String strMethod = EJBCGResources.getString(EJBCGResources.SESSION_DECLARATIONS);
        putCodeBlock(strMethod);
        super.putDeclarations();
    }

    /**
     * Always writes the variable b and does not use strBeanVar. This matches the "b." prefix that
     * putRemoteInterfaceMethod puts on each delegated call.
     */
    protected void putGetBeanLine(String strBeanVar)
    {
        putCastToBeanLine("b","getBean(action)");
    }

    protected void putRemoveMethodSetup(EJBMethod mdMethod)
    {
        putRemoteInterfaceMethodSetup(mdMethod, true);
    }

    protected int getDefaultTransactionType()
    {
        int iTransaction;

        if (m_bean instanceof EJBSessionBean && ((EJBSessionBean)m_bean).getTransactionType() == 0)
        {
            iTransaction = 7;
        }
        else
        {
            iTransaction = 2;
        }
        return iTransaction;
    }
}
