package com.syrorio.srvtools.ejbql;

import com.syrorio.rt.util.Assert;

/**
 * Wraps one EJB QL version number. Only 20 and 21 are accepted, and two instances compare equal
 * when their numbers are the same.
 */
public class EjbQLVersion {
    
    // Enumeration of known EJB QL versions.
    public static final int EJBQL20 = 20;
    /**
     * Only these two constants pass the constructor check; any other int fails the assertion.
     */
    public static final int EJBQL21 = 21;
    
    private int m_version;
    
    /**
     * The default EJB QL version is EJB 2.0.
     */
    public EjbQLVersion() {
        m_version = EJBQL20;
    }

    /**
     * Construct with specified version.
     */
    public EjbQLVersion(int ver) {
        Assert.isTrue(ver == EJBQL20 || ver == EJBQL21,
                      "Unrecognized EJB QL version");
        m_version = ver;
    }
 
    /**
     * Return true if and only if this is an EJB 2.0 EJB QL version.
     */
    public boolean is20() {
        return m_version == EJBQL20;
    }
    
    /**
     * Override of equals with the normal semantics.
     */
    public boolean equals(Object obj) {
        // Compares only the version number, which keeps equals consistent with hashCode.
        return (obj instanceof EjbQLVersion) &&
            ((EjbQLVersion) obj).m_version == m_version;
    }
    
    /**
     * Override of hashCode.
     */
    public int hashCode() {
        return m_version;
    }
    
}
