package com.syrorio.rt.util;

/**
 * Finds the descriptions of data sets (nodes of type "DataSet", by their "Name") in meta data.
 */
public class DataSetMDHelper
{
	public static final String METATYPE_DATASET = "DataSet";

	/** The data set named 'name' below 'meta' (among its children, or its descendants with recurse). */
	public static AgMetaData findDataSetDesc(AgMetaData meta, String name, boolean recurse)
	{
		// Matches nodes of type "DataSet" whose "Name" equals name; recurse also searches below
		// the children.
		return meta.findChild(METATYPE_DATASET, "Name", name, recurse);
	}
}
