// Stand-in for javax.ejb.deployment.DeploymentDescriptor of the EJB 1.0 API (the serialized
// deployment descriptors of EJB 1.0 jars), which no Maven Central jar serves. Called members only.
package javax.ejb.deployment;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Name;

public class DeploymentDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Name beanHomeName;
	private String enterpriseBeanClassName;
	private String homeInterfaceClassName;
	private String remoteInterfaceClassName;
	private Properties environmentProperties;
	private ControlDescriptor[] controlDescriptors;
	private AccessControlEntry[] accessControlEntries;

	public DeploymentDescriptor()
	{
	}

	public Name getBeanHomeName() { return beanHomeName; }
	public void setBeanHomeName(Name name) { beanHomeName = name; }

	public String getEnterpriseBeanClassName() { return enterpriseBeanClassName; }
	public void setEnterpriseBeanClassName(String name) { enterpriseBeanClassName = name; }

	public String getHomeInterfaceClassName() { return homeInterfaceClassName; }
	public void setHomeInterfaceClassName(String name) { homeInterfaceClassName = name; }

	public String getRemoteInterfaceClassName() { return remoteInterfaceClassName; }
	public void setRemoteInterfaceClassName(String name) { remoteInterfaceClassName = name; }

	public Properties getEnvironmentProperties() { return environmentProperties; }
	public void setEnvironmentProperties(Properties props) { environmentProperties = props; }

	public ControlDescriptor[] getControlDescriptors() { return controlDescriptors; }
	public void setControlDescriptor(ControlDescriptor[] descs) { controlDescriptors = descs; }

	public AccessControlEntry[] getAccessControlEntries() { return accessControlEntries; }
	public void setAccessControlEntries(AccessControlEntry[] entries) { accessControlEntries = entries; }
}
