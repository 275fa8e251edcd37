package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.net.URL;
import java.util.Enumeration;

public class CodeHelper
{
	// Markers used by the code generator
	public static final String RESERVED_STRING		= "_Ag_" ;

   public static final String INSTANCE_VARIABLE_STRING = "IV"+RESERVED_STRING ;
   public static final String PUBLIC_METHOD_STRING   = "PM"+RESERVED_STRING ;
   public static final String EVENT_DEFINITION_STRING = "ED"+RESERVED_STRING ;
   public static final String EVENT_HANDLER_STRING   = "EH"+RESERVED_STRING ;
   public static final String IMPORTS_STRING         = "IM"+RESERVED_STRING ;
   public static final String DECLARATIONS_STRING    = "DC"+RESERVED_STRING ;

   public static final String USERCODE_STRING        = "UC"+RESERVED_STRING ;

   public static final String METATYPE_METHOD        = "Method";
   public static final String METATYPE_PARAMETER     = "Parameter";
   public static final String METATYPE_RETURN        = "ReturnInfo";

   public static final String META_PROMPT            = "Prompt";
   public static final String META_SIMPLE_NAME       = "SimpleName";

   public static final String DECLARATIONS           = "Declarations" ;
   public static final String IMPORTS                = "Imports" ;
   public static final String USERCODE               = "UserCode" ;

	public static AgMetaData getEventCode( AgMetaData CODE, String event )
	{
		if ( CODE == null || event == null )
			return null ;

		CODE = CODE.getTypedMetaData( "CODE", false );
		if ( CODE == null )
			return null ;

		return CODE.findChild( null, "Name", event );
	}

	public static void setEventCode( AgMetaData MetaData, String event, AgMetaData EventCode )
	{
		AgMetaData CODE = MetaData.getTypedMetaData( "CODE", true );
		AgMetaData child = CODE.findChild( null, "Name", event );
		if ( child != null )
			child.remove();

		EventCode.setValue( "Name", event );
		CODE.appendTail( EventCode );
	}

   /**
	 * This method is used to check if a class should be in SimpleScript mode
	 */
	public static boolean isSimpleScript( AgMetaData SMD )
	{
		if ( SMD == null )
			return false ;

		boolean code_flag = false ;
		AgMetaData child = SMD.getFirstChild();
		while ( child != null )
		{
			String type = child.getType();

			if ( type != null && type.length() > 0 )	// Only untyped children are statement objects
			{
				child = child.getNextMetaData();
				continue;
			}

			if ( child.getIntValue( "Id", -1 ) != -1 )
				return true ;	// Code objects in same file = old SimpleScript mode

			if ( code_flag )
			{
				// We found two statement objects. All statement objects
				// should be in the same code block.
				Assert.isFalse( code_flag, "Multiple statement objects found in Java script." );
				SMD.DEBUGDump();
			}
			code_flag = true ;	// This is a statement object (Java or SimpleScript)
			child = child.getNextMetaData();
		}
		return false ;
	}

	/**
	 * Helper method to iterate through the defined
	 * Java code for any given meta data object.
	 *
	 * @param metaData the meta data object to process.
	 * @return a String with all of the Java code in the object
	 */
	public static String getJavaCode(AgMetaData metaData)
	{
		return getJavaCode(metaData, true);
	}

	public static String getJavaCode(AgMetaData metaData, boolean asJava)
	{
		if ( metaData == null )
			return null ;

		boolean simple_flag = isSimpleScript(metaData);

		String code = null;

		// If this is a simplescript node, write this out in case we save to disk
		if (simple_flag && asJava)
			code = "//==========Generated from SimpleScript: do not edit in whole file mode==========\n\t";

		for ( Enumeration elements = metaData.depthFirstElements();
				elements.hasMoreElements(); )
		{
			metaData = (AgMetaData)elements.nextElement();

			String c = CodeHelper.getCode( metaData );
			if (c == null)
				continue;

			if     ( code == null )
				code = c ;
			else
				code += "\n" + c ;
		}
		return( code );
	}

	/**
	* Remove the SimpleScripting code from a parsed SimpleScript file. This will strip
	* all children except for parameters.
	*/
	public static void removeCode(AgMetaData SMD)
	{
		AgMetaData node = SMD.getFirstChild();
		while (node != null)
		{
			if ("Parameters".equals(node.getType()))
				node = node.getNextMetaData();
			else
			{
				AgMetaData next = node.getNextMetaData();
				// Delete statements
				node.remove();
				node = next;
			}
		}
	}



	/**
	* Find a particular event description.
	*/
	public static AgMetaData findEventDescription(AgMetaData Script, String desiredEvent)
	{
		int ndx = 0;

		Object val[];

		val = getNameAndIndex(desiredEvent);
		String eventName = (String)val[0];
		int desiredIndex = ((Integer)val[1]).intValue() - 1;
		int currIndex = 0;
		AgMetaData event = Script.getFirstChild();
		while (event != null)
		{
			String type = event.getType();
			// We dont need to consider EventCascade types of nodes here
			// since toplevel nodes will have Type="Event", not "Method" or others.
			if (type != null && type.equals("Event") &&
				eventName.equals(event.getStringValue("Event", "")))
			{
				if (desiredIndex == currIndex++)
					return event;
			}
			event = event.getNextMetaData();
		}
		return null;
	}

	public static Object[] getNameAndIndex(String desiredEvent)
	{
		int desiredIndex = 1;	// This is correct. default algorithm should be FIRST ndx
		String eventName = desiredEvent;


		if ( desiredEvent.endsWith( "]" ) )	// This may be an indexed event
		{
		   int begindx = desiredEvent.indexOf("[");
		   if ( begindx > 0 )
		   {
		   	String nvt = desiredEvent.substring( begindx+1, desiredEvent.length() - 1 );	// Grab index
		   	eventName = desiredEvent.substring( 0, begindx );	// The real name
		   	try {
		      	desiredIndex = Integer.parseInt( nvt );
		      }
		      catch ( Exception e ) {
		         desiredIndex = 1;	// This is correct. default algorithm should be FIRST ndx
		      }
		   }
		}
		return new Object[] { eventName, new Integer(desiredIndex) };
	}

	public static String getEventName( AgMetaData ev, String inst )
	{
		boolean mangledName = ev.getBooleanValue( "MangledName", true );
		String eventSet  = ev.getStringValue( "EventSet", null );
		String eventName = null;

		if	(eventSet != null && eventSet.equals("*") )
		{	// An all events child?  Grab method name and return
			eventName = ev.getStringValue("Method");
			if (eventName.length() > 0)
				return (eventName);
			// else drop thru to old way of doing this
			mangledName = false;
		}
		eventName = ev.getStringValue((eventSet == null) ? "Event" : "Msg");

		if ( mangledName )
		{
			eventName = getMangledEventName( eventName, inst );
		}
		return( eventName );
	}

	public static String getMangledEventName( String eventName, String inst )
	{
		String mangledName;
		if ( "this".equals( inst ) )
			mangledName = "handle_" + eventName;
		else
			mangledName = "handle_" + inst + "_" + eventName;
		return mangledName;
	}

	public static String getEventSignature(AgMetaData event, String mangledName)
   {
   	return (getEventSignature(event, mangledName, event.getStringValue("Visibility", "private")));
   }

	public static String getEventSignature(AgMetaData event, String mangledName, String privateString)
   {
   	return (getEventSignature(event, mangledName, privateString, false));
   }

	public static String getEventSignature(AgMetaData event, String mangledName, String privateString, boolean paramsOnly)
	{
		// Return type defaults to "void"

		String parms = "";
		String exceptions = "";
      String returnType = event.getStringValue("Type", "void");

		// parse through parameter nodes
		for (AgMetaData curchild = event.getFirstChild(); curchild != null;
			curchild = curchild.getNextMetaData())
		{
			String type = curchild.getType();
			if (StringMisc.isEmpty( type ) || METATYPE_PARAMETER.equals( type ))
			{
				// Parameter types
				String ptype  = curchild.getStringValue("Type", null);
				String pvalue = curchild.getStringValue("VarName", null);

				if ((ptype != null) && (pvalue != null))
				{
               if ( paramsOnly )
               {
                  if (parms.length() > 0)
                  {
                     parms = parms + "," + ptype;
                  }
                  else
                  {
                     parms = ptype;
                  }
               }
               else
               {
                  if (parms.length() > 0)
                  {
                     parms = parms + ", " + ptype + " " + pvalue;
                  }
                  else
                  {
                     parms = ptype + " " + pvalue;
                  }
               }
				}
				else if ( curchild.getStringValue("Code") != null )
				{
					// Code node, not a parameter
				}
				else
				{
					Assert.condition("Incomplete event argument specification for " + mangledName);
					break;
				}
			}
			else if ("Exception".equals(type) && !paramsOnly)
			{
         	String eType  = curchild.getStringValue("Type");
         	if ( StringMisc.isEmpty( eType ) )
         		eType = curchild.getStringValue("Name");
				if (eType == null)
				{
					Assert.condition("Incomplete event exception specification for " + mangledName);
					break;
				}

				if (exceptions.length() > 0)
					exceptions = exceptions + ", " + eType;
				else
					exceptions = " throws " + eType;
			}
		}
		// construct signature here
      String signature = null;
      if ( paramsOnly )
      {
      	signature = mangledName+"("+parms+")";
      }
      else
      {
      	signature = privateString+" "+returnType+" "+mangledName+"("+parms+")"+exceptions;
      }
		return signature;
	}

	/**
	 * Get the signature of a method meta data node.
	 * Used to generate Java method skeletons.
	 */
	public static String getMethodSignature(AgMetaData method)
	{
		String methodName = method.getStringValue( "Name", "" );
		String visibility = method.getStringValue( "Visibility", "private" );
		String methodType  = method.getStringValue( "Type", "void" );

		String parms = "";
		String exceptions = "";
		for (AgMetaData curchild = method.getFirstChild();
			curchild != null;
			curchild = curchild.getNextMetaData())
		{
			String type = curchild.getType();
			if (type == null) continue;
			if ("Parameters".equals(type))
			{
				if (parms.length() > 0)
					parms = parms + ", ";

				parms = parms + curchild.getStringValue("Type")
						  + " " + curchild.getStringValue("Name");
			}
			else if ("Exception".equals(type))
			{
				String eType  = curchild.getStringValue("Type");
				//only use name if type is empty since some old metadata has type empty
				if(StringMisc.isEmpty(eType))
					eType = curchild.getStringValue("Name");
				String sep = exceptions.length() > 0 ? (exceptions + ", ") : " throws ";
				exceptions = sep + eType;
			}
		}

		String declarationString = "";

		if (!Misc.emptyString(visibility) && !visibility.equals("[package]"))
			declarationString += visibility + " ";

		return( declarationString + methodType + " " + methodName + "(" + parms + ")" + exceptions );
	}




	// Shared edit buffer used to expand SimpleScript actions.
	private static AgoEditBuffer m_agoEditBuffer = null;

	/** getCode
	 *
	 * AgMetaData node passed in may be a pointer to a simple script node, in which case the code
	 * is in the simple script file.  We must resolve the code actions at this time.
	 * We change the node.
	 *
	*/
	public static String getCode(AgMetaData node)
	{
		int id = node.getIntValue("Id", -1);
		String code = null;

		if (id == -1)
		{
			code = node.getStringValue("Code", null);
			return code;
		}

		if ((id == 10300 || id == 10304 || id == 10306) && node.getStringValue("Value0", null) == null)
		{
			// This might be a pointer to external file.
			// Do not parse for SimpleScript
			return node.getStringValue("Code", null);
		}
		// SimpleScript objects will be written out as straight Java code
		// Let's munge the code actions here
		// First, we must get the code for this action

		AgMetaData action;
		action = PvSimpleActions.getAction(id);

		if (action == null)
		{
			// Unknown action
			Assert.condition("Unknown simple script action: "+id);
			return null;
		}

		// Some actions wrap the result in another action
		String embeddedAction = node.getStringValue("ReturnTarget", null);
		int    embeddedId     = node.getIntValue("ReturnID", -1);

		// Lets make the edits, get the code, munge it, and then pass it on

		String code2 = action.getStringValue("Code", null);
		if (code2 == null)
		{
			// Unsupported action
			Assert.condition("Simple script action has no code: "+id);
			return null;
		}
		String[] vals = new String[9];
		int i;
		for (i = 0; i < 9; i++)
		{
			vals[i] = node.getStringValue("Value"+Integer.toString(i), null);
		}

		if (m_agoEditBuffer == null)
		{
			m_agoEditBuffer = new AgoEditBuffer("");
		}
		m_agoEditBuffer.reset(code2);
		m_agoEditBuffer.translateBuffer(vals);
		code = m_agoEditBuffer.toString();

		if (embeddedAction != null && embeddedId != -1)
		{
			// Use code from the embedded action
			action = PvSimpleActions.getAction(embeddedId);

			if (action == null)
			{
				// Unknown action
				Assert.condition("Unknown simple script action: "+embeddedId);
				return null;
			}

			// Lets make the edits, get the code, munge it, and then pass it on

			code2 = action.getStringValue("Code", null);
			if (code2 == null)
			{
				// Unsupported action
				Assert.condition("Simple script action has no code: "+embeddedId);
				return null;
			}
			vals[0] = embeddedAction;
			// The inner code without its last character becomes the second argument
			vals[1] = code.substring(0, code.length()-1);
			for (i = 2; i < 9; i++)
			{
				vals[i] = null;
			}

			m_agoEditBuffer.reset(code2);
			m_agoEditBuffer.translateBuffer(vals);
			code = m_agoEditBuffer.toString();
		}
		// Toss the SimpleScripting parameters
		node.deleteProperty("Code");
		return code;
	}

	public static int[] getBreakpoints( AgMetaData MD, String event )
	{
		AgMetaData CODE = getEventCode( MD, event );
		if ( CODE != null )
			return CODE.getIntArrayValue( "Breakpoints" );
		return null;
	}

	public static void setBreakpoints( AgMetaData MD, String event, int Breakpoints[] )
	{
		AgMetaData CODE = getEventCode( MD, event );
		if ( CODE != null )
			CODE.setValue( "Breakpoints", Breakpoints );
	}

	// Searches the metadata tree for any node with breakpoints
	public static boolean hasBreakpoints( AgMetaData MD, boolean persist )
	{
		for ( Enumeration e = MD.depthFirstElements(); e.hasMoreElements(); )
		{
			AgMetaData md = (AgMetaData)e.nextElement();

			if ( (md.getIndex("Breakpoints" )) != -1 )
				return true;
		}
		return false;
	}

   public static AgMetaData getMethodInfo( AgMetaData rv, AgMetaData node, boolean bounceOnly ) {

      AgMetaData codeNode = null;
      for (codeNode = node.getFirstChild(); codeNode != null; codeNode = codeNode.getNextMetaData())
      {
         if ( "CODE".equals(codeNode.getType()) )
            break;
      }
      if (codeNode == null)
         return rv;

      for (AgMetaData method = codeNode.getFirstChild(); method != null; method = method.getNextMetaData())
      {
         String type = method.getType();
         if(!"Methods".equals(type))
         	continue;
			AgMetaData child;
         String visibility;

         if(bounceOnly)
         {
         	visibility = method.getStringValue("Visibility");
         	if(!visibility.equals("public"))
	         	continue;
         }

         String methodName = method.getStringValue("Name", null);
         if (methodName == null || methodName.trim().length() == 0)
            continue;

         AgMetaData msig = rv.addChild();
         msig.setType(METATYPE_METHOD);
         msig.setValue("Method", methodName);

         child = null;
         boolean simpleScripting = true; // false if any params are of a type other than int, double, String, boolean
         int numParams = 0;

         for (AgMetaData parmMD = method.getFirstChild(); parmMD != null; parmMD = parmMD.getNextMetaData())
         {
            String parmType = parmMD.getType();
            if(!"Parameters".equals(parmType))
            	continue;

            child = msig.addChild();
            child.setType(METATYPE_PARAMETER);
            ++numParams;

            String parmName = parmMD.getStringValue("Name", null);
            child.setValue("VarName", parmName);
            // Bounce types
            String typeString = parmMD.getStringValue("Type", null);
            char ttyp = translateType(typeString);

            if(ttyp == 'X')
            {
               child.setValue("Type", typeString);
               simpleScripting = false;
            }
            else
            {
               child.setValue("Value", ttyp);
            }

            child.setValue("Msg", parmName);
            child.setValue(META_PROMPT, "");
         }

         String returnType = method.getStringValue("Type", null);

         if ( !Misc.emptyString(returnType) && !returnType.equals("void") )
         {
            child = msig.addChild(); // return node
            child.setType(METATYPE_RETURN);
            char rett = translateType( returnType );

            // if rett is X, set type to returnType
            if(rett != 'X')
               child.setValue("Value", rett);
            else
               child.setValue("Type", returnType);
         }

         if(simpleScripting && (numParams < 7))
         {
            msig.setValue( META_SIMPLE_NAME, methodName ); // if not simple scripting, do not use action id or SimpleName
            msig.setValue("Value", ( 90000 + numParams ));
         }
		}
		return rv;
	}


   private static char translateType( String ptypeString ) {
      char ptype = 'X';

      if(ptypeString == null || ptypeString.trim().length() == 0)
         return( ptype );

      if(ptypeString.equals("int"))
         ptype = 'i';
      else if(ptypeString.equals("double"))
         ptype = 'd';
      else if(ptypeString.equals("String"))
         ptype = 'S';
      else if(ptypeString.equals("boolean"))
         ptype = 'b';

      return ptype;
   }

	public static AgMetaData loadOriginalMetaData(URL metaURL, AgMetaData node) throws Exception
	{
		URL loadURL = getOriginalMetaDataURL( metaURL, node ); // get absolute file path

		try{
			return MetaDataParser.fromURL(loadURL);
		}
		catch ( Exception e )
		{
			System.out.println( "Could not load sub-control info at '" + loadURL +
												"'." );
			throw e;
		}
	}

	public static URL getOriginalMetaDataURL(URL metaURL, AgMetaData node) throws Exception
	{
		String fileName = node.getStringValue( "URL", null ); // relative path

		if ( fileName == null )
		{
			Assert.condition( "Sub-control meta data contains no URL." );
			return null;
		}

		URL loadURL = new URL( metaURL, fileName ); // get absolute file path

		return loadURL;
	}



}
