package com.syrorio.shr.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataStreamer;

import java.net.URL;

/**
 * Creates packages (folders of application objects) in a database: a package is a folder kept
 * with the content type ContentType.PACKAGE.
 */
public class PackageHelper
{
	/** Creates the package at 'url' (named as its last part) unless it is there. */
	public static void createPackage(URL url) throws Exception
	{
		createPackage(AgoURLHelper.getUrlName(url), url);
	}

	/**
	 * Creates the package 'name' at 'url' unless it is there.
	 */
	public static void createPackage(String name, URL url) throws Exception
	{
		String s = url.toExternalForm();
		// A package is addressed as a folder, so '/' is added when missing: ".../pkg" becomes
		// ".../pkg/".
		URL dir = s.endsWith("/") ? url : new URL(url, s + "/");
		// An existing package is left as it is, metadata included, so calling twice is harmless.
		if (AgoURLHelper.existsNE(dir))
			return;
		AgMetaData meta = new AgMetaData();
		meta.setValue("Name", name);
		MetaDataStreamer.toURL(meta, dir, null, 0, null, ContentType.PACKAGE, null, false);
	}
}
