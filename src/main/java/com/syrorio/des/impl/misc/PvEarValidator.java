/*
 * Command-line processor that validates one EAR archive. go first checks for help switches, stores
 * the arguments with setArguments before reading any of them, requires an existing file, and reads
 * four optional report limits. It then rejects files whose extension is not "ear", runs
 * EARValidator, and prints a summary line for each error returned.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.jarvalidator.EARValidator;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.ErrorDesc;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Command that validates an EAR file.
 */
class PvEarValidator extends AgoProcessor {
   private AgoRsrcMgr m_ic;
   private Archive m_earArchive;
   private AgMetaData m_descMeta;

   /**
    * @return An array of the arguments this command accepts.
    */

   public AgoArgument[] getArguments() {
      // Position 0 is the EAR file. The switches c, t, n and w each take a string limit, which
      // getMaximum reads and go passes to the validator in that order. "?" takes no value.
      AgoArgument[] args = {
         new AgoArgument(0, AgoArgument.TYPE_FILE), // EAR file
         new AgoArgument("c", AgoArgument.TYPE_STRING), // optional parameters
         new AgoArgument("t", AgoArgument.TYPE_STRING),
         new AgoArgument("n", AgoArgument.TYPE_STRING),
         new AgoArgument("w", AgoArgument.TYPE_STRING),
         new AgoArgument("?")
      };

      return (args);
   }

   public PvEarValidator() {
      m_ic = Resources.getIC();
   }

   /**
    * @see com.syrorio.des.cmd.AgoProcessor.go
    */
   public int go(AgoArgument[] args) throws Exception {
      // Every path through go returns 0 or throws.
      int ret = 0;

      if (args.length == 0) {
         printUsage(System.out);
      }
      else {
         // check for usage requests
         for (int i = 0; i < args.length; ++i) {
            // A "?" or "h" switch anywhere in the list takes precedence: usage is printed and
            // nothing is validated.
            if (args[i].sw != null &&
                (args[i].sw.equalsIgnoreCase("?") ||
                 (args[i].sw.equalsIgnoreCase("h")))) {
               printUsage(System.out);
               return 0;
            }
         }

         // Set the arguments
         super.setArguments(args);

         // EAR file (Offset == 0)
         File earJarFile = (File)getArgumentData(0);
         if (earJarFile == null)
            throw new AgoUsageException(m_ic.getString(Resources.ERR_VAL_EAR_FILE_REQ));

         if (!earJarFile.exists()) {
            throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_VAL_EAR_FILE_NOT_FOUND, earJarFile.toString(), null));
         }

         // Each limit is -1 when its switch is absent and -2 for "all"; for example, "-w 5" gives
         // 5 here.
         int nMaxCatastrophicErrors = getMaximum("c");
         int nMaxFatalErrors = getMaximum("t");
         int nMaxNonFatalErrors = getMaximum("n");
         int nMaxWarnings = getMaximum("w");

         m_display.displayMessage(m_ic.getString(Resources.STR_SEPARATOR));

         m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_VALIDATING_JAR, earJarFile.getName(), null));

         String extension = StringMisc.getExtension(earJarFile.getName());
         // The extension is compared case-sensitively with "ear", and a mismatch only prints a
         // message.
         if (!extension.equals("ear")) {
            m_display.displayMessage(m_ic.buildMessage(Resources.ERR_VAL_EAR_EXTENSION_REQ, extension, null));
            ret = 0;
            return ret;
         }

         EARValidator validator = new EARValidator(m_display);
         // The validator gets the display for its own output and returns ErrorDesc items, which
         // displayErrors prints one summary line each.
         Enumeration enumeration = validator.validate(earJarFile, nMaxCatastrophicErrors, nMaxFatalErrors, nMaxNonFatalErrors, nMaxWarnings);
         displayErrors(enumeration);
      }

      return ret;
   }

   /**
    * Prints the single line for this command.
    */
   public void printUsage(PrintStream out) {
      // The usage text is built with "ValidateEAR12" as its inserted argument.
      out.println(m_ic.buildMessage(Resources.VALIDATE_EAR_USAGE, "ValidateEAR12", null));
   }

   public String getCommandDescription() {
      return m_ic.getString(Resources.VALIDATE_EAR_DESCRIPTION);
   }

   //***************************************************************************

   private void displayErrors(Enumeration e) {
      while (e.hasMoreElements()) {
         ErrorDesc desc = (ErrorDesc)e.nextElement();
         m_display.displayError(desc.getSummaryString());
      }
   }

   /**
    * Parse the maximum displayed count for a switch.
    * @param strSwitch The switch to read
    * @return -1 if the switch is absent, -2 for "all", otherwise the given number
    */
   private int getMaximum(String strSwitch) throws AgoUsageException {
      // For example, "all" in any case gives -2 and "10" gives 10. "ten" fails to parse and
      // becomes an AgoUsageException naming the bad value.
      int max = -1; // the default
      if (hasSwitch(strSwitch)) {
         String data = (String)getArgumentData(strSwitch);

         if ("all".equalsIgnoreCase(data)) {
            max = -2;
         }
         else {
            try {
               max = new Integer(data).intValue();
            }
            catch (NumberFormatException ex) {
               throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_EJB_VAL_MAX_SPEC_INVALID, data, null));
            }
         }
      }
      return max;
   }

}
