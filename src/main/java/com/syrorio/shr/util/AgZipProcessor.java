package com.syrorio.shr.util;

import com.syrorio.rt.util.AgByteBuffer;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reads a zip entry by entry and hands each to a filter, which may look at the entry's data,
 * copy the entry to an output zip or write new entries there.
 */
public class AgZipProcessor
{
	private ZipInputStream m_in;
	private ZipOutputStream m_out;
	private ZipEntry m_entry;
	/**
	 * Reset for each entry, so the entry's data is read once and shared by every call made for
	 * that entry.
	 */
	private AgByteBuffer m_data;	// the current entry's data, once read

	/**
	 * @param in the zip read
	 * @param out the zip written, or null when nothing is written
	 */
	public AgZipProcessor(ZipInputStream in, ZipOutputStream out)
	{
		m_in = in;
		m_out = out;
	}

	/**
	 * Hands each entry of the input to 'filter' until the input ends or the filter returns false.
	 */
	public void processZipFile(AgiZipFilter filter, Object userdata) throws Exception
	{
		while ((m_entry = m_in.getNextEntry()) != null)
		{
			m_data = null;
			boolean go = filter.filterZipEntry(this, m_entry, userdata);
			// closeEntry skips whatever the filter did not read, so the next entry starts in the
			// right place.
			m_in.closeEntry();
			if (!go)
				break;
		}
		m_entry = null;
		m_data = null;
	}

	/** The data of the current entry. */
	public AgByteBuffer getEntryDataBytes() throws IOException
	{
		// The first call reads the rest of the current entry from the input. This is only
		// meaningful during filterZipEntry.
		if (m_data == null)
			m_data = new AgByteBuffer(m_in);
		return m_data;
	}

	/** Copies the current entry, as it is, to the output. */
	public void copyEntryToOutputStream() throws IOException
	{
		byte[] data = getEntryDataBytes().toByteArray();
		// Only the name, time and comment are carried over. Stored entries stay stored, and the
		// others are compressed again by the output.
		ZipEntry e = new ZipEntry(m_entry.getName());
		e.setTime(m_entry.getTime());
		if (m_entry.getComment() != null)
			e.setComment(m_entry.getComment());
		writeEntry(e, data, m_entry.getMethod() == ZipEntry.STORED);
	}

	/**
	 * Writes a new entry to the output.
	 *
	 * @param time its time, or 0 for now
	 * @param compress false to store it uncompressed
	 */
	public void createNewEntry(String name, byte[] data, long time, boolean compress) throws IOException
	{
		ZipEntry e = new ZipEntry(name);
		e.setTime(time == 0L ? System.currentTimeMillis() : time);
		writeEntry(e, data, !compress);
	}

	private void writeEntry(ZipEntry e, byte[] data, boolean stored) throws IOException
	{
		// ZipOutputStream requires the size, compressed size and CRC of a STORED entry before
		// putNextEntry.
		if (stored)
		{
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCompressedSize(data.length);
			e.setCrc(crc.getValue());
		}
		m_out.putNextEntry(e);
		m_out.write(data);
		m_out.closeEntry();
	}

	/** Closes the input and the output. */
	public void close() throws IOException
	{
		try
		{
			m_in.close();
		}
		finally
		{
			if (m_out != null)
				m_out.close();
		}
	}
}
