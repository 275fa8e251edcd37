package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
* Any numeric subset of all the available statistics is called a statistics set.
* It may contain one and only one item of all the subset, or an unique subset.
* <p>
* To obtain a statistics set from an AgiAdmStatElement object you may create
* up from the IAgoAdmStatInfo objects, returned by
* IAgoAdmStatElement.getStatInfos() among other ways.
* <p>
* The corresponding to the statistics set items may be read from AgiAdmStatSet
* object in a long array (see getValues())
* <p>
* Any statistics set objects may be saved to a stream defining an URL, so other
* statistics set object may be constructed up from that URL, see
* AgoStatUtil.createStatSet(AgiAdmStatElement element, URL url)
* In this case the admin client you create later may provide entries not only
* for the stats defined in the statistics set contained in the URL, but also
* for the other ones. Why this may be usefull - see the usage sample.
*/

public interface AgiAdmStatSet
{
    /** a special value used in saving/converting tasks by get/setValues() */
    public static final long STAT_UNAVAILABLE        = -99999999;

    /** a new info item details to the stats list */
    public void addStat(AgoAdmStatInfo info);

    /**
    * removes the specified info item from the stats list. see samples for usage
    */
    public void removeStat(AgoAdmStatInfo info);

    /** change all the info items */
    public void setStats(AgoAdmStatInfo [] infosList);

    /** @return all the infos in an array */
    public AgoAdmStatInfo [] getStats();

    /**
    * saves all infos to a stream. See AgoStatUtil.readStatSetAscii()
    * and AgoStatUtil.readStatSetClip() for more info
    */
    public void toStream(OutputStream out)
        throws AgoUnrecoverableSystemException, IOException;

    /** saves all infos to a file */
    public void toFile(File file)
        throws AgoUnrecoverableSystemException, IOException;

    /**
    * @return current values of all the statistics of the set
    */
    public long [] getValues()
        throws AgoUnrecoverableSystemException, AgoSecurityException;
};
