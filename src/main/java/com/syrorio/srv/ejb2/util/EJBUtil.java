/*
 * Static helpers that turn message ids into text through the shared resource manager m_IC and
 * throw EJB, access, state, runtime or SQL exceptions with it. Two filters also map EJBException
 * subtypes onto remote or local forms. Every thrower that takes an Exception traces it through
 * AgoEJB2Debug first, mostly by passing it to throwEJBException(String, Exception); throwers
 * without one skip tracing.
 */
package com.syrorio.srv.ejb2.util;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ejb2.base.AgoReentrantException;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.AccessLocalException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;

public final class EJBUtil {

    /**
     * Fills in a message id with up to two arguments through m_IC; throwEJBException(int, String)
     * passes null as the second.
     */
    static public String buildMessage(int id, String arg1, String arg2) {
        return m_IC.buildMessage(id, arg1, arg2);
    }

    static public String getString(int id) {
        return m_IC.getString(id);
    }

    static public void throwEJBException(int which) {
        throw new EJBException(m_IC.getString(which));
    }

    static public void throwEJBException(int which, Exception ex) {
        throwEJBException(m_IC.getString(which), ex);
    }

    static public void throwEJBException(String msg, Exception ex) {
        AgoEJB2Debug.traceException(ex);
        throw new EJBException(msg, ex);
    }

    static public void throwEJBException(int which, String arg1) {
        throwEJBException(which, arg1, null);
    }

    static public void throwEJBException(int which, String arg1, String arg2) {
        throw new EJBException(m_IC.buildMessage(which, arg1, arg2));
    }

    static public void throwEJBException(int which, String arg1, String arg2, Exception ex) {
        throwEJBException(m_IC.buildMessage(which, arg1, arg2), ex);
    }

    /**
     * Traces ex, then wraps it directly with no resource message.
     */
    static public void throwEJBException(Exception ex) {
        AgoEJB2Debug.traceException(ex);
        throw new EJBException(ex);
    }

    /**
     * Traces like the EJB overloads but throws AccessLocalException, which filterRemoteExceptions
     * maps to NO_PERMISSION.
     */
    static public void throwAccessException(int which, Exception ex) {
        AgoEJB2Debug.traceException(ex);
        throw new AccessLocalException(m_IC.getString(which), ex);
    }

    static public void throwIllegalStateException(int which) {
        throw new IllegalStateException(m_IC.getString(which));
    }

    static public void throwIllegalStateException(int which, String arg1, String arg2) {
        throw new IllegalStateException(m_IC.buildMessage(which, arg1, arg2));
    }

    static public void throwRuntimeException(int which) {
        throw new RuntimeException(m_IC.getString(which));
    }

    /**
     * arg1 is appended with no separator, so text "Bad key " with arg1 "k1" gives "Bad key k1".
     */
    static public void throwRuntimeException(int which, String arg1) {
        throw new RuntimeException(m_IC.getString(which) + arg1);
    }

    static public void throwSQLException(int which) throws SQLException {
        throw new SQLException(m_IC.getString(which));
    }

    /**
     * Checks the type in order and the first match wins: transaction, missing-object and access
     * failures are thrown as CORBA system exceptions with minor code 9998 and COMPLETED_MAYBE
     * instead of returned.
     */
    static public RemoteException filterRemoteExceptions(EJBException ex) {
        AgoEJB2Debug.traceException(ex);

        if (ex instanceof TransactionRequiredLocalException)
            throw new TRANSACTION_REQUIRED(9998, CompletionStatus.COMPLETED_MAYBE);

        if (ex instanceof TransactionRolledbackLocalException)
            throw new TRANSACTION_ROLLEDBACK(AgoEJB2Debug.getStackTrace(ex), 9998, CompletionStatus.COMPLETED_MAYBE);

        if (ex instanceof NoSuchObjectLocalException || ex instanceof NoSuchEntityException)
            throw new OBJECT_NOT_EXIST(9998, CompletionStatus.COMPLETED_MAYBE);

        if (ex instanceof AccessLocalException)
            throw new NO_PERMISSION(9998, CompletionStatus.COMPLETED_MAYBE);

        // Reentrancy failures are returned, not thrown, with the stack trace as message and no
        // cause.
        if (ex instanceof AgoReentrantException)
            return new RemoteException(AgoEJB2Debug.getStackTrace(ex));

        // A RemoteException cause is returned unchanged; any other cause, null included, is
        // wrapped under ex's stack trace.
        Exception x = ex.getCausedByException();
        if (x instanceof RemoteException)
            return (RemoteException) x;
        else
            return new RemoteException(AgoEJB2Debug.getStackTrace(ex), x);
    }

    /**
     * Maps the entity case to NoSuchObjectLocalException with the same message and flattens
     * reentrancy to a trace-only EJBException. Otherwise it unwraps one EJBException cause, or
     * returns ex itself.
     */
    static public EJBException filterEJBExceptions(EJBException ex) {
        Exception x = ex.getCausedByException();

        if (ex instanceof NoSuchEntityException)
            return new NoSuchObjectLocalException(ex.getMessage());

        if (ex instanceof AgoReentrantException)
            return new EJBException(AgoEJB2Debug.getStackTrace(ex));

        if (x instanceof EJBException)
            return (EJBException) x;
        else
            return ex;
    }

    /**
     * Fetched once at class initialization and read by every helper above.
     */
    static public AgoRsrcMgr m_IC = EJB2Rsrc.getIC();
}
