package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.PvIdentifierManager;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for code generators that own child code generators, one per child metadata entry with both
 * a ClassName and a Name.
 */
public abstract class AgoCodeGenContainer
	extends AgoCodeGen
	implements AgiCodeGenContainer
	
{

	public static final String META_DONT_ADD				= "DontAdd";



    //////////////////////////////////////////////////////////////////////////////
    // Section:  Initialization
    //////////////////////////////////////////////////////////////////////////////

	protected abstract boolean childNeedsPropertyInit(AgMetaData child);
	protected abstract boolean childNeedsDeclaration(AgMetaData child);

	protected abstract void outputAddChild(
		String indent, 
		String name, 
		AgMetaData child, 
		String cname, 
		PrintStream out);

	protected abstract String getTempName(int tempcount);



	/**
	 * Initializes all child code generators.
	 *
	 * @param meta The metadata for this object.
	 *
	 * @param generator The code generator.
	 *
	 * @param parent the parent code generator.
	 *
	 * @exception Exception If an error occurs.
	 */
	public void setup(
		AgMetaData meta,
		AgoCodeGenerator generator,
		AgiCodeGenContainer parent)
			throws Exception
	{
		super.setup(meta, generator, parent);
		// Without a generator there is nothing to instantiate children with, so the child list
		// stays empty.
		if (generator != null)
			instantiateChildren();
	}

	
	/**
	 * Returns an enumeration of all the children that generate code.
	 * 
	 * @return An enumeration of all the children that generate code.
	 */
	public Enumeration getChildren()
	{
		return m_children.elements();
	}



//////////////////////////////////////////////////////////////////////////////
//	Section:  Outputting code
//////////////////////////////////////////////////////////////////////////////

	private void instantiateChildren()
		throws Exception
	{
		AgMetaData child;

		// Children are rebuilt from the metadata on every setup, so the lists are cleared first to
		// avoid keeping generators from an earlier run.
		m_children.setSize(0);
		m_toAdd = new Vector();

	    for (
	    	child = m_meta.getFirstChild();
	    	child != null;
	    	child = child.getNextMetaData())
	    {
	    	String classname = child.getStringValue("ClassName");
	    	String cname = child.getStringValue("Name");
	        // Entries lacking a class name or a name get no generator and are absent from every
	        // later traversal.
	        if (StringMisc.isEmpty(classname) || StringMisc.isEmpty(cname))
	            continue;

	        //
	        // Instantiate child and keep the code generator
	        //
	        AgiCodeGen childCodeGen = instantiateChild(child);

			m_children.addElement(childCodeGen);
		}
	}

	public final boolean outputChildDeclarations(String indent, PrintStream out)
	{
		boolean bSomethingOutput = false;

		for (Enumeration e = m_children.elements(); e.hasMoreElements();)
	    {
			AgiCodeGen childCodeGen = (AgiCodeGen)e.nextElement();
			AgMetaData child = childCodeGen.getInstanceMeta();

			boolean bListenOnly = child.getBooleanValue("ListenOnly", false);

			// ListenOnly children never get a field, and the children of an undeclared container
			// are not visited either.
			if(childNeedsDeclaration(child) && !bListenOnly)
			{
				// output the declaration for of the child
				String cname = child.getStringValue("Name");
	            // Unnamed children still let their own children be declared below; only the
	            // child's own field is skipped.
	            if(cname.length() > 0)
	            {
	                String classname = child.getStringValue("ClassName");

	                out.println(
	               		     indent  + "public " +
							 classname + "\t" +
							 PvIdentifierManager.fixJavaIdentifier(cname) + "; \t// " +
							 "IV_Ag_" + cname);

				  	bSomethingOutput = true;
	            }

				if(childCodeGen instanceof AgiCodeGenContainer)
				{
					// output the declarations of the children
					boolean bDidSomething =
						((AgiCodeGenContainer)childCodeGen).outputChildDeclarations(indent, out);
					// The result is true if this container or any nested container printed at
					// least one declaration.
					bSomethingOutput = bSomethingOutput || bDidSomething;
				}
			}
		}

		return bSomethingOutput;
	}




	/**
	 * Gathers the same declarations as outputChildDeclarations into a vector, without the trailing
	 * comment text.
	 */
	public void getChildDeclarations(Vector declarations)
	{
		for (Enumeration e = m_children.elements(); e.hasMoreElements();)
		{
			AgiCodeGen childCodeGen = (AgiCodeGen)e.nextElement();
			AgMetaData child = childCodeGen.getInstanceMeta();

			boolean bListenOnly = child.getBooleanValue("ListenOnly", false);

			if(childNeedsDeclaration(child) && !bListenOnly)
			{
				// output the declaration for of the child
				getChildDeclaration(child, declarations);

				if(childCodeGen instanceof AgiCodeGenContainer)
				{
					// output the declarations of the children
					((AgiCodeGenContainer)childCodeGen).getChildDeclarations(declarations);
				}
			}
		}
	}


	protected void getChildDeclaration(AgMetaData child, Vector declarations)
	{
		String cname = child.getStringValue("Name");
		if(cname.length() > 0)
		{
			String classname = child.getStringValue("ClassName");

			declarations.addElement(
				"public " + classname + "\t" + PvIdentifierManager.fixJavaIdentifier(cname) + ";");
		}
	}





	/**
	 * Instantiates a code generator for a child.
	 *
	 * @param child The child to instantiate.
	 *
	 * @return A newly instantiated child.
	 *
	 * @exception Exception If an error occurs.
	 */
	protected AgiCodeGen instantiateChild(AgMetaData child) throws Exception
	{
		return m_generator.instantiateCodeGen(child, this);
	}



	/**
	 * Outputs code to initialize the properties of the children.
	 *
	 * @param indent A string with the full indent for the left side of the code.
	 *
	 * @param parentName The name of the parent variable.
	 *
	 * @param name The name of the object.
	 *
	 * @param out An open print stream.
	 */
	public void outputPropertyInit(String indent, String parentName, String name, PrintStream out)
	{
		// Fills m_toAdd as a side effect, so this must run before outputAddChildren or nothing is
		// added.
		for (Enumeration e = m_children.elements(); e.hasMoreElements();)
	    {
			AgiCodeGen childCodeGen = (AgiCodeGen)e.nextElement();
			AgMetaData child = childCodeGen.getInstanceMeta();

			boolean bPropInit   = childNeedsPropertyInit(child);
			boolean bListenOnly = child.getBooleanValue("ListenOnly", false);

	        if(bPropInit || bListenOnly)
			{
				String classname = child.getStringValue("ClassName");
				String cname     = child.getStringValue("Name");

	            // A named child keeps its name as the variable; unnamed or undeclared children
	            // need a local declared here.
	            if(cname.length() != 0)
	            	cname = PvIdentifierManager.fixJavaIdentifier(cname);

				// If the component has no name, or if it does not need a
				// declaration, output the temp var
				// that holds the instantiation result. If it has a name,
				// the name is used directly.
				//
	            if (cname.length() == 0 || !childNeedsDeclaration(child))
				{
					//
					// Output the temp var to hold the component
					//
					if (cname.length() == 0)
						cname = getTempName(++m_tempCount);
	                // The temp counter is static, so temp names are unique across all containers
	                // and all generations in this class loader.
	                out.println(indent + classname + "\t" + cname + ";");
				}

				// A failure in one child is printed and the loop goes on, so one bad child does
				// not stop the rest of the output.
				try // Always try/catch!
				{
					// ListenOnly children are declared but never instantiated or initialized here,
					// though they are still queued for adding.
					if(bPropInit && !bListenOnly)
					{
	                	out.println(indent + "// Initialize " + cname);
						// Instantiate the component
						childCodeGen.outputInstantiation(
							indent + "\t", name, cname, classname, out);
						// Program component
						childCodeGen.outputPropertyInit(
							indent + "\t", name, cname, out);
					}

					//
					// Add to list of components to add to parent.
					// If the component has the DontAdd flag set,
					// the component will NOT be added to the parent.
					//
					if(!child.getBooleanValue(META_DONT_ADD, false))
					{
						// Entries are read back by outputAddChildren in this order: generator,
						// metadata, variable name.
						Object childInfo[] = {childCodeGen, child, cname};
						m_toAdd.addElement(childInfo);
					}
				}

				catch(Exception exc)
				{
					System.err.println("Exception: " + exc);
					exc.printStackTrace();
				}
			}

		}
	}



	/**
	 * Outputs code to add the children to the parent.
	 *
	 * @param indent A string with the full indent for the left side of the code.
	 *
	 * @param parentName The name of the parent variable.
	 *
	 * @param name The name of the object.
	 *
	 * @param out An open print stream.
	 */
	public void outputAddChildren(String indent, String parentName, String name, PrintStream out)
	{
		// Nested containers add their own children right after themselves, so the add order
		// follows the tree depth-first.
		for (Enumeration e = m_toAdd.elements(); e.hasMoreElements();)
	    {
			Object childInfo[] = (Object[])e.nextElement();
			AgiCodeGen childCodeGen = (AgiCodeGen)childInfo[0];
			AgMetaData child = (AgMetaData)childInfo[1];
			String cname = (String)childInfo[2];
			outputAddChild(indent, name, child, cname, out);
			if (childCodeGen instanceof AgoCodeGenContainer)
				((AgoCodeGenContainer)childCodeGen).outputAddChildren(
					indent, name, cname, out);
		}
	}



	/**
	 * Outputs all event and control bindings.
	 *
	 * @param out The file to use for output.
	 *
	 * @param indent The indent to use.
	 * 
	 * @param className The class of the object on which we are currently working.
	 *
	 * @param controlToEventData A hashtable of vectors of event data, indexed
	 *            by the name of the control that raised the event.
	 */

	public void outputBinding(
		String indent, String className, PrintStream out, Hashtable controlToEventData)
	{
		super.outputBinding(indent, className, out, controlToEventData);

		Enumeration e = m_children.elements();
		while (e.hasMoreElements())
		{
	        try
	        {
				AgiCodeGen childCodeGen = (AgiCodeGen)e.nextElement();
	        	AgMetaData child = childCodeGen.getInstanceMeta();
		        String cname =  child.getStringValue("Name");
				// Errors from a child's bindings are ignored and the next child is still
				// processed.
				childCodeGen.outputBinding(
					indent, cname, out, controlToEventData);
		    }
		    catch(Exception exc)
		    {		// Not  an error
		    }
        }
	}


	//////////////////////////////////////////////////////////////////////////////
	// Section:  Outputting code
	//////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Fills a vector with all resources (images, etc) file names for this code
	 * generator and its children.
	 *
	 * @param files The vector to fill with file names.
	 *
	 * @param mode The mode of operation.
	 *
	 * @return The combined results of the children.
	 *
	 * @exception Exception If any exception occurs
	 */
	public int getReferencedFiles(Vector files, int mode)
		throws Exception
	{
		int result = 0;

		super.getReferencedFiles(files, mode);

		Enumeration e = m_children.elements();
		while (e.hasMoreElements())
		{
			AgiCodeGen childCodeGen = (AgiCodeGen)e.nextElement();
			// Child results are OR-ed together, while the value from the super call is not
			// included.
			result |= childCodeGen.getReferencedFiles(files, mode);
		}

		return result;
	}


    //////////////////////////////////////////////////////////////////////////////
    // Section:  Listener-related methods
    //////////////////////////////////////////////////////////////////////////////

	protected void setContainerAsListener(
		PrintStream out,
		String indent,
		String listenername,
		String cname) 
	{
		// Same as the five-argument form, without registering an AgiRTEditor listener.
		setContainerAsListener(out, indent, listenername, cname, false);
	}





	protected void setContainerAsListener(
		PrintStream out,
		String indent,
		String listenername,
		String cname,
		boolean bAgiRTEditor) 
	{
		//
		// get a reference to the AgoCodeGenerator
		//
		AgoCodeGenerator codegen = m_generator;

		EventHandlerList eventhandlerlist;
		try
		{
			eventhandlerlist = codegen.getEventHandlers();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// Without the event handler list no listener code can be written, so only the stack
			// trace is printed.
			return;
		}

		if (listenername == null)
		{
			// A null listener name means the generated object itself is the listener.
			listenername = "this";
		}

		if (bAgiRTEditor)
		{
			out.println(indent + cname + ".addAgiRTEditorListener(this);");
		}

		//
		// get the EventSets for a cname
		//
		UserEventCode[] uec = eventhandlerlist.getEventSets(cname);
		if (uec == null)
		{
			return;
		}

		//
		// foreach EventSet, do a "cname.addXXXListener(listenername)"
		//
		for (int i = 0; i < uec.length; i++)
		{
			if (uec[i] != null)
			{
				EventSetGroup esg = uec[i].m_eventset;
				String methodname = esg.getAddListenerMethod();
				// Avoid empty event sets error of ordinary objects
				if (methodname != null && methodname.length() > 0)
				{	
					out.println(indent + cname + "." + methodname
						+ "(" + listenername + ");");
				}
			}
		}

		//
		// get the UserEventCode's for this component; if there is one
		// with an event set of NULL, add a private listener to this object
		//
		uec = eventhandlerlist.getUserEventCode(cname);
		if (uec == null)
		{
			return;
		}

		for (int i = 0; i < uec.length; i++)
		{
			// A single private listener is enough, so the loop stops at the first entry with no
			// event set.
			if (uec[i].m_eventset == null)
			{
				out.println(indent + cname + ".addAgiPrivateListener(" + listenername + ");");
				return;
			}
		}
	}



    //////////////////////////////////////////////////////////////////////////////
    // Section:  Data-related methods
    //////////////////////////////////////////////////////////////////////////////



	/**
	 * Output code to set the data field names and data mode.
	 *
	 * @param indent A string with the full indent for the left side of the code.
	 *
	 * @param name The name of the object.
	 *
	 * @param out An open print stream.
	 */
	protected void outputAgDataInit(
		String indent,
		String name,
		PrintStream out)
	{
		// Overrideable in component objects
        AgMetaData ds = m_meta.findChild("DATASET", null, null);
        if (ds != null)
        {
        	Vector names = new Vector();
	        for (AgMetaData fld = ds.getFirstChild(); fld != null; fld = fld.getNextMetaData())
	        {
				// Only COLUMN children count; their position in this list becomes the property
				// index passed to setPropertyName.
				if ("COLUMN".equals(fld.getType()))
				{
					String sVal = fld.getStringValue("Name", "");
					names.addElement(sVal);
				}
	        }
	        int sz = names.size();
	        if (sz > 0)
	        {
				for (int i = 0; i < sz; i++)
				{
					out.println(indent +
						"agData.setPropertyName(" + i + ", \"" +
						StringMisc.javaEscape((String)names.elementAt(i)) + "\");");
				}
			}
		}

		// A missing InitialDataMode defaults to 3, the first-record mode; values outside 0 to 3
		// emit no setDataMode call.
		int i = m_meta.getIntValue("InitialDataMode", 3);
		String s = null;
		switch (i)
		{
		case 0 : s = "DATA_MODE_NORMAL"; break;
		case 1 : s = "DATA_MODE_INSERT_ONLY"; break;
		case 2 : s = "DATA_MODE_FIND"; break;
		case 3 : s = "DATA_MODE_FIRST_RECORD"; break;
		default : 	break;
		}
		if (s != null)
			out.println(indent + "agData.setDataMode(AgoData." + s + ");");
	}

	
	//
	// Instance variables
	//
	private static int m_tempCount = 0;
	private Vector m_children = new Vector();
	private Vector m_toAdd = new Vector();
}
