/*
 * Sets up a persistence handler factory from a home descriptor, a local/remote info map, a class
 * loader and a type string; the constants index local and remote homes.
 */
package com.syrorio.srv.ejb2.api;

import java.io.Serializable;
import java.util.HashMap;

public interface AgiPersistenceHandlerFactory
{
   public static final int LOCAL_HOME_INDEX = 0;
   public static final int REMOTE_HOME_INDEX = 1;

   void initialize(Serializable homeDescriptor, HashMap pcmInfoLocalRemote, ClassLoader loader, String typeStr);
}
