/*
 * Deletes a database from a server. go checks that a server and a database name were given and
 * connects to the server URL exactly as given. removeDatabase then builds the server/database/
 * URL, resolves it to a WebBase, and asks that WebBase's host to delete it. Zero is returned even
 * when no WebBase is found, so a database that does not exist is not reported as a failure.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.WebBase;

import java.io.PrintStream;
import java.net.URL;

class PvRemoveDatabase extends AgoProcessor {

public PvRemoveDatabase() {
	super();
}

public AgoArgument[] getArguments() {

	// Position 0 is the server and position 1 is the database name, as go reads them.
	AgoArgument[] args = new AgoArgument[] {
		
		new AgoArgument (0, 7),
  	    new AgoArgument (1, 1),
	    new AgoArgument("?")
		
	};

	return args;

}

public int go(AgoArgument[] args) throws Exception {
	
	super.setArguments(args);

	String server = (String)getArgumentData(0);
	if (server == null)
	throw new AgoUsageException (
        m_ic.getString(Resources.ERR_NO_SERVER));

	String database = (String)getArgumentData(1);
	if (database == null)
	throw new AgoUsageException (
			m_ic.getString(Resources.ERR_NO_DATABASE));
	    
	// Unlike the database URL built in removeDatabase, no trailing slash is added before
	// connecting.
	URL serverURL = new URL (server);
	AgRuntime.connect(serverURL);

	return removeDatabase(server,database);
} 

/**
 * Deletes the database from its host, if it exists.
 */
private int removeDatabase(String server, String database) throws Exception {

	URL webbaseURL = new URL(server+"/"+database+"/");
    
    // A null result means nothing is deleted.
    WebBase webbase = WebBase.fromURL(webbaseURL);

    if (webbase!=null)
    {
      Host host = webbase.getHost();

      // The deletion goes through the host that owns the WebBase, not through the WebBase itself.
      host.deleteWebbase(webbase);
    }

	return 0;
}

public void printUsage(PrintStream out) {
	out.println(m_ic.buildMessage (Resources.REMOVE_DATABASE_USAGE,
								 "RemoveDatabase",
								 null));
}
public String getCommandDescription() {
	return m_ic.getString(Resources.REMOVE_DATABASE_DESCRIPTION);
}
/**
 * The field initializer runs before the constructor body, so m_ic is set before any method uses
 * it.
 */
private AgoRsrcMgr m_ic = Resources.getIC();
}
