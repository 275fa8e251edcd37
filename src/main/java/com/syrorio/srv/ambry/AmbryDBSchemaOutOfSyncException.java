/*
 * An AmbryException subtype whose constructors pass either a reason, a cause with a message, or a
 * resource-manager message id with up to two arguments to the superclass.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AmbryDBSchemaOutOfSyncException extends AmbryException {

    /** Creates a new instance of AmbryDBSchemaOutOfSyncException */
    public AmbryDBSchemaOutOfSyncException(String reason) {
        super(reason);
    }
    
    /**
     * Leaves the message to the superclass's no-argument constructor.
     */
    public AmbryDBSchemaOutOfSyncException() {
    }
    
    public AmbryDBSchemaOutOfSyncException(Throwable parent, String message) {
        super(parent, message);
    }
	
    public AmbryDBSchemaOutOfSyncException(AgoRsrcMgr rsrcMgr, int msgid) {
        // The id-only form delegates with no cause and both message arguments null.
        this((Throwable)null, rsrcMgr, msgid, null, null);
    }

    public AmbryDBSchemaOutOfSyncException(Throwable e,
            AgoRsrcMgr rsrcMgr,
            int msgid,
            String arg1,
			String arg2) 
    {
        super(e, rsrcMgr, msgid, arg1, arg2);		
    }


}
