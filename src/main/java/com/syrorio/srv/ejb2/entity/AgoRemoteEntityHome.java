package com.syrorio.srv.ejb2.entity;

import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.ejb2.base.AgiRemoteHome;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.sun.ejb.portable.HomeHandleImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * Remote home for entity beans. References are made on a bean POA whose single default servant
 * serves every entity. Each entity's primary key is encoded into the object id of its reference.
 */
public abstract class AgoRemoteEntityHome extends AgoEntityHome
                  implements AgiRemoteHome {

   protected POA     m_beanPOA;
   protected POA     m_homePOA;
   protected String m_entityRepId;
   protected AgoRemoteEntityComponent  m_ejbObjectImpl;
   /**
    * Set once, by the first exportEntityObject call, from the class of that first key. -1 means
    * Java serialization. getKey in the component decodes with the same value, so all keys of a
    * home share one encoding.
    */
   protected int m_keyType = -1;
   protected boolean m_keyTyped = false;

   private javax.ejb.EJBMetaData m_ejbMeta;
   private javax.ejb.HomeHandle m_handle;

   public POA getBeanPOA() {
      return m_beanPOA;
   }

   public POA getHomePOA() {
      return m_homePOA;
   }

   /**
    * called by container once the home has already been created
    * initializes the POA with application policy
    * @param homePOA the root poa for all entitybeans
    * @param beanPOAName bean specific poa ager deployement
    * @param objectPOATieClass skels
    * @exception RemoteException problems
    */
   public void initPOA(POA homePOA, String beanPOAName, Class objectPOATieClass)
      throws RemoteException {
      
      m_homePOA = homePOA;

      try {

         // Create a POA with USER_ID, default servant, multiple id and
         // non-retain policies
         org.omg.CORBA.Policy pss[];

         // SecurityPolicy or ClusterPolicy
         SecurityPolicy secpolicy = m_info.getCSISecurityPolicy();
         ClusterPolicy clusterpolicy = m_info.getCSIClusterPolicy();
         // Six fixed policies plus one slot for each optional security or cluster policy present.
         // The array must be filled exactly, so the counter is reset and reused as the write
         // index.
         int policyCount = 6;
         if (secpolicy != null) {
            policyCount++;
         }
         if (clusterpolicy != null) {
            policyCount++;
         }
         pss = new Policy[policyCount];
         policyCount = 0;
         // USER_ID lets the object id be the encoded primary key. USE_DEFAULT_SERVANT with
         // NON_RETAIN and MULTIPLE_ID lets one servant answer for every id without an active
         // object map.
         pss[policyCount++] = 
               homePOA.create_id_assignment_policy(
                  IdAssignmentPolicyValue.USER_ID);
         pss[policyCount++] = 
            homePOA.create_request_processing_policy(
               RequestProcessingPolicyValue.USE_DEFAULT_SERVANT);
         pss[policyCount++] = 
            homePOA.create_id_uniqueness_policy(
               IdUniquenessPolicyValue.MULTIPLE_ID);
         pss[policyCount++] =
            homePOA.create_servant_retention_policy
            (ServantRetentionPolicyValue.NON_RETAIN);
         // link OTS policy
         pss[policyCount++] = m_container.getOTSPolicy();
         // link INV policy
         pss[policyCount++] = m_container.getInvPolicy();

         if (secpolicy != null) {
            pss[policyCount++] = secpolicy;
         }
         if (clusterpolicy != null) {
            pss[policyCount++] = clusterpolicy;
         }

         m_beanPOA = homePOA.create_POA(beanPOAName,
                                        homePOA.the_POAManager(), pss);

         // impl
         Tie tie =
            (Tie) objectPOATieClass.newInstance();

         // This single remote component is shared: it is the servant's target and is set on every
         // entity context as its EJBObject.
         m_ejbObjectImpl =
            (AgoRemoteEntityComponent)m_info.getRemoteComponentGeneratedClass().newInstance();
         m_ejbObjectImpl.initialize(this, m_container, m_info);
         m_info.setEJBObjectImpl(m_ejbObjectImpl);
         tie.setTarget(m_ejbObjectImpl);
         org.omg.PortableServer.Servant entityServant = 
            (org.omg.PortableServer.Servant)tie;
         // set_servant is accepted only because the POA was created with USE_DEFAULT_SERVANT.
         m_beanPOA.set_servant(entityServant);
         // The servant's first repository id is the type id of every reference exportEntityObject
         // creates.
         m_entityRepId =
            entityServant._all_interfaces(null,null)[0];

      } catch (Exception e) {
         EJBUtil.throwEJBException(e);
      }
   }

   // registers the new context and exports a reference for the created entity
   protected EJBObject export(AgoEntityContext ctxt,
                              EntityBean entityBean, Object pk)
      throws CreateException {
      
      AgoTransactionContext tctx = ctxt.getAction().getTransactionContext();
      AgoEntityContext cachedCtxt;
      // Inside a transaction, a create for a key that already has a live context is a duplicate,
      // and the invocation context is deactivated before DuplicateKeyException is thrown. A
      // context whose bean was removed is returned to the pool and replaced by the new one.
      if(tctx != null) {
         cachedCtxt = tctx.obtainEntityContext(pk, this);
         if(cachedCtxt != null){
            if (cachedCtxt.isBeanGone() == false) {
               m_icMgr.deActivateInvocationContext(true);
               throw new DuplicateKeyException(
                  EJBUtil.buildMessage(EJB2Rsrc.ERR_BEAN_ALREADY_EXISTS, m_info.getBeanClassName(), null));
            } 
            else {
               putPooledContext(cachedCtxt);
            }
         }
         tctx.registerEntityContext(ctxt, pk, this);
      }

      // The bean was just created, so its state is current and need not be loaded.
      ctxt.setBeanLoaded(true);
      
      AgoLocalEntityHome lhome =
         (AgoLocalEntityHome)m_info.getEJBLocalHome();
      if (null != lhome) {
         ctxt.setEJBLocalObject(
            lhome.createLocalEntityComponent(pk));
      }
      ctxt.setEJBObject(m_ejbObjectImpl);
      ctxt.setPrimaryKey(pk);

      // Every created object raises the create and active counters at home, jar and container
      // level. remove lowers active at the same three levels, so both sides must change together.
      m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
      m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
      m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);

      m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
      m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
      m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);

      return exportEntityObject(pk);
   }
   /**
    * sets the EJBMetaData
    * @param ejbMeta class to be set for MetaData
    */
   public void setEJBMetaData(EJBMetaData ejbMeta) {
      m_ejbMeta = ejbMeta;
   }

   /**
    * @see EJBHome
    */
   public EJBMetaData getEJBMetaData()
         throws RemoteException {
      return m_ejbMeta;
   }

   /**
    * @see EJBHome
    */
   public HomeHandle getHomeHandle() throws RemoteException {
      // Built once from the home stub, then reused.
      if (null == m_handle) {
         m_handle = new HomeHandleImpl(m_info.getEJBHomeStub());
      }      
      return m_handle;
   }

   /**
    * remove EJBObject
    * @param handle Ejb_Object handle
    * @exception RemoteException Problems
    * @exception RemoveException ... 
    */
   public void remove(Handle handle)
               throws RemoveException, RemoteException {
      // Counters change only after remove returns, so a failed remove leaves them untouched.
      EJBObject ejbObject = handle.getEJBObject();
      ejbObject.remove();

      m_stats.inc(AgoEjb2HomeStats.EJBOBJ_REMOVE);
      m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REMOVE);
      m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REMOVE);

      m_stats.dec(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
      m_info.decJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
      m_info.decContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
   }


   /**
    * Called to get the caller's principal when this 
    * calls setRollbackOnly.
    */
   protected Principal getCallersPrincipal(AgoCompletionAction action) {
      return getRemoteCallersPrincipal(action);
   }

   /**
    * Call to find the entity context. If the context is
    * found in the transaction context (if a transactional ctxt), it was not
    * returned to the pool after the previous call and is being reused in 
    * this call. 
    * @return the ejb object, or null if the context is not cached in the
    *         transaction or the bean is gone.
    */
   public Object findEntityComponent(AgoCompletionAction action, Object pk) {
      AgoTransactionContext tctx;
      AgoEntityContext ctxt = null;
      tctx = action.getTransactionContext();
      // Only the transaction's cache is consulted. Outside a transaction, or when the bean was
      // removed, null is returned and no pooled context is taken.
      if (null != tctx) {
         ctxt =  tctx.obtainEntityContext(pk, this);
      }
      if ((null == ctxt) || (ctxt.isBeanGone() == true)) {
         // the context is not in the transactional caches, hence it wasnt'
         // loaded or the bean is gone through remove. hence return null.
         return null;
      } else {
         return ctxt.getEJBObject();
      }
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

      if(null != tctx) {
         ctxt = tctx.obtainEntityContext(pk, this);
      }
      if (null == ctxt) {
         // A fresh context gets the key, the shared remote component and, when a local home
         // exists, a local component. In a transaction it is registered, so later lookups for this
         // key find it.
         ctxt = getPooledContext();
         ctxt.setPrimaryKey(pk);
         ctxt.setEJBObject(m_ejbObjectImpl);

         AgoLocalEntityHome lhome =
            (AgoLocalEntityHome)m_info.getEJBLocalHome();
         if (null != lhome) {
            ctxt.setEJBLocalObject(
               lhome.createLocalEntityComponent(pk));
         }
         if(null != tctx) {
            tctx.registerEntityContext(ctxt, pk, this);
         }
      }
      return ctxt;
   }

   /**
    * Call to get the ejb object.
    * @param pk - keyw of entity being looked.
    * @return ejb object.
    */
   public Object locateEntityComponent(Object pk) {
      AgoEntityContext ctxt = locateEntityContext(pk);
      return ctxt.getEJBObject();
   }

   /**
    * Call to get the ejb object and load the context with a entity Row.
    * @param row - entity persistence row with data
    * @param pk - keyw of entity being looked.
    * @return ejb object.
    */
   public Object locateEntityComponent(AgiEntityRow row, Object pk) {
      AgoEntityContext ctxt = locateEntityContext(pk);
      EntityBean bean = ctxt.getBean();
      // The row is applied only to an unloaded bean, so state already held in this context is not
      // overwritten. A failure is converted by handleCallbackExceptions and thrown.
      if (ctxt.isBeanLoaded() == false) {
         try {
            ((AgpmiPersistence)bean).setEntityRow(row);
            ctxt.setBeanLoaded(true);
         } catch (Exception e) {
            throw m_container.handleCallbackExceptions(e, ctxt);
         }
      }
      return ctxt.getEJBObject();
   }

   /**
    * Call to get the ejb object of the entity context located for the
    * given key in the given transaction context.
    * @param pk - keyw of entity being looked.
    * @param tctx - transaction context
    * @return ejb object.
    */
   protected Object locateEntityComponent(Object pk,
                                          AgoTransactionContext tctx) {
      AgoEntityContext ctxt = locateEntityContext(pk, tctx);
      return ctxt.getEJBObject();
   }


   protected EJBObject exportEntityObject(Object key) {
      EJBObject ejbObject = null;
      // Key classes outside the listed ones leave m_keyType at -1 and fall to Java serialization.
      // m_keyTyped keeps them from being checked again.
      if ((-1 == m_keyType) && (false == m_keyTyped)) { // called first time
         m_keyTyped = true;
         if (key instanceof java.lang.Byte) {
            m_keyType = Types.TINYINT;
         } else if (key instanceof java.lang.Short) {
            m_keyType = Types.SMALLINT;
         } else if (key instanceof java.lang.Integer) {
            m_keyType = Types.INTEGER;
         } else if (key instanceof java.lang.Float) {
            m_keyType = Types.FLOAT;
         } else if (key instanceof java.lang.Double) {
            m_keyType = Types.DOUBLE;
         } else if (key instanceof java.lang.String) {
             m_keyType = Types.VARCHAR;
         } else if (key instanceof java.sql.Time) {
             m_keyType = Types.TIME;
         } else if (key instanceof java.sql.Date) {
             m_keyType = Types.DATE;
         } else if (key instanceof java.sql.Timestamp) {
             m_keyType = Types.TIMESTAMP;
         }
      }
      byte[] oid = null;
      try {
         switch(m_keyType) {
            default:
               ByteBufferOutputStream out = new ByteBufferOutputStream();
               ObjectOutputStream bout = new ObjectOutputStream(out);
               bout.writeObject(key);
               oid = out.toByteArray();
               out.close();
               break;
            case Types.TINYINT:
               oid = new byte[1];
               oid[0] = ((Byte)key).byteValue();
               break;
            case Types.SMALLINT:
               // Fixed-width encodings, least significant byte first. They must match
               // bytesToShort, bytesToInt, bytesToFloat and bytesToDouble in the component.
               oid = shortToBytes((Short)key);
               break;
            case Types.INTEGER:
               oid = intToBytes((Integer)key);
               break;
            case Types.FLOAT:
            case Types.REAL:
               oid = floatToBytes((Float)key);
               break;
            case Types.DOUBLE:
               oid = doubleToBytes((Double)key);
               break;
            case Types.CHAR:
            case Types.VARCHAR:
               String strObj = (String)key;
               // A null String key is written as an empty UTF string, so it decodes as a String,
               // not null.
               if (null == strObj) {
                   strObj = "";
               }
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               ObjectOutputStream oos = new ObjectOutputStream(baos);
               oos.writeUTF(strObj);
               oos.flush();
               oid = baos.toByteArray();
               oos.close();
               break;
            case Types.DATE:
                // Date, Time and Timestamp keys are written as their toString text in the platform
                // charset and read back with valueOf.
                String dt = ((Date)key).toString();
                oid = dt.getBytes();
                break;
            case Types.TIME:
                String t = ((Time)key).toString();
                oid = t.getBytes();
                break;
            case Types.TIMESTAMP:
                String ts = ((Timestamp)key).toString();
                oid = ts.getBytes();
                break;
         }
         // The encoded key becomes the object id. Requests on this reference reach the default
         // servant, which recovers the key from that id.
         ejbObject = (EJBObject)
         m_beanPOA.create_reference_with_id(oid, m_entityRepId);
      } catch(Exception ex) {
         EJBUtil.throwEJBException(ex.getMessage(), ex);
      }
      return ejbObject;
   }

   /**
    * Least significant byte first: 300 (0x012C) gives {0x2C, 0x01}. Each byte is masked before the
    * cast.
    */
   protected byte[] shortToBytes(short oid) {
      byte[] bytes = new byte[2];
         bytes[0] = (byte)(0xff &  oid);
         bytes[1] = (byte)(0xff &  (oid >> 8));
      return bytes;
   }

   protected byte[] intToBytes(int oid) {
       byte[] bytes = new byte[4];
         bytes[0] = (byte)(0xff        &  oid);
         bytes[1] = (byte)(0xff        &  (oid >> 8));
         bytes[2] = (byte)(0xff        &  (oid >> 16));
         bytes[3] = (byte)(0xff        &  (oid >> 24));
      return bytes;
   }

   /**
    * Eight bytes, least significant first: 1L gives {0x01, 0, 0, 0, 0, 0, 0, 0}.
    */
   protected byte[] longToBytes(long oid) {
      byte[] bytes = new byte[8];
       bytes[0] = (byte)(0xff        &  oid);
       bytes[1] = (byte)(0xff        &  (oid >> 8));
       bytes[2] = (byte)(0xff        &  (oid >> 16));
       bytes[3] = (byte)(0xff        &  (oid >> 24));
       bytes[4] = (byte)(0xff        &  (oid >> 32));
       bytes[5] = (byte)(0xff        &  (oid >> 40));
       bytes[6] = (byte)(0xff        &  (oid >> 48));
       bytes[7] = (byte)(0xff        &  (oid >> 56));
      return bytes;
   }

   /**
    * floatToIntBits folds every NaN to one bit pattern, but 0.0f and -0.0f still get different
    * ids.
    */
   protected byte[] floatToBytes(float oid) {
      int i = Float.floatToIntBits(oid);
      return intToBytes(i);
   }

   /**
    * doubleToLongBits folds every NaN to one bit pattern, but 0.0 and -0.0 still get different
    * ids.
    */
   protected byte[] doubleToBytes(double oid) {
      long l = Double.doubleToLongBits(oid);
      return longToBytes(l);
   }
}
