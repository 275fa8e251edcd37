<p>include: included page sees request attribute <%= request.getAttribute("requestAttr") %> and parameter who=<%= request.getParameter("who") %></p>
