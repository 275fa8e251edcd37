/*
 * Remote EJB home backed by CORBA portable object adapters: it is set up through initPOA, reports
 * separate home and bean POAs, and takes its EJB metadata through a setter.
 */
package com.syrorio.srv.ejb2.base;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

import org.omg.PortableServer.POA;

public interface AgiRemoteHome extends EJBHome
{
   void initPOA(POA poa, String name, Class serial) throws RemoteException, Exception;
   POA getHomePOA() throws RemoteException;
   POA getBeanPOA() throws RemoteException;
   void setEJBMetaData( EJBMetaData metaData ) throws RemoteException;
}
