/*
 * Adds CAR deployment-plan names to DPConstants: the deploy-as setting, the client data source
 * reference, and its JDBC URL, driver, username and password fields.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.srvtools.deploy.DPConstants;

public interface CARDPConstants extends DPConstants { 
    public static final String DEPLOY_AS                = "deployAs";
    public static final String CLIENT_JDBC_REF          = "clientDataSource";
    
    public static final String REF_JDBC_URL             = "jdbcURL";
    public static final String REF_JDBC_DRIVER          = "jdbcDriver";	
    public static final String REF_JDBC_USR             = "jdbcUsername";	
    public static final String REF_JDBC_PWD             = "jdbcPassword";	
}
