/*
 * Holds the settings of one account: user, password, server, port, protocol and an option string,
 * filled by init or by the setters. Identity comes from getUniqueName, which joins the class name,
 * user, server and port, so equals and hashCode ignore password, protocol and option. setPassword
 * raises a flag that package code reads through getPwdChanged. A separate secret value is kept
 * apart from the password and reached only from within the package.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmMailAccount;

public class PvAdmMailAccount implements AgiAdmMailAccount {
  private String m_username;
  private String m_password;
  private String m_servername;
  private int  m_port;
  private String m_protocol;
  private String m_mailopt;
  private String m_secret;
  private boolean m_pwdChanged;

  private AgoRsrcMgr m_IC = PvrAdmResources.getIC();

  public void init(String user, String passwd, String server, int port)
  {
    // The four-argument form defaults the protocol to "pop3" and the option to "AgoMail".
    init(user, passwd, server, port, "pop3", "AgoMail");
  }

  public void init(String user, String passwd, String server, int port,
                   String protocol, String mailopt)
  {
    m_username = user;
    m_password = passwd;
    m_servername = server;
    m_port     = port;
    m_protocol = protocol;
    m_mailopt  = mailopt;
  }

  public String getUserName()
  {
    return m_username;
  }

  public String getServerName()
  {
    return m_servername;
  }

  public int getPort()
  {
    return m_port;
  }

  public String getPassword()
  {
    return m_password;
  }

  public String getProtocol()
  {
    return m_protocol;
  }

  public String getMailopt()
  {
    return m_mailopt;
  }

  public void setUserName(String user)
  {
    m_username  = user;
  }

  public void setPassword(String passwd)
  {
    m_password = passwd;
    // Only this setter raises the flag; init assigns the password without touching it, and nothing
    // here lowers it again.
    m_pwdChanged = true;
  }

  public void setServerName(String server)
  {
    m_servername = server;
  }

  public void setPort(int port)
  {
    m_port = port;
  }

  public void setProtocol(String protocol)
  {
    m_protocol = protocol;
  }

  public void setMailopt(String mailopt)
  {
    m_mailopt = mailopt;
  }

  public int hashCode()
  {
    // The hash follows getUniqueName so that it agrees with equals; changing user, server or port
    // after storing the object in a hash table changes its hash.
    return getUniqueName().hashCode();
  }

  public boolean equals(Object obj)
  {
    boolean eq = false;

    if (obj != null && obj instanceof PvAdmMailAccount) {
      PvAdmMailAccount info = (PvAdmMailAccount) obj;
      // For user bob, server host and port 110, both names end in ":bob:host:110" after the class
      // name, so accounts that differ only in password or protocol are equal.
      if (this.getUniqueName().equals(info.getUniqueName())) {
        eq = true;
      }
    }

    return eq;
  }

  public String toString()
  {
    String str = getClass().getName() + "@" + Integer.toHexString(this.hashCode()) + ": ";
    // User, server and port are handed to buildMessage in this order.
    String[] summary = new String[ 3 ];
    summary[0] = m_username;
    summary[1] = m_servername;
    summary[2] = new Integer(m_port).toString();
    str += ( m_IC.buildMessage(PvrAdmResources.STR_MAIL_ACCOUNT_SUMMARY, summary) );

    return str;
  }

  public String getUniqueName()
  {
    String un = getClass().getName() + ":";
    un += (m_username  + ":" + m_servername + ":" + new Integer(m_port).toString());
    return un;
  }

  void setSecret(String password)
  {
    m_secret = password;
  }

  String getSecret()
  {
    return m_secret;
  }

  boolean getPwdChanged()
  {
    return m_pwdChanged;
  }
}
