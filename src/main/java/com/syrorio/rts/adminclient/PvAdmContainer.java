package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmContainer;
import com.syrorio.rts.adminapi.AgiAdmElementBase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An object representation of a consolidated container.
 * 
 * @see com.syrorio.rts.adminapi.AgiAdmContainer
 */

class PvAdmContainer extends PvAdmElement implements AgiAdmContainer
{
	/**
	 * Gets a list of the immediate children (elements) of this container.
	 * @param flags	Set bit 1 if you want the children to be returned in
	 * 		alpha sort order (by name)
	 * @return The list of immediate children (or null)
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public Enumeration getChildren(int flags)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Stays null if the fetch fails and handleException returns without throwing, so callers
		// may get null instead of an empty enumeration.
		Enumeration contents = null;
		AgMetaData meta = null;

		try
		{
			meta = new AgMetaData();
			getFromURL(getChildrenLocation(flags), meta);

			// Only bit 1 of flags is tested here; the full flags value is still handed to
			// getChildrenLocation so subclasses can read other bits.
			if ((flags & 1) != 0)
				meta.sortChildren("Name");

			// Sorting must happen before conversion, because metaDataToElements keeps the metadata
			// child order.
			contents = metaDataToElements(meta);
		}
		catch (Exception ex)
		{
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_GET_CHILDREN);
		}

		return(contents);
	}

	/**
	 * Gets an object from the container.
	 * @param childName Indicates the name of the object.
	 * @param childType Indicates the type of object.
	 * @param props Specifies object creation properties.
	 * @return The specified object.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public AgiAdmElementBase getChild(String childName, String childType, Hashtable props)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The props argument is ignored; only name and type reach createChildObject.
		return(createChildObject(childName, childType));
	}

	/**
	 * Adds an object to the container.
	 * @param name Specifies the name of the object.
	 * @param type Specifies the type of object.
	 * @param childProps Specifies properties of the object.
	 * @exception com.syrorio.rt.util.AgoUnrecoverableSystemException
	 * @exception com.syrorio.rt.util.AgoSecurityException
	 */
	public void addChild(String name, String type, Hashtable childProps)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// we don't add these sorts of things
		throw(new AgoApplicationException(null, m_IC,
				PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_ADDITION),
				null));
	}
	
	/**
	 * For containers, this method returns a unique string identifier for 
	 * that container so that client code can use it as a key in a hashtable.
	 *
	 * @return A unique string identifier for this interface.
	 */
	public String getUniqueName()
	{
		// The class name, name, type and server's unique name are joined with ':' so that equal
		// names on different servers or of different types give different keys.
		String un = getClass().getName() + ":";
		un = un + m_name + ":" + m_type + ":" + m_server.getUniqueName();
		return(un);
	}
	
	//
	// PROTECTED
	//

	/**
	 * This is built with a different method so derived classes can do it
	 * differently.
	 */
	protected URL getChildrenLocation(int flags)
		throws MalformedURLException
	{
		// Default location is the element's own URL; flags are ignored unless a subclass overrides
		// this.
		return(m_url);
	}

	/**
	 * No public constructor - only created in response to getChild.
	 */
	protected PvAdmContainer()
	{ /* no-op */ }

	/**
	 * Converts a metadata to a enumeration of admin objects.  Each child
	 * metadata is converted by "createChildObject()" using its name and
	 * content type; children for which no object is created are skipped.
	 *
	 */
	protected Enumeration metaDataToElements(AgMetaData meta)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Enumeration contents = null;
		PvAdmElement element = null;
		Vector v = new Vector();

		// Walks the sibling chain from the first child; an empty metadata yields an empty
		// enumeration, not null.
		for (AgMetaData child = meta.getFirstChild(); child != null;
				child = child.getNextMetaData())
		{
			String name = child.getStringValue("Name");
			String contentType = child.getStringValue("Content-Type");

			element = createChildObject(name, contentType);
			// A null result drops that child silently rather than failing the whole listing.
			if (element != null)
				v.addElement(element);
		}
		return(v.elements());
	}

	/**
	 * By default, we don't have any children, so there's nothing to create.
	 */
	protected PvAdmElement createChildObject(String name, String type)
			throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// we don't have any children we can build so this is probably
		// an error
		throw(new AgoApplicationException(null, m_IC,
				PvrAdmResources.ERROR_OPERATION_NOT_SUPPORTED, m_IC.getString(PvrAdmResources.UNSUPPORTED_ADDITION),
				null));
	}
}
