/*
 * Holds a stack of JAAS LoginContexts: push, read or pop the current one, or peek at a given
 * index.
 */
package com.syrorio.srv.api;

import javax.security.auth.login.LoginContext;

public interface AgiLoginContextStack 
{
  public void pushCurrentLoginContext( LoginContext lc);
  public LoginContext getCurrentLoginContext();
  public LoginContext popCurrentLoginContext();
  public LoginContext peekLoginContext( int index);
}
