package com.syrorio.rts.rtsutil;

/**
 * One part of a stored design object: its kind ("DesignMeta", "ClassFile", "MediaObject"),
 * where it is kept below the database (a path relative to the database URL) and its content
 * type.
 */
public class DesObjectInfoPart
{
	private String m_kind;
	private String m_location;
	private String m_contentType;

	/**
	 * The values are stored as given, with no check, so a null kind, location or content type
	 * reaches the getters unchanged.
	 */
	public DesObjectInfoPart(String kind, String location, String contentType)
	{
		m_kind = kind;
		m_location = location;
		m_contentType = contentType;
	}

	public String getKind()
	{
		return m_kind;
	}

	/** @return the path of the part relative to the database URL */
	public String getLocation()
	{
		return m_location;
	}

	public String getContentType()
	{
		return m_contentType;
	}
}
