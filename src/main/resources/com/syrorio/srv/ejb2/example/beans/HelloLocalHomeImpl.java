package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoLocalStatelessSessionHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local home of HelloBean as the deployer generates it.
 */
public class HelloLocalHomeImpl extends AgoLocalStatelessSessionHome implements HelloLocalHome
{
	public HelloLocal create() throws CreateException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		HelloLocal result = null;
		try {
			checkEJBBegin(action, 0, 2);
			createBean(action);
			result = (HelloLocal)getComponent();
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

	public void remove(Object primaryKey) throws RemoveException
	{
		removeEJB(primaryKey);
	}
}
