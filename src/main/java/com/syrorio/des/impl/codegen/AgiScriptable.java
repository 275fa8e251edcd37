package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.awt.Image;

/**
 * This interface is used for all objects which may be scripted.
 *
 * @see AgiEventInfo
 *
 */
public interface AgiScriptable extends AgiEventInfo
{
    /**
     * Redeclared here so a scriptable object can be listed by name without being an AgiCodeGen.
     */
    public String getName();
    /**
     * Icon used when listing this object in the Script Editor.
     */
    public Image getImage();
    public AgMetaData getMetaData();
    /**
     * Redeclared from AgiEventInfo; null means the object has no events.
     */
    public AgMetaData getEventInfo() throws AgoException;
}


/* end file */
