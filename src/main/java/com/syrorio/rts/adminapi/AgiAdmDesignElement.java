package com.syrorio.rts.adminapi;

/**
 * Object that represents the TransactiveSS Administration Design Element.
 *
 * Represents all forms of design elements in the system such as:
 * <ul>
 *   <li> Table
 *   <li> Form
 *   <li> View
 *   <li> Image
 *   <li> Java Bean
 *   <li> Java Archive File (JAR)
 *   <li> etc...
 * </ul>
 *
 * @see com.syrorio.rts.adminapi.AgiAdmElement
 * @see com.syrorio.rts.adminapi.AgiAdmContainer
 */
public interface AgiAdmDesignElement extends AgiAdmElement {
    /**
     * Element type for Tables
     */
    public static final String  TABLE           = "Table";

    /**
     * Element type for Forms
     */
    public static final String  FORM            = "Form";

    /**
     * Element type for Views
     */
    public static final String  VIEW            = "View";

    /**
     * Element type for Images
     */
    public static final String  IMAGE           = "Image";

    /**
     * Element type for JavaBeans
     */
    public static final String  JAVA_BEAN       = "Java Bean";

    /**
     * Element type for Sounds
     */
    public static final String  SOUND           = "Sound";

    /**
     * Element type for a Page
     */
    public static final String  PAGE            = "Page";

    /**
     * Element sub type for a page
     */
    public static final String  PAGE_PAGE       = "_Page";

    /**
     * Element sub type for a frameset
     */
    public static final String  PAGE_FRAMESET   = "_Frameset";

    /**
     * Element type for Other files
     */
    public static final String  GENERAL_ELEMENT = "General element";

    /**
     * Element type for Java Archive File (JAR)
     */
    public static final String  JAR             = "JAR";
    
    /**
     * Element sub type for a JAR that belongs to the TIA DB.
     */
    public static final String JAR_SILVERSTREAM = "_AgJAR";

    /**
     * Element sub type for a JAR imported into the TIA DB.
     */
    public static final String JAR_IMPORTED = "_ImportedJAR";
    
    /**
     * Element type for a deployment plan
     */
    public static final String DEPLOYMENT_PLAN = "Deployment plan";
    
    /**
     * Element type for an App Application Object
     */
    public static final String  APP_OBJECT = "Application Object";


	/**
	 * Represents objects.
	 */
	public static final String APP_OBJECT_OBJECT = "_Object";

	/**
	 * Represents interfaces.
	 */
	public static final String APP_OBJECT_INTERFACE = "_Interface";

	/**
	 * Represents IDL.
	 */
	public static final String APP_OBJECT_IDL = "_IDL";


    /**
     * Element type for a Servlet.
     */
	public static final String SERVLET = "Servlet";
	
}
