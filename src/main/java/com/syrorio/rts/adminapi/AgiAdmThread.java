package com.syrorio.rts.adminapi;

import java.util.Date;

/**
 * Read-only view of one server thread; getBusyTime is 0 whenever the thread is idle, and
 * getAssociatedSession returns null unless hasAssociatedSession is true.
 */
public interface AgiAdmThread
{
    /**
    * @return The name of the thread
    */
    public String          getName();

    /**
    * @return the thread's state
    */
    public String                   getState();

    /**
    * @return the date/time when the thread was started
    */
    public Date             getStartDate();

    /**
    * @return the number of milliseconds the thread has already spent
    * in its current busy state (processing requests),
    * 0 if now is not being busy
    */
    public long             getBusyTime();

    /**
    * @return true if the thread has an associated session object
    */
    public boolean         hasAssociatedSession();

    /**
    * @return the associated session object or null if hasAssociatedSession()
    * is false
    */
    public AgiAdmSession getAssociatedSession();
}
