package com.syrorio.shr.page.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ExampleRequestTest
{
	private static ExampleRequest empty() throws Exception
	{
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getMethod") ? "GET" : null);
		return new ExampleRequest(req, null, "/p", null, null, "UTF-8");
	}

	@Test
	public void urlEncodedValuesAreReadInTheFormEncoding() throws Exception
	{
		ExampleRequest r = empty();
		r.parseUrlEncoded("a=Gr%C3%BC%C3%9Fe&b=x+y&a=2&c", "UTF-8");
		r.parseUrlEncoded("d=%FC", "ISO-8859-1");
		assertArrayEquals(new String[] { "Gr\u00fc\u00dfe", "2" }, (String[]) r.getParameterAsObject("a"));
		assertEquals("x y", r.getParameterAsObject("b"));
		assertEquals("", r.getParameter("c"));
		assertEquals("\u00fc", r.getParameter("d"));
		assertNull(r.getParameterAsObject("e"));
	}

	@Test
	public void multipartGivesFieldsAndFiles() throws Exception
	{
		ExampleRequest r = empty();
		String body = "--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n\u00e9t\u00e9\r\n"
			+ "--b\r\nContent-Disposition: form-data; name=\"up\"; filename=\"x.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n\u0001\r\n"
			+ "--b\r\nContent-Disposition: form-data; name=\"none\"; filename=\"\"\r\n\r\n\r\n--b--\r\n";
		r.parseMultipart(body.getBytes("UTF-8"), ExampleRequest.boundaryOf("multipart/form-data; boundary=\"b\""), "UTF-8");
		assertEquals("\u00e9t\u00e9", r.getParameter("f"));
		assertEquals("x.bin", r.getParameter("up"));
		assertArrayEquals(new byte[] { '\r', '\n', 1 }, r.getFileContent("up"));
		assertEquals("application/octet-stream", r.getFileContentType("up"));
		assertEquals("", r.getParameter("none"));
		assertNull(r.getFileContent("none"));
	}
}
