/*
 * Runs EJB validation from the command line. It takes an EJB jar and a deployment plan as two
 * positional file arguments, plus the options v (verbose level) and x (turns off DTD validation
 * while parsing). Both files must exist. The plan is parsed once ahead of time so that plans
 * written against an older DTD can be rejected. The work is then handed to
 * AgoEJBValidator.validate, and the outcome is printed as a pass or fail line.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.io.PrintStream;

import org.jdom.DocType;
import org.jdom.Document;

class PvEJBValidator extends AgoProcessor {
	/**
	 * Resource manager that builds the usage, description and missing-file messages.
	 */
	private AgoRsrcMgr m_ic = ValidatorRsrc.getIC();// IC
	private int m_verboseLevel;

	public AgoArgument[] getArguments() {
		// Index 0 is the jar and index 1 is the plan; "v" takes an integer, and "x" and "?" take
		// no value.
		AgoArgument[] args = { new AgoArgument(0, AgoArgument.TYPE_FILE),
				new AgoArgument(1, AgoArgument.TYPE_FILE),
				new AgoArgument("v", AgoArgument.TYPE_INTEGER), new AgoArgument("x"), new AgoArgument("?") };
		return args;
	}

	public PvEJBValidator() {
		super();
	}

	public int go(AgoArgument[] args) throws Exception {
		super.setArguments(args);

		Integer verboseLevelInteger = (Integer) getArgumentData("v");
		// Without the v option, the verbose level is 0.
		m_verboseLevel = verboseLevelInteger == null ? 0 : verboseLevelInteger.intValue();

		File ejbJarFile = (File) getArgumentData(0);
		if (ejbJarFile == null || !ejbJarFile.exists())
			throw new AgoUsageException(m_ic.buildMessage(ValidatorRsrc.MISSING_FILE_ERR, "ejb jar", null));
		File dpFile = (File) getArgumentData(1);
		if (dpFile == null || !dpFile.exists())
			throw new AgoUsageException(m_ic.buildMessage(ValidatorRsrc.MISSING_FILE_ERR, "deployment plan", null));

		try {
			// This parse only inspects the DOCTYPE. Any failure other than the usage error thrown
			// inside is ignored, and the plan is still passed to the validate call below.
			Document doc = DeployUtil.parseXMLFile(dpFile, !hasSwitch("x")); // do not do validation if "-x" set
			DocType type = doc.getDocType();
			if (type != null) {
				String SID = type.getSystemID();
				// These two system IDs are rejected; the explanation is printed before the usage
				// exception is thrown.
				if ("deploy-ejb_1_1.dtd".equals(SID) || "deploy-ejb.dtd".equals(SID)) {
					System.out.println("EJB 1.1 deployment plan is not supported.");
					System.out.println("Please rewrite it according to deploy-ejb_2_0.dtd.\n");
					throw new AgoUsageException(m_ic.buildMessage(ValidatorRsrc.MISSING_FILE_ERR, "deployment plan", null));
				}

			}
		}
		catch (AgoUsageException e) {
			throw e;
		}
		catch (Exception e) {
		}

		boolean ifPass = AgoEJBValidator.validate(m_display, ejbJarFile, dpFile, m_verboseLevel, !hasSwitch("x"));
		if (ifPass) {
			System.out.println("EJB validation passed.");
		}
		else {
			System.out.println("EJB validation failed.");
		}

		// Failed validation still returns 0, so only the printed line shows the result.
		return 0; // always return normal
	}

	public void printUsage(PrintStream ps) {
		ps.println(m_ic.buildMessage(ValidatorRsrc.VALIDATE_EJB_USAGE, "ValidateEJB", null));
	}

	public String getCommandDescription() {
		return (m_ic.getString(ValidatorRsrc.VALIDATE_EJB_DESCRIPTION));
	}
}
