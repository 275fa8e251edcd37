// Stand-in for java.security.acl.NotOwnerException, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

/**
 * Thrown when a change to an ACL or its owners is asked for by a principal that is no owner.
 */
public class NotOwnerException extends Exception {
	private static final long serialVersionUID = -5555597911163362399L;

	public NotOwnerException() {
	}
}
