/*
 * Lists the names of an admin server's connection pools in two groups. go connects the runtime to
 * the server URL, obtains the admin server object, and then asks it for pools with the codes 4 and
 * 8 in turn. Each group is preceded by its own heading message and shows a "no pools" message when
 * it is empty. All output goes through m_display as status lines.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Command processor that lists the connection pools of the argument server.
 */
class PvListConnectionPools extends AgoProcessor
{
    public void printUsage(PrintStream out)
    {
        out.println(Resources.getIC().buildMessage(Resources.USAGE_LIST_CONNECTION_POOLS, "ListCP", null));
    }
    
    public String getCommandDescription()
    {
        return Resources.getIC().getString(Resources.HINT_LIST_CONNECTION_POOLS);
    }
    
    public AgoArgument [] getArguments()
    {
        AgoArgument[] args = 
        {
            new AgoArgument(0, AgoArgument.TYPE_SERVER),
            new AgoArgument("?")
        };
        
        return args;
    }

    
    public int go(AgoArgument[] args) throws Exception
    {
        // This must run before getArgumentData, which reads the stored arguments.
        super.setArguments(args);
        
        String          server = (String)getArgumentData(0);
        AgiAdmServer    admServer = null;
        
        if (server == null)
        {
            throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_SERVER);
        }
        
        //Run in the context of a server
        URL serverURL = new URL(server + "/");
        AgRuntime.connect(serverURL);

        admServer = AgAdmin.getServer(server);
        // A null admin object is reported as an unrecoverable system error rather than a usage
        // error, since the server argument itself was present.
        if (admServer == null)
        {
            throw new AgoUnrecoverableSystemException (null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
        }
        
        m_display.displayStatus(Resources.getString(Resources.INFO_LIST_POOL_JDBC));
        // The enumeration is tested before the loop so that an empty group prints exactly one "no
        // pools" line instead of nothing.
        Enumeration poolEnum = admServer.getConnectionPools(4);
        if (!poolEnum.hasMoreElements())
        {
            m_display.displayStatus(Resources.getString(Resources.INFO_NO_CONNECTION_POOLS));
        }
        else
        {
            while (poolEnum.hasMoreElements())
            {
                AgiAdmConnectionPool pool = (AgiAdmConnectionPool)poolEnum.nextElement();
                String name = pool.getName();
                m_display.displayStatus(name);
            }
        }   

        m_display.displayStatus(Resources.getString(Resources.INFO_LIST_POOL_CONNECTOR));
        // The same enumeration variable is reused for the second group; its output follows the
        // first group's and has the same shape.
        poolEnum = admServer.getConnectionPools(8);
        if (!poolEnum.hasMoreElements())
        {
            m_display.displayStatus(Resources.getString(Resources.INFO_NO_CONNECTION_POOLS));
        }
        else
        {
            while (poolEnum.hasMoreElements())
            {
                AgiAdmConnectionPool pool = (AgiAdmConnectionPool)poolEnum.nextElement();
                String name = pool.getName();
                m_display.displayStatus(name);
            }
        }   
        
        return 0;
    }
}
// End of PvListConnectionPools.java
