package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.SubMetaDataEnumeration;

/**
 * Enumerates the children of a metadata node that have the given type (ignoring case).
 */
public class MDEnumerator extends SubMetaDataEnumeration
{
	public MDEnumerator(AgMetaData parent, String type)
	{
		// All enumeration behaviour comes from SubMetaDataEnumeration. This class adds only its
		// name.
		super(parent, type);
	}
}
