/*
 * Publishes files from local disk to the server by passing each one to DesObjectMetaPacker.unpack
 * with a web base built from the server and database arguments. go picks sources in this order of
 * precedence: the Files list from the -f options, then the path argument, then every existing
 * directory named in AgDownload.TYPE_LIST. uploadDir walks directories and descends into
 * subdirectories only when recursion is on, set by -s or the options' RecurseIntoSubdirectories.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.desutil.DesObjectMetaPacker;
import com.syrorio.des.impl.misc.AgoDesObjectStorage;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.URL;

/**
 * Command class to upload files from disk to the server.
 */
class PvUpload extends AgoProcessor
{
	private AgoRsrcMgr m_ic = Resources.getIC();

	// keys read from the options file
	public static final String META_FILES = "Files";
	public static final String META_RECURSE = "RecurseIntoSubdirectories";

	private URL m_webbaseURL;
	private AgoDesObjectStorage m_storage;
	/**
	 * Set from -s, may be overridden by the options file, and read by uploadDir.
	 */
	private boolean m_recurse;
	
public PvUpload()
{
}

public AgoArgument[] getArguments()
{
	AgoArgument[] args = 
	{
		new AgoArgument(0, AgoArgument.TYPE_SERVER),
		new AgoArgument(1, AgoArgument.TYPE_STRING),
		new AgoArgument(2, AgoArgument.TYPE_FILE),

		new AgoArgument("f", AgoArgument.TYPE_METADATA),
		new AgoArgument("s"),
		new AgoArgument("?")
	};
	return args;
}

public int go(AgoArgument[] args) 
	throws Exception
{
	super.setArguments(args);

	m_storage = new AgoDesObjectStorage();
	m_recurse = hasSwitch("s");

	String sourceURL = (String)getArgumentData(0);
	String databaseName = (String)getArgumentData(1);
	if ((sourceURL == null) || (databaseName == null))
		throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER_OR_DATABASE));

	m_webbaseURL = new URL(sourceURL + "/" + databaseName + "/");

	AgMetaData oFileMeta = (AgMetaData)getArgumentData("f");
	String[] createlist = null;
	if (oFileMeta != null)
	{
		// The options value wins when present; -s serves only as its default.
		m_recurse = oFileMeta.getBooleanValue(META_RECURSE, m_recurse);
		createlist = oFileMeta.getStringArrayValue(META_FILES);
	}
	
	AgRuntime.connect(m_webbaseURL);

	// A Files list replaces the path argument; a missing entry aborts the run, and files listed
	// before it are already uploaded.
	if (createlist != null)
	{
		// handle the FILES list in the options
		for (int i=0; i < createlist.length; i++)
		{
			File toUpload = new File(createlist[i]);
			boolean b = toUpload.exists();
			if (b == false)
			{
				// File xx does not exist
				throw new AgoException(m_ic.buildMessage(Resources.ERR_FILE_NOT_FOUND, toUpload.toString(), null));
			}
			upload(toUpload);
		}
	}
	else
	{
		File toUploadRoot = (File)getArgumentData(2);
		if (toUploadRoot != null)
		{
			boolean b = toUploadRoot.exists();
			if (b == false)
			{
				// File xx does not exist
				throw new AgoException(m_ic.buildMessage(Resources.ERR_FILE_NOT_FOUND, toUploadRoot.toString(), null));
			}
			upload(toUploadRoot);
		}
		else
		{
			File toUpload;
			// With no path given, each TYPE_LIST name is tried as a directory relative to the
			// working directory, and names that do not exist are skipped.
			int len = AgDownload.TYPE_LIST.length;
			for (int i = 0;  i < len;  i++)
			{
				toUpload = new File(AgDownload.TYPE_LIST[i]);
				if (toUpload.exists())
					uploadDir(toUpload);
			}
		}
	}

	m_display.displayStatus(m_ic.getString(Resources.STR_DONE));

	return(0);
}

public void printUsage(PrintStream out)
{
	out.println(m_ic.buildMessage(Resources.UPLOAD_USAGE, "PublishFromFile", null));
	return;
}

public String getCommandDescription() 
{ 
	return m_ic.getString(Resources.UPLOAD_DESCRIPTION);  
}

public void upload(File startFile)
	throws Exception
{
	// Anything that is not a plain file goes to uploadDir, where a failed listing raises
	// FileNotFoundException.
	if (startFile.isFile())
		uploadFile(startFile);
	else
		uploadDir(startFile);
}

public void uploadDir(File dir)
	throws Exception
{
	String [] flist = dir.list();
	// list() returns null for a missing directory, a plain file or an unreadable directory; each
	// case gets a named exception.
	if (flist == null)
	{
		throw new FileNotFoundException(dir.toString());
	}
	
	int len = flist.length;
	for (int i = 0;  i < len;  i++)
	{
		File f = new File(dir, flist[i]);
		if (f.isDirectory())
		{
			// Subdirectories are skipped entirely unless recursion is on.
			if (m_recurse)
				uploadDir(f);
		}
		else
		{
			uploadFile(f);
		}
	}
}

public void uploadFile(File f)
	throws Exception
{
	m_display.displayStatus(m_ic.buildMessage(Resources.STR_UPLOADING_FILE, f.toString(), null));
  // Each file is unpacked and sent to the server under m_webbaseURL, so go must set that field
  // first.
  DesObjectMetaPacker.unpack(f, m_webbaseURL);
}
}
