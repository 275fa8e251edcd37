package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiDeadConnectionPinger;
import com.syrorio.srv.dbpool.AgDataSource;
import com.syrorio.srv.dbpool.AgJDBCPoolSystemManager;

import java.util.Enumeration;

/**
 * This class checks all database connections to verify that they are
 * still alive and functional.
 */

public class AmbryDeadConnectionPinger extends AmbryThread implements
        AgiDeadConnectionPinger 
{
    /**
     * Single shared instance, created on first call to getDeadConnectionPinger and never replaced.
     */
    private static AmbryDeadConnectionPinger m_pinger = null;

    // The ping interval, in milliseconds.
    private long m_interval = 0;

    /**
     * Set by pingAll or by a timed wait running out, and cleared after every pass in run. Volatile
     * because run clears it outside the monitor.
     */
    private volatile boolean m_requested = false;
    /**
     * Marks a wake-up as coming from setInterval, so waitForWork starts a new wait instead of
     * pinging.
     */
    private volatile boolean m_resettingInterval = false;
    private boolean m_alive = true;

    /**
     * This Class is ready for use as soon as it has been constructed. 
     */
    private AmbryDeadConnectionPinger()
    {
        super("Connection Tester");
        m_requested = false;
        m_resettingInterval = false;
        m_alive = true;
        // Daemon, so this thread never keeps the JVM running.
        setDaemon(true);
        // The thread starts with m_interval 0, and wait(0) blocks until notified, so no timed
        // pings happen until setInterval gives a positive value.
        start();
    }

    /**
     * This AmbryDeadConnectionPinger is a singleton. The returned object
     * is the singleton AmbryDeadConnectionPinger.
     */
    public static AmbryDeadConnectionPinger getDeadConnectionPinger()
    {
        // The unlocked check skips locking once the instance exists. The check under the lock
        // makes sure only one constructor runs.
        if (null == m_pinger) 
        {
            synchronized (AmbryDeadConnectionPinger.class) 
            {
                if (null == m_pinger) 
                {
                    m_pinger = new AmbryDeadConnectionPinger();
                }
            }
        }
        return m_pinger;
    }

    public void run()
    {
        while (m_alive)
        {
            try 
            {
                waitForWork();
    
                // Each pass pings every webbase's connections first, then every pool factory's
                // connections.
                Enumeration databases = AgWebbaseMgr.getWebbaseMgr()
                    .getDatabases();
                while (databases.hasMoreElements()) 
                {
                    // An exception from any database ends this pass, and the rest wait for the
                    // next pass.
                    AmbryWebbase wb = (AmbryWebbase) databases.nextElement();
                    wb.pingDBConnections();
                }
    
                // Ping each of the data source connection pools
                databases = AgJDBCPoolSystemManager
                    .getJDBCPoolSystemManager().getFactories();
                while (databases.hasMoreElements())
                {
                    com.syrorio.srv.dbpool.AgDataSource ds =
                        (com.syrorio.srv.dbpool.AgDataSource) databases
                            .nextElement();
                    ds.pingConnections();
                }
            } 
            catch (Exception e)
            {
                // Errors are ignored so the thread keeps pinging.
            }
            finally 
            {                
                // Cleared even after a failed pass. A pingAll made while a pass runs is absorbed
                // by this reset.
                m_requested = false;
            }
        }
    }

    private synchronized void waitForWork() throws InterruptedException
    {
        while (m_alive && !m_requested)
        {
            wait(m_interval);
            if (!m_resettingInterval) 
            {
                // if the thread woke up and this was not because the
                // pinging interval changed, then start the pinging process
                m_requested = true;
            } 
            else 
            {
                // An interval change uses up this wake-up, and the wait restarts for the full new
                // interval.
                m_resettingInterval = false;
            }
        }
    }

    /**
     * This method forces the ping operation to start. 
     */
    public synchronized void pingAll() 
    {
        if (!m_requested) 
        {
            m_requested = true;
        }
        notify();
    }

    /**
     * Use to set the time in seconds between pings.
     */
    public synchronized void setInterval(int interval)
    {
        if (interval < 0)
            interval = 0;
        // Seconds to milliseconds: 30 becomes 30000. A negative value is clamped to 0, which means
        // ping only on pingAll.
        m_interval = interval * 1000;
        m_resettingInterval = true;
        // Wake up the thread so it can update its interval
        notify();
    }

    /**
     * This method shuts down the thread.
     */
    public synchronized void shutdown() 
    {
        // waitForWork then returns, and run makes one more full pass before the loop ends.
        m_alive = false;
        // Wake up the thread so it stops waiting
        notify();
    }

}
