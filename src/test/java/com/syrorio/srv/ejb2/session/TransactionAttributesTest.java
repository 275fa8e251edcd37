/*
 * Drives checkTransactionBegin and checkTransactionEnd of the example's stateless Hello home
 * directly, without a bean method, and reads the thread's transaction from the shared transaction
 * manager before, between and after them. Each test gives a fresh AgoCompletionAction to begin and
 * hands the same one to the matching end. Tests that begin a caller transaction leave it on the
 * thread, so the @After method rolls back whatever is still there before the next test runs.
 */
package com.syrorio.srv.ejb2.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.example.EjbExample;
import com.syrorio.srv.ejb2.example.EjbHost;
import com.syrorio.srv.ejb2.example.ExampleDeployer;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.trans.AgTransactionManager;

import java.nio.file.Files;
import java.security.Principal;

import javax.ejb.EJBException;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container-managed transaction attributes of a session home (1 NotSupported, 2 Supports,
 * 3 Required, 4 RequiresNew, 5 Mandatory, 6 Never), on the example's stateless Hello home.
 */
public class TransactionAttributesTest
{
	private static EjbHost g_host;
	private static AgoStatelessSessionHome g_home;
	/**
	 * Each test reads the thread-bound transaction through this manager to see what begin and end
	 * did.
	 */
	private final TransactionManager m_tm = AgTransactionManager.getTransactionManager();

	@BeforeClass
	public static void deploy() throws Exception
	{
		EjbExample.useExampleNaming();
		AgUser user = new AgUser(new AgoPrincipalName("txUser"), UUID.generate(), 0);
		g_host = new EjbHost("txtest", user);
		g_host.deploy(ExampleDeployer.deployAlone(ExampleDeployer.SESSION, Files.createTempDirectory("ejb-tx-test").toFile()),
			EjbExample.roleMap(new Principal[] { user }, new Principal[] { user }));
		g_home = (AgoStatelessSessionHome)g_host.lookupLocalHome("example/Hello");
	}

	@AfterClass
	public static void undeploy() throws Exception
	{
		g_host.shutdown();
	}

	@After
	public void clearThread() throws Exception
	{
		// Several tests end with the caller's transaction still active on this thread, and
		// neverRefusesACallersTransaction never ends it; rolling it back keeps it from leaking
		// into the next test.
		if (null != m_tm.getTransaction())
			m_tm.rollback();
	}

	@Test
	public void requiredStartsAndCommitsATransaction() throws Exception
	{
		AgoCompletionAction action = new AgoCompletionAction();
		// Attribute 3 is Required: with no caller transaction on the thread, begin starts one, and
		// end commits it and leaves the thread without a transaction.
		g_home.checkTransactionBegin(action, 3);
		Transaction tx = m_tm.getTransaction();
		assertNotNull(tx);
		g_home.checkTransactionEnd(action);
		assertNull(m_tm.getTransaction());
		assertEquals(Status.STATUS_COMMITTED, tx.getStatus());
	}

	@Test
	public void requiredJoinsTheCallersTransaction() throws Exception
	{
		m_tm.begin();
		Transaction caller = m_tm.getTransaction();
		AgoCompletionAction action = new AgoCompletionAction();
		// Required with a caller transaction joins it: the thread keeps the same transaction
		// through end, and end leaves it active for the caller to finish.
		g_home.checkTransactionBegin(action, 3);
		assertSame(caller, m_tm.getTransaction());
		g_home.checkTransactionEnd(action);
		assertSame(caller, m_tm.getTransaction());
		assertEquals(Status.STATUS_ACTIVE, caller.getStatus());
	}

	@Test
	public void requiresNewSuspendsTheCallersTransaction() throws Exception
	{
		m_tm.begin();
		Transaction caller = m_tm.getTransaction();
		AgoCompletionAction action = new AgoCompletionAction();
		// Attribute 4, RequiresNew, takes the caller's transaction off the thread and starts
		// another; end commits the inner one and puts the caller's back.
		g_home.checkTransactionBegin(action, 4);
		Transaction inner = m_tm.getTransaction();
		assertNotSame(caller, inner);
		g_home.checkTransactionEnd(action);
		assertEquals(Status.STATUS_COMMITTED, inner.getStatus());
		assertSame(caller, m_tm.getTransaction());
	}

	@Test
	public void markedRollbackIsRolledBackAtTheEnd() throws Exception
	{
		AgoCompletionAction action = new AgoCompletionAction();
		g_home.checkTransactionBegin(action, 3);
		Transaction tx = m_tm.getTransaction();
		// Marking the transaction rollback-only makes end roll it back instead of committing, and
		// the thread is still left without a transaction.
		tx.setRollbackOnly();
		g_home.checkTransactionEnd(action);
		assertEquals(Status.STATUS_ROLLEDBACK, tx.getStatus());
		assertNull(m_tm.getTransaction());
	}

	@Test(expected = TransactionRequiredLocalException.class)
	public void mandatoryNeedsACallersTransaction()
	{
		// Attribute 5, Mandatory, with no transaction on the thread fails at begin with
		// TransactionRequiredLocalException.
		g_home.checkTransactionBegin(new AgoCompletionAction(), 5);
	}

	@Test
	public void neverRefusesACallersTransaction() throws Exception
	{
		m_tm.begin();
		try {
			// Attribute 6, Never, must fail at begin when the thread carries a transaction; the
			// caller's transaction is left for clearThread to roll back.
			g_home.checkTransactionBegin(new AgoCompletionAction(), 6);
			fail("a Never method ran in a transaction");
		}
		catch (EJBException x) {
			// refused
		}
	}

	@Test
	public void notSupportedRunsWithoutTheCallersTransaction() throws Exception
	{
		m_tm.begin();
		Transaction caller = m_tm.getTransaction();
		AgoCompletionAction action = new AgoCompletionAction();
		// Attribute 1, NotSupported, takes the caller's transaction off the thread for the call,
		// and end puts the same one back.
		g_home.checkTransactionBegin(action, 1);
		assertNull(m_tm.getTransaction());
		g_home.checkTransactionEnd(action);
		assertSame(caller, m_tm.getTransaction());
	}
}
