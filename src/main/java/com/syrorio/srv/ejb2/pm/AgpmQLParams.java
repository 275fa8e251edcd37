/*
 * Collects a query's input values one at a time and then builds its ordered argument list. An
 * argument that is an entity-bean reference is replaced by the primary-key values that the bean's
 * persistence handler extracts from it.
 */
package com.syrorio.srv.ejb2.pm;

import com.syrorio.srv.ejb2.base.AgoBeanInfo;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

public class AgpmQLParams
{
	private final AgoEJB2Container m_container;
	private final String           m_jarFileName;
	/**
	 * Runs parallel to m_paramOrders. A non-null name at index i means that argument is a
	 * reference to that bean.
	 */
	private final String[]         m_ejbNames;
	/**
	 * One-based positions into m_params, one per query argument. A position may repeat.
	 */
	private final int[]            m_paramOrders;
	/**
	 * Left null when paramSize is 0.
	 */
	private Object[]               m_params;
	/**
	 * Next slot for setInputParam.
	 */
	private int                    m_pos;

	public AgpmQLParams(AgoBeanInfo info, String[] ejbNames, int[] paramOrders, int paramSize)
	{
		m_pos			= 0;
		m_container     = info.getContainer();
		m_jarFileName   = info.getJarFileName();
		m_ejbNames      = ejbNames;
		m_paramOrders   = paramOrders;

		if ( 0 != paramSize )
		{
			m_params    = new Object[paramSize];
		}
	}
	
	/**
	 * Example: orders {2, 1, 2} with names {null, "Order", null} yield input 2, then every
	 * primary-key value of the bean in input 1, then input 2 again. A compound key adds several
	 * values. With null m_paramOrders the result is null, not an empty array.
	 */
	public Object[] getParams()
	{
		if ( null == m_paramOrders ) return null;
		
		ArrayList params = new ArrayList();
		
		try
		{
			for ( int i = 0; i < m_paramOrders.length; i++ )
			{
				int whichParam = m_paramOrders[i] - 1;
				
				if ( null != m_ejbNames && null != m_ejbNames[i] )
				{
					Object param = m_params[whichParam];
					Object pk    = null;
					
					if ( param instanceof EJBObject )
					{
						pk = ((EJBObject) param).getPrimaryKey();
					}
					else if ( param instanceof EJBLocalObject )
					{
						pk = ((EJBLocalObject) param).getPrimaryKey();
					}
					else
					{
						// A plain value where a bean reference is required is reported as a bad
						// parameter.
						EJBUtil.throwEJBException(EJB2Rsrc.ERR_BAD_PARAM, param.toString(), null);
					}

					Object[] pks = getPK(m_ejbNames[i], pk);
					
					for ( int j = 0; j < pks.length; j++ )
					{
						params.add(pks[j]);
					}
				}
				else
				{
					params.add(m_params[whichParam]);
				}
			}
		}
		catch (RemoteException ex)
		{
			EJBUtil.throwEJBException(ex);
		}
		
		return params.toArray();
	}
	
	/**
	 * Fills slots in call order 0, 1, 2, and so on, so inputs must be set in query order.
	 */
	public void setInputParam(Object param)
	{
		m_params[m_pos++] = param;
	}
	
	/**
	 * Looks up the bean's homes in the container for this jar, preferring the local home. The
	 * home's persistence handler splits the key into its column values.
	 */
	private Object[] getPK(String ejbName, Object pk)
	{
		Object[] homes = m_container.getHome(ejbName, m_jarFileName);
		if ( null == homes )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_BAD_PARAM, ejbName, null);
		}
		AgpmiEntityHome home = (AgpmiEntityHome) homes[0];
		if ( null == home )
		{
			home = (AgpmiEntityHome) homes[1];
		}
		if ( null == home )
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INTERNAL_ERROR);
		}
		
		AgpmPersistenceHandler handler = (AgpmPersistenceHandler) home.getPersistenceHandler();

		return handler.extractEntityBeanPK(pk);
	}
}
