/*
 * Names the two authentication type values, Application and Container, alongside the shared
 * descriptor constants.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.srvtools.deploy.DDConstants;

public interface WARDDConstants extends DDConstants
{
	public static final String AUTH_TYPE_APPLICATION = "Application";
	public static final String AUTH_TYPE_CONTAINER = "Container";

}
