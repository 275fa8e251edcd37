/*
 * Holds a session object, an AgConnection and a reference count that starts at zero.
 */
package com.syrorio.srv.ambry;

import com.syrorio.srv.sql.AgConnection;

class AmbrySharedConnection {
  Object session;
  int refCount;
  AgConnection connection;

  AmbrySharedConnection(Object session, AgConnection connection) {
    this.session = session;
    this.connection = connection;
    this.refCount = 0;
  }
}
