package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoRemoteStatefulSessionHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

/**
 * The remote home of CounterBean as the deployer generates it.
 */
public class CounterHomeImpl extends AgoRemoteStatefulSessionHome implements CounterHome
{
	public Counter create(int start) throws CreateException, RemoteException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		Counter result = null;
		try {
			checkEJBBegin(action, 0, 2);
			CounterBean bean = (CounterBean)createBean(action);
			result = (Counter)createComponent(action);
			bean.ejbCreate(start);
		}
		catch (RuntimeException x) {
			action.setSystemException(x);
		}
		finally {
			checkEJBEnd(action);
		}
		if (action.hasSystemException())
			throw new RemoteException("Counter.create", action.getSystemException());
		return result;
	}

	public void remove(Object primaryKey) throws RemoveException
	{
		throw new RemoveException("a session bean has no primary key");
	}
}
