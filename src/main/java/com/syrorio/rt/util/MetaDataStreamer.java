package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

/**
 * Writes AgMetaData in its text form (described in MetaDataParser, which reads it back) to
 * a stream, a file, a byte buffer or a URL. A filter, where given, leaves out nodes and
 * properties below the node written. The options argument is kept for the callers; no
 * option changes the text form.
 */
public class MetaDataStreamer
{
	/** The content type of metadata sent to a URL when the caller names none. */
	public static final String META_CONTENT_TYPE = "text/x-silver-meta";

	private MetaDataStreamer()
	{
	}

	//////////////////////////////////////////////////////////////////
	// streams, files, buffers

	/** Returns meta and its subtree in the text form. */
	public static String toText(AgMetaData meta, AgiMetaStreamFilter filter)
	{
		StringBuffer sb = new StringBuffer();
		// Depth 0 leaves the top node unindented. The text always ends with "}\n".
		writeNode(sb, meta, 0, filter);
		return sb.toString();
	}

	public static void toStream(AgMetaData meta, OutputStream out) throws IOException
	{
		toStream(meta, out, null, 0);
	}

	/** Writes meta in the text form (UTF-8) to out; out is flushed, not closed. */
	public static void toStream(AgMetaData meta, OutputStream out, AgiMetaStreamFilter filter, int options)
		throws IOException
	{
		// The whole text is built in memory before the first byte is written.
		out.write(toText(meta, filter).getBytes("UTF-8"));
		out.flush();
	}

	/** Writes meta in the text form to the file at path (replacing it). */
	public static void toFile(AgMetaData meta, String path, AgiMetaStreamFilter filter, int options)
		throws IOException
	{
		OutputStream out = new FileOutputStream(path);
		try
		{
			toStream(meta, out, filter, options);
		}
		finally
		{
			out.close();
		}
	}

	/** Returns meta in the text form (UTF-8) in a byte buffer. */
	public static AgByteBuffer toByteBuffer(AgMetaData meta, AgiMetaStreamFilter filter, int options)
	{
		try
		{
			byte[] b = toText(meta, filter).getBytes("UTF-8");
			AgByteBuffer buf = new AgByteBuffer(b.length);
			buf.append(b, 0, b.length);
			return buf;
		}
		catch (IOException e)
		{
			// getBytes("UTF-8") throws only for an unknown charset, and every Java platform has to
			// support UTF-8.
			throw new IllegalStateException(e.toString());
		}
	}

	//////////////////////////////////////////////////////////////////
	// URLs

	/** Sends meta to url with PUT. */
	public static void toURL(AgMetaData meta, URL url) throws AgoException
	{
		toURL(meta, url, null, 0, null, null, null, false);
	}

	public static void toURL(AgMetaData meta, URL url, AgiMetaStreamFilter filter, int options)
		throws AgoException
	{
		toURL(meta, url, filter, options, null, null, null, false);
	}

	public static void toURL(AgMetaData meta, URL url, AgiMetaStreamFilter filter, int options,
		String resourceClass, boolean isPost) throws AgoException
	{
		toURL(meta, url, filter, options, resourceClass, null, null, isPost);
	}

	/**
	 * Sends meta in the text form to url (through AgoUpload): with POST when isPost, else with
	 * PUT. mimeType (default META_CONTENT_TYPE) is the content type, resourceClass (the class
	 * of resource the server is to store it as, or null) goes with it as AgoUpload does, and
	 * lastModified (if given) is sent as Last-Modified. A file: URL is written as a file. An
	 * answer with an error status throws AgoHTTPStatusException; a failed transfer throws
	 * AgoException.
	 */
	public static void toURL(AgMetaData meta, URL url, AgiMetaStreamFilter filter, int options,
		String resourceClass, String mimeType, String lastModified, boolean isPost) throws AgoException
	{
		try
		{
			if ("file".equals(url.getProtocol()))
			{
				// url.toURI() can throw URISyntaxException, and that is wrapped in AgoException
				// below.
				toFile(meta, new File(url.toURI()).getPath(), filter, options);
				return;
			}
			byte[] body = toText(meta, filter).getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count.
			AgoUpload upload = new AgoUpload(url, resourceClass, isPost,
				(mimeType != null) ? mimeType : META_CONTENT_TYPE, body.length, lastModified);
			upload.getOutputStream().write(body);
			upload.complete();
		}
		catch (AgoException e)
		{
			// AgoException and its subclasses pass through unchanged, so only other exceptions are
			// wrapped.
			throw e;
		}
		catch (Exception e)
		{
			throw new AgoException(e, e.toString());
		}
	}

	//////////////////////////////////////////////////////////////////
	// writing

	private static void indent(StringBuffer sb, int depth)
	{
		for (int i = 0; i < depth; i++)
			sb.append('\t');
	}

	private static void writeNode(StringBuffer sb, AgMetaData node, int depth, AgiMetaStreamFilter filter)
	{
		indent(sb, depth);
		writeName(sb, node.getType());
		sb.append(" {\n");
		for (int i = 0; i < node.getValueCount(); i++)
		{
			String name = node.getName(i);
			Object value = node.getValue(i);
			// The filter tests every property, the top node's included, and every child below. It
			// never tests the top node itself. Null values are left out, matching the parser,
			// which reads "null" as unset.
			if (value == null || (filter != null && !filter.includeProperty(node, name, value)))
				continue;
			indent(sb, depth + 1);
			writeName(sb, name);
			sb.append(" = ");
			writeValue(sb, value, depth + 1, filter);
			sb.append('\n');
		}
		for (AgMetaData c = node.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (filter == null || filter.includeNode(c))
				writeNode(sb, c, depth + 1, filter);
		}
		indent(sb, depth);
		sb.append("}\n");
	}

	/** Writes a type or property name: a bare word when it can be one, else quoted. */
	private static void writeName(StringBuffer sb, String name)
	{
		// An empty name is quoted, because the parser rejects an empty bare word.
		boolean bare = name.length() > 0;
		for (int i = 0; bare && i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Only ASCII stays bare. A non-ASCII letter is accepted by isWordChar but is quoted
			// and escaped here, which keeps the output ASCII.
			bare = c < 0x7f && MetaDataParser.isWordChar(c);
		}
		if (bare)
			sb.append(name);
		else
			writeString(sb, name);
	}

	private static void writeString(StringBuffer sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c > 0x7e)
				{
					String h = Integer.toHexString(c);
					sb.append("\\u");
					for (int k = h.length(); k < 4; k++)
						sb.append('0');
					sb.append(h);
				}
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	private static void writeValue(StringBuffer sb, Object v, int depth, AgiMetaStreamFilter filter)
	{
		if (v == null)
			sb.append("null");
		else if (v instanceof String)
			writeString(sb, (String)v);
		else if (v instanceof Integer || v instanceof Boolean)
			sb.append(v.toString());
		else if (v instanceof Long)
			sb.append("Long(").append(v).append(')');
		else if (v instanceof Short)
			sb.append("Short(").append(v).append(')');
		else if (v instanceof Byte)
			sb.append("Byte(").append(v).append(')');
		else if (v instanceof Double)
			sb.append("Double(").append(v).append(')');
		else if (v instanceof Float)
			sb.append("Float(").append(v).append(')');
		else if (v instanceof Character)
		{
			sb.append("Char(");
			writeString(sb, v.toString());
			sb.append(')');
		}
		else if (v instanceof UUID)
			sb.append("UUID(").append(v).append(')');
		else if (v instanceof byte[])
		{
			sb.append("bytes(");
			writeString(sb, Base64.getEncoder().encodeToString((byte[])v));
			sb.append(')');
		}
		else if (v instanceof int[])
		{
			int[] a = (int[])v;
			sb.append("int[](");
			for (int i = 0; i < a.length; i++)
				sb.append((i > 0) ? " " : "").append(a[i]);
			sb.append(')');
		}
		else if (v instanceof AgMetaData)
		{
			sb.append("Meta(\n");
			// The nested node is indented one level deeper. Its closing ')' lines up with the
			// property.
			writeNode(sb, (AgMetaData)v, depth + 1, filter);
			indent(sb, depth);
			sb.append(')');
		}
		else if (v instanceof AgMetaData[])
		{
			AgMetaData[] a = (AgMetaData[])v;
			sb.append("Meta[](\n");
			for (int i = 0; i < a.length; i++)
				if (a[i] != null)
					writeNode(sb, a[i], depth + 1, filter);
			indent(sb, depth);
			sb.append(')');
		}
		else if (v.getClass() == String[].class || v.getClass() == Object[].class)
		{
			Object[] a = (Object[])v;
			sb.append((v instanceof String[]) ? "String[](" : "Object[](");
			for (int i = 0; i < a.length; i++)
			{
				if (i > 0)
					sb.append(' ');
				// A null element is written as null, which the parser reads back as a null
				// element.
				writeValue(sb, a[i], depth, filter);
			}
			sb.append(')');
		}
		else if (v.getClass() == Vector.class)
		{
			Vector a = (Vector)v;
			sb.append("Vector(");
			for (int i = 0; i < a.size(); i++)
			{
				if (i > 0)
					sb.append(' ');
				writeValue(sb, a.elementAt(i), depth, filter);
			}
			sb.append(')');
		}
		else if (v instanceof Serializable && writeSerial(sb, v))
			;
		else
			writeString(sb, v.toString());
	}

	private static boolean writeSerial(StringBuffer sb, Object v)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(v);
			// Closing flushes the object stream before its bytes are taken.
			out.close();
			sb.append("Serial(");
			writeString(sb, Base64.getEncoder().encodeToString(bout.toByteArray()));
			sb.append(')');
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
