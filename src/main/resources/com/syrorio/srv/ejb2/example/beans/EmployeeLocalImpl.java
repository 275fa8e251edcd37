package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.entity.AgoLocalEntityComponent;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local component of the CMP entity bean Employee as the deployer generates it; its methods
 * run in a transaction (Required).
 */
public class EmployeeLocalImpl extends AgoLocalEntityComponent implements EmployeeLocal
{
	public String getName()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 4, 3);
			result = ((EmployeeBeanPM)loadBean(action)).getName();
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
		return result;
	}

	public String getCity()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 4, 3);
			result = ((EmployeeBeanPM)loadBean(action)).getCity();
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
		return result;
	}

	public void setCity(String city)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		try {
			checkEJBBegin(action, 5, 3);
			((EmployeeBeanPM)loadBean(action)).setCity(city);
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
	}

	public void joinProject(ProjectLocal project)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		try {
			checkEJBBegin(action, 5, 3);
			((EmployeeBeanPM)loadBean(action)).joinProject(project);
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
	}

	public List getProjectTitles()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		List result = null;
		try {
			checkEJBBegin(action, 4, 3);
			result = ((EmployeeBeanPM)loadBean(action)).getProjectTitles();
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
		return result;
	}

	public List getLedProjectTitles()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		List result = null;
		try {
			checkEJBBegin(action, 4, 3);
			result = ((EmployeeBeanPM)loadBean(action)).getLedProjectTitles();
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
		return result;
	}

	public void remove() throws RemoveException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		try {
			checkEJBBegin(action, 6, 3);
			removeEJB(action);
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw (EJBException)action.getSystemException();
	}
}
