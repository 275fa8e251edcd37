package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.shr.util.AgMetaExcludePropertyFilter;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.sql.AgConnection;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class contains static methods for metadata trees (see AgMetaData):
 * merging and synchronizing database schema metadata and adjusting
 * identifier case for a connection.
 */

public class MDUtil
{
	static void dp( String s )
	{
                System.out.println( s );
	}

	/**
	 * Stores the State node property name String used for the 
	 * property filter.
	 */
	public static String[] g_stateStrArray = { "State" };

	/**
	 * Stores the standard Ambry State node property filter.
	 * This filter excludes the Ambry State node.
	 */
	public static AgMetaExcludePropertyFilter g_excludeStatePropFilter = 
		new AgMetaExcludePropertyFilter( g_stateStrArray );

	private static boolean g_verbose;



        /**
         * Obtains the Ambry State from node property. The method
         * AgMetaData.getIntValue(,) returns this value.
         */
        public static final int getState( AgMetaData meta )
        {
                //return -1 if the State property node not found.
                return meta.getIntValue("State", -1 );
        }



        /**
         * This method determines if a MetaData node is a DBMeta node.
         */
        public static boolean isDBMeta( AgMetaData meta )
        {
                String type = meta.getType();
                if ( "DATABASE".equalsIgnoreCase( type ) ||
                     "TABLE".equalsIgnoreCase( type ) ||
                     "VIEW".equalsIgnoreCase( type ) ||
                     "COLUMN".equalsIgnoreCase( type ) ||
                     "FOREIGNKEY".equalsIgnoreCase( type ) ||
                     "PRIMARYKEY".equalsIgnoreCase( type ) )
                        return true;

		return false;
        }



	/**
	 * Merges one name-less source node into desRoot by type alone. Properties are merged only when
	 * desRoot has exactly one child of that type; with zero or two or more matches the source is
	 * cloned, minus its State property, and appended instead.
	 */
	private static void mergeNamelessMeta( AgMetaData src, 
					       AgMetaData desRoot,
					       boolean overwrite )

	{
		AgMetaData des = null;
		AgMetaData m = null;

		//Name-less metadata : be conservative when it comes to
		// destination overwrites... Syncing does it.  We are
		// only going to handle the case where the dest has only
		// one corresponding node.  The 2 or more case is scarey.

		int found = 0;
		String type = src.getType(); 
		for ( m = desRoot.getFirstChild(); null != m ; 
		      m = m.getNextMetaData() )
		{
			if ( ! type.equalsIgnoreCase( m.getType() ) )
				continue;

			found++;

			if ( 1 == found )
			{
				des = m;
				continue;
			}

			// A second match clears des and stops the scan, so found ends at 2 and the clone
			// branch runs.
			if ( 2 == found )
			{
				des = null;
				break;
			}
		}

		if ( 1 == found )
		{
			if ( overwrite )
			{
				AgMetaData.mergeProperties( src, des );
				DBMDUtil.removeState( des );
			}
		}
		else //clone the src node and store it the des ...
		{
		       desRoot.appendTail( 
			src.clone( g_excludeStatePropFilter ) );
		}

	}



        /**
         * Merges the srcMeta MetaData subtree with the desMeta 
         * MetaData subtree.  Merges based on explicit state and
         * an implicit 'name' lookup.
         * 
         * Internal to srcMeta, the 'State' node property values are:
         *      1 - Insert 
         *      2 - Delete
         *      3 - Update 
         *      4 - Complete Overwrite
         *   null - No Action.
         *
         * Specific Functional Action Taken.
         *      If the srcMeta named node is found to contain the 
         *      State value of 4 then the 
         *      destination named node is completely overwritten -- 
         *      unconditionally.  Otherwise.  If the srcMeta named node
         *      has the State value of 1 it is inserted into the store.
         *      If the srcMeta named node is found to contain the 
         *      State value of 2 then the 
         *      destination node is removed from the store. If the 
         *      srcMeta named node is found to contain the State value 
         *      of 3, then its property list is merged into the existing store
         *      node.  Finally the descendent list of named nodes is bulit
         *      in a like fashion.
         */
        public static AgMetaData mergeMeta( 
		AgMetaData srcMeta,
		AgMetaData desMeta   )
        {
                int state;
		AgMetaData m,child,des =  null;

                //do main node first ...
                Integer iState = (Integer)srcMeta.deleteProperty("State");
		if ( null != iState )
			state = iState.intValue();
		else
			state = -1;

                // State 4 copies the whole source into the destination and returns without
                // visiting children.
                if ( 4 == state ) 
		{
			srcMeta.copyInto( desMeta );
			DBMDUtil.removeState( desMeta );
			return desMeta;
		}

                // State 2 detaches the destination node; a null result tells the caller the node
                // is gone.
                if ( 2 == state ) 
		{
			desMeta.remove();
			return null;
		}

                if ( 3 == state ) 
			AgMetaData.mergeProperties(srcMeta,desMeta);

                //Now do all children. We are looking up by name!!
		child = srcMeta.getFirstChild();
		while ( null != child )
		{
			// The next sibling is fetched before processing because an inserted child is removed
			// from srcMeta and relinked under desMeta.
			m = child;
			child = child.getNextMetaData();

			String name = m.getNameProperty();
			if ( null == name ) //name-less?  
			{
				mergeNamelessMeta( m, desMeta, true );
				continue;
			}

		       //Name exists, do name lookup: update vs. add
			state = m.getIntValue("State",-1);
			
			// Inserts move the source node itself rather than a copy, so srcMeta is consumed.
			if ( 1 == state )
			{
				m.remove();
				DBMDUtil.removeState( m );
				desMeta.appendTail( m );
				continue;
			}

			des  = desMeta.findChildIgnoreCase( m.getType(), 
							    "Name", name );
			// A named child with no match by type and Name in the destination is skipped unless
			// its State is 1.
			if ( null == des ) //looks like nothing to do ...
				continue;

			mergeMeta( m, des );
		}

		return desMeta;
        }



	/**
	 * Simple test for system properties.  The _ ! and ^ are reserved.
	 */
	public static final boolean isSystemProperty( String prop )
	{
		// Throws on an empty string; callers pass property names read from the node.
		char c = prop.charAt( 0  );

		if ( '_' == c || '!' == c || '^' == c )
			return true;

		return false;
	}



	/**
	 * Copies user properties from the src to dest.
	 * This method is called by syncTableMeta(),syncDBMeta().
	 */
	public static void syncUserProperties( AgMetaData srcMeta, 
					       AgMetaData destMeta )
	{
		String prop;
		int c,propCnt = srcMeta.getValueCount();

		for ( c=0; c<propCnt; c++ )
		{
			prop = srcMeta.getName( c );
			if ( ! isSystemProperty( prop ) )
				destMeta.setValue( prop, srcMeta.getValue(c) );
		}
	}



	/**
	 * Copies JoinType property to match src to dest.
	 * This method is called by syncTableMeta(),syncDBMeta().
	 */
	public static void syncJoinTypeProperty( AgMetaData srcMeta, 
					         AgMetaData destMeta )
	{
		String prop;
		int c,propCnt = srcMeta.getValueCount();

		for ( c=0; c<propCnt; c++ )
		{
			prop = srcMeta.getName( c );
			if ( "JoinType".equalsIgnoreCase( prop) )
				destMeta.setValue( prop, srcMeta.getValue(c) );
		}
	}



	/**
	 * Synchronizes the Ambry Metadata tree system properties 
	 * from the srcMeta MetaData to the destMeta MetaData.
	 * This method is called by syncDBMeta() and syncTableMeta().
	 */
	public static void syncSystemProperties( String dbname, 
				AgMetaData srcMeta, AgMetaData destMeta )
	{
		String prop;
		int c,propCnt = srcMeta.getValueCount();


		for ( c=0; c<propCnt; c++ )
		{
			prop = srcMeta.getName( c );

	                // _AutoInc is tested before the system-property filter and is only ever set to
	                // 1 on the destination, never cleared. A source value of 0, false or absent
	                // with no _AutoName leaves the destination untouched.
	                if ( prop.equals("_AutoInc") )
			{
				int autoSrcInc = srcMeta.getIntValue( 
				  "_AutoInc" , -1 );

				boolean boolSrcInc = srcMeta.getBooleanValue( 
				  "_AutoInc" , false );

				String autoSrcName = srcMeta.getStringValue(
				  "_AutoName" , null );

		           if ( ( ( -1 != autoSrcInc && 0 < autoSrcInc ) ||
					boolSrcInc == true ) 
						|| null != autoSrcName )
				{
	int autoDestInc = destMeta.getIntValue(
	  "_AutoInc", -1 );

	boolean boolDestInc = destMeta.getBooleanValue(
	  "_AutoInc", false );

			      if ( ( ( -1 != autoDestInc && 0 < autoDestInc ) ||
				     boolDestInc ) 
					|| null != autoSrcName )
					destMeta.setValue( prop, new Integer( 1 ) );
				}

				continue;
			}

			if ( ! isSystemProperty( prop ) )
				continue;

			//Copy the system properties that carry over
			if ( "_VisibleInDesigner".
				equalsIgnoreCase( prop ) 
			
				||

			      "_UserEditable".
				equalsIgnoreCase( prop ) 

			 	||

			      "_TableSpace".
				equalsIgnoreCase( prop ) 
 
				||

		 	      "_SchemaVerMajor".
				equalsIgnoreCase( prop ) 

				||

		 	      "_SchemaVerMinor".
				equalsIgnoreCase( prop ) 

				||

			      "!TxtSrchSource".
				equalsIgnoreCase( prop ) 

				||

			      "_AutoName".
				equalsIgnoreCase( prop ) 

				||

			      "^Versioned".
				equalsIgnoreCase( prop ) 

				||

			      "^VersionedName".
				equalsIgnoreCase( prop ) 

				||

			      "^VersionBaseName".
				equalsIgnoreCase( prop ) 
				)
				destMeta.setValue( prop, srcMeta.getValue(c) );

			//NOW(only), do Full Text Search Schema Column support !!
			if ( "!TxtSrchCols".
				equalsIgnoreCase( prop )  )
			{
				boolean ftok;
				AgMetaData pkey;

				pkey = srcMeta.findChild(
					"PRIMARYKEY",
					null, null  );

				ftok = ( pkey != null );

				String [] cols;
				cols = srcMeta.getStringArrayValue( prop );

				int c1;

				//here we make sure the FTS columns remain
				for ( c1=0; ( c1 < cols.length && ftok ); c1++ )
					ftok = null != destMeta.findChildIgnoreCase( 
						   "COLUMN",
						   "Name", cols[ c1 ] );

				//now make sure the PK columns remain
				if ( ftok )
				{
					destMeta.setValue( prop,srcMeta.getValue(c));

					cols = 
					    pkey.getStringArrayValue("_Columns");

					for ( c1=0; (c1<cols.length && ftok); c1++)
					    ftok = null != 
					      destMeta.findChildIgnoreCase(
						 "COLUMN",
						 "Name", cols[ c1 ] );


				}

				// Index cleanup failures are swallowed so a sync never fails because of the full
				// text index.
				if ( ! ftok && null != dbname ) //wrecked Full Text Search index
				try 
				{
					FullTextSearch.createFromMeta( 
							srcMeta,dbname )
						.removeIndexTable();

					FullTextIndexer.tableRemove( 
							srcMeta,dbname );
				}
				catch(Exception ex){} //tough luck !
			}
		}
	}




	/**
	 * Synchronize the Ambry TABLE Meta Data subtree from the 
	 * srcTableMeta AgMetaData with the destTableMeta AgMetaData.
	 * This method is called by syncDBMeta().
	 */
	public static AgMetaData syncTableMeta( 
		String dbname, AgMetaData srcTableMeta, 
			       AgMetaData destTableMeta )
	{
		AgMetaData match,meta,victim;
		String type;

                syncUserProperties( srcTableMeta, destTableMeta );
                syncSystemProperties( dbname, srcTableMeta, destTableMeta );

                //now handle column nodes
		meta = srcTableMeta.getFirstChild();
                // Each source child is detached before matching, so after the loop srcTableMeta
                // has no children left.
                while ( null != meta )
                {
			victim = meta;
			meta  = meta.getNextMetaData();
			victim.remove();
			
			type = victim.getType();
			match =destTableMeta.findChildIgnoreCase(type,"Name",
				victim.getNameProperty() );

			// Key nodes are never added or replaced here; only JoinType is carried to an existing
			// match.
			if ( DBMDUtil.isPrimaryKeyType( type ) ||
			     DBMDUtil.isForeignKeyType( type ) )
			{
				if ( null != match ) 
				    syncJoinTypeProperty( victim, match );

				victim = null;
				continue;
			}

			//look for a matching column
                        if ( null != match )
                        { 
                                syncUserProperties( victim, match );
                                syncSystemProperties( dbname, victim, match );

                                //now copy the children ...
				AgMetaData m = victim.getFirstChild(), v;
				while ( null != m )
				{
				        v = m;
					m = m.getNextMetaData();
					v.remove();
					match.addChild( v );
				}

				continue;
			}

			//no matching column in the destination: drop it
			if ( DBMDUtil.isColumnType( type ) )
			{
				victim = null;
                                continue;
			}

			destTableMeta.appendTail( victim );
                }

		return destTableMeta;
	}


	/**
	 * Removes rel when tabname is null or names neither a TABLE nor a VIEW in dbSchema; returns
	 * true when it did so.
	 */
	static boolean cleanupRelMetaIfRequired( AgMetaData dbSchema, 
						 String tabname,
						 AgMetaData rel  )
	{
		AgMetaData t;

		if ( null == tabname )
		{
			rel.remove();
			return true;
		}

		t = dbSchema.findChildIgnoreCase( "TABLE", "Name", tabname ); 

		if ( null == t )
		{
			t = dbSchema.findChildIgnoreCase( "VIEW", "Name", tabname ); 
			if ( null == t )
			{
				rel.remove();
				return true;
			}
		}

		return false;
	}



	static void syncRelationshipMeta( AgMetaData dbSchema )
	{
		AgMetaData m;
		String tabname,type;

		// Relationships are collected first because removing nodes while walking the sibling chain
		// would break the walk.
		Vector v = new Vector();

		for ( m = dbSchema.getFirstChild(); null != m ;
				m = m.getNextMetaData() )
		{
			type = m.getType();
			if ( "RELATIONSHIP".
						equalsIgnoreCase( type ) )
				v.addElement( m );
		}

		Enumeration e = v.elements();
		while ( e.hasMoreElements() )
		{
			m = (AgMetaData)e.nextElement();

			tabname=m.getStringValue("_Table",null);

			// The referenced table is checked only if the relationship survived the check on its
			// own table, so rel is never removed twice.
			if ( true != 
			     cleanupRelMetaIfRequired(dbSchema,tabname,m) )
			{
			    tabname = m.getStringValue( "_RefTable", null);  
		   
			    cleanupRelMetaIfRequired( dbSchema, tabname, m);  
			}
		}

	}


	/**
	 * Synchronize the Ambry DATABASE Meta Data subtree from the 
	 * srcDBMeta AgMetaData with the destDBMeta AgMetaData.
	 * This method uses syncTableMeta() for its processing.
	 */
	public static AgMetaData syncDBMeta( AgMetaData srcDBMeta,
					     AgMetaData destDBMeta )
	{
		AgMetaData meta,match,victim;
		String type;
		String dbname = srcDBMeta.getNameProperty();
		if ( null != dbname )
		{
			// Only the text after the last colon is used as the database name, e.g. "srv:Sales"
			// gives "Sales".
			int ndx = dbname.lastIndexOf( ':' );
			if ( -1 != ndx )
				dbname = dbname.substring( ndx + 1 );	
		}

                if ( ! DBMDUtil.isDatabaseMeta( srcDBMeta ) ||
		     ! DBMDUtil.isDatabaseMeta( destDBMeta ) )
			return null;

		syncUserProperties( srcDBMeta, destDBMeta );
		syncSystemProperties( dbname, srcDBMeta, destDBMeta );
		meta = srcDBMeta.getFirstChild();
		while ( null != meta )
		{
			victim = meta;
			meta  = meta.getNextMetaData();
			victim.remove();

			type = victim.getType();
			match =destDBMeta.findChildIgnoreCase(type,"Name",
				victim.getNameProperty() );

			if ( DBMDUtil.isForeignKeyType( type ) )
			{
				if ( null != match ) 
				    syncJoinTypeProperty( victim, match );

				victim = null;
				continue;
			}
		
			//look for a matching table
			if ( null == match ||
			     ( ! DBMDUtil.isTableType( type )  &&
			       ! DBMDUtil.isViewType( type ) ) )
			{
				destDBMeta.appendTail( victim );
				continue;
			}
			else 
				syncTableMeta( dbname, victim, match );
		}


		syncRelationshipMeta( destDBMeta );

		return destDBMeta;
	}



	/**
	 * Returns false for a node holding exactly Name plus a State equal to g_Delete, in either
	 * order, or for any node in the subtree that has a system property.
	 */
	public static boolean hasOnlyUserProps( AgMetaData meta )
	{
		String prop;
		AgMetaData m;
		int max = meta.getValueCount();

		if ( 2 == max )
		{
			String s1 = meta.getName( 0 );
			String s2 = meta.getName( 1 );

			if ( "Name".equals( s1 ) && "State".equals( s2 ) && 
			     AgMetaData.g_Delete.equals( 
				(Integer)meta.getValue( 1 ) ) )
					return false;

			if ( "Name".equals( s2 ) && "State".equals( s1 ) && 
			     AgMetaData.g_Delete.equals( 
				(Integer)meta.getValue( 0 ) ) )
					return false;
		}

		for ( int i=0; i < max; i++ )
		{
			prop = meta.getName( i );
			if ( isSystemProperty( prop ) )
				return false;
		}

		if ( ( m = meta.getFirstChild() )!=null )
		{
			do {
				if ( ! hasOnlyUserProps( m ) )
					return false;

			   }
			while ( ( m = m.getNextMetaData() ) != null );
		}

		return true;
	}


	public static AgMetaData appendChildren( AgMetaData srcMeta, 
						 AgMetaData destMeta )
	{
		AgMetaData m = srcMeta.getFirstChild();

		while ( null != m )
		{
			AgMetaData victim = m;
			m = m.getNextMetaData();
			victim.remove();
			destMeta.appendTail( victim );
		}

		return destMeta;
	}

	public static AgMetaData findTableByOwnerAndName ( AgMetaData meta, String tblName, String tableOwner) throws SQLException {
	    return PvDBMeta.findTableByOwnerAndName(meta, tblName, tableOwner);
	}

	/**
	 * Upper case wins when the connection reports both upper and lower case identifiers.
	 */
	public static String adjustNamePattern( AgConnection dbConn, String namePattern) {
	
	    boolean upperCase = dbConn.isIdUpperCase();
	    boolean lowerCase = dbConn.isIdLowerCase();
	    if (!(upperCase || lowerCase))
		return namePattern;
	    if (upperCase)
		return namePattern.toUpperCase();
	    else if (lowerCase)
		return namePattern.toLowerCase();
	    return namePattern;
	}
   
    public static Vector adjustTableNames (AgConnection dbConn, Vector tables) {
	
	boolean upperCase = dbConn.isIdUpperCase();
	boolean lowerCase = dbConn.isIdLowerCase();
	if (!(upperCase || lowerCase))
	    return tables;
	Enumeration tableEnum = tables.elements();
	int index = 0;
	while (tableEnum.hasMoreElements()) {
	    String tableName = (String) tableEnum.nextElement();
	    if (upperCase)
		tableName = tableName.toUpperCase();
	    else if (lowerCase)
		tableName = tableName.toLowerCase();
	    // store the adjusted name back into the vector
	    tables.setElementAt(tableName, index++);
	}
	return tables;
    }

    /**
     * Upper-cases or lower-cases, in place, the names of TABLE nodes, their primary key name and
     * _Columns, and their COLUMN names, following the connection's identifier case.
     */
    public static AgMetaData adjustSystemTables (AgConnection dbConn,
						AgMetaData curSchema) {

	boolean upperCase = false;
	boolean lowerCase = false;

	upperCase = dbConn.isIdUpperCase();
	lowerCase = dbConn.isIdLowerCase();

	if (!(upperCase || lowerCase))
	    return curSchema;

	AgMetaData meta, metaCol, pKey;
	String tableName, columnName, mType;
	Object bKeyCols;
	String [] kColumns;
	for (meta = curSchema.getFirstChild(); null != meta; meta = meta.getNextMetaData()) {
	    if (!("TABLE".equalsIgnoreCase (meta.getType())))
		continue;
	    tableName = meta.getNameProperty();
	    if (upperCase)
		tableName = tableName.toUpperCase();
	    else if (lowerCase)
		tableName = tableName.toLowerCase();
	    meta.setProperty("Name", tableName);
	    
	    pKey = meta.findChild ("PRIMARYKEY", null, null);
	    if (null != pKey) {
		String identifier = pKey.getNameProperty();
		if (null != identifier) {
		if (upperCase)
		    identifier = identifier.toUpperCase();
		else
		    identifier = identifier.toLowerCase();
		pKey.setProperty("Name", identifier);
	    }
	    // _Columns may hold a single String or a String array; any other type is left unchanged.
	    bKeyCols = pKey.getObjectValue("_Columns");
		if (bKeyCols instanceof String) {
		    String bColumn = null;
		    if (upperCase)
			bColumn = ((String) bKeyCols).toUpperCase();
		    else if (lowerCase)
			bColumn = ((String) bKeyCols).toLowerCase();
		    else
			bColumn = (String) bKeyCols;

		    pKey.setProperty("_Columns", bColumn);
		} else if (bKeyCols instanceof String[]) {
		    String[] bColumns = (String[]) bKeyCols;
		    kColumns = new String [bColumns.length];
		    for (int i = 0; i < kColumns.length; i++) {
			if (upperCase)
			    kColumns[i] = bColumns[i].toUpperCase();
			else if (lowerCase)
			    kColumns[i] = bColumns[i].toLowerCase();
			else
			    kColumns[i] = bColumns[i];
		    }
		    pKey.setProperty("_Columns", kColumns);
		}
	    }
	for (metaCol = meta.getFirstChild(); null != metaCol; metaCol = metaCol.getNextMetaData()) {
	    mType = metaCol.getType();
	    if (mType.equalsIgnoreCase("COLUMN")) {
		columnName = metaCol.getNameProperty();
		if (upperCase)
		    columnName = columnName.toUpperCase();
	    else if (lowerCase)
		columnName = columnName.toLowerCase();
	    metaCol.setProperty("Name", columnName);
		}
	}
    }
    return curSchema;
    }

    public static AgMetaData findAutoIncrColumn (AgMetaData tableMeta) {

	AgMetaData meta;
	String mType;
	boolean boolInc;
	int autoInc;
	for (meta = tableMeta.getFirstChild(); null != meta; meta = meta.getNextMetaData()) {
	    mType = meta.getType();
	    if (mType.equalsIgnoreCase("COLUMN")) {
		autoInc = meta.getIntValue ("_AutoInc", -1);
		boolInc = meta.getBooleanValue ("_AutoInc", false);
		// A column counts as auto-increment when _AutoInc is a positive integer or true; the first
		// such column is returned.
		if (((-1 != autoInc) && (0 < autoInc)) || boolInc) 
		    return meta;
	    }
	}
	return null;
    }

	// Command line arguments for main()
	private static boolean g_mergeMeta = true;
	private static boolean g_syncDBMeta = false;
	private static String g_fromFile = null;
	private static String g_toFile = null;
	private static String g_outFile = null;


	private static void usage()
	{
		dp( "" );
		dp( "Usage :" );
		dp( "\t-v             - verbose" );
		dp( "\t-m             - run mergeMeta (Default Action)" );
		dp( "\t-s             - run syncDBMeta" );
		dp( "\t-o <out file>  - send the resulting AgMetaData to this file" );
		dp( "\t-f <from meta> - merge/sync 'from' this AgMetaData (file)");
		dp( "\t-t <to meta>   - merge/sync 'to' this AgMetaData (file)");
		dp( "\t-?             - print this message" );
	}


	static void parseArgs( String args[] )
	{
		// Command-line args
		AgoCmdLine cmdline = AgoCmdLine.getCmdLine( args, "?msv", "fot" );
		if ( cmdline.hasSwitch( 'v' ) )
			{ g_verbose = true; dp( "-v=verbose on" ); }

		if ( cmdline.hasSwitch( 'm' ) )
			{g_mergeMeta = true;dp("-m=run Merge Meta");}

		if ( cmdline.hasSwitch( 's' ) )
			{
				g_syncDBMeta = true;
				// -s overrides -m whichever order they appear in.
				g_mergeMeta = false;
				dp("-s=run Sync DB Meta");
			}

		String str;
		if ( null != ( str = cmdline.getSwitchString( 'f' ) ) )
			{ g_fromFile = str; dp( "-f=" + g_fromFile ); }

		if ( null != ( str = cmdline.getSwitchString( 't' ) ) )
			{ g_toFile = str; dp( "-t=" + g_toFile ); }

		if ( null != ( str = cmdline.getSwitchString( 'o' ) ) )
			{ g_outFile = str; dp( "-s=" + g_outFile ); }

		if ( cmdline.hasSwitch( '?' ) )
		{
			usage(); //and exit ...
			System.exit( 0 );
		}

		if ( null == g_fromFile || null == g_toFile )
		{
			dp("** Must specify source and destination AgMetaData");
			usage();
			System.exit( 1 );
		}
	}


	/**
	 * Main-line test.
	 */
	public static void main( String[] args )
	{
		String str = null;
		// Flags are passed unchanged to MetaDataStreamer.toFile.
		int flags = 65536;
		
		parseArgs( args );

		try
		{
			AgMetaData from = 
				MetaDataParser.fromFileNE( g_fromFile );

			AgMetaData to = 
				MetaDataParser.fromFileNE( g_toFile );


			if ( g_mergeMeta )
			{
				dp("Merging..." );
				mergeMeta( from, to );
				if ( null == g_outFile )
				{
					dp("...results :" );
					to.DEBUGDump();
				}
				else {
			dp("... saving results to : "+g_outFile);
				     MetaDataStreamer.toFile( to,g_outFile, 
					null, flags );
				}
			}

			// Sync always saves to g_outFile, even when -o was not given.
			if ( g_syncDBMeta )
			{
				dp("Syncing..." );
				AgMetaData m = syncDBMeta( from, to );
				dp("... saving results to : "+g_outFile);
				MetaDataStreamer.toFile( m,g_outFile, 
					null, flags );
			}
		}
		catch( Exception x )
		{
			dp("** Unexpected Exception : " +
				x.getClass().getName() + "\n\t"+
				x.getMessage() );
		}
	}
}
