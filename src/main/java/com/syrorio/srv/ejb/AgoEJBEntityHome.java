package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbHomeStats;
import com.syrorio.srv.api.AgoEjbJarStats;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.ObjrefEnumeration;

import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.CORBA.Tie;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpSession;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * Base class for persistent entity bean homes.
 * 
 * All entity bean home objects derive from this class
 *  
 */
public class AgoEJBEntityHome extends AgoEJBHome
{    
  
  /**
   * Repository id of the entity servant, cached in initHomeSpecific and used for every exported
   * reference.
   */
  protected String m_entityRepId = null;
  /**
   * One entity object serves every key of this home; the key travels in the CORBA object id.
   */
  protected AgoEJBEntityObject m_ejbObjectImpl;
  /**
   * java.sql.Types code that selects the object id encoding; -1 until known.
   */
  protected int m_keyType = -1;
  
  /**
   * Bean class name
   */
  protected String m_beanClassName;
  
  // Lazy load property
  protected boolean m_lazyBean;
  
  // Bean reentrant property
  protected boolean m_beanReentrant; 
   
  // Persistence management
  protected boolean m_beanManaged;
  /**
   * Set once the bean-managed key type probe has run, whether or not it matched a type.
   */
  protected boolean m_keyTyped;
  
  /**
   * Built at the end of initHomeSpecific; the finders and exportEntityObject need it.
   */
  protected AgoEJBEntityDataManager m_dataManager;
  

  /**
   * Flags for findByExpression to indicate what kind of object is returned
   */
  public static final int FIND_SINGLETON   = 1;
  /**
   * These flags are used as single values, never combined; every check compares returnType for
   * equality.
   */
  public static final int FIND_COLLECTION  = 2;
  public static final int FIND_ENUMERATION = 4;

  protected AgoEJBEntityHome( ) throws RemoteException
  {
  }

  protected AgoEJBEntityContext newEJBContext() 
  {
    return new AgoEJBEntityContext( m_container, this );
  }

  /**
   * Initialize data structures specific to entity bean during its construction
   */
  public void initialize( AgiEJBContainer container, Principal[] runAsIdentities, String[] runAsRoles, AgMetaData info, ClassLoader loader )
    throws RemoteException
  {
    // Runs first; the bean flags below are read from m_info.
    super.initialize( container, runAsIdentities, runAsRoles, info, loader );
    
    m_beanClassName = m_info.getBeanClassName();

    m_lazyBean = m_info.isBeanLazy();
    m_beanReentrant = m_info.isBeanReentrant();
        
    m_beanManaged = m_info.isBeanManagedPersistence();
  }


  /**
   * Deletes an EntityBean.  Checks if the transaction context has an 
   * instance of this bean (i.e., created, found, loaded in this transaction).
   * If none, creates an entity bean proxy and sets flag for delete.
   */
  public void remove( Object primaryKey )
    throws RemoteException, RemoveException
  {
    try
    {
      // A helper already in the context is reused and checked first, so the bean's pending state
      // is the one marked deleted. Otherwise a helper holding only the key is enough to delete.
      Transaction trans = electTransaction( );
  	  AgoEJBEntityBean beanHelper = null;
  	  if ( null != trans )
  	  {
  	    AgiTransactionContext tctx = m_container.getTransactionContext( trans );
      
  	    beanHelper = (AgoEJBEntityBean)tctx.obtainBean( primaryKey, this );
  	    if ( null != beanHelper ) beanHelper.checkIfValid( );
  	  }
        
      if ( null == beanHelper )
      {    
        // Construct a Entity bean helper with only the primary key, sufficient for delete
        beanHelper = new AgoEJBEntityBean( this );
        beanHelper.m_key = primaryKey;
      }
      
      // Mark it as deleted
      beanHelper.m_deleted = true;
      
      // Register the deleted object with the transaction context
      AgiTransactionContext tctx = m_container.getTransactionContext( trans );
      
      // In a transaction, the delete takes the next change number and is flushed at once, so the
      // row is removed before this method returns. Without one, change number 1 and
      // beforeCompletion(true) run the delete directly.
      if ( null != tctx )
      {
        beanHelper.m_changeNumber = tctx.getNextChangeNumber( );
      
        tctx.registerBean( beanHelper, beanHelper.getKey( ), this );

        // Flush the transaction context to delete object(s)
        RemoteException ex = tctx.flushTransactionCache( false );
        if ( null != ex ) throw ex;
      }
      else 
      {
        // No transaction context (should be autocommit)
        beanHelper.m_changeNumber = 1;

        // Force the processing of the deleted object
        RemoteException ex = beanHelper.beforeCompletion( true );
        if ( null != ex ) throw ex;
      }
    }
    catch ( EJBException ex )
    {
      // An EJBException from the delete is unwrapped and its cause rethrown as RemoveException. A
      // DuplicateKeyException raised by the flush becomes a RemoteException.
      throw (RemoveException)ex.getCausedByException();
    }
    catch ( DuplicateKeyException ex )
    {
      throw new RemoteException( ex.getMessage() );
    }
    
    // Increase remove stats
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_REMOVE );
    // Counters change only after the delete succeeded; every exception path above leaves them as
    // they were. Each event is counted at home, jar and container level.
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_REMOVE );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_REMOVE );

    // Decrease number of active instances
    m_stats.dec       ( AgoEjbHomeStats.EJBOBJ_ACTIVE );
    m_jarStats.dec    ( AgoEjbJarStats.EJBOBJ_ACTIVE );
    m_containerStats.dec ( AgoEjbJarStats.EJBOBJ_ACTIVE );
  }
  
  /**
   * Removes a remote Object using its handle.  Invokes AgoEJBHome remove
   * functionality
   */
  public void remove( Handle handle )
    throws RemoteException, RemoveException
  {
    super.remove( handle );
  }
  
  /**
   * Create a bean instance for an entity bean
   * 
   */
  protected EntityBean createBean( AgoEJBCompletionAction action )
    throws RemoteException
  {
    // Only instantiates the bean class; the context is attached in export once the key is known.
    try
    {
      // No need to set bean context or call setEntityContext
      // because these two steps are deferred till export() is called
     
      return (EntityBean)m_beanClass.newInstance();
    }
    catch ( InstantiationException ex )
    {
      throw new RemoteException( m_IC.buildMessage( EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, m_beanClassName, null ), ex );
    }
    catch ( IllegalAccessException ex )
    {
      throw new RemoteException( m_IC.buildMessage( EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, m_beanClassName, null ), ex );
    }
  }
  
  /**
   * Create a bean instance for an entity bean used by a finder
   * 
   */
  protected EntityBean createFinderBean( AgoEJBEntityContext ctxt )
    throws RemoteException
  {
    try
    {
      EntityBean bean = (EntityBean)m_beanClass.newInstance();

      try 
      {
    	// Finder beans get their context at once, unlike createBean; finderCleanup undoes this.
    	bean.setEntityContext( ctxt );
        return bean;
      }    
      catch ( Exception x )
      {
        throw handleCallbackExceptions( x );
      }
    }
    catch ( InstantiationException ex )
    {
      throw new RemoteException( m_IC.buildMessage( EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, m_beanClassName, null ), ex );
    }
    catch ( IllegalAccessException ex )
    {
      throw new RemoteException( m_IC.buildMessage( EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, m_beanClassName, null ), ex );
    }
  }
  
  /**
   * Cleans up after the entity bean invoked during the find operation
   * 
   */
  protected void finderCleanup( EntityBean bean, AgoEJBEntityContext ctxt )
    throws RemoteException
  {
    try
    {
      // The EJBObject is detached before unsetEntityContext. A null context is allowed.
      if ( null != ctxt ) ctxt.setEJBObject( null );
      bean.unsetEntityContext( );
    }
    catch ( Exception x )
    {
      throw handleCallbackExceptions( x );
    }
  }

  /**
   * Create method for entity bean.  
   */
  protected EJBObject create(  EntityBean entityBean )
    throws RemoteException, CreateException
  {
    // Gives the bean a context bound to the home's shared entity object and returns that shared
    // object, not a per-key reference. export later sets a new context once a key exists.
    AgoEJBEntityContext ctxt = new AgoEJBEntityContext( m_container, this );
    
    try 
    {
      // Push the entity context into the entity bean
      entityBean.setEntityContext( ctxt );
    }    
    catch ( Exception x )
    {
      throw handleCallbackExceptions( x );
    }
    
    // Pass the bean object to the context
    ctxt.setEJBObject( m_ejbObjectImpl );
        
    return m_ejbObjectImpl;
  }

  /**
   * This is called by the CORBA Tie when client code
   * calls create
   */
  protected EJBObject export( EJBObject ejbObjectImpl, EntityBean entityBean )
    throws RemoteException, CreateException
  {
    // Electing this transaction outside the try block,
    // needed in the event of failed ejbCreate()
    //
    Transaction trans = electTransaction( );
    AgiTransactionContext tctx = m_container.getTransactionContext( trans );        
            
    AgiDataRow pkRow = null;
    
    AgoEJBEntityBean beanHelper = null;
    
    // Only check for duplicates if we have a transaction context.
    // If we have autocommit on, there is no need for a transaction context.
    if ( null != tctx && !m_dataManager.checkAutoIncrementInPK( ) )
    {  	
      // The key is read from the bean's own fields. This check is skipped when the key holds an
      // auto-increment column, because that value exists only after the insert.
      pkRow = extractEntityBeanPK( entityBean );
      
      Object pk = constructEntityBeanPK( pkRow );
  
      // Obtain the corresponding bean helper if any operation has been
      // done on the bean or it has been loaded into the transaction context
      // already, or if obtained earlier through a find method.
      if ( null != tctx ) beanHelper = (AgoEJBEntityBean)tctx.obtainBean( pk, this );
      
      // If the entity already exists throw a create exception
      if ( null != beanHelper && !beanHelper.m_gone ) 
      {
        throw new CreateException( m_IC.buildMessage( EJBRsrc.ERR_BEAN_ALREADY_EXISTS, m_beanClassName, null ) );
      }
    }
    
    // We must support create without use of transaction context in case there is autocommit
    // on.  If we end up requiring a beanHelper (without context) make it here.
    if ( null == beanHelper ) beanHelper = new AgoEJBEntityBean( this );
    
    // A reused helper may still be marked gone from a remove earlier in this transaction. These
    // flags turn it back into a new, unpooled, live bean.
    beanHelper.m_bean = entityBean;
    beanHelper.m_new = true;
    beanHelper.m_pooled = false;
    beanHelper.m_gone  = false;
    
    try
    {   
      // If no transaction context exists then we are in autocommit mode.
      
      if ( null != tctx )
      {
        // Create an entity bean with this transaction context
        beanHelper.m_changeNumber = tctx.getNextChangeNumber();
        // The helper is registered and flushed at once, so the insert runs now. Only after this is
        // getKey() read, which also picks up a generated key value.
        tctx.registerNewBean ( beanHelper );
        
        // Create the bean so we can get its primary key
        // after the transaction has been flushed
        RemoteException ex = tctx.flushTransactionCache( false );
        if ( null != ex ) throw ex;
      }
      else 
      {
        // Creating a new bean in an autocommit environment.
        beanHelper.m_changeNumber = 1;

        // Call beforeCompletion immediately, this guarantees the callback to ejbCreate()
        RemoteException ex = beanHelper.beforeCompletion( true );
        if ( null != ex ) throw ex;
      }
    }
    catch ( EJBException ex )
    {
      // Only the cause of an EJBException is rethrown, as a CreateException.
      throw (CreateException) ex.getCausedByException();
    }
   
    // Register with this transaction so that ejbLoad and ejbStore etc get called
    if ( null != tctx ) tctx.registerBean( beanHelper, beanHelper.getKey( ), this );
    
    // Export a CORBA Tie for this entity object
    EJBObject ejbObject = exportEntityObject( beanHelper.getKey() );
    
    // Create an entity context for this entity bean
    AgoEJBEntityContext ctxt = new AgoEJBEntityContext( m_container, this );
  
    // The entity context is attached only after the insert, because it is given the key the flush
    // produced; createBean leaves this step to here.
    try 
    {
      // Push the entity context into the entity bean
      entityBean.setEntityContext( ctxt );
    }    
    catch ( Exception x )
    {
      throw handleCallbackExceptions( x );
    }
    
    // Pass the bean object to the context
    ctxt.setEJBObject( m_ejbObjectImpl );
    
    // Set the primary key
    ctxt.setPrimaryKey( beanHelper.getKey() );
    
    // Hook up the context to the bean helper
    beanHelper.setEJBContext( ctxt );
    
    // Increment create stats
    m_stats.inc( AgoEjbHomeStats.EJBOBJ_CREATE );
    // The create and active counters rise only once the insert and export have succeeded.
    m_jarStats.inc( AgoEjbJarStats.EJBOBJ_CREATE );
    m_containerStats.inc( AgoEjbJarStats.EJBOBJ_CREATE );
        
    // Increase the number of active objects
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_ACTIVE );
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_ACTIVE );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_ACTIVE );

    return ejbObject;
  }
  
  /**
   * This is called by the CORBA Tie when client code is 
   * calling the special create method in bean managed persistence
   * cases
   */
  protected EJBObject export( EJBObject ejbObjectImpl, EntityBean entityBean, Object pk )
    throws RemoteException, CreateException
  {
    // Electing this transaction outside the try block,
    // needed in the event of failed ejbCreate()
    //
    Transaction trans = electTransaction( );
    AgiTransactionContext tctx = m_container.getTransactionContext( trans );        
            
    AgoEJBEntityBean beanHelper = null;
    
    // Only check for duplicates if we have  a transaction context.
    // If we are in autocommit mode, there is no need for a transaction context.
    if ( null != tctx )
    {  	
      // Obtain the corresponding bean helper if any operation has been
      // done on the bean or it has been loaded into the transaction context
      // already, or if obtained earlier through a find method.
      beanHelper = (AgoEJBEntityBean)tctx.obtainBean( pk, this );
      
      // If the entity already exists throw a create exception
      if ( null != beanHelper && !beanHelper.m_gone )
      {
        // DuplicateKeyException is descended from CreateException,
        // so throw the subclass.
        throw new DuplicateKeyException( m_IC.buildMessage( EJBRsrc.ERR_BEAN_ALREADY_EXISTS, m_beanClassName, null ) );
      }
    }
    
    // We must support create without use of transaction context in case there is autocommit
    // on.  If we end up requiring a beanHelper (without context) make it here.
    if ( null == beanHelper ) beanHelper = new AgoEJBEntityBean( this );
    
    beanHelper.m_bean = entityBean;
    beanHelper.m_new = true;
    beanHelper.m_pooled = false;
    beanHelper.m_gone  = false;
    // Here the caller supplies the key, so the duplicate check runs whenever there is a
    // transaction context. Without one, no duplicate check is made. A duplicate is reported as
    // DuplicateKeyException rather than a plain CreateException.
    beanHelper.m_key = pk;
    
    // Create an entity context for this entity bean
    AgoEJBEntityContext ctxt = new AgoEJBEntityContext( m_container, this );
    
    // The context set by create(EntityBean) carries no key. It is replaced by one holding pk
    // before the flush, so the bean's create callbacks already see this key.
    try 
    {
      // Push the entity context into the entity bean
      entityBean.unsetEntityContext( );
      entityBean.setEntityContext( ctxt );
    }    
    catch ( Exception x )
    {
      throw handleCallbackExceptions( x );
    }
    
    // Pass the bean object to the context
    ctxt.setEJBObject( m_ejbObjectImpl );
    
    // Set the primary key
    ctxt.setPrimaryKey( pk );
    
    // Hook up the context to the bean helper
    beanHelper.setEJBContext( ctxt );

    try
    {   
      // If no transaction context exists then we are in autocommit mode.
      
      if ( null != tctx )
      {
        // Create an entity bean with this transaction context
        beanHelper.m_changeNumber = tctx.getNextChangeNumber();
        tctx.registerNewBean ( beanHelper );
        
        // Create the bean so we can get its primary key
        // after the transaction has been flushed
        RemoteException ex = tctx.flushTransactionCache( false );
        if ( null != ex ) throw ex;
      }
      else 
      {
        // Creating a new bean in an autocommit environment.
        beanHelper.m_changeNumber = 1;

        // Call beforeCompletion immediately, this guarantees the callback to ejbCreate()
        RemoteException ex = beanHelper.beforeCompletion( true );
        if ( null != ex ) throw ex;
      }
    }
    catch ( EJBException ex )
    {
      throw (CreateException) ex.getCausedByException();
    }
   
    // Register with this transaction so that ejbLoad and ejbStore etc get called
    if ( null != tctx ) tctx.registerBean( beanHelper, pk, this );
    
    // Export a CORBA Tie for this entity object
    EJBObject ejbObject = exportEntityObject( pk );
     
    // Increment create stats
    m_stats.inc( AgoEjbHomeStats.EJBOBJ_CREATE );
    m_jarStats.inc( AgoEjbJarStats.EJBOBJ_CREATE );
    m_containerStats.inc( AgoEjbJarStats.EJBOBJ_CREATE );
        
    // Increase the number of active objects
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_ACTIVE );
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_ACTIVE );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_ACTIVE );

    return ejbObject;
  }
  
  /**
   * Locate a particular bean given its primary key.
   * 
   */
  protected EJBObject findByPrimaryKey( Object pKey )
    throws RemoteException, FinderException
  {
    Transaction trans = electTransaction( );
    AgiTransactionContext tctx = m_container.getTransactionContext( trans );        
      
    AgoEJBEntityBean beanHelper = null;
    if ( null != tctx )
    {  
      // Try to obtain the corresponding bean helper if any operation has been
      // done on the bean or it has been loaded into the transaction context
      // already, or if obtained earlier through a find method.
      beanHelper = (AgoEJBEntityBean)tctx.obtainBean( pKey, this );
    }
    
    // A bean already in this transaction's context answers without a query. Unflushed changes are
    // honoured, a bean removed in this transaction is reported missing, and the finder counter is
    // not raised.
    if ( null != beanHelper )
    {
      // We found the bean in the transaction context.
      // Throw exception if deleted, else return the EJBObject
      if ( beanHelper.m_gone )
        throw new ObjectNotFoundException( m_IC.buildMessage( EJBRsrc.ERR_BEAN_DOES_NOT_EXIST, m_beanClassName, null ) );
      else
        return exportEntityObject( pKey );
    }
    
    // Bean not currently in the transaction context.  Need to execute a search
    // Then create the bean and add it to the transaction context
    
    // Destructure primary key into row
    AgiDataRow pkRow = depopulateEntityBeanPK( pKey );
    
    // Build a where clause and find the bean. Verify count is 0 or 1
    String whereClause = m_dataManager.buildWhereClauseForPK( pkRow );
    // FIND_SINGLETON makes findByHelper throw on zero or several rows, so index 0 below always
    // exists.
    EJBObject [] ejbObjects = findByHelper( "EJBPKeyDataset", whereClause, null, FIND_SINGLETON, false, 0 );
    
    // Increase find stats
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_FINDER );
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_FINDER );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_FINDER );

    // Return the entity object
    return ejbObjects[0];
  }
  
  /**
   * Performs a where clause search using the findByExpression home flags.
   * 
   */
  public Object findByExpression( String whereClause, String orderByClause, int returnType, boolean distinct, int maxClientRows )
    throws RemoteException, FinderException
  {
    // Resolve the dataset used in the finder and find the bean via the find by helper.
    
    // If the entity bean is bean managed then report a runtime exception.
    if ( m_beanManaged ) throw new RemoteException( m_IC.getString( EJBRsrc.ERR_CANNOT_USE_EXPRESSION_FINDER ) );
    
    EJBObject [] ejbObjects = findByHelper( "EJBBeanDataset", whereClause, orderByClause, returnType, distinct, maxClientRows );
    Object retObj = null;
    
    // Only the three FIND_ values are accepted. Although they are distinct bits, a combination
    // such as 3 reaches the default and is rejected.
    switch ( returnType )
    {
      case FIND_SINGLETON:
        retObj = ejbObjects[0];
        break;
      
      // For an empty result the array is null; makeEntityCollection and makeEntityEnumeration turn
      // that into an empty result.
      case FIND_COLLECTION:
        retObj = makeEntityCollection( ejbObjects );
        break;
        
      case FIND_ENUMERATION:
        retObj = makeEntityEnumeration( ejbObjects );
        break;
        
      default:
        throw new RemoteException( m_IC.getString( EJBRsrc.ERR_FINDER_RETURN_TYPE_WRONG ) );
    }

    // Increase find stats
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_FINDER );
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_FINDER );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_FINDER );

    return retObj;
  }

  /**
   * Performs the finder using the given search expression.
   * 
   * Access to the EJBPKey dataset is disallowed here.
   */
  protected Object findByQuery( String datasetName, String expression, Object[] args, int returnType )
    throws RemoteException, FinderException
  {
    // Disallow access to PKey dataset for EJBQL finder statements.
    if ( datasetName.equals( "EJBPKeyDataset" ) )
      throw new RemoteException( m_IC.getString( EJBRsrc.ERR_MUST_USE_FINDBYPK ) );
      
    // Interpolate the arguments into the expression if we have any
    if ( null != expression && !expression.equals("") )
    {
      // args are applied only to a non-empty expression. A null or empty expression is passed on
      // unchanged and args are ignored.
      AgoEditBuffer eb = new AgoEditBuffer( expression );
      eb.translateBufferEx( args );
      expression = eb.toString( );
    }
    
    // Perform the finder
    EJBObject[] ejbObjects = findByHelper( datasetName, expression, null, returnType, false, 0 );

    // Get the return object based on the return type
    Object retObj = null;
    
    switch ( returnType )
    {
      case FIND_SINGLETON:
        retObj = ejbObjects[0];
        break;
      
      case FIND_COLLECTION:
        retObj = makeEntityCollection( ejbObjects );
        break;
        
      case FIND_ENUMERATION:
        retObj = makeEntityEnumeration( ejbObjects );
        break;
        
      default:
        throw new RemoteException( m_IC.getString( EJBRsrc.ERR_FINDER_RETURN_TYPE_WRONG ) );
    }
    
    // Increase find stats
    m_stats.inc       ( AgoEjbHomeStats.EJBOBJ_FINDER );
    m_jarStats.inc    ( AgoEjbJarStats.EJBOBJ_FINDER );
    m_containerStats.inc ( AgoEjbJarStats.EJBOBJ_FINDER );

    // Return the entity object
    return retObj;
  }
  
  /**
   * Searches for a entity bean using the primary key.
   * 
   * Returns original data as fetched from the repository.
   * 
   * This code is similar to findByHelper except we only accept
   * one entity bean as the result.
   */
  protected AgiDataRow selectByPrimaryKey( Object pKey )
    throws RemoteException, FinderException
  {
    // Destructure primary key into row
    AgiDataRow pkRow = depopulateEntityBeanPK( pKey );
    
    // Build a where clause and find the bean.
    String whereClause = m_dataManager.buildWhereClauseForPK( pkRow );
    
    // This reads straight from the data manager. The transaction context is neither flushed nor
    // consulted and no helper is registered, so the row is the stored state even if this
    // transaction changed the bean.
    Object obj = null;
    try 
    {
      obj = m_dataManager.findByQuery( "EJBBeanDataset", whereClause, null, false, 0 );
      // findByQuery returns either an ArrayList of rows or a RemoteException as its value; the
      // latter is thrown here.
      if ( !( obj instanceof ArrayList ) ) throw (RemoteException)obj;
    }
    catch ( EJBException ex )
    {
      throw (FinderException)ex.getCausedByException();
    }

    ArrayList rows = (ArrayList)obj;
    int size       =  rows.size( );

    // Post process the findByQuery result.  If the count is 0 then throw object not found exception.
    // If the find by PK returns multiple rows then throw a find exception.
    if ( 0 == size ) 
    {
      throw new ObjectNotFoundException( m_IC.buildMessage( EJBRsrc.ERR_BEAN_DOES_NOT_EXIST, m_beanClassName, null ) );
    }
    
    if ( size > 1 )
    {
      throw new FinderException( m_IC.buildMessage( EJBRsrc.ERR_TOO_MANY_BEANS, m_beanClassName, null ) );
    }
    
    // Return the original row ( by PK ).
    return (AgiDataRow) rows.get( 0 );
  }
  
  //  
  // Default bean schema functions
  //
  //
  
  /**
   * Populates the entity bean from a data row.
   * 
   * This method should be overridden.
   */
  public void populateEntityBean( EntityBean entityBean, AgiDataRow row )
    throws RemoteException
  {
    // Override
  }
  
  /**
   * Depopulates the entity bean and makes dirty rows for storage
   * 
   * This method should be overridden.
   */
  public AgiDataRow depopulateEntityBean( EntityBean entityBean, AgiDataRow originalRow )
    throws RemoteException
  {
    // Override
    return null;
  }

  /**
   * Returns an AgiDataRow corresponding to the primary key of the entity bean.
   * 
   * This method should be overridden.
   */
  public AgiDataRow extractEntityBeanPK( EntityBean entityBean ) 
    throws RemoteException
  {
    // Override
    return null;
  }
  
  /**
   * Constructs an entity bean primary key from an AgiDataRow
   * 
   * This method should be overridden.  The primary key must be an object.
   */
  public Object constructEntityBeanPK( AgiDataRow row )
    throws RemoteException
  {
    // Override
    return null;
  }
  
  /**
   * Constructs an AgiDataRow from the given entity bean primary key
   * 
   * This method should be overridden.
   */
  public AgiDataRow depopulateEntityBeanPK( Object entityBeanPK )
    throws RemoteException
  {
    // Override
    return null;
  }
  
  /**
   * Returns a data row corresponding to a dataset type.
   */
  protected AgiDataRow getDataRowTemplate( String datasetName )
    throws RemoteException
  {
    return m_dataManager.getDataRowTemplate( datasetName );
  }

  /**
   * Convert an object returned by a bean method on the
   * bean instance into the appropriate CORBA type.
   * 
   * Subclasses invoke this to output the correct CORBA type
   * when the return value is a bean or a collection of beans.
   */
  protected Object wrapBean( Object obj )
    throws RemoteException
  {
    // Turns primary keys returned by a bean method into remote references. An Enumeration becomes
    // an ObjrefEnumeration, a Collection becomes an ArrayList in iteration order, and anything
    // else is exported as a single key.
    Object retObj = null;
    
    // Electing the transaction first makes sure its context exists before references are exported.
    Transaction trans = electTransaction( );
    m_container.getTransactionContext( trans );        

    if ( obj instanceof Enumeration )
    {
      Enumeration e  = (Enumeration)obj;
      ObjrefEnumeration ore = new ObjrefEnumeration( );
      
      while ( e.hasMoreElements( ) )
      {
        Object pk = e.nextElement( );
        
        ore.add( exportEntityObject( pk ) );
      }
      
      retObj = ore;
    }
    else if ( obj instanceof Collection )
    {
      Collection c = (Collection)obj;    
      int size     = c.size( );
      ArrayList list   = new ArrayList( size );
      Iterator itr  = c.iterator( );
      
      // Loop though and convert each primary key to EJBObject
      for ( int i = 0; i < size; i++)
      {
        Object pk = itr.next( );
	    
        list.add( exportEntityObject( pk ) );
      }
      
      retObj = list;
    }
    else
    {
      retObj = exportEntityObject( obj );
    }
    
    return retObj;
  }
  
  /**
   * Elects the current transaction, creating a transaction context for it if needed
   * 
   */
  protected Transaction electTransaction( ) throws RemoteException
  {
    TransactionManager tm = AgTransactionManager.getTransactionManager( );
  
    try 
    {
      // A null transaction means autocommit: null is returned and no context is made. Otherwise
      // one context is created per transaction and reused on later calls.
      Transaction trans = tm.getTransaction( );

      // Verify we have a transaction context associated with this transaction.
      // If there is no transaction then we are in autocommit and
      // we don't need a transaction context.
      
      if ( null != trans )
      {
        if ( null == m_container.getTransactionContext( trans ) )
        {
          m_container.createTransactionContext( trans );
        }
      }
      
      return trans;
    }
    catch ( Exception x )
    {
      // Any failure here, including creating the context, is reported as a transaction manager
      // failure.
      throw new RemoteException( m_IC.getString( EJBRsrc.TRANSACTION_MANAGER_FAILURE ), x );
    }
  }
  
  /**
   * Performs the find by query helper function and returns the
   * entity objects for the rows found.
   * 
   */
  private EJBObject[] findByHelper( String datasetName, String whereClause, String orderByClause, int returnType, boolean distinct, int maxClientRows )
    throws RemoteException, FinderException
  {
    Transaction trans = electTransaction( );
    AgiTransactionContext tctx = m_container.getTransactionContext( trans );        

    // At this point we need to flush the transaction context
    // so that any modifications that we've made so far
    // end up persisted to the datastore
    
    EJBObject[] ejbObjects = null;
    
    try
    {
      if ( null != tctx )
      {
        // Pending changes of this transaction are flushed before the query, so it sees rows
        // created, changed or removed earlier in the same transaction.
        RemoteException ex = tctx.flushTransactionCache( false );
        if ( null != ex ) throw ex;
      }
    }
    catch ( EJBException ex )
    {
      // A FinderException cause is rethrown as is. Any other cause is wrapped in a new
      // FinderException that keeps the EJBException as its cause.
      Exception cause = ex.getCausedByException();
      if ( cause instanceof FinderException ) throw (FinderException)cause;
      FinderException fe = new FinderException( ex.getMessage() );
      fe.initCause( ex );
      throw fe;
    }
    catch ( DuplicateKeyException ex )
    {
      // A duplicate key raised while flushing earlier creates is reported as a RemoteException,
      // not as a finder error.
      throw new RemoteException(ex.getMessage());
    }
    
    // When we have a list of rows we must :
    //
    // 1) If we have a context, check whether the
    //    pks exist in the transaction context as an object
    //    so that we don't lose changes made to those objects.
    //
    // 2) For those left over PK's, add the
    //    objects to the context if we have one.
    
    Object obj = null;
    try 
    {
      obj = m_dataManager.findByQuery( datasetName, whereClause, orderByClause, distinct, maxClientRows );
      // As in selectByPrimaryKey, a RemoteException may come back as the return value and is
      // thrown here.
      if ( !( obj instanceof ArrayList ) ) throw (RemoteException)obj;
    }
    catch ( EJBException ex )
    {
      throw (FinderException)ex.getCausedByException();
    }

    ArrayList keys = (ArrayList)obj;
    int size       =  keys.size( );

    // Post process the findByQuery result.  If the count is 0 then throw object not found exception.
    // If a single result is wanted and we find multiple rows then throw a find exception.
    if ( returnType == FIND_SINGLETON && size >  1 ) throw new FinderException( m_IC.buildMessage( EJBRsrc.ERR_TOO_MANY_FINDBYQUERY_BEANS, m_beanClassName, null ) );
    // Only a singleton find fails on zero rows. Collection and enumeration finds allow an empty
    // list, and the returned array then stays null.
    if ( returnType == FIND_SINGLETON && size == 0 ) throw new ObjectNotFoundException( m_IC.buildMessage( EJBRsrc.ERR_BEAN_DOES_NOT_EXIST, m_beanClassName, null ) );
    
    // Each row contains either the primary key fields or the
    // entity fields.  We must construct the entity bean given
    // the primary key.
    
    if ( 0 != size ) ejbObjects = new EJBObject[ size ];
    
    for ( int i = 0; i < size; i++ )
    {
       AgiDataRow row = (AgiDataRow)keys.get( i );

       AgiDataRow entityRow = null;
       
       // If the dataset is the bean dataset then we must generate the pk row.  If the
       // user is not fetching lazily and there is a transaction then
       // we need to generate also the PK row.
       if ( datasetName.equals( "EJBBeanDataset" ) || ( !m_lazyBean && null != trans ) )
       {
         // When the rows hold the entity fields, the key row is derived from them. The full row is
         // kept to preload a new helper.
         entityRow = row;
         row = m_dataManager.generatePKRow( entityRow );
       }
       
       // Construct the primary key
       Object pk = constructEntityBeanPK( row );
       
       AgoEJBEntityBean beanHelper = null;
       
       // Use this primary key to retrieve the object from the transaction context, if there is one
       if ( null != tctx )
       {
         // A helper already in the context wins over the fetched row, so changes made earlier in
         // this transaction are not overwritten by stored values.
         beanHelper = (AgoEJBEntityBean)tctx.obtainBean( pk, this );
       }
       
       // Handle the case where this is a fetched dataset.  We add values to the context
       // if the user is not fetching lazily or if we are searching the bean dataset.
       if ( null != tctx && beanHelper == null && ( datasetName.equals( "EJBBeanDataset" ) || !m_lazyBean ) )
       {
         // A new helper is registered only inside a transaction, and only for the bean dataset or
         // a non-lazy bean; otherwise just a reference is exported.
         beanHelper = new AgoEJBEntityBean( this );
         beanHelper.setEntityRow( entityRow );
         beanHelper.m_key = pk;
    
         tctx.registerBean( beanHelper, pk, this );
       }
    
       // Setup the reference to the java object
       ejbObjects[i] = exportEntityObject( pk );
    }
       
    // Null when a non-singleton query found no rows.
    return ejbObjects;
  }
  
  /**
   * Function used to do cleanup operations peculiar to entity bean.
   * 
   * Does nothing. Subclasses may override for their purpose.
   */
  protected void doHomeCleanup( HttpSession sess )
  {
    // Does nothing
  }


  /**
   * Sets up the transaction state required by the given
   * transactional attribute before an entity bean method runs.
   */
  protected void checkTransactionBegin( AgoEJBCompletionAction action, int txType )
    throws TransactionRequiredException, RemoteException
  {
    try
    {
      TransactionManager tm = AgTransactionManager.getTransactionManager( );
      Transaction currTrans = tm.getTransaction( );

      AgiTransactionContext tctx = null;

      // txType selects the behaviour. 1 suspends any current transaction; 2 joins a current one if
      // present; 3 joins one or begins one; 4 always begins a new one, suspending any current one;
      // 5 requires a current one; 6 forbids one; 7 is rejected. Other values change nothing.
      switch ( txType ) 
      {
        case 1:

          // Suspend the current transaction, if any.

          if ( currTrans != null )
          {
            action.setTxAction( AgoEJBCompletionAction.TX_RESUME, currTrans );
            tm.suspend( ); // suspend the in-progress transaction
          }
          break;

        case 2:

          // If a tran is current - associate with it.  
          // If no tran, run without a Tran (no ctx created)

          if ( currTrans != null )
          {
            action.pushContainerTransactionContext( currTrans, m_container );
          }
          break;

        case 3:

          // If no tran, begin a new one and create TRX context.
          // If a tran is current - associate with it.

          if ( currTrans == null )
          {
            tm.begin( );               // Begin a new TX
            Transaction newTrans = tm.getTransaction( );
            m_container.createTransactionContext( newTrans ); // Always save the trx context

            // Only transactions begun here get TX_COMMIT and a context flagged as a container
            // transaction context. Joined transactions go through pushContainerTransactionContext
            // instead.
            action.setTxAction( AgoEJBCompletionAction.TX_COMMIT ); // Setup so that resume will terminate TX
            tctx = m_container.getTransactionContext( newTrans );
            tctx.setContainerTransactionContext( true );
          }
          else  // Current trans exists
          {
            action.pushContainerTransactionContext( currTrans, m_container );
          }
          break;

        case 4:

          // If a tran is current, suspend it. In both cases
          // begin a new tran and create TRX context.

          if ( currTrans != null )
          {
            action.setTxAction( AgoEJBCompletionAction.TX_COMMIT_RESUME, currTrans );
            // The current transaction must be suspended before begin. The transaction manager
            // refuses to begin while the thread already has a transaction, which would surface as
            // NotSupportedException.
            tm.suspend( );             // suspend the in-progress transaction
          }
          else
          {
            action.setTxAction( AgoEJBCompletionAction.TX_COMMIT ); // Setup so that resume will terminate TX
          }

          tm.begin( );               // begin a new transaction

          {
            Transaction newTrans = tm.getTransaction( );
            m_container.createTransactionContext( newTrans ); // Always save the trx context

            tctx = m_container.getTransactionContext( newTrans );
            tctx.setContainerTransactionContext( true );
          }
          break;

        case 5:
          if ( currTrans == null )
          {
            if ( m_container.debugLevel( ) > 0 )
            {
              System.out.println( "AgoEJBSessionObject: transaction is mandatory and we don't have one, show stack trace" );
              Thread.dumpStack( );
            }
            
            throw new TransactionRequiredException( );
          }
          else  // Current trans exists, obtain its context and proceed
          {
            action.pushContainerTransactionContext( currTrans, m_container );
          }
          break;

        case 6:

          // If a tran is current - throw java exception.
          // If no tran, run non-transactionally.
          if ( currTrans != null )
          {
            throw new RemoteException( m_IC.getString( EJBRsrc.ERR_TX_NEVER_NOT_ALLOWED ) );
          }
          break;

        case 7:

          // We should never normally get here
          
          throw new RemoteException( m_IC.getString( EJBRsrc.ERR_TX_BEAN_MANAGED_NOT_ALLOWED ) );
       } // end switch
    }
    catch( SystemException x )
    {
      // Only transaction manager failures are wrapped. TransactionRequiredException and the
      // RemoteExceptions above propagate unchanged.
      throw new RemoteException( m_IC.getString( EJBRsrc.TRANSACTION_MANAGER_FAILURE ), x );
    }   
    catch( NotSupportedException x )
    {
      throw new RemoteException( m_IC.getString( EJBRsrc.TRANSACTION_MANAGER_FAILURE ), x );
    }   
  }  // checkTransactionBegin( )


  /**
   * Return bean home based on the bean name and its class
   */
  protected Object getForeignBeanHome( String beanName, Class homeClass )
      throws RemoteException, NamingException {
      
      AgoEJBBeanInfo info = getInfo();
      String beanJNDI = info.getForeignBeanJNDIName(beanName);
      // When no JNDI name is mapped for beanName, null is returned rather than an exception.
      if(beanJNDI == null) { return null;}
      InitialContext ctx = null;
      try {
          ctx = new InitialContext();
          // Foreign homes are looked up under the COS/ prefix and narrowed, as RMI-IIOP references
          // need before the cast to homeClass.
          Object foreignHomeObj = ctx.lookup("COS/" + beanJNDI);
          return PortableRemoteObject.narrow(foreignHomeObj, homeClass);
      }
      finally {
          if (ctx != null) {
              // The naming context is closed on every path. A failure to close is ignored, so it
              // cannot replace the lookup result or its exception.
              try { ctx.close(); }
              catch (NamingException e) {}
          }
      }
  }


  /**
   * Subclass specific initialization called by initHome()
   */
  protected void initHomeSpecific( ) 
    throws RemoteException
  {
    // The data manager is built last. exportEntityObject and the finders use it, so they work only
    // after this method has completed.
    try
    {
      //    Get the security policy - may be null.
      Policy secPolicy		= (Policy) m_container.getSecurityPolicy( m_info );
      
      // Use super's POA for OTS policy
      Policy otsPolicy			= ((AgoEJBContainer)m_container).getOTSPolicy();

      // User-assigned ids let the encoded key serve as the object id. One default servant takes
      // every request and no active object map is kept, so multiple ids share the single Tie
      // below. The security policy is added only when the container returns one.
      if(null == secPolicy)
	{
	  //  Create child POA for beans 
	  m_beanPOA = m_homePOA.create_POA( m_beanPOAName,
					    // POA manager
					    m_homePOA.the_POAManager(),
					    // Policies
					    new org.omg.CORBA.Policy[] 
					    {
					      m_homePOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
					      m_homePOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT),
					      m_homePOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID),
					      m_homePOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
					      otsPolicy
					      } );
	}
      else
	{
	  //  Create child POA for beans 
	  m_beanPOA = m_homePOA.create_POA( m_beanPOAName,
					    // POA manager
					    m_homePOA.the_POAManager(),
					    // Policies
					    new org.omg.CORBA.Policy[] 
					    {
					      m_homePOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
					      m_homePOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT),
					      m_homePOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID),
					      m_homePOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
					      otsPolicy,
					      secPolicy
					      } );
	}

      // Do all other stuff here
      Tie tie = (Tie)m_objectPOATieClass.newInstance( ); // all tie classes have default constructor

      // Create the entity object passing the container and its bean info
      // instead of setting the POA and it's Tie separately:
      m_ejbObjectImpl = (AgoEJBEntityObject)AgoEJBObject.createAgoEJBObject( m_objectClass, m_container, this, m_info );

      // Every entity reference of this home resolves to this one target; which entity is meant is
      // carried in the object id.
      tie.setTarget( m_ejbObjectImpl );

      Servant entityServant = (Servant) tie;
    
      // The repository id of this servant's first interface is cached and used as the type id of
      // every reference made in exportEntityObject.
      m_beanPOA.set_servant(entityServant);	
      
      // Cache the repository id
      m_entityRepId = entityServant._all_interfaces( null, null )[0]; 
      
      // Construct the data manager to be used with this home
      m_dataManager = new AgoEJBEntityDataManager( m_container, m_info, this );
    }  
    catch ( Exception e )
    {
      // On any failure to create POA's, get out NOW!
      e.printStackTrace();
      // Any failure, including creating the Tie, is printed and rethrown with only its message;
      // fields assigned after the failing step stay unset.
      throw new RemoteException(e.getMessage());
    }
  }

  /**
   * Creates a remote reference for the entity object
   * identified by the given primary key.
   */
  protected EJBObject exportEntityObject( Object key )
    throws RemoteException
  {
    EJBObject ejbObject = null;
    Object obj = key;
 
    // If we are using entity beans with CMP then each key
    // represents a row in the database as opposed to 
    // a customized class.
    if ( !m_beanManaged )
    {
      // if we haven't figured out the primary key type then determine it
      if ( -1 == m_keyType ) m_keyType = m_dataManager.getPKType( );
      
      // Convert the primary key back to a list to obtain the
      // primary key value to be serialized.
      AgiDataRow row = depopulateEntityBeanPK( key );
      // Every branch except the default encodes only this first column of the key row. The default
      // branch serializes the whole key instead.
      obj = row.getData( 0 );
    }
    else if ( -1 == m_keyType && m_beanManaged && !m_keyTyped )
    {
      // If we are using a bean managed persistent entity
      // then we don't have any way of discovering the type
      // of the primary key so instead we postpone it until
      // an exportEntityObject call is made so we have something
      // to determine the type.
      m_keyTyped = true;
      
      if ( key instanceof Byte )
      {
        m_keyType = Types.TINYINT;
      }
      else if ( key instanceof Short )
      {
        m_keyType = Types.SMALLINT;
      }
      else if ( key instanceof Integer )
      {
        m_keyType = Types.INTEGER;
      }
      else if ( key instanceof Float )
      {
        m_keyType = Types.FLOAT;
      }
      else if ( key instanceof Double )
      {
        m_keyType = Types.DOUBLE;
      }
      else if ( key instanceof String )
      {
        m_keyType = Types.VARCHAR;
      }
      else if ( key instanceof Time )
      {
        m_keyType = Types.TIME;
      }
      else if ( key instanceof Date )
      {
        m_keyType = Types.DATE;
      }
      else if ( key instanceof Timestamp )
      {
        m_keyType = Types.TIMESTAMP;
      }
      else
      {
        // all other types default to array of byte
      }
    }

    byte[] oid = null;

    try {
      // The bytes built here become the CORBA object id, so one key must always give the same
      // bytes for its references to match. The branch follows m_keyType, fixed once per home,
      // while obj must be of the matching class; any other class fails the cast and comes back as
      // a RemoteException.
      switch ( m_keyType )
      {
        case Types.TINYINT: // byte
          oid = new byte[1];
          oid[0] = ((Byte)obj).byteValue();
          break;
          
        case Types.SMALLINT: // short
          oid = shortToBytes( ((Short)obj).shortValue() );
          break;
          
        case Types.INTEGER: // int
          oid = intToBytes( ((Integer)obj).intValue() );
          break;
          
        case Types.FLOAT: 
        case Types.REAL: 
          oid = floatToBytes( ((Float)obj).floatValue() );
          break;
          
        case Types.DOUBLE:
          oid = doubleToBytes( ((Double)obj).doubleValue() );
          break;
          
        case Types.TIME:
          // Time, date and timestamp keys use the bytes of their toString() text in the platform
          // default charset.
          String t = ((Time)obj).toString();
          oid = t.getBytes( );
          break;
          
        case Types.DATE:
          String dt = ((Date)obj).toString();
          oid = dt.getBytes();
          break;
          
        case Types.TIMESTAMP:
          String ts = ((Timestamp)obj).toString();
          oid  = ts.getBytes( );
          break;
          
        case Types.CHAR: // String
        case Types.VARCHAR:
          // Use an empty string as object id if the string is null
          String strObj = (String) obj;
          if(null == strObj) {strObj = "";}
          oid = strObj.getBytes();
          break;
          
        // Java serialization is used for any key type not matched above, so the key class must be
        // serializable and must write the same bytes each time for its object id to stay stable.
        default:
          ByteBufferOutputStream out = new ByteBufferOutputStream();
          ObjectOutputStream bout    = new ObjectOutputStream( out );
          
          bout.writeObject( key );
          oid = out.toByteArray();
          out.close();
      }
      // At this time we have the object with the id to associate with the servant,
      // so we can now export the remote reference.  This code takes advantage of
      // the POA optimizations which allow us to create a reference for this id,
      // and the servant will be bound on demand, should an invocation occur.
      
      ejbObject = (EJBObject)m_beanPOA.create_reference_with_id( oid, m_entityRepId );
    }
    catch ( Exception ex )
    {
      // Any failure while encoding the key or creating the reference is printed and rethrown as a
      // RemoteException carrying only the message.
      ex.printStackTrace();
      throw new RemoteException( ex.getMessage() );      
    }
    
    
    return ejbObject;
  }
  
  /**
   * Converts a short integer to 2 bytes.
   * 
   */
  protected byte[] shortToBytes( short oid )
  {
    // Low byte first. For example, 258 (0x0102) gives {0x02, 0x01} and -2 gives {0xFE, 0xFF}.
    byte[] bytes = new byte[2];
    
    bytes[0] = (byte)(0xff & oid);
    bytes[1] = (byte)(0xff & (oid >> 8));
    
    return bytes;
  }
  
  /**
   * Converts a regular integer to 4 bytes.
   * 
   */
  protected byte[] intToBytes( int oid )
  {
    // Little-endian, so 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
    byte[] bytes = new byte[4];
    
    bytes[0] = (byte)(0xff & oid);
    bytes[1] = (byte)(0xff & (oid >> 8));
    bytes[2] = (byte)(0xff & (oid >> 16));
    bytes[3] = (byte)(0xff & (oid >> 24));
    
    return bytes;
  }
  
  /**
   * Converts a regular long integer to 8 bytes.
   * 
   */
  protected byte[] longToBytes( long oid )
  {
    // Same low-byte-first order over eight bytes. The shift keeps the sign, and the mask keeps one
    // byte at a time.
    byte[] bytes = new byte[8];
    
    bytes[0] = (byte)(0xff & oid);
    bytes[1] = (byte)(0xff & (oid >> 8));
    bytes[2] = (byte)(0xff & (oid >> 16));
    bytes[3] = (byte)(0xff & (oid >> 24));
    bytes[4] = (byte)(0xff & (oid >> 32));
    bytes[5] = (byte)(0xff & (oid >> 40));
    bytes[6] = (byte)(0xff & (oid >> 48));
    bytes[7] = (byte)(0xff & (oid >> 56));
    
    return bytes;
  }
  
  /**
   * Converts a float to 4 bytes.
   * 
   */
  protected byte[] floatToBytes( float oid )
  {
    // The IEEE bit pattern is encoded, so 1.0f (0x3F800000) gives {0x00, 0x00, 0x80, 0x3F}. 0.0f
    // and -0.0f give different ids.
    int i = Float.floatToIntBits( oid );
    return intToBytes( i );
  }
  
  /**
   * Converts a double to 8 bytes
   * 
   */
  protected byte[] doubleToBytes( double oid )
  {
    // 1.0 has bits 0x3FF0000000000000 and gives {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0xF0, 0x3F}.
    long l = Double.doubleToLongBits( oid );
    return longToBytes( l );
  }
  
  
  /**
   * Returns an enumeration corresponding to the search collection.
   * 
   */
  private Enumeration makeEntityEnumeration( EJBObject[] ejbObjects )
  {
    ObjrefEnumeration ore = new ObjrefEnumeration();
    
    // A null array yields an empty enumeration.
    if ( null != ejbObjects )
    {
      for ( int i = 0; i < ejbObjects.length; i++) ore.add( ejbObjects[i] );
    }
    
    return ore;
  }
  
  /** 
   * Returns a collection corresponding to the search collection.
   * 
   */
  private Collection makeEntityCollection( EJBObject[] ejbObjects )
  {
    if ( ejbObjects == null ) { return new ArrayList( ); }

    ArrayList coll = new ArrayList( ejbObjects.length );
    
    for ( int i = 0; i < ejbObjects.length; i++) coll.add(ejbObjects[i]);
    
    return coll;
  }
}
