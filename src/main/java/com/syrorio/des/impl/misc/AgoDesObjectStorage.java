package com.syrorio.des.impl.misc;

import com.syrorio.des.impl.desutil.DesObjectMetaPacker;
import com.syrorio.ext.des.AgiDesObjectStorage;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.adminapi.AgiAdmContainer;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.DesObjectInfo;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.DesObjectInfoPart;

import java.net.URL;

/**
 * Packs des objects into storage metadata and unpacks them again, keyed by URL; a parts API builds
 * storage metadata by hand.
 */
public class AgoDesObjectStorage extends DesObjectMetaPacker implements AgiDesObjectStorage
{
	// === public methods ===

	public AgoDesObjectStorage()
	{
	}

	/**
	 * Get the stored contents of the specified des object.
	 */
	public AgMetaData getContents(AgiAdmElement desObj) throws Exception
	{
		URL url = desObj.getURL();
		// Flag value 0 packs everything, including the class file.
		return pack(url, 0);
	}

	/**
	 * Get the stored contents of the specified des object.
	 */
	public AgMetaData getContents(URL url) throws Exception
	{
		return pack(url, 0);
	}

	/**
	 * Get the stored contents of the specified des object with the option to exclude the java
	 * class file.
	 */
	public AgMetaData getContents(AgiAdmElement desObj, boolean skipClassFile) throws Exception
	{
		URL url = desObj.getURL();
		return getContents(url, skipClassFile);
	}

	/**
	 * Get the stored contents of the specified des object with the option to exclude the java
	 * class file.
	 */
	public AgMetaData getContents(URL url, boolean skipClassFile) throws Exception
	{
		// 0x10 is the only flag this class passes to pack, and it asks pack to leave out the class
		// file.
		int flags = skipClassFile ? 0x10: 0;
		return pack(url, flags);
	}

	/**
	 * Write out des object stored in the meta data using the specified folder as a parent.
	 *
	 * @parm parent      the folder to use as a parent.
	 * @parm name        the name of the folder to place the object.
	 * @parm storageMeta the meta data to unpack and write into the folder.
	 */
	public void putContents(AgiAdmContainer parent, String name, AgMetaData storageMeta) throws Exception
	{
		// The name is resolved against the parent URL, so it only lands inside the folder if the
		// parent URL ends with a slash.
		URL url = new URL(parent.getURL(), name);
		unpack(url, storageMeta);
	}	
	
	/**
	 * Write out des object stored in the meta data using the specified URL as a parent.
	 *
	 * @parm parent      the URL to use as a parent.
	 * @parm name        the name of object to place into the parent.
	 * @parm storageMeta the meta data to unpack and write into the folder.
	 */
	public void putContents(URL parent, String name, AgMetaData storageMeta) throws Exception
	{ 
		URL url = new URL(parent, name);
		unpack(url, storageMeta);
	}		

	// === lowlevel methods ===

	public AgMetaData createStorageMeta(String type, String subtype, String name, String pkg) throws Exception
	{
		// The storage keeps the package as the folder path below the type's folder ("a/b" for "a.b").
		return createMeta(type, subtype, name, (pkg == null) ? null : pkg.replace('.', '/'));
	}

	/**
	 * Adds a part to the storage meta data
	 */
	public void addPart(AgMetaData storageMeta, String partKind, Object partData) throws Exception
	{
		
		// Type, Name and PackageName are read with no default, while Subtype may be missing and
		// falls back to null.
		String type         = storageMeta.getStringValue("Type");
		String subtype      = storageMeta.getStringValue("Subtype", null);
		String name         = storageMeta.getStringValue("Name");
		String pkg          = storageMeta.getStringValue("PackageName");

		DesObjectInfo info = new DesObjectInfo(type, subtype, name, pkg);		

		AgMetaData designMeta;
		// Every other part depends on the design metadata, so DesignMeta has to be added before
		// anything else.
		if (partKind.equals("DesignMeta"))
		{
			// we are adding the design metadata
			designMeta = (AgMetaData) partData;
		}
		else
		{
			// obtain the design meta data before adding anything else
			designMeta = (AgMetaData) getPart(storageMeta, "DesignMeta");
			
			// MediaObject is the only kind allowed without design metadata, in which case
			// designMeta stays null.
			if ((designMeta == null) && (! partKind.equals("MediaObject")) )
				throw new IllegalArgumentException("The design meta data must be added first.");
		
		}	

	
		info.setDesignMeta(designMeta);

		// The part descriptor comes from info, so it is fetched only after the design metadata has
		// been set on it.
		DesObjectInfoPart part = info.getPart(partKind);
		addPart(storageMeta, partData, part);

	}	


	// add some new data into storagemeta file
	private void addPart(AgMetaData storageMeta, Object obj, DesObjectInfoPart part) throws Exception
	{
	   	
	    // Each part is wrapped in a new child node before being attached.
	    AgMetaData child = new AgMetaData();
		addData(child, obj);

		addMetaNode(storageMeta, child, part, 0);
	}

	// Obtain a part from storage meta
	public Object getPart(AgMetaData storageMeta, String partKind) throws Exception
	{		
		// Looks the part up by its PartKind value; returns null when no part of that kind exists.
		AgMetaData child = storageMeta.findChild(null, "PartKind", partKind);

		if (child == null)
			return null;

		return getData(child);	
	}	

	/**
	 * Strips design info from the design meta data held in the specified storage meta data.
     * For this to work, the design meta data must be added first.
	 */	
	public void stripDesignInfo(AgMetaData storageMeta) throws Exception
	{	
		
		// Obtain the design meta data
		AgMetaData designMeta = (AgMetaData) getPart(storageMeta, "DesignMeta");
		
		// There is nothing to strip until DesignMeta has been added.
		if (designMeta == null)
			throw new IllegalArgumentException("The design meta data was not found.");
			
		DesMisc.stripDesignInfo(designMeta, false);		
								
	}

    /**
	 * Delete the specified des object
	 */
	public boolean delete(AgiAdmElement desObj) throws Exception {
        
		URL url = desObj.getURL();
		return delete(url);
    }
    
	/**
	 * Delete the specified des object
	 */
    public boolean delete(URL url) throws Exception {
        return DesObjectInfoHelper.deleteItem(url);   
    }

    
}
