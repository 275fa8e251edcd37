package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoLocalStatefulSessionComponent;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local component of CounterBean as the deployer generates it.
 */
public class CounterLocalImpl extends AgoLocalStatefulSessionComponent implements CounterLocal
{
	public int add(int n)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		int result = 0;
		try {
			checkEJBBegin(action, 1, 3);
			result = ((CounterBean)getBean(action)).add(n);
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

	public int addThenRollback(int n)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		int result = 0;
		try {
			checkEJBBegin(action, 2, 3);
			result = ((CounterBean)getBean(action)).addThenRollback(n);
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

	public int getTotal()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		int result = 0;
		try {
			checkEJBBegin(action, 3, 2);
			result = ((CounterBean)getBean(action)).getTotal();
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

	public String getHistory()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 4, 2);
			result = ((CounterBean)getBean(action)).getHistory();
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
			checkEJBBegin(action, 5, 2);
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
