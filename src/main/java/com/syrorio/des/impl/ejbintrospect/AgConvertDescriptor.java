/*
 * Registers the ConvertEJB command: getCommandName supplies its name, createCommandProcessor
 * returns a new PvConvertDescriptor on each call, and main runs one directly through
 * AgoCommandLineProcessor with the command-line arguments.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

public class AgConvertDescriptor extends AgoCommandProcessorFactory
{
   protected static final String CONVERT_EJB = "ConvertEJB";

   public AgConvertDescriptor()
   {
   }

   public String getCommandName()
   {
      return( CONVERT_EJB );
   }

   public AgiProcessor createCommandProcessor()
   {
      return( new PvConvertDescriptor() );
   }

   public static void main( String[] args )
   {
      AgoCommandLineProcessor.main( new PvConvertDescriptor(), args );
   }
}
