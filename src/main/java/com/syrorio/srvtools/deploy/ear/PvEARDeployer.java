/*
 * Command-line processor that deploys an EAR to a server/database target. go reads and checks the
 * arguments, rejects deployment plans that use an older DTD, and builds an AgoEARDeployInfo. It
 * picks FastEARDeployer when -d is given and AgoEARDeployer otherwise, then runs the deployment
 * phases in a fixed order before the final deploy. It returns 0 on success and -1 after printing
 * the failure.
 */
package com.syrorio.srvtools.deploy.ear;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.io.PrintStream;

import org.jdom.DocType;
import org.jdom.Document;

class PvEARDeployer extends AgoProcessor {
	
	private AgoRsrcMgr m_ic = EARResources.getIC();
    private boolean m_debug = false;
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments() {
		// Positions 0 to 2 are server, database and EAR file; -f names the deployment plan, -R a
		// remote jar location, -c a user classpath and -m a module list, while the bare switches
		// are read with hasSwitch in go.
		AgoArgument[] args = new AgoArgument[] { 
			new AgoArgument(0,AgoArgument.TYPE_SERVER),
			new AgoArgument(1,AgoArgument.TYPE_STRING),
			new AgoArgument(2,AgoArgument.TYPE_FILE),
			new AgoArgument("f",AgoArgument.TYPE_FILE),
			new AgoArgument("R",AgoArgument.TYPE_STRING),
			new AgoArgument("n"),
			new AgoArgument("x"),
			new AgoArgument("o"),
			new AgoArgument("i"),
			new AgoArgument("d"),
			new AgoArgument("t"),
			new AgoArgument("c",AgoArgument.TYPE_STRING),
			new AgoArgument("v",AgoArgument.TYPE_INTEGER), // verbose level
			new AgoArgument("m",AgoArgument.TYPE_STRING),
			new AgoArgument("h"),
			new AgoArgument("?")
		};
		return args; 
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#printUsage(PrintStream)
	 */
	public void printUsage(PrintStream out) {
		out.println(m_ic.buildMessage(EARResources.USAGE,"DeployEAR",null));
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription() {
		return m_ic.getString(EARResources.EAR_DEPLOYER_DESCRIPTION);
	}
	
	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#go(AgoArgument[])
	 */
	public int go(AgoArgument[] args) throws AgoUsageException, Exception {
		
		// setArguments must run before any of the getArgumentData or hasSwitch calls below.
		super.setArguments(args);
		String server = (String)getArgumentData(0);
		String database = (String)getArgumentData(1);
		File earFile = (File)getArgumentData(2);
		File dpFile = (File)getArgumentData("f");
		String remoteJarLocation  = (String)getArgumentData("R");		
		String userClasspath = (String)getArgumentData("c");
		boolean overwrite = hasSwitch("o");
		Integer verboseLevel = (Integer)getArgumentData("v");
		String moduleList = (String)getArgumentData("m");
	    boolean ignoreCompilationErrors = hasSwitch("i");	    
	    boolean saveInLocalCharSet = hasSwitch("t");
		
		// A missing server, database or EAR file each raises a usage error before anything touches
		// the target.
		if (null == server)
			throw new AgoUsageException(m_ic,2);
		
		if (null == database)
			throw new AgoUsageException(m_ic,3);
		
		if (null == earFile)
			throw new AgoUsageException(m_ic,4);
			
		// The EAR file must exist, and so must a plan file when one is given; each error message
		// names the missing file.
		if (!earFile.exists())
			throw new AgoUsageException(m_ic.buildMessage(EARResources.ERR_EAR_FILE_DOES_NOT_EXIST, earFile.getName(), null));
			
		if (null != dpFile && !dpFile.exists())
			throw new AgoUsageException(m_ic.buildMessage(EARResources.ERR_DP_NOT_FOUND, dpFile.toString(), null));
                      
        if (dpFile!=null){
        	// The plan is parsed with validation unless -x is set; a system ID of
        	// deploy-ear_1_2.dtd or deploy-ear.dtd is refused with guidance and usage error 6,
        	// while a plan without a DOCTYPE passes.
        	Document doc = DeployUtil.parseXMLFile(dpFile,!hasSwitch("x"));
        	DocType type = doc.getDocType();
        	if (type != null){
        		String SID = type.getSystemID();
        		if ("deploy-ear_1_2.dtd".equals(SID) || "deploy-ear.dtd".equals(SID)){
        			System.out.println("EAR 1.2 deployment plan is not supported.");
	        		System.out.println("Please rewrite it according to deploy-ear_1_3.dtd.\n");
	        		throw new AgoUsageException(m_ic, 6);
        		}
        	}
		}
                      
		// The target is server and database joined by a slash, e.g. srv and db give srv/db.
		AgiDeploymentTarget deploymentTarget =
              new AgoSilverServerDeploymentTarget(server + "/" + database);
		
		// The verbose level defaults to 0 without -v, and -o, -x and -n are passed through as
		// flags.
		AgoEARDeployInfo deployInfo =
				new AgoEARDeployInfo(deploymentTarget,earFile,dpFile,moduleList,null,userClasspath,
						(null == verboseLevel) ? 0 : verboseLevel.intValue(),overwrite,hasSwitch("x"),hasSwitch("n"));
                                                
        // The options the constructor does not take are set here, so they are in place before
        // deployer.init receives the info.
        deployInfo.setIgnoreErrors(ignoreCompilationErrors);
        deployInfo.setSaveTempLocalCharset(saveInLocalCharSet);
        deployInfo.setRemoteJarLocation(remoteJarLocation);
		
		AgoEARDeployer deployer = null;
		// -d selects the incremental FastEARDeployer, and both deployers go through the same phase
		// sequence below.
		if (hasSwitch("d")) 
			deployer = new FastEARDeployer(m_display);
		else deployer = new AgoEARDeployer(m_display);
		
		// Phases run in this order: init, null classpath and class loader, validate, resolve,
		// codegen, compile and createDeploymentObjects, and the first failure stops the rest.
		try {
			deployer.init(deployInfo);
	        deployer.setClasspath(null);
	        deployer.setClassLoader(null);
			deployer.validate();
	        deployer.resolve(null, null);
	        deployer.codegen();
	        deployer.compile();
	        deployer.createDeploymentObjects();
	    } catch (AgoDeploymentException e) {
	    	// Stack traces appear only at verbose level 3 or above, and failures in these phases
	    	// return without calling cleanup.
	    	System.out.println(e.toString());
	    	if (deployInfo.getVerboseLevel() >= 3)
	    		e.printStackTrace();
			return -1;
		} catch (Exception e) {
			System.out.println("Unexpected deployment failure, reason: " + e.getMessage());
	    	if (deployInfo.getVerboseLevel() >= 3)
	    		e.printStackTrace();
			return -1;
		}
		
		try {
			// deploy runs in its own try block, so only its failure triggers cleanup, and that
			// failure always prints the stack trace.
			deployer.deploy();
	    } catch (Exception e) {
			System.out.println("Deployment failure, reason: " + e.getMessage());
			e.printStackTrace();
			deployer.cleanup();
			return -1;
		}
			
		System.out.println("Deployment completed.");
		return 0;
	}
}
