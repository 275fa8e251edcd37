package com.syrorio.srv.api;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * A JDBC PooledConnection that also listens for connection events, with a numeric id, a version
 * check and an initialized flag.
 */
public interface AgiPooledConnection extends PooledConnection, ConnectionEventListener
{
   public long getId();
   public boolean isVersionInSynch( long version);
   public boolean isInitialized();
   public void setInitialized();
}
