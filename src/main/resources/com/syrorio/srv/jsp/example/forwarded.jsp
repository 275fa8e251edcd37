<p>forward: reached forwarded.jsp from <%= request.getParameter("from") %></p>
