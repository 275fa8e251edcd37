/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security.CSIv2;

public interface SecurityPolicy extends org.omg.CORBA.Policy
{
}
