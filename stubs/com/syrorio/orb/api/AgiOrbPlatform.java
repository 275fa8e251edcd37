/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.orb.api;

public interface AgiOrbPlatform
{
}
