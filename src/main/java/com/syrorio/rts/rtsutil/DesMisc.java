package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Enumeration;

/**
 * Handling of the design information in the metadata of design objects (forms, views, pages,
 * application objects): the source of their event handlers (the "CODE" subtrees) and the
 * debugger's breakpoints. Published copies of objects may have it removed; such a copy is
 * marked with the Boolean property "DesignInfoStripped" and cannot be rebuilt from its source.
 */
public class DesMisc
{
	/** The type of the subtree that holds the event handler code of a design object. */
	public static final String CODE_TYPE = "CODE";

	/** The mark of metadata whose design information was removed. */
	public static final String STRIPPED = "DesignInfoStripped";

	/**
	 * Removes the design information from meta and all its descendants: the breakpoints and,
	 * unless keepCode, the CODE subtrees (then meta is marked as stripped).
	 */
	public static void stripDesignInfo(AgMetaData meta, boolean keepCode)
	{
		for (Enumeration e = meta.depthFirstElements(); e.hasMoreElements(); )
		{
			AgMetaData m = (AgMetaData)e.nextElement();
			// Breakpoints are removed from every node, meta included, even when keepCode is true.
			m.deleteProperty("Breakpoints");
			// meta itself is never removed, even if it is a CODE node.
			if (!keepCode && m != meta && CODE_TYPE.equals(m.getType()))
				m.remove();
		}
		if (!keepCode)
			meta.setValue(STRIPPED, true);
	}

	/**
	 * Checks that meta still holds its design information, so the object can be built from
	 * it. A run-only object (Boolean property "RunOnly", e.g. an imported class) has none.
	 *
	 * @param typeName the kind of the object, for the message.
	 * @exception AgoException when the design information was removed or never kept.
	 */
	public static void checkDesignInfo(AgMetaData meta, String typeName) throws AgoException
	{
		// A missing property reads as false. STRIPPED is checked first, so a stripped run-only
		// object reports STRIPPED. The message looks like: Form "Main": DesignInfoStripped.
		String mark = meta.getBooleanValue(STRIPPED, false) ? STRIPPED : meta.getBooleanValue("RunOnly", false) ? "RunOnly" : null;
		if (mark != null)
			throw new AgoException(typeName + " \"" + meta.getStringValue("Name", "") + "\": " + mark);
	}
}
