// Stand-in for com.sun.cts.util.CTSPropertyManager of the J2EE compatibility test harness (not
// served by any registry): the harness's properties (its ts.jte settings), which the harness sets
// before it calls the porting classes and which they read by name.
package com.sun.cts.util;

import java.util.Properties;

public class CTSPropertyManager {
	private static CTSPropertyManager s_manager;

	private final Properties m_props;

	private CTSPropertyManager(Properties props) {
		m_props = props;
	}

	/**
	 * Makes the harness's properties the ones every later getCTSPropertyManager() gives; the
	 * harness calls this once, before the porting classes.
	 */
	public static synchronized CTSPropertyManager getCTSPropertyManager(Properties props) {
		s_manager = new CTSPropertyManager(props);
		return s_manager;
	}

	/** The manager the harness set up; the system properties when it has set none. */
	public static synchronized CTSPropertyManager getCTSPropertyManager() {
		if (s_manager == null)
			s_manager = new CTSPropertyManager(System.getProperties());
		return s_manager;
	}

	/** The value of a harness property; a property that is not set is reported by name. */
	public String getProperty(String name) throws PropertyNotSetException {
		String value = m_props.getProperty(name);
		if (value == null)
			throw new PropertyNotSetException("Property " + name + " is not set");
		return value;
	}
}
