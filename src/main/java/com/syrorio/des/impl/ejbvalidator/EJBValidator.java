package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.DPConstants;
import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.ErrorDesc;

import java.util.Enumeration;
import java.util.Vector;

/**                                                                    
** @exclude
** Validates Enterprise JavaBeans.  This public class produces a
** list of errors.
*/
public class EJBValidator
{
    /**
     * Maximum error count meaning that the default maximum from
     * PvErrorMgr is used.
     */
    public static final int   ERROR_MAX_USE_DEFAULT = -1;

    /**
     * Maximum error count meaning that the number of errors is not bounded.
     */
    public static final int   ERROR_MAX_UNLIMITED = -2;

  /**
   * Static state shared by every validation run, so concurrent validations would overwrite each
   * other's offender and error manager.
   */
  private static String[]    m_offender; // offending item for error reports
  private static PvErrorMgr  m_errMgr;   // static error manager

    /**
     * Validates a bean.
     *
     * @param jar The jar containing the bean.
     * @param bean The bean to validate.
     * @param nMaxCatastrophicErrors Maximum number of catastrophic errors.
     * @param nMaxFatalErrors Maximum number of fatal errors.
     * @param nMaxNonFatalErrors Maximum number of non-fatal errors.
     * @param nMaxWarnings Maximum number of warnings.
     *
    * @return An enumeration containing any errors.
     */
  public static Enumeration
    validate (Jar jar, EJBBean bean, int nMaxCatastrophicErrors,
              int nMaxFatalErrors, int nMaxNonFatalErrors,
              int nMaxWarnings)
  {
	  // The limits may be ERROR_MAX_USE_DEFAULT (-1) or ERROR_MAX_UNLIMITED (-2); a fresh manager
	  // per call means errors from earlier beans are not carried over.
	  AgoRsrcMgr ic = Resources.getIC();

	  //
	  // Initialize the error description manager
	  //

	  m_errMgr = new PvErrorMgr(ic, nMaxCatastrophicErrors,
							   nMaxFatalErrors, nMaxNonFatalErrors,
							   nMaxWarnings);

	  return (validate (jar, bean));
  }

    /**
     * Validates a bean.
     *
     * @param jar The jar containing the bean.
     * @param bean The bean to validate.
     * @param errMgr The error manager collecting the errors.
     *
    * @return An enumeration containing any errors.
     */
  public static Enumeration
    validate (Jar jar, EJBBean bean, PvErrorMgr errMgr)
  {
	  //
	  // Initialize the error description manager
	  //

	  m_errMgr = errMgr;

	  return (validate (jar, bean));
  }

  /**
   * Requires m_errMgr to have been set by one of the public overloads.
   */
  private static Enumeration
    validate (Jar jar, EJBBean bean)
  {
	AgoRsrcMgr 			ic = Resources.getIC();

	// A one-element array reused for every report; each error overwrites slot 0 before calling
	// err.
	m_offender = new String[1];

	//
	// Get the assembly descriptor, and jar descriptor, from the jar's
	// deployment descriptor.
	// If there is no deployment descriptor, then there will be no assembly
	// or jar descriptor.
   	//

	EJBJarDesc              	jarDesc = null;
	EJBDeploymentDesc  			dd = jar.getDeploymentDesc();
	if (dd != null)
		jarDesc = dd.getJarDesc();
    EJBAssemblyDesc assemblyDesc =  jarDesc != null ? jarDesc.getAssemblyDesc() : null;

	///////////////////////////////////////////////////////////////////////////
	// Validate the bean's interfaces.
	///////////////////////////////////////////////////////////////////////////

	//
	// Get the bean interfaces from the jar.
	// If the bean does not have a home interface or
	// a remote interface, then an error is reported.
	// If the bean does not have an implementation object,
	// then an error is reported.
	//

	EJBRemoteInterface remoteInterface = bean.getRemoteInterface();
	EJBHomeInterface homeInterface = bean.getHomeInterface();
	EJBImplObject implObj = bean.getImplObject();

	int buildStage = jar.getStage();

	// Every missing piece is reported before the type-specific checks, and each of those checks
	// skips the pieces that are null.
	try {
		if (remoteInterface == null) {
					m_offender[0] = ic.getString(Resources.VALIDATION_COMPONENT_REMOTE_INTERFACE);
					m_errMgr.err (8, Resources.ERROR_MISSING_REMOTE_IFACE,
										null, m_offender);
		}

		if (homeInterface == null) {
					m_offender[0] = ic.getString(Resources.VALIDATION_COMPONENT_HOME_INTERFACE);
					m_errMgr.err (8, Resources.ERROR_MISSING_HOME_IFACE,
											 null, m_offender);
		}

		if (implObj == null) {
					m_offender[0] = ic.getString(Resources.VALIDATION_COMPONENT_IMPLEMENTATION);
					m_errMgr.err (8, Resources.ERROR_MISSING_IMPLEMENTATION,
											 null, m_offender);
		}

		//
		// If the bean does not have an assembly object,
		// then an error is reported.
		//
		if (assemblyDesc == null) {
					m_offender[0] = ic.getString(Resources.VALIDATION_COMPONENT_DEPL_DESCR);
					m_errMgr.err (1, Resources.ERROR_MISSING_ASSEMBLY_DESCR,
										 null, m_offender);
		}

		int beanType = bean.getType ();

		if (beanType == DPConstants.BEAN_TYPE_SESSION) {
					validateSession (jar, bean, assemblyDesc,
										 remoteInterface, homeInterface, implObj,
										 buildStage, ic);
		} else if (beanType == DPConstants.BEAN_TYPE_ENTITY) {
					validateEntity (jar, bean, assemblyDesc,
										remoteInterface, homeInterface, implObj,
										buildStage, ic);
		} else {
					m_offender[0] = ic.getString(Resources.VALIDATION_COMPONENT_DEPL_DESCR);
				 	m_errMgr.err (8, Resources.ERROR_BEAN_TYPE,
								 PvHelper.parIDtoArray (ic, Resources.STR_EJB_SPEC_16_2,
								 0, 0), m_offender);
		}

	}

	catch (AgoEjbInvalidException e) {
	}
	return (m_errMgr.getErrors ());
  }


public static int
  getDefaultMax (int tType)
{
  //
  // Return the default max for this type of error.
  //

  return (PvErrorMgr.getDefaultMax (tType));
}

/**
 * Returns 0 before any validation has set the shared error manager.
 */
public static int
  getNumErrors (int tType)
{
  //
  // Return the current number of errors of the given type
  //

  int    numErrors = 0;

  numErrors = m_errMgr == null ? 0 : m_errMgr.getNumErrors (tType);

  return (numErrors);
}

  /**
   * The deployment descriptor is always checked, even when assemblyDesc is null; interface and
   * implementation checks run only for the parts present.
   */
  private static void
    validateSession
      (Jar jar, EJBBean bean, EJBAssemblyDesc assemblyDesc,
      EJBRemoteInterface remoteInterface, EJBHomeInterface homeInterface,
      EJBImplObject implObj, int buildStage, AgoRsrcMgr ic)

  {
	   PvSessionDeploymentDesc sd =
			  new PvSessionDeploymentDesc (jar, bean, assemblyDesc, ic, m_errMgr);
	   sd.validate ();

	   if (remoteInterface != null) {
		   PvRemoteInterface ri =
			  new PvRemoteInterface (jar, bean, remoteInterface, ic, m_errMgr);
		   ri.validate ();
	   }

	   if (homeInterface != null) {
		   PvSessionHomeInterface shi =
			  new PvSessionHomeInterface (jar, bean, homeInterface, ic, m_errMgr);
		   shi.validate();
	   }

	   if (implObj != null) {
		   PvSessionImplementation si =
			  new PvSessionImplementation (jar, bean, implObj, ic, m_errMgr, buildStage);
		   si.validate ();
	   }
  }

  private static void
    validateEntity
      (Jar jar, EJBBean bean, EJBAssemblyDesc      assemblyDesc,
      EJBRemoteInterface remoteInterface, EJBHomeInterface homeInterface,
      EJBImplObject implObj, int buildStage, AgoRsrcMgr ic)
  {

	   PvEntityDeploymentDesc ed =
			  new PvEntityDeploymentDesc (jar, bean, assemblyDesc, ic, m_errMgr);

	   ed.validate ();

	   if (remoteInterface != null) {
		   PvRemoteInterface ri =
			  new PvRemoteInterface (jar, bean, remoteInterface, ic, m_errMgr);
		   ri.validate ();
	   }

	   if (homeInterface != null) {
		   PvEntityHomeInterface ehi =
			  new PvEntityHomeInterface (jar, bean, homeInterface, ic, m_errMgr);
		   ehi.validate ();
	   }

	   if (implObj != null) {
		   PvEntityImplementation ei =
			  new PvEntityImplementation (jar, bean, implObj, ic, m_errMgr, buildStage);
		   ei.validate ();
	   }
  }

  public static void
    main (String[] args)
  {
    AgoCmdLine cl;
    String jarName;

    AGC.initFromApplication(null, null, args);

    cl = AgoCmdLine.getCmdLine(args, "", "");

    jarName = cl.getArgString(0);
    if (StringMisc.isEmpty(jarName) == true)
    {
      System.out.println("JAR file name must be specified.");
    }
    else
    {
      test(jarName);
    }
  }

  private static void
    test(String jarName)
  {
    Vector        initErrs;
    Jar           jar;
    EJBDeploymentDesc dd;
    EJBJarDesc        jd;
    EJBBeans          beans;
    Enumeration       e;
    EJBBean           bean;
    Enumeration       errs;
    ErrorDesc         err;

    int           i;

    initErrs = new Vector();
    jar = null;
    err = null;

    try
    {
      System.out.println("JAR: " + jarName);

      jar = Jar.fromFile(jarName, null, null, initErrs);
      if (!initErrs.isEmpty())
      {
        System.out.println("Errors while initializing Jar:");

        for (i = 0; i < initErrs.size(); i++)
        {
          err = (ErrorDesc)initErrs.elementAt(i);

          System.out.println(err.getSummaryString());
        }
      }
      else
      {
        dd = jar.getDeploymentDesc();
        if (dd == null)
        {
          System.out.println("No deployment descriptor.");
        }
        else
        {
          jd = dd.getJarDesc();
          if (jd == null)
          {
            System.out.println("No JAR descriptor in deployment descriptor.");
          }
          else
          {
            beans = jd.getEJBBeans();

            for (e = beans.getEJBBeans(); e.hasMoreElements();)
            {
              System.out.println();

              bean = (EJBBean)e.nextElement();

              System.out.println("Bean: " + bean.getName());

              // -2 is ERROR_MAX_UNLIMITED, so this test reports every error of every kind.
              errs = validate(jar,
                              bean,
                              -2,
                              -2,
                              -2,
                              -2);

              while (errs.hasMoreElements())
              {
                err = (ErrorDesc)errs.nextElement();

                System.out.println(err.getSummaryString());
              }

              System.out.println();
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
