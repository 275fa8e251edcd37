package com.syrorio.des.impl.ejbpc;

import com.syrorio.des.impl.misc.RemotePreferences;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.util.CompileCache;

import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

// PvEJBProtocolCompilerFactory returns an instance of a class that
// implements the PviEJBProtocolCompiler interface.
// The class name is obtained from the RMIC entry of the remote
// access settings.
//
public class PvEJBProtocolCompilerFactory
{
  /**
  * Obtains the compiler class name from a configuration file.
  *
  * @param cache The compile cache.
  * @param webbaseURL The web base.
  * @param loader The classloader to use.
  * @param errWriter The writer for compiler output.
  *
  * @return An object which implements the PviEJBProtocolCompiler interface,
  *         or null if it could not be created.
  */
  public static PviEJBProtocolCompiler
    getCompiler(CompileCache cache, URL webbaseURL, PvClassLoader loader,
                    Writer errWriter)
  {
    AgMetaData  cptRef = null;
    AgMetaData  orbMeta = RemotePreferences.getRemoteAccessSettings(webbaseURL);

    PviEJBProtocolCompiler  protocolCompiler = null;

    if (orbMeta != null)
    {
      // Only the RMIC child of the remote access settings is consulted; when the settings are
      // missing too, this is left null and the method returns null below.
      cptRef = orbMeta.findChild("RMIC", null, null);
    }

    if (cptRef == null)
    {
      System.out.println("PvEJBProtocolCompilerFactory:getCompiler couldn't get RMIC metadata from remote preferences XML file.");
      return(null);
    }

    // An absent or empty ProtocolCompilerClass entry falls back to the built-in
    // PvEJBProtocolCompiler, so the configuration only has to name a replacement.
    String  protocolCompilerName = cptRef.getStringValue("ProtocolCompilerClass");
    if (StringMisc.isEmpty(protocolCompilerName))
    {
      protocolCompilerName = "com.syrorio.des.impl.ejbpc.PvEJBProtocolCompiler";
    }

    try
    {
      // The class is looked up by name, so it must be public, have a public no-argument
      // constructor and implement PviEJBProtocolCompiler, or the cast below throws.
      Class  protocolCompilerClass = Class.forName(protocolCompilerName);
      protocolCompiler = (PviEJBProtocolCompiler)protocolCompilerClass.newInstance();
      // The RMIC metadata node itself is passed to init so the chosen compiler can read its own
      // settings from it.
      protocolCompiler.init(cache, webbaseURL, loader, cptRef, errWriter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      protocolCompiler = null;
    }

    return(protocolCompiler);
  }

  public static void
    main(String args[])
  {
    AgoCmdLine cl = AgoCmdLine.getCmdLine(args, "h", "w");

    if (cl.hasSwitch('h') || cl.getArgCount() < 1)
    {
      // usage exits the process, so nothing after this runs when help is asked for or no class
      // names are given.
      usage();
    }

    try
    {
      AgiURLStreamHandlerFactory  f =
        (AgiURLStreamHandlerFactory)AGC.createObjectInstanceT(
                                          "com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
                                          "com.syrorio.rt.util.AgiURLStreamHandlerFactory");

      // The stream handler factory is installed before initialisation so that URLs built from the
      // webbase can use its protocols.
      AGC.setURLStreamHandlerFactory(f);

      AGC.initFromApplication(null, null, args);

      String  base = cl.getSwitchString('w');  // Get webbase

      CompileCache  cache;
      URL           baseURL;

      if (base == null)
      {
        // test local
        //
        baseURL = null;
        cache = new CompileCache(".");
      }
      else
      {
        // The webbase is treated as a directory, so a trailing slash is added; relative URLs
        // resolved against it then keep its last path segment.
        if (!base.endsWith("/"))
          base += "/";

        baseURL = new URL(base);
        cache = new CompileCache(baseURL, null);
      }

      // getCompiler can return null, in which case the compile call below throws and the outer
      // catch prints the trace.
      PviEJBProtocolCompiler  rmic = PvEJBProtocolCompilerFactory.getCompiler(cache, baseURL, null, new PrintWriter(System.out));
      Vector                  errors = new Vector();
      int                     rc = rmic.compile(cl.getArgList(), false, errors);

      // Server class names are listed only when compile returns zero.
      if (rc == 0)
      {
        Vector  v = rmic.getServerClassNames(null, null);

        for (Enumeration it = v.elements(); it.hasMoreElements();)
          System.out.println("\t" + it.nextElement());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private static void
    usage()
  {
    System.out.println("Usage: jview com.syrorio.des.impl.ejbpc.PvProtocolCompilerFactory [-h] [-w webbase] classes...\n\n"+
                       "If no webbase argument is given then test locally (no upload).\n"+
                       "Switches:\n" +
                       "    -h    prints this help message.\n");

    System.exit(1);
  }
}
