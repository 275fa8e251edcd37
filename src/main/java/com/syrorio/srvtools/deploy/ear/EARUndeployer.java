/*
 * Command-line processor that removes a deployed EAR from a server/database target. getArguments
 * declares the accepted arguments, and go reads them back after setArguments. go then builds the
 * target and undeploy info and drives AgoEARUndeployer through init and then undeploy, turning any
 * failure into -1.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;

import java.io.PrintStream;

class EARUndeployer extends AgoProcessor {
	
	private AgoRsrcMgr m_ic = EARResources.getIC();
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments() {
		// Positions 0 to 2 are the server, database and deployed EAR name read in go, and -f is a
		// plain switch that turns on forced undeployment.
		AgoArgument[] args = new AgoArgument[] { 
			new AgoArgument(0,AgoArgument.TYPE_SERVER),
			new AgoArgument(1,AgoArgument.TYPE_STRING),
			new AgoArgument(2,AgoArgument.TYPE_STRING),
			new AgoArgument("f"),
			new AgoArgument("v",AgoArgument.TYPE_INTEGER), // verbose level
			new AgoArgument("?")
		};
		return args;
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#printUsage(PrintStream)
	 */
	public void printUsage(PrintStream out) {
		out.println(m_ic.buildMessage(EARResources.USAGE_UNDEPLOY,"UndeployEAR",null));
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription() {
		return m_ic.getString(EARResources.EAR_UNDEPLOYER_DESCRIPTION);
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#go(AgoArgument[])
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception {
		
		// setArguments must run first, because every getArgumentData and hasSwitch call below
		// reads the arguments stored here.
		super.setArguments(args);
		String server = (String)getArgumentData(0);
		String database = (String)getArgumentData(1);
		String deployedEAR = (String)getArgumentData(2);
		Integer verboseLevel = (Integer)getArgumentData("v");
		boolean forced = hasSwitch("f");
		
		// The target is addressed as server and database joined by a slash, so server srv and
		// database db give srv/db.
		AgiDeploymentTarget target =
		      new AgoSilverServerDeploymentTarget(server + "/" + database);
		
		AgoEARUndeployer undeployer = new AgoEARUndeployer(m_display);
		
		try {
			
			// An absent -v leaves verboseLevel null, which is passed on as level 0; init must be
			// called before undeploy.
			AgoUndeployInfo undeployInfo = new AgoUndeployInfo(target,deployedEAR,(null == verboseLevel) ? 0 : verboseLevel.intValue(),forced);
			
			undeployer.init(undeployInfo);
			
	        undeployer.undeploy();
	    
	    } catch (Exception e) {
	    	// Any failure, including one from init or the info constructor, prints its stack trace
	    	// and yields -1 instead of propagating, so callers only see the return code.
	    	e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
}
