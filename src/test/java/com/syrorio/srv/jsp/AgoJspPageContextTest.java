/*
 * Checks how the page context searches its four scopes, with dynamic proxies in place of the
 * servlet, config, context, request and session. fake builds each proxy with its own attribute
 * map, so an attribute set through the page context in one scope lands only in that scope's
 * object, and the order in which findAttribute sees the copies shows the lookup order.
 */
package com.syrorio.srv.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.junit.Test;

/**
 * The scope lookup order of the page context.
 */
public class AgoJspPageContextTest
{
	/**
	 * An object of the given interface that keeps attributes (also under the older session
	 * names getValue/putValue/removeValue) and answers the named getters with the given values.
	 */
	private static Object fake(Class type, final Map getters)
	{
		// Each proxy has its own map, so two fakes never share attributes.
		final Map attrs = new HashMap();
		return Proxy.newProxyInstance(AgoJspPageContextTest.class.getClassLoader(), new Class[] { type },
			(proxy, method, args) -> {
				String name = method.getName();
				// Named getters win over attribute handling, so a fake can hand out the objects
				// linked to it, such as the config of a servlet or the session of a request.
				if (getters.containsKey(name))
					return getters.get(name);
				switch (name)
				{
				case "getAttribute": case "getValue": return attrs.get(args[0]);
				case "setAttribute": case "putValue": attrs.put(args[0], args[1]); return null;
				case "removeAttribute": case "removeValue": attrs.remove(args[0]); return null;
				// hashCode and equals go by identity so the proxy can be compared or used as a map
				// key; any other method throws, which shows at once when the page context calls
				// something the fake lacks.
				case "hashCode": return Integer.valueOf(System.identityHashCode(proxy));
				case "equals": return Boolean.valueOf(proxy == args[0]);
				default: throw new UnsupportedOperationException(name);
				}
			});
	}

	@Test
	public void findAttributeSearchesPageRequestSessionApplication() throws Exception
	{
		Map getters = new HashMap();
		// The fakes are chained as the page context reaches them: servlet to config to context for
		// application scope, and request to session for session scope.
		getters.put("getServletContext", fake(ServletContext.class, new HashMap()));
		ServletConfig config = (ServletConfig) fake(ServletConfig.class, getters);
		getters = new HashMap();
		getters.put("getServletConfig", config);
		Servlet servlet = (Servlet) fake(Servlet.class, getters);
		getters = new HashMap();
		getters.put("getSession", fake(HttpSession.class, new HashMap()));
		HttpServletRequest request = (HttpServletRequest) fake(HttpServletRequest.class, getters);

		AgoJspPageContext pc = new AgoJspPageContext();
		// No response is given; this test only sets, finds and removes attributes.
		pc.initialize(servlet, request, null, null, true, 0, true);
		int[] scopes = { PageContext.APPLICATION_SCOPE, PageContext.SESSION_SCOPE,
						 PageContext.REQUEST_SCOPE, PageContext.PAGE_SCOPE };
		// Sets x in every scope, widest first, each value naming its scope's number.
		for (int i = 0; i < scopes.length; i++)
			pc.setAttribute("x", "in " + scopes[i], scopes[i]);
		// Walks from page back to application: findAttribute must give the narrowest scope still
		// holding x, and removing that copy uncovers the next one, so after the page copy is
		// removed the request copy is found.
		for (int i = scopes.length - 1; i >= 0; i--)
		{
			assertEquals("in " + scopes[i], pc.findAttribute("x"));
			assertEquals(scopes[i], pc.getAttributesScope("x"));
			pc.removeAttribute("x", scopes[i]);
		}
		assertNull(pc.findAttribute("x"));
		// With x gone from every scope, findAttribute gives null and getAttributesScope gives 0.
		assertEquals(0, pc.getAttributesScope("x"));
	}

	/** A page that forwards before it writes: release finds no writer */
	@Test
	public void releaseOfAPageThatNeverWrote() throws Exception
	{
		AgoJspPageContext pc = new AgoJspPageContext();
		pc.initialize(null, (HttpServletRequest) fake(HttpServletRequest.class, new HashMap()), null, null, true, 0, true);
		// release runs with no writer ever created, and afterwards the request is dropped, so
		// getRequest gives null.
		pc.release();
		assertNull(pc.getRequest());
	}
}
