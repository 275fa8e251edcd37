/*
 * Runs user and group administration commands against a server given as a URL: one action taken
 * from the command-line switches, or a batch of actions read from a metadata tree supplied with
 * -f. go connects to the server and picks the mode, then processRequest matches the action name
 * without regard to case, checks that the required names are present, and calls one helper per
 * action. Each helper prints a progress message, looks up the admin element, changes or deletes
 * it, and then prints a done message. In batch mode each action node's failure goes to
 * handleError, which either warns and moves on (-i) or rethrows and ends the run. The locksmith
 * privilege travels between methods as one of four int codes, so a maintainer can tell "not given"
 * apart from "false".
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmGroup;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmUser;
import com.syrorio.rts.adminapi.AgiAdmUserReference;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;

class PvSetUserGroupInfo extends AgoProcessor {
	private static final String ACTION_CREATE_USER = "CreateUser";
	private static final String ACTION_ADD_USER_TO_GROUP = "AddUserToGroup";
	private static final String ACTION_CREATE_GROUP = "CreateGroup";
	private static final String ACTION_DELETE_GROUP = "DeleteGroup";
	private static final String ACTION_DELETE_USER = "DeleteUser";
	private static final String ACTION_DELETE_USER_FROM_GROUP = "DeleteUserFromGroup";
	private static final String ACTION_SET_USER_PROPS = "SetUserProperties";
	private static final String ACTION_SET_GROUP_PROPS = "SetGroupProperties";

	/**
	 * Exact type the root metadata node must carry for processBatch to accept it; the comparison
	 * is case-sensitive, unlike the action names.
	 */
	private static final String METATYPE_SET_USER_GROUP_INFO = "SetUserGroupInfo";

	/**
	 * Property keys read from each batch action node; each one plays the role of a command-line
	 * switch read in processRequest.
	 */
	private static final String META_USER_NAME = "UserName";
	private static final String META_PASSWORD = "Password";
	private static final String META_FULL_NAME = "FullName";
	private static final String META_DESCRIPTION = "Description";
	private static final String META_IS_LOCKSMITH = "IsLocksmith";
	private static final String META_CLIENT_CERT_FILE = "ClientCertFile";
	private static final String META_GROUP_NAME = "GroupName";

	/**
	 * Three-way setting plus an error code: NOT_SPECIFIED means leave the privilege unchanged, and
	 * ILLEGAL_VALUE only comes from an -l string other than true or false.
	 */
	private static final int LOCKSMITH_NOT_SPECIFIED = 1;
	private static final int LOCKSMITH_TRUE = 2;
	private static final int LOCKSMITH_FALSE = 3;
	private static final int LOCKSMITH_ILLEGAL_VALUE = 4;

	/**
	 * Set only in batch mode from the -i switch and read only by handleError; command-line mode
	 * never consults it.
	 */
	private boolean m_continueOnError;
	/**
	 * Resource manager used to look up and format every localized message and error text below.
	 */
	private AgoRsrcMgr m_ic = Resources.getIC();

	public AgoArgument[] getArguments() {
		// The array holds twelve argument definitions: two positional ones (server URL, action)
		// followed by option switches; getArgumentData looks values up by these positions and
		// letters.
		AgoArgument[] args = new AgoArgument[12];

		args[0] = new AgoArgument(0, AgoArgument.TYPE_SERVER);	// server
		// Kept optional here so a batch run with -f can leave it out; go enforces it when no
		// metadata is given.
		args[1] = new AgoArgument(1, AgoArgument.TYPE_STRING);	// action; required if -f not specified; checked in this processor
		args[2] = new AgoArgument("f", AgoArgument.TYPE_METADATA);
		args[3] = new AgoArgument("i");
		args[4] = new AgoArgument("?");

		// the following OPTIONAL arguments apply to several, but not all, actions.  These fields are hard 
		// to check here, so will have to be checked within this processor.
		args[5] = new AgoArgument("u", AgoArgument.TYPE_STRING);		// optional for certain actions
		args[6] = new AgoArgument("g", AgoArgument.TYPE_STRING);
		args[7] = new AgoArgument("c", AgoArgument.TYPE_STRING);
		args[8] = new AgoArgument("p", AgoArgument.TYPE_STRING);

		args[9] = new AgoArgument("n", AgoArgument.TYPE_STRING);
		args[10] = new AgoArgument("d", AgoArgument.TYPE_STRING);
		args[11] = new AgoArgument("l", AgoArgument.TYPE_STRING);

		return args;
	}

	public PvSetUserGroupInfo() {
	}

	public int go(AgoArgument[] args) throws Exception {

		// Must run first, because every getArgumentData and hasSwitch call below reads the
		// arguments stored here.
		super.setArguments(args);

		String server = (String)getArgumentData(0);
		if (server == null) {
			throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER));
		}

		// The server string must parse as a URL, so a malformed value fails here before any
		// connection is tried.
		URL serverURL = new URL(server);

		// Connects the runtime before AgAdmin.getServer is asked for the admin server object by
		// the same string.
		AgRuntime.connect(serverURL);

		AgiAdmServer admServer = AgAdmin.getServer(server);

		AgMetaData meta = (AgMetaData)getArgumentData("f");
		// A metadata argument selects batch mode, and the positional action is then ignored.
		if (meta != null) {
			m_continueOnError = hasSwitch("i");
			processBatch( admServer, meta );
		} else {
			String action = (String) getArgumentData(1);
			if (action == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_ACTION));
			}
			processRequest( admServer, action, null );
		}

		// Reaching this point means success; failures leave as exceptions rather than a nonzero
		// code.
		return 0;
	}

	public void printUsage(PrintStream out) {
		out.println(Resources.getIC().buildMessage(
			Resources.SET_USER_GROUP_INFO_USAGE, METATYPE_SET_USER_GROUP_INFO, null ));
	}

	public String getCommandDescription() {
		return Resources.getIC().getString(Resources.SET_USER_GROUP_INFO_DESCRIPTION);
	}

	/**
	 * processRequest
	 *
	 * Executes the command, either from command line args, or from metadata.
	 * @param admServer AgiAdmServer
	 * @param action String
	 * @param meta AgMetaData
	 * @throws AgoUsageException
	 */
	private void processRequest(AgiAdmServer admServer, String action, AgMetaData meta) throws AgoUsageException,
			AgoSecurityException,AgoUnrecoverableSystemException,
FileNotFoundException,IOException {

		// A non-null metadata node means the values come from that node's properties; otherwise
		// they come from the command-line switches, so each field below is read in one of two
		// ways.
		boolean bBatch = meta != null;

		// Read before dispatch because several actions share them; some branches below read them
		// again from other sources.
		String userName = bBatch ? (String)meta.getProperty( META_USER_NAME ) :
			(String) getArgumentData("u");
		String groupName = bBatch ? (String)meta.getProperty( META_GROUP_NAME ) :
			(String) getArgumentData("g");
		String description = bBatch ? (String)meta.getProperty( META_DESCRIPTION ) :
			(String) getArgumentData("d");

		// Comparison ignores case, so a batch node typed "createuser" or "CreateUser" takes this
		// branch.
		if (ACTION_CREATE_USER.equalsIgnoreCase( action )) {
			String certFile = bBatch ? (String)meta.getProperty( META_CLIENT_CERT_FILE ) :
				(String) getArgumentData("c");
			// A client certificate file takes priority: the user is created from the certificate
			// alone, and no user name, password or full name is needed or used.
			if (certFile != null) {
				createCertUser(admServer, certFile);
			}
			else {
				if (userName == null) {
					throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_USER_NAME));
				}
				String password = bBatch ? (String)meta.getProperty( META_PASSWORD ) :
					(String) getArgumentData("p");
				String fullName = bBatch ? (String)meta.getProperty( META_FULL_NAME ) :
					(String) getArgumentData("n");
				createAgUser(admServer, userName, password, fullName, description);
			}
		} else if (ACTION_ADD_USER_TO_GROUP.equalsIgnoreCase( action )) {
			// In command-line mode the user and group are read through getArgumentData(2) and
			// getArgumentData(3), not through the "u" and "g" lookups done at the top.
			userName = bBatch ? (String)meta.getProperty( META_USER_NAME ) :
				(String) getArgumentData(2);
			if (userName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_USER_NAME));
			}
			groupName = bBatch ? (String)meta.getProperty( META_GROUP_NAME ) :
				(String) getArgumentData(3);
			if (groupName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_GROUP_NAME));
			}
			addUserToGroup(admServer, userName, groupName);
		} else if (ACTION_CREATE_GROUP.equalsIgnoreCase(action)) {
			if (groupName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_GROUP_NAME));
			}
			createAgGroup(admServer, groupName, description);
		} else if (ACTION_DELETE_GROUP.equalsIgnoreCase(action)) {
			// Deletion reads the group name through getArgumentData(2) on the command line, not
			// the "g" value read above.
			groupName = bBatch ? (String)meta.getProperty( META_GROUP_NAME ) :
				(String) getArgumentData(2);
			if (groupName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_GROUP_NAME));
			}
			deleteAgGroup(admServer, groupName);
		} else if (ACTION_DELETE_USER.equalsIgnoreCase(action)) {
			userName = bBatch ? (String)meta.getProperty( META_USER_NAME ) :
				(String) getArgumentData(2);
			if (userName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_USER_NAME));
			}
			deleteUser(admServer, userName);
		} else if (ACTION_DELETE_USER_FROM_GROUP.equalsIgnoreCase(action)) {
			userName = bBatch ? (String)meta.getProperty( META_USER_NAME ) :
				(String) getArgumentData(2);
			if (userName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_USER_NAME));
			}
			groupName = bBatch ? (String)meta.getProperty( META_GROUP_NAME ) :
				(String) getArgumentData(3);
			if (groupName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_GROUP_NAME));
			}
			deleteUserFromAgGroup(admServer, userName, groupName);
		} else if (ACTION_SET_USER_PROPS.equalsIgnoreCase(action)) {
			if (userName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_USER_NAME));
			}
			// In batch mode the value comes from the node's Boolean property; on the command line
			// it comes from the -l string, which is the only path that can give ILLEGAL_VALUE.
			int locksmith = getLocksmithValue(meta);
			if (locksmith == LOCKSMITH_ILLEGAL_VALUE) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_LOCKSMITH_ILLEGAL_VALUE));
			}
			String password = bBatch ? (String)meta.getProperty( META_PASSWORD ) :
				(String) getArgumentData("p");
			String fullName = bBatch ? (String)meta.getProperty( META_FULL_NAME ) :
				(String) getArgumentData("n");
			String certFile = bBatch ? (String)meta.getProperty( META_CLIENT_CERT_FILE ) :
				(String) getArgumentData("c");
			setUserProperties(admServer, userName, password, fullName, description, locksmith, certFile);
		} else if (ACTION_SET_GROUP_PROPS.equalsIgnoreCase(action)) {
			if (groupName == null) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_NO_GROUP_NAME));
			}
			int locksmith = getLocksmithValue(meta);
			if (locksmith == LOCKSMITH_ILLEGAL_VALUE) {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_USERS_LOCKSMITH_ILLEGAL_VALUE));
			}
			setGroupProperties(admServer, groupName, description, locksmith);
		} else {
			// Any name that matches no action ends here, including a batch child whose node type
			// is not an action; the message includes the given action.
			throw new AgoUsageException(null, m_ic, Resources.ERR_USERS_INVALID_ACTION,
				action, null);
		}
	}

	private void createCertUser(AgiAdmServer admServer, String certFile)
		throws AgoSecurityException,AgoUnrecoverableSystemException,IOException,
FileNotFoundException {

		// The message names the certificate file before it is read, so a missing file error
		// follows the progress line.
		m_display.displayMessage(
			m_ic.buildMessage(Resources.STR_USERS_CREATING_CERT_USER, certFile, null));

		byte[] certBytes = getCertificateBytes(certFile);

		Hashtable props = new Hashtable();
		// The whole certificate file is passed as raw bytes under the "Value" key; the file
		// contents are not parsed here.
		props.put( "Value", certBytes );

		AgiAdmDirectory certSecurity = (AgiAdmDirectory)admServer.getElement(
			"CertificateSecurity", "CertificateSecurity", null);

		// A null child name is passed, with only the type "CertificateUser" and the certificate
		// bytes given.
		certSecurity.addChild( null, "CertificateUser", props );

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void createAgUser(AgiAdmServer admServer,
		String userName, String password, String fullName, String description)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		// The description built for display shows whether a password was given but never its
		// value.
		m_display.displayMessage( m_ic.getString(Resources.STR_USERS_CREATING_SILVER_USER) +
			getUserDescr(userName, password, fullName, description) );

		AgiAdmDirectory agUsers = (AgiAdmDirectory)admServer.getElement(
			"SilverUsers", "SilverUsers", null);

		Hashtable props = new Hashtable();
		// Only non-null values go in because Hashtable.put throws NullPointerException on a null
		// value; missing properties are just left out.
		if (password != null) props.put( "Password", password );
		if (fullName != null) props.put( "FullName", fullName );
		if (description != null) props.put( "Description", description );

		// The user name becomes the child name under the users directory, with the type left null.
		agUsers.addChild( userName, null, props );

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void addUserToGroup(AgiAdmServer admServer, String userName, String groupName)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage(
			m_ic.buildMessage(Resources.STR_USERS_ADDING_USER_TO_GROUP, userName, groupName));

		// The group is looked up by name with element type "SilverGroup"; adding the user name as
		// a child creates the membership.
		AgiAdmGroup agGroup = (AgiAdmGroup)admServer.getElement(groupName, "SilverGroup", null);

		agGroup.addChild( userName, null, null );

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void createAgGroup(AgiAdmServer admServer, String groupName, String description)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage( m_ic.getString(Resources.STR_CREATING_SILVER_GROUP) +
			getGroupDescr(groupName, description) );

		AgiAdmDirectory agGroups = (AgiAdmDirectory)admServer.getElement(
			"SilverGroups", "SilverGroups", null);
		// With no description the table stays null and addChild gets null properties, instead of
		// an empty table.
		Hashtable props = null;
		if (description != null) {
			props = new Hashtable();
			props.put( "Description", description );
		}
		agGroups.addChild( groupName, null, props );

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void deleteAgGroup(AgiAdmServer admServer, String groupName)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage(
			m_ic.buildMessage(Resources.STR_DELETING_SILVER_GROUP, groupName, null));

		// Uses the same lookup as addUserToGroup, then deletes the group element itself.
		AgiAdmGroup agGroup = (AgiAdmGroup)admServer.getElement(groupName, "SilverGroup", null);

		agGroup.delete();

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void deleteUser(AgiAdmServer admServer, String userName)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage(
			m_ic.buildMessage(Resources.STR_DELETING_USER, userName, null));

		// The user is resolved from its name with parseUser rather than through a directory
		// lookup, and then deleted.
		AgiAdmUser user = (AgiAdmUser)admServer.parseUser(userName);

		user.delete();

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void deleteUserFromAgGroup(AgiAdmServer admServer, String userName, String groupName)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage( m_ic.buildMessage(Resources.STR_DELETING_USER_FROM_GROUP,
			userName, groupName) );

		AgiAdmGroup agGroup = (AgiAdmGroup)admServer.getElement(
			groupName, "SilverGroup", null);

		// Membership is removed by deleting the group's "UserReference" child named after the
		// user; the user account itself is kept.
		AgiAdmUserReference userRef = (AgiAdmUserReference)agGroup.getChild(
			userName, "UserReference", null);

		userRef.delete();

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void setUserProperties(AgiAdmServer admServer, String userName,
		String password, String fullName, String description, int locksmith, String certFile)
		throws AgoSecurityException,AgoUnrecoverableSystemException,IOException,
FileNotFoundException {

		m_display.displayMessage(getUserSetPropsDescr(userName, password, fullName,
			description, locksmith, certFile));

		AgiAdmUser user = (AgiAdmUser)admServer.parseUser(userName);

		Hashtable props = new Hashtable();

		// When a certificate file is given it replaces the password, full name and description,
		// which are then ignored, but a locksmith setting still applies.
		if (certFile != null) {
			byte[] certBytes = getCertificateBytes(certFile);
			// getCertificateBytes returns the stream's byte array, so an empty file still gives an
			// array and is stored as an empty value.
			if (certBytes != null) {
				props.put("Value", certBytes);
			}
		}
		else {
			if (password != null) props.put( "Password", password );
			if (fullName != null) props.put( "FullName", fullName );
			if (description != null) props.put( "Description", description );
		}
		// Only the TRUE and FALSE codes reach here as set values; NOT_SPECIFIED leaves the
		// privilege out of the table, so the existing setting stays.
		if (locksmith != LOCKSMITH_NOT_SPECIFIED) {
			boolean bIsLocksmith = locksmith == LOCKSMITH_TRUE;
			props.put( "IsLocksmith", new Boolean(bIsLocksmith) );
		}

		// Properties are staged first and then written by saveChanges; staging without the save
		// would not apply them.
		user.setProperties( props );
		user.saveChanges();

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private void setGroupProperties(AgiAdmServer admServer, String groupName,
		String description, int locksmith)
		throws AgoSecurityException,AgoUnrecoverableSystemException {

		m_display.displayMessage(getGroupSetPropsDescr(groupName, description, locksmith));

		// Groups are resolved with parseGroup, unlike addUserToGroup and deleteAgGroup, which look
		// them up through getElement.
		AgiAdmGroup group = (AgiAdmGroup)admServer.parseGroup(groupName);

		Hashtable props = new Hashtable();

		if (description != null) props.put( "Description", description );
		// Same rule as for users: an empty table is still passed and saved when neither
		// description nor locksmith is given.
		if (locksmith != LOCKSMITH_NOT_SPECIFIED) {
			boolean bIsLocksmith = locksmith == LOCKSMITH_TRUE;
			props.put( "IsLocksmith", new Boolean(bIsLocksmith) );
		}
		group.setProperties( props );
		group.saveChanges();

		m_display.displayMessage(m_ic.getString(Resources.STR_USERS_DONE));
	}

	private byte[] getCertificateBytes(String certFile)
		throws IOException,FileNotFoundException {
		// Reads the whole file into memory through a 1024-byte buffer; a path that does not exist
		// throws FileNotFoundException here.
		FileInputStream fis = new FileInputStream(certFile);
		BufferedInputStream bis = new BufferedInputStream( fis );
		ByteBufferOutputStream bbos = new ByteBufferOutputStream();
		int len;
		byte[] b = new byte[1024];
		// The loop stops when read returns -1 at end of file; a 3000-byte file takes three reads
		// of 1024, 1024 and 952 bytes.
		while ((len=bis.read(b))>0) {
			bbos.write(b, 0, len);
		}
		// Closing the buffered stream also closes the underlying FileInputStream.
		bis.close();
		return bbos.toByteArray();
	}

	private void processBatch(AgiAdmServer server, AgMetaData meta) throws Exception {

		// Rejects a file whose root is any other type before any action runs, so no change is
		// made.
		if (!METATYPE_SET_USER_GROUP_INFO.equals(meta.getType())) {
			throw new AgoException(m_ic.getString(Resources.ERR_USERS_NO_SET_USER_GROUP_INFO_NODE));
		}

		AgMetaData child = meta.getFirstChild();
		// A root with no children is an error rather than a run that does nothing.
		if (child == null) {
			throw new AgoException(m_ic.getString(Resources.ERR_USERS_NO_ACTION_NODES));
		}

		// Children are handled in document order, and each node's type is its action name, so the
		// file's order sets the order of changes; an earlier node's change has already happened
		// when a later one runs.
		for (;child != null;child = child.getNextMetaData()) {
			String metaType = child.getType();
			try {
				processRequest( server, metaType, child );
			} catch (Exception ex) {
				handleError( ex );
			}
		}
	}

	/**
	 * getLocksmithValue
	 *
	 * Returns the locksmith value from command line or metadata.
	 * @param meta AgMetaData
	 * @return int
	 */
	private int getLocksmithValue(AgMetaData meta) {
		int ret = LOCKSMITH_NOT_SPECIFIED;
		if (meta != null) {
			// A batch property must be a Boolean object; any other type would fail this cast, and
			// there is no string parsing on this path.
			Boolean isLocksmith = (Boolean)meta.getProperty( META_IS_LOCKSMITH );
			if (isLocksmith != null) {
				ret = isLocksmith.booleanValue() ? LOCKSMITH_TRUE : LOCKSMITH_FALSE;
			}
		} else {
			String isLocksmith = (String)getArgumentData("l");
			if (isLocksmith != null) {
				// Only "true" or "false" in any case are accepted; "yes" or "1" give
				// ILLEGAL_VALUE, which the caller turns into a usage error.
				if ("true".equalsIgnoreCase(isLocksmith)) {
					ret = LOCKSMITH_TRUE;
				} else if ("false".equalsIgnoreCase(isLocksmith)) {
					ret = LOCKSMITH_FALSE;
				} else {
					ret = LOCKSMITH_ILLEGAL_VALUE;
				}
			}
		}
		return ret;
	}

	/**
	 * getLocksmithValueDescr
	 *
	 * Returns the locksmith value as string.
	 * @param locksmith int
	 * @return String
	 */
	private String getLocksmithValueDescr( int locksmith ) {
		// Starts from the not-specified text so that any code other than TRUE or FALSE is shown
		// that way.
		String descr = m_ic.getString(Resources.STR_PRIVILEGE_NOT_SPECIFIED);
		if (locksmith == LOCKSMITH_TRUE) {
			descr = m_ic.getString(Resources.STR_PRIVILEGE_GRANTED);
		} else if (locksmith == LOCKSMITH_FALSE) {
			descr = m_ic.getString(Resources.STR_PRIVILEGE_REVOKED);
		}
		return descr;
	}

	/**
	 * getUserDescr
	 *
	 * Returns a description of a user to be created.
	 * @param userName String
	 * @param password String
	 * @param fullName String
	 * @param description String
	 * @return String
	 */
	private String getUserDescr(String userName, String password, String fullName, String description) {
		// The user name is always included; other parts are added only when given, so for a name
		// with just a password the text is the name message plus the fixed password line.
		String descr = m_ic.buildMessage(Resources.STR_USER_NAME, userName, null);
		if (password != null) {
			descr += m_ic.getString(Resources.STR_USER_PASSWORD);
		}
		if (fullName != null) {
			descr += m_ic.buildMessage(Resources.STR_USER_FULL_NAME, fullName, null);
		}
		if (description != null) {
			descr += m_ic.buildMessage(Resources.STR_DESCRIPTION, description, null);
		}
		return descr;
	}

	/**
	 * getGroupDescr
	 *
	 * Returns a description of a group to be created.
	 * @param groupName String
	 * @param description String
	 * @return String
	 */
	private String getGroupDescr(String groupName, String description) {
		String descr = m_ic.buildMessage(Resources.STR_GROUP_NAME, groupName, null);
		if (description != null) {
			descr += m_ic.buildMessage(Resources.STR_DESCRIPTION, description, null);
		}
		return descr;
	}

	/**
	 * getUserSetPropsDescr
	 *
	 * Describes properties to be set for a user.
	 * @param userName String
	 * @param password String
	 * @param fullName String
	 * @param description String
	 * @param locksmith int
	 * @param certFile String
	 * @return String
	 */
	private String getUserSetPropsDescr(String userName, String password,
		String fullName, String description, int locksmith, String certFile) {
		// When a certificate file is given, only the certificate notice is added after the user
		// name, and the locksmith part is added only in the other branch.
		String descr = m_ic.buildMessage(Resources.STR_SETTING_USER_PROPS, userName, null);
		if (certFile != null) {
			descr += m_ic.getString(Resources.STR_UPDATING_CLIENT_CERT);
		}
		else {
			if (password != null) {
				descr += m_ic.getString(Resources.STR_USER_PASSWORD);
			}
			if (fullName != null) {
				descr += m_ic.buildMessage(Resources.STR_USER_FULL_NAME, fullName, null);
			}
			if (description != null) {
				descr += m_ic.buildMessage(Resources.STR_DESCRIPTION, description, null);
			}
			if (locksmith != LOCKSMITH_NOT_SPECIFIED) {
				descr += m_ic.buildMessage(Resources.STR_LOCKSMITH_PRIVILEGE_VALUE,
					getLocksmithValueDescr( locksmith ), null);
			}
		}
		return descr;
	}

	/**
	 * getGroupSetPropsDescr
	 *
	 * Describes properties to be set for a group.
	 * @param groupName String
	 * @param description String
	 * @param locksmith int
	 * @return String
	 */
	private String getGroupSetPropsDescr(String groupName, String description, int locksmith) {
		// Same pattern as getUserSetPropsDescr without the certificate and password branches.
		String descr = m_ic.buildMessage(Resources.STR_SETTING_GROUP_PROPS, groupName, null);
		if (description != null) {
			descr += m_ic.buildMessage(Resources.STR_DESCRIPTION, description, null);
		}
		if (locksmith != LOCKSMITH_NOT_SPECIFIED) {
			descr += m_ic.buildMessage(Resources.STR_LOCKSMITH_PRIVILEGE_VALUE,
				getLocksmithValueDescr( locksmith ), null);
		}
		return descr;
	}

	/**
	 * handleError
	 *
	 * Deals with the exception based on -i switch.  Throws exception if
	 * -i not specified.  Displays exception message if -i specified.
	 * @param ex Exception
	 * @throws Exception
	 */
	private void handleError( Exception ex ) throws Exception {
		// With -i the error is only reported and the batch loop goes on to the next node; without
		// it the exception is rethrown and the rest of the batch is skipped.
		if (m_continueOnError) {
			String message = ex.getMessage();
			if (ex instanceof AgoException) {
				// For an AgoException with a cause, the cause's non-empty message goes on its own
				// line after the main one, so the underlying server error is also shown.
				Throwable parent = ((AgoException)ex).getExceptionParent();
				if (parent != null) {
					String parentMessage = parent.getMessage();
					if (!StringMisc.isEmpty(parentMessage)) {
						message += "\r\n" + parentMessage;
					}
				}
			}
			// The message may be null for some exceptions, and string concatenation then shows it
			// as "null".
			m_display.displayWarning(message + "\r\n");
		} else {
			throw ex;
		}
	}
}
