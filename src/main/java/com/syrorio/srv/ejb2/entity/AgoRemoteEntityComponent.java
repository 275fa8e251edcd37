package com.syrorio.srv.ejb2.entity;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoObjectInputStream;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ejb2.base.AgiRemoteComponent;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.sun.ejb.portable.HandleImpl;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * Remote view of an entity bean. One instance serves every entity of a home as the target of the
 * POA's default servant. The entity a call targets is read from the request's object id in getKey.
 */
public abstract class AgoRemoteEntityComponent extends AgoEntityComponent
                   implements AgiRemoteComponent {

   /**
    * Returns the remote home interface for this bean.
    * The renditions of this method in the EJBLocalObject and EJBLocalHome
    * interfaces throw an EJBException.
    *
    * @return EJBHome the remote home of this bean
    * @exception  RemoteException
    */
   public EJBHome getEJBHome() throws RemoteException {
      return m_info.getEJBHomeStub();
   }

   /**
    * Returns the remote handle for this bean.
    * The renditions of this method in the EJBLocalObject and EJBLocalHome
    * interfaces throw an EJBException.
    *
    * @return Handle the handle of this bean
    * @exception  RemoteException
    */
   public Handle getHandle() throws RemoteException {

      // The bean's environment meta is swapped in for the call and restored in the finally block,
      // so the caller's environment is back even when an exception leaves.
      AgMetaData oldBeanEnv = AmbryThread.getJavaCompEnvMeta();
      AmbryThread.setJavaCompEnvMeta(m_info.getEnvironmentMeta());
      AgoEntityContext ctxt = null;
      try {
         Handle handle = null;
         Object pk = getPrimaryKey();
         ctxt = m_home.locateEntityContext(pk);
         // A handle cached on the context is reused only after the context passes checkIfValid.
         if (ctxt != null && ctxt.getHandle() != null) {
            ctxt.checkIfValid();
            handle = ctxt.getHandle();
         }
         if (handle == null) { // no cached handle, export a new one
            // The new handle is stored on the context, so later calls for the same key and context
            // get the same handle without exporting again.
            handle = new HandleImpl(((AgoRemoteEntityHome)m_home).exportEntityObject(pk));
            if (ctxt != null) {
               ctxt.setHandle(handle);
            }
         }
         return handle;
      } catch (Exception ex) {
         AgoEJB2Debug.traceException(ex);
         throw (RemoteException)ex;
      }
      finally {
         // A context that did not end up CACHED was taken just for this call and goes back to the
         // pool. A CACHED one is left in place.
         if (null != ctxt && ctxt.getState() != AgoEntityContext.CACHED) {
            m_home.putPooledContext(ctxt);
         }
         AmbryThread.setJavaCompEnvMeta(oldBeanEnv);
      }
   }


   /**
    * primary key for this bean.
    * @return Object the primary key
    * @exception  RemoteException
    */
   public Object getPrimaryKey() throws RemoteException {
      return getKey();
   }

   /**
    * Test whether two EJBObject refer to same remote Entity Object.
    *
    * @param obj the EJBObject to compare with.
    * @return boolean Are the two EJBObject the same bean
    * @exception  RemoteException
    */
   public boolean isIdentical(EJBObject obj) throws RemoteException {

      // Two objects are identical only when their home stubs are of the same class and their keys
      // are equal by equals. A null argument is never identical.
      if (obj == null
          || !m_info.getEJBHomeStub().getClass().getName().equals(
             obj.getEJBHome().getClass().getName())) {
         return false;
      }
      return obj.getPrimaryKey().equals(getPrimaryKey());
   }

   /**
    * Call to get the entity context. If the context is
    * found in the transaction context (if a transactional ctxt), it was not
    * returned to the pool after the previous call and is being reused in 
    * this call.
    * @param pk - keyw of entity being looked.
    * @param tctx - transaction context
    * @return entity context.
    */
   protected AgoEntityContext locateEntityContext(Object pk,
                                                  AgoTransactionContext tctx) {
      AgoEntityContext ctxt = null;

      // A context already registered with the transaction for this key is reused, so one
      // transaction sees one context per key.
      if(null != tctx) {
         ctxt = tctx.obtainEntityContext(pk, m_home);
      }
      if (null == ctxt) {
         // Otherwise a pooled context is prepared for the key. Inside a transaction it is
         // registered, so later lookups in that transaction find it.
         ctxt = m_home.getPooledContext();
         ctxt.setPrimaryKey(pk);

         AgoLocalEntityHome lhome =
            (AgoLocalEntityHome)ctxt.getEJBLocalHome();
         if (null != lhome) {
            ctxt.setEJBLocalObject(
                lhome.createLocalEntityComponent(pk));
         }
         ctxt.setEJBObject(
            ((AgoRemoteEntityHome)m_home).m_ejbObjectImpl);

         if(null != tctx) {
            tctx.registerEntityContext(ctxt, pk, m_home);
         }
      }
      return ctxt;
   }

   /**
    * Called to get the caller's principal when this 
    * calls setRollbackOnly.
    */
   protected Principal getCallersPrincipal(AgoCompletionAction action) {
      return m_home.getRemoteCallersPrincipal(action);
   }

   /**
    * Get the key for this entity bean.
    * @return primary key used in findBy
    */
   public Object getKey() {
      Object pKey = null;
      try {
         // The object id carries the key as encoded by exportEntityObject in the home. Each case
         // must undo that encoding under the same m_keyType, or keys come back wrong.
         byte[] oid = m_container.getCurrent().get_object_id();
         if(null == oid) {
            // no object id available
            return null;
         }

         switch(((AgoRemoteEntityHome)m_home).m_keyType) {
             default:
                ClassLoader cl = m_info.getClassLoader();
                ByteBufferInputStream in = new ByteBufferInputStream(oid);
                AgoObjectInputStream bin = new AgoObjectInputStream(in, cl);
                // Key types without a case were Java-serialized. They are read with the bean's
                // class loader so application key classes resolve.
                pKey = bin.readObject();
                in.close();
                break;
             case Types.TINYINT:
                // The id is a single byte, so only the first byte is read.
                pKey = new Byte(oid[0]);
                break;
             case Types.SMALLINT:
                pKey = new Short(bytesToShort(oid));
                break;
             case Types.INTEGER:
                pKey = new Integer(bytesToInt(oid));
                break;
             case Types.FLOAT:
             case Types.REAL:
                  pKey = new Float(bytesToFloat(oid));
                  break;
             case Types.DOUBLE:
                   pKey = new Double(bytesToDouble(oid));
                   break;
             case Types.CHAR:
             case Types.VARCHAR:
                 ByteArrayInputStream bais = new ByteArrayInputStream(oid);
                 ObjectInputStream ois = new ObjectInputStream(bais);
                 // readUTF expects the stream header and modified UTF-8 that writeUTF produced on
                 // export.
                 pKey = ois.readUTF();
                 ois.close();
                 break;
             case Types.DATE:
                 // Date, Time and Timestamp keys travel as their toString text, which valueOf
                 // parses back. new String uses the platform charset, as getBytes did on export.
                 pKey = Date.valueOf(new String(oid));
                 break;
             case Types.TIME:
                 pKey = Time.valueOf(new String(oid));
                 break;
             case Types.TIMESTAMP:
                 pKey = Timestamp.valueOf(new String(oid));
                 break;
         }
         return pKey;
       } catch(Exception ex) {
         // Any decoding failure is traced, and the key is reported as null instead of being
         // thrown.
         AgoEJB2Debug.traceException(ex);
      }
      return null;
   }

   /**
    * Reads two bytes, least significant first: {0x2C, 0x01} gives 0x012C = 300. Masking each byte
    * keeps its sign bit from spreading into higher bits.
    */
   protected short bytesToShort(byte[] oid) {
      return (short)((0xff & oid[0]) | (0xff00 & (oid[1] << 8)));
   }
 
   /**
    * Least significant byte first: {0x02, 0x01, 0x00, 0x00} gives 258.
    */
   protected int bytesToInt(byte[] oid) {
      return (0xff       & oid[0]) | (0xff00       & (oid[1] << 8))
                                    | (0xff0000     & (oid[2] << 16))
                                    | (0xff000000 & (oid[3] << 24));
   }
 
   protected long bytesToLong(byte[] oid) {
      return (0xffL & oid[0]) | ((0xffL & oid[1]) << 8)
                                | ((0xffL & oid[2]) << 16)
                                | ((0xffL & oid[3]) << 24)
                                | ((0xffL & oid[4]) << 32)
                                | ((0xffL & oid[5]) << 40)
                                | ((0xffL & oid[6]) << 48)
                                | ((0xffL & oid[7]) << 56);
   }
 
   /**
    * The four bytes are raw IEEE 754 bits: {0x00, 0x00, 0x80, 0x3F} gives 1.0f.
    */
   protected float bytesToFloat(byte[] oid) {
      int i = bytesToInt(oid);
      return Float.intBitsToFloat(i);
   }
 
   protected double bytesToDouble(byte[] oid) {
      long l = bytesToLong(oid);
      return Double.longBitsToDouble(l);
   }
}
