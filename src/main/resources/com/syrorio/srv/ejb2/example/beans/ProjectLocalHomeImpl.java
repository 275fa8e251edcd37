package example.beans;

import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.entity.AgoEntityContext;
import com.syrorio.srv.ejb2.entity.AgoLocalEntityHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * The local home of the CMP entity bean Project as the deployer generates it; its methods run
 * in a transaction (Required).
 */
public class ProjectLocalHomeImpl extends AgoLocalEntityHome implements ProjectLocalHome
{
	public ProjectLocal create(String id, String title) throws CreateException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		ProjectLocal result = null;
		try {
			checkEJBBegin(action, 0, 3);
			AgoEntityContext ctxt = getPooledContext(action);
			ProjectBeanPM bean = (ProjectBeanPM)ctxt.getBean();
			Object pk = bean.ejbCreate(id, title);
			result = (ProjectLocal)export(ctxt, bean, pk);
			bean.ejbPostCreate(id, title);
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

	public ProjectLocal findByPrimaryKey(String id) throws FinderException
	{
		AgoCompletionAction action = new AgoCompletionAction();
		ProjectLocal result = null;
		try {
			checkEJBBegin(action, 1, 3);
			Object found = findEntityComponent(action, id);
			if (null == found)
			{
				AgoEntityContext ctxt = getFinderContext(action);
				found = wrapBean(action, ((ProjectBeanPM)ctxt.getBean()).ejbFindByPrimaryKey(id));
			}
			result = (ProjectLocal)found;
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
			checkEJBBegin(action, 2, 3);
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
