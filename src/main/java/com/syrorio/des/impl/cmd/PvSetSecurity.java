/*
 * Applies access-control permissions described in a metadata tree to elements on a server. go
 * requires a server and connects to it. It records the "i" switch as continue-on-error and
 * requires a metadata argument whose root type is SecurityPermissions. setPermissions then walks
 * the root's children and, for each known child type, chooses a target element: the server itself,
 * its DLS, Security or ClusterEnv element, a database, or named items within a database. For each
 * target, permsMetaToHashtable turns the child's Permission entries into a table, and
 * setItemPermissions stores that table on the element. The handleError and handleException
 * overloads all read m_continueOnError: when it is set, problems become warnings and work moves
 * on; otherwise they are thrown and end the command.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.misc.ElementName;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoBadPrincipalException;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmExpressionMgr;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*****************************************************************************
 *   CLASS DECLARATION
 *****************************************************************************/

class PvSetSecurity extends AgoProcessor
{
   //--------------------------------------------------------------------------
   //  D a t a 
   //--------------------------------------------------------------------------


   // Constants for the metadata used by this processor. These are not the
   //  metatypes as defined in the tree, but rather the objects that are
   //  derived from the tree.
   //
   private static final String      METATYPE_SECURITY_PERMISSIONS = "SecurityPermissions";      // equal to SetSecurity tag,
   private static final String       METATYPE_SERVER_ADMINISTRATION = "ServerAdministration";    // equal to ServerAdministration tag, the <Permission> tags go into this metadata
   private static final String       METATYPE_DIRECTORY_LIST_SECURITY = "DirectoryListSecurity";
   private static final String       METATYPE_USER_GROUP_INFO_SECURITY = "UserGroupInfoSecurity";
   private static final String        METATYPE_CLUSTER_SECURITY = "ClusterSecurity";  
   private static final String        METATYPE_DATABASE_PERMISSIONS = "DatabasePermissions";     // equal to DatabasePermissions tags, the <Permission> tags go into this metadata  
   private static final String      METATYPE_ITEM_PERMISSIONS = "ItemPermissions";             // equal to ItemPermissions tags, the <Permission> tags go into this metadata

   /**
    * Permission is the only child type getPermissionsData accepts inside a section. The META_
    * names are the property keys read from a section node or from a Permission entry.
    */
   private static final String       METATYPE_PERMISSION = "Permission";                 // Permission metadata,
   private static final String        META_ITEMS             = "Items";
   private static final String        META_APPLY_TO_DESCENDANTS = "ApplyToDescendants";
   private static final String       META_REQUIRE_LOGIN     = "RequireLogin";
   private static final String       META_PERMISSION_TYPE         ="Type";
   private static final String       META_PERMISSION_EXPRESSION   ="Expression";
   private static final String       META_PERMISSION_USERS        ="Users";
   private static final String       META_PERMISSION_GROUPS       ="Groups";


   private AgoRsrcMgr           m_ic = Resources.getIC();
   /**
    * Set from the "i" switch in go before setPermissions runs; every error handler below branches
    * on it.
    */
   private boolean             m_continueOnError;


   //--------------------------------------------------------------------------
   //  M e t h o d s   I m p l e m e n t i n g   A b s t r a c t s 
   //--------------------------------------------------------------------------

   @Override 
   public AgoArgument[] getArguments()
   {
     // go reads the server from position 0, the database from position 1 and the metadata from
     // "f", and "i" is tested as a switch.
     AgoArgument[] args = 
     {
       new AgoArgument(0, AgoArgument.TYPE_SERVER),
       new AgoArgument(1, AgoArgument.TYPE_STRING),
       new AgoArgument("f", AgoArgument.TYPE_METADATA),
       new AgoArgument ("i"),
       new AgoArgument("?")
     };
     return args;
   }

   /***************************************************************************
    *
    * PvSetSecurity::PvSetSecurity
    *
    **************************************************************************/

   public PvSetSecurity()
   {
   }

   /***************************************************************************
    *
    * PvSetSecurity::go
    *
    * NOTE: This method NEVER closes System.in or closes/resets System.out !!
    *
    **************************************************************************/

   @Override 
   public int go(AgoArgument []args)
                 throws Exception
   {
      //  Declarations.
      //
      String        server;
      String        database;
      AgMetaData    meta;
      String        metaType;
      URL           serverURL;


      // Get the command line args and verify that
      // the required arguments are present.
      // 
      super.setArguments(args);
      server = (String)getArgumentData(0);
      if (server == null)
      {
        throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER));
      }
      // The database may be null; only DatabasePermissions sections require it, while
      // ItemPermissions passes it into ElementName as it is.
      database = (String)getArgumentData(1);

      // Connect to the server
      //
      serverURL = new URL (server);
      AgRuntime.connect(serverURL);

      // This is set before the metadata checks, so that every handleError call made from
      // setPermissions onward sees the final value.
      m_continueOnError = hasSwitch ("i");

      meta = (AgMetaData) getArgumentData ("f");
      if (meta == null)
      {
         throw new AgoUsageException(m_ic.getString(Resources.ERR_SET_SECURITY_NO_INPUT_FILE));
      }
      
      metaType = meta.getType ();

      // Only the root node's type is checked here; its children carry the actual permission
      // sections, and their types are checked one by one in setPermissions.
      if (!METATYPE_SECURITY_PERMISSIONS.equals (metaType))
      {
         throw new AgoUsageException (m_ic.getString (Resources.ERR_SET_SECURITY_NO_PERMS_NODE));
      }

      // Let's try to call setPermissions to set the permissions to the
      //  metadata passed in.
      
      setPermissions (server, database, meta);

      return (0);
   }

   @Override 
   public void printUsage (PrintStream out)
   {
      out.println (m_ic.buildMessage (Resources.SET_SECURITY_USAGE, "SetSecurity", null));
   }

   @Override 
   public String getCommandDescription ()
   {
      return (m_ic.getString (Resources.SET_SECURITY_DESCRIPTION));
   }

   /**
    * Each child section is processed inside its own try block. An exception from one section goes
    * to handleException, and under "i" the loop then goes on to the next sibling instead of
    * stopping.
    */
   private void setPermissions (String server, String database, AgMetaData permsMeta)
                               throws Exception
   {
      AgMetaData           child = null;
      String                metaType;

      boolean               bApplyToDesc      = false;
      boolean               bRequireLogin     = false;
      boolean              bUsingApplyToDesc = false;
      boolean               bUsingRequireLogin= false;

      ElementName           elementName       = null;

      // The admin server is looked up once and reused by permsMetaToHashtable for every section,
      // to parse user and group names.
      AgiAdmServer          admServer = AgAdmin.getServer(server);

      // Traverse all the metadata one layer at the time
      //
      for (child = permsMeta.getFirstChild(); child != null; child = child.getNextMetaData() )
      {
         try
         {
            metaType = child.getType ();
            Hashtable permsTable = null;

            if (METATYPE_SERVER_ADMINISTRATION.equals(metaType))
            {
                m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_SERVER_ADM_SECURITY, server, null ));
                elementName = new ElementName (server, null, null);
                // permsMetaToHashtable returns null when the section was skipped under "i" for
                // having no Permission entries and no RequireLogin; that null is passed on to
                // setItemPermissions as it is.
                permsTable = permsMetaToHashtable (admServer, child);
                setItemPermissions (elementName, permsTable);
                m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
            }
            else if (METATYPE_DIRECTORY_LIST_SECURITY.equals(metaType))
            {
               m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_DLS, server, null ));
               // The directory list, user/group info and cluster sections each address a two-part
               // ElementName: the server plus the fixed name "DLS", "Security" or "ClusterEnv".
               elementName = new ElementName (server, "DLS");
               permsTable = permsMetaToHashtable (admServer, child);
               setItemPermissions (elementName, permsTable);
               m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
            }
            else if (METATYPE_USER_GROUP_INFO_SECURITY.equals(metaType))
            {
               m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_USER_GROUP_INFO_SECURITY, server, null ));
               elementName = new ElementName (server, "Security");
               permsTable = permsMetaToHashtable (admServer, child);
               setItemPermissions (elementName, permsTable);
               m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
            }
            else if (METATYPE_DATABASE_PERMISSIONS.equals(metaType))
            {
               // Without a database argument the section is skipped with a warning under "i".
               // Otherwise handleError throws AgoUsageException, which the outer catch sends
               // through handleException, and that rethrows it.
               if (StringMisc.isEmpty (database))
               {
                  handleError(m_ic.getString(Resources.STR_NO_DB_NAME_IGNORING), m_ic.getString(Resources.STR_NO_DB_NAME), true);
               }
               else 
               {
                      m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_DB_PERMS, database, null ));
                      elementName = new ElementName (server, database, null);
                      permsTable = permsMetaToHashtable (admServer, child);
                      setItemPermissions (elementName, permsTable);
                      m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
               }
            }
            else if (METATYPE_ITEM_PERMISSIONS.equals(metaType))
            {
               // An ItemPermissions section names its targets in an Items string array; each name
               // becomes the third part of an ElementName under the given database.
               String[] items = child.getStringArrayValue(META_ITEMS);
               if (items == null || items.length == 0)
               {
                  handleError(m_ic.getString(Resources.STR_NO_ITEMS_IGNORING), m_ic.getString(Resources.STR_NO_ITEMS), true);
               }
               else 
               {
                  // PermissionsTable is same for all items, create it only once.
                  //
                  permsTable = permsMetaToHashtable (admServer, child);
                  // One table serves every item. For example, Items of three names yields three
                  // ElementNames (server, database, name) that all receive the same table. A
                  // failure on one item is handled per item, so the remaining items are still
                  // attempted.
                  for (int i = 0; i < items.length; i++)
                  {
                     m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_ITEM_PERMS, items[i], null ));
                     try
                     {
                       elementName = new ElementName (server, database, items[i]);
                       setItemPermissions (elementName, permsTable);
                     }
                     catch (Exception ex)
                     {
                       // must use handleException here instead of handleError !!!
                       //
                       handleException(ex);
                       // Skips the "done" message for the item that failed.
                       continue;
                     }
                      m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
                   }
               } 
             } 
             else if (METATYPE_CLUSTER_SECURITY.equals(metaType))
            {
               m_display.displayMessage(m_ic.buildMessage(Resources.STR_SETTING_CLUSTER_SECURITY, server, null ));
               elementName = new ElementName (server, "ClusterEnv");
               permsTable = permsMetaToHashtable (admServer, child);
               setItemPermissions (elementName, permsTable);
               m_display.displayMessage(m_ic.getString(Resources.STR_DONE));
            }
            else
            {
               // An unrecognised section type is reported by name and skipped under "i"; without
               // "i" it ends the command as a usage error.
               handleError(
                     m_ic.buildMessage (Resources.ERR_SET_SECURITY_PERMS_NODE_TYPE_IGNORING, metaType, null ),
                     m_ic.buildMessage (Resources.ERR_SET_SECURITY_PERMS_NODE_TYPE, metaType, null ),
                     true
               );
            } // end if..else
         } //end try
         catch (Exception ex)
         {
            // An AgoUnrecoverableSystemException is rethrown unless its parent is an HTTP 404
            // status. All other exceptions, and 404 cases, become warnings under "i" and are
            // rethrown without it.
            handleException(ex);
         }
      }
                  
   }

   /**
    * Collects the direct Permission children in document order. Any other child is reported and
    * left out under "i", or aborts with AgoUsageException without it. The result is an empty
    * Vector when no child matches.
    */
   private Vector getPermissionsData (AgMetaData meta)
                               throws AgoException
   {
      String                metaType;
      Vector                permsData = new Vector();
      AgMetaData            child = null;

      // Traverse all the metadata one layer at the time
      //
      for (child = meta.getFirstChild(); child != null; child = child.getNextMetaData() )
      {
         metaType = child.getType ();

         if (METATYPE_PERMISSION.equals(metaType))
         {
            permsData.addElement (child);
         }
         else
         {
            handleError(
                   m_ic.buildMessage (Resources.ERR_SET_SECURITY_PERMS_TYPE_IGNORING, metaType, null ),
                   m_ic.buildMessage (Resources.ERR_SET_SECURITY_PERMS_TYPE, metaType, null ),
                   true 
            );
         }
      }

      return permsData;
   }

   /**
    * Both calls act on the element resolved from elementName. Any exception propagates to the
    * caller's try block in setPermissions.
    */
   private void setItemPermissions (ElementName elementName, Hashtable permsTable)
        throws AgoUnrecoverableSystemException, AgoSecurityException
   {
      AgiAdmElement element = elementName.getAdmElement ();
      element.setPermissions (permsTable);
      element.saveChanges (); 
   }

   /**
    * Turns a rejected permission string into null rather than an exception; permsMetaToHashtable
    * reports null as an unknown type.
    */
   private AgoPermission permTypeToAgoPermission (String permType)
   {
      AgoPermission           type = null;

      try
      {
         type = AgoPermission.parsePermission(permType);
      }
      catch (IllegalArgumentException ex)
      {
         // type stays null !!
         //
      }
      return type;
   }

   /**
    * Builds the table stored on one element. It may hold the String keys "ApplyToDesc" and
    * "RequireLogin" with Boolean values, plus one entry for each accepted Permission, keyed by its
    * AgoPermission with an expression string as the value. Entries that fail a check are reported
    * and left out.
    */
   private Hashtable permsMetaToHashtable (AgiAdmServer admServer, AgMetaData permsMeta)
                      throws Exception
   {
      AgMetaData              meta;
      AgoPermission           type;
      String                   permsType;
      String                   expression;

      boolean                 bUsingApplyToDesc = false;
      boolean                 bUsingRequireLogin= false;
      boolean                 bApplyToDesc      = false;
      boolean                 bRequireLogin     = false;

   String[]              users, groups;
   Hashtable              permsTable = null;
   Boolean                 applyToDesc = null;
   Boolean                requireLogin = null;
   Enumeration              eUsers, eGroups;
   Vector                permissions = null;

      AgiAdmExpressionMgr exprMgr = AgAdmin.getExpressionMgrObject();

      // Both section flags are optional Boolean properties. The bUsing flags record whether each
      // one was present, so only flags actually given are put into the table.
      applyToDesc = (Boolean) permsMeta.getProperty (META_APPLY_TO_DESCENDANTS);
      if (applyToDesc != null)
      {
         bUsingApplyToDesc = true;
         bApplyToDesc = applyToDesc.booleanValue();
      }
      requireLogin = (Boolean) permsMeta.getProperty (META_REQUIRE_LOGIN);
      if (requireLogin != null)
      {
         bUsingRequireLogin = true;
         bRequireLogin = requireLogin.booleanValue();
      }

      permissions = getPermissionsData (permsMeta);
      // A section is accepted if it has at least one Permission entry or a RequireLogin value, so
      // RequireLogin alone gives a table holding only "RequireLogin". ApplyToDescendants alone
      // does not count, and such a section yields null when it is skipped.
      if (permissions.isEmpty() && !bUsingRequireLogin)
      {
         handleError(
               m_ic.getString(Resources.ERR_SET_SECURITY_NO_PERMS_IGNORING),
               m_ic.getString(Resources.ERR_SET_SECURITY_NO_PERMS),
               true
         );
      }
      else
      {
         // It's okay to continue !!
         // 
         permsTable = new Hashtable ();

         if (bUsingApplyToDesc)
         {
            // The table keys "ApplyToDesc" and "RequireLogin" differ from the metadata property
            // names they come from.
            permsTable.put ("ApplyToDesc", new Boolean (bApplyToDesc));
         }
         if (bUsingRequireLogin)
         {
            permsTable.put ("RequireLogin", new Boolean (bRequireLogin));
         }
   
         for (int i = 0; i < permissions.size(); i++)
         {
            type = null;
            meta = (AgMetaData) permissions.elementAt(i);
            permsType = (String) meta.getProperty(META_PERMISSION_TYPE);
   
            // A Permission entry with no Type is reported, with the type shown as null, and
            // produces no table entry.
            if (permsType == null)
            {
               handleError(
                      m_ic.buildMessage(Resources.ERR_SET_SECURITY_PERMS_TYPE_IGNORING, permsType, null),
                      m_ic.buildMessage(Resources.ERR_SET_SECURITY_PERMS_TYPE, permsType, null),
                      true
               );
            }
            else
            {
               type = permTypeToAgoPermission(permsType);
               if (type == null)
               {
                  handleError(
                      m_ic.buildMessage(Resources.ERR_SET_SECURITY_PERMS_TYPE_IGNORING, permsType, null),
                      m_ic.buildMessage(Resources.ERR_SET_SECURITY_PERMS_TYPE, permsType, null),
                      true
                  );
               }
               else
               {
                  // Each entry must give exactly one of an Expression or a Users/Groups list.
                  // Neither gives the FORMAT error, and an Expression together with either list
                  // gives FORMAT2.
                  expression = (String) meta.getProperty(META_PERMISSION_EXPRESSION);
                  users      = meta.getStringArrayValue (META_PERMISSION_USERS);
                  groups     = meta.getStringArrayValue (META_PERMISSION_GROUPS);
                
                  // Now we've got the user data and Expression all set. Parse it.
                  //
                  if (expression == null && users == null && groups == null)
                  {
                     handleError (
                             m_ic.getString(Resources.ERR_SET_SECURITY_PERMS_FORMAT),
                             true
                     );
                  }
                  else if (expression != null && (users != null || groups != null))
                  {
                     handleError (
                             m_ic.getString(Resources.ERR_SET_SECURITY_PERMS_FORMAT2),
                             true
                     );   
                  }
                  else if (expression != null)
                  {
                     // An empty Expression is rejected, not stored.
                     if ("".equals(expression))
                     {
                        handleError (m_ic.getString(Resources.ERR_SET_SECURITY_EMPTY_EXPRESSION), true);
                     }
                     else 
                     {
                        // "true" in any case, e.g. "TRUE", is stored as an empty expression
                        // string; any other text is stored as written.
                        if ("true".equalsIgnoreCase(expression))
                           expression = "";
                        // put overwrites, so a later entry with the same permission type replaces
                        // an earlier one.
                        permsTable.put (type, expression);
                     }
                  }
                  else
                  {
                     // A missing list is passed as null to getExpressionFromUsersAndGroups, so a
                     // Users-only entry sends a null group enumeration.
                     eUsers = (users == null ? null : stringListToEnum (admServer, users, true));
                     eGroups= (groups== null ? null : stringListToEnum (admServer, groups, false));
                     try
                     {
                        expression = exprMgr.getExpressionFromUsersAndGroups(eUsers, eGroups);
                     }
                     catch (AgoUnrecoverableSystemException ex)
                     {
                        // Unrecoverable errors always propagate. Any other failure goes to
                        // handleError, which under "i" warns, after which continue drops this
                        // entry; without "i" it rethrows.
                        throw ex;
                     }
                     catch (Exception ex)
                     {
                        handleError(ex);
                        continue;
                     }
                     permsTable.put (type, expression);
                  }
               } // type not null.
            }  // else, permsType is not null
         }  // end for
      } // else, if permissions vector is not empty 
   
      return permsTable;
   }

   /**
    * Parses each name as a user or a group according to the users flag. A name that fails with
    * AgoBadPrincipalException is warned about and omitted under "i", or rethrown without it. So
    * under "i" the result can be shorter than the input, or empty.
    */
   private Enumeration stringListToEnum (AgiAdmServer server, String[] principals, boolean users) 
                throws Exception
   {
      Vector     vPrincipals = new Vector ();
      Principal  pr;

      for (int i = 0; i < principals.length; i++)
      {
            try
         {
            pr = (users ? server.parseUser (principals[i]) : server.parseGroup (principals[i]));
         }
            catch (AgoBadPrincipalException ex)
         {
            handleError(ex);
               continue;
         }
            vPrincipals.addElement (pr);
      }

      return vPrincipals.elements ();
   }

   /**
    * The warning text is shown under "i"; otherwise the error text is thrown, as AgoUsageException
    * when bUserError is set and as AgoException when it is not.
    */
   private void handleError (String warning, String error, boolean bUserError)
                   throws AgoException
   {
      if (m_continueOnError)
      {
         m_display.displayWarning (warning);
      }
      else
      {
         if (bUserError)
            throw new AgoUsageException (error);
         else
            throw new AgoException (error);
      }
   }

   /**
    * Uses the same text for the warning and the error.
    */
   private void handleError (String errMsg, boolean bUserError)
                  throws AgoException
   {
      handleError (errMsg, errMsg, bUserError);
   }

   /**
    * Under "i", a parent exception's non-empty message is appended on a new line, so "A" with
    * parent "B" is shown as "A\nB". Without "i", the original exception is rethrown unchanged.
    */
   private void handleError (Exception ex)
                  throws Exception
   {
      if (m_continueOnError)
      {
         String      message = ex.getMessage();
         Throwable   parent;
         String      parentMessage;

         if (ex instanceof AgoException)
         {
            parent = ((AgoException) ex).getExceptionParent();
            if (parent != null)
            {
               parentMessage = parent.getMessage();
               if (!StringMisc.isEmpty (parentMessage))
                  message += "\n" + parentMessage;
            }
         }
         handleError (message, false);
      }
      else
      {
         throw ex;
      }
   }

   /**
    * Only an unrecoverable error caused by an HTTP 404 Not Found status is downgraded to the
    * continue-on-error path; any other unrecoverable error is always rethrown.
    */
   private void handleException (Exception ex)
                  throws Exception
   {
      if (ex instanceof AgoUnrecoverableSystemException)
      {
         Throwable parent = ((AgoUnrecoverableSystemException)ex).getExceptionParent();
         if (parent instanceof AgoHTTPStatusException &&
             ((AgoHTTPStatusException)parent).getStatus() == 404)
         {
            handleError(ex);
         }
         else
            throw ex;
      }
      else
         handleError(ex);
   }
}
