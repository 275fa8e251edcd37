/*
 * Names the entries of the CAR runtime data: main class, client runtime, client data source with
 * its JDBC fields, resource URL and JNDI name, and mail reference properties. Extending
 * CARDDConstants brings the descriptor names into the same interface.
 */
package com.syrorio.srvtools.deploy.car;

public interface CARRTConstants extends CARDDConstants { 
    public static final String RT_MAIN_CLASS              = "main-class";

    public static final String RT_CLIENT_RUNTIME          = "client-runtime";

    public static final String RT_CLIENT_DATA_SOURCE      = "client-data-source";
    public static final String RT_JDBC_URL                = "jdbc-url";
    public static final String RT_JDBC_DRIVER             = "jdbc-driver";	
    public static final String RT_JDBC_USERNAME           = "jdbc-username";	
    public static final String RT_JDBC_PASSWORD           = "jdbc-password";	

    public static final String RT_RESOURCE_URL            = "resource-url";
    public static final String RT_RESOURCE_JNDI_NAME      = "resource-jndi-name";
    
    public static final String RT_MAIL_REF_PROPERTIES	  = "mail-ref-properties";
}
