package com.syrorio.rt.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Vector;

/**
 * Reads AgMetaData from its text form, the one form that MetaDataStreamer writes and that the
 * data files (e.g. the command description file) are written in. The text is UTF-8:
 * <pre>
 *   # a comment runs to the end of the line
 *   CommandUtilities {
 *       SilverCmd {
 *           Name = "Build"
 *           Class = "com.syrorio.des.impl.cmd.PvBuild"
 *           Description = "Builds the \"jar\" files"
 *       }
 *   }
 * </pre>
 * A node is its type followed, in braces, by its properties and child nodes in their order.
 * A property is <code>name = value</code>. Types and names are bare words (letters, digits
 * and <code>_ . $ ! @ : / - + [ ]</code>) or quoted strings. Values:
 * <pre>
 *   "text"               String; escapes \" \\ \n \r \t \b \f and \\uXXXX
 *   12   -3              Integer
 *   true   false         Boolean
 *   null                 no value (the property is not set)
 *   Long(12)  Short(1)  Byte(1)  Double(1.5)  Float(1.5)  Char("c")
 *   String[]("a" "b")    String[] (null elements are written null)
 *   int[](1 2 3)         int[]
 *   Object[](v v ...)    Object[] of any values
 *   Vector(v v ...)      java.util.Vector of any values
 *   bytes("base64")      byte[]
 *   UUID("...")          com.syrorio.rt.util.UUID
 *   Meta(Type { ... })   a nested AgMetaData; Meta[](Type {...} Type {...}) an AgMetaData[]
 *   Serial("base64")     any other Serializable value (Java serialization) of a java.lang,
 *                        java.util, java.math or com.syrorio class
 * </pre>
 * Values in a list are separated by white space. A value that is none of these and not
 * Serializable is written as the String of its toString(). A text may hold several top-level
 * nodes; they are read as siblings and the first is returned.
 */
public class MetaDataParser
{
	private final String m_text;
	private int m_pos;
	/**
	 * m_lineStart is the index of the first character of the current line. The column is m_pos -
	 * m_lineStart + 1.
	 */
	private int m_line = 1;
	private int m_lineStart;
	private final AgiMetaStreamFilter m_filter;

	private MetaDataParser(String text, AgiMetaStreamFilter filter)
	{
		m_text = text;
		m_filter = filter;
	}

	//////////////////////////////////////////////////////////////////
	// entry points

	/** Reads the metadata file at path. */
	public static AgMetaData fromFile(String path) throws MalformedMetaDataException, IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			return fromStream(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Like fromFile, but gives null when the file can't be read or is malformed. */
	public static AgMetaData fromFileNE(String path)
	{
		try
		{
			return fromFile(path);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Reads metadata from in (to its end; in is not closed). */
	public static AgMetaData fromStream(InputStream in) throws MalformedMetaDataException, IOException
	{
		return parseStream(in, null, null);
	}

	/** Like fromStream, but gives null when the stream can't be read or is malformed. */
	public static AgMetaData fromStreamNE(InputStream in)
	{
		return fromStreamNE(in, null);
	}

	/** Like parseStream(in, root, null), but gives null on any error. */
	public static AgMetaData fromStreamNE(InputStream in, AgMetaData root)
	{
		try
		{
			return parseStream(in, root, null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads metadata from in (to its end; in is not closed). The top-level nodes read are
	 * appended as children to root when root is given; the first of them is returned (null if
	 * the text holds none). filter, if given, leaves out nodes and properties below the
	 * top-level nodes.
	 */
	public static AgMetaData parseStream(InputStream in, AgMetaData root, AgiMetaStreamFilter filter)
		throws MalformedMetaDataException, IOException
	{
		// The whole stream is read into memory and decoded as UTF-8 before parsing starts.
		return parseString(new String(StreamHelper.readFully(in), "UTF-8"), root, filter);
	}

	/**
	 * Reads metadata from text; see parseStream.
	 */
	public static AgMetaData parseString(String text, AgMetaData root, AgiMetaStreamFilter filter)
		throws MalformedMetaDataException
	{
		MetaDataParser p = new MetaDataParser(text, filter);
		AgMetaData first = null;
		AgMetaData last = null;
		// Each pass reads one top-level node. Without a root, the nodes are linked to one another
		// as siblings so the returned first node leads to the rest.
		while (p.skipSpace())
		{
			AgMetaData node = p.readNode();
			if (root != null)
				root.appendTail(node);
			else if (last != null)
				last.insertAfter(node);
			if (first == null)
				first = node;
			last = node;
		}
		return first;
	}

	/** Reads metadata from url (a GET when it is an HTTP URL). */
	public static AgMetaData fromURL(URL url) throws MalformedMetaDataException, IOException, AgoException
	{
		return fromURL(url, null);
	}

	/**
	 * Reads metadata from url; the top-level nodes are appended to root when root is given,
	 * and the first is returned.
	 */
	public static AgMetaData fromURL(URL url, AgMetaData root)
		throws MalformedMetaDataException, IOException, AgoException
	{
		Object[] o = fromURLWithInfo(url, root, null);
		return (AgMetaData)o[0];
	}

	/**
	 * Reads metadata from url. For an HTTP URL, ifModSince (a date in HTTP form, or null) is
	 * sent as If-Modified-Since; when the server answers 304 (not modified), null is returned.
	 * Otherwise the result is { metadata (AgMetaData), Last-Modified (String or null),
	 * Content-Type (String or null) }. An answer with an error status throws
	 * AgoHTTPStatusException.
	 */
	public static Object[] fromURLWithInfo(URL url, AgMetaData root, String ifModSince)
		throws MalformedMetaDataException, IOException, AgoException
	{
		URLConnection conn = url.openConnection();
		conn.setUseCaches(false);
		if (ifModSince != null)
			conn.setRequestProperty("If-Modified-Since", ifModSince);
		if (conn instanceof HttpURLConnection)
		{
			HttpURLConnection http = (HttpURLConnection)conn;
			http.setRequestMethod("GET");
			int status = http.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				http.disconnect();
				return null;
			}
			AgoURLHelper.checkForServerError(url, http, null, null, 1);
		}
		InputStream in = conn.getInputStream();
		AgMetaData meta;
		try
		{
			meta = parseStream(in, root, null);
		}
		finally
		{
			in.close();
		}
		String lastMod = conn.getHeaderField("Last-Modified");
		return new Object[] { meta, lastMod, conn.getContentType() };
	}

	//////////////////////////////////////////////////////////////////
	// scanner

	/** Skips white space and comments; returns false at the end of the text. */
	private boolean skipSpace()
	{
		while (m_pos < m_text.length())
		{
			char c = m_text.charAt(m_pos);
			if (c == '#')
			{
				// The comment stops before the '\n' so the branch below still counts the line.
				while (m_pos < m_text.length() && m_text.charAt(m_pos) != '\n')
					m_pos++;
			}
			else if (c == '\n')
			{
				m_pos++;
				m_line++;
				m_lineStart = m_pos;
			}
			else if (Character.isWhitespace(c) || c == '\uFEFF')
				m_pos++;
			else
				return true;
		}
		return false;
	}

	private MalformedMetaDataException error(String message)
	{
		// Columns count from 1.
		return new MalformedMetaDataException(message, m_line, m_pos - m_lineStart + 1);
	}

	static boolean isWordChar(char c)
	{
		// MetaDataStreamer.writeName uses this too, to choose between a bare and a quoted name.
		// Changing the set changes what the writer emits.
		return Character.isLetterOrDigit(c) || "_.$!@:/-+[]".indexOf(c) >= 0;
	}

	private char peek() throws MalformedMetaDataException
	{
		// Every token read through peek may be preceded by white space or comments.
		if (!skipSpace())
			throw error("unexpected end of text");
		return m_text.charAt(m_pos);
	}

	private void expect(char c) throws MalformedMetaDataException
	{
		if (peek() != c)
			throw error("'" + c + "' expected");
		m_pos++;
	}

	/** Reads a bare word or a quoted string. */
	private String readName() throws MalformedMetaDataException
	{
		char c = peek();
		if (c == '"')
			return readString();
		int start = m_pos;
		// A bare word ends at the first non-word character, without skipping space. readValue
		// relies on this to see whether '(' follows the word directly.
		while (m_pos < m_text.length() && isWordChar(m_text.charAt(m_pos)))
			m_pos++;
		if (start == m_pos)
			throw error("name expected");
		return m_text.substring(start, m_pos);
	}

	private String readString() throws MalformedMetaDataException
	{
		expect('"');
		StringBuffer sb = new StringBuffer();
		while (true)
		{
			if (m_pos >= m_text.length())
				throw error("unterminated string");
			char c = m_text.charAt(m_pos++);
			if (c == '"')
				return sb.toString();
			if (c == '\n')
			{
				// Stepping back makes the column point at the newline. A string may not span
				// lines; "\n" has to be written as an escape.
				m_pos--;
				throw error("unterminated string");
			}
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			if (m_pos >= m_text.length())
				throw error("unterminated string");
			c = m_text.charAt(m_pos++);
			switch (c)
			{
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case '"': sb.append('"'); break;
			case '\\': sb.append('\\'); break;
			case 'u':
				if (m_pos + 4 > m_text.length())
					throw error("bad \\u escape");
				try
				{
					sb.append((char)Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
				}
				catch (NumberFormatException e)
				{
					throw error("bad \\u escape");
				}
				m_pos += 4;
				break;
			default:
				// Stepping back makes the column point at the escape letter.
				m_pos--;
				throw error("bad escape \\" + c);
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// grammar

	/** Reads  type { (name = value | node)* }  */
	private AgMetaData readNode() throws MalformedMetaDataException
	{
		AgMetaData node = new AgMetaData(readName());
		expect('{');
		return readBody(node);
	}

	/** Reads the properties and children of node after its '{', and the closing '}'. */
	private AgMetaData readBody(AgMetaData node) throws MalformedMetaDataException
	{
		// Inside a body, a child node is written as its type followed by '{', so a name is a
		// property or a child depending on the character that follows it.
		while (peek() != '}')
		{
			String name = readName();
			char c = peek();
			// The '=' or '{' is consumed before the check. The else branch steps back so the error
			// points at it.
			m_pos++;
			if (c == '=')
			{
				Object value = readValue();
				// A null value, written "null", leaves the property unset. A filtered property is
				// read fully and then dropped.
				if (value != null && (m_filter == null || m_filter.includeProperty(node, name, value)))
					node.setProperty(name, value);
			}
			else if (c == '{')
			{
				// The child is read whole before the filter sees it, so the filter judges a
				// complete node, and a dropped child still has to be well formed.
				AgMetaData child = readBody(new AgMetaData(name));
				if (m_filter == null || m_filter.includeNode(child))
					node.appendTail(child);
			}
			else
			{
				m_pos--;
				throw error("'=' or '{' expected");
			}
		}
		m_pos++;
		return node;
	}

	private Object readValue() throws MalformedMetaDataException
	{
		char c = peek();
		if (c == '"')
			return readString();
		// '-' is a word character, so -3 reaches Integer.valueOf.
		if (!isWordChar(c))
			throw error("value expected");
		int start = m_pos;
		String word = readName();
		// The tag must be followed directly by '('. With "Long (12)", "Long" is read as a plain
		// word and fails as a bad value.
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == '(')
		{
			m_pos++;
			return readTagged(word, start);
		}
		if (word.equals("true"))
			return Boolean.TRUE;
		if (word.equals("false"))
			return Boolean.FALSE;
		if (word.equals("null"))
			return null;
		try
		{
			return Integer.valueOf(word);
		}
		catch (NumberFormatException e)
		{
			// Resetting the position makes the error column point at the start of the word.
			m_pos = start;
			throw error("bad value " + word);
		}
	}

	/** Reads the arguments of tag( ... ) after the '('. */
	private Object readTagged(String tag, int start) throws MalformedMetaDataException
	{
		Object result;
		try
		{
			if (tag.equals("Meta"))
			{
				// Meta() holds exactly one node.
				result = readNode();
				expect(')');
			}
			else if (tag.equals("Meta[]"))
			{
				Vector v = new Vector();
				while (peek() != ')')
					v.addElement(readNode());
				m_pos++;
				AgMetaData[] a = new AgMetaData[v.size()];
				v.copyInto(a);
				result = a;
			}
			else if (tag.equals("String[]"))
			{
				Vector v = readList();
				String[] a = new String[v.size()];
				for (int i = 0; i < a.length; i++)
					a[i] = (String)v.elementAt(i);
				result = a;
			}
			else if (tag.equals("int[]"))
			{
				Vector v = readList();
				int[] a = new int[v.size()];
				for (int i = 0; i < a.length; i++)
					a[i] = ((Integer)v.elementAt(i)).intValue();
				result = a;
			}
			else if (tag.equals("Object[]"))
				result = readList().toArray();
			else if (tag.equals("Vector"))
				result = readList();
			else
			{
				// Each scalar tag takes one bare word or one quoted string, for example Long(12),
				// Char("c") or bytes("...").
				String s = readName();
				expect(')');
				if (tag.equals("Long"))
					result = Long.valueOf(s);
				else if (tag.equals("Short"))
					result = Short.valueOf(s);
				else if (tag.equals("Byte"))
					result = Byte.valueOf(s);
				else if (tag.equals("Double"))
					result = Double.valueOf(s);
				else if (tag.equals("Float"))
					result = Float.valueOf(s);
				else if (tag.equals("Char") && s.length() == 1)
					result = new Character(s.charAt(0));
				else if (tag.equals("bytes"))
					result = Base64.getDecoder().decode(s);
				else if (tag.equals("UUID"))
					result = UUID.generateUUIDFromString(s);
				else if (tag.equals("Serial"))
				{
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))
					{
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							// The check runs for every class descriptor in the stream, nested ones
							// included, before super.resolveClass loads the class.
							if (!isSerialClassAllowed(desc.getName()))
								throw new InvalidClassException(desc.getName(), "class not allowed");
							return super.resolveClass(desc);
						}
					};
					result = in.readObject();
					in.close();
				}
				else
				{
					m_pos = start;
					throw error("unknown value type " + tag);
				}
			}
		}
		catch (MalformedMetaDataException e)
		{
			// This must come before catch (Exception) so the parser's own errors keep their
			// message and position.
			throw e;
		}
		catch (ClassCastException e)
		{
			throw error("wrong element type in " + tag + "()");
		}
		catch (Exception e)
		{
			// This covers NumberFormatException, bad Base64, ClassNotFoundException and the
			// InvalidClassException thrown above, reported at the current position.
			throw error("bad " + tag + "() value: " + e);
		}
		return result;
	}

	/** Tells whether a Serial() value may hold the class of this name. */
	private static boolean isSerialClassAllowed(String name)
	{
		// For "[Ljava.lang.String;", i is 1, the 'L' is found, and the name checked becomes
		// "java.lang.String". Arrays of primitives such as "[[I" pass without a prefix check.
		int i = name.lastIndexOf('[') + 1;
		if (i > 0)
		{
			if (name.charAt(i) != 'L')
				return true;
			name = name.substring(i + 1, name.length() - 1);
		}
		// Only classes under these four prefixes are accepted. A Serial() value of any other class
		// fails to read, even though MetaDataStreamer writes it.
		return name.startsWith("java.lang.") || name.startsWith("java.util.")
			|| name.startsWith("java.math.") || name.startsWith("com.syrorio.");
	}

	/** Reads values up to and including ')'. */
	private Vector readList() throws MalformedMetaDataException
	{
		// Values in the list are separated only by white space; no commas are used.
		Vector v = new Vector();
		while (peek() != ')')
			v.addElement(readValue());
		m_pos++;
		return v;
	}
}
