package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoRemoteStatefulSessionComponent;

import java.rmi.RemoteException;

import javax.ejb.RemoveException;

/**
 * The remote component of CounterBean as the deployer generates it: one object serves the calls
 * of every Counter, each finding its bean by the object id of the call.
 */
public class CounterImpl extends AgoRemoteStatefulSessionComponent implements Counter
{
	public int add(int n) throws RemoteException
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
			throw new RemoteException("Counter.add", action.getSystemException());
		return result;
	}

	public int getTotal() throws RemoteException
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
			throw new RemoteException("Counter.getTotal", action.getSystemException());
		return result;
	}

	public void remove() throws RemoteException, RemoveException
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
			throw new RemoteException("Counter.remove", action.getSystemException());
	}
}
