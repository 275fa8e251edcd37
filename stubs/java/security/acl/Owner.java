// Stand-in for java.security.acl.Owner, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

import java.security.Principal;

/**
 * The owners of an ACL: only an owner may change the ACL.
 */
public interface Owner {
	/** Adds an owner; the caller must be an owner. Returns false if it was one already. */
	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

	/** Removes an owner; the caller must be an owner; the last owner can't be removed. */
	public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

	/** Returns true if the given principal is an owner. */
	public boolean isOwner(Principal owner);
}
