/*
 * Marks a resource adapter element and names its property keys. The three transaction support
 * levels are given as string values.
 */
package com.syrorio.rts.adminapi;

/**
 * Extension to AgiAdmPropertyBag adds Resource Adapter(RA) specific constants
 */
public interface AgiAdmResourceAdapter extends AgiAdmElement
               {
	public static final String RESOURCE_ADAPTER = "ResourceAdapter";
    public static final String NO_TRANSACTION    = "NoTransaction";
    public static final String LOCAL_TRANSACTION = "LocalTransaction";
    public static final String XA_TRANSACTION    = "XATransaction";
    public static final String APP_NAME          = "AppName";
    public static final String DISPLAY_NAME      = "DisplayName";
    public static final String DESCRIPTION       = "Description";
    /**
     * The values for this key are NO_TRANSACTION, LOCAL_TRANSACTION and XA_TRANSACTION. The
     * trailing comment's Local and XA stand for LocalTransaction and XATransaction.
     */
    public static final String TX_SUPPORT        = "TransactionSupport"; // NoTransaction | Local | XA
    public static final String REAUTH_SUPPORT    = "ReauthenticationSupport"; // true|false
    public static final String MCF_PROPS         = "MCFProperties";
	}
