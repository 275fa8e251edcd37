package com.syrorio.shr.util;

import java.io.IOException;

/**
 * An entry was added to an archive that already holds an entry of that name, and was not to
 * replace it.
 */
public class JarDuplicateEntryException extends IOException
{
	public JarDuplicateEntryException(String name)
	{
		// The message is the duplicate entry's name alone.
		super(name);
	}
}
