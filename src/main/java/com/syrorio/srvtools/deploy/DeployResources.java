/*
 * Looks up localised message strings by the integer ids declared here, through one AgoRsrcMgr that
 * is created on first use and then shared. Callers either pass an id to getString for the plain
 * text or take the manager from getIC and call buildMessage with the id and its arguments.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgoRsrcMgr;

/** <p><code>DeployResources</code> represents localisable resources for the 
 * com.syrorio.srvtools.deploy package</p>
 *  <p>String retrieval in this class uses the resource bundle base name: 
 *  <code>DeployResources%1.123</code>.</p>
 */
public class DeployResources
{
    /**
     * Message ids run consecutively from 0 to 32, and each one is passed as the id argument to
     * getString or to the manager's buildMessage.
     */
    public static final int MUST_IMPLEMENT_METHOD = 0;
    public static final int NO_STATUS_AVAILABLE = 1;
    public static final int DEPLOY_TARGET_UNKNOWN = 2;
    public static final int UNDEPLOY_OBJECT_UNKNOWN = 3;
    public static final int UNDEPLOY_OBJECT_INVALID = 4;
    public static final int UNDEPLOY_OBJECT_TYPE_INVALID = 5;
    public static final int ERROR_NULL_DEPLOYMENT_TARGET = 6;
    public static final int ERROR_NULL_UNDEPLOYMENT_TARGET = 7;
    public static final int ERROR_NULL_DEPLOYMENT_ARCHIVE = 8;
    public static final int ERROR_UNZIPPING_ARCHIVE = 9;
    public static final int ERROR_CREATING_SHORTENED_MAPPING_FILE = 10;
    public static final int UNDEPLOYMENT_NAME_UNSPECIFIED = 11;
    public static final int DEPLOYER_NOT_INITIALIZED = 12;
    public static final int MISUSING_UNDEPLOYER = 13;
    public static final int MISUSING_DEPLOYER = 14;
	public static final int UNABLE_RESOLVE_EJB_LOCAL_REF = 15;
	public static final int UNABLE_RESOLVE_EJB_REF = 16;
	public static final int UNABLE_RESOLVE_ALL_EJB_LOCAL_REFS = 17;
	public static final int UNABLE_RESOLVE_ALL_EJB_REFS = 18;
	public static final int AMBIGUOUS_EJB_LINK = 19;
	public static final int INCORRECT_FILE_OBJECT = 20;
	public static final int ERROR_SEARCHING_EJBCLIENT_CP = 21;
	public static final int MISSING_INTERFACES_IN_EJB_REF = 22;
	public static final int ERROR_COMPILING_STUBS = 23;
	public static final int RES_ENV_REF_MISMATCH = 24;
	public static final int EJBNAME_REQUIRED_INSTANTIATING_EJB_REF = 25;
	public static final int JNDINAME_REQUIRED_INSTANTIATING_EJB_REF = 26;
	public static final int CONTENT_TYPE_UNKNOWN = 27;
	public static final int UNKNOWN_DEPLOYMENT_OBJECT_TYPE = 28;
	public static final int ERROR_PARSING_XML_FILE = 29;
	public static final int ERROR_PARSING_XML = 30;
	public static final int SOURCE_FILE_DOES_NOT_EXIST = 31;
	public static final int ERROR_OBJECT_ALREADY_EXIST = 32;

    /**
     * Holds the shared manager, which stays null until the first getIC call creates it; every
     * later call gets this same instance.
     */
    private static AgoRsrcMgr m_IC = null;
    
    /**
     * Goes through getIC rather than the field, so a first call here also creates the manager
     * before the lookup.
     */
    public static String getString(int id)
    {
        return  DeployResources.getIC().getString(id);
    }

    /**
     * Builds the manager on the first call from the package resource path and the bundle base
     * name, caches it in m_IC, and returns the cached one afterwards.
     */
    public static AgoRsrcMgr getIC()
    {
        if (null == m_IC)
            m_IC =  new AgoRsrcMgr("com/syrorio/srvtools/deploy/", "DeployResources%1.123" );
        return m_IC;
    }
}
