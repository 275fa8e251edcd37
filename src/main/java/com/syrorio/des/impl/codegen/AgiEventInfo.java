package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

/**
 * Interface used for objects that contain event information.
 *
 * @see AgiCodeGen
 *
 */
public interface AgiEventInfo
{
    /**
     * This method should be implemented by the objects that extend this base 
     * class. It should, at least, look like:
     * <pre>
     *      return findMetaData(<desc data id>, "Events");
     * </pre>
     * This will cause the necessary event information for the object to be 
     * returned.
     *
     * @return The Meta Data for the event information for this object.  If this
     *      object has no events, then null should be returned.
     * @throws AgoException if there is an error retrieving the data.
     */
    public AgMetaData getEventInfo() throws AgoException;
    /**
     * Name of the object that owns the events, as used in generated code.
     */
    public String getName();
    /**
     * The object's own Meta Data, from which event information is looked up.
     */
    public AgMetaData getMetaData();
}

/* end file */
