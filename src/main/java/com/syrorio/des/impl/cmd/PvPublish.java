package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.des.impl.misc.PublishHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataStore;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.RecursiveMDStore;
import com.syrorio.shr.mime.MimeType;
import com.syrorio.shr.util.PackageHelper;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/**
 * Command processor that copies items from a source database to a destination database, either
 * from a list of item entries in a metafile or for every known item type.
 */
class PvPublish extends AgoProcessor {

	public PvPublish() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.syrorio.des.cmd.AgoProcessor#getArguments()
	 */
	public AgoArgument[] getArguments() {

		// Positional arguments 0 to 3 are source server, source database, destination server and
		// destination database. Switches are "a" (publish everything), "f" (metafile), "s" (strip
		// design info) and "c" (skip source control check).
		AgoArgument[] args =	{
			new AgoArgument(0, AgoArgument.TYPE_SERVER),
			new AgoArgument(1, AgoArgument.TYPE_STRING),
			new AgoArgument(2, AgoArgument.TYPE_SERVER),
			new AgoArgument(3, AgoArgument.TYPE_STRING),
			new AgoArgument(4, AgoArgument.TYPE_FILE),
			new AgoArgument("a"),
			new AgoArgument("f", AgoArgument.TYPE_METADATA),
			new AgoArgument("s"),
			new AgoArgument("c"),
			new AgoArgument("?")
		};

		return args;

	}

    /* (non-Javadoc)
     * @see com.syrorio.des.cmd.AgoProcessor#go(com.syrorio.des.cmd.AgoArgument[])
     */
    public int go(AgoArgument[] args) throws Exception {

    	super.setArguments (args);

		m_fromServer = (String)getArgumentData(0);
		m_fromDB = (String)getArgumentData(1);

		m_toServer = (String)getArgumentData(2);
		m_toDB = (String)getArgumentData(3);

		// All four locations are required even with "a", since both URLs are built from them.
		if (m_fromServer == null || m_toServer == null || m_fromDB == null || m_toDB == null)
			throw new AgoUsageException (m_ic.getString(Resources.ERR_NO_TOFROM_SERVER_DATABASE));

		// The trailing "/" makes the URL a directory, so later relative URLs resolve beneath the
		// database rather than replacing its last segment.
		m_toURL = new URL(m_toServer + "/" + m_toDB + "/");
		m_fromURL = new URL(m_fromServer + "/" + m_fromDB + "/");

		AgRuntime.connect (m_fromURL);
		AgRuntime.connect (m_toURL);

		m_publishAll = hasSwitch("a");

		// Unless everything is published, the item list comes from the metafile.
		if(!m_publishAll) {
			AgMetaData metafile = (AgMetaData)getArgumentData("f");

			if (metafile == null)
				throw new AgoUsageException(m_ic.getString(Resources.ERR_MISSING_METAFILE));

			// Each entry begins with a type prefix matched by findType, such as "Forms/x" or
			// "Media/Images/y".
			m_publish_items = metafile.getStringArrayValue(META_ITEMS);

			if (m_publish_items == null || m_publish_items.length == 0)
				throw new AgoUsageException(
					m_ic.getString(Resources.ERR_MISSING_PUBLISH_INFO));
		}
		// Just run thru all of the types in the DB
		else {
			// The order here is the order of publishing. The ten entries are resource strings, so
			// each must start with a TYPE_NAMES prefix or findType returns -1 for it.
			m_publish_items = new String[10];
			m_publish_items[0] = m_ic.getString(Resources.STR_OBJECTS);
			m_publish_items[1] = m_ic.getString(Resources.STR_PACKAGE);
			m_publish_items[2] = m_ic.getString(Resources.STR_IMAGES);
			m_publish_items[3] = m_ic.getString(Resources.STR_JARS);
			m_publish_items[4] = m_ic.getString(Resources.STR_PAGES);
			m_publish_items[5] = m_ic.getString(Resources.STR_VIEWS);
			m_publish_items[6] = m_ic.getString(Resources.STR_TABLES);
			m_publish_items[7] = m_ic.getString(Resources.STR_FORMS);
			m_publish_items[8] = m_ic.getString(Resources.STR_GENERAL);
			m_publish_items[9] = m_ic.getString(Resources.STR_SOUNDS);
		}

		m_stripDesignInfo = hasSwitch("s");

		if(m_stripDesignInfo)
			m_display.displayStatus(m_ic.getString(Resources.STR_DOWNLOAD_STRIPPING));
		else
			m_display.displayStatus(m_ic.getString(Resources.STR_DOWNLOAD_NOT_STRIPPING));

		// Normally, default check.  Switch turns it off.
		m_checkSourceControl = !hasSwitch("c");

		return publish();

	}

	/* (non-Javadoc)
	* @see com.syrorio.des.cmd.AgoProcessor#printUsage(java.io.PrintStream)
	*/
	public void printUsage(PrintStream out) {

		out.println(
			Resources.getIC().buildMessage(
				Resources.PUBLISH_USAGE,
				"Publish",
				null));

	}

	/**
	 * @see com.syrorio.des.cmd.AgoProcessor#getCommandDescription()
	 */
	public String getCommandDescription() {

		return Resources.getString (Resources.PUBLISH_DESCRIPTION);

	}

	/**
	 * The helper shares m_publishedURLs with doIt, so clearing that vector there also clears it
	 * inside the helper.
	 */
	private int publish() throws Exception {

		m_publishHelper = new PublishHelper (
			m_fromURL, m_toURL,
			m_publishedURLs,
			m_stripDesignInfo,
			m_checkSourceControl);

		doIt();

		m_display.displayStatus (Resources.getString (Resources.PUBLISH_SUCCESSFUL));

		return 0;

	}

	/**
	 * Run thru each of the item types and call the PublishHelper's publish() method to do the real work.
	 *
	 */
	private void doIt() throws Exception {

		String item_string;
		m_meta = new AgMetaData();
		boolean tablePublished = false;

		// Loop thru each of the entries in m_publish_items
		for (int i = 0; i < m_publish_items.length; i++) {

			try {
				// Determine what type of object we will be repackaging
				int type = findType(m_publish_items[i]);

				// Table entries skip URL building, because publishTables works on the whole
				// database instead of on one item.
				if (type != 11) {
					
					// The TO db URL for this type (the ".../forms/" portion of the URL)
					m_totypeURL = DesURLHelper.getDirectoryURL(type, m_toURL);

					// The From DB URL for this type (the ".../forms/" portion of the URL)
					m_fromtypeURL = DesURLHelper.getDirectoryURL(type, m_fromURL);

					// The item's name
					item_string = getItemName(m_publish_items[i]);

					// The item's full url
					m_fullURL = new URL(m_fromtypeURL, item_string);

				}				

				switch(type) {
						
					// Tables are all published together, the first time a table item is met
					case 11:
						// Every table entry after the first is ignored, so listing several tables
						// still publishes them only once.
						if (!tablePublished) {
							m_publishHelper.publishTables();
							tablePublished = true;
						}
						break;
				
					case 14: {
						
						// Type 14 entries are always treated as packages and published in full.
						createPackage(m_publish_items[i], type, true);
						break;
					}
					default: {

						boolean isPackage = false;
						
						// An object item can be either a package or a single object. A package is created and published as a whole.
						if (type == 3) {

							// Only object entries are tested to see if they are packages. Other
							// types fall straight through to the group or single-item handling
							// below.
							isPackage = MimeType.isPackage(AgoURLHelper.getContentType(m_fullURL));

							if (isPackage) {
								
								createPackage(m_publish_items[i], type, true);
								// The continue skips the rest of the loop body, so the switch's
								// break is never reached on this path.
								continue;
							}
							else {
								
								// Create the parent package on the destination if it doesn't exist
								URL itemURL = new URL(m_totypeURL, getItemName(m_publish_items[i]));
								String itemstring = itemURL.toString();
								// This removes the final path segment. For example,
								// ".../objects/pkg/Obj" gives the parent ".../objects/pkg".
								int last_idx = itemstring.lastIndexOf("/");
								String parentstring = itemstring.substring(0,last_idx);
								URL parentURL = new URL(parentstring);
								
								if (! AgoURLHelper.exists(parentURL)) {
									
									last_idx=m_publish_items[i].lastIndexOf("/");
									// The parent packages are created with publishAll false, so
									// only their structure is made and no sibling objects are
									// published.
									createPackage(m_publish_items[i].substring(0, last_idx), type, false);
								}
							}
						}

						// See if the user is specifying a group of items, or an individual item
						// For an individual item the last part of the URL is the item name. For a group (forms, pages, etc.) it is one of the DIRECTORIES items
						String[] string_list = AgoURLHelper.splitWebbaseURL(m_fullURL);

						// If a group (directory) is specified we need to publish the whole group (entire package, directory, etc.)
						if (Misc.contains(DIRECTORIES, string_list[2])) {
						
							// Integer.MAX_VALUE removes the depth limit, so every nested level of
							// the directory is included.
							RecursiveMDStore ds = new RecursiveMDStore(m_fullURL, null, null, Integer.MAX_VALUE);
							DataCursor dir_cursor = ds.getCursor();
							m_publishHelper.publish(dir_cursor, m_fullURL, type, 1);
						} 
						else {

							// This is an individual item, so create a single item meta data structure reflecting it.
							m_meta = new AgMetaData();
							AgMetaData newMeta = m_meta.addChild();
							newMeta.setValue("Type", new Integer(type));
							newMeta.setValue("URL", m_fullURL);
							newMeta.setValue("Content-Type", type == 3 ? "text/x-silver-appobj" : "something");

							MetaDataStore m_store = new MetaDataStore(m_meta, null);
							DataCursor cursor = m_store.getCursor();
							// The shared published list is cleared before each single-item
							// publish, and the helper shares this list.
							m_publishedURLs.removeAllElements();
							m_publishHelper.publish(cursor, m_fullURL, type, 1);
						}
						break;
					}
				}
					
			} catch (AgoSystemException ex) {
				if (ex.getStatus() == 404) {
					throw new AgoSystemException(
						ex,
						Resources.getIC().buildMessage(
							95,
							m_publish_items[i],
							null));
				} else {
					throw ex;
				}
			}
		}

	}


	/**
	 * If the item is a package, creates it and each of its parent packages on the destination,
	 * and publishes its contents when publishAll is set.
	 * @param item
	 * @param type
	 * @param publishAll
	 * @throws Exception
	 */
	
	private void createPackage(String item, int type, boolean publishAll) throws Exception {

		// The TO db URL for this type (the ".../forms/" portion of the URL)
		m_typeURL = DesURLHelper.getDirectoryURL(type, m_toURL);
		
		URL fromtypeURL = DesURLHelper.getDirectoryURL(type, m_fromURL);		
		URL frompackageURL = new URL(fromtypeURL, getItemName(item));
		
		boolean isPackage = MimeType.isPackage(AgoURLHelper.getContentType(frompackageURL));
		if (isPackage) {
			
			
			String packageItem = getItemName(item);

			String[] packageDirs  = StringMisc.split(packageItem, "/");
			int numPkgDir = packageDirs.length;
			String newpack = "";
	
			// Every level is created, including ones that may already exist on the destination.
			for (int j=0; j < numPkgDir; j++) {
				
				newpack = newpack + packageDirs[j];
				URL newpackageURL = new URL(m_typeURL, newpack);
				newpack = newpack + "/";
				PackageHelper.createPackage(newpackageURL);
			}
			
			if (publishAll) {
				
				// Integer.MAX_VALUE lets the recursion reach every subpackage.
				RecursiveMDStore ds = new RecursiveMDStore(frompackageURL, null, null, Integer.MAX_VALUE);
				DataCursor cursor = ds.getCursor();
				m_publishHelper.publish(cursor, frompackageURL, type, 1);
			}

		}
	}
	/**
	 * Returns an integer type code based on the type description passed in, or -1 if none matches.
	 */
	private int findType(String typeName) {

		// This is a prefix match on the upper-cased name, and the first match wins. The order of
		// TYPE_NAMES therefore matters, and "MEDIA/..." entries reach indexes 10 to 13 only
		// because no earlier name is a prefix of them.
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			String case_typeName = typeName.toUpperCase(); 
			if (case_typeName.startsWith(TYPE_NAMES[i]))
				return TYPE_LIST[i];			
		}

		return -1;

	}
	
	/**
	 * Strips the type prefix ("Forms/", "Media/Images/", ...) from an item.
	 * @param typeName
	 * @return the item's name
	 */
	private String getItemName(String typeName) {

		// Media entries carry two prefix segments. For example, "Media/Images/a/b.gif" gives
		// "a/b.gif", and "Forms/f1" gives "f1".
		int i = typeName.indexOf('/');
		
		if (StringMisc.startsWithIgnoreCase(typeName, "Media/"))
			i=typeName.indexOf('/', i + 1);
		
		// An entry with no prefix separator returns "", which makes the item URL the type
		// directory itself.
		if (i > 0)
			return typeName.substring(i + 1);
		else
			return "";
	}
	

	/**
	 * This array is parallel to TYPE_NAMES, so both must be edited together and stay the same
	 * length.
	 */
	private static final int[] TYPE_LIST =
		{
		/*0*/ 11,
		/*1*/ 1,
		/*2*/ 2,
		/*3*/ 4,
		/*4*/ 3,
		/*5*/ 14,
		/*6*/ 6,
		/*7*/ 10,
		/*8*/ 8,
		/*9*/ 7,
		/*10*/ 6,
		/*11*/ 10,
		/*12*/ 8,
		/*13*/ 7,
	};

	// NOTE: Individual components of the "Media" directory (JARS, IMAGES, etc.) are referenced in metadata as follows: "Media/Jars",
	// "Media/Images" and so on.	
	private static final String[] TYPE_NAMES = {

				/*0*/ "TABLES",
				/*1*/ "FORMS",
				/*2*/ "VIEWS",
				/*3*/ "PAGES",
				
				/*4*/ "OBJECTS",
				/*5*/ "PACKAGE",
				/*6*/ "IMAGES",
				/*7*/ "JARS",
				/*8*/ "GENERAL",
				/*9*/ "SOUNDS",
				/*10*/ "MEDIA/IMAGES",
				/*11*/ "MEDIA/JARS",
				/*12*/ "MEDIA/GENERAL",
				/*13*/ "MEDIA/SOUNDS",
	};

	// Directories whose contents are published recursively as a group.
	private static String[] DIRECTORIES =
		{
		AGC.getFormsPath(),
		AGC.getViewsPath(),
		AGC.getPagesPath(),
		AGC.getGeneralPath(),
		AGC.getImagesPath(),
		AGC.getSoundsPath(),
		AGC.getMediaPath(),
		AGC.getJarObjectsPath(),		
	};
	/**
	 * This is the metafile key holding the string array of entries to publish.
	 */
	private static final String META_ITEMS = "Items";

	private String m_fromServer, m_toServer;
	private String m_fromDB, m_toDB;
	private String[] m_publish_items;
	
	private URL m_fromURL , m_toURL;
	private URL m_typeURL, m_totypeURL, m_fromtypeURL;
	private URL m_fullURL;

	private boolean m_stripDesignInfo;
	private boolean m_publishAll;
	private boolean m_publishTables = false;
	private boolean m_checkSourceControl;
	
	private AgMetaData m_meta;
	private Vector m_publishedURLs = new Vector();
	private PublishHelper m_publishHelper;

	private AgoRsrcMgr m_ic =
		Resources.getIC();

}
