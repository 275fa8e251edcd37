// Stand-in for com.sun.cts.util.PropertyNotSetException of the J2EE compatibility test harness
// (not served by any registry): thrown when a harness property the porting classes ask for is
// not set.
package com.sun.cts.util;

public class PropertyNotSetException extends Exception {
	public PropertyNotSetException(String message) {
		super(message);
	}
}
