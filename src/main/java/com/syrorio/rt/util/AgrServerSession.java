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
		return getServerHostName();
	}

	/**
	 * Returns the port the server is reached at.
	 */
	public abstract int getServerPort();

	/**
	 * Ends the session: AgRuntime.connect makes a new one for the server after this.
	 */
	public abstract void close();
}
