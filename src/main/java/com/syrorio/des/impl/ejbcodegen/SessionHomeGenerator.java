/*
 * Supplies the session-bean version of the home class generator. Each generated create method
 * makes a new context, creates and casts the bean into b, creates and exports the EJB object, and
 * may call ejbCreate before returning the object cast to the declared return type. Create and
 * remove setups use the two-argument setup with true. The default transaction type depends on the
 * bean's transaction type.
 */
package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBSessionBean;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.util.CompileCache;

//
// Generate the home interface (not local home) class for a Session Bean
//
public class SessionHomeGenerator extends HomeGenerator
{
    /**
     * Passed as the method name to putMethodSignature, so every emitted create method is named
     * create.
     */
    private  static final String    CREATE                    = "create";

    public SessionHomeGenerator(CompileCache cc)
    {
        super(cc);
    }

    protected String getBaseClassName()
    {
        return EJBCGResources.getString(EJBCGResources.SESSION_HOME_BASE_CLASS_NAME);
    }

    protected void putCreateMethod(EJBMethod mdMethod)
    {
        putMethodSignature(mdMethod, CREATE);
        beginBlock();

        putCreateMethodSetup(mdMethod);

        // Create the bean context
        // AgoEJBSessionContext ctxt = super.newContext();
        println("AgoEJBSessionContext ctxt = super.newContext();");

        // Create the bean instance
        // b = (<bean name>)super.createBean(action, ctxt);
        putCastToBeanLine("b","super.createBean(action, ctxt)");

        // Create the EJB object
        // EJBObject e = super.create(b);
        println("EJBObject e = super.create(b);");

        String[] strParameters = mdMethod.getParametersInfo();
        // A null parameter array gives zero parameters, so the call text becomes "()".
        int cParameters  = (strParameters == null) ? 0 : strParameters.length;
        AgoEditBuffer ebParams   = new AgoEditBuffer("(");

        // add arguments to create call if present
        for (int i=1; i < cParameters; i+=2) 
        {
            // Only odd-indexed entries become arguments. For a four-entry array, entries 1 and 3
            // produce (e1, e3).
            if (i > 1)
            {
                ebParams.append(", ");
            }
            ebParams.append(strParameters[i]);
        }
        ebParams.append(")");

        EJBCGResources.getString(EJBCGResources.HOME_CREATE_EXPORT);
        println("e = export(e, b, ctxt);");

        // The ejbCreate call with the collected arguments is written only for a session bean whose
        // session type is 1.
        if (m_bean instanceof EJBSessionBean && ((EJBSessionBean)m_bean).getSessionType() == 1)
        {
            m_eb.reset("b.ejbCreate");
            m_eb.append(ebParams.toString());
            m_eb.append(";");
            println(m_eb.toString());
        }
        println("return (" + mdMethod.getReturnTypeName() + ")e;");

        putCreateMethodCleanup(mdMethod);
        endBlock();
    }

    protected void putCreateMethodSetup(EJBMethod mdMethod)
    {
        putRemoteInterfaceMethodSetup(mdMethod, true);
    }

    protected void putRemoveMethodSetup(EJBMethod mdMethod)
    {
        putRemoteInterfaceMethodSetup(mdMethod, true);
    }

    /**
     * Returns 7 for a session bean whose transaction type is 0. Any other case returns 2,
     * including beans that are not EJBSessionBean.
     */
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
