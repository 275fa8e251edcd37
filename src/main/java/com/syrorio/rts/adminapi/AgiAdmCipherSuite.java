package com.syrorio.rts.adminapi;

import java.net.URL;

/**
 * Object that represents the TransactiveSS Administration Cipher Suite Element.
 * The type of the object is used to get information about different
 * kinds of security specifications (eg. RSA, DSA).
 *
 */
public interface AgiAdmCipherSuite {
    /**
     * Type for the RSA Cipher Suite
     */
    public static final String RSA_CS = "RSA Cipher Suite";

    /**
     * Type for the DSA Cipher Suite
     */
    public static final String DSA_CS = "DSA Cipher Suite";

    /**
     * Answers whether the cipher suite is enabled.
     *
     * @return true if it is enabled, else false
     */
    public boolean isEnabled();

    /**
     * Allows enabling or disabling of the cipher suite.
     *
     * @param enable <code>true</code> to enable the cipher suite
     * <code>false</code> to disable the cipher suite
     */
    public void enable(boolean enable);

    /**
     * Will return the elements description.
     * @return a description of the element
     */
    public String getDescription();

    /**
     * Method to return the name for this element object.
     *
     * @return String indicating the element's name.
     */
    public String getName();

    /**
     * Method to return the type for this element object. May be one of the following...<br>
     * <ul>
     * <li><code>RSA_CS</code>
     * <li><code>DSA_CS</code>
     * </ul>
     *
     * @return String indicating the element's type.
     * @see AgiAdmCipherSuite#RSA_CS
     * @see AgiAdmCipherSuite#DSA_CS
     */
    public String getType();

    /**
     * The URL of the parent server.
     *
     * @return the URL for the parent server
     */
    public URL getServerURL();
}
