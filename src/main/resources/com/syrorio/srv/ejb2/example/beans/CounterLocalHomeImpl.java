package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.session.AgoLocalStatefulSessionHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * The local home of CounterBean as the deployer generates it.
 */
public class CounterLocalHomeImpl extends AgoLocalStatefulSessionHome implements CounterLocalHome
{
	public CounterLocal create(int start) throws CreateException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		CounterLocal result = null;
		try {
			checkEJBBegin(action, 0, 2);
			CounterBean bean = (CounterBean)createBean(action);
			result = (CounterLocal)createComponent(action);
			bean.ejbCreate(start);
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
