// Stand-in for java.security.acl.Acl, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * An access control list: a named list of ACL entries, changed only by its owners.
 */
public interface Acl extends Owner {
	public void setName(Principal caller, String name) throws NotOwnerException;

	public String getName();

	public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

	/** Returns the permissions the given principal holds under this ACL. */
	public Enumeration getPermissions(Principal user);

	/** Returns the entries of this ACL. */
	public Enumeration entries();

	/** Returns true if the principal holds the permission under this ACL. */
	public boolean checkPermission(Principal principal, Permission permission);

	public String toString();
}
