package example.beans;

import com.syrorio.srv.ejb.AgoEJBCompletionAction;
import com.syrorio.srv.ejb.AgoEJBSessionContext;
import com.syrorio.srv.ejb.AgoEJBSessionHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;

/**
 * The home object of GreeterBean as the EJB 1.1 deployer generates it.
 */
public class GreeterHomeImpl extends AgoEJBSessionHome implements GreeterHome
{
	public GreeterHomeImpl() throws RemoteException
	{
	}

	public Greeter create() throws CreateException, RemoteException
	{
		AgoEJBCompletionAction action = checkEJBBegin(0, 2);
		try {
			AgoEJBSessionContext ctxt = newContext();
			SessionBean bean = createBean(action, ctxt);
			return (Greeter)export(create(bean), bean, ctxt);
		}
		catch (RuntimeException x) {
			throw handleSystemExceptions(x);
		}
		finally {
			checkEJBEnd(action);
		}
	}
}
