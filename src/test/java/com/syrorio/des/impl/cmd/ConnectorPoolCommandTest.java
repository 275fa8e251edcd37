package com.syrorio.des.impl.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * A connector connection pool on a resource adapter deployed by DeployRAR (the sample RAR of
 * examples/deploy/make-archives), through the command tool against the application-server
 * stand-in.
 */
public class ConnectorPoolCommandTest
{
	private static AppServer s_server;
	private static String s_url;
	private static File s_dir;

	@BeforeClass
	public static void setUp() throws Exception
	{
		s_dir = Files.createTempDirectory("connectorpool").toFile();
		String cp = codeSource(javax.ejb.EJBObject.class) + File.pathSeparator + codeSource(javax.servlet.http.HttpServlet.class)
			+ File.pathSeparator + codeSource(javax.rmi.PortableRemoteObject.class);
		ProcessBuilder pb = new ProcessBuilder("sh", new File("examples/deploy/make-archives").getAbsolutePath(), s_dir.getPath());
		pb.environment().put("DEPLOY_CP", cp);
		pb.environment().put("PATH", System.getProperty("java.home") + "/bin" + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		s_server = new AppServer(0, Collections.singletonMap("admin", "secret"));
		s_url = "http://127.0.0.1:" + s_server.getPort();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		s_server.stop();
		Process p = new ProcessBuilder("rm", "-rf", s_dir.getPath()).start();
		p.waitFor();
	}

	private static String codeSource(Class c) throws Exception
	{
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** Runs a command as the user admin: its status, a newline, and what it printed. */
	private static String run(String... args) throws Exception
	{
		String[] cmd = new String[args.length + 4];
		System.arraycopy(args, 0, cmd, 0, args.length);
		System.arraycopy(new String[] { "-U", "admin", "-P", "secret" }, 0, cmd, args.length, 4);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		int status;
		try {
			status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(cmd);
		} finally {
			System.setOut(old);
		}
		return status + "\n" + out.toString();
	}

	@Test
	public void connectorPoolIsAddedOnTheDeployedResourceAdapterOnly() throws Exception
	{
		String rar = new File(s_dir, "echo.rar").getPath();
		assertTrue(run("DeployRAR", s_url, "Silvermaster", rar, "-f", new File(s_dir, "echo.plan.xml").getPath()).startsWith("0\n"));
		assertTrue(run("AddCP", s_url, "ConnPool", "-C", "-r", "EchoAdapter", "-A", "u", "-W", "p").startsWith("0\n"));
		assertTrue(run("ListCP", s_url).contains("ConnPool"));

		assertTrue(run("UndeployRAR", s_url, "Silvermaster", "echo.rar").startsWith("0\n"));
		try {
			run("AddCP", s_url, "ConnPool2", "-C", "-r", "EchoAdapter", "-A", "u", "-W", "p");
			fail("a pool was added on an adapter no longer deployed");
		} catch (AgoUnrecoverableSystemException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Resources#310"));
		}
	}
}
