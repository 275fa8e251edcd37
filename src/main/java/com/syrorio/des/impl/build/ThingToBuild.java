/*
 * Holds one build target, either a RecursiveMDStore with a caller-given type or a URL whose type
 * DesURLHelper.getType derives.
 */
package com.syrorio.des.impl.build;

import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.rts.rtsutil.RecursiveMDStore;

import java.net.URL;

class ThingToBuild
{
	RecursiveMDStore ds;
	URL item;
	int type;
	ThingToBuild(RecursiveMDStore aDS, int aType)
	{
		ds = aDS;
		type = aType;
	}
	ThingToBuild(URL anItem)
	{
		item = anItem;
		type = DesURLHelper.getType(anItem);
	}
}
