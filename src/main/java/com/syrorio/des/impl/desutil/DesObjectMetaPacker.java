package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.DesObjectInfo;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.DesObjectInfoPart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Packs a design object of a database, with all its parts, into one metadata tree (the storage
 * metadata), to keep in a file, and unpacks it into a database again.
 * <p>
 * The storage metadata is a node of type "DesObjectStorage" with the object's "Type",
 * "Subtype", "Name" and "PackageName" (see DesObjectInfo); each part is a child with its
 * "PartKind", "Location" (relative to the database URL) and "Content-Type", and its data in
 * "Data": the metadata of the part (AgMetaData) or its bytes (byte[]).
 * <p>
 * Flags of pack: 0x10 leaves out the class file, 0x20 strips the design information from the
 * design metadata.
 */
public class DesObjectMetaPacker
{
	/**
	 * Both flags lie above the low four bits, which pack(URL, File, int) hands on to the streamer.
	 */
	public static final int SKIP_CLASS_FILE = 0x10;
	public static final int STRIP_DESIGN_INFO = 0x20;

	public static final String STORAGE_TYPE = "DesObjectStorage";

	/**
	 * Makes an empty storage metadata for an object.
	 */
	public static AgMetaData createMeta(String type, String subtype, String name, String pkg)
	{
		AgMetaData meta = new AgMetaData();
		meta.setType(STORAGE_TYPE);
		meta.setValue("Type", type);
		// Subtype is left out when null, but PackageName is always present, as "" for no package.
		if (subtype != null)
			meta.setValue("Subtype", subtype);
		meta.setValue("Name", name);
		meta.setValue("PackageName", (pkg == null) ? "" : pkg);
		return meta;
	}

	/** Puts the data of a part (AgMetaData, byte[] or String) into its node. */
	public static void addData(AgMetaData node, Object data)
	{
		node.setValue("Data", data);
	}

	/** @return the data of a part's node */
	public static Object getData(AgMetaData node)
	{
		return node.getProperty("Data");
	}

	/**
	 * Adds a part's node to the storage metadata, labelled with the part's kind, location and
	 * content type.
	 *
	 * @param flags not used (0)
	 */
	public static void addMetaNode(AgMetaData storageMeta, AgMetaData node, DesObjectInfoPart part, int flags)
	{
		node.setType("Part");
		node.setValue("PartKind", part.getKind());
		node.setValue("Location", part.getLocation());
		if (part.getContentType() != null)
			node.setValue("Content-Type", part.getContentType());
		storageMeta.addChild(node);
	}

	/**
	 * Packs the object at 'url' (its design metadata or media content, and, for an application
	 * object, its class file) into a storage metadata.
	 */
	public static AgMetaData pack(URL url, int flags) throws Exception
	{
		// A URL that yields no object type is rejected with the URL as the message.
		String contentType = AgoURLHelper.getContentType(url);
		String type = DesObjectInfoHelper.getTypeFromURL(url, contentType);
		if (type == null)
			throw new IllegalArgumentException(url.toString());
		// Built only to learn the type's folder.
		DesObjectInfo probe = new DesObjectInfo(type, null, "", "");
		String rel = AgoURLHelper.splitWebbaseURL(url)[2];
		String folder = probe.getTypeFolder();
		// The type folder is stripped case-insensitively. For example, with folder "F/" and rel
		// "F/acme/orders/Order", path is "acme/orders/Order" and pkg is "acme/orders". An object
		// directly in the folder gets pkg "".
		String path = rel.regionMatches(true, 0, folder, 0, folder.length()) ? rel.substring(folder.length()) : rel;
		int slash = path.lastIndexOf('/');
		String name = AgoURLHelper.getUrlName(url);
		String pkg = (slash < 0) ? "" : path.substring(0, slash);

		AgMetaData storage = createMeta(type, null, name, pkg);
		DesObjectInfo info = new DesObjectInfo(type, null, name, pkg);
		// A media object is one part of raw bytes, with no design metadata or class file.
		if (info.isMedia())
		{
			AgMetaData node = new AgMetaData();
			addData(node, read(url));
			addMetaNode(storage, node, new DesObjectInfoPart(DesObjectInfo.MEDIA_OBJECT,
				info.getPart(DesObjectInfo.MEDIA_OBJECT).getLocation(), contentType), 0);
			return storage;
		}
		AgMetaData design = MetaDataParser.fromURL(url);
		// Stripping happens before the metadata is handed to info and stored, so both see the
		// stripped form.
		if ((flags & STRIP_DESIGN_INFO) != 0)
			DesMisc.stripDesignInfo(design, false);
		info.setDesignMeta(design);
		AgMetaData node = new AgMetaData();
		addData(node, design);
		addMetaNode(storage, node, new DesObjectInfoPart(DesObjectInfo.DESIGN_META,
			info.getPart(DesObjectInfo.DESIGN_META).getLocation(), contentType), 0);

		DesObjectInfoPart classPart = info.getPart(DesObjectInfo.CLASS_FILE);
		// The class part is optional. It is skipped when the flag asks for that or when the file
		// is not on the server, rather than failing the pack.
		if (classPart != null && (flags & SKIP_CLASS_FILE) == 0)
		{
			// Part locations are relative to the database URL, not to the object's URL.
			URL classURL = AgoURLHelper.buildUrlWithRelative(AgoURLHelper.getWebbaseURL(url), classPart.getLocation());
			if (AgoURLHelper.existsNE(classURL))
			{
				node = new AgMetaData();
				addData(node, read(classURL));
				addMetaNode(storage, node, classPart, 0);
			}
		}
		return storage;
	}

	/**
	 * Packs the object at 'src' into the file 'dest'.
	 */
	public static void pack(URL src, File dest, int flags) throws Exception
	{
		// Only the low four bits go to the streamer; 0x10 and 0x20 are the packer's own.
		MetaDataStreamer.toFile(pack(src, flags), dest.getPath(), null, flags & 0x0F);
	}

	/**
	 * Unpacks the storage metadata into the database the URL 'url' lies in (a URL of the database
	 * or of a place in it): each part goes to its location in that database.
	 */
	public static void unpack(URL url, AgMetaData storage) throws Exception
	{
		URL webbase = AgoURLHelper.getWebbaseURL(url);
		// Locations resolve against the database of 'url', not the one packed from, so an object
		// can be moved between databases.
		for (AgMetaData part = storage.getFirstChild(); part != null; part = part.getNextMetaData())
		{
			String kind = part.getStringValue("PartKind", "");
			String contentType = part.getStringValue("Content-Type", null);
			URL dest = AgoURLHelper.buildUrlWithRelative(webbase, part.getStringValue("Location", ""));
			Object data = getData(part);
			// Metadata parts keep their content type. Byte parts default to
			// application/octet-stream. Any other value goes as UTF-8 text, defaulting to
			// text/plain. A part with no data is skipped.
			if (data instanceof AgMetaData)
				MetaDataStreamer.toURL((AgMetaData)data, dest, null, 0, null, contentType, null, false);
			else if (data instanceof byte[])
				AgoUpload.put(dest, new ByteArrayInputStream((byte[])data),
					(contentType == null) ? "application/octet-stream" : contentType);
			else if (data != null)
				AgoUpload.put(dest, new ByteArrayInputStream(data.toString().getBytes("UTF-8")),
					(contentType == null) ? "text/plain" : contentType);
		}
	}

	/**
	 * Unpacks the storage metadata kept in a file into the database at 'webbaseURL', each part
	 * at its location.
	 */
	public static void unpack(File file, URL webbaseURL) throws Exception
	{
		// Note the argument order of the other unpack: the URL first, then the storage.
		unpack(webbaseURL, MetaDataParser.fromFile(file.getPath()));
	}

	/**
	 * The stream is closed even when reading fails.
	 */
	private static byte[] read(URL url) throws Exception
	{
		InputStream in = AgoURLHelper.openStream(url);
		try
		{
			return StreamHelper.readFully(in);
		}
		finally
		{
			in.close();
		}
	}
}
