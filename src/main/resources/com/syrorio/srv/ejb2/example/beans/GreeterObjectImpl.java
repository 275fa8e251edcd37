package example.beans;

import com.syrorio.srv.ejb.AgoEJBCompletionAction;
import com.syrorio.srv.ejb.AgoEJBSessionObject;

import java.rmi.RemoteException;

/**
 * The EJB object of GreeterBean as the EJB 1.1 deployer generates it: one object serves the
 * calls of every Greeter.
 */
public class GreeterObjectImpl extends AgoEJBSessionObject implements Greeter
{
	public GreeterObjectImpl() throws RemoteException
	{
	}

	public String greet(String name) throws RemoteException
	{
		AgoEJBCompletionAction action = checkEJBBegin(1, 2);
		try {
			return ((GreeterBean)getBean(action)).greet(name);
		}
		catch (RuntimeException x) {
			throw handleSystemExceptions(x, action);
		}
		finally {
			checkEJBEnd(action);
		}
	}
}
