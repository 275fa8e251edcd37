package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.ContentType;

/**
 * What a design object of a database is made of. An object is named by its admin type (see
 * DesObjectInfoHelper.getTypeFromURL: "Form", "View", "Page", "Application Object", "Image" ...),
 * an optional subtype, its name and its package (a '/' separated folder path below the type's
 * folder, "" for none). Its parts: the design metadata ("DesignMeta"), kept at the type's
 * folder; for an application object also its class file ("ClassFile"); for a media object (an
 * image, sound, jar or general element) its content ("MediaObject") in place of metadata.
 */
public class DesObjectInfo
{
	/** The part kinds. */
	public static final String DESIGN_META = "DesignMeta";
	public static final String CLASS_FILE = "ClassFile";
	public static final String MEDIA_OBJECT = "MediaObject";

	private String m_type;
	private String m_subtype;
	private String m_name;
	private String m_package;
	private AgMetaData m_designMeta;

	public DesObjectInfo(String type, String subtype, String name, String pkg)
	{
		m_type = type;
		m_subtype = subtype;
		m_name = name;
		// A null package is stored as "", so packagePath needs no null check.
		m_package = (pkg == null) ? "" : pkg;
	}

	public void setDesignMeta(AgMetaData meta)
	{
		m_designMeta = meta;
	}

	public String getType()
	{
		return m_type;
	}

	public String getSubtype()
	{
		return m_subtype;
	}

	public String getName()
	{
		return m_name;
	}

	public String getPackage()
	{
		return m_package;
	}

	/** @return true for an image, sound, jar or general element */
	public boolean isMedia()
	{
		// Both "General element" (the getTypeFromURL name) and "General" (the getMediaType name)
		// count as media.
		return "Image".equals(m_type) || "Sound".equals(m_type) || "JAR".equals(m_type)
			|| "General element".equals(m_type) || "General".equals(m_type);
	}

	/** @return the folder of the type, relative to the database URL */
	public String getTypeFolder()
	{
		if ("Form".equals(m_type))
			return AGC.getFormsPath();
		if ("View".equals(m_type))
			return AGC.getViewsPath();
		if ("Page".equals(m_type))
			return AGC.getPagesPath();
		if ("Table".equals(m_type))
			return "SilverStream/Meta/Entities/";
		// Application objects and packages share the invoked agents folder.
		if ("Application Object".equals(m_type) || "Package".equals(m_type))
			return AGC.getInvokedAgentsPath();
		if ("Image".equals(m_type))
			return AGC.getImagesPath();
		if ("Sound".equals(m_type))
			return AGC.getSoundsPath();
		if ("JAR".equals(m_type))
			return AGC.getJarObjectsPath();
		// Any other type, including an unknown one, falls to the general path.
		return AGC.getGeneralPath();
	}

	private String packagePath()
	{
		// "" stays "", "a/b" becomes "a/b/", and "a/b/" is unchanged.
		return (m_package.length() == 0) ? "" : (m_package.endsWith("/") ? m_package : m_package + "/");
	}

	/**
	 * @return the part of the given kind, or null when objects of this type have none
	 */
	public DesObjectInfoPart getPart(String kind)
	{
		// With package "a/b" and name "Logo", the object's path below its folder is "a/b/Logo".
		String path = packagePath() + m_name;
		if (MEDIA_OBJECT.equals(kind))
			return new DesObjectInfoPart(kind, withSlash(getTypeFolder()) + path,
				m_designMeta == null ? null : m_designMeta.getStringValue("Content-Type", null));
		if (DESIGN_META.equals(kind))
		{
			// Media objects have their content in place of metadata, so they have no metadata
			// part.
			if (isMedia())
				return null;
			String contentType = "Application Object".equals(m_type) ? ContentType.APPOBJ
				: "Package".equals(m_type) ? ContentType.PACKAGE : "text/x-silver-meta";
			return new DesObjectInfoPart(kind, withSlash(getTypeFolder()) + path, contentType);
		}
		if (CLASS_FILE.equals(kind))
		{
			if (!"Application Object".equals(m_type))
				return null;
			// The class file lies below the class path, not the type folder. Package "util" and
			// name "Calc" give classPath/util/Calc.class.
			return new DesObjectInfoPart(kind, withSlash(AGC.getClassPath()) + path + ".class",
				"application/octet-stream");
		}
		return null;
	}

	private static String withSlash(String s)
	{
		// This ensures there is exactly one slash between the folder and the path.
		return s.endsWith("/") ? s : s + "/";
	}
}
