package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.entity.AgoEntityContext;
import com.syrorio.srv.ejb2.entity.AgoLocalEntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * The local home of the CMP entity bean Employee as the deployer generates it; its methods
 * run in a transaction (Required).
 */
public class EmployeeLocalHomeImpl extends AgoLocalEntityHome implements EmployeeLocalHome
{
	public EmployeeLocal create(String id, String name, String city) throws CreateException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		EmployeeLocal result = null;
		try {
			checkEJBBegin(action, 0, 3);
			AgoEntityContext ctxt = getPooledContext(action);
			EmployeeBeanPM bean = (EmployeeBeanPM)ctxt.getBean();
			Object pk = bean.ejbCreate(id, name, city);
			result = (EmployeeLocal)export(ctxt, bean, pk);
			bean.ejbPostCreate(id, name, city);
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

	public EmployeeLocal findByPrimaryKey(String id) throws FinderException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		EmployeeLocal result = null;
		try {
			checkEJBBegin(action, 1, 3);
			Object found = findEntityComponent(action, id);
			if (null == found)
			{
				AgoEntityContext ctxt = getFinderContext(action);
				found = wrapBean(action, ((EmployeeBeanPM)ctxt.getBean()).ejbFindByPrimaryKey(id));
			}
			result = (EmployeeLocal)found;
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

	public Collection findByCity(String city) throws FinderException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		Collection result = null;
		try {
			checkEJBBegin(action, 2, 3);
			AgoEntityContext ctxt = getFinderContext(action, new String[] { "EJB_EMPLOYEE" });
			result = (Collection)wrapBean(action, ((EmployeeBeanPM)ctxt.getBean()).ejbFindByCity(city));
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

	public void remove(Object primaryKey) throws RemoveException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		try {
			checkEJBBegin(action, 3, 3);
			removeEJB(action, primaryKey);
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
