package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.acl.AgoPermission;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Object that represents the TransactiveSS Administration Object element.
 *
 * All elements expose specific methods/commands that are allowed, supported
 * and supportable for the target element. All elements must implement this
 * interface. It is this interface that is used throughout the admin API.
 *
 * <ul>
 *   <li> Table
 *   <li> Form
 *   <li> View
 *   <li> Image
 *   <li> Java Bean
 *   <li> Java Archive File (JAR)
 *   <li> etc...
 * </ul>
 */
public interface AgiAdmElement extends AgiAdmElementBase, AgiAdmPropertyBag, AgiAdmChanges {

    /**
     * Name field of the element.
     */
    public static final String  PROP_NAME                     = "Name";

    /**
     * The type field of the element.
     */
    public static final String  PROP_TYPE                      = "Type";

    /**
     * Primary key lookup field.
     */
    public static final String  PROP_URL                      = "URL";

    /**
     * The entered NT domain to validate users and groups against.
     */
    public static final String  PROP_DOMAIN                   = "DomainName";

    /**
     * The url of the ldap server element that instance is associated with
     */
    public static final String  PROP_LDAP_SERVER              = "LDAPServer";

    /**
     * The url of the NISPlus server element that this instance is associated with
     */
    public static final String  PROP_NISPLUS_SERVER              = "NISPLUSServer";

    /**
     * The URL of the parent of the element.
     */    
    public static final String  PROP_PARENT_URL = "ParentURL";
	
    /**
     * The qualified name field of the element. This attribute should
     * contain everything up to but not including the name of the element,
     * using '/' as a separator, and ignoring leading and trailing slashes.
     * For example if the element name is as follows:
     * aginity://server.example/Tables/testing/LocalRSData/locations
     * then the qualified name of the element would be:
     * testing/LocalRSData
     */
    public static final String  PROP_QUAL_NAME                = "FullyQualifiedName";

    /**
     * The full name field of the element.
     */
    public static final String  PROP_FULL_NAME                = "FullName";
   
    /**
     * The description field of the element.
     */
    public static final String  PROP_DESCRIPTION              = "Description";

   /**
	 * The password field of the element.
	 */
	public static final String  PROP_PASSWORD              = "Password";
	
	 /**
	 * The certificate field of the element.
	 */
	public static final String  PROP_CERTIFICATE              = "Value";
   
   /**
	 * The locksmith field of the element.
	 */
	public static final String  PROP_IS_LOCKSMITH              = "IsLocksmith";
   
  
    /**
     * Indicates whether this interface supports Apply To Desc.
     */
    public static final String  APPLY_TO_DESC_SUPPORTED       = "ApplyToDescSupp";

    /**
     * Indicates whether settings apply to descendents.
     */
    public static final String  APPLY_TO_DESC                 = "ApplyToDesc";

    /**
     * Indicates whether this interface supports Require Login.
     */
    public static final String  REQUIRE_LOGIN_SUPPORTED       = "RequireLoginSupp";

    /**
     * Indicates whether login is required.
     */
    public static final String  REQUIRE_LOGIN                 = "RequireLogin";

    /**
     * Key used to access to acl via standard GET
     */
    public static final String  ACL_KEY                       = "_AgoAclKey";
    
    /**
     * Default getPermission behavior
     */
    public static final int GET_PERMS_DEFAULT     = 0x1;
    
    /**
     * Get the perms as an acl
     */
    public static final int GET_PERMS_AS_ACL      = 0x2;

    /**
     * Key for the Directory List Security or DLS
     */
    public static final String DIRECTORY_LIST_SECURITY  = "DLS";
    
    /**
     * Returns the URL of this element.
     *
     * @return The URL of the element.
     * @see AgiAdmElement#getServerURL()
     */
    public URL getURL();


    /**
     * The URL of the parent server.
     *
     * @return the URL for the parent server.
     */
    public URL getServerURL();

    /**
     * The permissions for the element.
     *
     * @param getPermsFlags flags controlling how the permissions are returned
     * @return the permissions for this object.
     * @see AgiAdmElement#GET_PERMS_DEFAULT
     * @see AgiAdmElement#GET_PERMS_AS_ACL
     */
    public Hashtable getPermissions( int getPermsFlags ) throws AgoUnrecoverableSystemException, AgoSecurityException ;
    
    
    /**
     * Setter for the permissions
     *
     * @param perms the permissions to set
     */
    public void setPermissions( Hashtable perms ) throws AgoUnrecoverableSystemException, AgoSecurityException ;


    /**
     * Method to verify whether a caller is allowed to perform an action
     * based on the permissions and the users current session.
     *
     * @return true if the caller is authorized, else false
     * @param requiredPermissions the permissions required for the action
     * @param sess the caller's session
     */
    public boolean isAuthorized( AgoPermission[] requiredPermissions, AgiAdmSession sess ) throws AgoUnrecoverableSystemException, AgoSecurityException ;

    
    /**
     * returns list of variables for the given permission
     * @param permission the permission to get the variables for
     * @return an enumeration of the variables of the permission
     */ 
    public Enumeration getVariables(AgoPermission permission) throws AgoUnrecoverableSystemException, AgoSecurityException;
      

}
