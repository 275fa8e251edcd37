/*
 * Lists or edits the stored preferences from the command line. go picks exactly one action,
 * testing the switches in a fixed order: -s writes the preferences to a file, -l prints them to
 * standard output, and -r sets the in-process RMI compiler flag. Otherwise a metadata file from
 * -f, or compiler settings built from -c, -d, -a, -g and -t, is merged into the preferences. Both
 * editing paths end with Preferences.savePreferences.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

class PvPrefs extends AgoProcessor
{
	public AgoArgument[] getArguments()
	{
		AgoArgument[] args =
		{
			new AgoArgument("f", AgoArgument.TYPE_METADATA),
			new AgoArgument("s", AgoArgument.TYPE_FILE),
			new AgoArgument("l"),
			new AgoArgument("c", AgoArgument.TYPE_STRING),
			new AgoArgument("d", AgoArgument.TYPE_STRING),
			new AgoArgument("a", AgoArgument.TYPE_STRING),
			new AgoArgument("g", AgoArgument.TYPE_STRING),
			new AgoArgument("t", AgoArgument.TYPE_STRING),
			new AgoArgument("r", AgoArgument.TYPE_STRING),
			new AgoArgument("?")
		};
		return args;
	}

	public int go(AgoArgument[] args) throws Exception
	{
		super.setArguments(args);
		File outfile = (File)getArgumentData("s");
		// Because -s is tested first, giving both -s and -l writes only the file.
		if(outfile != null)
		{
			listPrefs(outfile);
		}
		else if(hasSwitch("l"))
		{
			listPrefs(null);
		}
		else if (hasSwitch("r"))
		{
			// Boolean.valueOf yields true only for a case-insensitive "true", so any other -r
			// value, a typo included, stores false.
			AgMetaData prefs = Preferences.getPreferences("RMI_COMPILER");
        		prefs.setValue("RMI2IIOPCompilerInProc",
        			Boolean.valueOf((String)getArgumentData("r")));
        		m_display.displayMessage(Resources.getIC().buildMessage(
				Resources.SETTING_RMI,
				(String)getArgumentData("r"), null));
        		Preferences.savePreferences();
		}
		else
		{
			AgMetaData meta = (AgMetaData)getArgumentData("f");
			if(meta == null)
			{
				meta = new AgMetaData();
				AgMetaData compilerMeta = new AgMetaData("COMPILER");
				meta.addChild(compilerMeta);
				compilerMeta.setValue("COMPILER",
					(String)getArgumentData("c"));
				compilerMeta.setValue("CompilerDir",
					(String)getArgumentData("d"));
				compilerMeta.setValue("CompilerFlags",
					(String)getArgumentData("a"));
				compilerMeta.setValue("TempDir",
					(String)getArgumentData("t"));
				// Unlike -r, -g is checked strictly: TRUE or false is accepted, while a value such
				// as yes throws a usage error before anything is saved.
				String debug = (String)getArgumentData("g");				
				if(debug != null)
				{
					if(debug.equalsIgnoreCase("true") || 
						debug.equalsIgnoreCase("false"))
					{
						compilerMeta.setValue("DebugFlags",
							debug.equalsIgnoreCase("true"));
					}
					else
					{
						throw new AgoUsageException(Resources.getIC().buildMessage(
							Resources.ERR_TRUE_FALSE, "true", "false"));
					}
				}

				// Only metadata built from the switches reaches this check; a value count of zero
				// is reported as no preferences given, and the throw comes before setPrefs, so
				// nothing is saved.
				if(compilerMeta.getValueCount() == 0)
				{
					throw new AgoUsageException(Resources.getIC().getString(
						Resources.ERR_NO_PREFERENCES));
				}
			}
			setPrefs(meta);
		}
		return 0;
	}
	
	private void listPrefs(File outfile) throws Exception
	{
		AgMetaData prefs = Preferences.getPreferences();
		OutputStream out;
		if(outfile != null)
			out = new FileOutputStream(outfile);
		else
			out = System.out;
		// Only a stream opened here is closed, so listing to System.out leaves standard output
		// usable after the call.
		try
		{
			MetaDataStreamer.toStream(prefs, out, null, 262144);
		}
		finally
		{
			if(outfile != null)
				out.close();
		}
	}

	private void setPrefs(AgMetaData meta) throws Exception
	{
		AgMetaData prefs = Preferences.getPreferences();
		// The type of meta is cleared before it is merged into the loaded preferences, and the
		// save happens only after the merge.
		meta.setType("");
		AgMetaData.mergeMeta(meta, prefs, null);
		Preferences.savePreferences();
	}

	public void printUsage(PrintStream out)
	{
		out.println(Resources.getIC().buildMessage(
			Resources.PREFS_USAGE,
			"Prefs",
			null));
	}
	
	public String getCommandDescription()
	{
		return Resources.getIC().getString(
			Resources.PREFS_DESCRIPTION);
	}
}
