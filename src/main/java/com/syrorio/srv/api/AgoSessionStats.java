/*
 * Collects session and client-connection statistics in one descriptor, created in the static
 * initializer and returned by getDescriptor. Twenty-two statistics are registered. They cover
 * licenses, client connections and logins, requests and replies, SQL operations and row activity,
 * and business-object, servlet and DPage invocations. Each int returned by addStatistic is kept in
 * a public constant. Only License.Used and License.Total pass an explicit kind, and labels come
 * straight from AdminResources with no suffix.
 */
package com.syrorio.srv.api;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.AgoStatisticsDescriptor;

/**
 * AgoSessionStats describes the monitored/statistics items
 * for the AGO Sessions
 *
 */

public class AgoSessionStats extends AgoStatisticsDescriptor {
    /**
     * Published after all twenty-two registrations, so getDescriptor returns the complete
     * descriptor once the class has finished initializing.
     */
    private static final AgoSessionStats g_statsDescriptor;

    /**
     * Each blank final must be assigned exactly once in the static block; adding a statistic
     * requires a declaration here and an assignment below.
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

    /**
     * Private, so only the static initializer creates an instance.
     */
    private AgoSessionStats(String name, String description)
    {
        super(name, description);
    }

    static {
        AgoSessionStats desc = new AgoSessionStats("Session",
                         "Session and client-connection statistics");

        // Registered with KIND_VALUE, the same kind the Active counts use in the other
        // descriptors.
        LIC_USED = desc.addStatistic("License.Used",
		AdminResources.getString(AdminResources.LICENSES_USED), AgoAdmStatInfo.KIND_VALUE); 
	// The only statistic in these descriptors registered with KIND_STATIC.
	LIC_TOTAL = desc.addStatistic("License.Total",
		AdminResources.getString(AdminResources.TOTAL_LICENSES), AgoAdmStatInfo.KIND_STATIC); 
	// This and all statistics after it use the two-argument overload, leaving their kind to the
	// superclass.
	CLIENT_CONN = desc.addStatistic("Client.Connect",
		AdminResources.getString(AdminResources.CLIENT_CONNECTIONS));
	CLIENT_DISCONN = desc.addStatistic("Client.Disconnect",
		AdminResources.getString(AdminResources.CLIENT_CONN_DISCONNECTED));
	CLIENT_KILL = desc.addStatistic("Client.Kill",
		AdminResources.getString(AdminResources.CLIENT_CONN_KILLED));
	// The registered name is Client.Drops, plural, while the neighbouring client names are
	// singular. Callers matching by name must use the exact string.
	CLIENT_DROP = desc.addStatistic("Client.Drops",
		AdminResources.getString(AdminResources.CLIENT_CONN_DROPPED));
	CLIENT_LOGIN = desc.addStatistic("Client.Login",
		AdminResources.getString(AdminResources.CLIENT_LOGINS));
	CLIENT_LOGIN_DENIED=desc.addStatistic("Client.LoginDenied", 
		AdminResources.getString(AdminResources.CLIENT_LOGINS_DENIED));
	CLIENT_LOGOUT = desc.addStatistic("Client.Logout",
		AdminResources.getString(AdminResources.CLIENT_LOGOUTS));
	CLIENT_REQUEST = desc.addStatistic("Client.Request",
		AdminResources.getString(AdminResources.CLIENT_REQUESTS));
	CLIENT_REPLY = desc.addStatistic("Client.Reply", 
		AdminResources.getString(AdminResources.CLIENT_REPLIES));
	SQL_QUERY = desc.addStatistic("Sql.Query", 
		AdminResources.getString(AdminResources.SQL_QUERY));
	SQL_MODIFY = desc.addStatistic("Sql.Modify",
		AdminResources.getString(AdminResources.SQL_MODIFY));
	SQL_ROW_FETCH = desc.addStatistic("Sql.Row.Fetch",
		AdminResources.getString(AdminResources.SQL_ROW_FETCH));
	SQL_ROW_INSERT=desc.addStatistic("Sql.Row.Insert",
		AdminResources.getString(AdminResources.SQL_ROW_INSERT));
	SQL_ROW_DELETE=desc.addStatistic("Sql.Row.Delete",
		AdminResources.getString(AdminResources.SQL_ROW_DELETE));
	SQL_ROW_UPDATE = desc.addStatistic("Sql.Row.Update",
		AdminResources.getString(AdminResources.SQL_ROW_UPDATE));
	SQL_ROW_PUBLISH = desc.addStatistic("Sql.Row.Publish",
		AdminResources.getString(AdminResources.SQL_ROW_PUBLISH));
	// Shares the BusObj prefix with AgoObjectStats, but it is registered on this session
	// descriptor and is a separate statistic.
	BO_INVOKE = desc.addStatistic("BusObj.Invoke",
		AdminResources.getString(AdminResources.BO_INVOKE));
	SERVLET_INVOKE = desc.addStatistic("Servlet.Invoke",
		AdminResources.getString(AdminResources.SERVLET_INVOKE));
	// DPage Get and Post are registered as two distinct statistics, each with its own resource
	// label.
	DPAGE_GET = desc.addStatistic("DPage.Get",
		AdminResources.getString(AdminResources.DPAGE_GET));
	DPAGE_POST = desc.addStatistic("DPage.Post",
		AdminResources.getString(AdminResources.DPAGE_POST));

        g_statsDescriptor = desc;
    }

    public static AgoSessionStats getDescriptor() {
        return g_statsDescriptor;
    }
}
