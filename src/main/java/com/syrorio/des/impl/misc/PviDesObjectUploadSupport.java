package com.syrorio.des.impl.misc;

import java.util.Vector;

/**
 * PviDesObjectUploadSupport
 *  <p>
 *
 *  The interface that must be implemeted by classes that require
 *  support for object existance checking before uploading objects
 *  and error reporting.
 *
 */

public interface PviDesObjectUploadSupport
{
  /**
   * Return true if an object with this name and type is already present, so the caller can act
   * before uploading.
   */
  boolean objectExists( String objectName, String objectType );
  
  /**
   * Receives the errors found for one object together with that object's name and type.
   */
  void errorsDetected( Vector error_list, String objectName, String objectType );

}  // end of com.syrorio.des.impl.misc.PviDesObjectUploadSupport interface
