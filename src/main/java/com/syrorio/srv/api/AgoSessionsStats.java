package com.syrorio.srv.api;

import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * Statistics descriptor for the "Sessions" group: license use, client connections, SQL activity,
 * page and servlet calls, and session counts. One shared instance is built when the class loads.
 */
public class AgoSessionsStats
extends AgoStatisticsDescriptor
{
	/**
	 * Assigned once, at the end of the static block, after every statistic has been added, so
	 * getDescriptor() hands out a fully populated descriptor.
	 */
	private static final AgoSessionsStats g_statsDescriptor;
	
	/**
	 * Each constant holds the value addStatistic returned for that statistic. Callers pass it back
	 * to refer to the statistic, so it is fixed for the life of the class.
	 */
	public static final int LIC_USED;
	public static final int LIC_TOTAL;
	public static final int CLIENT_CONN;
	public static final int CLIENT_DISCONN;
	public static final int CLIENT_KILL;
	public static final int CLIENT_DROP;
	public static final int CLIENT_LOGIN;
	public static final int CLIENT_LOGIN_DENIED;
	public static final int CLIENT_LOGOUT;
	public static final int CLIENT_REQUEST;
	public static final int CLIENT_REPLY;
	
	public static final int SQL_QUERY;
	public static final int SQL_MODIFY;
	public static final int SQL_ROW_FETCH;
	public static final int SQL_ROW_INSERT;
	public static final int SQL_ROW_DELETE;
	public static final int SQL_ROW_UPDATE;
	public static final int SQL_ROW_PUBLISH;
	public static final int BO_INVOKE;
	public static final int SERVLET_INVOKE;
	public static final int DPAGE_GET;
	public static final int DPAGE_POST;
	public static final int SESS_CREATE;
	public static final int SESS_DESTROY;
	public static final int SESS_IDLE;
	public static final int SESS_USED;
	
	static
	{
		// The constructor is private, so this is the only instance. The group name "Sessions" and
		// the per-statistic keys below are the names the statistics are exposed under.
		AgoSessionsStats desc = new AgoSessionsStats("Sessions","Aggregate statistics for Sessions and client-connections");
		
		// The optional third argument selects a kind other than the two-argument default. The same
		// kinds appear in the sibling descriptors, such as the gauge-like "Used", "Idle" and
		// "Active" counts and the "Total" figures.
		LIC_USED = desc.addStatistic("License.Used",AdminResources.getString(26),2);
		LIC_TOTAL = desc.addStatistic("License.Total",AdminResources.getString(27),5);
		CLIENT_CONN = desc.addStatistic("Client.Connect",AdminResources.getString(28));
		CLIENT_DISCONN = desc.addStatistic("Client.Disconnect",AdminResources.getString(29));
		CLIENT_KILL = desc.addStatistic("Client.Kill",AdminResources.getString(30));
		CLIENT_DROP = desc.addStatistic("Client.Drops",AdminResources.getString(31));
		CLIENT_LOGIN = desc.addStatistic("Client.Login",AdminResources.getString(32));
		CLIENT_LOGIN_DENIED = desc.addStatistic("Client.LoginDenied",AdminResources.getString(33));
		CLIENT_LOGOUT = desc.addStatistic("Client.Logout",AdminResources.getString(34));
		CLIENT_REQUEST = desc.addStatistic("Client.Request",AdminResources.getString(35));
		CLIENT_REPLY = desc.addStatistic("Client.Reply",AdminResources.getString(36));

		SQL_QUERY = desc.addStatistic("Sql.Query",AdminResources.getString(37));
		SQL_MODIFY = desc.addStatistic("Sql.Modify",AdminResources.getString(38));
		SQL_ROW_FETCH = desc.addStatistic("Sql.Row.Fetch",AdminResources.getString(39));
		SQL_ROW_INSERT = desc.addStatistic("Sql.Row.Insert",AdminResources.getString(40));
		SQL_ROW_DELETE = desc.addStatistic("Sql.Row.Delete",AdminResources.getString(41));
		SQL_ROW_UPDATE = desc.addStatistic("Sql.Row.Update",AdminResources.getString(42));
		SQL_ROW_PUBLISH = desc.addStatistic("Sql.Row.Publish",AdminResources.getString(43));
		BO_INVOKE = desc.addStatistic("BusObj.Invoke",AdminResources.getString(44));
		SERVLET_INVOKE = desc.addStatistic("Servlet.Invoke",AdminResources.getString(45));
		DPAGE_GET = desc.addStatistic("DPage.Get",AdminResources.getString(46));
		DPAGE_POST = desc.addStatistic("DPage.Post",AdminResources.getString(47));
		SESS_CREATE = desc.addStatistic("Session.Create",AdminResources.getString(48));
		SESS_DESTROY = desc.addStatistic("Session.Destroy",AdminResources.getString(49));
		// Idle and used sessions take the same kind as License.Used rather than the default taken
		// by the create and destroy counts above.
		SESS_IDLE = desc.addStatistic("Session.Idle",AdminResources.getString(50),2);
		SESS_USED = desc.addStatistic("Session.Used",AdminResources.getString(51),2);
		
		g_statsDescriptor = desc;
	}
	
	
	private AgoSessionsStats(String groupName, String description) 
	{
		super(groupName, description);
	}


	/**
	 * Never null once the class has loaded, because the static block always assigns it.
	 */
	public static AgoSessionsStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
