package com.syrorio.des.impl.jp;

import com.syrorio.des.impl.desutil.ArrayEnumeration;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PatternEnumeration;

import java.util.Enumeration;

/**
* This is a convenient class that stores information about a Java class or interface.
* See methods to get various information: modifiers, name, superclass and interface
* lists, fields, methods and inner classes.
* <p>
* The class also returns the positions in the text where modifiers, superclasses,
* interfaces, fields and methods can be inserted. Be aware that you can find the insert
* position for modifiers even if no modifiers are present.  For superclasses and
* interfaces, if the list is not present, the insert position will be the starting
* position of the body.
* <p>
* An anonymous class will produce a generic name of the form <outermostclass$#>, where # uniquely identifies this anonymous class within its outermost parents scope.
*/
public class JavaClassInfo extends JavaBaseInfo 
{

	// saved insert positions (in case there are no modifiers, superclasses, etc...) 
	private int m_superclassesInsertPos = -1;
	/**
	 * Each saved insert position stays -1 until handleClass fills it at the end of construction;
	 * while it is -1 the getters compute the position from the parse tree instead.
	 */
	private int m_interfacesInsertPos  = -1;
	private int m_methodsInsertPos = -1;
	private int m_fieldsInsertPos = -1;

	
	private String m_name;
	private boolean m_isInterface;
		
	/**
	 * These are bit flags. TYPE_INNER is OR-ed with exactly one of member, local or anonymous, so
	 * an anonymous class holds 0x1 | 0x8 = 0x9. A top-level class stays 0x0.
	 */
	private static final int TYPE_NORMAL = 0x0;
	private static final int TYPE_INNER = 0x1;
	private static final int TYPE_MEMBER = 0x2; 
	private static final int TYPE_LOCAL = 0x4;
	private static final int TYPE_ANONYMOUS = 0x8;

	private int m_classType = TYPE_NORMAL;
	
	private JavaMethodInfo [] m_eventHandlers = new JavaMethodInfo[0];  // unused
	
	/**
	 * This counter is only read or bumped on the outermost class. Anonymous names built from it
	 * start at 1, because the value is pre-incremented.
	 */
	private int m_anonClassId; // count of anonymous classes, kept on the outermost class (used for anon. names)
	
	/**
	* Creates the information for a top level class or interface.
	*/
	public JavaClassInfo(ParserItem classitem)
	{
		super(classitem);
		m_classType = TYPE_NORMAL; // this is the default type
		handleClass(classitem);
	}
	
	/**
	* Private constructor -- used for inner classes of the given type
	*/
	private JavaClassInfo(ParserItem item, int classtype)
	{
		super(item);
		// TYPE_INNER is always set here, which makes isInnerClass true and lets getOutermostClass
		// walk up through the parents.
		m_classType = TYPE_INNER | classtype; 
		handleClass(item);
	}
	
	/**
	* Return class modifiers (a JavaModifiersInfo object) if any.  
	* Otherwise, returns null.
	*
	*/
	public JavaModifiersInfo getModifiers()
	{
		// The Class object is looked up by name once and kept in a static field. Later calls reuse
		// the cached value.
		return (JavaModifiersInfo)findChild( JavaClassInfo.modifiersInfoClass != null ? 
											JavaClassInfo.modifiersInfoClass :
											(JavaClassInfo.modifiersInfoClass = classForName("com.syrorio.des.impl.jp.JavaModifiersInfo")),
											/* local = */ 
											false
										);		
	}

	/**
	* Position to insert modifiers into (if a modifiers info is not found)
	*
	*/
	public int getModifiersInsertPos() 
	{
		// in absence of modifiers list, this should be the starting position of object
		return getStartPos(); 
	}
	
	/**
	* Get class body start and end positions.
	* Returns an array of four integer elements: start_pos, end_pos, start_line, end_line.
	* The start position is just past the opening brace ("{") of the body.
	*/
	public int[] getClassBodyLoc()
	{
		// The body non-terminal id depends on the kind of declaration: 28 for a class body, 52 for
		// an interface body.
		int body_type = 28;
	   
	    if( isInterface() ) 
		  body_type = 52;
	   
	    int[] retval = new int[4];

		// findChild is assumed to find a body here; if it returned null, the field reads below
		// would throw.
		ParserItem item = m_thisItem.findChild(body_type, false);
	    
	    // The start is moved one past the opening brace. For example, a brace at offset 40 gives a
	    // start position of 41.
	    retval[0] = item.m_start + 1;
	    retval[1] = item.m_end;
	    retval[2] = item.m_startline;
	    retval[3] = item.m_endline;
        	 
	    return retval;
	}

	/**
	* Returns true if this is a definition of an interface.
	*/
	public boolean isInterface()
	{
		return this.m_isInterface;
	}
	
	/**
	* is this an inner class? (could be a local/member/anonymous class)
	*/
	public boolean isInnerClass()
	{
		return (this.m_classType & TYPE_INNER) != 0x0;
	}
	
	public boolean isMemberClass()
	{
		return (this.m_classType & TYPE_MEMBER) != 0x0;
	}
	
	public boolean isLocalClass()
	{
		return (this.m_classType & TYPE_LOCAL) != 0x0;
	}
	
	public boolean isAnonymousClass()
	{
		return (this.m_classType & TYPE_ANONYMOUS) != 0x0;
	}
	
	/**
	* Convenience method that returns the class name as a Java String, rather than the JavaStrInfo object
	*/
	public String getName()
	{
		return this.m_name;
	}
	
	/**
	* Get the JavaStrinfo object that contains the actual string text of the name of the class.
	* 
	*/
	public JavaStrInfo getClassName()
	{
		return (JavaStrInfo)findChild(	JavaClassInfo.strInfoClass != null ? 
										JavaClassInfo.strInfoClass :
										(JavaClassInfo.strInfoClass = classForName("com.syrorio.des.impl.jp.JavaStrInfo")),
										false
									 );
	}

	/**
	* Return the superclasses that this class extends (if applicable).
	* Will be null if the class doesn't extend anything.
	*/
	public JavaSuperclassListInfo getSuperclasses()
	{
		return (JavaSuperclassListInfo)findChild(	JavaClassInfo.superclassListInfoClass != null ? 
													JavaClassInfo.superclassListInfoClass :
													(JavaClassInfo.superclassListInfoClass = classForName("com.syrorio.des.impl.jp.JavaSuperclassListInfo")),
													false
										  	     );		
	}

	/**
	* Get the position in the buffer to insert or change superclasses. 
	*
	*/
	public int getSuperclassesInsertPos()
	{
		// Once construction has finished, the cached value is returned. offset() keeps that cache
		// in step with later edits.
		if ( m_superclassesInsertPos != -1 ) return m_superclassesInsertPos;
		
		JavaSuperclassListInfo superclasses = getSuperclasses();
		
		if (superclasses != null) 
		{
		  return superclasses.getStartPos();
		}
		else 
		{
		  JavaInterfaceListInfo interfaces = this.getInterfaces();
		
		  if (interfaces != null) 
		  {
			return interfaces.getStartPos(); 
		  }
		  else
		  { 
			// if this is an interface then use interface body; otherwise use class body
			int itype = this.isInterface() ? 52 : 28;
			// Unlike getClassBodyLoc, this position is the body's own start, that is, the opening
			// brace itself and not the character after it.
			return m_thisItem.findChild(itype, false).m_start;
        	  }
      		}
	}
	
	/**
	*	Get the position where a superclass list ends.  It is either 
	* the begin pos of the interfaces list, or the begin pos of the class body.
	*/
	public int getSuperclassesEndPos()
	{
		JavaInterfaceListInfo interfaces = this.getInterfaces();
		
		int itype, retval;

		if (interfaces != null) 
		{
		  retval = interfaces.getStartPos(); 
		}
		else
		{ 
			// if this is an interface then use interface body; otherwise use class body
			itype = this.isInterface() ? 52 : 28;

			retval = m_thisItem.findChild(itype, false).m_start;  
	    }
		
		return retval;
	  }

	
	/**
	* Return a JavaInterfaceListInfo object that describes the list of interface(s) 
	* implemented by this class.  May be null if there is no such list.
	*
	*/
	public JavaInterfaceListInfo getInterfaces()
	{
		return (JavaInterfaceListInfo)findChild( 	JavaClassInfo.interfaceListInfoClass != null ? 
											JavaClassInfo.interfaceListInfoClass :
											(JavaClassInfo.interfaceListInfoClass = classForName("com.syrorio.des.impl.jp.JavaInterfaceListInfo")),
											/* local = */ 
											false
										   );
	}

	/**
	* Get the position in the buffer to insert or change interfaces.
	*  
	*/
	public int getInterfacesInsertPos()
   	{
     	// The cached position takes priority; the tree is searched only while the cache is still
     	// -1.
     	if ( m_interfacesInsertPos != -1 ) return m_interfacesInsertPos;
     	
     	int retval;
		JavaInterfaceListInfo interfaces = this.getInterfaces();

		
		if( interfaces != null )
		  retval = interfaces.getStartPos();
		else
		{
			// if this is an interface then use interface body; otherwise use class body
			int itype = this.isInterface() ? 52 : 28;			

			retval = m_thisItem.findChild(itype, false).m_start;
		}
		
		return retval;
	 }
	
	/**
	* Return an array of methods defined in this class.
	* If none are defined, it returns a zero sized array.
	*/ 
	public JavaMethodInfo[] getMethods()
	{
		// Collect all the methods from all the children.
		return (JavaMethodInfo[])Misc.enumToArray(
									traverse( 	
											JavaClassInfo.methodInfoClass != null ? JavaClassInfo.methodInfoClass :
												(JavaClassInfo.methodInfoClass = classForName("com.syrorio.des.impl.jp.JavaMethodInfo")),
											/* isIterative */ 
											false,  
											/* CollectAll */
											false  
											), 
											JavaClassInfo.methodInfoClass != null ? JavaClassInfo.methodInfoClass :
												(JavaClassInfo.methodInfoClass = classForName("com.syrorio.des.impl.jp.JavaMethodInfo"))
													   );
	}

	/**
	* Returns an enumerable of methods that are defined in this class.
	* The methods are filtered using a regular expression passed in
	* as the pattern.
	* The description of regular expression/pattern is in the javadoc of 
	* com.syrorio.rt.util.PatternEnumeration class.
	*/
	public Enumeration getMethods(String pattern)  
	{
		// Collect all the methods from all the children.
		Enumeration enumer = 	traverse( 	
									JavaClassInfo.methodInfoClass != null ? JavaClassInfo.methodInfoClass :
										(JavaClassInfo.methodInfoClass = classForName("com.syrorio.des.impl.jp.JavaMethodInfo")),
									/* isIterative */ 
									false,  
									/* CollectAll */
									false  
								);

		return new PatternEnumeration( enumer, pattern ); // returns an enumerable of all methods that match the pattern
	}

	/**
	* Fetch all the event handling methods of implemented Java interfaces.
	* Not implemented; always returns null.
	*/
	public JavaMethodInfo[] getEventMethods()
	{
		return null;
	}
	  
	  /**
	   * Returns all the event handling methods declared in the implemented interfaces.
	*/
	public Enumeration getEventMethods( String pattern ) 
	{
		return new PatternEnumeration( new ArrayEnumeration( getEventMethods() ), pattern );
    	}
	  
	  /** 
	  * Not implemented; always returns null.
	  */
	public JavaMethodInfo getMethodBySignature( String signature )
	{
		Assert.printStackTrace("Not implemented yet!");
		return null;
	}
	  
	 /**
	 * Get position for methods insertion
	 */
	public int getMethodsInsertPos() 
	{
		// Order of preference: the first method, then the first field, then the first inner class,
		// and finally just inside the opening brace.
		if ( m_methodsInsertPos != -1 ) return m_methodsInsertPos;
		
		// Look for a method in this class.
		JavaMethodInfo[] methods = getMethods();
		
		if (methods.length > 0)
		  return methods[0].getStartPos();
		
		// Use the beginning of the first field if there are any
		JavaFieldDeclInfo fields[] = getFields();
		if (fields.length > 0) 
		  return fields[0].getStartPos();
		  
		//
		//  Use an inner class if there are no methods and no data fields...
		// 
		JavaClassInfo iclasses[] = getInnerClasses();
		if (iclasses.length > 0)
		  return iclasses[0].getStartPos();
		
		// Otherwise use the position just after the opening brace
		return m_thisItem.findChild("{", true).m_start + 1;
	}
	 /**
	 * Get position line for methods insertion
	 */
	public int getMethodsInsertLine()
	{
		int pos = getMethodsInsertPos();
		return getLineOfChar(pos);
	}
	
	/**
	* Return a list of fields that this class defines.  It will be a zero-sized array if
	* no fields are defined.
	* 
	*/
	public JavaFieldDeclInfo[] getFields()
	{
		return (JavaFieldDeclInfo[])Misc.enumToArray( 	
										traverse( 	
											JavaClassInfo.fieldDeclInfoClass != null ? JavaClassInfo.fieldDeclInfoClass :
												(JavaClassInfo.fieldDeclInfoClass = classForName("com.syrorio.des.impl.jp.JavaFieldDeclInfo")),
											/* isIterative */ 
											false, 
											/* CollectAll */
											false
										)
									, JavaClassInfo.fieldDeclInfoClass != null ? JavaClassInfo.fieldDeclInfoClass :
										(JavaClassInfo.fieldDeclInfoClass = classForName("com.syrorio.des.impl.jp.JavaFieldDeclInfo")));
	}

	/**
	* Returns an enumerable fields that belong to this class. The fields are
	* filtered using a regular expression passed in as the pattern.
	*/
	public Enumeration getFields(String pattern)  
	{
		return new PatternEnumeration(
							traverse( 	
								JavaClassInfo.fieldDeclInfoClass != null ? JavaClassInfo.fieldDeclInfoClass :
									(JavaClassInfo.fieldDeclInfoClass = classForName("com.syrorio.des.impl.jp.JavaFieldDeclInfo")),
								/* isIterative */ 
								false, 
								/* CollectAll */
								false
							), 
							pattern
						);
	}
	/**
	 * Get position for field insertion
	 */
	public int getFieldsInsertPos() 
	{
	
		// Same fallback chain as getMethodsInsertPos, except that fields are tried before methods.
		if( m_fieldsInsertPos != -1 ) return m_fieldsInsertPos;
		
		// Use the beginning of the first field if there are any
		JavaFieldDeclInfo fields[] = getFields();
		
		if (fields.length > 0)
		  return fields[0].getStartPos();
		  
		// Look for a method in this class.
		JavaMethodInfo [] methods = getMethods();
		
		if (methods.length > 0) 
		  return methods[0].getStartPos();
		
		//
		//  Use an inner class if there are no methods and no data fields...
		// 
		JavaClassInfo iclasses[] = getInnerClasses();
		if (iclasses.length > 0)
		  return iclasses[0].getStartPos();
		  
		// Otherwise use the position just after the opening brace
		return m_thisItem.findChild("{", true).m_start + 1;
	}
	
	/**
	 * Replaces the text in [startpos, endpos) with fields_text, wrapped in a new JavaFieldDeclInfo
	 * node added at the head of the children.
	 */
	public void replaceFields(int startpos, int endpos, String fields_text)
	{
	    // The line is read before any deletion so that it still describes startpos in the original
	    // text.
	    int line = getLineOfChar(startpos);
		
		if (startpos < endpos)
		  deleteText(startpos,endpos);
		
		// A null text makes this a delete only, and no field node is added.
		if( fields_text == null) return;

		// The new field node starts out empty, with start and end both at startpos. insertText
		// then grows it to cover fields_text.
		JavaFieldDeclInfo field = new JavaFieldDeclInfo(m_thisItem.m_buf,startpos,startpos,line,line);
		appendHead(field);
			
		field.insertText(startpos,fields_text);
	}
	
	/**
	* Return the inner classes defined in this class.  It will be a zero-sized array if 
	* no inner classes are defined.
	* 
	*/
	public JavaClassInfo[] getInnerClasses()
	{
		return (JavaClassInfo[])Misc.enumToArray( 	
										traverse( 	
											JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
												(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")),
											/* isIterative */ 
											false, 
											/* CollectAll */
											false
										)
									, JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
										(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")));
	}
	
	/**
	 * The traversal is iterative, so nested inner classes at every depth are collected, not just
	 * the direct children.
	 */
	public JavaClassInfo[] getAllInnerClasses()
	{
		return (JavaClassInfo[])Misc.enumToArray( 	
										traverse( 	
											JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
												(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")),
											/* isIterative */ 
											true, 
											/* CollectAll */
											false
										)
									, JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
										(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")));
	}
	
	/**
	 * An edit of length el at pos shifts every cached insert position at or after pos. Positions
	 * still at -1 are only affected when pos is less than or equal to -1.
	 */
	protected void offset(int pos, int endpos, int el)
	{
		// Update insert positions
		if (pos <= m_superclassesInsertPos) m_superclassesInsertPos += el;
		if (pos <= m_interfacesInsertPos) m_interfacesInsertPos += el;
		if (pos <= m_methodsInsertPos) m_methodsInsertPos += el;
		if (pos <= m_fieldsInsertPos) m_fieldsInsertPos += el;

	
		// The base class is updated after the cached positions, so the cached values and the tree
		// are shifted by the same edit.
		super.offset(pos,endpos,el);
	}
	
	/**
	* Fill in the names of inner classes.  It may only be called on a top level JavaClassInfo object.
	* 
	*/
	protected void setInnerClassNames()
	{
		// Classes are visited in traversal order. Anonymous classes therefore receive ids 1, 2,
		// ... in that same order, and local names depend on which earlier names already exist.
		Enumeration enumer  = traverse( 	
									JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
										(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")),
									/* isIterative */ 
									true, 
									/* CollectAll */
									false
								);
								
		while( enumer.hasMoreElements() )
		{
		  JavaClassInfo jci = (JavaClassInfo) enumer.nextElement();
		  
		  // A top-level class has none of these flags set, so its parser-given name is left
		  // unchanged.
		  if( jci.isMemberClass() )
		  	jci.m_name = jci.getMemberClassName();
		  else 
		  if( jci.isLocalClass() )
		  	jci.m_name = jci.getLocalClassName();
		  else 
		  if( jci.isAnonymousClass() ) 
		  	jci.m_name = jci.getAnonymousClassName();
		 }
	}

	// ****	Private methods
	
	private void handleClass(ParserItem pi)
	{
		// Determine if this is a non-terminal for an interface or a class
		m_isInterface = (pi.m_nonterminal.m_id == JPNames.InterfaceDeclaration) ? true : false;
	
		//  	Handle modifiers (may not be there)
		JavaModifiersInfo mi = JavaInfoHelper.getModifiers(pi);
		if (mi != null) 
		  appendTail(mi);

		// Next, get the class/interface keyword
		ParserItem class_pi = pi.findNthChildToken(0);
		String str = class_pi.getString();
		
		// Check if it is the class or interface keyword
		if( (str.equals("class") == true) || (str.equals("interface")) == true) 
		{
		  // the token after the keyword is the name of the class
		  JavaStrInfo jsi = new JavaStrInfo( (ParserItem) class_pi.getNext() );
		  
		  // Append our class name
		  appendTail(jsi);
		  m_name = jsi.getString();
		}
	
        //*****		The JavaSuperclassListInfo getSuperclasses()

		handleSuperclasses(pi);
		//***** 		The JavaInterfaceListInfo getInterfaces()
		
		handleInterfaces(pi);
		// *****	The JavaFieldDeclInfo[] getFields() 
	
	    handleFields(pi);
	    
		// *****	Getting the methods 
		
		handleMethods(pi);
		// *****	Inner Class handling

		handleInnerClasses(pi);
		// set insert positions

	    m_superclassesInsertPos = getSuperclassesInsertPos();
	    m_interfacesInsertPos = getInterfacesInsertPos();
	    m_methodsInsertPos  = getMethodsInsertPos();
        m_fieldsInsertPos  = getFieldsInsertPos();
	}
	
	private void handleSuperclasses(ParserItem parseItem)
	{
	    ParserItem superitem = null;
		//   The class or interface extends superclass(es)
		
	    if (m_isInterface) 
	    {
          // Check if this is an interface
			  
		  // its the extends_interfaces_opt
          superitem = parseItem.findChild(JPNames.ExtendsInterfaces, false);
        }
        else 
        {
          // This is a class: its the extends clause
          superitem = parseItem.findChild(JPNames.SuperClass, false);
 	
 		}
 			
 		// did the search succeed and find the proper item?
 		if( superitem != null )
       		appendTail( new JavaSuperclassListInfo (superitem) );
	}

	private void handleInterfaces(ParserItem parseItem)
	{
		ParserItem compiter = parseItem.findChild(JPNames.Interfaces, false);

		if (compiter != null)
		  appendTail( new JavaInterfaceListInfo( compiter ) );
	}

	private void handleFields(ParserItem parse_item)
	{ 
	    if( m_isInterface ) 
	    {
		  // Fields of interfaces are not collected
		  return;
		}
		
		// Only non-terminal 32 items inside the member body (29) are taken as field declarations.
		ParserItem class_body = parse_item.findChild(JPNames.ClassBody, false);
	   	    	    
		ParserItem body_pi = class_body.findChild(JPNames.ClassBodyDeclarations, false);
		    
		ParserItemEnumeration enumeration = new ParserItemEnumeration(body_pi, JPNames.FieldDeclaration);
		
		while (enumeration.hasMoreElements()) 
		{
			ParserItem memberDecl = (ParserItem)enumeration.nextElement();
 			appendTail(new JavaFieldDeclInfo(memberDecl));
		}
	}

	private void handleMethods(ParserItem parse_item)
	{
	    if (m_isInterface) 
	    {
		  ParserItem class_body = parse_item.findChild(JPNames.InterfaceBody, false);
          
		  ParserItem interface_body = class_body.findChild(JPNames.InterfaceMemberDeclarations, false);
		  
		  // iterate over non-terminals and get the interface method declarations
		  ParserItemEnumeration enumeration = new ParserItemEnumeration(interface_body, JPNames.AbstractMethodDeclaration);
		  while (enumeration.hasMoreElements()) 
		  {
			ParserItem memberDecl = (ParserItem)enumeration.nextElement();
			// Append the method
			appendTail( new JavaMethodInfo(memberDecl) );
		  }
		}
	    else 
	    {
		  ParserItem class_body = parse_item.findChild(JPNames.ClassBody, false);
		    
		  ParserItem body_pi = class_body.findChild(JPNames.ClassBodyDeclarations, false);
		  
		  // -1 enumerates every item. Only 37 and 46 become methods, since constructors count as
		  // methods here.
		  ParserItemEnumeration enumeration = new ParserItemEnumeration(body_pi, -1);
		  
		  while (enumeration.hasMoreElements()) 
		  {
			ParserItem memberDecl = (ParserItem)enumeration.nextElement();
			// For methods we can just check for the child non-terminal.
			switch(memberDecl.getType()) // get type 
			{
				// add method /constructor decl items
			  	case 37:
			  	case 46 : { appendTail(new JavaMethodInfo(memberDecl)); break; }
			}	
		   }	
		 }
	}

	private void handleInnerClasses(ParserItem parse_item)
	{
	    if( m_isInterface ) return;  // inner classes of interfaces are not collected
		
		ParserItem classBody = parse_item.findChild(JPNames.ClassBody, false);
		
		// The extra true argument makes the enumeration descend. classExistsForItem stops a class
		// that was already built, whether here or inside an inner class's own constructor, from
		// being added a second time.
		ParserItemEnumeration enumeration = new ParserItemEnumeration(classBody, -1, true);
		
		// enumerate each of inner class types: Anonymous, Local (method declaration level), Member (field decl level)
		
		while( enumeration.hasMoreElements() )
		{
			ParserItem parseItem = (ParserItem) enumeration.nextElement();
			
			int id = parseItem.getType();
			
			int classType = 0;
			
			// I am a class decl sub-item and no class info exists yet
			if( id == JPNames.ClassMemberDeclaration && !classExistsForItem(parseItem) )
			{
				// A class declaration directly under the member body is a member class; any other
				// placement counts as local.
				if( ((ParserItem)parseItem.getParent()).getType() == JPNames.ClassBodyDeclarations ) // parent is a member body item?
					classType = TYPE_MEMBER;
				else
					classType = TYPE_LOCAL;
			}
			else
			if( id == JPNames.ClassInstanceCreationExpression )
			{
				// I am a anonymous class			
				if( parseItem.findChild(JPNames.ClassBody, false) != null && !classExistsForItem(parseItem) ) // must have a class body child
					classType = TYPE_ANONYMOUS;		
			}
			
			if( classType != 0 )
				appendTail( new JavaClassInfo(parseItem,classType) );
		}
	}
	
	/**
	 * Searches the descendant class infos of this class for one built from this same parser item;
	 * the check is by identity, not by name.
	 */
	private boolean classExistsForItem(ParserItem pi)
	{
		Enumeration enumInfos = 	traverse( 	
										JavaClassInfo.classInfoClass != null ? JavaClassInfo.classInfoClass :
											(JavaClassInfo.classInfoClass = classForName("com.syrorio.des.impl.jp.JavaClassInfo")),
										/* isIterative */ 
										true,  
										/* CollectAll */
										false
									);
									
		while( enumInfos.hasMoreElements() )
			if( ((JavaClassInfo)enumInfos.nextElement()).m_thisItem == pi ) return true;
		
		return false;
	}
	
	/**
	* Get the count of anonymous classes, or increase this count and return the new value.
	* The count is kept on the outermost class.
	*/
	private int getAnonClassCount() { return getOutermostClass().m_anonClassId; }
	private int bumpAnonClassCount() { return ++getOutermostClass().m_anonClassId; }
	
	private String getMemberClassName()
	{
		// For example, Outer containing Inner gives "Outer$Inner". The parent's name must already
		// be set, which the traversal order provides.
		return getParentClass().getName() + '$' + getName();
	}
	
	// returns the name of this local class, made unique within the outermost class's scope.
	private String getLocalClassName()
	{
		// find a name of the form outer$i$name that doesn't currently exist in the scope of the outermost class
		
		String name = getName();
		
		String root;
		
		String tname;
		
		JavaClassInfo outermostParent = getOutermostClass();
		
		// The return value is ignored; this call has no effect on the name that is chosen.
		outermostParent.getAnonClassCount();
		
		root = outermostParent.getName();
		
		int i = 1;
		
		// The loop always ends, because only a finite number of existing classes can block a name.
		// For example, when Outer$1$Foo is taken, Outer$2$Foo is returned.
		while( true )
		{
			// return name on first find
			tname = root + "$" + i + "$" + name;
			if( outermostParent.findClassByName(tname) == null )			
				return tname;
			else
				++i;
		}
	}
	
	// returns the name of an anonymous class in the context/scope of the containing outermost class
	private String getAnonymousClassName()
	{
		JavaClassInfo outermostParent = getOutermostClass();
		
		// get a new unique id from the context of the scope of the outermost class
		
		int id = outermostParent.bumpAnonClassCount();
		
		return outermostParent.getName() + "$" + id;
	}
	
	private JavaClassInfo getOutermostClass()
	{
		if( isInnerClass() )
			return getParentClass().getOutermostClass();
		else
			return this;
	}
	
	private JavaClassInfo getParentClass()
	{
		// Non-class info nodes such as methods are skipped. A top-level class returns null here.
		JavaBaseInfo parent = (JavaBaseInfo)this.getParent();
						
		while( parent != null && !(parent instanceof JavaClassInfo) )
			parent = (JavaBaseInfo)parent.getParent();
			
		return (JavaClassInfo)parent;
	}
	
		/**
	* Use for debugging purposes
	*/
	void print(int indents)
	{
		System.out.println(Misc.getIndent(indents) + "JavaClassInfo:" );
		System.out.println(Misc.getIndent(indents + 1) + "Class name: " + getName() );
		
		// Print the modifiers (or the insertion point of the modifiers)
		if (getModifiers() != null) 
		{
		  System.out.println(Misc.getIndent(indents + 1) + "Modifiers: " );
		  System.out.println(Misc.getIndent(indents + 2) + getModifiers().toString() );
		}
		else
		{
		  System.out.println(Misc.getIndent(indents + 1) + "Modifiers insert position: " +
		  						getModifiersInsertPos() );
		}

       	System.out.println(Misc.getIndent(indents + 1) + "IsInterface: " + isInterface() );
		    	    
		// Print the superclass list or the insert position
        JavaSuperclassListInfo j_class_list = getSuperclasses();
        if (j_class_list != null) 
          j_class_list.print(indents + 1);
        else
		{
          System.out.println(Misc.getIndent(indents + 1) + "Superclass insert position: " +
		  						getSuperclassesInsertPos() );
		  						
		}
		  
		// Print the interface list or the insert position
        JavaInterfaceListInfo j_intf_list = getInterfaces();
        if (j_intf_list != null)
          j_intf_list.print(indents + 1);
        else
          System.out.println(Misc.getIndent(indents + 1) + "Interfaces insert position: " +
		  						getInterfacesInsertPos() );

		// The JavaFieldDeclInfo[] getFields()
        System.out.println(Misc.getIndent(indents + 1) + "Fields:" );
        JavaFieldDeclInfo fields[] = this.getFields();
        for(int i = 0; i < fields.length; i++) {
          fields[i].print(indents + 2);
        }	


 		// The JavaMethodInfo [] getMethods()
        System.out.println(Misc.getIndent(indents + 1) + "Methods:" );
        JavaMethodInfo methods[] = this.getMethods();
        for(int i = 0; i < methods.length; i++) {
          methods[i].print(indents + 2);
        }
        
        System.out.println("Methods insert position is: " + getMethodsInsertPos() );	 
 
 		// The JavaClassInfo [] getInnerClasses()
        System.out.println(Misc.getIndent(indents + 1) + "Inner classes:" );
        JavaClassInfo innerClasses[] = this.getInnerClasses();
        for(int i = 0; i < innerClasses.length; i++) {
          innerClasses[i].print(indents + 2);
        }
               
		super.print(indents + 1);
	}
	
	/**
	* Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	*/
	static java.lang.Class classForName(String name) 
	{
		try
		{
		  return Class.forName(name);
		}
		catch(java.lang.ClassNotFoundException e)
		{
		  // A missing class is rethrown as an Error, so callers do not have to declare
		  // ClassNotFoundException.
		  throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	// cached class objects
	static java.lang.Class modifiersInfoClass;
	static java.lang.Class strInfoClass;
	static java.lang.Class superclassListInfoClass;
	static java.lang.Class interfaceListInfoClass;
	static java.lang.Class methodInfoClass;
	static java.lang.Class fieldDeclInfoClass;
	static java.lang.Class classInfoClass;  // this class 

}
