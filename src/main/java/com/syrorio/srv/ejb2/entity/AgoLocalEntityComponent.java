package com.syrorio.srv.ejb2.entity;

import com.syrorio.srv.ejb2.base.AgiLocalComponent;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * AgoLocalEntityComponent represents abstract base class implementing local Entity component
 * interface.
 */
public abstract class AgoLocalEntityComponent extends AgoEntityComponent
	implements AgiLocalComponent
{

	private Object m_primaryKey;

	/**
	* This method returns a reference to the Local Home Interface
	* for this AgoEntityComponent.
	*/
	public EJBLocalHome getEJBLocalHome()
		throws EJBException
	{
		return (EJBLocalHome) this.m_home;
	}

	/**
	* This method returns the primary key for this AgoEntityComponent instance
	*/
	public Object getPrimaryKey()
		throws EJBException
	{
		return m_primaryKey;
	}

	/**
	* This method returns true if the given object matches this
	* AgoEntityComponent.
	*/
	public boolean isIdentical(EJBLocalObject obj)
		throws EJBException
	{
		// Two components are considered identical if they represent the same class
		// and same primary key
		if (null != obj)
		{
			// Homes are compared by class name, so components from two homes of the same generated
			// class with equal keys count as identical.
			if(m_home.getClass().getName().equals(obj.getEJBLocalHome().getClass().getName()))
			{
				// Relies on the other component's key equals; a null key on that side throws
				// NullPointerException.
				return obj.getPrimaryKey().equals(getPrimaryKey());
			}
		}
		return false;
	}

	/**
	* This method sets the current primary key in this instance
	*/
	public void setPrimaryKey(Object pk)
	{
		m_primaryKey = pk;
	}

	/**
	* This method getKey() returns the primary key of this instance
	*/
	public Object getKey()
	{
		return m_primaryKey;
	}

	protected AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx)
	{
		AgoEntityContext ctxt = null;

		if (null != tctx)
		{
			// Locate in transaction cache
			ctxt = tctx.obtainEntityContext(pk, m_home);
		}

		if (null == ctxt)
		{
			// A cache miss gets a fresh pooled context bound to this component; without a
			// transaction it is not registered and the next lookup gets another one.
			ctxt = m_home.getPooledContext();
			ctxt.setPrimaryKey(pk);
			ctxt.setEJBObject(m_info.getEJBObjectImpl());
			ctxt.setEJBLocalObject(this);

			if (null != tctx)
			{
				// Register in transaction cache
				tctx.registerEntityContext(ctxt, pk, m_home);
			}
		}

		return ctxt;
	}
}
