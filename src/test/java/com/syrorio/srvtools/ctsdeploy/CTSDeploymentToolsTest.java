package com.syrorio.srvtools.ctsdeploy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoURLHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.appserver.AppServer;

/**
 * CTSDeployment deploys and undeploys an EAR through the deployment tools (DeployEAR,
 * Undeploy) against the application-server stand-in.
 */
public class CTSDeploymentToolsTest {
	private static AppServer s_server;
	private static String s_host;

	@BeforeClass
	public static void startServer() throws Exception {
		s_server = new AppServer(0, null);
		s_host = "127.0.0.1:" + s_server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		s_server.stop();
	}

	@Test
	public void deploysAndUndeploysAnEar() throws Exception {
		File dir = Files.createTempDirectory("ctstools").toFile();
		File war = CTSDeploymentTest.zip(new File(dir, "hello.war"), new String[] {
			"WEB-INF/web.xml", "<web-app><display-name>hello</display-name></web-app>",
			"index.html", "<html><body>Hello</body></html>"});
		File ear = new File(dir, "web.ear");
		CTSDeploymentTest.zip(ear, new String[] {
			"META-INF/application.xml", "<application><display-name>web</display-name><module><web>"
			+ "<web-uri>hello.war</web-uri><context-root>hello</context-root></web></module></application>",
			"hello.war", new String(Files.readAllBytes(war.toPath()), "ISO-8859-1")});
		File rt = CTSDeploymentTest.text(new File(dir, "web.ear.runtime.xml"),
			"<j2ee-ri-specific-information><web><module-name>hello.war</module-name>"
			+ "<context-root>hello</context-root></web></j2ee-ri-specific-information>");

		Properties props = new Properties();
		props.setProperty("deployment_host.1", s_host);
		CTSPropertyManager.getCTSPropertyManager(props);
		System.setProperty("TEMP", dir.getPath());
		CTSDeployment deployment = new CTSDeployment();
		deployment.init(new PrintWriter(new StringWriter()));
		DeploymentInfo info = new DeploymentInfo(ear.getPath(), new String[] {rt.getPath()});
		info.setProperty("deployment_host", s_host);

		URL deployed = new URL("http://" + s_host + "/Silvermaster/" + AGC.getJarObjectsPath() + "web_ear");
		deployment.deploy(info);
		assertTrue(AgoURLHelper.exists(deployed));
		deployment.undeploy(info);
		assertFalse(AgoURLHelper.exists(deployed));
	}
}
