package com.syrorio.srv.jsp.example;

import com.syrorio.srv.jsp.AgoHttpJspPage;
import com.syrorio.srv.jsp.AgoJspHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * The page example.jsp as a JSP compiler writes it (errorPage="example.jsp?part=error",
 * session="true", default buffer, autoFlush="true"). The request parameter part picks what it
 * does: none: the main page (writer, scopes, include, body tag, bean); included: the text of an
 * included page; forward: forwards to part=forwarded; fail: throws, to reach the error page;
 * error: the error page.
 */
public class ExamplePage extends AgoHttpJspPage
{
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		JspFactory factory = JspFactory.getDefaultFactory();
		PageContext pageContext = null;
		try
		{
			pageContext = factory.getPageContext(this, request, response, "example.jsp?part=error",
												 true, JspWriter.DEFAULT_BUFFER, true);
			HttpSession session = pageContext.getSession();
			JspWriter out = pageContext.getOut();
			String part = request.getParameter("part");

			if ("included".equals(part))
			{
				out.write("<p>include: included page sees request attribute ");
				out.print(pageContext.findAttribute("requestAttr"));
				out.write("</p>\n");
				return;
			}
			if ("forward".equals(part))
			{
				out.write("<p>not shown: cleared by the forward</p>\n");
				pageContext.forward("example.jsp?part=forwarded");
				return;
			}
			if ("forwarded".equals(part))
			{
				out.write("<p>forward: reached example.jsp?part=forwarded</p>\n");
				return;
			}
			if ("fail".equals(part))
				throw new IllegalStateException("example failure");
			if ("error".equals(part))
			{
				out.write("<p>error page: ");
				out.print(pageContext.getException());
				out.write("</p>\n");
				return;
			}

			// writer: buffered text can be cleared until the buffer is flushed
			out.write("<p>not shown: cleared from the buffer</p>\n");
			out.clear();
			out.write("<html><body><h1>JSP example</h1>\n");
			out.flush();
			try
			{
				out.clear();
			}
			catch (IOException ex)
			{
				out.write("<p>writer: clear after flush refused</p>\n");
			}

			// scopes
			pageContext.setAttribute("pageAttr", "page value", PageContext.PAGE_SCOPE);
			pageContext.setAttribute("requestAttr", "request value", PageContext.REQUEST_SCOPE);
			pageContext.setAttribute("sessionAttr", "session value", PageContext.SESSION_SCOPE);
			pageContext.setAttribute("applicationAttr", "application value", PageContext.APPLICATION_SCOPE);
			pageContext.setAttribute("shared", "in application", PageContext.APPLICATION_SCOPE);
			pageContext.setAttribute("shared", "in page", PageContext.PAGE_SCOPE);
			String[] names = { "pageAttr", "requestAttr", "sessionAttr", "applicationAttr", "shared" };
			for (int i = 0; i < names.length; i++)
			{
				out.write("<p>scope: " + names[i] + "=");
				out.print(pageContext.findAttribute(names[i]));
				out.write(" found in scope ");
				out.print(pageContext.getAttributesScope(names[i]));
				out.write("</p>\n");
			}

			// include
			pageContext.include("example.jsp?part=included");

			// <ex:upper>body of the tag</ex:upper>
			ExampleTag tag = new ExampleTag();
			tag.setPageContext(pageContext);
			tag.setParent(null);
			int evalBody = tag.doStartTag();
			if (evalBody != Tag.SKIP_BODY)
			{
				if (evalBody != Tag.EVAL_BODY_INCLUDE)
				{
					out = pageContext.pushBody();
					tag.setBodyContent((BodyContent) out);
					tag.doInitBody();
				}
				do
				{
					out.write("body of the tag");
				}
				while (tag.doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
				if (evalBody != Tag.EVAL_BODY_INCLUDE)
					out = pageContext.popBody();
			}
			if (tag.doEndTag() == Tag.SKIP_PAGE)
				return;
			tag.release();

			// <jsp:useBean id="bean" class="...ExampleBean"/><jsp:setProperty name="bean" property="*"/>
			ExampleBean bean = (ExampleBean) pageContext.getAttribute("bean", PageContext.PAGE_SCOPE);
			if (bean == null)
			{
				bean = (ExampleBean) AgoJspHelper.initBean(ExampleBean.class.getName());
				pageContext.setAttribute("bean", bean, PageContext.PAGE_SCOPE);
			}
			AgoJspHelper.setBeanProperties(bean, request);
			out.write("<p>bean: name=");
			out.print(bean.getName());
			out.write(" count=");
			out.print(bean.getCount());
			out.write("</p>\n");

			out.write("<p><a href=\"example.jsp?part=forward\">forward</a> "
					  + "<a href=\"example.jsp?part=fail\">error page</a></p>\n</body></html>\n");
		}
		catch (Throwable t)
		{
			if (pageContext != null)
				pageContext.handlePageException(t);
		}
		finally
		{
			factory.releasePageContext(pageContext);
		}
	}
}
