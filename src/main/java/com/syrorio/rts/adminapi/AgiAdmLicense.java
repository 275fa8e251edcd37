/*
 * Exposes license details as read-only strings, with marker values for an unlimited count and for
 * no expiration.
 */
package com.syrorio.rts.adminapi;

public interface AgiAdmLicense
               {
    public final static String STR_LICENSE_UNLIMITED = "Unlimited";
    public final static String STR_EXPIRATION_NONE = "None";

    String getDescription();	
    String getIssuer();
    String getNumUsers();		
    String getNumProcessors();	
    String getExpirationDate(); 
    String getServerName();
    String getSerialNumber();
    String getLicenseString();
               }
