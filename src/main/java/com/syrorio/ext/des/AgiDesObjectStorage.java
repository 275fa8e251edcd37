package com.syrorio.ext.des;

import com.syrorio.rt.util.AgMetaData;

import java.net.URL;

/**
 * Reads and writes designer objects as storage metadata: the whole object packed into one
 * metadata tree whose parts (design metadata, source, class file, media ...) are kept by kind.
 */
public interface AgiDesObjectStorage
{
	/**
	 * With skipClassFile true, the class file part is left out of the metadata returned.
	 */
	public AgMetaData getContents(URL url, boolean skipClassFile) throws Exception;

	public void putContents(URL parent, String name, AgMetaData storageMeta) throws Exception;

	public AgMetaData createStorageMeta(String type, String subtype, String name, String pkg) throws Exception;

	/**
	 * The part is kept under partKind; getPart reads it back by the same kind.
	 */
	public void addPart(AgMetaData storageMeta, String partKind, Object partData) throws Exception;

	public Object getPart(AgMetaData storageMeta, String partKind) throws Exception;
}
