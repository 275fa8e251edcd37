/*
 * Holds configuration values that callers can read but not change: the overrides of load, put,
 * remove, clear, putAll and setProperty each throw a RuntimeException carrying a resource message.
 */
package com.syrorio.srv.ejb;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Read-only properties: every modifying method throws.
 */
public class AgoEJBProperties extends Properties{

   public AgoEJBProperties(){
     super();

   }

   /**
    * Values reach getProperty through this defaults table, since put is blocked here.
    */
   public AgoEJBProperties(Properties defaults) {
     super(defaults);
   }

   public synchronized void load(InputStream is){
     throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }

   public synchronized Object put(Object key, Object value){
     throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }

   public synchronized Object remove(Object key){
     throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }

   public synchronized void clear(){
	 throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }

   public synchronized void putAll(Map t){
     throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }

   /**
    * Properties.setProperty would already fail through the blocked put, but this override throws
    * directly.
    */
   public synchronized Object setProperty(String key, String value){
     throw new RuntimeException(EJBRsrc.getIC().getString(EJBRsrc.ERR_CANT_MODIFY_ENV));
   }
}
