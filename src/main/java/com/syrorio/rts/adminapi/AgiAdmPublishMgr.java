/*
 * Publishes services into a database under a mode that sets what is included. It also copies
 * tables from one database to another and commits pending changes.
 */
package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Enumeration;

public interface AgiAdmPublishMgr
               {

	// modes
	public static final int DEFAULT_MODE					= 0;	// equivalent to during export/build
	public static final int RUNTIME_ONLY					= 1;	// only script & content 
	public static final int PACKAGE_CONTENTS_RECURSIVE	 	= 2;	// include PACKAGE contents


	/**
	 * The services enumeration is raw, so the compiler does not check its element type. The mode
	 * is an int that takes one of the three constants above.
	 */
	void publish(Enumeration services, int mode, AgiAdmDatabase database) throws AgoUnrecoverableSystemException, 
	                                                                             AgoSecurityException;
	String publishTables(AgiAdmDatabase sourceDatabase, AgiAdmDatabase destDatabase) throws
                           AgoUnrecoverableSystemException, AgoSecurityException; 
    void commitChanges() throws AgoUnrecoverableSystemException,
	                            AgoSecurityException;               
}
