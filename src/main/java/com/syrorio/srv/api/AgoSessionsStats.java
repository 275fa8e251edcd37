/*
 * Defines the single statistics descriptor for aggregate session and client-connection counts.
 * Class initialization builds one instance and registers each statistic on it with a key, a
 * localized label from AdminResources and, for some, an AgoAdmStatInfo kind. The int returned by
 * each registration is stored in a public constant that other code uses to refer to that
 * statistic. Because the constructor is private and called only from the static block,
 * getDescriptor always returns that one shared instance.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

public class AgoSessionsStats
extends AgoStatisticsDescriptor
{
	/**
	 * Assigned only at the end of the static block, after every statistic is registered, so the
	 * instance getDescriptor hands out already carries the full set.
	 */
	private static final AgoSessionsStats g_statsDescriptor;
	
	/**
	 * Each constant holds the value addStatistic returned for its key; as blank finals, Java
	 * requires each to be assigned exactly once in the static block.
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
		// Built in a local so the final field is set only once, after registration; the two
		// strings become the group name and description passed to the base constructor.
		AgoSessionsStats desc = new AgoSessionsStats("Sessions","Aggregate statistics for Sessions and client-connections");
		
		// Only the license and session idle/used entries pass a kind (KIND_VALUE, or KIND_STATIC
		// for the license total); the other entries use the two-argument overload and pass no
		// kind.
		LIC_USED = desc.addStatistic("License.Used",AdminResources.getString(AdminResources.LICENSES_USED),AgoAdmStatInfo.KIND_VALUE);
		LIC_TOTAL = desc.addStatistic("License.Total",AdminResources.getString(AdminResources.TOTAL_LICENSES),AgoAdmStatInfo.KIND_STATIC);
		// Calls run in source order, which is the order in which statistics are added to the
		// descriptor; a new statistic needs its own constant and its own call here.
		CLIENT_CONN = desc.addStatistic("Client.Connect",AdminResources.getString(AdminResources.CLIENT_CONNECTIONS));
		CLIENT_DISCONN = desc.addStatistic("Client.Disconnect",AdminResources.getString(AdminResources.CLIENT_CONN_DISCONNECTED));
		CLIENT_KILL = desc.addStatistic("Client.Kill",AdminResources.getString(AdminResources.CLIENT_CONN_KILLED));
		CLIENT_DROP = desc.addStatistic("Client.Drops",AdminResources.getString(AdminResources.CLIENT_CONN_DROPPED));
		CLIENT_LOGIN = desc.addStatistic("Client.Login",AdminResources.getString(AdminResources.CLIENT_LOGINS));
		CLIENT_LOGIN_DENIED = desc.addStatistic("Client.LoginDenied",AdminResources.getString(AdminResources.CLIENT_LOGINS_DENIED));
		CLIENT_LOGOUT = desc.addStatistic("Client.Logout",AdminResources.getString(AdminResources.CLIENT_LOGOUTS));
		CLIENT_REQUEST = desc.addStatistic("Client.Request",AdminResources.getString(AdminResources.CLIENT_REQUESTS));
		CLIENT_REPLY = desc.addStatistic("Client.Reply",AdminResources.getString(AdminResources.CLIENT_REPLIES));

		// SQL, business-object, servlet and page counters share this descriptor with the client
		// counters above rather than forming a separate group.
		SQL_QUERY = desc.addStatistic("Sql.Query",AdminResources.getString(AdminResources.SQL_QUERY));
		SQL_MODIFY = desc.addStatistic("Sql.Modify",AdminResources.getString(AdminResources.SQL_MODIFY));
		SQL_ROW_FETCH = desc.addStatistic("Sql.Row.Fetch",AdminResources.getString(AdminResources.SQL_ROW_FETCH));
		SQL_ROW_INSERT = desc.addStatistic("Sql.Row.Insert",AdminResources.getString(AdminResources.SQL_ROW_INSERT));
		SQL_ROW_DELETE = desc.addStatistic("Sql.Row.Delete",AdminResources.getString(AdminResources.SQL_ROW_DELETE));
		SQL_ROW_UPDATE = desc.addStatistic("Sql.Row.Update",AdminResources.getString(AdminResources.SQL_ROW_UPDATE));
		SQL_ROW_PUBLISH = desc.addStatistic("Sql.Row.Publish",AdminResources.getString(AdminResources.SQL_ROW_PUBLISH));
		BO_INVOKE = desc.addStatistic("BusObj.Invoke",AdminResources.getString(AdminResources.BO_INVOKE));
		SERVLET_INVOKE = desc.addStatistic("Servlet.Invoke",AdminResources.getString(AdminResources.SERVLET_INVOKE));
		DPAGE_GET = desc.addStatistic("DPage.Get",AdminResources.getString(AdminResources.DPAGE_GET));
		DPAGE_POST = desc.addStatistic("DPage.Post",AdminResources.getString(AdminResources.DPAGE_POST));
		SESS_CREATE = desc.addStatistic("Session.Create",AdminResources.getString(AdminResources.SESS_CREATE));
		SESS_DESTROY = desc.addStatistic("Session.Destroy",AdminResources.getString(AdminResources.SESS_DESTROY));
		SESS_IDLE = desc.addStatistic("Session.Idle",AdminResources.getString(AdminResources.SESS_IDLE),AgoAdmStatInfo.KIND_VALUE);
		SESS_USED = desc.addStatistic("Session.Used",AdminResources.getString(AdminResources.SESS_USED),AgoAdmStatInfo.KIND_VALUE);
		
		g_statsDescriptor = desc;
	}
	
	
	/**
	 * Private, so the static block is the only place an instance is created.
	 */
	private AgoSessionsStats(String groupName, String description) 
	{
		super(groupName, description);
	}


	/**
	 * Returns the instance built during class initialization; every caller gets the same object.
	 */
	public static AgoSessionsStats getDescriptor()
	{
		return g_statsDescriptor;
	}
}
