package com.syrorio.des.impl.misc;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.des.impl.ejbvalidator.EJBValidator;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.util.ErrorDesc;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PvEjbValidator
 * <p>
 *
 * Command line processor that validates the beans of an EJB jar file.
 *
 * @see com.syrorio.des.cmd.AgoProcessor
 */
class PvEjbValidator extends AgoProcessor
{
  private AgoRsrcMgr m_ic = Resources.getIC();
  
  /**
   * getArguments
   * <p>
   * 
   * Return the array containing the list of command line arguments.
   * 
   * @return the array.
   */    
  public AgoArgument[] getArguments()
  {
    AgoArgument args[] =
    {
      new AgoArgument(0, AgoArgument.TYPE_FILE), new AgoArgument("c", AgoArgument.TYPE_STRING), new AgoArgument("t", AgoArgument.TYPE_STRING), new AgoArgument("n", AgoArgument.TYPE_STRING), 
      new AgoArgument("w", AgoArgument.TYPE_STRING), 
      new AgoArgument("?")
    };
      
    return args;
  }
    
  /**
   * PvEjbValidator
   * <p>
   *
   * Basic constructor for this class.
   */    
  public PvEjbValidator()
  {
    super();
  }

  /**
   * go
   * <p>
   *
   * This method reads the command line arguments and validates the given EJB jar file.
   *
   * @param args       a vector of command line arguments.
   *
   * @returns an exit code from this execution.
   *
   * @exception Exception standard Java exception
   */  
  public int go(AgoArgument[] args) throws Exception
  {
      super.setArguments(args);
      
      File ejbJarFile = (File)getArgumentData(0);
      if (ejbJarFile == null)
          throw new AgoUsageException(m_ic.getString(Resources.ERR_EJB_VAL_JAR_FILE_REQ));
          
      // Each limit is -1 when its switch is absent, -2 for "all", or the parsed number otherwise;
      // the four values are passed unchanged to the validator.
      int nMaxCatastrophicErrors = getMaximum("c");
      int nMaxFatalErrors = getMaximum("t");
      int nMaxNonFatalErrors = getMaximum("n");
      int nMaxWarnings = getMaximum("w");
      
      validate(ejbJarFile, nMaxCatastrophicErrors, nMaxFatalErrors, nMaxNonFatalErrors, nMaxWarnings);
      
      return 0;
  }

  /**
   * printUsage
   * <p>
   *
   * This method is called to print a command line for the usage of this server.
   *
   * @param out           the stream to print to for the usage information.
   */
  public void printUsage(PrintStream out)
  {
    out.println(m_ic.buildMessage(Resources.VALIDATE_EJB_USAGE, "ValidateEJB11", null));
  }
  
  /**
   * getCommandDescription
   * <p>
   *
   * This method is called to get the command description for the ReadMe.
   *
   * @return the string object of the command description for the ReadMe.
   */
  public String getCommandDescription()
  {
    return m_ic.getString(Resources.VALIDATE_EJB_DESCRIPTION);
  }
  
  /**
   * getMaximum
   * <p>
   *
   * This method is called to get the related maximum number.
   * -1 stands for the default maximum, -2 for all errors.
   *
   * @param strSwitch           specifies which error type will be got.
   */  
  private int getMaximum(String strSwitch) throws AgoUsageException
  {
      // -1 means the switch was not given, so the validator's default maximum applies.
      int max = -1;
      if (hasSwitch(strSwitch))
      {
          String data = (String)getArgumentData(strSwitch);
          if ("all".equalsIgnoreCase(data))
              max = -2;
          else
          {
              try
              {
                  // A non-numeric value becomes a usage error that quotes the bad text. Negative
                  // numbers are not rejected here, so "-2" typed by hand acts like "all" and "-1"
                  // like the default.
                  max = new Integer(data).intValue();
              }
              catch (NumberFormatException ex)
              {
                  throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_EJB_VAL_MAX_SPEC_INVALID, data, null));
              }
          }  
      }
      
      return max;
  }
  
  /**
   * getDescrOfMaximum
   * <p>
   *
   * This method is called to describe the related maximum number.
   *
   * @param nType           specifies which error type will be used.
   * @param max             the maximum number.
   */  
  private String getDescrOfMaximum(int nType, int max)
  {
      String descr;
      // For -1 the text shows the validator's own default for this error type, so the printed
      // limit matches the one actually used.
      if (max == -1)
      {
          descr = m_ic.buildMessage(Resources.STR_EJB_VAL_DEFAULT_MAX, new Integer(EJBValidator.getDefaultMax(nType)).toString(), null);
      }
      else if (max == -2)
          descr = m_ic.getString(Resources.STR_EJB_VAL_MAX_NO_LIMIT);
      else
          descr = new Integer(max).toString();
          
      return descr;
  }
  
  /**
   * validate
   * <p>
   *
   * This method is called to validate the specified ejb jar file.
   *
   * @param ejbJarFile      the name of ejb jar file.
   * @param nMaxCatastrophicErrors           the maximum of catastrophic errors.
   * @param nMaxFatalErrors the maximum of fatal errors.
   * @param nMaxNonFatalErrors           the maximum of non-fatal errors.
   * @param nMaxWarnings    the maximum of warnings.
   */
  private void validate(File ejbJarFile, int nMaxCatastrophicErrors,
      int nMaxFatalErrors, int nMaxNonFatalErrors, int nMaxWarnings)
  {
      Vector errors = new Vector();
      
      try
      {
          m_display.displayMessage(m_ic.getString(Resources.STR_SEPARATOR));
          
          m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_VALIDATING_JAR, ejbJarFile.getName(), null));
          // error types: 8 catastrophic, 4 fatal, 2 non-fatal, 1 warning
          m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_NUM_CATASTR_ERRORS, getDescrOfMaximum(8, nMaxCatastrophicErrors), null));
          m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_NUM_FATAL_ERRORS, getDescrOfMaximum(4, nMaxFatalErrors), null));
          m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_NUM_NON_FATAL_ERRORS, getDescrOfMaximum(2, nMaxNonFatalErrors), null));
          m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_NUM_WARNINGS, getDescrOfMaximum(1, nMaxWarnings), null));
          
          m_display.displayMessage(m_ic.getString(Resources.STR_SEPARATOR));
      
          // Read problems are gathered in the errors vector and do not stop the load; they are
          // shown only after the jar is known to be an EJB jar.
          Jar ejbJar = Jar.fromFile(ejbJarFile, null, null, errors);
          // A file that is not an EJB jar stops validation here, after one error line and before
          // any bean is looked at.
          if (!ejbJar.isEJBJar())
          {
              m_display.displayError(m_ic.buildMessage(Resources.ERR_EJB_VAL_NOT_EJB_JAR, ejbJar.getName(), null));
              return;
          }
          
          if (errors.size() > 0)
          {
              displayErrors(errors.elements());
          }
      
          EJBDeploymentDesc deploymentDesc = ejbJar.getDeploymentDesc();
          EJBJarDesc jarDesc = deploymentDesc.getJarDesc();
          EJBBeans beans = jarDesc.getEJBBeans();
          // A jar whose descriptor lists no beans prints only the header block and reports nothing
          // more.
          if (beans != null)
          {
              for (Enumeration ejbBeans = beans.getEJBBeans();
                      ejbBeans.hasMoreElements();)
              {
                  EJBBean bean = (EJBBean)ejbBeans.nextElement();
                  
                  m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_VALIDATING_BEAN, bean.getName(), null));
                  
                  // Each bean is checked on its own with the same four limits, so the limits apply
                  // per bean and not to the whole jar.
                  Enumeration result = EJBValidator.validate(ejbJar, bean, nMaxCatastrophicErrors,
                      nMaxFatalErrors, nMaxNonFatalErrors, nMaxWarnings);
                  
                  m_display.displayMessage(m_ic.getString(Resources.STR_STATUS));
                    
                  // A null or empty result counts as a pass, and the success message for the bean
                  // is shown.
                  if (result != null && result.hasMoreElements())
                      displayErrors(result);
                  else
                      m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_SUCCESS, bean.getName(), null));
                
                  m_display.displayMessage(m_ic.getString(Resources.STR_SEPARATOR));
              }
          }
      }
      catch (Exception ex)
      {
          // Any exception ends the whole run, so beans after the failing one are not validated. go
          // still returns 0 in that case.
          m_display.displayError(ex, m_ic.getString(Resources.ERR_EJB_VAL_ERROR));           
      }
      
  }
  
  /**
   * Every element must be an ErrorDesc; anything else raises a ClassCastException.
   */
  private void displayErrors(Enumeration e)
  {
      for (;e.hasMoreElements();)
      {
          ErrorDesc desc = (ErrorDesc)e.nextElement();
          m_display.displayError(desc.getSummaryString());
      }
  }
}
