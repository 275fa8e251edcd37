package com.syrorio.srv.ambry.example;

import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTable;
import com.syrorio.srv.api.AgoSessionStats;
import com.syrorio.srv.busobj.AgaRowData;
import com.syrorio.srv.busobj.TableEventProgress;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * The host's session of a user, as the content store asks it of the server: the user, the
 * locale, the session statistics, and the server, whose databases have tables with no business
 * objects listening. Anything else a session or server offers is not hosted here, and asking
 * for it throws UnsupportedOperationException.
 */
public class StoreSession
{
	private StoreSession()
	{
	}

	/** @return a session of the user */
	public static AgiSession create(final AgUser user)
	{
		// One statistics object per session, named after the user; getSessionStatistics and
		// incStat both use it, so counts made through incStat show up there.
		final AgiStatistics stats = new AgoStatistics(user.getName(), "Statistics for session of " + user.getName(),
													  AgoSessionStats.getDescriptor());
		// The server answers getDatabase only. Each call makes a new database proxy, so two calls
		// for the same name give objects that are not equal.
		final AgiServer server = (AgiServer)proxy(AgiServer.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] args)
			{
				if ("getDatabase".equals(m.getName()))
					return database((String)args[0]);
				return other(p, m, args);
			}
		});
		// Methods are matched by name alone, so every overload of a listed name gets the same
		// answer.
		return (AgiSession)proxy(AgiSession.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] args)
			{
				String name = m.getName();
				if ("getPrincipal".equals(name))
					return user;
				if ("getLocale".equals(name))
					return Locale.getDefault();
				if ("getAgiServer".equals(name))
					return server;
				// The session never has a transaction, so callers must handle null.
				if ("getTransaction".equals(name))
					return null;
				if ("getSessionStatistics".equals(name))
					return stats;
				if ("incStat".equals(name))
				{
					// The argument is unboxed, so a null statistic throws NullPointerException.
					stats.inc(((Integer)args[0]).intValue());
					return null;
				}
				if ("getUserName".equals(name))
					return user.getName();
				if ("getHost".equals(name))
					return null;		// the session runs in the host's own process

				return other(p, m, args);
			}
		});
	}

	private static AgiDatabase database(final String dbName)
	{
		return (AgiDatabase)proxy(AgiDatabase.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] args)
			{
				if ("getName".equals(m.getName()))
					return dbName;
				if ("getTable".equals(m.getName()))
					return new Table((String)args[0]);
				return other(p, m, args);
			}
		});
	}

	private static Object proxy(Class iface, InvocationHandler h)
	{
		// The proxy is defined in StoreSession's class loader, so the interface must be visible
		// from that loader.
		return Proxy.newProxyInstance(StoreSession.class.getClassLoader(), new Class[] { iface }, h);
	}

	/**
	 * Answers the Object methods so that proxies can be printed and kept in hash collections.
	 * Equality is identity of the proxy. Anything else throws.
	 */
	private static Object other(Object p, Method m, Object[] args)
	{
		if ("toString".equals(m.getName()))
			return m.getDeclaringClass().getName() + "@" + Integer.toHexString(System.identityHashCode(p));
		if ("hashCode".equals(m.getName()))
			return Integer.valueOf(System.identityHashCode(p));
		if ("equals".equals(m.getName()))
			return Boolean.valueOf(p == args[0]);
		throw new UnsupportedOperationException(m.getName() + " is not hosted by the example");
	}

	/** A table with no business objects listening to it. */
	static class Table implements AgiTable
	{
		private String m_name;

		Table(String name)
		{
			m_name = name;
		}

		public String getName()
		{
			return m_name;
		}

		public TableEventProgress fireBeforeTableListeners(int tid, AgConnection dbConn)
		{
			return new TableEventProgress();
		}

		public void fireTableListeners(TableEventProgress progress, int event, AgaRowData row)
		{
		}

		public void fireModifyTableListeners(TableEventProgress progress, AgaRowData oldRow, AgaRowData newRow)
		{
		}
	}
}
