package com.syrorio.shr.http;

/**
 * Builds the request strings the clients send to the server's request handlers.
 */
public class UrlStrings
{
	/**
	 * Builds "location?action=ACTION&amp;name1=value1&amp;name2=value2...", the form the server's
	 * handlers (e.g. "SilverStream/Administration") take their requests in. The names and values
	 * go in as given: a value that may hold reserved characters must be escaped by the caller
	 * (AgoHTTPHelper.escape).
	 *
	 * @param location the handler's location, relative to the server root.
	 * @param action   the action asked for.
	 * @param params   pairs of parameter name and value; a pair with a null value is left out.
	 */
	public static String buildActionRequest(String location, String action, String... params)
	{
		// location and action also go in unescaped.
		StringBuffer sb = new StringBuffer(location);
		sb.append("?action=").append(action);
		// A trailing name with no value is dropped. E.g. ("Admin", "list", "db", "Sales", "x",
		// null) gives "Admin?action=list&db=Sales".
		for (int i = 0; i + 1 < params.length; i += 2)
		{
			if (params[i + 1] == null)
				continue;
			sb.append('&').append(params[i]).append('=').append(params[i + 1]);
		}
		return sb.toString();
	}
}
