/*
 * Pairs an EJB name and the jar that holds it with the bean's remote and local JNDI names. The
 * constructor rejects a reference that lacks either name, or that has no JNDI name at all.
 * toString renders the reference as indented lines for messages.
 */
package com.syrorio.srvtools.deploy;

/**
 * This class is used to reference an EJB and its
 * deployed JNDI names in order to create or resolve
 * EJB references.
 */
public class AgoEJBReference {
	private String m_remoteJNDIName;
	private String m_localJNDIName;
	private String m_ejbName;
	private String m_ejbJarName;

	public AgoEJBReference(String ejbName, String ejbJarName,
					String remoteJNDIName, String localJNDIName) throws AgoDeploymentException {
		if ((ejbName == null) ||(ejbJarName == null))
			throw new AgoDeploymentException(DeployResources.getString(DeployResources.EJBNAME_REQUIRED_INSTANTIATING_EJB_REF));
		// Either JNDI name on its own is enough; only the case where both are null is rejected, so
		// one of the two JNDI getters may still return null.
		if ((localJNDIName == null) && (remoteJNDIName == null))
			throw new AgoDeploymentException(DeployResources.getString(DeployResources.JNDINAME_REQUIRED_INSTANTIATING_EJB_REF));
		m_ejbName = ejbName;
		m_ejbJarName = ejbJarName;
		m_remoteJNDIName = remoteJNDIName;
		m_localJNDIName = localJNDIName;
	}
	
	public String getEJBName() {
		return m_ejbName;
	}
	
	public String getEJBJarName() {
		return m_ejbJarName;
	}
	
	public String getRemoteJNDIName() {
		return m_remoteJNDIName;
	}
	
	public String getLocalJNDIName() {
		return m_localJNDIName;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("AgoEJBReference:\n");
		buf.append("  Bean: ");
		buf.append(m_ejbName);
		buf.append("\n");
		buf.append("  Jar: ");
		buf.append(m_ejbJarName);
		buf.append("\n");
		// Example: bean Cart in cart.jar with only the remote name ejb/Cart gives the lines "Bean:
		// Cart", "Jar: cart.jar", then "Remote JNDI name: ejb/Cart" and a final newline. When both
		// names are set, they are written on the same line.
		if (m_remoteJNDIName != null) {
			buf.append("  Remote JNDI name: ");
			buf.append(m_remoteJNDIName);
		}
		if (m_localJNDIName != null) {
			buf.append("  Local JNDI name: ");
			buf.append(m_localJNDIName);
		}
		buf.append("\n");
		return buf.toString();
	}
}
