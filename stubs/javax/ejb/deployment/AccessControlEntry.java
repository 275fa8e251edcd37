// Stand-in for javax.ejb.deployment.AccessControlEntry of the EJB 1.0 API, which no Maven
// Central jar serves. Called members only. The method (null for all methods) is written as its
// declaring class, name and parameter types and found again when read back.
package javax.ejb.deployment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Principal;

public class AccessControlEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient Method method;
	private Principal[] allowedIdentities;

	public AccessControlEntry()
	{
	}

	public AccessControlEntry(Method method, Principal[] identities)
	{
		this.method = method;
		this.allowedIdentities = identities;
	}

	public Method getMethod() { return method; }
	public void setMethod(Method m) { method = m; }

	public Principal[] getAllowedIdentities() { return allowedIdentities; }
	public void setAllowedIdentities(Principal[] identities) { allowedIdentities = identities; }

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		ControlDescriptor.writeMethod(out, method);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		method = ControlDescriptor.readMethod(in);
	}
}
