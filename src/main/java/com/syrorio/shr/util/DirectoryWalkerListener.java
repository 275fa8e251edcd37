package com.syrorio.shr.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Told by DirectoryWalker of the files and directories it finds; accept() picks the entries
 * that are reported (and walked into).
 */
public interface DirectoryWalkerListener extends FilenameFilter
{
	/**
	 * Called only for files that accept() let through.
	 */
	public void detectedFile(File file);

	public void detectedDirectory(File dir);
}
