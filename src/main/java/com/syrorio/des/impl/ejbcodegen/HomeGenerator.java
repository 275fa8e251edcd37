/*
 * Generates the source of a bean's remote home class by writing lines through the inherited
 * println, beginBlock and endBlock helpers. generateObject records the remote object
 * implementation class name and hands off to the base generator. putAllMethods writes the members
 * in a fixed order: an empty constructor, one create method per interface create method, find
 * methods, and two remove methods. Subclasses supply each create body. Every create and remove
 * body follows a setup, body, cleanup pattern. In that pattern, cleanup closes a block and then
 * writes the catch clauses and a finally clause.
 */
package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rts.rtsutil.PvIdentifierManager;
import com.syrorio.shr.util.CompileCache;

import java.util.Enumeration;
import java.util.HashMap;

//
// Generate the home interface (not local home) class for a bean
//
public abstract class HomeGenerator extends EJBGeneratorBase
{
    /**
     * Name used to select the create methods from the interface description.
     */
    protected static final String    CREATE                   = "create";
    /**
     * Used both as the remove section heading and as the name looked up for both remove overloads.
     */
    protected static final String    REMOVE                   = "remove";

    /**
     * Holds only the value from the latest generateObject call; it stays null until that call.
     */
    protected String m_remoteObjImplClassName;

    public HomeGenerator(CompileCache cc)
    {
        super(cc);
    }

    public String[] generateObject(EJBClass ic, EJBImplObject bp, EJBBean b, HashMap txList,
        AgMetaData designInfo, String[] methodsList, String remoteObjImplClassName,
        String pkg)
    {
        // Stored before delegating, so any override that reads getRemoteObjImplClassName during
        // base generation sees this call's value.
        m_remoteObjImplClassName = remoteObjImplClassName;
        return super.generateObject(ic,bp,b,txList,designInfo,methodsList,remoteObjImplClassName, pkg);
    }
    
    protected final String getRemoteObjImplClassName()
    {
        return m_remoteObjImplClassName;
    }

    /**
     * Joins the package, a dot, the bean name run through fixJavaIdentifier, and "Home". For
     * package p and a bean name Acct that fixJavaIdentifier leaves unchanged, the result is
     * p.AcctHome.
     */
    protected String generateClassName()
    {
        AgoEditBuffer eb = new AgoEditBuffer(m_packageName);
        eb.append('.');
        eb.append(PvIdentifierManager.fixJavaIdentifier(m_beanName));
        eb.append("Home");
        return eb.toString();
    }

    protected void putAllMethods()
    {
        putConstructor();

        // put out the create methods
        //
        putMethodSectionComment("Create");
        // Each create method gets its own generated body followed by a blank line. No create
        // methods means an empty section.
        Enumeration e = getInterfaceDesc().getMethods(CREATE);

        while (e.hasMoreElements())
        {
            EJBMethod mdMethod = (EJBMethod)e.nextElement();
            putCreateMethod(mdMethod);
            println();
        }

        // put out the find methods
        //
        putFindMethods();

        // put out the remove methods
        //
        putRemoveMethods();
    }

    /**
     * Writes a public no-argument constructor with an empty body that declares
     * java.rmi.RemoteException.
     */
    protected void putConstructor()
    {
        println("public " + generateShortClassName() + "() throws java.rmi.RemoteException");
        beginBlock();
        endBlock();
    }

    /**
     * Put the create methods to the resource
     * @param mdCreate          Description of create method
     */
    protected abstract void putCreateMethod(EJBMethod mdCreate);

    protected void putCreateMethodSetup(EJBMethod mdCreate)
    {
        putRemoteInterfaceMethodSetup(mdCreate);
    }

    protected void putCreateMethodCleanup(EJBMethod mdMethod)
    {
        int             cClasses;
        EJBClass[]      exceptions     = null;
        boolean         bCreateFound = false;

        // Closes the innermost open block before any catch clause is written.
        endBlock();
        
        int i = 0;
        
        try {
            // handleCreateMethod merges the exceptions of the matching ejbCreate and ejbPostCreate
            // and orders subclasses first. That order keeps the emitted catch sequence valid Java.
            exceptions = PvMethodExceptionsHelper.handleCreateMethod(getImplObject(),mdMethod);
            
            if (exceptions != null) {
                cClasses = exceptions.length;
                for (i=0; i < cClasses; i++) {
                    bCreateFound  = bCreateFound || exceptions[i].getName().equals("javax.ejb.CreateException");
                    putRemoteInterfaceMethodCatchOne(exceptions[i],i);
                }
            }
            
            // Adds a CreateException catch after the declared ones when none was named. Its index
            // is the exception count, or 0 when the array is null, so indexes continue in
            // sequence.
            if (bCreateFound == false) {
                putRemoteInterfaceMethodCatchOne("CreateException" ,i);
            }
            
        }catch(ClassNotFoundException cnfe) {
    	    // If a class cannot be found, no declared catches and no added CreateException catch
    	    // are written. The catch-all and finally clauses below still close the method.
    	    System.out.println("Internal error: class not found for "+mdMethod.getName()+"\n"+cnfe.getMessage());
        }
        
        putRemoteInterfaceMethodCatchAll();
        putRemoteInterfaceMethodFinally();
    }

    /**
     * Writes nothing here. An override's output lands between the create and remove sections.
     */
    protected void putFindMethods()
    {
    }

    protected void putRemoveMethods()
    {
        putMethodSectionComment(REMOVE);

        //
        // Generate Home.remove(Handle)
        //
        String[] paramTypes = new String[1];
        paramTypes[0]       = "javax.ejb.Handle";
        // Looks up the interface method whose single parameter is javax.ejb.Handle, to drive the
        // remove setup.
        EJBMethod mdMethod     = getInterfaceDesc().findMethod(REMOVE, paramTypes);
        String    strMethodDecl = EJBCGResources.getString(EJBCGResources.HOME_REMOVE_BY_HANDLE_SIG);

        println(strMethodDecl);
        beginBlock();
        putRemoveMethodSetup(mdMethod);
        strMethodDecl = EJBCGResources.getString(EJBCGResources.HOME_REMOVE_BY_HANDLE_INNARDS);
        println(strMethodDecl);
        // Closes the block opened during setup and adds the RemoveException, catch-all and finally
        // clauses. The endBlock after it then closes the method body.
        putRemoveMethodCleanup();
        endBlock();
        
        //
        // Generate Home.remove(Object)
        //
        paramTypes[0] = "Object";
        // Reuses the same one-element parameter array, now naming Object, for the primary-key
        // overload.
        mdMethod               = getInterfaceDesc().findMethod(REMOVE, paramTypes);
        strMethodDecl = EJBCGResources.getString(EJBCGResources.HOME_REMOVE_BY_PKEY_SIG);

        println(strMethodDecl);
        beginBlock();
        putRemoveMethodSetup(mdMethod);
        strMethodDecl = EJBCGResources.getString(EJBCGResources.HOME_REMOVE_BY_PKEY_INNARDS);
        println(strMethodDecl);
        putRemoveMethodCleanup();
        endBlock();
    }

    protected void putRemoveMethodSetup(EJBMethod mdMethod)
    {
        putRemoteInterfaceMethodSetup(mdMethod);
    }

    /**
     * Always catches RemoveException at index 0, because each remove body has only this one
     * declared catch.
     */
    private void putRemoveMethodCleanup()
    {
        endBlock();
        putRemoteInterfaceMethodCatchOne("RemoveException", 0);
        putRemoteInterfaceMethodCatchAll();
        putRemoteInterfaceMethodFinally();
    }
}
