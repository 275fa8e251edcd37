package com.syrorio.rt.gui;

import com.syrorio.rt.util.AgoRsrcMgr;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * The image collector of a package: its resource strings, and the images kept beside its
 * resource, each under &lt;class base&gt;&lt;base name&gt;&lt;id&gt;.gif on the class path.
 */
public class PvIC extends AgoRsrcMgr
{
	public PvIC(String classBase, String rsrcName)
	{
		super(classBase, rsrcName);
	}

	/**
	 * @return the image with the given number, or null when the package has none
	 */
	public Image getImage(int id)
	{
		ClassLoader loader = PvIC.class.getClassLoader();
		// A null loader means the bootstrap loader, so the system loader is used instead.
		URL url = (loader == null ? ClassLoader.getSystemClassLoader() : loader)
			.getResource(getClassBase() + getBaseName() + id + ".gif");
		if (url == null)
			return null;
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	/**
	 * @return the tip shown for the image with the given number
	 */
	public String getImageTip(int id)
	{
		// The tip and the image share one number; the tip is the resource string with that number.
		return getString(id);
	}
}
