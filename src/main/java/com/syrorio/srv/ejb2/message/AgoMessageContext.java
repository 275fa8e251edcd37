/*
 * Supplies the MessageDrivenContext given to each message-driven bean instance, built from that
 * bean's deployment info and reusing the shared EJB context logic of its superclass. Caller
 * identity, role checks and home lookups are always refused with an IllegalStateException.
 * Rollback marking is allowed only for container-managed transactions, and a UserTransaction only
 * for bean-managed ones.
 */
package com.syrorio.srv.ejb2.message;

import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import java.security.Principal;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.MessageDrivenContext;
import javax.transaction.UserTransaction;

public class AgoMessageContext
   extends AgoEJBContext
   implements MessageDrivenContext
{
    /**
     * Constructor for AgoMessageContext.
     */
    public AgoMessageContext( AgoMessageBeanInfo info )
    {
        super( info );
    }

    /**
     * @see javax.ejb.EJBContext#getCallerPrincipal()
     */
    public Principal getCallerPrincipal() throws IllegalStateException
    {
        // A message-driven bean has no calling client, so this operation is refused; the null
        // return is reached only if the helper returns instead of throwing.
        EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getCallerPrincipal", null );
        return null;
    }

    /**
     * @see javax.ejb.EJBContext#getEJBHome()
     */
    public EJBHome getEJBHome() throws IllegalStateException
    {
        EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBHome", null );
        return null;
    }

    /**
     * @see javax.ejb.EJBContext#getEJBLocalHome()
     */
    public EJBLocalHome getEJBLocalHome() throws IllegalStateException
    {
        EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalHome", null );
        return null;
    }

    /**
     * @see javax.ejb.EJBContext#getRollbackOnly()
     */
    public boolean getRollbackOnly() throws IllegalStateException
    {
        // Bean-managed beans are refused here, so only container-managed transactions reach the
        // superclass rollback check.
        if( m_info.isBeanManagedTransaction() ) {
            EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_BMT_NO_ROLLBACKONLY );
        }
        return super.getRollbackOnly();
    }

    /**
     * @see javax.ejb.EJBContext#getUserTransaction()
     */
    public synchronized UserTransaction getUserTransaction()
        throws IllegalStateException
    {
        // must be a bean-managed transaction
        if( !m_info.isBeanManagedTransaction() ) {
            // Only bean-managed beans may obtain a UserTransaction; container-managed ones are
            // refused before the lookup.
            EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_USER_TRANS_NOT_ALLOWED );
        }

        // The UserTransaction is obtained from the transaction manager rather than stored on this
        // context.
        return AgTransactionManager.getUserTransaction();
    }

    /**
     * @see javax.ejb.EJBContext#isCallerInRole(String)
     */
    public boolean isCallerInRole( String roleName )
    {
        EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "isCallerInRole", null );
        return false;
    }

    /**
     * @see javax.ejb.EJBContext#setRollbackOnly()
     */
    public void setRollbackOnly() throws IllegalStateException
    {
        // Same rule as getRollbackOnly: bean-managed beans cannot mark the container transaction
        // for rollback.
        if( m_info.isBeanManagedTransaction() ) {
            EJBUtil.throwIllegalStateException( EJB2Rsrc.ERR_BMT_NO_ROLLBACKONLY );
        }
        super.setRollbackOnly();
    }

    /**
     * Nothing is released here; AgoEJBMessageWrapper calls ejbRemove itself when it discards a
     * bean.
     */
    protected void destroyBean()
    {
    }

    protected void log( String err )
    {
        // Errors go to the server error log reached through the current thread's session, so this
        // must run on a thread that has one.
        AmbryThread.getCurrentSession().getAgiServer().errlog( err );
    }
}
