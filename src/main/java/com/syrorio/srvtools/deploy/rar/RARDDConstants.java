/*
 * String names used when reading an RAR deployment descriptor: the element names for the
 * connector, its resource adapter and its config properties, plus the three transaction-support
 * values. The interface only adds constants to those it inherits from DDConstants, so any
 * implementor sees both sets.
 */
package com.syrorio.srvtools.deploy.rar;

import com.syrorio.srvtools.deploy.DDConstants;

/**
 * Constants relating to the processing of an RAR Deployment Descriptor.
 * 
 */
public interface RARDDConstants extends DDConstants
{
	public static final String CONNECTOR				= "connector";
	public static final String DISPLAY_NAME				= "display-name";
	public static final String DESCRIPTION				= "description";
	public static final String RESOURCE_ADAPTER			= "resourceadapter";
	public static final String MCF						= "managedconnectionfactory-class";
	public static final String TRANSACTION_SUPPORT		= "transaction-support";
	/**
	 * These three are values that the transaction-support element may carry, not element names.
	 */
	public static final String NO_TRANSACTION			= "NoTransaction";
	public static final String LOCAL_TRANSACTION		= "LocalTransaction";
	public static final String XA_TRANSACTION			= "XATransaction";
	public static final String REAUTHENTICATION_SUPPORT = "reauthentication-support";
	public static final String CONFIG_PROPERTY			= "config-property";
	public static final String CONFIG_PROPERTY_NAME		= "config-property-name";
	public static final String CONFIG_PROPERTY_VALUE	= "config-property-value";
	public static final String CONFIG_PROPERTY_TYPE		= "config-property-type";
	/**
	 * Holds the same string as DESCRIPTION; only the config-property context tells the two apart.
	 */
	public static final String CONFIG_PROPERTY_DESCRIPTION		= "description";
}
