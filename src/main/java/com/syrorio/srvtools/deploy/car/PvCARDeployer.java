/*
 * Runs a CAR deployment from the command line. go reads the positional server, database and
 * CAR-file arguments and the option switches, builds the database URL and an AgoCARDeployInfo,
 * then drives AgoCARDeployer through init, validate, resolve, codegen, compile,
 * createDeploymentObjects and deploy in that order. Argument errors are thrown as
 * AgoUsageException. Any failure in the pipeline is printed and returned as -1, and success
 * returns 0. Progress and debug text go to standard output, limited by the -v level.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Processor used for running CAR deployment in a command line environment
 * 
 */
class PvCARDeployer extends AgoProcessor {
    /**
     * Set from -v in go; deployDebug compares message levels against it.
     */
    private int m_verboseLevel = 0;
    private AgoRsrcMgr ic = CARResources.getIC();


    public AgoArgument[] getArguments() {
        // Indexes 0 to 2 are positional (server, database, CAR file); letters are switches, and
        // only the typed ones take a value.
        AgoArgument[] args = {
            new AgoArgument(0, AgoArgument.TYPE_SERVER), // server
            new AgoArgument(1, AgoArgument.TYPE_STRING), // database
            new AgoArgument(2, AgoArgument.TYPE_FILE), // CAR file

            new AgoArgument("f", AgoArgument.TYPE_FILE), // dpFile
			new AgoArgument("o"), // overwrite deployment
            new AgoArgument("a", AgoArgument.TYPE_FILE),  // altDDFile
            new AgoArgument("d", AgoArgument.TYPE_STRING),  // altLocation
            new AgoArgument("c", AgoArgument.TYPE_STRING),  // userClasspath
            new AgoArgument("v", AgoArgument.TYPE_INTEGER),  // verboseLevel
            new AgoArgument("h"),
            new AgoArgument("x"),   // skip XML validation
            new AgoArgument("?")      // Usage
        };
        return args;
    }


    public int go(AgoArgument[] args) throws AgoUsageException, Exception { 
        // Stores the parsed arguments before any getArgumentData or hasSwitch call below reads
        // them.
        super.setArguments(args);
        
        Integer verboseLevelInteger = (Integer)getArgumentData("v");
        // With no -v the level stays 0, so only level-0 debug checks pass.
        m_verboseLevel = verboseLevelInteger == null ? 0 : verboseLevelInteger.intValue();

        dp("Beginning deployment.");

        String serverName = (String)getArgumentData(0);
        String database = (String)getArgumentData(1);
        // Server and database are required; a missing CAR file is not rejected here.
        if(null == serverName || null == database)
            throw new AgoUsageException(ic, CARResources.ERR_WRONG_NUMBER_OF_ARGS);

        URL url = null;
        try {
            URL urlServer = new URL(new StringBuffer(serverName).append("/").toString());
            url = new URL(urlServer, new StringBuffer(database).append("/").toString());
        } catch (MalformedURLException e) {
            dp(e.toString());
            if(deployDebug(AgiDeployInfo.VERBOSE_HIGH)) e.printStackTrace();
            // A malformed URL is reported as a usage error with the wrong-argument-count message.
            throw new AgoUsageException(e, ic, CARResources.ERR_WRONG_NUMBER_OF_ARGS);
        }

        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp(new StringBuffer("Deploying to URL ").append(url).toString());

        File carFile = (File)getArgumentData(2);
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp(new StringBuffer("The filename of the CAR to be deployed is ").append(carFile).toString());
        // Only a named file that does not exist is rejected; a null file passes through.
        if(carFile != null && !carFile.exists())
            throw new AgoUsageException(ic, CARResources.ERR_JAR_NOT_FOUND);

        File dpFile = (File)getArgumentData("f");
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {
            if(dpFile == null)
                dp("The deployment plan is in CAR jar.");
            else
                dp(new StringBuffer("The deployment plan filename is ").append(dpFile).toString());
        }

        File altDDFile = (File)getArgumentData("a");
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp(new StringBuffer("The alternate deployment plan filename is ").append(altDDFile).toString());


		AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(url.toString());
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp(new StringBuffer("Deployment target is ").append(target).toString());

		// -o and -x are presence-only flags; -c may be null when not given.
		AgoCARDeployInfo deployInfo = new AgoCARDeployInfo(target, carFile, dpFile, altDDFile, 
		        (String)getArgumentData("c"), m_verboseLevel, hasSwitch("o"), hasSwitch("x"));
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp(new StringBuffer("Deploy info is ").append(deployInfo).toString());

        // Set after construction; null when -d is absent.
        deployInfo.setAltLocation((String)getArgumentData("d"));

        AgoCARDeployer deployer = new AgoCARDeployer(m_display, null);
        // True only while deploy() runs, so the finally block calls cleanup only when deploy()
        // itself throws, not after earlier steps fail or after success.
        boolean doingDeploy = false;
        try
        {
            deployer.init(deployInfo);
            deployer.validate();
            deployer.resolve(null, null);
            deployer.codegen();
            deployer.compile();
            deployer.createDeploymentObjects();
            doingDeploy = true;
            deployer.deploy();
            doingDeploy = false;
        	dp("Deployment completed successfully.");
        }
        catch (AgoDeploymentException ex)
        {
            dp(ex.toString());
            if(deployDebug(AgiDeployInfo.VERBOSE_HIGH)) ex.printStackTrace();
            // Pipeline failures become the return code -1 instead of propagating, unlike the usage
            // exceptions thrown above.
            return -1;
        }
        catch (Exception ex)
        {
            dp(ex.toString());
            if(deployDebug(AgiDeployInfo.VERBOSE_HIGH)) ex.printStackTrace();
            return -1;
        } finally {
            if (doingDeploy) deployer.cleanup();
        }
        return 0;
    }


    public void printUsage(PrintStream out) {
        // The usage message is built with the DeployCAR command name.
        out.println(ic.buildMessage(CARResources.STR_DEPLOYCAR_USAGE, AgoDeployCARCommand.DEPLOY_CAR, null));
    }


    public String getCommandDescription() {
        return ic.getString(CARResources.DEPLOY_CAR_DESCRIPTION);
    }
    
    private boolean deployDebug(int level)
    {
        // True when the configured verbosity is at least the given level.
        return m_verboseLevel >= level;
    }

    private void dp(String string)
    {
        System.out.println(string);
    }
}
