/*
 * Deploys an EJB jar's classes and its deployed-object metadata into database Db1 of an AppServer.
 * It then runs the Undeploy command through the command-line processor and checks that both are
 * gone. A second test checks that an object name that was never deployed gives a non-zero status.
 * One server on a free port serves both tests, started before and stopped after them.
 */
package com.syrorio.srvtools.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.srvtools.deploy.AgoSilverServerDeploymentTarget;

import java.io.ByteArrayInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * The Undeploy command, run through the command tool against the application-server stand-in.
 */
public class UndeployTest
{
	private static AppServer s_server;
	private static String s_url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 makes the server pick a free port, read back with getPort.
		s_server = new AppServer(0, null);
		s_url = "http://127.0.0.1:" + s_server.getPort();
	}

	@AfterClass
	public static void stopServer()
	{
		s_server.stop();
	}

	@Test
	public void removesADeployedEjbJarAndItsClasses() throws Exception
	{
		AgoSilverServerDeploymentTarget target = new AgoSilverServerDeploymentTarget(s_url + "/Db1");
		// The object sits under the jar-objects path. Its metadata's EJBJarName names the same
		// classes jar, relative to the jars path.
		String object = AGC.getJarObjectsPath() + "orders.jar";
		String classes = AGC.getJarsPath() + "orders/orders-classes.jar";
		AgMetaData meta = new AgMetaData("EJBJar");
		DeploymentVersion.setDeploymentVersion(meta, "40EJB");
		meta.setValue("EJBJarName", "orders/orders-classes.jar");
		target.deploy(classes, new ByteArrayInputStream("jar".getBytes()), "application/x-jar-file");
		target.deploy(object, meta, "application/x-silver-jar; subtype=EJBDeployedObject");
		// A null deployment exception means both deploys succeeded.
		assertEquals(null, target.getDeploymentException());

		// Arguments are the server URL, the database and the object name; status 0 means success.
		assertEquals(0, AgoCommandLineProcessor.processCommandStandAloneWithStatus("Undeploy " + s_url + " Db1 orders.jar"));
		assertFalse(target.isDeployed(object));
		assertFalse(target.isDeployed(classes));
	}

	@Test
	public void unknownObjectIsRefused() throws Exception
	{
		int status = AgoCommandLineProcessor.processCommandStandAloneWithStatus("Undeploy " + s_url + " Db1 none.jar");
		assertNotEquals(0, status);
	}
}
