package com.syrorio.srv.daemon;

import java.util.Properties;

/**
 * The settings of the server: a copy of the given properties, over which stored settings are
 * laid.
 */
public class DaemonProperties extends Properties
{
	public DaemonProperties(Properties props)
	{
		// putAll copies the entries only. The defaults of props are not carried over, and later
		// changes to props do not show here.
		putAll(props);
	}
}
