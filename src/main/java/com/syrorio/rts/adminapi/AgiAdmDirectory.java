package com.syrorio.rts.adminapi;

/**
 * Object that represents the TransactiveSS Administration Directory element.
 *
 * Represents directories such as tables, forms, views, etc...
 *
 * @see com.syrorio.rts.adminapi.AgiAdmElement
 * @see com.syrorio.rts.adminapi.AgiAdmContainer
 */
public interface AgiAdmDirectory extends AgiAdmContainer {


    /**
     * constant: Security
     */
    public static final String  SECURITY           = "Security";

    /**
     * constant: Tables
     */
    public static final String  TABLES             = "Tables";

    /**
     * constant: Forms
     */
    public static final String  FORMS              = "Forms";

    /**
     * constant: Views
     */
    public static final String  VIEWS              = "Views";

    /**
     * constant: EJB JARs and Media
     */
    public static final String  MEDIA              = "EJB JARs & Media";
    
    /**
     * constant: Pages
     */
    public static final String  PAGES              = "Pages";
    
    /**
     * constant: General (other files)
     */
    public static final String  GENERAL            = "General";    
    
    /**
     * constant: Images
     */
    public static final String  IMAGES             = "Images";
    
    /**
     * constant: Cars (Client Java Archives)
     */
    public static final String  CARS               = "Cars";
    
    /**
     * constant: JavaBeans
     */
    public static final String  JAVA_BEANS         = "JavaBeans";
    
    /**
     * constant: Sounds
     */
    public static final String  SOUNDS              = "Sounds";



    /**
     * constant: NT container security
     */
    public static final String  NT_SECURITY               = "NTSecurity";


    /**
     * constant: TransactiveSS container security
     */
    public static final String  SILVER_SECURITY           = "SilverSecurity";
    
    
    /**
     * constant: LDAP container security
     */
    public static final String  LDAP_SECURITY           = "LDAPSecurity";


    /**
     * constant: LDAP container server
     */
    public static final String  LDAP_SERVER           = "LDAPServer";

    
    /**
     * constant: LDAP container users
     */
    public static final String  LDAPUSERS           = "LDAPUsers";
    
    /**
     * constant: LDAP container groups
     */
    public static final String  LDAPGROUPS           = "LDAPGroups";


    /**
     * constant: NISPLUS container security
     */
    public static final String  NISPLUS_SECURITY           = "NISPLUSSecurity";


    /**
     * constant: NISPLUS container server
     */
    public static final String  NISPLUS_SERVER           = "NISPLUSServer";
    
    
    /**
     * constant: NISPLUS container users
     */     
    public static final String  NISPLUSUSERS           = "NISPLUSUsers";
   
    /**
     * constant: NISPLUS container groups
     */
    public static final String  NISPLUSGROUPS           = "NISPLUSGroups";



    /**
     * constant: certificate container security
     */     
    public static final String  CERTIFICATE_SECURITY      = "CertificateSecurity";


    /**
     * constant: NT container domains
     */
    public static final String  DOMAIN           = "Domain";

    /**
     * constant: TransactiveSS container groups
     */
    public static final String  SILVERGROUPS           = "SilverGroups";

    /**
     * constant: NT container groups
     */
    public static final String  NTGROUPS           = "NTGroups";


    /**
     * constant: TransactiveSS container users
     */
    public static final String  SILVERUSERS            = "SilverUsers";


    /**
     * constant: NT container users
     */
    public static final String  NTUSERS            = "NTUsers";
    
    /**
     * constant: Client types
     */
    public static final String  AGENTS_TYPES          = "Types";

    /**
     * constant: Java Archive Files 
     */
    public static final String  JARS          = "Jars";

    /**
     * constant: App application objects 
     */
    public static final String APP_OBJECTS = "Objects";



	/**
     * sub type for all folders
     */
    public static final String  PACKAGE           = "Package";
    
    /**
     * sub type for all design element folders
     */
    public static final String  DIRECTORY           = "Directory";


}
