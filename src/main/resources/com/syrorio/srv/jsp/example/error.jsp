<%@ page isErrorPage="true" %><p>error page: <%= exception %></p>
