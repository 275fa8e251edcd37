package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.expreval.ExprName;

import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for all objects which are used to generate code in
 * the IDE Script Editor.
 *
 *
 */
abstract public class AgoCodeGen extends AgoDescFile implements AgiCodeGen
{
    protected AgoCodeGenerator  m_generator;
    protected AgMetaData        m_meta;
    protected AgiCodeGenContainer m_parent;
    protected URL               m_webbaseURL;

    /**
     * Id of this type's description data; selects which Events, Methods, Properties and
     * SimpleProperties blocks findMetaData returns.
     */
    protected abstract int getDescInfoID();

    public void setup(AgMetaData meta, AgoCodeGenerator generator
                                            , AgiCodeGenContainer parent)  throws Exception
    {
        m_meta      = meta;
        m_generator = generator;
        m_parent    = parent;

        // A webbase set earlier through setWebbaseURL is kept; setup only fills it in when still
        // null.
        if (m_webbaseURL == null) {
            // With no parent this is the root form, so the webbase comes from the compile cache
            // rather than from a parent.
            if (m_parent == null) {
                //This the root of the design i.e. the form.
                if (m_generator != null) { //Generator may be null
                    m_webbaseURL = m_generator.getCompileCache().getWebbaseURL();
                }
            }
            else {
                // Asks the parent by default, so the parent must already hold its webbase before
                // the child's setup runs.
                m_webbaseURL=determineWebbaseURL();
            }
        }
    }

    /**
     * Get the webbase URL of the Daemon relative to which we do processing
     * @return the URL
     */
    protected URL determineWebbaseURL() {
            //Default implementation asks parent.
            return m_parent.getWebbaseURL();
    }
    
    /**
     * Set the webbase URL to be used for this object 
     * @param webbaseURL the new URL to set
     */
    public void setWebbaseURL(URL webbaseURL) {
        m_webbaseURL = webbaseURL;
    }



    public AgoCodeGenerator getGenerator()
    {
        return m_generator;
    }

    public AgiCodeGenContainer getParent()
    {
        return m_parent;
    }

    public URL getWebbaseURL()
    {
        return m_webbaseURL;
    }

    /**
     * This method returns the instance information for this object.
     */
    public AgMetaData getInstanceMeta()
    {
        return m_meta;
    }

    public AgMetaData getMetaData()
    {
        return m_meta;
    }

    public void outputInstantiation(String pad, String parentName
                            , String varName, String className, PrintStream out)
    {
        // Default instantiation uses the no-argument constructor; parentName is ignored here.
        out.println(pad + varName + " = new " + className + "();");
    }


    public AgMetaData getEventInfo() throws AgoException
    {
        return findMetaData(getDescInfoID(), "Events");
    }


    public AgMetaData getMethodInfo() throws AgoException
    {
        return findMetaData(getDescInfoID(), "Methods");
    }


    public AgMetaData getPropertyInfo() throws AgoException
    {
        return findMetaData(getDescInfoID(), "Properties");
    }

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
    public String getValueSyntax(String varName, int colid, String type)
    {
        return null;
    }


    /**
     * Identically named for AgoRememberedExpression.addDependency
     */
    public void addExpressionDependency(Integer varRef, String objname
                                    , int procID, AgoRememberedExpression re
                                    , ExprName exprName)
    {
    }


    /**
     * This method uses the passed PrintStream to output the proper Java code
     * to bind the CodeGen object to a COD object. This should only be invoked
     * for objects which can bind to cod objects.
     *
     * @param indent The indentation to prepend on the lines of code.
     * @param name The name of the objects variable.
     * @param out The PrintStream to send the code to.
     * @param controlToEventData a Hashtable containing all the control names that have events
     */
    public void outputBinding(String indent, String name, PrintStream out, Hashtable controlToEventData)
    {
        String      meth = "AgoCodeGen.outputBinding(): ";
        // An Index of -1, or no Index at all, means no data binding on agData.
        int         index = m_meta.getIntValue("Index", -1);
        String      c;
        // Both conditions must hold, so a subclass with no default property never writes a data
        // bind even when it has an Index.
        if (index != -1 && getDefaultPropertyName() != null) {
            c = "agData";
            out.println(indent + "agDataMgr.bind(" + name +  ", " + "\"" + getDefaultPropertyName()
                             + "\", " + "\"" + getDefaultGetMethodName() + "\", "
                             + "\"" + getDefaultSetMethodName() + "\", " + c + ", "
                             + "new Integer (" + index + "));");
        }
        String boundProp = m_meta.getStringValue("ControlBinding");
        if (!Misc.emptyString(boundProp))
        {
            // ControlBinding has the form control.property, split at the first dot; a value with
            // no dot produces no output.
            int dot = boundProp.indexOf('.');
            if (dot != -1)
            {
                String control = boundProp.substring(0, dot);
                String prop = boundProp.substring(dot + 1);
                // This bind does not check for a default property, so a subclass with none emits
                // the literal text null for the property and method names.
                out.println(indent + "agDataMgr.bind(" + name +  ", " + "\"" + getDefaultPropertyName()
                                 + "\", " + "\"" + getDefaultGetMethodName() + "\", "
                                 + "\"" + getDefaultSetMethodName() + "\", " + control + ", "
                                 + '"' + prop + "\");");
            }
        }
                                                                     
        // Link binding comes before validation binding, so the generated statements always appear
        // in that order.
        outputLinkBinding(indent, name, out, controlToEventData);
        outputValidationBinding(indent, name, out, controlToEventData);
    }


    protected void outputLinkBinding(String indent, String name, PrintStream out
                                                            , Hashtable controlToEventData)
    {
        String      linkclause = m_meta.getStringValue("LinkClause", null)
                            ,depVar = "null";

        // Each dependency is either literal code or a "#"-prefixed id that the generator resolves
        // to code.
        String[]    subst = m_meta.getStringArrayValue("LinkDependencies");

        if (subst != null && subst.length > 0) {
            // The counter suffix keeps the array name unique across generated objects, for example
            // SubformLink7.
            depVar = "SubformLink" + getCodeGenCounter();
            out.println(indent + "Object " + depVar + "[] = {");
            String s;
            for (int i=0;i<subst.length;i++) {
                if (subst[i].startsWith("#")) {
                    s = m_generator.getLinkBindingByID(subst[i]);
                } else {
                    s = subst[i];
                }
                // Each element but the last ends in a comma and the last closes the array, so
                // three entries give a, b, c};.
                out.println(indent + "\t" + s + (i<subst.length-1?",":"};"));
            }
        }

        // Without a link clause no linkBind is written, even if a dependency array was already
        // output.
        if (linkclause != null) {
            out.println(indent + "agDataMgr.linkBind(" + name + ", \"" + StringMisc.javaEscape(linkclause)
                               + "\", " + depVar + ");");
        }
    }

    protected final void outputExpressionBinding(String indent, String objName
                                                , PrintStream out)
    {
        // Binds only when EXPRESSION meta data holds ExpressionData; otherwise nothing is written.
        AgMetaData data = m_meta.getTypedMetaData("EXPRESSION", false);
        int[] exp = null;
        if (data != null) {
            exp = data.getIntArrayValue("ExpressionData");
        }
        if (exp != null) { //There is an expression
            //Output the expression for binding
            Object[] bindInfo = m_generator.rememberExpression(exp, data, objName, -1
                                                                , "");
            out.println(indent + "agDataMgr.bindToExp(" + objName
                            + ", \"" + getDefaultPropertyName()
                            + "\", \"" + getDefaultGetMethodName()
                            + "\", \"" + getDefaultSetMethodName()
                            + "\", " + bindInfo[0]
                            + ");");
        }
    }

    private void outputValidationBinding(String indent, String name, PrintStream out
                                                            , Hashtable controlToEventData)
    {
        Vector      v;
        AgMetaData  child = null;
        // Either the caller's event map or the control's own CODE meta data decides; the CODE data
        // is never read when a map is supplied.
        if (controlToEventData != null) { //event names supplied by caller
            v = (Vector)controlToEventData.get(name);
            if (v != null) {
                int count = v.size();
                for (int i=0;i<count;i++) {
                    String eventName = (String)v.elementAt(i);
                    if ("VALIDATION_TEST".equals(eventName) || "VALIDATION_FAILED".equals(eventName)
                             || "VALUE_CHANGED".equals(eventName)) {
                        // One validation-event binding is enough however many matching events
                        // exist, hence the break.
                        out.println(getValidationEventBinding(indent, name));
                        break;
                    }
                }
            }
        } else { //generate validation binding if control has validations
            child = m_meta.getTypedMetaData("CODE", false);
            if (child != null) {
                for (AgMetaData sub = child.getFirstChild(); sub != null; sub = sub.getNextMetaData()) {
                    String eventName = sub.getStringValue("Name", null);
                    if ("VALIDATION_TEST".equals(eventName) || "VALIDATION_FAILED".equals(eventName)
                             || "VALUE_CHANGED".equals(eventName)) {
                        out.println(getValidationEventBinding(indent, name));
                        break;
                    }
                }
            }
        }
        
        child = m_meta.getTypedMetaData("TextFieldValidations", false);
        if (child != null) {
            int c = child.getValueCount();
            for (int i=0;i<c;i++) {
                String rule = child.getName(i);
                // Only names beginning with "Exp" are expression rules; the rest of the name is
                // the key of the stored message.
                if (rule.startsWith("Exp")) {
                    // The default "\n" means a missing message becomes empty after the next line.
                    String msg = child.getStringValue(rule.substring(3), "\n");
                    // Drops everything up to and including the first newline; text with no newline
                    // is kept whole, because indexOf gives -1 and substring(0) follows.
                    msg = msg.substring(msg.indexOf("\n")+1);
                    int[] exp = child.getIntArrayValue(rule);
                    if (exp != null) {
                        // The rule name itself serves as the object name when the expression is
                        // remembered.
                        Object[] bindInfo = m_generator.rememberExpression(exp, null, rule
                                                    , -1, "");
                        out.println(indent + "agDataMgr.addValidation(" + name
                                        + ", \"" + getDefaultPropertyName() + "\", " + bindInfo[0] + ", \""
                                        + StringMisc.javaEscape(msg) + "\");");
                    }
                }
            }
        }
    }


    protected String getValidationEventBinding(String indent, String name)
    {
        // With no default property the event is bound to the object as a whole.
        if (getDefaultPropertyName() != null) {
            return indent + "agDataMgr.addValidationEvent(" + name + ", \"" + getDefaultPropertyName() + "\");";
        }
        return indent + "agDataMgr.addValidationEvent(" + name + ");";
    }

    public int getReferencedFiles(Vector files, int currentcount) throws Exception
    {
        // Adds nothing to files and reports 0 new entries, leaving currentcount unchanged.
        return 0; //By default don't get anyone
    }

    public static void outputArrayDef(String declType, String name
                                        , int[] array, String indent, PrintStream out)
    {
        out.println(indent + declType + " " + name + "[] = {");
        // A null array still produces a closed, empty array definition, so the generated code
        // stays valid.
        if (array == null) {
            out.println(indent + "\t};");
            return;
        }

        for (int i=0;i<array.length;i++) {
            // For {1,2}: lines "1," and "2};".
            out.println(indent + "\t" + array[i] + ((i<array.length -1) ?",":"};"));
        }
    }

    //Handy wrapper of method in PvCgUtil
    protected String getCodeGenCounter()
    {
        return PvCgUtil.getCodeGenCounter();
    }

    /**
     * Returns the name of the property that is "default" for this object type.
     * Should ALWAYS be implemented in subclasses which override outputBinding 
     * to do binding of COD to this object.
     */
    protected String getDefaultPropertyName() 
    {
        return null;
    }

    protected String getDefaultGetMethodName()
    {
        return null;
    }

    protected String getDefaultSetMethodName()
    {
        return null;
    }

    protected String getLinkBinding(String linkdepsVar, int infoType)
    {
        // Builds name, "prop", "getter"; linkdepsVar and infoType are ignored here.
        AgoEditBuffer eb = new AgoEditBuffer(getInstanceMeta().getStringValue("Name", null));
        eb.append(", \"");
        eb.append(getDefaultPropertyName());
        eb.append("\", \"");
        eb.append(getDefaultGetMethodName());
        eb.append("\"");
        return eb.toString();
    }

    protected String[][] getSimplePropertyInfo()
    {
        try {
            AgMetaData propInfoMeta = findMetaData(getDescInfoID(), "SimpleProperties");
            if (propInfoMeta == null) {
                return null;
            }
        
            Vector v = new Vector();
            for (AgMetaData prop = propInfoMeta.getFirstChild(); prop != null; prop = prop.getNextMetaData()) {
                // Each entry is {Prop, Meta, type} in that order.
                String[] propArray = {prop.getStringValue("Prop"),  prop.getStringValue("Meta"), prop.getStringValue("type")};
                v.addElement(propArray);
            }
        
            String[][] result = new String[v.size()][];
            v.copyInto(result);            
            return result;
        } catch(AgoException ex) {
            // Lookup failures are printed and turned into a null result, the same as having no
            // SimpleProperties.
            System.out.println("AgoCodeGen.getSimplePropertyInfo got exception");
            ex.printStackTrace();
        }

        return null;
    }

    public String getName()
    {
        // Empty string, not null, when there is no meta data yet, for example before setup.
        String name = "";
        if (m_meta != null)
        {
            name = m_meta.getStringValue("Name");
        }
        return name;
    }

}


/* end file */
