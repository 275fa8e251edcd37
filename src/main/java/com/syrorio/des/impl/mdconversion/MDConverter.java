package com.syrorio.des.impl.mdconversion;

import com.syrorio.des.impl.desutil.MessageHandler;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Provides facilities for converting old versions of MetaData<br><br>
 *
 * The various "upgrade()" methods provide a means to instantiate the version-specific
 * meta data upgrade converters (which must be derived from PvMDConverter) and allows
 * the upgrade messages to be sent to the caller of the method through a MessageHandler.
 */
public class MDConverter {

	/**
	 * meta data is for a Form
	 */
	public static final int FORM  = 1;

	/**
	 * meta data is for a View
	 */
	public static final int VIEW  = 2;

	/**
	 * meta data is for an Agent
	 */
	public static final int AGENT = 3;

	/**
	 * meta data is for a Page-directive
	 */
	public static final int PAGEDIR = 4;

	/**
	 * meta data is for a Jar-file
	 */
	public static final int JARDIR = 5;

//============================================================================
//  Public Methods
//============================================================================

    /**
     * Upgrades the given AgMetaData. The rules are defined in the
     * version-specific converter that must be derived from PvMDConverter.<br>
     * <br>
     * The name of the class converter must be provided since it is version specific.
     *
     * @param    metaData    AgMetaData being upgraded
     * @param    converterClass  name of class to use for upgrading
     * @param	 args	version specific arguments
     * @param    msgHandler  handler used to send messages to caller
     * @return   true if any changes were made to the model object
     */
    public static boolean upgrade(AgMetaData metaData, String converterClass, Object[] args, MessageHandler msgHandler)
        throws AgoException {

    	// The handler is passed through as is; only the stream and writer overloads wrap their
    	// target.
    	return executeUpgrade( metaData, converterClass, args, msgHandler );
    }



    /**
     * Upgrades the given AgMetaData. The rules are defined in the
     * version-specific converter that must be derived from PvMDConverter.<br>
     * <br>
     * The name of the class converter must be provided since it is version specific.
     *
     * @param    metaData    AgMetaData being upgraded
     * @param    converterClass  name of class to use for upgrading
     * @param	 args	version specific arguments
     * @param    out         output to which to send messages
     * @return   true if any changes were made to the model object
     */
    public static boolean upgrade(AgMetaData metaData, String converterClass, Object[] args, OutputStream out)
        throws AgoException {

        PrintWriter pw = null;

		// A null stream leaves pw null, and the MessageHandler is then built with a null writer.
		if ( out != null )
			pw = new PrintWriter(out, true);

    	return executeUpgrade( metaData, converterClass, args, pw );
    }



    /**
     * Upgrades the given AgMetaData. The rules are defined in the
     * version-specific converter that must be derived from PvMDConverter.<br>
     * <br>
     * The name of the class converter must be provided since it is version specific.
     *
     * @param    metaData    AgMetaData being upgraded
     * @param    converterClass  name of class to use for upgrading
     * @param	 args	version specific arguments
     * @param    writer      writer to which to send messages
     * @return   true if any changes were made to the model object
     */
    public static boolean upgrade(AgMetaData metaData, String converterClass, Object[] args, Writer writer)
        throws AgoException {

        PrintWriter pw = null;

		// An existing PrintWriter is reused as is, so its own autoflush setting applies; any other
		// Writer is wrapped with autoflush on.
		if ( writer instanceof PrintWriter )
			pw = (PrintWriter)writer;
		else if ( writer != null )
			pw = new PrintWriter(writer, true);

	    return executeUpgrade( metaData, converterClass, args, pw );
    }

//============================================================================
//  Private Methods
//============================================================================

    /**
     * 	Executes the upgrading of the meta data from one version to the next.
     *
     * @param    metaData    AgMetaData being upgraded
     * @param    converterClass  name of class to use for upgrading
     * @param	 args	version specific arguments
     * @param    out         writer to which to send messages
     * @return   true if any changes were made to the model object
     */
    private static boolean executeUpgrade(AgMetaData metaData, String converterClass, Object[] args, PrintWriter out )
        throws AgoException
    {
        // Every overload ends here, so all messages reach the converter through a MessageHandler,
        // even when the caller passed only a stream or writer.
        return executeUpgrade(metaData, converterClass, args, new MessageHandler(out, null));
    }



    /**
     * 	Executes the upgrading of the meta data from one version to the next.
     *
     * @param    metaData    AgMetaData being upgraded
     * @param    converterClass  name of class to use for upgrading
     * @param	 args	version specific arguments
     * @param    handler     handler to which to send messages
     * @return   true if any changes were made to the model object
     */
    private static boolean executeUpgrade(AgMetaData metaData, String converterClass, Object[] args, MessageHandler handler )
        throws AgoException
    {
        try {
	        // get the upgrade converter object whose classname is provided
	        Class converter = Class.forName(converterClass);
	        // The class needs a public no-argument constructor and must extend PvMDConverter;
	        // otherwise the reflection or the cast fails and is reported below as an unrecoverable
	        // exception.
	        PvMDConverter conv = (PvMDConverter)converter.newInstance();
	        // The handler must be set before upgrade runs, because PvMDConverter.upgrade calls
	        // flush on it without a null check.
	        conv.setMessageHandler(handler);

        	// do the upgrade by changing the metadata
	        return conv.upgrade(metaData, args);
		}
		catch (AgoException ae) {
			// AgoException is rethrown unchanged so that a converter's own errors are not hidden
			// inside the generic wrapper below.
			throw ae;
		}
		catch (Exception e) {
			// Every other failure, including a missing class, a failed cast or a runtime error
			// inside the converter, is wrapped with the converter class name.
			throw new AgoUnrecoverableSystemException(e, "Exception invoking converter "+converterClass);
		}
	}

//============================================================================
//  UTILITY METHODS
//============================================================================

    /**
     * Replace a string with another string, replacing each occurrence from left to right.
	 *
     * @param  	s Original string in which to search/replace
     * @param  	orig String to search for
     * @param  	rep String to use for replacement
     * @returns  String with all occurrences of 'orig' replaced by 'rep'
     */
    public static final String replace(String s, String orig, String rep)
    {
		// An empty orig makes indexOf return 0 forever, so the loop never ends; orig must not be
		// empty.
		int l = orig.length();
		int i = 0;
		// The search resumes just after the inserted text, so text inserted by rep is not
		// searched again; for example, replacing "a" with "aa" in "a" gives "aa".
		while ((i = s.indexOf(orig, i)) != -1) {
			s = s.substring(0, i) + rep + s.substring(i+l);
			i += rep.length();
		}
		return s;
    }

    /**
     * Replace a Java identifier with another Java identifier.
     * This routine is different from the simple "replace" routine in that
     * it tracks the location of the "original string" in the string being
     * searched.  It determines if the original string that is found is a
     * Java identifier.  If the original string is found and it is an identifier,
     * then the replace string is put in its place.
     *
     * @param  	s Original string in which to search/replace
     * @param  	orig String to search for
     * @param  	rep String to use for replacement
     * @returns  String with all identifier occurrences of 'orig' replaced by 'rep'
     */
    public static final String replaceJavaIdentifier(String s, String orig, String rep)
	{
		int i = -1;
		int len = orig.length();

		// The search resumes after the last match instead of from the start, so text inserted by
		// rep is not searched again. For example, replacing "x" with "xx" in "x y" gives "xx y".
		while ((i = s.indexOf(orig, i+1)) != -1)
		{
			// Check the characters before and after the match so that
			// only a whole identifier is replaced.
			boolean pOK = true;

			// The character before the match is tested with isJavaIdentifierPart, so a
			// preceding digit blocks the match. For example, "x1foo" does not match "foo".
			if (i > 0)
				pOK = !Character.isJavaIdentifierPart(s.charAt(i-1));

			boolean nOK = true;

			// A match at the very end of the string has no following character, so it counts as a
			// boundary.
			if (i + len < s.length())
				nOK = !Character.isJavaIdentifierPart(s.charAt(i + len));

			// If pre and post allow safe to use this occurance
			if (pOK && nOK){
				s = s.substring(0, i) + rep + s.substring(i+len);

				// i now points at the last character of the inserted text; the next indexOf starts
				// one past it, which is just after rep.
				i += rep.length();
			}
		}
		return s;
    }
}
