package com.syrorio.srv.api;

import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * Session bean asked to passivate through a given JDBC connection and hash code.
 */
public interface AgiRecoverableSessBean
{

  public boolean tryToPassivate( Connection conn, byte[] hashCode) throws RemoteException;
  
}
