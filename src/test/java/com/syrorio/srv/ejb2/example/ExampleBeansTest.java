/*
 * Tests the example beans end to end. deploy runs once for the class: ExampleDeployer deploys the
 * session and greeter jars into a temporary directory, then an EjbHost with an anonymous user
 * deploys both with a role map built from ann and bob. Each test logs a user in and @After logs
 * out, so no test inherits an earlier caller. Bean methods are called reflectively through
 * EjbExample.call on objects from local or remote homes. The remote-home tests set the thread's
 * context class loader to the loader of the home's interface and restore it in finally.
 */
package com.syrorio.srv.ejb2.example;

import static com.syrorio.srv.ejb2.example.EjbExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjbContainerStats;
import com.syrorio.srv.security.AgUser;

import java.io.File;
import java.rmi.RemoteException;
import java.nio.file.Files;
import java.security.Principal;
import java.util.HashMap;

import javax.ejb.AccessLocalException;
import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.ejb.NoSuchObjectLocalException;
import javax.rmi.PortableRemoteObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The beans of the example jars, deployed by the project's deployer (the container classes it
 * generates) into the EJB 2 and EJB 1.1 containers of the example host: the
 * session beans are called through their local homes, the message-driven bean through its
 * queue (ActiveMQ, with a broker in the test's process).
 */
public class ExampleBeansTest
{
	/**
	 * Shared by every test: set in deploy and shut down in undeploy.
	 */
	private static EjbHost g_host;
	private static AgUser g_ann;
	private static AgUser g_bob;

	@BeforeClass
	public static void deploy() throws Exception
	{
		// Example naming is set up before anything is deployed.
		EjbExample.useExampleNaming();
		File dir = Files.createTempDirectory("ejb-session-test").toFile();
		ExampleDeployer deployer = new ExampleDeployer();
		// Both jars go through one deployer, which is closed in finally even when a deploy fails.
		ExampleDeployer.Deployed session, greeter;
		try {
			session = deployer.deploy(ExampleDeployer.SESSION, dir);
			greeter = deployer.deploy(ExampleDeployer.GREETER, dir);
		}
		finally {
			deployer.close();
		}
		g_ann = new AgUser(new AgoPrincipalName("sessAnn"), UUID.generate(), 0);
		g_bob = new AgUser(new AgoPrincipalName("sessBob"), UUID.generate(), 0);
		g_host = new EjbHost("sessiontest", new AgUser(new AgoPrincipalName("sessAnonymous"), UUID.generate(), 0));
		// The first array holds ann alone and the second ann and bob;
		// methodOutsideTheCallersRoleIsRefused shows ann, and not bob, may call secret.
		HashMap roles = EjbExample.roleMap(new Principal[] { g_ann }, new Principal[] { g_ann, g_bob });
		g_host.deploy(session, roles);
		g_host.deploy(greeter, roles);
	}

	@AfterClass
	public static void undeploy() throws Exception
	{
		g_host.shutdown();
	}

	@After
	public void logout()
	{
		g_host.logout();
	}

	@Test
	public void statelessCreateCallRemove() throws Exception
	{
		g_host.login(g_bob);
		Object hello = call(g_host.lookupLocalHome("example/Hello"), "create", null);
		// The greeting names the logged-in user, which shows the caller set by login reaches the
		// bean.
		assertEquals("Hello, world (called by " + g_bob.getName() + ")", call(hello, "hello", new Object[] { "world" }));
		call(hello, "remove", null);
	}

	@Test
	public void statefulKeepsStateUntilRemoved() throws Exception
	{
		g_host.login(g_bob);
		// The counter starts at 10, so adding 5 gives 15 and then adding 7 gives 22.
		Object counter = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(10) });
		assertEquals(Integer.valueOf(15), call(counter, "add", new Object[] { Integer.valueOf(5) }));
		assertEquals(Integer.valueOf(22), call(counter, "add", new Object[] { Integer.valueOf(7) }));
		call(counter, "remove", null);
		try {
			// A local call on a removed bean throws NoSuchObjectLocalException.
			call(counter, "add", new Object[] { Integer.valueOf(1) });
			fail("a removed bean was called");
		}
		catch (NoSuchObjectLocalException x) {
			// removed
		}
	}

	@Test
	public void statefulBeansKeepTheirOwnState() throws Exception
	{
		g_host.login(g_bob);
		// Two counters from the same home start at 1 and 100; adding 1 to one brings it to 2 and
		// leaves the other at 100.
		Object one = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(1) });
		Object two = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(100) });
		call(one, "add", new Object[] { Integer.valueOf(1) });
		assertEquals(Integer.valueOf(2), call(one, "getTotal", null));
		assertEquals(Integer.valueOf(100), call(two, "getTotal", null));
	}

	@Test
	public void rollbackOnlyUndoesTheTransaction() throws Exception
	{
		g_host.login(g_bob);
		Object counter = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(10) });
		call(counter, "add", new Object[] { Integer.valueOf(5) });
		// 10 + 5 gives 15; addThenRollback adds 100 and reports 115, yet the total afterwards is
		// still 15, so the rollback undid the add.
		assertEquals(Integer.valueOf(115), call(counter, "addThenRollback", new Object[] { Integer.valueOf(100) }));
		assertEquals(Integer.valueOf(15), call(counter, "getTotal", null));
		assertEquals("0/0/1/1", call(counter, "getHistory", null));
	}

	@Test
	public void statefulBeansHandleFindsItAgain() throws Exception
	{
		g_host.login(g_bob);
		Object home = g_host.lookupRemoteHome(EjbExample.COUNTER_HOME);
		// the client has the bean's interfaces
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		// The first interface of the home proxy's class is used for its class loader, so that the
		// handle and narrow can resolve the bean's interfaces.
		th.setContextClassLoader(home.getClass().getInterfaces()[0].getClassLoader());
		try {
			Object counter = call(home, "create", new Object[] { Integer.valueOf(5) });
			// 5 + 2 gives 7; adding 1 through the handle's object gives 8, and counter also
			// reports 8, so both references reach one bean.
			assertEquals(Integer.valueOf(7), call(counter, "add", new Object[] { Integer.valueOf(2) }));
			Handle handle = (Handle)call(counter, "getHandle", null);
			Object again = PortableRemoteObject.narrow(handle.getEJBObject(), counter.getClass().getInterfaces()[0]);
			assertEquals(Integer.valueOf(8), call(again, "add", new Object[] { Integer.valueOf(1) }));
			assertEquals(Integer.valueOf(8), call(counter, "getTotal", null));
			// the home takes the handle back and removes the bean
			((EJBHome)home).remove(handle);
			try {
				call(counter, "getTotal", null);
				fail("a removed bean was called");
			}
			catch (RemoteException x) {
				// removed
			}
		}
		finally {
			// The context class loader is restored even when an assertion fails.
			th.setContextClassLoader(old);
		}
	}

	@Test
	public void ejb11BeanAnswersThroughItsRemoteHome() throws Exception
	{
		// One EJB 1.1 home is active once deployment has finished.
		assertEquals(1, g_host.getEJBContainer().getEjbContainerStatistics().getValue(AgoEjbContainerStats.EJBHOME_ACTIVE));
		g_host.login(g_bob);
		Object home = g_host.lookupRemoteHome(EjbExample.GREETER_HOME);
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		th.setContextClassLoader(home.getClass().getInterfaces()[0].getClassLoader());
		try {
			Object greeter = call(home, "create", null);
			assertEquals("Greetings, Ada (from the EJB 1.1 container)", call(greeter, "greet", new Object[] { "Ada" }));
		}
		finally {
			th.setContextClassLoader(old);
		}
	}

	@Test
	public void methodOutsideTheCallersRoleIsRefused() throws Exception
	{
		g_host.login(g_bob);
		Object hello = call(g_host.lookupLocalHome("example/Hello"), "create", null);
		try {
			call(hello, "secret", null);
			fail("bob may not call secret");
		}
		catch (AccessLocalException x) {
			// refused
		}
		g_host.logout();
		g_host.login(g_ann);
		// The same hello object now answers, because access is checked on each call against the
		// caller logged in at that moment.
		assertEquals("the secret is 42", call(hello, "secret", null));
	}

	@Test
	public void messageBeanAnswersMessagesSentToItsQueue() throws Exception
	{
		// Each message is sent to the echo queue and its answer awaited with a limit of 10000; two
		// rounds show the bean keeps answering.
		assertEquals("echo: ping", EjbExample.sendAndReceive(EjbExample.ECHO_QUEUE, "ping", 10000));
		assertEquals("echo: pong", EjbExample.sendAndReceive(EjbExample.ECHO_QUEUE, "pong", 10000));
	}

	@Test
	public void statisticsCountBeansAndCalls() throws Exception
	{
		// The create and invoke counts are read first and compared as differences, so calls made
		// by other tests don't change the result.
		AgiStatistics stats = g_host.getEJB2Container().getEjbContainerStatistics();
		long created = stats.getValue(AgoEjb2ContainerStats.EJBOBJ_CREATE);
		long calls = stats.getValue(AgoEjb2ContainerStats.EJBOBJ_INVOKE);
		g_host.login(g_bob);
		Object counter = call(g_host.lookupLocalHome("example/Counter"), "create", new Object[] { Integer.valueOf(0) });
		call(counter, "add", new Object[] { Integer.valueOf(1) });
		assertEquals(created + 1, stats.getValue(AgoEjb2ContainerStats.EJBOBJ_CREATE));
		assertEquals(calls + 1, stats.getValue(AgoEjb2ContainerStats.EJBOBJ_INVOKE));
		// Unlike the two counts above, the active home and message bean counts are compared as
		// absolute values.
		assertEquals(3, stats.getValue(AgoEjb2ContainerStats.EJBHOME_ACTIVE));
		assertEquals(1, stats.getValue(AgoEjb2ContainerStats.EJBMSGBASE_ACTIVE));
	}
}
