package com.syrorio.des.impl.mdconversion;

import com.syrorio.des.impl.desutil.MessageHandler;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.DataSetMDHelper;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.MethodMDHelper;

import java.io.File;

/**
 * 	Utility class that is the basis for version-specific meta data converters.
 */
public abstract class PvMDConverter
{
//============================================================================
//  Members
//============================================================================

	/**
	 * the message handler for sending messages to the associated caller
	 */
	protected MessageHandler m_messageHandler;

    /**
     * This is reset on every upgrade call and set by flagAsChanged. It controls whether the
     * version stamp is updated.
     */
    private boolean m_changed;
    /**
     * This is read from the metadata at the start of upgrade and used only in messages.
     */
    private int     m_oldVersion;

	/**
	 * the arbitrary max number of attempts to try to create a temp file
	 */
    private static final int TEMP_FILE_CREATE_ATTEMPTS = 100;

//============================================================================
//  Constructors
//============================================================================

    /**
     * Constructs a PvMDConverter without specifying a message handler.
     * The message handler must be set via "setMessageHandler()" before upgrading.
     */
    public PvMDConverter() {
    }

    /**
     * Constructs a PvMDConverter with a message handler.
     * The MessageHandler is used to report messages from the upgrading process.
     */
    public PvMDConverter(MessageHandler msgHandler) {
    	// Subclasses made through MDConverter use the no-argument constructor instead and get the
    	// handler set afterwards.
    	setMessageHandler(msgHandler);
    }

//============================================================================
//  Instance Methods
//============================================================================

	/**
	 * Sets the MessageHandler to use.
	 */
	public void setMessageHandler(MessageHandler msgHandler)
	{
		m_messageHandler = msgHandler;
	}

	/**
	 * Gets the MessageHandler used by this converter.
	 */
	public MessageHandler getMessageHandler()
	{
		return m_messageHandler;
	}

	/**
	 * Upgrades the given AgMetaData to the current version from the old version whose value
	 * is provided in the meta data.
	 */
    protected boolean upgrade(AgMetaData md, Object[] args)
        throws AgoException
    {
        // get the old version from the incoming meta data
        m_oldVersion = MDHelper.getMetaDataVersion(md);

        // set flags used to determine if changes were actually made
        m_changed = false;

        // do the upgrade
        upgradeToCurrentVersion(md, m_oldVersion, args);

        // The version is stamped only when a subclass reported a change, so metadata that needs
        // nothing keeps its old version.
        if (m_changed) {
        	int version = getVersion();
            MDHelper.setMetaDataVersion(md, version);
        }

        // flush any pending messages
        m_messageHandler.flush();

        return m_changed;
    }

	/**
	 * Upgrades the given AgMetaData to the current version from the old version provided.
	 * Each subclass will perform this upgrading differently, of course.
	 */
    protected abstract void upgradeToCurrentVersion(AgMetaData md, int version, Object[] args)
        throws AgoException;

	/**
	 * Returns the current version of meta data as handled by the
	 * upgrade process of this particular subclass converter.
	 */
    protected abstract int getVersion();

	/**
	 *  Call this when the code changes - it sets the flag that indicates if the
	 *  model object has changed and prints an informative message to the out stream.
	 */
	protected void flagAsChanged() {
		// The version banner is shown once per upgrade, before the first change message.
		if (!m_changed) {
			m_messageHandler.displayMessage("Upgrading AgMetaData from version " +
				MDHelper.versionToString(m_oldVersion) +
				" to version: " +
				MDHelper.versionToString(getVersion())
			);
		}
		m_changed = true;
	}

	/**
	 *  Returns true if the model object has been changed during the upgrade.
	 */
	protected boolean wasChanged() {
		return m_changed;
	}

	/**
	 * Utility method to find the meta data for an event
	 *
	 * @param codemeta  Code meta data
	 * @param eventname The name of the event as expected by the user
	 * @return the event's metadata
	 */
    protected AgMetaData findEventMeta(AgMetaData codemeta, String eventname)
	{
        // find the event methods metadata
		return MethodMDHelper.findEvent((AgMetaData) codemeta.getParent(), eventname, true);
    }

	/**
	 * Utility method to find the meta data for a method
	 *
	 * @param codemeta    Code meta data
	 * @param methodname  The name of the method as expected by the user
	 * @return the method's metadata
	 */
    protected AgMetaData findMethodMeta(AgMetaData codemeta, String methodname)
	{
        // find the method's metadata
		return MethodMDHelper.findMethod((AgMetaData) codemeta.getParent(), methodname, true);
    }

	/**
	 * Utility to get the java code from a child of the event meta data
	 *
	 * @param  child the child of the event meta data
	 * @return the Java code as a string
	 */
	protected String getJavaCode(AgMetaData child) {
		// A null child, or a child with no Code value, yields null.
		String text = null;
		if (child != null)
	        text = child.getStringValue("Code", null);
		return text;
	}

	/**
	 * Utility method to modify Java code for an event
	 *
	 * @param eventmeta     The event's metadata
	 * @param classname     The name of the class in which the event, to be used in the message
	 * @param oldargname, If this is non-null, then it is searched for specifically in the
	 *                    current Java code. If it is found then the wrapping will take place.
     *                    If it is not found then this means that the code was changed already,
     *                    so no wrapping will occur.
	 * @param prefix			string to be put in front of old Java code
	 * @param suffix			string to be appended to the old java code
	 */
	protected boolean wrapEventJavaCode(AgMetaData eventmeta, String classname,
	                                 String controlname, String oldargname,
	                                 String prefix, String suffix, int version)
	{
		if (eventmeta == null)
			return false;

        // The code is taken from the first child of the event only.
        AgMetaData codetext = eventmeta.getFirstChild();
        String codeStr = getJavaCode(codetext);

    	if (codeStr != null) {
    		StringBuffer changedCode = new StringBuffer(codeStr);
    		// A null oldargname wraps the code unconditionally. A non-null one wraps only when it
    		// still appears, which keeps a second run from wrapping the code again.
    		if ((oldargname == null) || (codeStr.indexOf(oldargname) != -1)) {
        		// add prefix to the start of the java code
    			if (prefix != null)
    				changedCode.insert(0, prefix);

    			// add suffix to the end of the java code
    			if (suffix != null) {
    				// A newline is added only when the original code lacks one, so the suffix
    				// always starts on its own line.
    				if (!codeStr.endsWith("\n"))
    					changedCode.append("\n");
    				changedCode.append(suffix);
    			}

        		// save the new code
           		codetext.setValue("Code", changedCode.toString());
            	notifyCodeFix(classname, controlname, eventmeta.getStringValue("Name"), version);
    		}
    		// This returns true whenever code exists, even if nothing was wrapped. The return
    		// value therefore does not mean that a change was made.
    		return true;
    	}
    	return false;
	}

    /**
     * Utility method to send a message that code has been changed
     *
     * @param classname     name of the class being changed
     * @param controlname	name of the control whose code has changed (could be null)
     * @param eventname	    name of the event whose code has changed
     * @param version       version at which the code was changed
     */
    protected void notifyCodeFix(String classname, String controlname, String eventname, int version)
    {
    	// The change flag is set before the message, so the version banner comes out ahead of this
    	// message.
    	flagAsChanged();
    	// The order of the entries fills the placeholders of MSG_FIXED_CODE.
    	String[] args = {classname, controlname, eventname};
    	notify(MDConversionStrs.getIC(), MDConversionStrs.MSG_FIXED_CODE, args, version);
    }

    /**
     * Utility method to send a message to the caller after creating the message
     * from the resource manager, ID, and arguments.
     *
     * @param rmgr  the resource manager in which the message ID exists
     * @param msgID the message ID to use for the message
     * @param arg1  first message argument (could be null)
     * @param arg2  second message argument (could be null)
     * @param version    the version at which the actions are performed
     */
    public void notify(AgoRsrcMgr rmgr, int msgID, String arg1, String arg2, int version) {
    	// Every notify overload prefixes the message with the version text followed by a colon.
    	String msg = rmgr.buildMessage(msgID, arg1, arg2);
        m_messageHandler.displayMessage(MDHelper.versionToString(version) + ": " + msg);
    }

    /**
     * Utility method to send a message to the caller after creating the message
     * from the resource manager, ID, and arguments.
     *
     * @param rmgr  the resource manager in which the message ID exists
     * @param msgID the message ID to use for the message
     * @param args  array of arguments to use for the message
     * @param version    the version at which the actions are performed
     */
    public void notify(AgoRsrcMgr rmgr, int msgID, String[] args, int version) {
    	String msg = rmgr.buildMessage(msgID, args);
		m_messageHandler.displayMessage(MDHelper.versionToString(version) + ": " + msg);
    }

    /**
     * Utility method to send a message to the caller after creating the message
     * from the resource manager and ID.
     *
     * @param rmgr  the resource manager in which the message ID exists
     * @param msgID the message ID to use for the message
     * @param version    the version at which the actions are performed
     */
    public void notify(AgoRsrcMgr rmgr, int msgID, int version) {
    	String msg = rmgr.getString(msgID);
		m_messageHandler.displayMessage(MDHelper.versionToString(version) + ": " + msg);
    }

    /**
     * Utility method to send a message to the caller
     *
     * @param msg   the message to send.
     * @param version    the version at which the actions are performed
     */
    public void notify(String msg, int version) {
		m_messageHandler.displayMessage(MDHelper.versionToString(version) + ": " + msg);
    }

   /**
     * Utility method to change the name of an event -
     * sends a message to the caller indicating the change is made.
     *
     * @param eventmeta  event's metadata
     * @param classname     name of the class containing the event
     * @param controlname	name of the control whose event has changed (could be null)
     * @param neweventname  new name of the event
     * @param version       version at which the code was changed
     */
    protected boolean renameEvent(AgMetaData eventmeta, String classname, String controlname, String neweventname, int version)
    {
    	// A null eventmeta leaves the change flag alone and sends no message.
    	if (eventmeta != null) {
    		flagAsChanged();
            // The old name is read before the new one is set, so the message can report both
            // names.
            String oldeventname = eventmeta.getStringValue("Name");
    		eventmeta.setValue("Name", neweventname);

    		// The order of the entries fills the placeholders of MSG_RENAMED_CODE.
    		String[] args = {classname, controlname, oldeventname, neweventname};
    		notify(MDConversionStrs.getIC(), MDConversionStrs.MSG_RENAMED_CODE, args, version);
    		return true;
    	}
    	return false;
    }

	/**
	 * Utility method to add a child method
     *
	 * @param meta	Page or class meta data that is being changed
	 * @param childMethod	Meta data for the child method
	 */
	public static void addRootMethod(AgMetaData meta, AgMetaData childMethod) {
        // each method has AgMetaData added to the parent
		MethodMDHelper.addMethod(meta, childMethod);
	}

	/**
	 * Utility to get the DATASET meta data from an existing meta data object.
	 *
	 * @param meta  the meta data that has a child DATASET meta data
	 * @return DATASET meta data
	 */
	public static AgMetaData getDataSetMetaData(AgMetaData meta)
	{
		// This returns the first child whose type is DATASET.
		return meta.findChild("DATASET", null, null);
	}

	/**
	 * Utility to get the DATASETDESC meta data from an existing meta data object.
	 *
	 * @param meta  the meta data that has child DATASETDESC meta data with the given name
	 * @param name  the name of the dataset whose meta data is desired
	 * @return DATASETDESC meta data
	 */
	public static AgMetaData getDataSetDescMetaData(AgMetaData meta, String name)
	{
		return DataSetMDHelper.findDataSetDesc(meta, name, true);
	}

	/**
	 * Utility to get the code meta data from an existing meta data object.
	 * @param meta  the meta data that has a child CODE meta data
	 * @return CODE meta data
	 */
	public static AgMetaData getCodeMetaData(AgMetaData meta)
	{
		return meta.findChild("CODE", null, null);
	}

   /**
     * Utility method used when a file is being upgraded -
     * picks a not yet existing temporary file for use in the processing of the upgrade.
     * The name will be <origFileName>.<ext>.ndx
     *
     * @param origFileName  the original file to be handled
     * @param ext the extension of the temp file
     * @return the temporary file, or null if no free name was found
     */
	protected File createTempFile(String origFileName, String ext)
	{
		String  fileName;
		File 	destFile;
		// Suffixes are tried from 0 to 99. For example, "a.xml" with ext "tmp" tries "a.xml.tmp.0"
		// first.
		for (int ndx = 0; ndx < TEMP_FILE_CREATE_ATTEMPTS; ndx++) {
			fileName = origFileName + "." + ext + "." + ndx;
			destFile = new File(fileName);
			// Existence is only checked, not reserved. The file is not created here, so it may
			// appear before the caller uses it.
			if (!destFile.exists()) {
				return destFile;
			}
		}
		// This returns null when all 100 names already exist.
		return null;
	}
} // class PvMDConverter
