/*
 * Uses AgoSilverServerDeploymentTarget directly against an AppServer on a free port, on database
 * Db1. It checks an upload from a stream, its type and its removal, then the exceptions for a
 * missing object and for an unreachable server. The server is started once for all tests.
 */
package com.syrorio.srvtools.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AGC;

import java.io.ByteArrayInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * Uploads to the application-server stand-in through the deployment target, as the deployers
 * do, then the target's error paths.
 */
public class DeploymentTargetTest
{
	private static AppServer s_server;
	private static String s_url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_server = new AppServer(0, null);
		s_url = "http://127.0.0.1:" + s_server.getPort() + "/Db1";
	}

	@AfterClass
	public static void stopServer()
	{
		s_server.stop();
	}

	@Test
	public void uploadsAndRemovesADeployedJar() throws Exception
	{
		AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(s_url);
		String location = AGC.getJarObjectsPath() + "orders.jar";
		// With the EJBDeployedObject subtype in the MIME type, the object is expected back as type
		// 2.
		target.deploy(location, new ByteArrayInputStream("jar bytes".getBytes()),
			"application/x-silver-jar; subtype=EJBDeployedObject");
		// A null deployment exception means the upload recorded no failure.
		assertNull(target.getDeploymentException());
		assertTrue(target.isDeployed(location));
		assertEquals(2, target.getDeployedObjectType(location));

		target.undeploy(location);
		assertFalse(target.isDeployed(location));
	}

	@Test
	public void typeOfAMissingObjectIsRefused() throws Exception
	{
		AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(s_url);
		try {
			target.getDeployedObjectType(AGC.getJarObjectsPath() + "nothing.jar");
			fail("no object there");
		} catch (AgoDeploymentException expected) {
		}
	}

	@Test
	public void unreachableServerIsRefused() throws Exception
	{
		// Port 1 on the local host, where the test expects no server to be listening.
		AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget("http://127.0.0.1:1/Db1");
		try {
			target.deploy("SilverStream/Objectstore/Jars/x.jar", new ByteArrayInputStream(new byte[1]),
				"application/x-jar-file");
			fail("no server there");
		} catch (AgoDeploymentException expected) {
		}
	}
}
