// Stand-in for java.security.acl.LastOwnerException, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

/**
 * Thrown when the last owner of an ACL would be removed.
 */
public class LastOwnerException extends Exception {
	private static final long serialVersionUID = -5141997548211140359L;

	public LastOwnerException() {
	}
}
