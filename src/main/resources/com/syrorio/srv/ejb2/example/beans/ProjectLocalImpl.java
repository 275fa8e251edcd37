package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.entity.AgoLocalEntityComponent;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local component of the CMP entity bean Project as the deployer generates it; its methods
 * run in a transaction (Required).
 */
public class ProjectLocalImpl extends AgoLocalEntityComponent implements ProjectLocal
{
	public String getTitle()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 3, 3);
			result = ((ProjectBeanPM)loadBean(action)).getTitle();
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

	public void setLeader(EmployeeLocal leader)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		try {
			checkEJBBegin(action, 3, 3);
			((ProjectBeanPM)loadBean(action)).setLeader(leader);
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

	public String getLeaderName()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 3, 3);
			result = ((ProjectBeanPM)loadBean(action)).getLeaderName();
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

	public List getMemberNames()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		List result = null;
		try {
			checkEJBBegin(action, 3, 3);
			result = ((ProjectBeanPM)loadBean(action)).getMemberNames();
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
			checkEJBBegin(action, 4, 3);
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
