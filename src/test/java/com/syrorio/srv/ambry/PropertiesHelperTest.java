/*
 * Runs PropertiesHelper.main end to end. A store is opened with one default property. Into a
 * temporary directory go a copy of platforms.dbl from the classpath and an httpd properties file
 * that names the test database, its JDBC URL and the LDS key. main reads a server's properties
 * through that file, writes them to an output file, and the output is parsed as metadata and
 * searched for the default.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.srv.ambry.example.StoreHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class PropertiesHelperTest
{
	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/**
	 * Job: the main reads a server's properties from the store (made from the stored defaults
	 * the first time) and writes them to a file.
	 */
	@Test
	public void mainWritesTheServersPropertiesMadeFromTheDefaults() throws Exception
	{
		Properties defaults = new Properties();
		defaults.setProperty("http-server.com.syrorio.loadbalancer.connect.tryCount", "7");
		// The default is keyed with the http-server. prefix, while the assertion below finds it as
		// a Property whose Name lacks that prefix.
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2, defaults);

		File dir = Files.createTempDirectory("props").toFile();
		// platforms.dbl is placed next to httpd.props in the same directory.
		InputStream platforms = StoreHost.class.getResourceAsStream("/com/syrorio/db/util/platforms.dbl");
		Files.copy(platforms, new File(dir, "platforms.dbl").toPath());
		Properties httpd = new Properties();
		httpd.setProperty("http-server.com.sssw.srv.http.webmaster", StoreTestDB.DB);
		httpd.setProperty("http-server.Jdbc.URL", StoreTestDB.SERVER + StoreTestDB.DB);
		httpd.setProperty("http-server.Jdbc.LDSKey", StoreHost.LDS_KEY);
		File propsFile = new File(dir, "httpd.props");
		FileOutputStream out = new FileOutputStream(propsFile);
		httpd.store(out, null);
		out.close();
		File outFile = new File(dir, "out.props");

		// The server is named with -s, the input and output files come with -p and -o, and -U and
		// -P give the database user and password; -c is passed as 0.
		PropertiesHelper.main(new String[] { "-s", "myhost:8080", "-c", "0", "-p", propsFile.getPath(),
											 "-o", outFile.getPath(), "-U", StoreTestDB.USER, "-P", StoreTestDB.PASSWORD });

		AgMetaData props = MetaDataParser.fromFileNE(outFile.getPath());
		assertNotNull(props);
		AgMetaData p = props.findChild("Property", "Name", "com.syrorio.loadbalancer.connect.tryCount");
		assertNotNull(p);
		// Value 7 is the default given when the store was opened, so the server's properties came
		// from the stored defaults.
		assertEquals("7", p.getStringValue("Value"));
	}
}
