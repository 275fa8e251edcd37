package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.expreval.ExprName;

import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This interface is used for all objects which are directly responsible 
 * for generating code.
 *
 * @see AgoDescFile
 *
 */
public interface AgiCodeGen extends AgiEventInfo
{
    /**
     * Flag value for a code generator that needs a beans file; only the constant is declared here,
     * no method in this interface returns it.
     */
    static final int REQUIRES_BEANS_FILE= 1;

    /**
     * All implementations of this interface must use this method to
     * initialize themselves.  The parent parameter is only meant to be used
     * for localized information, and should not be used to access parent data.
     *
     * @param metaData Meta Data for this object.
     * @param compcache The code generator for this compilation.
     * @param parent The parent code generation object.
     */
    void                setup(AgMetaData metaData, AgoCodeGenerator compcache
                                    , AgiCodeGenContainer parent) throws Exception;
    /**
     * Returns the generator passed to setup; may be null when setup received null.
     */
    AgoCodeGenerator    getGenerator();
    /**
     * Returns the container passed to setup; null marks the root of the design.
     */
    AgiCodeGenContainer getParent();

    /** 
     * Returns the webbase for this compilation.
     * @return URL of the webbase.
     */
    URL                 getWebbaseURL();
    
    /* Set the webbase for this compilation.
     * @param aWebbaseURL URL
     */
    void                setWebbaseURL(URL aWebbaseURL) ;

    /**
     * This method returns the instance information for this object.
     */
    AgMetaData getInstanceMeta();

    /**
     * Returns the meta data for this object.
     */
    AgMetaData getMetaData();

    /**
     * Retrieves the name of this object.
     * @return the name
     */

    public String getName();

    /** 
     * This method uses the passed PrintStream to output the proper Java code
     * to instantiate the CodeGen object.
     *
     * @param pad The indentation to prepend on the lines of code.
     * @param varName The name of the objects variable.
     * @param className The full class name (with package information) for
     *      the object.
     * @param out The PrintStream to send the code to.
     */
    void outputInstantiation(String pad, String parentName, String varName, String className
                                                    , PrintStream out);
    
    /** 
     * This method uses the passed PrintStream to output the proper Java code
     * to initialize the CodeGen object and a property
     *
     * @param pad The indentation to prepend on the lines of code.
     * @param varName The name of the objects variable.
     * @param propName The name of the property to be initialized
     * @param out The PrintStream to send the code to.
     */
    void outputPropertyInit(String pad, String varName, String propName, PrintStream out);

    /**
     * Writes the generated binding statements for varName; controlToEventData maps control names
     * to Vectors of event names, and null means the object's own CODE meta data decides.
     */
    void outputBinding(String pad, String varName, PrintStream out, Hashtable controlToEventData);

    /**
     * This method should be implemented by the objects that extend this base 
     * class. It should, at least, look like:
     * <pre>
     *      return findMetaData(<desc data id>, "Events");
     * </pre>
     * This will cause the event information for the object to be returned.
     *
     * @return The Meta Data for the event information for this object.
     * @throws AgoException if there is an error retrieving the data.
     */
    AgMetaData getEventInfo() throws AgoException;

    /**
     * Meta Data describing the methods this object supports, or null if its description has none.
     */
    public AgMetaData getMethodInfo() throws AgoException;

    /**
     * Meta Data describing the properties this object supports, or null if its description has
     * none.
     */
    public AgMetaData getPropertyInfo() throws AgoException;

    /**
     * This method returns a String that represents the syntax required to
     * retrieve a value from a pointer in the specified variable.  The 
     * variable should be a member of this object.  If this object does not
     * have a saved pointer, then null will be returned.
     *
     * @param varName The variable that is the pointer to a member, i.e. 
     *      pnGridPtr.
     * @return the string required to retrieve the value, or null.
     */
    public String getValueSyntax(String varName, int colid, String type);

    /**
     * Identically named for AgoRememberedExpression.addDependency
     */
    public void addExpressionDependency(Integer varRef, String objname
                                    , int procID, AgoRememberedExpression re
                                    , ExprName exprName);


    /**
     * Collect files that are referenced by this CodeGen
     */
    public int getReferencedFiles(Vector files, int currentcount) throws Exception;

}


/* end file */
