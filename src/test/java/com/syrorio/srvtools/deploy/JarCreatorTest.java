/*
 * Checks JarCreator writing a jar from a directory tree filtered by a name pattern, and then
 * appending the entries of other jars. Each test fills a fresh temporary directory and writes the
 * jar beside that directory, not inside it. It then compares the entry names sorted in a TreeSet,
 * so entry order does not matter.
 */
package com.syrorio.srvtools.deploy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The jar a WAR deployer uploads: its files picked by a name pattern, and the entries of other
 * jars added after them.
 */
public class JarCreatorTest
{
	@Test
	public void patternLeavesOutLibJarsAndClasses() throws Exception
	{
		File dir = Files.createTempDirectory("war").toFile();
		write(dir, "index.html");
		write(dir, "WEB-INF/web.xml");
		write(dir, "WEB-INF/lib/util.jar");
		write(dir, "WEB-INF/classes/A.class");
		write(dir, "WEB-INF/classes/app.properties");
		File jar = new File(dir.getParentFile(), dir.getName() + ".jar");

		JarCreator jarc = new JarCreator(jar.getPath());
		// The leading ! excludes the jars under WEB-INF/lib and the classes under WEB-INF/classes;
		// the expected list shows the directory entries themselves stay.
		jarc.addFile(dir, null, "!(WEB-INF/lib/*.jar|WEB-INF/classes/*.class)", false);
		jarc.close();

		assertEquals("[WEB-INF/, WEB-INF/classes/, WEB-INF/classes/app.properties, WEB-INF/lib/, "
			+ "WEB-INF/web.xml, index.html]", entries(jar).toString());
	}

	@Test
	public void filesComeBeforeTheSameNamesInJars() throws Exception
	{
		File dir = Files.createTempDirectory("ejb").toFile();
		write(dir, "a.txt");
		File other = new File(dir.getParentFile(), dir.getName() + "-other.jar");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(other));
		zout.putNextEntry(new ZipEntry("a.txt"));
		zout.write("from jar".getBytes());
		zout.putNextEntry(new ZipEntry("b.txt"));
		zout.close();
		File jar = new File(dir.getParentFile(), dir.getName() + ".jar");

		JarCreator jarc = new JarCreator(jar.getPath());
		// A null pattern takes every file; addJarContents then adds b.txt but not the jar's own
		// a.txt, whose name is already taken.
		jarc.addFile(dir, null, null, false);
		jarc.addJarContents(other);
		jarc.close();

		assertEquals("[a.txt, b.txt]", entries(jar).toString());
		ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
		// Skips ahead to a.txt, which the assertion above shows is present; its content must be
		// the file's, its own name, not the jar's text.
		while (!in.getNextEntry().getName().equals("a.txt"))
			;
		assertEquals("a.txt", new String(in.readAllBytes()));
		in.close();
	}

	private static void write(File dir, String name) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// Each file holds its own name as content, which tells the second test which a.txt was
		// kept.
		Files.write(f.toPath(), name.getBytes());
	}

	private static TreeSet entries(File jar) throws Exception
	{
		TreeSet names = new TreeSet();
		ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
		ZipEntry e;
		while ((e = in.getNextEntry()) != null)
			names.add(e.getName());
		in.close();
		return names;
	}
}
