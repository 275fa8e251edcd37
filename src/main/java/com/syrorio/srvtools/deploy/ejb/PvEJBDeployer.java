/*
 * Runs the DeployEJB command, which reads the parsed command-line arguments, checks them, and
 * hands an AgoEJBDeployInfo to an AgoEJBDeployer. The go method builds the target URL from the
 * server and database arguments, rejects a missing EJB jar or deployment plan, and rejects plans
 * whose doc type names an EJB 1.1 DTD. It then runs the deployer phases in a fixed order and
 * returns 0 on success or -1 on failure. The verbose level is set once in go and read by
 * deployDebug to decide whether debug lines are printed.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.DocType;
import org.jdom.Document;

class PvEJBDeployer extends AgoProcessor
{
  /**
   * Set from the -v argument in go; until then deployDebug sees 0, so only messages at level 0 or
   * below would print.
   */
  private int             m_verboseLevel = 0;
  private AgoRsrcMgr      m_ic;
  
  PvEJBDeployer()
  {
    m_ic = EJBResources.getIC();
  }

  public AgoArgument[] getArguments()
  {
    // go reads position 0 as the server, 1 as the database, 2 as the EJB jar file, and the named
    // options f, a, c, v, o, x and n.
    AgoArgument[] args = new AgoArgument[]
    {
       new AgoArgument(0, AgoArgument.TYPE_SERVER)
     , new AgoArgument(1, AgoArgument.TYPE_STRING)
     , new AgoArgument(2, AgoArgument.TYPE_FILE)
     , new AgoArgument(3, AgoArgument.TYPE_STRING)
     , new AgoArgument("n")
     , new AgoArgument("x")
     , new AgoArgument("f", AgoArgument.TYPE_FILE)
     , new AgoArgument("a", AgoArgument.TYPE_FILE)
     , new AgoArgument("R", AgoArgument.TYPE_STRING)
     , new AgoArgument("r", AgoArgument.TYPE_STRING)
     , new AgoArgument("o")
     , new AgoArgument("d", AgoArgument.TYPE_FILE)
     , new AgoArgument("v", AgoArgument.TYPE_INTEGER)
     , new AgoArgument("c", AgoArgument.TYPE_STRING)
     , new AgoArgument("h")
     , new AgoArgument("?")
    };
    return args;
  }


  public int go(AgoArgument[] args) throws AgoUsageException, Exception
  {
    // Must come first: getArgumentData and hasSwitch below read the values stored here.
    super.setArguments(args);

    Integer i = (Integer)getArgumentData("v");
    m_verboseLevel = ((i == null)?0:i.intValue());
    
    String serverName = (String)getArgumentData(0);
    String database = (String)getArgumentData(1);
    if(null == serverName || null == database)
      throw new AgoUsageException(m_ic, EJBResources.ERR_EJB_DEPLOY_ARGS);
    
    URL url=null;
    
    try
    {
      URL urlServer = new URL(serverName+"/");
      url =new URL(urlServer, database+"/");
    }
    catch(MalformedURLException e)
    {
      if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) {dp(e.toString()); e.printStackTrace();}
      throw new AgoUsageException(e, m_ic, EJBResources.ERR_EJB_DEPLOY_ARGS);
    }
    
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp("Deploying to URL " + url);

    File ejbFile = (File)getArgumentData(2);
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp("The filename of the EJB JAR to be deployed is " + ejbFile);
    // A null jar is allowed here; only a jar that was named but does not exist is rejected.
    if(ejbFile != null && !ejbFile.exists())
      throw new AgoUsageException(m_ic, EJBResources.ERR_EJB_FILE_NOT_FOUND);
    
    
    File dpFile = (File)getArgumentData("f");
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG))
    {
      if(dpFile == null) dp("The deployment plan is in EJB jar.");
      else dp("The deployment plan filename is " + dpFile);
    }
    // A null plan passes, as the plan may be inside the EJB jar; only a named plan that does not
    // exist is rejected.
    if(dpFile != null && !dpFile.exists()) // dp file could be in EJB jar
      throw new AgoUsageException(m_ic, EJBResources.BAD_DP_ERR);
    
    if(dpFile != null) {
    
      //reject deployment plans from version 1.1
      Document doc = DeployUtil.parseXMLFile(dpFile, !hasSwitch("x"));
      DocType type = doc.getDocType();
      if (type != null) {
      String SID = type.getSystemID();
        if ("deploy-ejb_1_1.dtd".equals(SID) || "deploy-ejb.dtd".equals(SID)) {
          System.out.println("EJB 1.1 deployment plan is not supported.");
          System.out.println("Please rewrite it according to deploy-ejb_2_0.dtd.\n");
          throw new AgoUsageException(m_ic, EJBResources.BAD_DP_ERR);
        }
      }
    }
    File altDDFile = (File)getArgumentData("a");
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp("The alternate deployment plan filename is " + altDDFile);
    
    AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(url.toString());
    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp("Deployment target is " + target);
    
    AgoEJBDeployInfo deployInfo =
      new AgoEJBDeployInfo(target,
                        ejbFile,
                        dpFile,
                        altDDFile,
                        (String)getArgumentData("c"),
                        m_verboseLevel,
                        hasSwitch("o"),
                        hasSwitch("x"),
                        hasSwitch("n"));

    if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) dp("Deploy info is " + deployInfo);
    
    AgoEJBDeployer deployer = new AgoEJBDeployer(m_display, null);
    
    boolean doingDeploy = false;
    
    // The phases run in this order, each working on the state left by the one before; any
    // exception stops the rest.
    try
    {
      deployer.init(deployInfo);
      deployer.validate();
      deployer.resolve(null, null);
      deployer.codegen();
      deployer.compile();
      deployer.createDeploymentObjects();
      // doingDeploy is true only while deploy() runs, so the finally block calls cleanup only when
      // deploy() itself threw.
      doingDeploy = true;
      deployer.deploy();
      doingDeploy = false;
      System.out.println(m_ic.getString(EJBResources.COMPLETE_MSG));
      return 0;
    }
    catch(AgoDeploymentException ex)
    {
      dp(ex.toString());
      if(deployDebug(AgiDeployInfo.VERBOSE_HIGH)) ex.printStackTrace();
      return -1;
    }
    catch(Exception ex)
    {
      // Non-deployment exceptions print nothing below VERBOSE_HIGH, so the caller sees only the -1
      // result.
      if(deployDebug(AgiDeployInfo.VERBOSE_HIGH)) ex.printStackTrace();
      return -1;
    }
    finally
    {
      if(doingDeploy)
        deployer.cleanup();
    }
  }
  
  public void printUsage(PrintStream out)
  {
    out.println(m_ic.buildMessage(EJBResources.STR_EJB_DEPLOY_USAGE, "DeployEJB", null));
  }
  
  public String getCommandDescription()
  {
    return m_ic.getString(EJBResources.EJB_DEPLOYER_DESCRIPTION);
  }

  /**
   * True when the current verbose level is at least the given level.
   */
  private boolean deployDebug(int level) { return m_verboseLevel >= level; }
  private void dp(String string) { System.out.println(string); }
}
