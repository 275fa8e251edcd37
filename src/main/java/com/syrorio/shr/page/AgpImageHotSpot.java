package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 *	The AgpImageHotSpot class represents an area of an image map.
 *	Use this class to create HTML `hotspots'.
 *
 * <br>
 * HTML Elements supported:  Image Hotspot Area&lt;AREA&gt;<br><br>
 *  These are the supported properties:
 * <ul>
 * <li>HREF Used to assign them a URL to navigate to when they are clicked.</li>
 * <li>SHAPE The shape of the area.</li>
 * <li>COORDS The coordinates of the links for the map.</li>
 * <li>onClick JavaScript event handler called when a mouse clicks on the area.</li>
 * <li>onMouseOver JavaScript event handler called when a mouse mouses over the area.</li>
 * <li>onMouseOut JavaScript event handler called when a mouse mouses out of the area.</li>
 * </ul>
 */

public class AgpImageHotSpot extends AgpButton {
	static final long serialVersionUID = 1244430547482584592L;
	/**
	 * A value that specifies that the shape of the
	 * area is rectangular.
	 */
	public static final int RECT = 1;

	/**
	 * A field that specifies that the shape of the
	 * area is circular.
	 */
	public static final int CIRCLE = 2;

	/**
	 * A field that specifies that the shape of the
	 * area is polygonal.
	 */
	public static final int POLY = 3;

	/**
	 * 0 marks an unknown shape or wrong coordinate count; testHit returns false for it.
	 */
	private transient int m_Shape = 0;
	
	private transient int m_Coords[] = null;
	private boolean m_setHREF;
	
	/**
	 * Returns the prefix for the image hotspot area. This
	 * prefix will eventually be used for the image hotspot
	 * control's name.
	 * @return Prefix used to name the image hotspot
	 */
	public String getPrefix() {
		return "HotSpot";
	}


	public void updateProperties(String namespace) {
		setProperty("NAME", namespace);
		String src = (String) getProperty("HREF");
		// The stored HREF is replaced with its encoded form.
		if (src != null && src.length() != 0) {
			AgiHttpServletResponse resp = getPage().getCurrentResponse();
			setProperty("HREF", resp.encodeURL(src));
		}
		else if (getProperty("onClick") != null || (getProperty("onMouseOver") != null) || (getProperty("onMouseOut") != null)) {
			// "#" gives an area that has only script handlers an href, and it is flagged so that
			// generateHTML removes it again.
			setProperty("HREF", "#");
			m_setHREF = true;
		}
		super.updateProperties(namespace);
	}

	public void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException {
		super.generateHTML(namespace, writer);
		// Removes the placeholder HREF after it has been written.
		if (m_setHREF == true)
			setProperty("HREF", null);

	}

	/**
	 * Get the name of the object as it would be represented in JavaScript
	 * @param namespace	Namespace to use when generating the JavaScript name
	 * @return		Javascript name representation
	 */
	public String getScriptObjectName(String namespace) {
		return "links[\"" + namespace + "\"]";
	}
	/**
	 * Initialize the internal parameters for the hotspot area. 
	 */
	public void initParams() {
		String shape = getStringProperty("SHAPE");
		m_Coords = getIntArrayProperty("COORDS");
		if (shape != null && m_Coords != null) {
			if (shape.equalsIgnoreCase("RECT")) {
				m_Shape = RECT;
				// RECT needs 4 coordinates, CIRCLE 3 and POLY an even count. Any other count
				// leaves the shape at 0, so the area never hits.
				if (m_Coords.length != 4)
					m_Shape = 0;
			}
			else if (shape.equalsIgnoreCase("CIRCLE")) {
				m_Shape = CIRCLE;
				if (m_Coords.length != 3)
					m_Shape = 0;
			}
			else if (shape.equalsIgnoreCase("POLY")) {
				m_Shape = POLY;
				if ((m_Coords.length & 1) != 0)
					m_Shape = 0;
			}
		}
		else {
			m_Shape = 0;
		}
	}

	/**
	 * A hit submits this area and reports the click as consumed.
	 */
	public boolean notifyClick(int x, int y) throws AgoServletException {
		if (testHit(x, y)) {
			notifySubmit();
			return true;
		}
		return false;
	}

	private boolean testHit(int x, int y) {
		switch (m_Shape) {
			case RECT :
				return testHitRect(x, y);
			case CIRCLE :
				return testHitCircle(x, y);
			case POLY :
				return testHitPoly(x, y);
			default :
				return false;
		}
	}

	private boolean testHitRect(int x, int y) {
		// The comparisons are strict, so edge points miss. With COORDS 10,10,50,50, the point
		// (10,20) misses and (11,20) hits.
		if (x > m_Coords[0] && y > m_Coords[1] && x < m_Coords[2] && y < m_Coords[3])
			return true;
		return false;
	}

	private boolean testHitCircle(int x, int y) {
		int xd = x - m_Coords[0];
		int yd = y - m_Coords[1];
		int rd = m_Coords[2];
		// Squared distance is compared with the squared radius, avoiding a square root. With
		// centre 100,100 and radius 10, the point (106,108) gives 36+64=100, which is not below
		// 100, so it misses.
		if (xd * xd + yd * yd < rd * rd)
			return true;
		return false;
	}

	private boolean testHitPoly(int x, int y) {
		return false;
	}

}
