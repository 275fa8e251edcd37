package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Image;

/**
 * Interface for objects that are callable from an application's code.  These
 * objects will appear in the Interaction menu of the Script Editor, and
 * the Meta Data for the object will be used to generate the code for the 
 * call.
 *
 *
 */
public interface AgiCallable
{
    /**
     * Meta Data field for storing the simple class name for this callable.
     */
    public static final String META_SIMPLE_NAME = "SimpleName";

    /**
     * Meta Data field for storing the prompt text for a callable item.
     */
    public static final String META_PROMPT = "Prompt";

    /**
     * Meta Data field for storing the name of the 'set' method for this
     * object.
     */
    public static final String META_SETVALUE = "SetValue";

    /**
     * Meta Data element type which stores return value information for
     * callable methods.  The data of this element identifies which parameter to
     * a method call is used to store the return value.  The data will be
     * the name of a variable.
     */
    public static final String METATYPE_RETURN = "ReturnInfo";

    /**
     * The name under which this callable is listed; getCallableName gives the name used in
     * generated calls, which may differ.
     */
    String getName();

    /**
     * This method returns the imbedded name for this object.  It is used for
     * making calls to this object.
     *
     * @return the Callable name
     */
    String getCallableName();

    /**
     * This method returns an icon for this callable object.  It will be used
     * when building the user interface, such as building the list of 
     * objects that are available to be called in the application's code.
     *
     * @return An Image to represent this callable object.
     */
    Image getImage();

    /**
     * This method is called to determine if this callable object contains
     * the main code of an application.  If this method returns true, then only
     * the code from this object will be compiled.  The code from other objects
     * in the application will be ignored.
     *
     * @return true is this callable object contains the main code for the
     *      application; false if this is not the main callable object.
     */
    boolean isMainCodeContainer();

    /**
     * This method returns the name of the help page for this callable object.
     * 
     * @return the HTML page name for the help page, without file extensions.
     */
    String getHelpPage();

    /**
     * This method returns the java class name for this callable's runtime
     * class.
     *
     * @return fully qualified java class name
     */
    String getRTClassName();

    /**
     * This method returns the Meta Data for the methods that this callable
     * object supports.
     *
     * @return Meta Data for all methods in the callable object.
     * @throws AgoException if there is a problem retrieving the method
     *      Meta Data.
     */
    AgMetaData getMethodInfo() throws AgoException;
}


/* end file */
