/*
 * Runs one server tool, named by the second argument: "shutdown" or "isrunning". go connects to
 * the server and gets its admin object. For "shutdown" it passes the "d" and "r" switches on to
 * the admin object, and it closes the session afterwards when "d" is set. For "isrunning" it
 * prints whether the server is alive and returns 0 if it is or 1 if it is not. Any other tool name
 * raises a usage error that includes that name.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.shr.aghttp.AgoHttpURLConnection;

import java.io.PrintStream;
import java.net.URL;

class PvServerTools extends AgoProcessor {

	public PvServerTools() {
		super();
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments() {
			
		// Position 0 is the server and position 1 is the tool name; go reads "d" and "r", and only
		// the shutdown path uses them.
		AgoArgument[] args = new AgoArgument[] {
			new AgoArgument (0, 
					7),
			new AgoArgument (1,
					1),
			new AgoArgument ("d"),
			new AgoArgument ("r"),
			new AgoArgument ("?")
		};
		
		return args;
	}

	public int go (AgoArgument[] args) throws Exception {
		
		AgrServerSession sess = null;
		super.setArguments (args);
		
		String server = (String) getArgumentData(0);
		
		if (server == null) {
			throw new AgoUsageException (m_ic.getString (Resources.ERR_NO_SERVER));
		}
	
		String state = (String) getArgumentData(1);

		if(state == null)
			throw new AgoUsageException(m_ic.getString (Resources.ERR_NO_TOOL) );

		m_deactivate = hasSwitch ("d");
		m_restart = hasSwitch ("r");
		
		// A connect failure is rethrown unless the tool is "isrunning" and the user cancelled; in
		// that case sess stays null and the code goes on.
		try {
			URL serverURL = new URL (server);
			sess = AgRuntime.connect(serverURL);
		}
		//Don't re-throw a user cancellation during the "isrunning" test.
		catch (Exception e) {
			if (!(state.equals("isrunning") && AgoHttpURLConnection.userCancelled(e)))
				throw e;
		}
		// The admin lookup still runs after a cancelled connect that was swallowed.
		AgiAdmServer server_obj =  AgAdmin.getServer(server); 
		
		// When the admin object is null, a "shutdown" request skips this branch and ends in the
		// unknown-tool usage error.
		if (state.equals("shutdown") && server_obj != null) {
			 
			server_obj.shutdown(m_deactivate, m_restart, (String[][]) null);	
			
			// The session is closed only when the "d" switch was given.
			if (m_deactivate)
				sess.close();
			
			return 0;
		}
		else if (state.equals("isrunning")) {
			try
			{ 
				// Any exception from isAlive is swallowed here, so every failure reports the
				// server as down and returns 1.
				if ((server_obj != null) && (server_obj.isAlive(true))) {
				
					System.out.println("Server " + server + " is running");
					return 0;
				}
			} catch (Exception ex) {}
			
			System.out.println("Server " + server + " is down");
			
			return 1;
		}
		else {
			// The usage error names the tool string that was rejected.
			throw new AgoUsageException (m_ic.buildMessage (Resources.ERR_UNKNOWN_TOOL, state, null));
		}
	}
	
	public void printUsage (PrintStream out) {
		
		out.println(m_ic.buildMessage (Resources.SERVER_TOOLS_USAGE,
									 "ServerState",
									 null));
	}

	public String getCommandDescription() {
    	
    	return (m_ic.getString (Resources.SERVER_TOOLS_DESCRIPTION));	
	}

	private AgoRsrcMgr m_ic = Resources.getIC();
	/**
	 * The two switches are stored in fields by go and used only on the shutdown path.
	 */
	private boolean m_deactivate;
	private boolean m_restart;
}
