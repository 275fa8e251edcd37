<%@ page errorPage="error.jsp" %>
<%@ taglib uri="/WEB-INF/example.tld" prefix="ex" %>
<%-- ?part=forward forwards to forwarded.jsp; ?part=fail throws, to reach the error page --%>
<% String part = request.getParameter("part");
if ("fail".equals(part))
	throw new IllegalStateException("example failure");
if ("forward".equals(part)) { %>
<p>not shown: cleared by the forward</p>
<jsp:forward page="forwarded.jsp">
	<jsp:param name="from" value="example.jsp"/>
</jsp:forward>
<% } %>
<p>not shown: cleared from the buffer</p>
<% out.clear(); %><html><body><h1>JSP example</h1>
<% out.flush();
try {
	out.clear();
} catch (java.io.IOException ex) { %><p>writer: clear after flush refused</p>
<% }
pageContext.setAttribute("pageAttr", "page value", PageContext.PAGE_SCOPE);
pageContext.setAttribute("requestAttr", "request value", PageContext.REQUEST_SCOPE);
pageContext.setAttribute("sessionAttr", "session value", PageContext.SESSION_SCOPE);
pageContext.setAttribute("applicationAttr", "application value", PageContext.APPLICATION_SCOPE);
pageContext.setAttribute("shared", "in application", PageContext.APPLICATION_SCOPE);
pageContext.setAttribute("shared", "in page", PageContext.PAGE_SCOPE);
String[] names = { "pageAttr", "requestAttr", "sessionAttr", "applicationAttr", "shared" };
for (int i = 0; i < names.length; i++) { %><p>scope: <%= names[i] %>=<%= pageContext.findAttribute(names[i]) %> found in scope <%= pageContext.getAttributesScope(names[i]) %></p>
<% } %>
<jsp:useBean id="bean" class="com.syrorio.srv.jsp.example.ExampleBean">
	<jsp:setProperty name="bean" property="name" value="nobody"/>
	<jsp:setProperty name="bean" property="*"/>
</jsp:useBean>
<jsp:include page="included.jsp">
	<jsp:param name="who" value="<%= bean.getName() %>"/>
</jsp:include>
<ex:upper>body of the tag for <jsp:getProperty name="bean" property="name"/></ex:upper>
<p>bean: name=<jsp:getProperty name="bean" property="name"/> count=<jsp:getProperty name="bean" property="count"/></p>
<p><a href="example.jsp?part=forward">forward</a> <a href="example.jsp?part=fail">error page</a></p>
</body></html>
