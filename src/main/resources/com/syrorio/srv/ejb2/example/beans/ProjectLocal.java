package example.beans;

import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * Local component of the CMP entity bean Project.
 */
public interface ProjectLocal extends EJBLocalObject
{
	String getTitle();

	/** Makes the employee the leader of the project (many-to-one). */
	void setLeader(EmployeeLocal leader);

	/** @return the name of the leader, or null */
	String getLeaderName();

	/** @return the names of the members (many-to-many), sorted */
	List getMemberNames();
}
