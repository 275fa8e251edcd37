/*
 * Declares the operations of a protocol compiler; PvEJBProtocolCompilerFactory loads an
 * implementation by class name and calls init on it, and its test main then calls compile and, on
 * a zero result, getServerClassNames.
 */
package com.syrorio.des.impl.ejbpc;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.util.CompileCache;

import java.io.Writer;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

// PviEJBProtocolCompiler is the interface a protocol compiler class
// must implement to be loaded dynamically by PvEJBProtocolCompilerFactory.
//
// The default implementation is PvEJBProtocolCompiler.
//
public interface PviEJBProtocolCompiler
{
  /**
   * The factory calls this right after creating the instance, passing the RMIC node of the remote
   * access settings, and ignores the boolean result.
   */
  public abstract boolean
    init(CompileCache cache, URL webbaseURL, PvClassLoader loader,
         AgMetaData compilerInfoRef, Writer errWriter);

  /**
   * The factory's main treats a return of 0 as success.
   */
  public abstract int
    compile(String[] classNames, boolean optimize, Vector errorStrings) throws Exception;

  public abstract void
    setModifiedSinceTime(long ms);

  public abstract void
    setExcludedPackages(String[] packages);

  public abstract String[]
    getExcludedPackages();

  /**
   * After a successful compile, the factory's main passes null for both arguments.
   */
  public abstract Vector
    getServerClassNames(String[] classNames, Map excludedClasses) throws Exception;

  public abstract Vector
    getRemoteClassNames(String[] classNames, AgiResourceRetriever additionalJarRetriever, Map excludedClasses) throws Exception;

  public abstract AgMetaData
    getMetaData();

  public abstract void
    removeTempFiles();

  public abstract void
    setClassPath(String classPath);
}
