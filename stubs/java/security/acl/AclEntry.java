// Stand-in for java.security.acl.AclEntry, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * One entry of an ACL: a principal and the permissions granted (or, if negative, denied) to it.
 */
public interface AclEntry extends Cloneable {
	/** Sets the principal; returns false if one was set already. */
	public boolean setPrincipal(Principal user);

	public Principal getPrincipal();

	public void setNegativePermissions();

	public boolean isNegative();

	/** Adds a permission; returns false if the entry held it already. */
	public boolean addPermission(Permission permission);

	/** Removes a permission; returns false if the entry did not hold it. */
	public boolean removePermission(Permission permission);

	public boolean checkPermission(Permission permission);

	public Enumeration permissions();

	public String toString();

	public Object clone();
}
