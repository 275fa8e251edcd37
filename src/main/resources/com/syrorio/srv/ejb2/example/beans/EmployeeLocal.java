package example.beans;

import java.util.List;

import javax.ejb.EJBLocalObject;

/**
 * The local component of the CMP entity bean Employee; setCity changes the persisted city.
 */
public interface EmployeeLocal extends EJBLocalObject
{
	String getName();

	String getCity();

	void setCity(String city);

	/** Makes the employee a member of the project (many-to-many). */
	void joinProject(ProjectLocal project);

	/** @return the titles of the projects the employee is a member of, sorted */
	List getProjectTitles();

	/** @return the titles of the projects the employee leads (one-to-many), sorted */
	List getLedProjectTitles();
}
