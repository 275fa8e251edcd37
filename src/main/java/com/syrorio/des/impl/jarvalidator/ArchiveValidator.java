package com.syrorio.des.impl.jarvalidator;

import com.syrorio.des.impl.ejbvalidator.PvErrorMgr;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.File;
import java.util.Enumeration;

/**
 * Validates EJB/EAR jar files
 */

public abstract class ArchiveValidator {
	/**
	 * Passing this as a limit to validate lets PvErrorMgr apply its default cap for that error
	 * level.
	 */
	public static final int ERROR_MAX_USE_DEFAULT = -1;
	/**
	 * Passing this as a limit to validate asks for no cap at all for that error level.
	 */
	public static final int ERROR_MAX_UNLIMITED = -2;

	/**
	 *  Defaults to the IC of the Resources class.
	 */
	protected AgoRsrcMgr m_ic =  Resources.getIC();
	protected AgiMessageDisplay m_display;
	public PvErrorMgr m_errMgr;

	public ArchiveValidator() {
	}

	public ArchiveValidator(AgiMessageDisplay disp) {
		m_display=disp;
	}


	/**
	 * Method to validate the jar file;
	 * @param nMaxCatastrophicErrors Max number of Catastrophic errors found in
	 *        the jar file
	 * @param nMaxFatalErrors Max number of Fatal errors found in the jar file
	 * @param nMaxNonFatalErrors Max number of nonFatal errors found in the jar
	 *         file
	 * @param nMaxWarnings Max number of Warnings found in the jar file
	 * @return errors Enumeration of errors found in the jar file
	 */
	public Enumeration validate(File archiveFile, int nMaxCatastrophicErrors,
								int nMaxFatalErrors, int nMaxNonFatalErrors,
								int nMaxWarnings) throws Exception
	{
		// A new error manager is made on each call, so errors from an earlier archive never carry
		// over.
		m_errMgr = new PvErrorMgr(m_ic, nMaxCatastrophicErrors, nMaxFatalErrors,
								  nMaxNonFatalErrors, nMaxWarnings);
		validate(archiveFile);
		return m_errMgr.getErrors();
	}

	/**
	 * Subclasses report every problem through m_errMgr, which validate sets up before it calls
	 * them.
	 */
	abstract void validate(File archiveFile) throws Exception;

	protected AgMetaData skipNodesByName(AgMetaData mdNode, String nodeName) {
		// Steps past a run of adjacent siblings of the given type and returns the first different
		// sibling, or null at the end of the list.
		for (; mdNode != null && mdNode.getType().equals(nodeName);
			 mdNode = mdNode.getNextMetaData());
		return mdNode;
	}

	protected static Object getNodeValue(AgMetaData md)
	{
	    return md.getProperty("AgXMLValue");
	}

	protected static String getNodeValueString(AgMetaData md)
	{
	    Object obj = md.getProperty("AgXMLValue");
	    // Non-string values such as nested structures give null here, unlike getNodeValue.
	    if (obj instanceof String)
	        return (String) obj;
	    return null;
	}

	protected boolean checkForPositiveInteger(Object val)
	{
		Integer intVal = AgConvert.toInteger(val);
		// Zero passes as well, so this really checks for a non-negative integer; a value that does
		// not convert fails.
		return (intVal != null && intVal.intValue() >= 0);
	}

	// true if the node exists and is of the given type

	protected static boolean matchNode(AgMetaData mdNode, String nodeName) {
		// A null node never matches, so callers may pass the result of a lookup without checking
		// it.
		return ( (mdNode != null) &&
				 mdNode.getType().equals(nodeName) );
	}

	// ===== Error levels ========================================
	protected static final int ED_LEVEL_WARNING = 0x01;
	protected static final int ED_LEVEL_NON_FATAL = 0x02;
	protected static final int ED_LEVEL_FATAL = 0x04;
	protected static final int ED_LEVEL_CATASTROPHIC = 0x08;
}
