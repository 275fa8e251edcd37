package com.syrorio.rt.util;

/**
 * Supplies a user name and password when a server asks for a login.
 * <p>
 * The runtime calls the handler given to <code>AgRuntime.init</code> each time a server at
 * <code>addr</code> asks for a login to <code>realm</code>.
 */
public interface AgiUserLogin
{
	/**
	 * Asks for a login.
	 *
	 * @param addr        the server that asks (host, or host:port).
	 * @param realm       the realm the server names, or null.
	 * @param username    the user name last given for this server, or null.
	 * @param forceDialog true when the login given before was refused, so the same login must
	 *                    not be given again without asking the user.
	 * @return the login to send, or null when there is none (the login is then cancelled).
	 */
	public AgoUserLoginInfo prompt(String addr, String realm, String username, boolean forceDialog);
}
