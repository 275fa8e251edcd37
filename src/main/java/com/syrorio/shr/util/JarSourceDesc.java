package com.syrorio.shr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * A jar source description (.jsd file): the folders and jars a jar is made from, one on a line,
 * relative to the folder of the .jsd file (or absolute). Empty lines and lines starting with
 * '#' are passed over.
 */
public class JarSourceDesc
{
	private File m_file;

	public JarSourceDesc(File file)
	{
		m_file = file;
	}

	public JarSourceDesc(String path)
	{
		this(new File(path));
	}

	public File getFile()
	{
		return m_file;
	}

	/** @return the URL of the .jsd file */
	public URL getJSDUrl() throws IOException
	{
		return m_file.getAbsoluteFile().toURI().toURL();
	}

	/**
	 * @return the sources named (File), in order
	 * @throws MalformedJSDLineException for a line naming neither a folder nor a jar that exists
	 */
	public static Vector readSources(File jsd) throws IOException, MalformedJSDLineException
	{
		Vector sources = new Vector();
		// Relative lines resolve against the .jsd file's folder, whatever the current directory
		// is.
		File base = jsd.getAbsoluteFile().getParentFile();
		BufferedReader in = new BufferedReader(new FileReader(jsd));
		try
		{
			String line;
			// Every physical line is counted, blank and '#' lines included, so errors name the
			// line as an editor shows it.
			int n = 0;
			while ((line = in.readLine()) != null)
			{
				n++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				File f = new File(line);
				if (!f.isAbsolute())
					f = new File(base, line);
				// Lowercased, so ".JAR" and ".Zip" are accepted too.
				String name = f.getName().toLowerCase();
				// A path that does not exist fails here, as does a plain file with another
				// extension.
				if (!(f.isDirectory() || (f.isFile() && (name.endsWith(".jar") || name.endsWith(".zip")))))
					throw new MalformedJSDLineException(jsd.getPath(), n, line);
				sources.addElement(f);
			}
		}
		finally
		{
			// The reader is closed even when a line is rejected.
			in.close();
		}
		return sources;
	}
}
