/*
 * Validates a web archive by opening it as a jar, reading WEB-INF/web.xml, parsing it into an
 * AgMetaData tree and walking the children of the web-app element. The walk is a chain of process
 * and skip helpers. Each helper takes the current sibling, consumes the run of siblings it
 * expects, checks their values and returns the first sibling it did not consume, which the caller
 * hands to the next helper. An element is therefore only examined when it appears at the point in
 * the chain where its helper runs. Findings go either through the inherited m_errMgr, with a
 * numeric level and a Resources message key, or to standard output.
 */
package com.syrorio.des.impl.jarvalidator;

import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.StringMisc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class WARValidator extends ArchiveValidator
{
	//---------------------------------------------------------------------
	//	Constants
	//---------------------------------------------------------------------

	private static final String	ELT_ICON 						= "icon";
	/**
	 * Element names as they appear in web.xml, compared against AgMetaData.getType() by the
	 * helpers below. Renaming one changes which nodes the chain recognises and consumes.
	 */
	private static final String	ELT_SMALL_ICON 					= "small-icon";
	private static final String	ELT_LARGE_ICON 					= "large-icon";
	private static final String	ELT_DISPLAY_NAME 				= "display-name";
	private static final String	ELT_DESCRIPTION 				= "description";
	private static final String	ELT_DISTRIBUTABLE 				= "distributable";
	private static final String	ELT_CONTEXT_PARAM 				= "context-param";
	private static final String	ELT_PARAM_NAME 					= "param-name";
	private static final String	ELT_PARAM_VALUE 				= "param-value";
	private static final String	ELT_SERVLET 					= "servlet";
	private static final String	ELT_SERVLET_NAME 				= "servlet-name";
	private static final String	ELT_SERVLET_CLASS 				= "servlet-class";
	private static final String	ELT_JSP_FILE 					= "jsp-file";
	private static final String	ELT_INIT_PARAM 					= "init-param";
	private static final String	ELT_LOAD_ON_STARTUP				= "load-on-startup";
	private static final String	ELT_SERVLET_MAPPING 			= "servlet-mapping";
	private static final String	ELT_URL_PATTERN 				= "url-pattern";
	private static final String	ELT_SESSION_CONFIG 				= "session-config";
	private static final String	ELT_MIME_MAPPING 				= "mime-mapping";
	private static final String	ELT_EXTENSION 					= "extension";
	private static final String	ELT_MIME_TYPE 					= "mime-type";
	private static final String	ELT_WELCOME_FILE_LIST 			= "welcome-file-list";
	private static final String	ELT_WELCOME_FILE 				= "welcome-file";
	private static final String	ELT_TAGLIB 						= "taglib";
	private static final String	ELT_TAGLIB_URI 					= "taglib-uri";
	private static final String	ELT_TAGLIB_LOCATION				= "taglib-location ";
	private static final String	ELT_ERROR_PAGE 					= "error-page";
	private static final String	ELT_ERROR_CODE 					= "error-code";
	private static final String	ELT_EXCEPTION_TYPE 				= "exception-type";
	private static final String	ELT_LOCATION 					= "location";
	private static final String	ELT_RESOURCE_REF 				= "resource-ref";
	private static final String	ELT_RES_REF_NAME 				= "res-ref-name";
	private static final String	ELT_RES_TYPE 					= "res-type";
	private static final String	ELT_RES_AUTH 					= "res-auth";
	private static final String	ELT_SECURITY_CONSTRAINT 		= "security-constraint";
	private static final String	ELT_WEB_RESOURCE_COLLECTION 	= "web-resource-collection";
	private static final String	ELT_WEB_RESOURCE_NAME 			= "web-resource-name";
	private static final String	ELT_HTTP_METHOD 				= "http-method";
	private static final String	ELT_USER_DATA_CONSTRAINT 		= "user-data-constraint";
	private static final String	ELT_TRANSPORT_GUARANTEE 		= "transport-guarantee";
	private static final String	ELT_AUTH_CONSTRAINT 			= "auth-constraint";
	private static final String	ELT_ROLE_NAME 					= "role-name";
	private static final String	ELT_LOGIN_CONFIG 				= "login-config";
	private static final String	ELT_REALM_NAME 					= "realm-name";
	private static final String	ELT_FORM_LOGIN_CONFIG 			= "form-login-config";
	private static final String	ELT_FORM_LOGIN_PAGE 			= "form-login-page";
	private static final String	ELT_FORM_ERROR_PAGE 			= "form-error-page";
	private static final String	ELT_AUTH_METHOD 				= "auth-method";
	private static final String	ELT_SECURITY_ROLE 				= "security-role";
	private static final String	ELT_SECURITY_ROLE_REF 			= "security-role-ref";
	private static final String	ELT_ROLE_LINK 					= "role-link";
	private static final String	ELT_ENV_ENTRY 					= "env-entry";
	private static final String	ELT_ENV_ENTRY_NAME 				= "env-entry-name";
	private static final String	ELT_ENV_ENTRY_VALUE 			= "env-entry-value";
	private static final String	ELT_ENV_ENTRY_TYPE 				= "env-entry-type";
	private static final String	ELT_EJB_REF 					= "ejb-ref";
	private static final String	ELT_EJB_REF_NAME 				= "ejb-ref-name";
	private static final String	ELT_EJB_REF_TYPE 				= "ejb-ref-type";
	private static final String	ELT_HOME 						= "home";
	private static final String	ELT_REMOTE 						= "remote";
	private static final String	ELT_EJB_LINK 					= "ejb-link";

	/**
	 * The two res-auth values accepted by processResourceRefNodes. That method compares them with
	 * equalsIgnoreCase, so "Container" passes as well.
	 */
	private static final String	RES_AUTH_CONTAINER 				= "CONTAINER";
	private static final String	RES_AUTH_SERVLET 				= "SERVLET";

	/**
	 * Transport guarantee values accepted by processSecurityConstraintNodes. That method compares
	 * them with equals, so lower-case "none" is reported.
	 */
	private static final String	TRANSPORT_GUARANTEE_NONE 		= "NONE";
	private static final String	TRANSPORT_GUARANTEE_INTEGRAL 	= "INTEGRAL";
	private static final String	TRANSPORT_GUARANTEE_CONFIDENTIAL= "CONFIDENTIAL";

	private static final String	AUTH_METHOD_BASIC 				= "BASIC";
	private static final String	AUTH_METHOD_DIGEST 				= "DIGEST";
	private static final String	AUTH_METHOD_FORM 				= "FORM";
	private static final String	AUTH_METHOD_CLIENT_CERT 		= "CLIENT-CERT";

	/**
	 * Searched linearly by processLoginConfigNode with exact string equality, so "BASIC" matches
	 * at index 0 but "basic" matches nothing.
	 */
	private static final String[] AUTH_METHODS_LIST =
									{ 	AUTH_METHOD_BASIC,
										AUTH_METHOD_DIGEST,
										AUTH_METHOD_FORM,
										AUTH_METHOD_CLIENT_CERT };

	private static final int	AUTH_METHODS_COUNT = AUTH_METHODS_LIST.length;

	/**
	 * Fully qualified class names accepted as an env-entry-type. The match is exact, so a bare
	 * "String" or "java.lang.Long" is reported.
	 */
	private static final String[] ENV_ENTRY_TYPES_LIST =
									{	"java.lang.Boolean",
										"java.lang.String",
										"java.lang.Integer",
										"java.lang.Double",
										"java.lang.Float" };
	private static final int	ENV_ENTRY_TYPES_COUNT = ENV_ENTRY_TYPES_LIST.length;

	/**
	 * Zip directory entries are stored with the trailing slash, so this lookup only succeeds when
	 * the archive holds an explicit entry for the directory.
	 */
	private static final String	WEBINFNAME										   = "WEB-INF/";
	/**
	 * Zip entry names are relative to the archive root and carry no leading slash, so the
	 * descriptor is looked up under this exact path.
	 */
	private static final String	WEBXMLNAME										   = "WEB-INF/web.xml";

	/**
	 * Both names are the same string; checkWebXMLContents tells the doctype and the element apart
	 * only by their AgDomType attribute.
	 */
	private static final String	WAR_DOCTYPE_NODE_NAME 								= "web-app";
	private static final String	WEB_APP_NODE_NAME 									= "web-app";


	/**
	 * The display is handed to ArchiveValidator; this class reports through the inherited
	 * m_errMgr.
	 */
	public WARValidator(AgiMessageDisplay disp) {super(disp);}

	/**
	 *	validate a war, checking the contents of the web.xml
	 *
	 *	@param archiveFile the jar to check
	 */
	void validate(File archiveFile) throws Exception
	{
		Vector vec = new Vector();

		// Opening happens before the try, so an unreadable archive throws out of validate with
		// nothing to close.
		JarFile jfWar = new JarFile(archiveFile);
		try
		{
			AgMetaData mdWebXML = getWebXML(jfWar);

			// The boolean result is not used here; each helper reports its own findings as it
			// walks the tree.
			checkWebXMLContents(mdWebXML);
		}
		finally
		{
			// Closing in finally releases the archive handle even when parsing or one of the
			// checks throws.
			jfWar.close();
		}
	}
 
	/**
	 *	checks whether there's a directory in the war with the name "WEB-INF"
	 *	
	 *	@param 	jfWar the jar to check 
	 *	@return true if there is a "WEB-INF" directory, else false
	 */
	boolean checkWEBINF(JarFile jfWar)
	{
		ZipEntry zeWEBINF = jfWar.getEntry(WEBINFNAME);

		return zeWEBINF != null;
	}
	
	/**
	 *	gets the web.xml file, parsed and ready
	 *	
	 *	@param jfWar the jar to check 
	 *	@return the web.xml metaData, null if not found or not parsable
	 */
	AgMetaData getWebXML(JarFile jfWar)
	{
		// Three paths leave this null: no web.xml entry, an IOException while opening its stream,
		// or a parse failure. checkWebXMLContents treats null as a failed check.
		AgMetaData mdWebXML = null;
		ZipEntry zeWebXML	= null;
		InputStream is 		= null;
		try
		{
			// check that there is a web.xml file in the war
			zeWebXML = jfWar.getEntry(WEBXMLNAME);
			// A missing entry is not reported here; the caller only sees the null result.
			if (zeWebXML != null)
			{
				is = jfWar.getInputStream(zeWebXML);
				if (is != null)
				{
					try
					{
						// A parse failure is reported at level 8 with the exception attached, and
						// the method still returns null.
						mdWebXML = XMLToMetaDataParser.parse(is);
					}
					catch (Exception e)
					{
						m_errMgr.err(8,
										Resources.ERR_WEB_XML_NO_PARSE,
										e,
										null, null, null);
					}
				}
			}
		}
		catch (IOException ioe)
		{
			// An IOException while opening the entry stream is reported at level 4 with the
			// not-found message.
			m_errMgr.err(4,
							Resources.ERR_WEB_XML_NOT_FOUND,
							ioe,
							null, null, null);
		}

		return mdWebXML;
	}

	private static final Integer DOCUMENT_TYPE_NODE = new Integer (10);
	/**
	 *	checks the contents of the web.xml
	 *
	 *	@param mdWebXML		web.xml metaData
 	 */
	boolean checkWebXMLContents(	AgMetaData mdWebXML)
	{
		// The web-app node is looked up twice: once as the doctype, matched by an AgDomType
		// attribute of 10, which is the DOM code for a document type node, and once as the element,
		// matched by an AgDomType of 1 (the doctype node has the same name). Without the doctype
		// the method returns false before any element is checked.
		if (mdWebXML == null) return false;
		AgMetaData mdDocTypeNode = mdWebXML.findChild(	WAR_DOCTYPE_NODE_NAME, 	//String szName
													"AgDomType", 										//String szAttribName
													DOCUMENT_TYPE_NODE);									//Object oAttribValue

		if (mdDocTypeNode == null) return false;
		
		mdDocTypeNode.DEBUGDump();

		AgMetaData mdWebAppNode = mdWebXML.findChild(WEB_APP_NODE_NAME, "AgDomType", new Integer(org.w3c.dom.Node.ELEMENT_NODE));
		// The children of web-app form a sibling list, advanced with getNextMetaData.
		AgMetaData mdChild = mdWebAppNode.getFirstChild();

		// The calls follow the element order of web.xml, each starting where the previous one
		// stopped. For example, if the first child is display-name, processIconNode returns it
		// unchanged, the display-name skip consumes it, and the description skip then sees the
		// following sibling.
		mdChild = processIconNode				(mdChild);
		mdChild = skipNodesByName				(mdChild, ELT_DISPLAY_NAME);
		mdChild = skipNodesByName				(mdChild, ELT_DESCRIPTION);
		mdChild = skipNodesByName				(mdChild, ELT_DISTRIBUTABLE);
		mdChild = skipNodesByName				(mdChild, ELT_CONTEXT_PARAM);
		mdChild = processServletNodes			(mdChild);
		mdChild = processServletMappingNodes	(mdChild);
		mdChild = processSessionConfigNode		(mdChild);
		mdChild = processMimeMappingNodes		(mdChild);
		mdChild = processWelcomeFileListNode	(mdChild);
		mdChild = processErrorPageNodes			(mdChild);
		mdChild = processTaglibNodes			(mdChild);
		mdChild = processResourceRefNodes		(mdChild);
		mdChild = processSecurityConstraintNodes(mdChild);
		mdChild = processLoginConfigNode		(mdChild);
		mdChild = processSecurityRoleNodes		(mdChild);
		mdChild = processEnvEntryNodes			(mdChild);
		mdChild = processEjbRefNodes			(mdChild);

		// Reached whenever a doctype node exists, whatever the helpers above reported.
		return true;
	}

	/**
	 * Handles one optional icon element whose small-icon and large-icon children are each
	 * optional, in that order.
	 */
	private AgMetaData processIconNode(AgMetaData mdNode)
	{
		if (mdNode == null || !mdNode.getType().equals(ELT_ICON)) return mdNode;

		AgMetaData mdChild = mdNode.getFirstChild();
		if (ELT_SMALL_ICON.equals(mdChild.getType()))
		{
			checkFileInWAR(getNodeValueString(mdChild));
			mdChild = mdChild.getNextMetaData();
		}
		// The null test is needed because small-icon may have been the icon's only child.
		if (mdChild != null && ELT_LARGE_ICON.equals(mdChild.getType()))
		{
			checkFileInWAR(getNodeValueString(mdChild));
		}
		// Returns the sibling of the icon node itself rather than of its children, so the caller's
		// chain continues at the parent's level.
		return mdNode.getNextMetaData();
	}

	/**
	 * Consumes a run of consecutive servlet siblings and stops at the first sibling of another
	 * name, or at null.
	 */
	private AgMetaData processServletNodes(AgMetaData mdNode)
	{
		while (mdNode != null && mdNode.getType().equals(ELT_SERVLET))
		{
			processServletNode(mdNode);
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	/**
	 * Servlet children are expected in this order: icon, servlet-name, servlet-class, jsp-file,
	 * init-param, load-on-startup, security-role-ref. The last helper's return value is dropped
	 * because nothing follows it.
	 */
	private void processServletNode(AgMetaData mdServletNode)
	{
		AgMetaData mdChild = mdServletNode.getFirstChild();

		mdChild = processIconNode			(mdChild);
		mdChild = skipNodesByName			(mdChild, ELT_SERVLET_NAME);
		mdChild = processServletClassNode	(mdChild);
		mdChild = processJspFileNode		(mdChild);
		mdChild = skipNodesByName			(mdChild, ELT_INIT_PARAM);
		mdChild = processLoadOnStartupNode	(mdChild);
		mdChild = processSecurityRoleRefNodes(mdChild);
	}

	/**
	 * This helper and processJspFileNode each consume at most one node. Whichever of servlet-class
	 * or jsp-file is present gets checked, and the other helper passes the sibling through
	 * untouched.
	 */
	private AgMetaData processServletClassNode(AgMetaData mdNode)
	{
		if (mdNode != null && mdNode.getType().equals(ELT_SERVLET_CLASS))
		{
			checkClassInWAR(getNodeValueString(mdNode));
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processJspFileNode(AgMetaData mdNode)
	{
		if (mdNode != null && mdNode.getType().equals(ELT_JSP_FILE))
		{
			checkFileInWAR(getNodeValueString(mdNode));
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processLoadOnStartupNode(AgMetaData mdNode)
	{
		if (matchNode(mdNode, ELT_LOAD_ON_STARTUP))
		{
			// The raw value from getNodeValue goes to the inherited positive-integer check; a
			// value such as "-1" or "abc" produces a level-1 warning.
			if (!checkForPositiveInteger(getNodeValue(mdNode)))
			{
				m_errMgr.err(	1,
								Resources.WARN_LOAD_ON_STARTUP_NOT_POSINT,
								null, null);
			}
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processSecurityRoleRefNodes(AgMetaData mdNode)
	{
		ArrayList roleLinks = new ArrayList();	//holds the role links in this servlet

		while (matchNode(mdNode, ELT_SECURITY_ROLE_REF))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// Inside each security-role-ref: an optional description, then a run of role-name
			// nodes. The sibling after them is read as the role-link, and an empty link is printed
			// instead of collected.
			mdChild = skipNodesByName(mdChild, ELT_DESCRIPTION);
			mdChild = processRoleNameNodes(mdChild);
			String szRoleLink = getNodeValueString(mdChild);
			if (StringMisc.isEmpty(szRoleLink))
				System.out.println("WARValidator: empty Role Link");
			else
				roleLinks.add(szRoleLink);

			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processServletMappingNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_SERVLET_MAPPING))
		{
			AgMetaData mdChild 		 = mdNode.getFirstChild();
			// The first child, servlet-name, is stepped over by position, and the second child is
			// taken as the url-pattern.
			mdChild = mdChild.getNextMetaData();

			if (!checkUrlPattern(getNodeValueString(mdChild)))
				System.out.println("WARValidator: bad url pattern");

			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processSessionConfigNode(AgMetaData mdNode)
	{
		if (matchNode(mdNode, ELT_SESSION_CONFIG))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// The first child of session-config is taken as the session timeout and must pass the
			// positive-integer check.
			if (mdChild!= null)
			{
				if (!checkForPositiveInteger(getNodeValue(mdChild)))
					System.out.println("WARValidator: got a poor session timeout");
			}
			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processMimeMappingNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_MIME_MAPPING))
		{
			AgMetaData mdChild = mdNode.getFirstChild();
			// Children are read by position: the first as the extension and the second as the mime
			// type, without checking their element names.
			if (getNodeValueString(mdChild) == null)
				System.out.println("WARValidator: got a null mime-mapping extension");
			
			mdChild = mdChild.getNextMetaData();
			if (!checkMimeTypeDef(getNodeValueString(mdChild)))
				System.out.println("WARValidator: got an undefined mime type");

			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processWelcomeFileListNode(AgMetaData mdNode)
	{
		if (matchNode(mdNode, ELT_WELCOME_FILE_LIST))
		{
			// Every child of welcome-file-list is checked, and the loop ends when getNextMetaData
			// returns null.
			for (AgMetaData mdChild = mdNode.getFirstChild();
							mdChild != null;
							mdChild = mdChild.getNextMetaData())
			{
				if (!checkFileInWAR(getNodeValueString(mdChild)))
					System.out.println("WARValidator: welcome file not in WAR: " + getNodeValue(mdChild));
			}
			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processErrorPageNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_ERROR_PAGE))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// The first child may be either error-code or exception-type; in both cases the
			// sibling after it is treated as the location.
			if (matchNode(mdChild, ELT_ERROR_CODE))
			{
				if (!checkHTTPErrorCode(getNodeValue(mdChild)))
					System.out.println("WARValidator: bad HTTP error code");
			}
			else if (matchNode(mdChild, ELT_EXCEPTION_TYPE))
			{
				if (!checkJavaException(getNodeValueString(mdChild)))
					System.out.println("WARValidator: bad exception class");
			}
			
			mdChild = mdChild.getNextMetaData();
			if (!checkFileInWAR(getNodeValueString(mdChild)))
				System.out.println("WARValidator: bad location");

			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processTaglibNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_TAGLIB))
		{
			// taglib entries are skipped without checks
			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processResourceRefNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_RESOURCE_REF))
		{
			// The expected layout is an optional description, then res-ref-name, res-type and
			// res-auth. With all four present, mdChild is res-ref-name after the description step,
			// then res-type after the next step, then res-auth.
			AgMetaData mdChild = mdNode.getFirstChild();
			if (matchNode(mdChild, ELT_DESCRIPTION))
				mdChild = mdChild.getNextMetaData();

			mdChild = mdChild.getNextMetaData();
			if (!checkJavaClass(getNodeValueString(mdChild)))
				System.out.println("WARValidator: bad java class in res-type");

			mdChild = mdChild.getNextMetaData();
			String resAuth = getNodeValueString(mdChild);
			if (!RES_AUTH_CONTAINER.equalsIgnoreCase(resAuth) && !RES_AUTH_SERVLET.equalsIgnoreCase(resAuth))
				System.out.println("WARValidator: bad RES_AUTH type");

			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processSecurityConstraintNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_SECURITY_CONSTRAINT))
		{
			// A security-constraint holds a run of web-resource-collection nodes, then an optional
			// auth-constraint, then an optional user-data-constraint.
			AgMetaData mdChild = mdNode.getFirstChild();

			mdChild = processWebResourceCollectionNodes(mdChild);
			if (matchNode(mdChild, ELT_AUTH_CONSTRAINT))
			{
				AgMetaData mdGrandchild = mdChild.getFirstChild();		// 'mdChild's first child
				mdGrandchild = skipNodesByName(mdGrandchild, ELT_DESCRIPTION);
				// The role-name run inside auth-constraint is checked, and its return value is
				// dropped because nothing follows it there.
				processRoleNameNodes(mdGrandchild);
				mdChild = mdChild.getNextMetaData();
			}
			if (matchNode(mdChild, ELT_USER_DATA_CONSTRAINT))
			{
				AgMetaData mdGrandchild = mdChild.getFirstChild();		// 'mdChild's first child
				mdGrandchild = skipNodesByName(mdGrandchild, ELT_DESCRIPTION);
				// After an optional description, the next node is taken as the transport-guarantee
				// and must match one of the three constants exactly.
				String guar = getNodeValueString(mdGrandchild);
				if (	!TRANSPORT_GUARANTEE_NONE.equals(guar) &&
						!TRANSPORT_GUARANTEE_INTEGRAL.equals(guar) &&
						!TRANSPORT_GUARANTEE_CONFIDENTIAL.equals(guar))
				{
					System.out.println("WARValidator: bad transport guarantee");
				}
			}

			mdNode = mdNode.getNextMetaData();
		}

		return mdNode;
	}

	private AgMetaData processWebResourceCollectionNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_WEB_RESOURCE_COLLECTION))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// The first child, web-resource-name, is skipped by position. Then come an optional
			// description, a run of url-pattern nodes and a run of http-method nodes.
			mdChild = mdChild.getNextMetaData();
			mdChild = skipNodesByName(mdChild, ELT_DESCRIPTION);
			while (matchNode(mdChild, ELT_URL_PATTERN))
			{
				if (!checkUrlPattern(getNodeValueString(mdChild)))
					System.out.println("WARValidator: bad url pattern in security constraint");

				mdChild = mdChild.getNextMetaData();
			}
			while (matchNode(mdChild, ELT_HTTP_METHOD))
			{
				if (!checkHTTPMethod(getNodeValueString(mdChild)))
					System.out.println("WARValidator: bad HTTP method in security constraint");

				mdChild = mdChild.getNextMetaData();
			}

			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processRoleNameNodes(AgMetaData mdNode)
	{
		// Shared by security-role-ref, auth-constraint and security-role. It consumes a run of
		// role-name nodes, printing a message for each value StringMisc.isEmpty reports as empty,
		// and returns the first sibling after the run.
		while (matchNode(mdNode, ELT_ROLE_NAME))
		{
			if (StringMisc.isEmpty(getNodeValueString(mdNode)))
			{
				System.out.println("WARValidator: Role Name is not a non-empty String");
			}
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processLoginConfigNode(AgMetaData mdNode)
	{
		if (matchNode(mdNode, ELT_LOGIN_CONFIG))
		{
			AgMetaData mdChild = mdNode.getFirstChild();
			// login-config children are taken in this order, each optional: auth-method,
			// realm-name, form-login-config.
			if (matchNode(mdChild, ELT_AUTH_METHOD))
			{
				String authMethod = getNodeValueString(mdChild);
				boolean bFound = false;
				// The !bFound test ends the loop at the first match; "FORM" sets bFound at i = 2,
				// and the loop exits before reaching index 3.
				for (int i = 0; !bFound && i < AUTH_METHODS_COUNT; i++)
				{
					bFound = AUTH_METHODS_LIST[i].equals(authMethod);
				}
				if (!bFound)
					System.out.println("WARValidator: bad auth-method in login-config: " + authMethod);
				mdChild = mdChild.getNextMetaData();
			}
			if (matchNode(mdChild, ELT_REALM_NAME))
				mdChild = mdChild.getNextMetaData();
			if (matchNode(mdChild, ELT_FORM_LOGIN_CONFIG))
			{
				// Read by position: the first child is the form login page and the second is the
				// form error page.
				AgMetaData mdGrandchild = mdChild.getFirstChild();
				if (!checkFormLoginPage(getNodeValueString(mdGrandchild)))
					System.out.println("bad form login page");
				mdGrandchild = mdGrandchild.getNextMetaData();
				if (!checkHTMLFileInWAR(getNodeValueString(mdGrandchild)))
					System.out.println("bad form error page");
			}
			// Advances past login-config itself; any child position reached after
			// form-login-config is not needed.
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processSecurityRoleNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_SECURITY_ROLE))
		{
			// Each security-role holds an optional description followed by a role-name run.
			AgMetaData mdChild = mdNode.getFirstChild();

			mdChild = skipNodesByName(mdChild, ELT_DESCRIPTION);
			processRoleNameNodes(mdChild);
			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processEnvEntryNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_ENV_ENTRY))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// Unlike the other helpers, this scans every child by name for env-entry-type, so the
			// position of the other env-entry children does not affect the check.
			while (mdChild != null && !matchNode(mdChild, ELT_ENV_ENTRY_TYPE))
				mdChild = mdChild.getNextMetaData();

			if (matchNode(mdChild, ELT_ENV_ENTRY_TYPE))
			{
				String envEntryType = getNodeValueString(mdChild);

				boolean bFound = false;
				// The loop stops at the first exact match; a type outside the list, such as
				// "java.lang.Long", leaves bFound false and is printed.
				for (int i = 0; !bFound && i < ENV_ENTRY_TYPES_COUNT; i++)
				{
					bFound = ENV_ENTRY_TYPES_LIST[i].equals(envEntryType);
				}
				if (!bFound)
					System.out.println("WAR Validator bad env-entry-type");
			}

			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}

	private AgMetaData processEjbRefNodes(AgMetaData mdNode)
	{
		while (matchNode(mdNode, ELT_EJB_REF))
		{
			AgMetaData mdChild = mdNode.getFirstChild();

			// After an optional description, the first node is checked as a JNDI name, and each of
			// the next two siblings is passed to checkJavaClass.
			mdChild = skipNodesByName(mdChild, ELT_DESCRIPTION);
			if (!checkJNDIName(getNodeValueString(mdChild)))
				System.out.println("WAR Validator: bad jndi name");

			mdChild = mdChild.getNextMetaData();
			if (!checkJavaClass(getNodeValueString(mdChild)))
				System.out.println("bad java class name ");
			mdChild = mdChild.getNextMetaData();
			if (!checkJavaClass(getNodeValueString(mdChild)))
				System.out.println("bad java class name ");

			mdNode = mdNode.getNextMetaData();
		}
		return mdNode;
	}


	/**
	 *	checks for a particular java class in the war
	 *
	 *	@param  className name of the java class to check for
	 *	@return true if the class was found in the war
	 */
	private boolean checkClassInWAR(String className)		// stubbed out
	{
		return false;
	}

	/**
	 *	checks for a particular file in the war
	 *
	 *	@param  fileName name of the file to check for
	 *	@return true if the file was found in the war
	 */
	private boolean checkFileInWAR(String fileName)			// stubbed out
	{
		return false;
	}

	/**
	 *	checks for a particular html file in the war
	 *
	 *	@param  fileName name of the html file to check for
	 *	@return true if the file was found in the war
	 */
	private boolean checkHTMLFileInWAR(String fileName)		// stubbed out
	{
		return checkFileInWAR(fileName);
	}

	private boolean checkMimeTypeDef(String mimeType)		// stubbed out
	{
		return false;
	}

	private boolean checkJNDIName(String jndiName)			// stubbed out
	{
		return true;
	}

	private boolean checkJavaClass(String javaClass)		// stubbed out
	{
		return true;
	}

	/**
	 * Only a null result from AgConvert.toInteger is rejected. No range is applied, so any value
	 * that converts, such as 999, passes.
	 */
	private boolean checkHTTPErrorCode(Object obj)
	{
		Integer i = AgConvert.toInteger(obj);
		if (i == null) return false;
		return true;
	}

	private boolean checkJavaException(String javaExceptionClass)	// stubbed out
	{
		return checkJavaClass(javaExceptionClass);
	}

	private boolean checkFormLoginPage(String flp)			// stubbed out
	{
		return true;
	}

	private boolean checkUrlPattern(String urlp)			// stubbed out
	{
		return true;
	}

	private boolean checkHTTPMethod(String meth)			// stubbed out
	{
		return true;
	}

}		// public class WARValidator extends ArchiveValidator
