package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.rts.adminapi.AgiAdmThread;

import java.text.ParseException;
import java.util.Date;

/**
 *
 * Implementation of AgiAdmThread.
 */

public class PvAdmThread implements AgiAdmThread {
	
	private String    				m_name;
	private String					m_state;
	private Date					m_startDate;
	private long					m_busyTime;

	private PvAdmSession 			m_assocSession;

	


	// Do not accept null, we want a RuntimeException in case someone
	// tries.
    void initFromMetaData(AgMetaData meta) throws ParseException {

		// Only the first child is examined; a session given as a later child is ignored.
		AgMetaData 	child;

		m_name 		= (String)meta.getProperty("Name");

		m_state 	= (String)meta.getProperty("State");

		m_startDate 	= (Date)meta.getProperty("StartDate");

		// BusyTime goes through AgConvert, while StartDate must already be a Date or a
		// ClassCastException is thrown.
		m_busyTime  	= AgConvert.toPrimitiveLong(meta.getProperty("BusyTime"));

		child = meta.getFirstChild();
        

        // We have some session information 
        //
		if ((child != null) && 
			"Session".equals(child.getType())) {

			m_assocSession = new PvAdmSession();
			m_assocSession.initFromMetaData(child);
		}
    }

    
	/**
	 * Get the thread's name
	 *
	 * @return thread's name
	 */
    public String getName() {
        return m_name;
    }

    
	/**
	 * Get the current state of the thread
	 *
	 * @return thread dependent state 
	 */
    public String getState() {
        return m_state;
    }


	/**
	 * Get the thread's start date
	 *
	 * @return Date
	 */
    public Date getStartDate() {
        return m_startDate;
    }



	/**
	 * Get the thread's busy time
	 *
	 * @return long the busy time
	 */
    public long getBusyTime() {
        return m_busyTime;
    }


	/**
	 * Determine whether this thread has an associated session.
     *
	 * @return true if a session information is present, false otherwise
	 */
    public boolean hasAssociatedSession() {
        return (m_assocSession != null);
	}



	/**
	 * Get the session associated with this thread.
	 * This is only valid when hasAssociatedSession returns true.
     *
	 * @return the session associated with this thread.
	 */
    public AgiAdmSession getAssociatedSession() {
        return m_assocSession;
	}
    

	
	/**
	 * Compute a hashCode value for this object
	 * 
	 * @return the hashCode value
	 */
	public int hashCode() {
        return getUniqueName().hashCode();
    }
	
	
	/**
	 * Determine whether the specified object is equal to this instance.
	 * 
	 * @param obj the object with which to compare
	 * @return true if the two objects are equal, false otherwise.
	 */
    public boolean equals(Object obj) {
		boolean eq = false;
		PvAdmThread	info;

		if ((obj != null) && (obj instanceof PvAdmThread)) {
			info = (PvAdmThread) obj;
			if (this.getUniqueName().equals(info.getUniqueName())) {
				eq = true;
			}
		}
		return eq;
    }
	
    
	/**
	 * Get a string representation of this instance
	 * 
	 * @return instance as a string
	 */
	 public String toString() {

        String str = this.getClass().getName() + '@' + Integer.toHexString(this.hashCode()) + ": ";
		
		String [] summary = new String [5];
		summary[0] = m_name;
		summary[1] = m_state;
		// Throws NullPointerException when no StartDate was supplied; getUniqueName and hashCode
		// depend on it the same way.
		summary[2] = m_startDate.toString();
		summary[3] = new Long(m_busyTime).toString();
		summary[4] = (m_assocSession != null)?m_assocSession.toString():"";
			
		str += m_IC.buildMessage(PvrAdmResources.STR_THREAD_SUMMARY, summary);
			
		return str;
    }

    
	/**
	 * Get a globally unique name for this instance.
	 * 
	 * @return the unique name
	 */
	public String getUniqueName() {

        String un = this.getClass().getName() + ": ";

		// Identity covers name, state, start date, busy time and session text, so the same thread
		// read at two moments with different state compares unequal.
		un += m_name + ":" + m_state + ":" + m_startDate.toString() + ":";
		un += (new Long(m_busyTime)).toString() + ":";
		un += (m_assocSession != null)?m_assocSession.toString():"";

        return un;
    }
	
    /**
     * Declared after the methods but still set at construction, like any field initializer.
     */
    private AgoRsrcMgr m_IC = PvrAdmResources.getIC();


}
