/*
 * Builds the list of exceptions a method throws. The constructor looks up the ClassTypeList child
 * of the given parse item and appends one JavaStrInfo for each enumerated element, in order.
 * getExceptions turns the result of traverse back into a JavaStrInfo array, and print uses that
 * array for its debug output.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

/**
* List of exceptions that a method throws.
*/ 
public class JavaExceptionListInfo extends JavaBaseInfo 
{
	public JavaExceptionListInfo(ParserItem parseItem)
	{
		super(parseItem);
		handleExceptions(parseItem);
	}
	
	/**
	* Get all exceptions that a method throws.
	*/
	public JavaStrInfo[] getExceptions()
	{
		// The array's element class is loaded through classForName on the first call and cached in
		// strInfoClass, so later calls reuse it.
		return (JavaStrInfo[])Misc.enumToArray( traverse( (Class)null, false, false ), JavaExceptionListInfo.strInfoClass != null ? JavaExceptionListInfo.strInfoClass : (JavaExceptionListInfo.strInfoClass = classForName("com.syrorio.des.impl.jp.JavaStrInfo")));
	}

	// private functions
	
	private void handleExceptions(ParserItem parse_item)
	{  
	    // Parse tree node that handles exceptions list
		int exlist_type = JPNames.ClassTypeList;
		       
	    ParserItem exlist_pi = parse_item.findChild(exlist_type, false);
		       		       
	    ParserItemEnumeration enumeration = new ParserItemEnumeration(exlist_pi, -1);
		              
		enumeration.getCount();
		
		while (enumeration.hasMoreElements()) 
		{
			ParserItem exception = (ParserItem)enumeration.nextElement();
		    // Append the exception name
			appendTail( new JavaStrInfo(exception)  );
		}
	}
	
		/**
	* Use for debugging purposes
	*/
	void print(int indents)
	{
		System.out.println(Misc.getIndent(indents) + "JavaExceptionListInfo:" );
		
       JavaStrInfo[] exceptions = getExceptions(); 
       for( int i = 0; i < exceptions.length; i++)
          System.out.println(Misc.getIndent(indents + 1) +  exceptions[i].toString() );
      
    	super.print(indents + 1);
	}

	static java.lang.Class strInfoClass;
	
  /**
   * A missing class is rethrown as an unchecked NoClassDefFoundError, so callers such as
   * getExceptions need no throws clause.
   */
  static java.lang.Class classForName(String name) 
    {
      	try
       	{
          return Class.forName(name);
       	}
       	catch(java.lang.ClassNotFoundException e)
       	{
        	throw new java.lang.NoClassDefFoundError(e.getMessage());
       	}
    }

}
