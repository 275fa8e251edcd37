/*
 * Tests the pooling rules of AgoEJBContextPool through a Factory that makes contexts and records
 * each one it is asked to destroy. pool builds bean metadata with a maximum size and a pooling
 * policy and installs the factory. getFreeContext hands a context out, and putFreeContext takes it
 * back with a bean. With policy 0 the pool hands out contexts past its size and destroys the
 * surplus when it comes back; with policy 1 it refuses past its size with EJBException.
 */
package com.syrorio.srv.ejb2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;

import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.junit.Test;

/**
 * The pooling rules of the stateless context pool.
 */
public class AgoEJBContextPoolTest
{
	/** Makes numbered contexts and records the destroyed ones. */
	private static class Factory implements AgiPooledContextFactory
	{
		/**
		 * Holds the contexts passed to destroyContext, in the order they came.
		 */
		final Vector m_destroyed = new Vector();

		public AgoEJBContext createContext()
		{
			return new AgoEJBContext()
			{
				protected void destroyBean()
				{
				}
			};
		}

		public void destroyContext(AgoEJBContext ctxt)
		{
			m_destroyed.addElement(ctxt);
		}
	}

	/**
	 * A bean whose lifecycle methods do nothing, handed back with each returned context.
	 */
	private static final SessionBean BEAN = new SessionBean()
	{
		public void setSessionContext(SessionContext ctx) {}
		public void ejbRemove() {}
		public void ejbActivate() {}
		public void ejbPassivate() {}
	};

	private static AgoEJBContextPool pool(Factory factory, int max, int policy)
	{
		AgMetaData meta = new AgMetaData("EJBBean");
		meta.setValue("EJBMaxPoolSize", max);
		meta.setValue("EJBPoolingPolicy", policy);
		AgoEJBContextPool pool = new AgoEJBContextPool(meta, null, 10, 0, 0);
		// The factory is installed right after construction, before any context is asked for.
		pool.setContextFactory(factory);
		return pool;
	}

	@Test
	public void returnedContextIsUsedAgain() throws Exception
	{
		AgoEJBContextPool pool = pool(new Factory(), 2, 0);
		AgoEJBContext first = pool.getFreeContext();
		pool.putFreeContext(first, BEAN);
		// The returned context is handed out again; with the pool then empty, the next call gives
		// a different one.
		assertSame(first, pool.getFreeContext());
		assertNotSame(first, pool.getFreeContext());
	}

	@Test
	public void strictPoolRefusesBeyondItsSize() throws Exception
	{
		AgoEJBContextPool pool = pool(new Factory(), 1, 1);
		pool.getFreeContext();
		try {
			pool.getFreeContext();
			fail("a second context was handed out by a pool of one");
		}
		catch (EJBException x) {
			// refused
		}
	}

	@Test
	public void contextBeyondThePoolSizeIsDestroyed() throws Exception
	{
		Factory factory = new Factory();
		AgoEJBContextPool pool = pool(factory, 1, 0);
		AgoEJBContext one = pool.getFreeContext();
		AgoEJBContext two = pool.getFreeContext();
		pool.putFreeContext(one, BEAN);
		// With a size of 1 the first return fills the pool, so the second returned context is the
		// one destroyed.
		pool.putFreeContext(two, BEAN);
		assertEquals(1, factory.m_destroyed.size());
		assertSame(two, factory.m_destroyed.elementAt(0));
	}
}
