// Stand-in for java.security.acl.Permission, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

/**
 * A permission that can be granted to a principal in an ACL entry.
 */
public interface Permission {
	/** Returns true if the given object is the same permission. */
	public boolean equals(Object another);

	/** Returns a string form of this permission. */
	public String toString();
}
