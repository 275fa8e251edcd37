package com.syrorio.rt.util;

/**
 * A connection of the runtime to a server, made by AgRuntime.connect.
 */
public abstract class AgrServerSession
{
	/**
	 * Tells if the server answers.
	 *
	 * @param force true to ask the server now; false lets a session that has seen the server
	 *              answer before say so without asking again.
	 */
	public abstract boolean isServerAlive(boolean force);

	/**
	 * Returns the host name of the server.
	 */
	public abstract String getServerHostName();

	/**
	 * Returns the host name of the server (the same as getServerHostName).
	 */
	public String getHostName()
	{
		// Subclasses implement only getServerHostName; this name follows it.
		return getServerHostName();
	}

	/**
	 * Returns the port the server is reached at.
	 */
	public abstract int getServerPort();

	/**
	 * Returns the port of the server's naming service (its ORB's initial port): the
	 * org.omg.CORBA.ORBInitialPort setting, else 2809, the default port of CORBA
	 * corbaloc/corbaname URLs.
	 */
	public int getServerNamingServicePort()
	{
		// With -Dorg.omg.CORBA.ORBInitialPort=900 this gives 900. Without the setting, or with one
		// that is not an integer, it gives 2809.
		return Integer.getInteger("org.omg.CORBA.ORBInitialPort", 2809).intValue();
	}

	/**
	 * Ends the session: AgRuntime.connect makes a new one for the server after this.
	 */
	public abstract void close();
}
