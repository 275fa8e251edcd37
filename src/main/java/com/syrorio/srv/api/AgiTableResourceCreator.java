/*
 * Creates table resources either from a name or, for version tables, from metadata, and returns
 * them as untyped Objects.
 */
package com.syrorio.srv.api;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.AmbryInternalException;

public interface AgiTableResourceCreator {

	public Object createTableResource(String resourceName)
		throws AmbryInternalException;

	public Object createVersionTableResource(AgMetaData metaData)
		throws AmbryInternalException;

}
