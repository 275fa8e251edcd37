package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.MethodMDHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains information available to help the user program a Java line of code in 
 * Java statement nodes.
 * 
 */
public class ClassHelpInfo 
{
	public static final String MDTYPE_PANE_OBJECTS = "HelperPaneObjects";
	
	/** 
	 * Name of this class, including package. ie: "java.lang.String".
	 */
	private String m_className;
	/** 
	 * Name of this class's superclass, including package. ie: "java.lang.String".
	 */
	private String m_superclassName;
	/** 
	 * Indicates if this class is an interface.
	 */
	private boolean m_isInterface;
	/** 
	 * The names of the interfaces this class implements.
	 */
	private String[] m_interfaceNames;
	/** 
	 * List containing tuples of information about each method in this class. 
	 * An entry in this array is one of the four items in a tuple, and the 
	 * correct item is determined by using one of the *_TEXT_OFFSET 
	 * values defined below. The four items are of the form: 
	 *      INSERT_TEXT_OFFSET:
	 *          Text to be inserted in the line when the hint is chosen.
	 *      LIST_TEXT_OFFSET:
	 *          Text to be inserted in the list.
	 *      SIGNATURE_TEXT_OFFSET: 
	 *          Signature of this method. 
	 *      URL_TEXT_OFFSET: 
	 *          URL providing information for this method.
	 */
	private String[] m_methodTuples;
	/**
	 * Built lazily by getMethodHelpInfos from the coalesced tuples, and null until then.
	 */
	private MethodHelpInfo[] m_methodHelpInfos;
	/** 
	 * List containing tuples of information about each event in this class. 
	 * An entry in this array is one of the two items in a tuple. 
	 * The two items are of the form: 
	 *      Signature of this event. 
	 *      URL providing information for this event.
	 */
	private String[] m_eventTuples;
	/** 
	 * Determines if methods from superclasses have been merged into 
	 * this ClassHelpInfo object.
	 */
	private boolean bMethodsCoalesced;
	/** 
	 * Determines if events from superclasses have been merged into 
	 * this ClassHelpInfo object. This is not currently used.
	 */
	private boolean bEventsCoalesced;
	
	public static final String META_METHOD_TUPLE_SIZE = "MethodStringsTupleSize";
	public static final String META_EVENT_TUPLE_SIZE = "EventStringsTupleSize";
	public static final String META_METHOD_TUPLES = "MethodTuples";
	public static final String META_EVENT_TUPLES = "EventTuples";
	
	/** 
     * Size of m_methodTuples tuple.
	 */
	public static final int METHOD_TUPLE_SIZE = 4;
	/** 
     * Size of m_eventTuples tuple.
	 */
	public static final int EVENT_TUPLE_SIZE = 2;
		
	/**
	 * Positions within one tuple. The four-entry order must match the order in which strings are
	 * added by the metadata constructor and by coalesceMethods.
	 */
	private static final int INSERT_TEXT_OFFSET = 0;
	private static final int LIST_TEXT_OFFSET = 1;
	private static final int SIGNATURE_TEXT_OFFSET = 2;
	private static final int URL_TEXT_OFFSET = 3;
	
	/**
	 * Contains cache of method signatures from .meta files. Shared by all 
	 * instances of ClassHelpInfo.
	 */
	private static ClassHelpInfoCache m_cache = new ClassHelpInfoCache();


	/**
	 * Starts a background thread to load meta file.
	 */
	public static void load()
	{
	    m_cache.load();
	}

    /**
     * Gets an array of ClassHelpInfo objects for all classes that have any info.
     * Waits for background meta loader thread to finish.
     * @return Array of ClassHelpInfo objects.
     */
	public static ClassHelpInfo[] getClassHelpInfos() throws Exception
	{
	    return m_cache.getClassHelpInfos();
	}
	
	/**
	 * Gets the class help info for a class.
	 * @param className The fully qualified name of the class whose information
	 *                  is to be looked up.
	 * @return The ClassHelpInfo object for that class, if it exists.
	 */
	public static ClassHelpInfo getClassHelpInfo(String className) throws Exception
	{
	    return m_cache.getClassHelpInfo(className);
	}
    
    public MethodHelpInfo[] getMethodHelpInfos() throws Exception
    {
        // Coalescing runs before the array is built so that inherited methods are included. Once
        // the array is set, it is returned as is on every later call.
        if(m_methodHelpInfos == null) 
        {
            coalesceMethods();
            
            // Only whole tuples count: 12 strings give 3 entries. A null tuple array gives an
            // empty array, not null.
            m_methodHelpInfos = 
                new MethodHelpInfo[(m_methodTuples == null ? 0 : m_methodTuples.length) / METHOD_TUPLE_SIZE];
            
            int ndx = 0;
            int tupleNdx = 0;
            
            while(ndx < m_methodHelpInfos.length)
            {
                m_methodHelpInfos[ndx] = 
                    new MethodHelpInfo(m_methodTuples[tupleNdx + INSERT_TEXT_OFFSET], 
                                       m_methodTuples[tupleNdx + LIST_TEXT_OFFSET], 
                                       m_methodTuples[tupleNdx + SIGNATURE_TEXT_OFFSET],
                                       m_methodTuples[tupleNdx + URL_TEXT_OFFSET]);
                ndx++;
                tupleNdx += METHOD_TUPLE_SIZE;
            }
        }
        
        return m_methodHelpInfos;
    }
	
	/**
	 * Adds a ClassHelpInfo object to dictionary if it doesn't already 
	 * exist there. 
	 * @param className The fully qualified name of the class whose information
	 *                  is to be added to the dictionary.
	 * @param meta metadata containing the methods of a class.
	 */
	public static ClassHelpInfo addClassHelpInfo(String className, AgMetaData meta) throws Exception
	{
	    return m_cache.addClassHelpInfo(className, meta);
	}
	
	/**
	 * Returns the name of this class, including the package info.
	 * @return Name of this class.
	 */
	public String getClassName()
	{
		return m_className;
	}
	
	/**
	 * Returns the name of this class's superclass, including the package info.
	 * @return Name of this class's superclass.
	 */
	public String getSuperclassName()
	{
		return m_superclassName;
	}
	
	public String[] getInterfaceNames()
	{
	    return m_interfaceNames;
	}
	
	/**
	 * Returns true if this class is an interface.
	 * @return Whether or not this is an interface.
	 */
	public boolean isInterface()
	{
		return m_isInterface;
	}
	
	/**
	 * Coalesces methods that are inherited from superclasses and interfaces.
	 */
	void coalesceMethods() throws Exception
	{
	    // Runs only once per object. The flag is set only at the end, after the superclass and
	    // every interface have been merged, so an exception part way through leaves it unset.
	    if(bMethodsCoalesced)
	    {
	        return;
	    }

		// coalesce superclass methods first
		ClassHelpInfo superclassInfo = getClassHelpInfo(getSuperclassName());
		// The superclass is coalesced before its tuples are copied, so methods from every ancestor
		// reach this class. A null name or a name not in the cache gives null, and this step is
		// skipped. The lookup also waits for the background load.
		if(superclassInfo != null)
		{
            superclassInfo.coalesceMethods();
		    coalesceMethods(superclassInfo);
		}

        if(m_interfaceNames != null)
        {
            ClassHelpInfo interfaceClassInfo;
            
            for(int ndx = 0; ndx < m_interfaceNames.length; ndx++)
            {
                interfaceClassInfo = getClassHelpInfo(m_interfaceNames[ndx]);
                // Interfaces are merged after the superclass, in the order they are listed, each
                // coalesced first in the same way.
                if(interfaceClassInfo != null)
                {
                    interfaceClassInfo.coalesceMethods();
                    coalesceMethods(interfaceClassInfo);
                }
            }
        }
      	
        bMethodsCoalesced = true;
	}
	
	/**
	 * Coalesces events that are inherited from superclasses.
	 */
	void coalesceEvents()
	{
		// no events at this time
	}
	
	/**
	 * Constructs a ClassHelpInfo object using the information in the given 
	 * metadata, as loaded from the class help info .meta file.
	 * @param classMeta Metadata containing class information.
	 */
	ClassHelpInfo(AgMetaData classMeta)
	{
		// Name and BaseClass default to an empty string when absent.
		m_className = classMeta.getStringValue("Name", "");
		m_superclassName = classMeta.getStringValue("BaseClass", "");
        m_isInterface = classMeta.getBooleanValue("IsInterface", false);
        m_interfaceNames = classMeta.getStringArrayValue("Interfaces");

		// Get the list that now exists.
		m_methodTuples = classMeta.getStringArrayValue(META_METHOD_TUPLES);
		m_eventTuples = classMeta.getStringArrayValue(META_EVENT_TUPLES);
	}
	
	/**
	 * Constructs a ClassHelpInfo object using the information in the given 
	 * metadata. Only the Method entries of the metadata are collected into
	 * method tuples.
     * @param className Name of class being help-infofied.
	 * @param meta Metadata containing methods.
	 */
	ClassHelpInfo(String className, AgMetaData meta) 
	{
		Vector mstrs = new Vector();
		Vector estrs = new Vector();
        
        // This constructor sets no superclass and no interfaces. Coalescing therefore adds nothing
        // to a class built this way.
        m_className = className;

		AgMetaData tmpMeta;
		
		for(Enumeration e = new MetaDataTypeEnumeration(meta, "Method", true, false, true); 
			e.hasMoreElements(); )
		{
			tmpMeta = (AgMetaData)e.nextElement();
			// Each Method entry yields exactly one tuple of four strings: insert, list, signature
			// and URL, in the order of the offset constants.
			mstrs.addElement(MethodMDHelper.getName(tmpMeta, ""));
            mstrs.addElement(toListFormat(tmpMeta));
			mstrs.addElement(toSignatureFormat(tmpMeta));
			mstrs.addElement(tmpMeta.getStringValue("URL", ""));
		}
		m_methodTuples = (String[])Misc.vectorToArray(mstrs, String.class);
	}
	
    public static String toListFormat(AgMetaData methodMeta)
    {
        // Overloaded methods need their parameters shown to be told apart in the list. Other
        // methods show only their name.
        if(methodOverloaded(methodMeta))
        {
            return MethodMDHelper.toPrettyString(methodMeta);
        }
        
        return MethodMDHelper.getName(methodMeta, "");
    }
    
    public static String toSignatureFormat(AgMetaData methodMeta)
    {
        String sig = MethodMDHelper.toPrettyString(methodMeta, true);
        String returnType = MethodMDHelper.getReturnType(methodMeta);
        // The return type is prefixed only when it is known, giving, for example, "int " followed
        // by the pretty signature.
        if(returnType != null) 
        {
            return returnType + " " + sig;
        }
        
        return sig;
    }
        
    public static boolean methodOverloaded(AgMetaData methodMeta)
    {
        // Only the immediately preceding and following siblings are compared. Overloads are
        // therefore detected only when same-named methods sit next to each other in the metadata.
        AgMetaData meta = (AgMetaData) methodMeta.getPrev();
        String name = MethodMDHelper.getName(methodMeta, "");
        
        if(meta != null && name.equals(MethodMDHelper.getName(meta, "")))
        {
            return true;
        }
        meta = (AgMetaData) methodMeta.getNext();
        
        if(meta != null && name.equals(MethodMDHelper.getName(meta, "")))
        {
            return true;
        }

        return false;
    }
    
	/**
	 * Merges the method tuples within the ClassHelpInfo passed in as a 
	 * parameter with the method tuples in this object. Since both this object and the 
	 * superclass object have alpha sorted lists, it's easy to take advantage 
	 * of this when merging, and sort out all the items that appear in the this 
	 * class or within the superclass. 
	 * @param superclassInfo Superclass whose information is being added. 
	 */
	private void coalesceMethods(ClassHelpInfo superclassInfo)
	{
		if(superclassInfo == null)
		{
			return;
		}
		
		int secondListOffset = 0;
		if(superclassInfo.m_methodTuples == null || superclassInfo.m_methodTuples.length == 0)
		{
		    return;
		}
		
		int tupleLength = (m_methodTuples == null ? 0 : m_methodTuples.length);
		
		ArrayList list = new ArrayList(tupleLength + superclassInfo.m_methodTuples.length);
		int compare;
		// Every copied superclass tuple gets its URL re-pointed at this class's help path.
		String classFileName = helpPathForClass(getClassName());
        
        // The superclass tuples need to change before merging since their help
        // URLs need to point at this class instead of the superclass.
		for(int ndx = 0; ndx < superclassInfo.m_methodTuples.length; ndx += METHOD_TUPLE_SIZE)
        {
            list.add(superclassInfo.m_methodTuples[ndx + INSERT_TEXT_OFFSET]);
            list.add(superclassInfo.m_methodTuples[ndx + LIST_TEXT_OFFSET]);
            list.add(superclassInfo.m_methodTuples[ndx + SIGNATURE_TEXT_OFFSET]);
            list.add(getURLForThisClass(classFileName, 
                                        superclassInfo.m_methodTuples[ndx + URL_TEXT_OFFSET]));
        }
                    
		// This class's tuples are merged into the copied superclass list by insert text.
		// secondListOffset always points at the first string of a superclass-side tuple.
		int ndx = 0;
		for(; ndx < tupleLength; )
		{
		    compare = m_methodTuples[ndx + INSERT_TEXT_OFFSET]
                          .compareTo((String) list.get(secondListOffset + INSERT_TEXT_OFFSET));
			// The four strings are inserted before the current superclass entry, and the offset
			// ends up just past them, still on that same superclass entry.
			if(compare < 0)
			{
			    // This class's method sorts before the current superclass entry,
                // so insert it here.
                list.add(secondListOffset++, m_methodTuples[ndx + INSERT_TEXT_OFFSET]);
                list.add(secondListOffset++, m_methodTuples[ndx + LIST_TEXT_OFFSET]);
                list.add(secondListOffset++, m_methodTuples[ndx + SIGNATURE_TEXT_OFFSET]);
                list.add(secondListOffset++, m_methodTuples[ndx + URL_TEXT_OFFSET]);
                ndx += METHOD_TUPLE_SIZE;
			}
			else if(compare > 0)
			{
                // advance to the next method in the super class list.
                secondListOffset += METHOD_TUPLE_SIZE;
				// Every remaining superclass entry sorts before this method. The rest of this
				// class's tuples are appended after the loop.
				if(secondListOffset >= list.size())
				{
					break;
				}
			}
			else
			{
				// The superclass already contains this method, but it MIGHT 
                // be overloaded. If the signatures differ, both entries get 
                // the short signature as their list text.
                String listSig = (String)list.get(secondListOffset + SIGNATURE_TEXT_OFFSET);
                // When the signatures are identical, this class's tuple is dropped and the
                // superclass copy, whose URL already points here, is kept.
                compare = m_methodTuples[ndx + SIGNATURE_TEXT_OFFSET].compareTo(listSig);
			    if(compare != 0)
                {
                    // The list text of the superclass entry becomes its short signature
                    list.set(secondListOffset + LIST_TEXT_OFFSET, toShortSignature(listSig));
                    // This class's method is inserted with its short signature as list text.
                    list.add(secondListOffset + INSERT_TEXT_OFFSET, m_methodTuples[ndx + INSERT_TEXT_OFFSET]);
                    list.add(secondListOffset + LIST_TEXT_OFFSET, toShortSignature(m_methodTuples[ndx + SIGNATURE_TEXT_OFFSET]));
                    list.add(secondListOffset + SIGNATURE_TEXT_OFFSET, m_methodTuples[ndx + SIGNATURE_TEXT_OFFSET]);
                    list.add(secondListOffset + URL_TEXT_OFFSET, m_methodTuples[ndx + URL_TEXT_OFFSET]);
                }
                
                ndx += METHOD_TUPLE_SIZE;
			}
		}
		
		// Leftover tuples sort after every superclass entry and are appended unchanged.
		while(ndx < tupleLength)
		{
			list.add(m_methodTuples[ndx++]);
		}

		m_methodTuples = new String[list.size()];
		list.toArray(m_methodTuples);
	}
    
	static public String helpPathForClass(String className)
	{
		// For example, "javax.servlet.http.HttpServlet" becomes
		// "../java/jsdk/javax/servlet/http/HttpServlet". Names under com/syrorio are kept as slash
		// paths with no prefix.
		String path = className.replace('.', '/');
    	if(path.startsWith("javax/ejb/"))
		{
			path = "../java/ejb/" + path;
		}
		else if(path.startsWith("javax/naming/"))
		{
			path = "../java/jndi/" + path;
		}
		else if(path.startsWith("javax/servlet/"))
		{
			path = "../java/jsdk/" + path;
		}
		else if(path.startsWith("javax/transaction/"))
		{
			path = "../java/jta/" + path;
		}
        else if(!path.startsWith("com/syrorio"))
        {
            // For example, "java.lang.String" becomes "../java/jdk/api/java/lang/String".
            path = "../java/jdk/api/" + path;
        }
		
		return path;
	}
    
    /**
     * When superclass methods are added to subclasses, the URLs of those methods
     * needs to be changed from the superclass to the subclass. This method 
     * will strip out the superclass part of a URL and add this class in it's place.
     * This method only works since the links are the same except for the path part, 
     * the other parts of the link do not change.
     * @param classFileName Directory to which URL is to be transformed.
     * @param urlStr URL String on which transformation is to take place.
     * @return String with transformed URL.
     */
    private String getURLForThisClass(String classFileName, String urlStr)
    {
        // Only the first "__" splits the URL. With class path "a/B", "x/C__foo" becomes
        // "a/B__foo", and a URL with no "__" is kept whole after "a/B__".
        int prefix = urlStr.indexOf("__");
        
        if(prefix < 0)
        {
            return classFileName + "__" + urlStr;
        }
                
        return classFileName + "__" + urlStr.substring(prefix + 2);
    }
    
    private static String toShortSignature(String longSignature)
    {
        // Delimiters are returned as tokens so that parentheses and commas can be seen. For
        // example, "void foo(int a, String b)" becomes "foo(int,String)": the return type and the
        // parameter names are dropped.
        StringTokenizer tokens = new StringTokenizer(longSignature, " \t,()", true);
        StringBuffer result = new StringBuffer();
        String current;
        String prev = null;
        boolean bname = false;
        
        while(tokens.hasMoreTokens())
        {
            current = tokens.nextToken();
            
            if(StringMisc.isWhitespace(current))
            {
                continue;
            }
            
            if(current.equals("("))
            {
                // The token before "(" is the method name, and any return type before it is
                // overwritten.
                result.append(prev);
                result.append('(');
                prev = null;
                bname = true;
            }
            else if(current.equals(")"))
            {
                if(prev != null) 
                {
                    result.append(prev);
                }
                result.append(')');
                // Anything after the closing parenthesis is ignored.
                break;
            }
            else if(current.equals(","))
            {
                result.append(prev);
                result.append(',');
                prev = null;
            }
            else if(bname)
            {
                // the first token of a parameter is its type
                if(prev == null)
                {
                    prev = current;
                }
                // else ignore this, it's the parameter name.
            }
            else
            {
                prev = current;
            }
        }
        
        return result.toString();
    }
    
    /**
     * Interactive check. First convert signatures, then list the classes, then inspect the methods
     * of a class. Typing "done" in any case ends each stage.
     */
    public static void main(String[] args)
    {
        AGC.initFromApplication(null, null, args);

        DataInputStream input = new DataInputStream(System.in);
        
        try
        {
            while(true)
            {
                System.out.print("Long signature to convert: ");
                String response = input.readLine();
                
                if(response.equalsIgnoreCase("done"))
                {
                    break;
                }
                                
                String sig = response;
                System.out.println("short sig is: " + toShortSignature(sig));
            }
            
            System.out.print("Loading class names...");
            ClassHelpInfo[] infos = getClassHelpInfos();
            System.out.println("done");
            System.out.println("Class names:");
            for(int ndx = 0; ndx < infos.length; ndx++)
            {
                System.out.println("\t" + infos[ndx].getClassName());
            }
            
            while(true)
            {
                System.out.print("Class name: ");
                String response = input.readLine();
                
                if(response.equalsIgnoreCase("done"))
                {
                    break;
                }
                
                String className = response;
                
                ClassHelpInfo info = getClassHelpInfo(className);
                MethodHelpInfo[] methodInfos = info.getMethodHelpInfos();
                System.out.println("Methods in " + className + ":");
                for(int ndx = 0; ndx < methodInfos.length; ndx++)
                {
                    System.out.println("\t" + ndx + ": " + methodInfos[ndx].getSignatureText());
                }
                
                while(true)
                {
                    System.out.print("Enter method index: ");
                    response = input.readLine();
                    
                    if(response.equalsIgnoreCase("done"))
                    {
                        break;
                    }
                    
                    // A non-number or an index out of range throws, and the catch below ends the
                    // whole session.
                    int ndx = Integer.parseInt(response);
                    
                    System.out.println("Insert text: " + methodInfos[ndx].getInsertText() + "\n"
                                       + "List text: " + methodInfos[ndx].getListText() + "\n"
                                       + "Signature text: " + methodInfos[ndx].getSignatureText() + "\n"
                                       + "Help URL text: " + methodInfos[ndx].getHelpURLText());
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }        
    }
}
