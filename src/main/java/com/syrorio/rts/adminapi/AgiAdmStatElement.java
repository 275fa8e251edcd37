package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

/**
* Base interface for all admin elements that support statistics
* @hidden
*/
public interface AgiAdmStatElement
    extends AgiAdmElementBase
{
    /**
     * Element type names for statistics owners; each constant's value is the literal type string,
     * so changing one breaks any comparison against the stored value.
     */
    public static final String SESSION           = "Session";
    public static final String THREAD            = "Thread";
    public static final String EJB_HOME          = "EjbHome";
    public static final String EJB2_HOME         = "Ejb2Home";
    public static final String OBJECT            = "Object";
    public static final String CONNECTION_POOL   = "ConnectionPool";

    /**
    * @hidden
    * This method returns the path of the element as a string
    */
    public String getPath();

    /**
    * @hidden
    * This method returns the number of the statistic items
    */
    public int getStatCount();

    /**
    * @hidden
    * This method returns info of all the statistic items of the item
    *
    * @return an array of statistic info objects, one for each statistic
    * @throws AgoUnrecoverableSystemException on unrecoverable internal errors
    */
    public AgoAdmStatInfo [] getStatInfos()
        throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
    * @hidden
    * This method returns info of all the statistic items of the item
    *
    * @param statNames the names of the requested statistics
    * @return an array of statistic info objects
    * @throws AgoUnrecoverableSystemException on unrecoverable internal errors
    */
    public AgoAdmStatInfo [] getStatInfos(String [] statNames)
        throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
    * @hidden
    * This method returns info of a particular statistic item of the item
    *
    * @param name the name of the requested statistic
    *
    * @return AgoAdmStatInfo object providing info for the named statistic.
    * null when there is no such statistic item
    *
    * @throws AgoUnrecoverableSystemException on unrecoverable internal errors
    */
    public AgoAdmStatInfo getStatInfo(String name)
        throws AgoUnrecoverableSystemException, AgoSecurityException;

    /**
    * @hidden
    * This method returns info of a particular statistic item of the item
    *
    * @param index the index of the requested statistic,
    *        i.e. its order number in the list returned by getStatInfos().
    *        index should be in the range [0..(getStatCount()-1)]
    *
    * @return AgoAdmStatInfo object providing info for the indexed statistic.
    * null when there is no such statistic item
    *
    * @throws AgoUnrecoverableSystemException on unrecoverable internal errors
    */
    public AgoAdmStatInfo getStatInfo(int index)
        throws AgoUnrecoverableSystemException, AgoSecurityException;
}
