/*
 * Validates each bean in an EJB jar by loading the jar's deployment description and passing each
 * bean, with the shared m_errMgr, to EJBValidator, writing progress and per-bean success lines to
 * the display. It needs m_errMgr, created by the base class's public validate, and m_display,
 * which the constructor here sets.
 */
package com.syrorio.des.impl.jarvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.des.impl.ejbvalidator.EJBValidator;
import com.syrorio.rt.util.AgiMessageDisplay;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Validates the beans of an EJB jar file.
 */

public class EJBJarValidator extends ArchiveValidator
{
    public EJBJarValidator(AgiMessageDisplay disp)
    {
	super(disp);
    }

    // Validate the jar file.

    void validate(File ejbJarFile)
    {
	// Jar.fromFile is given this vector to collect load problems; any entry stops validation after
	// they are displayed.
	Vector errors = new Vector();
	try {
	    Jar ejbJar = Jar.fromFile(ejbJarFile,
				      null, null, errors);
	    // Errors gathered while reading the jar are shown on the display and stop validation.
	    if (errors.size() > 0)
	    {
		for (Enumeration e = errors.elements(); e.hasMoreElements(); )
		    m_display.displayMessage(String.valueOf(e.nextElement()));
		return;
	    }

	    EJBDeploymentDesc deploymentDesc = ejbJar.getDeploymentDesc();
	    EJBJarDesc jarDesc = deploymentDesc.getJarDesc();
	    EJBBeans beans = jarDesc.getEJBBeans();
	    // A jar without beans produces no messages at all.
	    if (beans != null)
	    {
		for(Enumeration ejbBeans = beans.getEJBBeans();
		    ejbBeans.hasMoreElements(); )
		{
		    EJBBean bean = (EJBBean) ejbBeans.nextElement();
		    m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_VALIDATING_BEAN,
							       bean.getName(),
							       null));
		    Enumeration result = EJBValidator.validate(ejbJar,
							       bean, m_errMgr);
		    m_display.displayMessage(m_ic.getString(Resources.STR_STATUS));
		    // The success line appears only when EJBValidator returns null or an empty
		    // enumeration; otherwise just the status and separator lines are shown.
		    if (result == null || !result.hasMoreElements())
		    {
			m_display.displayMessage(m_ic.buildMessage(Resources.STR_EJB_VAL_SUCCESS,
								   bean.getName(),
								   null));
		    }
		    m_display.displayMessage(m_ic.getString(Resources.STR_SEPARATOR));
		}
	    }
	}
	catch (Exception ex)
	{
	    // An exception here is shown on the display rather than recorded through m_errMgr.
	    m_display.displayError(ex, m_ic.getString(Resources.ERR_EJB_VAL_ERROR));
	}
    }
}
