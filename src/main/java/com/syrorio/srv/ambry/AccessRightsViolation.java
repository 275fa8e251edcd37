package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * When a user does not have access rights to read or write an object or table.
 */
public class AccessRightsViolation extends AmbryException {
	
 /**
 * Constructor with no text
 */
public AccessRightsViolation() {
	super();
}

/**
 * Constructor for an exception with text only.  In most
 * cases, you ought to use the constructor with the parent
 * exception argument instead.
 *
 * @param text Detailed exception message.
 */
public AccessRightsViolation(String text) {	
	// Delegates with a null parent, so the exception has no cause.
	this(null, text);
}

/**
 * An exception generated as a result of a prior failing
 * operation, i.e. this is a "parent" exception.
 *
 * @param parent Parent exception to this.
 * @param text Detailed exception message.
 */
public AccessRightsViolation(Throwable parent, String text) {
	super(parent, text);
}

/**
 * Construction with a resource bundle.
 *
 * @param rsrc The resource bundle this exception is from.
 * @param msgid The ID of the message text within the passed resource bundle.
 */
public AccessRightsViolation(AgoRsrcMgr rsrc, int msgid) {
	// Resource-based message with no parent and no substitution strings.
	this(null, rsrc, msgid, null, null);
}

/**
 * Lowest-level construction.
 *
 * @param parent The parent exception which caused this one.
 * @param rsrc The resource bundle this exception is from.
 * @param msgid The ID of the message text within the passed resource bundle.
 */
public AccessRightsViolation(Throwable parent, AgoRsrcMgr rsrc, int msgid, String str1, String str2) {
	// str1 and str2 are passed on as substitution strings for the resource message.
	super(parent, rsrc, msgid, str1, str2);
}

}
