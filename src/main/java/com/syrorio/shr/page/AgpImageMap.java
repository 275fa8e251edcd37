package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 *	The AgpImageMap class represents an HTML image map.
 *	Use this class to create HTML image hotspots.
 */

public class AgpImageMap extends AgpTag {
	public Vector m_Areas = new Vector();
	public AgpTag m_EndTag = null;
	private static final int MAP_UNKNOWN = 0;
	private static final int MAP_CLIENTSIDE = 1;
	private static final int MAP_SERVERSIDE = 2;
	private transient int m_MapType = MAP_UNKNOWN;
	transient String m_mapname;
	private transient boolean m_EnableHTML;

	/**
	 * Adds an AgpImageHotSpot to the image map hotspot area.
	 * @param area		Image hotspot area to add
	 */
	public void addArea(AgpImageHotSpot area) {
		m_Areas.addElement(area);
		// Shape and coordinates are read once, when the area is added. Later changes to SHAPE or
		// COORDS are not picked up.
		area.initParams();
	}

	/**
	 * Sets the end tag of the image map.
	 * @param endtag		End tag of the map
	 */
	public void addEndTag(AgpTag endtag) {
		m_EndTag = endtag;
	}

	/**
	 * The result is cached until generateHTML resets it.
	 */
	boolean isClientSideMap() {
		if (m_MapType == MAP_UNKNOWN) {
			// determine if this map is clientside or serverside:
			// a map with no areas is clientside; otherwise the map
			// is clientside if at least one area has an HREF or
			// a JavaScript event handler, and serverside if none has
			int n = m_Areas.size();
			if (n == 0) {
				m_MapType = MAP_CLIENTSIDE;
			}
			else {
				m_MapType = MAP_SERVERSIDE;
			}
			for (int i = 0; i < n; i++) { 
				AgpImageHotSpot area = (AgpImageHotSpot) m_Areas.elementAt(i);
				if ((area.getProperty("HREF") != null) || (area.getProperty("onClick") != null) || (area.getProperty("onMouseOver") != null) || (area.getProperty("onMouseOut") != null)) {
					m_MapType = MAP_CLIENTSIDE;
					break;
				}
			}
		}
		return m_MapType == MAP_CLIENTSIDE;
	}

	/**
	 * Gets the enable HTML generation flag. If this flag is <i>false</i> then
	 * HTML will not be generated. 
	 * @return	True if HTML generation is allowed
	 */
	public boolean getEnableHTMLGeneration() {
		// m_EnableHTML holds the requested setting. The base class flag is driven separately by
		// updateProperties.
		return m_EnableHTML;
	}
	
	/**
	 * Sets the enable HTML generation flag. If this flag is <i>false</i> then
	 * HTML will not be generated. 
	 * @param flag	If true, will allow HTML generation.
	 */
	public void setEnableHTMLGeneration(boolean flag) {
		m_EnableHTML = flag;
	}

	/**
	 * Areas and the end tag follow the base flag only when it changes, so the map's tags are
	 * written or suppressed together. m_EndTag must have been set through addEndTag.
	 */
	private void _setEnableHTMLGeneration(boolean flag) {
		if (super.getEnableHTMLGeneration() != flag) {
			super.setEnableHTMLGeneration(flag);
			int n = m_Areas.size();
			
			for (int i = 0; i < n; i++) {
				AgpImageHotSpot area = (AgpImageHotSpot) m_Areas.elementAt(i);
				area.setEnableHTMLGeneration(flag);
			}
			m_EndTag.setEnableHTMLGeneration(flag);
		}
	}

	public void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException {
		// Only output if this map is clientside
		if (isClientSideMap())
			super.generateHTML(namespace, writer);
		// reset so the map type is calculated each time
		m_MapType = MAP_UNKNOWN;
	}

	public boolean notifyClick(int x, int y) throws AgoServletException {
		int n = m_Areas.size();
		// Areas are tested in the order they were added, so of two overlapping areas the earlier
		// one takes the click.
		for (int i = 0; i < n; i++) { 
			AgpImageHotSpot area = (AgpImageHotSpot) m_Areas.elementAt(i);
			if (area.notifyClick(x, y))
				return true;
		}
		return false;
	}

	public void updateProperties(String namespace) {
		super.updateProperties(namespace);
		// NAME joins the namespace and the map's original name; for example "p1_" and "nav" give
		// "p1_nav".
		setProperty("NAME", namespace + m_mapname);
		// This equals !m_EnableHTML || !isClientSideMap(). The map is output only when it is
		// client-side and generation was requested.
		if ((m_EnableHTML && !isClientSideMap()) || (!m_EnableHTML)) {
			_setEnableHTMLGeneration(false);
		}
		else {
			// this is clientsidemap and client main control is set to generate html
			_setEnableHTMLGeneration(true);
		}
	}	

	/**
	 * Notification of the loading of the containing <i>Page</i> object.
	 * @param parentpage	Containing page
	 * @param req	Current servlet request
	 * @param resp	Current servlet response
	 * @exception ServletException is thrown when a servlet exception occurs.
	 * @exception IOException is thrown when an I/O exception occurs.
	 */
	public int notifyPageLoaded(AgpPage parentpage, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException {
		int iRet = super.notifyPageLoaded(parentpage, req, resp);
		// The original NAME is saved before updateProperties overwrites it. m_EnableHTML starts
		// from the base class flag.
		m_mapname = getStringProperty("NAME");
		m_EnableHTML = super.getEnableHTMLGeneration();
		return iRet;
	}

}
