package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * An AmbryTableException is an AmbryException that should be thrown in all cases
 * where we want to specify a detailed message about what went wrong with a table.
 *
 * @see AmbryException
 */

public class
AmbryTableException
extends AmbryException
   {
   /**
    * Creates a new <B>AmbryTableException</B> object with no detailed message.
    */
   public
   AmbryTableException()
      {
      }

   /**
    * Creates a new <B>AmbryTableException</B> object with the specified detailed message.
    *
    * @param message The message.
    */
   public
   AmbryTableException(String message)
      {
      super(null,message);
      }

   /**
    * Creates a new <B>AmbryTableException</B> object with the specified detailed message.
    *
    * @param original The original exception.
    * @param message The message.
    */
   public
   AmbryTableException(Throwable original, String message)
      {
      super(original,message);
      }

   /**
    * Creates a new <B>AmbryTableException</B> object with the specified detailed message.
    *
    * @param rsrcMgr The locale-specific resource manager.
    * @param msgid The message identification number.
    */
   public
   AmbryTableException(AgoRsrcMgr rsrcMgr, int msgid)
      {
      // Passes null for the cause and for both message arguments.
      this(null,rsrcMgr,msgid,null,null);
      }

   /**
    * Creates a new <B>AmbryTableException</B> object with the specified detailed message.
    *
    * @param original The original exception or null if none.
    * @param rsrcMgr The locale-specific resource manager.
    * @param msgid The message identification number.
    * @param arg1 Argument(s) to be substituted in the error string.
    * @param arg2 Argument(s) to be substituted in the error string
    */
   public
   AmbryTableException(Throwable original, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
      {
      // arg1 and arg2 are substituted into the message found by msgid; AmbryTable passes the table
      // name as arg1 and null as arg2.
      super(original,rsrcMgr,msgid,arg1,arg2);
      }
   }
