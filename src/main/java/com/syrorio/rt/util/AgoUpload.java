package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends content to a URL on the server with a POST or a PUT.
 * <p>
 * Use: make the upload, write the content to getOutputStream(), close it, then call complete()
 * (or completeWithMeta() when the server answers with metadata, read by getResultMeta()).
 * An answer with an error status gives an AgoHTTPStatusException. The static post and put send
 * a whole stream at once.
 * <p>
 * The content type sent is the one given ("application/octet-stream" when none); a resource
 * class, when given, is added to it as its parameter "resource-class", which tells the server
 * what kind of resource to store the content as.
 */
public class AgoUpload
{
	private URL m_url;
	private HttpURLConnection m_conn;
	private URLConnection m_uc;
	private OutputStream m_out;
	private AgMetaData m_resultMeta;

	/**
	 * Prepares an upload.
	 *
	 * @param url           where to send the content.
	 * @param resourceClass the resource class of the content, or null.
	 * @param bPost         true for a POST, false for a PUT.
	 * @param contentType   the content type, or null.
	 * @param contentLength the length of the content, or -1 when unknown (the content is
	 *                      buffered and sent with the length of what was written, so the
	 *                      request can be sent again when the server asks for a login first).
	 * @param lastModified  the last-modified date (HTTP form) to send with it, or null.
	 */
	public AgoUpload(URL url, String resourceClass, boolean bPost, String contentType,
					 int contentLength, String lastModified) throws IOException
	{
		m_url = url;
		// setUseCaches, setDoOutput and setRequestMethod must all run before the connection is
		// made, which getOutputStream does.
		m_uc = url.openConnection();
		m_uc.setUseCaches(false);
		m_uc.setDoOutput(true);
		// Other connection kinds keep their default request method.
		if (m_uc instanceof HttpURLConnection)
		{
			m_conn = (HttpURLConnection) m_uc;
			m_conn.setRequestMethod(bPost ? "POST" : "PUT");
		}

		String type = StringMisc.isEmpty(contentType) ? "application/octet-stream" : contentType;
		// A resource-class parameter already in the caller's content type wins, so the parameter
		// is never sent twice.
		if (resourceClass != null && type.indexOf("resource-class=") < 0)
			type = type + ";resource-class=" + resourceClass;
		m_uc.setRequestProperty("Content-Type", type);
		if (lastModified != null)
			m_uc.setRequestProperty("Last-Modified", lastModified);
	}

	/**
	 * Returns the stream to write the content to.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		// The stream is kept, so send closes the same stream the caller wrote to.
		if (m_out == null)
			m_out = m_uc.getOutputStream();
		return m_out;
	}

	/**
	 * Sends the content and checks the server's answer; the answer's text is not read.
	 */
	public void complete() throws IOException, AgoHTTPStatusException
	{
		send();
		InputStream in = m_uc.getInputStream();
		if (in != null)
			in.close();
	}

	/**
	 * Sends the content, checks the server's answer and reads the metadata it holds (see
	 * getResultMeta); an empty answer gives no metadata.
	 */
	public void completeWithMeta() throws IOException, AgoHTTPStatusException, MalformedMetaDataException
	{
		send();
		InputStream in = m_uc.getInputStream();
		try
		{
			// The stream is closed even when parsing fails, so the connection is not left
			// half-read.
			m_resultMeta = MetaDataParser.parseStream(in, null, null);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Returns the metadata the server answered with (after completeWithMeta), or null.
	 */
	public AgMetaData getResultMeta()
	{
		return m_resultMeta;
	}

	private void send() throws IOException, AgoHTTPStatusException
	{
		// The body must be finished before the answer is read; closing the stream ends it.
		getOutputStream().close();
		AgoURLHelper.checkForServerError(m_url, m_uc, null, null, 6);
	}

	/**
	 * Sends the content of a stream with a POST.
	 *
	 * @param length the number of bytes to send from the stream, or -1 for all.
	 */
	public static void post(URL url, InputStream in, String contentType, int length)
		throws IOException, AgoHTTPStatusException
	{
		AgoUpload upload = new AgoUpload(url, null, true, contentType, length, null);
		copy(in, upload.getOutputStream(), length);
		upload.complete();
	}

	/**
	 * Sends the whole content of a stream with a PUT.
	 */
	public static void put(URL url, InputStream in, String contentType)
		throws IOException, AgoHTTPStatusException
	{
		AgoUpload upload = new AgoUpload(url, null, false, contentType, -1, null);
		copy(in, upload.getOutputStream(), -1);
		upload.complete();
	}

	private static void copy(InputStream in, OutputStream out, int length) throws IOException
	{
		// With length -1 the copy runs to end of stream. Otherwise it stops after length bytes or
		// at end of stream, whichever comes first. For example, 20000 bytes are read as 8192,
		// 8192, then 3616.
		byte[] buf = new byte[8192];
		int left = length;
		while (length < 0 || left > 0)
		{
			int n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, left));
			// A stream shorter than length just ends the copy; no error is raised.
			if (n < 0)
				break;
			out.write(buf, 0, n);
			left -= n;
		}
	}
}
