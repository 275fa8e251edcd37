// Stand-in for java.security.acl.Group, which was removed from the JDK (Java 14+).
// Put on the boot class path with -Xbootclasspath/a at run time.
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that groups other principals (users or groups).
 */
public interface Group extends Principal {
	/** Adds a member; returns false if it was a member already. */
	public boolean addMember(Principal user);

	/** Removes a member; returns false if it was not a member. */
	public boolean removeMember(Principal user);

	/** Returns true if the principal is a member of this group or of a group within it. */
	public boolean isMember(Principal member);

	/** Returns the members of this group. */
	public Enumeration members();
}
