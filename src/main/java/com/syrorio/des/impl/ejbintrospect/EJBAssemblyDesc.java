package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class represents an assembly-descriptor element.
 * It is also the parent tag for security-role, method-permission
 * and container-transaction tags.
 */
public class EJBAssemblyDesc
   extends EJBBase
   implements Cloneable
{
   /**
    * Class objects for the three child lists, loaded once on first use and then reused for
    * getChild lookups.
    */
   static Class methodPermissionsClass;
   static Class rolesClass;
   static Class transactionsClass;

   /**
    * Constructor
    *
    * @param cache map of Java classes or interfaces
    * @param assemblyElem the assembly-descriptor element from which to construct object
    */
   public EJBAssemblyDesc( EJBClassCache cache, Element assemblyElem )
   {
      super( cache, assemblyElem );
      // The three lists are always created, so the getters below find a child unless getChild
      // misses the class.
      addChild( new EJBRoles( cache, assemblyElem ) );
      addChild( new EJBMethodPermissions( cache, assemblyElem ) );
      addChild( new EJBTransactions( cache, assemblyElem ) );
   }

   /**
    * Get method-permission tags
    */
   public EJBMethodPermissions getMethodPermissionList()
   {
      // The class is loaded and cached lazily; a missing class surfaces as NoClassDefFoundError
      // from loadClass.
      return( (EJBMethodPermissions)this.getChild( methodPermissionsClass == null ? (methodPermissionsClass = loadClass( "com.syrorio.des.impl.ejbintrospect.EJBMethodPermissions" )) : methodPermissionsClass ) );
   }

   /**
    * Get security-role tags
    */
   public EJBRoles getRoleList()
   {
      return( (EJBRoles)this.getChild( rolesClass == null ? (rolesClass = loadClass( "com.syrorio.des.impl.ejbintrospect.EJBRoles" )) : rolesClass ) );
   }

   /**
    * Get container-transaction tags
    */
   public EJBTransactions getTransactionList()
   {
      return( (EJBTransactions)this.getChild( transactionsClass == null ? (transactionsClass = loadClass( "com.syrorio.des.impl.ejbintrospect.EJBTransactions" )) : transactionsClass ) );
   }

   /**
    * Add a child for the given tag name to the matching list.
    */
   public EJBBase addChild( String childTag )
   {
      // Stays null for an unknown tag, which is logged and returned as null; a null childTag
      // throws NullPointerException.
      EJBBase child = null;
      if( childTag.equals( "security-role" ) )
         return( getRoleList().addChild( childTag ) );
      else if( childTag.equals( "method-permission" ) )
         return( getMethodPermissionList().addChild( childTag ) );
      else if( childTag.equals( "container-transaction" ) )
         return( getTransactionList().addChild( childTag ) );
      else
         System.out.println( "EJBAssemblyDesc:addChild inappropriate child tag name \'"+childTag+"\'" );
      return( child );
   }

   /**
    * Merge the roles, method permissions and transactions of another descriptor into this one.
    */
   void merge( EJBAssemblyDesc desc, Vector errors )
   {
      // Each list is merged only when the other descriptor has it; conflicts are collected in
      // errors rather than thrown.
      EJBRoles theirRoles = desc.getRoleList();
      if( theirRoles != null )
      {
         EJBRoles roles = getRoleList();
         roles.merge( theirRoles, errors );
      }
      EJBMethodPermissions theirMethodPerms = desc.getMethodPermissionList();
      if( theirMethodPerms != null )
      {
         EJBMethodPermissions methodPerms = getMethodPermissionList();
         methodPerms.merge( theirMethodPerms, errors );
      }
      EJBTransactions theirTrans = desc.getTransactionList();
      if( theirTrans != null )
      {
         EJBTransactions trans = getTransactionList();
         trans.merge( theirTrans, errors );
      }
   }

   /**
    * Utility method to print structure to console.
    * @param indent indent level
    */
   public void print( int indent )
   {
      System.out.println( Misc.getIndent( indent )+"assembly-descriptor:" );
      // Each getter is called twice here, once for the null check and once to print.
      if( getRoleList() != null )
         getRoleList().print( indent+1 );
      else
         System.out.println( Misc.getIndent( indent+1 )+"No roles found." );
      if( getMethodPermissionList() != null )
         getMethodPermissionList().print( indent+1 );
      else
         System.out.println( Misc.getIndent( indent+1 )+"No method permissions found." );
      if( getTransactionList() != null )
         getTransactionList().print( indent+1 );
      else
         System.out.println( Misc.getIndent( indent+1 )+"No container transactions found." );
   }

   /**
    * Static LoadClass method.
    */
   static Class loadClass( String className )
   {
      // Turns the checked ClassNotFoundException into an Error so callers need no throws clause.
      try
      {
         return( Class.forName( className ) );
      }
      catch( ClassNotFoundException e )
      {
         throw( new NoClassDefFoundError( e.getMessage() ) );
      }
   }
}
