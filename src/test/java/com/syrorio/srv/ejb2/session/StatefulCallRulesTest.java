/*
 * Deploys the example session beans once, on a host whose anonymous user is also the logged-in
 * user, then checks that a stateful Counter refuses a call while its context is marked as already
 * running one. The test marks that running call by hand with checkCallerBegin on the context found
 * by the bean's key, so no second thread is needed. checkCallerEnd must follow in a finally block
 * before the bean is used again.
 */
package com.syrorio.srv.ejb2.session;

import static com.syrorio.srv.ejb2.example.EjbExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ejb2.base.AgoReentrantException;
import com.syrorio.srv.ejb2.example.EjbExample;
import com.syrorio.srv.ejb2.example.EjbHost;
import com.syrorio.srv.ejb2.example.ExampleDeployer;
import com.syrorio.srv.security.AgUser;

import java.nio.file.Files;
import java.security.Principal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A stateful session bean takes one call at a time: a call that comes while another runs is
 * refused, and the refusal leaves the bean and its state in place.
 */
public class StatefulCallRulesTest
{
	private static EjbHost g_host;
	private static AgUser g_user;

	@BeforeClass
	public static void deploy() throws Exception
	{
		EjbExample.useExampleNaming();
		g_user = new AgUser(new AgoPrincipalName("reentryUser"), UUID.generate(), 0);
		g_host = new EjbHost("reentrytest", g_user);
		g_host.deploy(ExampleDeployer.deployAlone(ExampleDeployer.SESSION, Files.createTempDirectory("ejb-reentry-test").toFile()),
			EjbExample.roleMap(new Principal[] { g_user }, new Principal[] { g_user }));
	}

	@AfterClass
	public static void undeploy() throws Exception
	{
		g_host.shutdown();
	}

	@Test
	public void callDuringACallIsRefusedAndTheBeanLivesOn() throws Exception
	{
		g_host.login(g_user);
		try {
			AgoStatefulSessionHome home = (AgoStatefulSessionHome)g_host.lookupLocalHome("example/Counter");
			AgoLocalStatefulSessionComponent counter = (AgoLocalStatefulSessionComponent)call(home, "create",
				new Object[] { Integer.valueOf(3) });
			// The context is looked up through the home by the component's key, so the mark
			// applies to this very bean and not to another Counter.
			AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext)home.getContext((AgoStatefulSessionKey)counter.getKey());
			ctxt.checkCallerBegin();	// a call of the bean is running
			try {
				call(counter, "add", new Object[] { Integer.valueOf(1) });
				fail("a second call ran while the first one was running");
			}
			catch (AgoReentrantException x) {
				// refused
			}
			finally {
				// Ends the hand-made call whether or not the refusal came, so the closing add can
				// run.
				ctxt.checkCallerEnd();
			}
			// The bean was created with 3, and the refused add(1) changed nothing, so the next
			// add(1) gives 4; a 5 would mean the refused call still ran.
			assertEquals(Integer.valueOf(4), call(counter, "add", new Object[] { Integer.valueOf(1) }));
		}
		finally {
			g_host.logout();
		}
	}
}
