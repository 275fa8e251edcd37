package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
 * Object that represents the TransactiveSS Administration Deployed Object element.
 *
 */
public interface AgiAdmDeployedObject extends AgiAdmElement {

    /**
     * The deployed object type.
     */
    public static final String DEPLOYED_OBJECT = "Deployed Object";

    /**
     * The subtype for EAR files
     */
    public static final String SUBTYPE_EAR = "EAR";

    /**
     * The subtype for WAR files
     */
    public static final String SUBTYPE_WAR = "WAR";
    
    /**
     * The subtype for CAR (client JAR) files 
     */
    public static final String SUBTYPE_CAR = "CAR";
    
    /**
     * The subtype for RARs 
     */
    public static final String SUBTYPE_RAR = "RAR";
    
    /**
     * The subtype for EJB jars
     */
    public static final String SUBTYPE_EJB_JAR = "EJB";


 	/**
	 * Property for list of EJB Homes
	 */
	public static final String PROP_EJB_HOMES = "EjbHomes";

	/**
	 * Property for list of JNDI name of the EJB Homes
	 */
	public static final String PROP_EJB_JNDI_NAMES = "EjbJndiNames";    


	/**
	 * Property for whether the deployed object is enabled or not
	 */
	public static final String  PROP_ENABLED = "IsEnabled";
	
	
	/**
	 * Returns whether the deployed object is active or not.
	 */
	public boolean isActive() throws AgoUnrecoverableSystemException, AgoSecurityException;
	
	/**
	 * shuts down the deployed element
	 */
	public void shutdown() throws AgoUnrecoverableSystemException, AgoSecurityException;
}
