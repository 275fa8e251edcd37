// Stand-in for com.sun.cts.porting.CTSDeploymentException of the J2EE compatibility test harness
// (not served by any registry).
package com.sun.cts.porting;

public class CTSDeploymentException extends Exception {
	public CTSDeploymentException(String message) {
		super(message);
	}
}
