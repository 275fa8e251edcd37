/*
 * Wraps a metadata tree parsed from a stream and exposes it as a property bag, with every
 * property, name and child accessor delegating to the root metadata node. The static init method
 * builds an instance: it parses the stream, stores the root, then scans the root's direct
 * children. A DATASET child becomes an AmbryDataSet property and an HtmlTemplate child's Value
 * becomes a string property.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiPropertyBag;
import com.syrorio.rt.util.MetaDataParser;

import java.io.InputStream;
import java.util.Enumeration;

public class AmbryPresentation implements AgiPropertyBag
{
	private AgMetaData m_metaData;
	
	/**
	 * Leaves the metadata unset, so any accessor called before init assigns it throws
	 * NullPointerException.
	 */
	public AmbryPresentation()
	{
		m_metaData = null;
	}
	
	/**
	 * The cast assumes the DataSet property was stored by init as an AmbryDataSet.
	 */
	public synchronized AmbryDataSet getDataSet()
	{
		return (AmbryDataSet) getProperty("DataSet");
	}
	
    public boolean setProperty(String prop, Object val)
    {
        return m_metaData.setProperty(prop, val);
    }

    public Object getProperty(String prop)
    {
        return m_metaData.getProperty(prop);
    }

    public String[] getStringArrayValue(String prop)
    {
        return m_metaData.getStringArrayValue(prop);
    }

    public int[] getIntArrayValue(String prop)
    {
        return m_metaData.getIntArrayValue(prop);
    }

    public String getName()
    {
        return m_metaData.getStringValue("Name");
    }

    public AgMetaData getMetaData()
    {
        return m_metaData;
    }

	public Enumeration subPresentations() 
	{
		return new SubPresentationEnumeration(this);
	}

	/**
	 * Return first subelement
	 */
	protected AgMetaData getFirstChild()
	{
		return m_metaData.getFirstChild();
	}
	
	/**
	 * This method initializes this class from the input Stream and returns
	 * a AmbryPresentation object.
	 */
	public static AmbryPresentation init(AmbryWebbase webbase, InputStream iStr) throws AmbryException
	{
		AmbryPresentation pre = new AmbryPresentation();
		AgMetaData thisMeta = null;
		
		// No exceptions, so bad records returns null
		thisMeta = MetaDataParser.fromStreamNE(iStr, null);
		
		if (thisMeta == null)
			throw new AmbryException(null, AmbryRsrc.getIC(), AmbryRsrc.AmbryPresentationBadMetadata, null, null);
	
		pre.m_metaData = thisMeta;

		// Only direct children of the root are examined, in sibling order, and children of any
		// other type are ignored.
		for (AgMetaData candNode = thisMeta.getFirstChild(); candNode != null; 
  			 candNode = candNode.getNextMetaData())
		{
			String nodeType = candNode.getType();

			if (nodeType != null && nodeType.equals("DATASET"))
			{
				AmbryDataSet dataSet = new AmbryDataSet(webbase, candNode);
				pre.setProperty("DataSet", dataSet);
			}
			else if (nodeType != null && nodeType.equals("HtmlTemplate"))
			{
				String text = candNode.getStringValue("Value");
				// A template node without a Value leaves the HtmlTemplate property unset.
				if (null != text) 
				{ 
					pre.setProperty("HtmlTemplate", text);
				}
			}
		} 
	
		return pre;
	}

}
