package com.syrorio.srv.ambry;

/**
	Wrapper for session ID's
*/
public class AmbrySID
{
    int     m_SID;

    public AmbrySID( int val ) { m_SID=val; }
    public AmbrySID( Integer val ) { m_SID=val.intValue(); }
    /**
     * -1 marks a session id that has not been set; valueOf starts from this and overwrites it.
     */
    public AmbrySID() { m_SID=(-1); }
    public int intValue() { return m_SID; }
    public String toString() { return Integer.toString(m_SID); }
    public Integer toInteger() { return new Integer(m_SID); }

    public static AmbrySID valueOf( String val )
    {
	AmbrySID    rc=new AmbrySID();
	// Integer.valueOf throws NumberFormatException for text that is not an integer, and the
	// returned Integer is auto-unboxed into the int field.
	rc.m_SID=Integer.valueOf(val);
	return rc;
    }

    /**
     * Equality depends only on the numeric id. hashCode is derived from the same id, so two equal
     * instances land in the same hash bucket.
     */
    public boolean equals( Object obj )
    {
	boolean rc=false;
	if ( null!=obj && obj instanceof AmbrySID )
	{
	    rc=(m_SID==((AmbrySID)obj).m_SID);
	}
	return rc;
    }

    public int hashCode()
    {
	return m_SID;
    }
}
