package com.syrorio.shr.util;

import java.util.zip.ZipEntry;

/**
 * What an AgZipProcessor calls for each entry of the zip it reads.
 */
public interface AgiZipFilter
{
	/**
	 * Handles one entry; the processor offers its data and lets it be copied to the output.
	 *
	 * @return false to stop reading the zip
	 */
	public boolean filterZipEntry(AgZipProcessor processor, ZipEntry zentry, Object userdata) throws Exception;
}
