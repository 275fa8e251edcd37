package com.syrorio.rts.adminapi;

/**
 * Object that represents the TransactiveSS Administration Certificate element.
 *
 * Extracts the information from an X509 certificate used for
 * SSL security.
 *
 */
public interface AgiAdmCertificate {
    /**
     * Type for the server certificateRSA
     */
    public static final String CERT_SRV_RSA = "Server_Certificate_RSA";

    /**
     * Type for the server certificateDSA
     */
    public static final String CERT_SRV_DSA = "Server_Certificate_DSA";

    /**
     * Type for the server CA certificate
     */
    public static final String CERT_CA = "CA_Certificate";

    /**
     * Method to return the type for this certificate object. May be one of the following...<br>
     * <ul>
     * <li><code>CERT_SRV_RSA</code>
     * <li><code>CERT_CA</code>
     * <li><code>CERT_SRV_DSA</code>
     * </ul>
     * @return String indicating the element's type.
     * @see AgiAdmCertificate#CERT_SRV_RSA
     * @see AgiAdmCertificate#CERT_CA
     * @see AgiAdmCertificate#CERT_SRV_DSA
     */
    public String getType();

    /**
     * Returns the holder's country as extracted from the certificate.
     *
     * @return The country as extracted from the certificate
     */
    public String getHolderCountry();

    /**
     * Returns the holder's organization as extracted from the
     * certificate.
     *
     * @return The organization as extracted from the certificate
     */
    public String getHolderOrg();

    /**
     * Returns the holder's organization unit as extracted from the certificate.
     *
     * @return the holder's organization unit
     */
    public String getHolderOrgUnit();

    /**
     * Returns the holder's state as extracted from the certificate.
     *
     * @return the holder's state
     */
    public String getHolderState();

    /**
     * Returns the holder's locality name as extracted from the certificate.
     *
     * @return the holder's locality
     */
    public String getHolderLocality();

    /**
     * Returns the holder's common name as extracted from the certificate
     *
     * @return the holder's common name
     */
    public String getHolderCommonName();

    /**
     * Returns the holder's email address as extracted from the certificate
     *
     * @return the holder's email address
     */
    public String getHolderEmailAddress();

    /**
     * Returns the issuer's country as extracted from the certificate.
     *
     * @return the issuer's country
     */
    public String getIssuerCountry();

    /**
     * Returns the issuer's organization as extracted from the certificate.
     *
     * @return the issuer's organization
     */
    public String getIssuerOrg();

    /**
     * Returns the issuer's organizational unit as extracted from the certificate.
     *
     * @return the issuer's organizational unit.
     */
    public String getIssuerOrgUnit();

    /**
     * Returns the issuer's state as extracted from the certificate.
     *
     * @return the issuer's state
     */
    public String getIssuerState();

    /**
     * Returns the issuer's locality name as extracted from the certificate.
     *
     * @return the issuer's locality name
     */
    public String getIssuerLocality();

    /**
     * Returns the issuer's common name as extracted from the certificate.
     *
     * @return the issuer's common name
     */
    public String getIssuerCommonName();

    /**
     * Returns the issuer's email address as extracted from the certificate.
     *
     * @return the issuer's email address
     */
    public String getIssuerEmailAddress();

    /**
     * Returns the certificate's start date as extracted from the certificate.
     *
     * @return the start date
     */
    public String getStartDate();

    /**
     * Returns the certificate's expiration date as extracted from the
     * certificate.
     *
     * @return the expiration date
     */
    public String getExpirationDate();

    /**
     * Returns the certificate's fingerprint as extracted from the certificate
     *
     * @return the fingerprint
     */
    public String getFingerprint();

    /**
     * Returns the ID associated with this object
     *
     * @return the ID
     */
    public int getID();

    /**
     * Returns whether a match has occurred with this certificate.
     *
     * @return true if the certificate matched, else false
     */
    public boolean getIfMatch();

    /**
     * Returns the certificate's base64 encoded certificate.
     *
     * @return the base64 encoded certificate
     */
    public String getBase64Cert();
}
