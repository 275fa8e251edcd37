package com.syrorio.des.impl.misc;

/**
 * PviMethodHelpInfo
 * <p>
 *
 * The interface that must be implemeted by objects that represent
 * methods on DES Web Editors.
 *
 */
public interface PviMethodHelpInfo
{
  /**
   * getInsertText
   * <p>
   * 
   * This method is used to retrieve a string from this PviMethodHelpInfo object
   * which will be used to insert in a Edit control.
   *
   * @return The string to insert to the Edit Control.
   */  
  String getInsertText();
	
  /**
   * getListText
   * <p>
   *
   * This method is used to retrieve a text description from this
   * PviMethodHelpInfo object that could be used to list the method.
   *
   * @return The string with the text description of this Java method.
   */  
  String getListText();
	
  /**
   * getSignatureText
   * <p>
   *
   * This method is used to retrieve a signature text of this
   * PviMethodHelpInfo object so tooltipers can display the help.
   *
   * @return The string containing the signature to appear in the tooltip.
   */  
  String getSignatureText();
	
  /**
   * getHelpURLText
   * <p>
   *
   * This method is used to retrieve a url containing the 
   * documentation for this method.
   *
   * @return The string containing the url.
   */  
  String getHelpURLText();

}  // end of com.syrorio.des.impl.misc.PviMethodHelpInfo interface
