// Stand-in for com.sun.cts.porting.CTSJMSAdminException of the J2EE compatibility test harness
// (not served by any registry).
package com.sun.cts.porting;

public class CTSJMSAdminException extends Exception {
	public CTSJMSAdminException() {
	}
}
