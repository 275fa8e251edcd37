package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Small helpers of the administration client: requests whose answer is a serialized Java
 * object, and string helpers.
 */
public class RtsUtilHelper
{
	/**
	 * Reads the Java object the server answers a GET of url with (Java serialization); its
	 * classes are loaded through cl. An empty answer gives null.
	 */
	public static Object fromURLWithObject(URL url, ClassLoader cl) throws IOException, AgoException
	{
		InputStream in = AgoURLHelper.openStream(url);
		try
		{
			return readObject(in, cl);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Sends meta to url (in the text form of MetaDataStreamer; with POST when isPost, else PUT)
	 * and reads the Java object the server answers with, its classes loaded through cl. An
	 * empty answer gives null.
	 */
	public static Object toURLWithMeta(URL url, AgMetaData meta, boolean isPost, ClassLoader cl)
		throws IOException, AgoException
	{
		// The whole body is built first and sent as UTF-8 bytes in one write.
		byte[] body = MetaDataStreamer.toText(meta, null).getBytes("UTF-8");
		URLConnection uc = url.openConnection();
		// No cached answer is used, since each request changes or reads current server state.
		uc.setUseCaches(false);
		uc.setDoOutput(true);
		if (uc instanceof HttpURLConnection)
			((HttpURLConnection)uc).setRequestMethod(isPost ? "POST" : "PUT");
		uc.setRequestProperty("Content-Type", MetaDataStreamer.META_CONTENT_TYPE);
		OutputStream out = uc.getOutputStream();
		try
		{
			out.write(body);
		}
		finally
		{
			out.close();
		}
		// The server's error answer is checked before the body is read as an object.
		AgoURLHelper.checkForServerError(url, uc, null, null, 6);
		InputStream in = uc.getInputStream();
		try
		{
			return readObject(in, cl);
		}
		finally
		{
			in.close();
		}
	}

	private static Object readObject(InputStream in, final ClassLoader cl) throws IOException
	{
		// One byte is read ahead to tell an empty answer from an object stream, then pushed back.
		// ObjectInputStream reads its stream header in its constructor and would fail with
		// EOFException on an empty answer.
		java.io.PushbackInputStream pin = new java.io.PushbackInputStream(in);
		int first = pin.read();
		if (first < 0)
			return null;
		pin.unread(first);
		ObjectInputStream oin = new ObjectInputStream(pin)
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				// Without a loader, and for classes cl cannot find, the default resolution is
				// used.
				if (cl == null)
					return super.resolveClass(desc);
				try
				{
					// With initialize false the class is loaded without running its static
					// initializers at this point.
					return Class.forName(desc.getName(), false, cl);
				}
				catch (ClassNotFoundException e)
				{
					return super.resolveClass(desc);
				}
			}
		};
		try
		{
			return oin.readObject();
		}
		catch (ClassNotFoundException e)
		{
			// Reported as IOException so callers handle a single exception type.
			throw new IOException(e.toString());
		}
	}

	/** True when both are null or both are equal strings. */
	public static boolean safeEquals(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	/** Returns the elements of v joined with ", " ("" for null or empty). */
	public static String vectorToStringList(Vector v)
	{
		StringBuffer sb = new StringBuffer();
		if (v != null)
		{
			for (int i = 0; i < v.size(); i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(v.elementAt(i));
			}
		}
		return sb.toString();
	}
}
