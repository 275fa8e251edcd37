// Stand-in for javax.ejb.deployment.SessionDescriptor of the EJB 1.0 API, which no Maven
// Central jar serves. Called members only.
package javax.ejb.deployment;

public class SessionDescriptor extends DeploymentDescriptor
{
	private static final long serialVersionUID = 1L;

	public static final int STATELESS_SESSION = 0;
	public static final int STATEFUL_SESSION = 1;

	private int sessionTimeout;
	private int stateManagementType;

	public SessionDescriptor()
	{
	}

	public int getSessionTimeout() { return sessionTimeout; }
	public void setSessionTimeout(int timeout) { sessionTimeout = timeout; }

	public int getStateManagementType() { return stateManagementType; }
	public void setStateManagementType(int type) { stateManagementType = type; }
}
