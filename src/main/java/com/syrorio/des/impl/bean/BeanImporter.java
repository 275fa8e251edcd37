package com.syrorio.des.impl.bean;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatusDisplay;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.JarInfo;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MessageHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Brings jars into a database: the jar itself goes below AGC.getJarObjectsPath(), its metadata
 * (.jarmeta) below "SilverStream/Meta/Jars/", both under the jar's name. The metadata lists the
 * beans the jar's manifest names: a child "Bean" for each JavaBean ("Java-Bean: True") and a
 * child "EnterpriseBean" for each enterprise bean ("Enterprise-Bean: True"), with the class
 * name as "Name".
 */
public class BeanImporter
{
	/** The content type jars are kept with. */
	public static final String JAR_CONTENT_TYPE = "application/x-silver-jar";

	private AgiStatusDisplay m_display;

	/**
	 * @param display where progress is shown, or null
	 */
	public BeanImporter(AgiStatusDisplay display)
	{
		m_display = display;
	}

	/**
	 * Reads the jar at 'jarURL' and the beans its manifest names.
	 *
	 * @param webbaseURL the database the jar is kept in
	 */
	public JarInfo loadBeansFromJar(URL jarURL, String jarName, URL webbaseURL) throws Exception
	{
		// Progress is shown only when a display was given.
		if (m_display != null)
			m_display.displayStatus(BeanStrings.getIC().buildMessage(2, jarName, null));
		// Closed in the finally even when reading the jar fails.
		InputStream in = AgoURLHelper.openStream(jarURL);
		try
		{
			return readJarInfo(in, jarName);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads a jar's manifest and the beans it names from the stream (to its end).
	 */
	public static JarInfo readJarInfo(InputStream in, String jarName) throws IOException
	{
		AgManifest manifest = null;
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		// Only the manifest is read, the first entry so named in any case; a jar without one gives
		// a JarInfo with no manifest and no beans.
		while ((entry = zin.getNextEntry()) != null)
		{
			if (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF"))
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = zin.read(buf)) > 0)
					out.write(buf, 0, n);
				manifest = new AgManifest(out.toByteArray());
				break;
			}
		}
		JarInfo info = new JarInfo(jarName, manifest);
		if (manifest == null)
			return info;
		for (Iterator it = manifest.entries(); it.hasNext();)
		{
			MessageHeader section = (MessageHeader)it.next();
			String name = section.findValue("Name");
			// Sections without a .class Name are skipped; "com/x/MyBean.class" becomes
			// "com.x.MyBean".
			if (name == null || !name.endsWith(".class"))
				continue;
			String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
			String bean = section.findValue("Java-Bean");
			// The value is trimmed and case is ignored, so " True " counts.
			if (bean != null && bean.trim().equalsIgnoreCase("true"))
				info.addBean(className);
			// A class marked both ways is listed as both.
			if (section.isEnterpriseJavaBean())
				info.addEnterpriseBean(className);
		}
		return info;
	}

	/**
	 * Sends a jar's metadata to its place in the database, with the beans found in the jar.
	 *
	 * @param jarInfo     what was found in the jar, or null
	 * @param overwrite   true to replace metadata already there (a POST), false for new (a PUT)
	 * @param contentType the content type to keep the metadata with, or null for metadata's own
	 */
	public static void uploadJarMeta(URL webbaseURL, AgMetaData jarMeta, JarInfo jarInfo, String jarName,
									 boolean overwrite, String contentType) throws Exception
	{
		// The name always becomes jarName, whatever jarMeta held.
		jarMeta.setValue("Name", jarName);
		if (jarInfo != null)
		{
			// The old bean lists are dropped so the new ones match this jar; with jarInfo null
			// they stay as they were.
			AgMetaData c = jarMeta.getFirstChild();
			while (c != null)
			{
				// next is taken before c is removed, so the walk goes on from c's place.
				AgMetaData next = c.getNextMetaData();
				if ("Bean".equals(c.getType()) || "EnterpriseBean".equals(c.getType()))
					c.remove();
				c = next;
			}
			for (int i = 0; i < jarInfo.getBeans().size(); i++)
			{
				AgMetaData b = jarMeta.addChild();
				b.setType("Bean");
				b.setValue("Name", (String)jarInfo.getBeans().elementAt(i));
			}
			for (int i = 0; i < jarInfo.getEnterpriseBeans().size(); i++)
			{
				AgMetaData b = jarMeta.addChild();
				b.setType("EnterpriseBean");
				b.setValue("Name", (String)jarInfo.getEnterpriseBeans().elementAt(i));
			}
		}
		// true gives the metadata's place; false, used for the jar itself, the jar's.
		URL metaURL = AgoURLHelper.getJarURL(webbaseURL, jarName, true);
		MetaDataStreamer.toURL(jarMeta, metaURL, null, 0, null, contentType, null, overwrite);
	}

	/**
	 * Imports a local jar into the database that 'destURL' (the jar's place or its metadata's)
	 * lies in: sends the jar, reads its beans and sends its metadata.
	 *
	 * @param uploadJar    true to send the jar itself, false when it is there already
	 * @param overwrite    true to replace a jar already there
	 * @param checkRefJars true to report the jars the manifest's Class-Path names that the
	 *                     database lacks
	 * @param display      where progress is shown, or null
	 */
	public static JarInfo importJar(String localPath, URL destURL, AgMetaData jarMeta, boolean uploadJar,
									boolean overwrite, boolean checkRefJars, AgiStatusDisplay display) throws Exception
	{
		String jarName = AgoURLHelper.getUrlName(destURL);
		URL webbaseURL = AgoURLHelper.getWebbaseURL(destURL);
		URL jarURL = AgoURLHelper.getJarURL(webbaseURL, jarName, false);
		File file = new File(localPath);
		if (uploadJar)
		{
			if (display != null)
				display.displayStatus(BeanStrings.getIC().buildMessage(1, file.getName(), jarURL.toString()));
			// A replacing upload posts the length; a new one is put without it.
			InputStream in = new FileInputStream(file);
			try
			{
				if (overwrite)
					AgoUpload.post(jarURL, in, JAR_CONTENT_TYPE, (int)file.length());
				else
					AgoUpload.put(jarURL, in, JAR_CONTENT_TYPE);
			}
			finally
			{
				in.close();
			}
		}
		JarInfo info;
		// Opened again to read the manifest, since the upload read the first stream; read even
		// when nothing was uploaded.
		InputStream in = new FileInputStream(file);
		try
		{
			info = readJarInfo(in, jarName);
		}
		finally
		{
			in.close();
		}
		// Missing referenced jars are only shown on the display, never thrown; with no display the
		// jars are still looked for but nothing is reported.
		if (checkRefJars && info.getManifest() != null)
		{
			String classPath = info.getManifest().getClasspath();
			String[] refs = (classPath == null) ? new String[0] : JarResourceRetriever.getManifestClasspath(classPath);
			for (int i = 0; i < refs.length; i++)
			{
				if (!AgoURLHelper.existsNE(AgoURLHelper.getJarURL(webbaseURL, refs[i], false)) && display != null)
					display.displayStatus(BeanStrings.getIC().buildMessage(3, refs[i], jarName));
			}
		}
		// The metadata is sent with the same overwrite choice as the jar.
		uploadJarMeta(webbaseURL, jarMeta, info, jarName, overwrite, null);
		return info;
	}
}
