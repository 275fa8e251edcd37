/*
 * Enumerates the DATASET sub-nodes of a metadata tree, returning for each the AmbryDataSet object
 * kept in its /AmbryDataSet property.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.SubMetaDataEnumeration;

import java.util.Enumeration;

class SubDataSetEnumeration implements Enumeration {

    private SubMetaDataEnumeration m_enumeration;

    SubDataSetEnumeration(AgMetaData metaData) {

	m_enumeration = new SubMetaDataEnumeration(metaData, "DATASET");
    }

    public boolean hasMoreElements() {

	return m_enumeration.hasMoreElements();
    }

    public Object nextElement() {

	AgMetaData retNode = (AgMetaData) m_enumeration.nextElement();
	// A null node from the inner enumeration is passed on as null.
	if (retNode != null)
	    return (AmbryDataSet) retNode.getObjectValue("/AmbryDataSet");
	else
	    return null;
    }
}
