package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.rtsutil.PvIdentifierManager;
import com.syrorio.shr.util.CompileCache;

import java.util.Enumeration;

//
// Generate the object (not local object) class for a bean
//
public abstract class ObjectGenerator extends EJBGeneratorBase
{
    public ObjectGenerator(CompileCache cc)
    {
        super(cc);
    }

    /**
     * Builds "<package>.<bean>Object", passing the bean name through fixJavaIdentifier.
     */
    protected String generateClassName()
    {
        AgoEditBuffer eb = new AgoEditBuffer(m_packageName);
        eb.append('.');
        eb.append(PvIdentifierManager.fixJavaIdentifier(m_beanName));
        eb.append("Object");
        return eb.toString();
    }

    protected void putAllMethods() throws ClassNotFoundException, AgoException
    {
        // Declarations come before the constructor so the fields they emit are declared before the
        // generated code that uses them.
        putDeclarations();
        putConstructor();

        // Put out all the methods in the remote interface
        // These methods delegate the user interface down to
        // the bean class itself.
        //
        putRemoteInterfaceMethods();

        // Put the data exchange methods
        //
        putDataExchangeMethods();

        // Put out the remove method
        //
        putRemoveMethod();
    }

    protected void putDeclarations()
    {
    }

    /**
     * Put out the methods that correspond directly to the methods in the
     * remote interface.
     */
    protected void putRemoteInterfaceMethods() throws ClassNotFoundException, AgoException
    {
        putMethodSectionComment("Remote Interface");
        String[] exclude = new String[1];
        // Methods inherited from javax.ejb.EJBObject are left out; only methods the user declared
        // are delegated to the bean.
        exclude[0]       = "javax.ejb.EJBObject";

        Enumeration e = getInterfaceDesc().getMethodsExcluding(exclude);

        while (e.hasMoreElements())
        {
            EJBMethod mdMethod = (EJBMethod)e.nextElement();
            putRemoteInterfaceMethod(mdMethod);
            println();
        }
    }

    /**
     * Generate the body of a method that is handed to the bean class.
     *
     * @param mdMethod          The method description
     */
    protected void putRemoteInterfaceMethod(EJBMethod mdMethod) throws AgoException
    {
        // Method signature and delegation
        putMethodSignature(mdMethod, mdMethod.getName());
        // The generated body fetches the bean into local "b", calls the same method with the same
        // arguments, and returns its result when the method has one.
        beginBlock();
        putRemoteInterfaceMethodSetup(mdMethod);
        putGetBeanLine("b");
        // The shared buffer is cleared before reuse, since the setup calls may have left text in
        // it.
        m_eb.reset("");

        EJBClass clsReturn = mdMethod.getReturnType();
        // A null return type is treated as void, just like an explicit "void".
        boolean  bVoid     = clsReturn == null || clsReturn.getName().equals("void");

        if (!bVoid) {
            m_eb.append(clsReturn.getName());
            m_eb.append(' ');
            m_eb.append(getReturnVarName());
            m_eb.append(" = ");
        }

        m_eb.append("b.");
        m_eb.append(mdMethod.getName());
        m_eb.append(getParamsForCall(mdMethod));
        m_eb.append(";");
        println(m_eb.toString());
        // Runs after the call and before the return, so a subclass can emit state-tracking code
        // between them.
        putCallCheckModified(mdMethod);

        if (!bVoid) {
            m_eb.reset("return ");
            m_eb.append(getReturnVarName());
            m_eb.append(';');
            println(m_eb.toString());
        }
        putRemoteInterfaceMethodCleanup( mdMethod );
        endBlock();
    }

    protected abstract void putGetBeanLine(String strBeanVar);

    /**
     * The local "r" must not clash with "b" or with parameter names.
     */
    protected String getReturnVarName()
    {
        return "r";
    }

    protected void putCallCheckModified(EJBMethod mdMethod)
    {
    }

    protected void putRemoteInterfaceMethodCatches()
    {
    }

    /**
     * Put out the get and set data exchange methods
     */
    protected void putDataExchangeMethods()
    {
    }

    /**
     * Put out the remove method
     */
    protected void putRemoveMethod()
    {
        // Looks up the no-argument remove declared on the remote interface.
        EJBMethod mdRemove = getInterfaceDesc().findMethod("remove");
        String    sMethod  = EJBCGResources.getString(EJBCGResources.OBJECT_REMOVE_SIGNATURE);

        println(sMethod);
        beginBlock();
        putRemoveMethodSetup(mdRemove);
        sMethod = EJBCGResources.getString(EJBCGResources.OBJECT_REMOVE_INNARDS);
        println(sMethod);
        putRemoveMethodCleanup();
        endBlock();
    }

    protected void putRemoveMethodSetup(EJBMethod mdMethod)
    {
        putRemoteInterfaceMethodSetup(mdMethod);
    }

    /**
     * Same shape as the home version: ends the try block, then catches RemoveException, the
     * catch-all, then finally.
     */
    private void putRemoveMethodCleanup()
    {
        endBlock();
        putRemoteInterfaceMethodCatchOne("RemoveException", 0);
        putRemoteInterfaceMethodCatchAll();
        putRemoteInterfaceMethodFinally();
    }
}
