/*
 * Static helpers for deployment code that share no state: they parse descriptor XML from a file or
 * a stream into JDOM documents, resolving entities through DTDCatalog. Other helpers pull child
 * text or child elements out of JDOM elements into arrays, lists or maps, record EJB reference
 * pairs in AgMetaData, and copy a file. Parse failures and a missing copy source are reported with
 * messages built from DeployResources ids.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.xml.DTDCatalog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DeployUtil
{
    /**
     * Returns null, not an exception, when the file is null or does not exist. A JDOMException or
     * an IOException from the build call is wrapped.
     */
    public static Document parseXMLFile(File f, boolean validate) throws AgoDeploymentException
	{
		Document doc = null;
		if( f != null && f.exists() )
		{
			try
			{
				// The validate flag turns on DTD validation, and the resolver is set before build,
				// so DTD lookups go through the catalog.
				SAXBuilder builder = new SAXBuilder(validate);
				builder.setEntityResolver(new DTDCatalog());
				doc = builder.build(f);
			}
			catch( JDOMException | IOException ex )
			{
				// The message takes the file name and the parser's error text as its two
				// arguments.
				throw new AgoDeploymentException( DeployResources.getIC().buildMessage(DeployResources.ERROR_PARSING_XML, 
						f.getName(), ex.getMessage()) );
			}
		}

		return doc;
	}

	public static Document parseXMLStream(InputStream is, boolean validate) throws  AgoDeploymentException
	{
		Document doc = null;
		// A null stream gives a null document rather than an exception, as a null or missing file
		// does in parseXMLFile.
		if( is == null)
		{
			return doc;
		}

		try
		{
			SAXBuilder builder = new SAXBuilder(validate);
			builder.setEntityResolver(new DTDCatalog());
			doc = builder.build(is);
		}
		catch( JDOMException | IOException ex )
		{
			// No file name is known here, so the error text fills the first message argument and
			// the second is null.
			throw new AgoDeploymentException( DeployResources.getIC().buildMessage(DeployResources.ERROR_PARSING_XML, 
					ex.getMessage(), null) );
		}

		return doc;
	}

	/**
	 * A null or empty list gives null, not an empty array. Otherwise there is one slot per list
	 * item in order, and a slot is null when that element has no child with the given name; any
	 * item that is not an Element throws ClassCastException.
	 */
	public static String[] getElementListChildrenTextAsStringArray(java.util.List list, String name)
	{
		if( list == null || list.size() == 0 )
		{
			return null;
		}

		String retVal[] = new String[list.size()];
		int index = 0;
		Iterator itr = list.iterator();
		while( itr.hasNext() )
		{
			Element el = (Element)itr.next();
			retVal[index++] = el.getChildText(name);
		}
		return retVal;
	}

	public static String[] getElementChildrenTextAsStringArray(Element el, String name)
	{
		if( el == null )
		{
			return null;
		}
		List children = null;
		// A null name takes all children. Unlike the list helpers, no children gives an empty
		// array here, and each text is trimmed.
		if( name != null )
		{
			children = el.getChildren(name);
		}
		else
		{
			children = el.getChildren();
		}
		String retVal[] = new String[children.size()];
		int index = 0;
		Iterator itr = children.iterator();
		while( itr.hasNext() )
		{
			Element subEl = (Element)itr.next();
			retVal[index++] = subEl.getTextTrim();
		}
		return retVal;
	}

	public static String[] getElementListTextAsStringArray(java.util.List list)
	{
		if( list == null || list.size() == 0 )
		{
			return null;
		}
		String retVal[] = new String[list.size()];
		int index = 0;
		Iterator itr = list.iterator();
		while( itr.hasNext() )
		{
			Element el = (Element)itr.next();
			// Text is taken untrimmed, so surrounding whitespace from the XML is kept.
			retVal[index++] = el.getText();
		}
		return retVal;
	}

	public static java.util.List getElementChildrenAsList(Element el, String name)
	{
		java.util.List list = null;
		if( el == null )
		{
			// A null element gives a new empty list, so callers can iterate without a null check.
			list = new ArrayList();
			return list;
		}
		if( name == null )
		{
			list = el.getChildren();
		}
		else
		{
			list = el.getChildren(name);
		}
		return list;
	}

	public static String[] stringArrayFromList(java.util.List list)
	{
		if( list == null )
		{
			return null;
		}
		// The ArrayList path uses toArray, where a non-String item throws ArrayStoreException; the
		// loop below throws ClassCastException instead.
		if( list instanceof ArrayList )
		{
			return (String[])list.toArray( new String[list.size()] );
		}

		Iterator itr = list.iterator();
		String[] array = new String[list.size()];
		int index = 0;
		while( itr.hasNext() )
		{
			array[index++] = (String)itr.next();
		}
		return array;
	}

	/**
	 * For example, two entry children holding name a with value 1 and name b with value 2, with
	 * typeProp entry, nameProp name and valProp value, give {a=1, b=2}. With a null valProp the
	 * values are the entry elements themselves. A repeated name keeps the last value, and a
	 * missing name child becomes a null key.
	 */
	public static HashMap getMap(Element element, String typeProp, String nameProp, String valProp)
	{
		if( null == element )
		{
			return null;
		}

		HashMap map = new HashMap();
		Iterator itr = element.getChildren(typeProp).iterator();
		while( itr.hasNext() )
		{
			Element el = (Element)itr.next();
			String name = el.getChildText(nameProp);
			Object value;
			if( valProp != null )
			{
				value = el.getChildText(valProp);
			}
			else
			{
				value = el;
			}
			map.put(name, value);
		}
		return map;
	}

	public static void addEJBRefs(Map ejbRefs, AgMetaData meta)
	{
		// A null or empty map returns before meta is touched. Otherwise each entry adds one child
		// with Name from the key and EJBLink from the value, and both must be Strings.
		if( ejbRefs == null || ejbRefs.size() == 0)
		{
			return;
		}

		AgMetaData refListMeta = meta.getTypedMetaData("EJBRefs", true );
		for(Iterator itr = ejbRefs.entrySet().iterator(); itr.hasNext(); )
		{
			AgMetaData ejbRefRunMeta = refListMeta.addChild();
			Map.Entry entry = (Map.Entry)itr.next();
			ejbRefRunMeta.setValue("Name", (String)entry.getKey());
			ejbRefRunMeta.setValue("EJBLink", (String)entry.getValue());
		}
	}

	public static void copyFile(File source, File destination) throws IOException
	{
		if( source == null || destination == null )
		{
			throw new IllegalArgumentException();
		}
		if( !source.exists() )
		{
			throw new IOException( DeployResources.getIC().buildMessage(
					DeployResources.SOURCE_FILE_DOES_NOT_EXIST, source.getName(), null) );
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(source);
			fos = new FileOutputStream(destination);
			// Copies in 1024-byte chunks; FileOutputStream creates the destination or overwrites
			// it.
			int bufSize = 1024;
			byte [] buf = new byte[bufSize];
			int count = 0;
			// read returns -1 only at end of stream and may fill less than the buffer, so only
			// count bytes are written each time.
			while( ( count = fis.read(buf) ) != -1 )
			{
				fos.write(buf, 0, count);
			}
		}
		finally
		{
			if( fis != null )
			{
				fis.close();
			}
			if( fos != null )
			{
				fos.close();
			}
		}
	}
}
