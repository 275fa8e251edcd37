/*
 * Holds a mail server login: user, server, password, port, protocol and a mailopt string. These
 * are set together through either init or one at a time through the setters.
 */
package com.syrorio.rts.adminapi;

public interface AgiAdmMailAccount
               {

	void init(String userName, String server, String password, int port);

	void init(String userName, String server, String password, int port, String protocol, String mailopt);
	
	String getUserName();
	
	String getServerName();
	
	int getPort();
	
	String getPassword();

	String getProtocol();
	
	String getMailopt();
	
	void setUserName(String userName);
	
	void setPassword(String password);
	
	void setServerName(String server);
	
	void setPort(int port);
	
	void setProtocol(String protocol);
	
	void setMailopt(String mailopt);

}
