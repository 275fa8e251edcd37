/*
 * Rebuilds an existing JAR in a database. go checks that three non-empty arguments were given and
 * builds the server and database URLs. JarHelper confirms that the JAR exists, and the JAR's
 * metadata and content type are then read from its metadata location. Imported JARs are refused.
 * DeplHelper then brings the JAR's used-JAR references up to date before JarHelper is asked to
 * create the JAR. go sets m_status and m_warnings, and getStatus and getWarnings expose them
 * afterwards, so those values reflect the most recent run of go.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.deploy.DeplHelper;
import com.syrorio.des.impl.misc.JarHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.mime.MimeType;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

class PvRebuildJar extends AgoProcessor {
	/****************************************************************************
	 * CONSTRUCTOR.
	 ****************************************************************************/
	public PvRebuildJar() {
		super();
	}

	/****************************************************************************
	 * getArguments()
	 ****************************************************************************/

	public AgoArgument[] getArguments() {
		// Position 0 is the server, 1 is the database name and 2 is the JAR name.
		AgoArgument[] args = {
			new AgoArgument(0, AgoArgument.TYPE_SERVER),
			new AgoArgument(1, AgoArgument.TYPE_STRING),
			new AgoArgument(2, AgoArgument.TYPE_STRING),
			new AgoArgument("?")
		};

		return args;
	}

	/**
	 * One resource manager is used for all usage, error and status messages of this command.
	 */
	private AgoRsrcMgr m_ic = Resources.getIC();
	

	/****************************************************************************
	 * go()
	 ****************************************************************************/
	public int go(AgoArgument[] args) throws Exception {

		super.setArguments (args);

		String server 	= (String)getArgumentData(0);
		String database = (String)getArgumentData(1);
		String jarName 	= (String)getArgumentData(2);
		
		// If any of the three arguments fails the emptiness check, a usage error is raised before
		// any URL is built.
		if (StringMisc.isEmpty(server) || StringMisc.isEmpty(database)
				|| StringMisc.isEmpty(jarName))
			throw new AgoUsageException(m_ic.getString(Resources.ERR_REBUILD_JAR_ARGS));	
		
		URL serverURL = new URL(server);
		// The database name gets a trailing slash and is resolved against the server URL.
		URL databaseURL = AgoURLHelper.buildUrlWithRelative(serverURL,database + "/");
		
		// JarHelper receives the command's display, so its status output goes to the same place as
		// this command's output.
		JarHelper jarHelper = new JarHelper (serverURL, databaseURL, m_display);
		
		// Does the JAR exist?
		if (!jarHelper.doesJarExist(jarName)) {
			throw new AgoException (null, m_ic, Resources.ERR_REBUILD_JAR_NONEXISTENT, jarName,null);
		}
		
		// The metadata location is computed from the database name string, not from databaseURL.
		URL jarMetaURL = JarHelper.getJarMetaLocation (serverURL, database, jarName);
		// Element 0 of the result is used as the JAR metadata and element 2 as its content type;
		// element 1 is not used here.
		Object[] result = MetaDataParser.fromURLWithInfo (jarMetaURL, null, null);
		AgMetaData jarMeta = (AgMetaData)result[0];
		String contentType = (String)result[2];
		// The exact MIME type is derived so it can be compared against the imported-JAR type
		// below; imported JARs cannot be rebuilt.
		String exactType = MimeType.getExactType(contentType);
		
		// error if imported JAR
		if ("application/x-silver-imported-jar".equals(exactType)) {
			throw new AgoException (null, m_ic, Resources.ERR_REBUILD_JAR_IMPORTED, jarName,null);
		}
		
		// Failure until the JAR has been built
		m_status = -1;
			
		
		// Runtime metadata is derived from jarMeta first, and both metadata objects then pass
		// through convertUsesJars and updateUsesJars before the build.
		AgMetaData jarRuntimeMeta = DeplHelper.getRuntimeMetaData (jarMeta);
		DeplHelper.convertUsesJars (jarMeta, jarRuntimeMeta);
		
		DeplHelper.updateUsesJars(jarMeta, jarRuntimeMeta, null, databaseURL,
				  null, null);
		
		// When createJAR returns false, m_status stays -1 and no success message is shown.
		if (jarHelper.createJAR(jarName, jarMeta, false, contentType)) {
			String msg = Resources.getIC().buildMessage(Resources.STR_JAR_REBUILD_SUCCESS, jarName, null);
				
			m_display.displayStatus(msg);
			m_status = 0;
		}
		 
		// Warnings are collected whether or not the build succeeded; an exception thrown earlier
		// leaves m_warnings unchanged.
		m_warnings = jarHelper.getWarnings();
		
		return m_status;
	}
	/****************************************************************************
	 * printUsage()
	 ****************************************************************************/
	public void printUsage(PrintStream out) {
		out.println(m_ic.buildMessage (Resources.REBUILD_JAR_USAGE,
			"RebuildJAR",
			null));
	}

	/****************************************************************************
	 * getCommandDescription()
	 ****************************************************************************/
	public String getCommandDescription () {
		return m_ic.getString(Resources.REBUILD_JAR_DESCRIPTION);
	}

		/**
		 * m_warnings is null until a run of go reaches the warnings step.
		 */
		private Vector m_warnings;
		/**
		 * m_status defaults to 0, and it stays 0 if go throws before the status is set to -1.
		 */
		private int m_status;
		
		/**
		 * gets any warnings that occurred in processing
		 * @return Vector m_warnings
		 */
		public Vector getWarnings() {
			return m_warnings;
		}
		
		/**
		 * @return int m_status
		 */
		public int getStatus() {
			return m_status;
		}

}
