/*
 * Checks that PvEJBProtocolCompiler runs the protocol compiler on a remote interface, with the
 * flags "-iiop -poa", and puts the resulting stub classes into the compile cache. The jar and the
 * cache are built in a temporary folder, which is always deleted afterwards.
 */
package com.syrorio.des.impl.ejbpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.des.impl.ejbintrospect.EjbTestJars;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * The IIOP stubs of a remote interface are generated and compiled into the compile cache.
 */
public class PvEJBProtocolCompilerTest
{
	@Test
	public void stubsOfARemoteInterfaceAreGeneratedAndCompiled() throws Exception
	{
		File dir = Files.createTempDirectory("ejbpc").toFile();
		File jar = EjbTestJars.ejbJar(dir, "greeter.jar", "hello", "Greeter",
			"Greeter create() throws javax.ejb.CreateException, java.rmi.RemoteException", "String greet(String who)", "Required");
		// The EJB API is located by its class's code source, so the compiler's class path holds
		// both the bean jar and the API.
		String ejbApi = new File(javax.ejb.EJBObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

		AgMetaData meta = new AgMetaData("RMIC");
		meta.setValue("ClassDirFlag", "-d");
		meta.setValue("ClassPathFlag", "-classpath");
		meta.setValue("CompilerRequiredFlags", "-iiop -poa");
		CompileCache cache = new CompileCache(new File(dir, "cache").getPath());
		PvEJBProtocolCompiler pc = new PvEJBProtocolCompiler();
		// The protocol compiler must be initialised with the cache and metadata before its class
		// path is set and it is compiled.
		pc.init(cache, null, null, meta, new StringWriter());
		pc.setClassPath(jar.getPath() + File.pathSeparator + ejbApi);

		try {
			assertEquals(0, pc.compile(new String[] { "hello.Greeter" }, false, new Vector()));
			// The IIOP stub for hello.Greeter is named _Greeter_Stub and sits in the same package.
			assertTrue(new File(cache.getClassesDir(), "hello/_Greeter_Stub.class").isFile());
		} finally {
			// Deletes paths in reverse sorted order so that each folder's contents go before the
			// folder itself, even when the compile fails.
			Files.walk(dir.toPath()).sorted(java.util.Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
