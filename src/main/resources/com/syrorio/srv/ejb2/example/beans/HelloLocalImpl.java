package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoLocalStatelessSessionComponent;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local component of HelloBean as the deployer generates it.
 */
public class HelloLocalImpl extends AgoLocalStatelessSessionComponent implements HelloLocal
{
	public String hello(String name)
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 1, 2);
			result = ((HelloBean)getBean(action)).hello(name);
		}
		catch (CreateException x) {
			action.setSystemException(new EJBException(x));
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

	public String secret()
	{
		AgoCompletionAction action = new AgoCompletionAction();
		String result = null;
		try {
			checkEJBBegin(action, 2, 2);
			result = ((HelloBean)getBean(action)).secret();
		}
		catch (CreateException x) {
			action.setSystemException(new EJBException(x));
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
			checkEJBBegin(action, 3, 2);
			removeEJB(action);
		}
		catch (CreateException x) {
			action.setSystemException(new EJBException(x));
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
