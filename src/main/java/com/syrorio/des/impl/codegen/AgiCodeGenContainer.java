package com.syrorio.des.impl.codegen;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This interface is used for all objects which are Containers for AgiCodeGen
 * objects.
 *
 * @see AgoDescFile
 *
 */
public interface AgiCodeGenContainer extends AgiCodeGen
{
    /**
     * This method uses the passed PrintStream to output the proper Java code
     * to instantiate all of the children of this object.
     *
     * @param pad The indentation to prepend on the lines of code.
     * @param out The PrintStream to send the code to.
     */
    public boolean outputChildDeclarations(String pad, PrintStream out);

    /**
     * This method uses the passed PrintStream to output the proper Java code
     * to add all of the children of this object to this object.
     *
     *
     * @param pad The indentation to prepend on the lines of code.
     * @param varName The name of this object's variable.
     * @param out The PrintStream to send the code to.
     */
    public void outputAddChildren(String pad, String parentName, String varName, PrintStream out);


    /** 
     * Gets a vector filled with objects that are declared in the container
     * and all its children.  This is useful when generating code to declare
     * all the objects used in an application.
     *
     * @param declarations All the declared objects are combined in this
     *        vector.  
     */

    public void getChildDeclarations(Vector declarations); 


   /**
    * This method returns an Enumeration that contains all of the children
    * of this object.
    */
    public Enumeration getChildren() throws Exception;

}


/* end file */
