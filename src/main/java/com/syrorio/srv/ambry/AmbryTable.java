package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.fulltextsearch.FullTextSearchException;
import com.syrorio.srv.sql.AgConnection;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Static helpers that create, alter and drop a table together with its full text index and
 * versioning table.
 */
class AmbryTable
   {
   /**
    * Create the table represented by <B>tableSchema</B>. If a Full Text Search
    * index or versioning table must be created and that fails, the new table
    * is dropped again. To be consistent from the end-user's point of view, we
    * want to either create the required entities or to create none of them.
    * Returns the new tracking table if versioning is on, otherwise it returns null.
    *
    * @param dbConn Database connection.
    * @param tableSchema Table Metadata.
    * @param createTable Not used.
    * @param dbSchema Optional database schema name.
    * @return The new tracking table if versioning is on, otherwise null.
    * @exception AmbryTableException An error has occured while updating the database.
    */
   public static AgMetaData create(AgConnection dbConn,
                                   AgMetaData tableSchema,
                                   boolean createTable,
                                   AgMetaData dbSchema)
   throws AmbryTableException
      {
      String tableName = tableSchema.getNameProperty();
      dbConn.getDBEnv().getDBName();
      AgMetaData vTableSchema = null;
      // ftColsAdded records that the full text index was created, so a rollback also drops it.
      boolean ftColsAdded = false, dropTable = true;

      // If the base name table cannot be created, fail.
      try
         {
         // If the base table cannot be created, nothing exists yet, so there is nothing to drop.
         AgTable.create(dbConn,tableSchema,dbSchema);
         }
      catch (AmbryTableException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableCreateEx,tableName,null);
         }

      try
         {
         AgFTIndex.create(dbConn,tableSchema);
         ftColsAdded = true;
         if (AgVersionTable.versioningOn(tableSchema))
            {
            // Versioning mode 2 is not supported for tables with auto-increment columns
            if (AgVersionTable.getVersionInfo(tableSchema) == 2)
               {
               AgMetaData autoCol = MDUtil.findAutoIncrColumn(tableSchema);
               if (null != autoCol)
                  throw new AmbryTableException(null,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterManualVersionEx,
                                                                     tableSchema.getNameProperty(),null);
               }
            vTableSchema = AgVersionTable.create(dbConn,tableSchema,dbSchema);
            }
         // This is cleared only after the index and the versioning table are both created; any
         // exception before here leaves it true, so finally drops the base table.
         dropTable = false;
         }
      catch (SQLException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableFTIndexEx,tableName,null);
         }
      catch (FullTextSearchException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableFTIndexEx,tableName,null);
         }
      catch (AmbryTableException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableVersionEx,tableName,null);
         }
      finally
         {
         // The finally block runs even while an exception is propagating; failures from the drop
         // are swallowed so the original error is what the caller sees.
         if (dropTable)
            {
            try
               {
               // Drop the table created above so nothing is left behind.
               PvDatabase.dropTable(dbConn,tableName,tableSchema);
               }
            catch (SQLException suppress) { }
            if (ftColsAdded && AgFTIndex.ftIdxOn(tableSchema,false))
               {
               try
                  {
                  AgFTIndex.drop(dbConn,tableSchema);
                  }
               catch (SQLException suppress) { }
               catch (FullTextSearchException suppress) { }
               }
            }
         }

      return vTableSchema;
      }

   /**
    * Alter the table metadata, its Full Text Search index and its versioning table.
    *
    * @param dbConn Database connection.
    * @param curSchema Current table Metadata.
    * @param modSchema New table Metadata.
    * @param curVSchema Current versioning table Metadata.
    * @param xMsgs Warning messages.
    * @param dbSchema Optional database schema name.
    * @exception AmbryTableException Error occurred during an internal processing step.
    */
   public static void alter(AgConnection dbConn,
                            AgMetaData curSchema,
                            AgMetaData modSchema,
                            AgMetaData curVSchema,
                            Vector xMsgs,
                            AgMetaData dbSchema)
   throws AmbryTableException
      {
      String bTableName = curSchema.getNameProperty();
      String vTableName = curSchema.getStringValue("^VersionedName",null);
      int ftAction = 0;

      // If the table is read only, don't allow processing.
      Boolean readOnly = (Boolean)curSchema.getObjectValue("ReadOnly");
      // A missing ReadOnly property counts as writable.
      if ((null != readOnly) && readOnly.booleanValue())
         {
         throw new AmbryTableException(null,AmbryRsrc.getIC(),
                                       AmbryRsrc.AmbryTableAlterReadonly,bTableName,null);
         }

      // If the table is a version archive table, don't allow processing.
      String vBaseName = curSchema.getStringValue("^VersionBaseName");
      // A table with a non-empty version base name is itself a version archive table and cannot be
      // altered.
      if ((null != vBaseName) && !"".equals(vBaseName))
         {
         throw new AmbryTableException(null,AmbryRsrc.getIC(),
                                       AmbryRsrc.AmbryTableAlterVersion,bTableName,null);
         }

      // Remove versioning before adding any new columns.
      if (AgVersionTable.dropVersioning(curSchema,modSchema))
         {
         try
            {
            // Drop the versioning table and remove the versioning properties.
            PvDatabase.dropTable(dbConn,vTableName,null);
            curSchema.deleteProperty("^Versioned");
            curSchema.deleteProperty("^VersionedName");
            }
         catch (SQLException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterDropVerEx,bTableName,null);
            }
         }

      // Check new or changed versioning settings before applying them.
      if (AgVersionTable.alterVersioning(curSchema,modSchema) || AgVersionTable.addVersioning(curSchema,modSchema))
         {
         // Versioning mode 2 is not supported for tables with auto-increment columns
         if (AgVersionTable.getVersionInfo(modSchema) == 2)
            {
            // Both schemas are checked, so an auto-increment column that already exists or is
            // being added blocks mode 2.
            AgMetaData autoCol = MDUtil.findAutoIncrColumn(curSchema);
            if (null == autoCol)
               autoCol = MDUtil.findAutoIncrColumn(modSchema);
            if (null != autoCol)
               {
               throw new AmbryTableException(null,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterManualVersionEx,
                                                                  curSchema.getNameProperty(),null);
               }
            }
         if (AgVersionTable.alterVersioning(curSchema,modSchema))
            curSchema.setValue("^Versioned",AgVersionTable.getVersionInfo(modSchema));
         }

      // Drop/Create the index (or recreate it) if the subset of columns has changed.
      try
         {
         // The result of this is remembered; nonzero means the index has to be created again after
         // the base table changes.
         ftAction = AgFTIndex.alter(dbConn,curSchema,modSchema);
         // No index on the table any more. Clean up the Metadata.
         if (AgFTIndex.dropIndices(curSchema,modSchema))
            curSchema.deleteProperty("!TxtSrchCols");
         }
      catch (SQLException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterFulltext,bTableName,null);
         }
      catch (FullTextSearchException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterFulltext,bTableName,null);
         }

      // Update the versioning table if versioning is on.
      if (AgVersionTable.versioningOn(curSchema) && (null != curVSchema))
         {
         try
            {
            AgVersionTable.alter(dbConn,curSchema,modSchema,curVSchema,xMsgs,dbSchema);
            }
         catch (AmbryTableException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterVersionEx,vTableName,null);
            }
         }

      try
         {
         // The base table is altered only after the index and versioning steps; an earlier failure
         // leaves the base table unchanged.
         AgTable.alter(dbConn,curSchema,modSchema,xMsgs,dbSchema);
         }
      catch (AmbryTableException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterEx,bTableName,null);
         }

      // The index is rebuilt only after the base table has its final columns.
      if (0 != ftAction)
         {
         try
            {
            // Create the full text search index if needed.
            AgFTIndex.create(dbConn,curSchema);
            }
         catch (SQLException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterCreateFulltext,bTableName,null);
            }
         catch (FullTextSearchException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableAlterCreateFulltext,bTableName,null);
            }
         }

      return;
      }

   public static void drop(AgConnection dbConn,
                           AgMetaData tableSchema,
                           boolean forceDrop,
                           boolean dropVersion)
   throws AmbryTableException
      {
      // Uses the unnormalized name, unlike create and alter, which use getNameProperty.
      String tableName = tableSchema.getUnnormalizedNameProperty();

      // forceDrop skips both the read-only check and the version-archive check.
      if (!forceDrop)
         {
         Boolean readOnly = (Boolean)tableSchema.getObjectValue("ReadOnly");
         if ((null != readOnly) && readOnly.booleanValue())
            {
            throw new AmbryTableException(null,AmbryRsrc.getIC(),
                                          AmbryRsrc.AmbryTableDropReadonly,tableName,null);
            }

         // dropVersion allows an archive table to be dropped, and also drops the versioning table
         // named below.
         if (!dropVersion)
            {
            String vBaseName = tableSchema.getStringValue("^VersionBaseName");
            if ((null != vBaseName) && !"".equals(vBaseName))
               {
               throw new AmbryTableException(null,AmbryRsrc.getIC(),
                                             AmbryRsrc.AmbryTableDropVersion,tableName,null);
               }
            }
         }

      try
         {
         // The base table is dropped first; if that fails, the index and versioning table are left
         // in place.
         PvDatabase.dropTable(dbConn,tableName,tableSchema);
         }
      catch (SQLException x)
         {
         throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableDropEx,tableName,null);
         }

      if (AgFTIndex.ftIdxOn(tableSchema,false))
         {
         try
            {
            // Only drop full text search index if it exists
            AgFTIndex.drop(dbConn,tableSchema);
            }
         catch (SQLException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableDropFTEx,tableName,null);
            }
         catch (FullTextSearchException x)
            {
            throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableDropFTEx,tableName,null);
            }
         }

      if (dropVersion)
         {
         String vTableName = tableSchema.getStringValue("^VersionedName",null);
         // With no version table name, nothing more is done.
         if (null != vTableName)
            {
            try
               {
               PvDatabase.dropTable(dbConn,vTableName,null);
               }
            catch (SQLException x)
               {
               throw new AmbryTableException(x,AmbryRsrc.getIC(),AmbryRsrc.AmbryTableDropVerEx,tableName,null);
               }
            }
         }
      return;
      }
   }
