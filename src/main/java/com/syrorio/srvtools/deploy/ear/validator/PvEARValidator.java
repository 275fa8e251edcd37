package com.syrorio.srvtools.deploy.ear.validator;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.DeployUtil;

import java.io.File;
import java.io.PrintStream;

import org.jdom.DocType;
import org.jdom.Document;

/**
 * PvEARValidator class
 * <h3>Purpose:</h3>
 * <p>This class is the main driver of the EAR validator</p>
 * <blockquote><pre>
 * EARValidator <options> <earfile> <dpfile>
 *    <options> = [-v x]
 * </pre></blockquote>
 */
class PvEARValidator extends AgoProcessor
{
	private AgoRsrcMgr							m_ic					=	EARValidatorResources.getIC();
	//	verbose level
	private	int									m_verboseLevel;

	/*****************************************************
	 * 
	 *	Constructor
	 *  
	 ***************************************************** */
   	public PvEARValidator() {
   	}

	public AgoArgument[] getArguments()
	{
		// The two positional arguments are the EAR file and the optional plan file; "v" takes the
		// verbose level.
		AgoArgument[] args = {
				new AgoArgument(0, AgoArgument.TYPE_FILE),
				new AgoArgument(1, AgoArgument.TYPE_FILE),
				new AgoArgument("v", AgoArgument.TYPE_INTEGER),
				new AgoArgument("?")
			};
		return args;
	}


   /**
	 * 	Main routine of EAR validation process.
	 */	
	public int go(AgoArgument[] args) throws Exception
	{
		super.setArguments(args);
		//	Possible/optional -v option
		Integer verboseLevelInteger = (Integer) getArgumentData("v");
		// With no -v option the level is 0, so only messages at level 0 are shown.
		m_verboseLevel = (null == verboseLevelInteger) ? 0 : verboseLevelInteger.intValue();
		//	test existance of EAR file
		File earFile = (File)getArgumentData(0);
		if( earFile == null ||
		   !earFile.exists())
		{
			throw new AgoUsageException(m_ic.buildMessage(
									EARValidatorResources.ERR_EAR_FILE_MISSING,
									null)); 
		}
		//	And DP file (Optional)
		File dpFile = (File)getArgumentData(1);
		if( null != dpFile &&
		   !dpFile.exists())
		{
			throw new AgoUsageException(
					m_ic.buildMessage(EARValidatorResources.ERR_DP_NOT_FOUND,
									  null)); 
		}
		if(dpFile!=null)
		{
			// The -x switch turns off validation while parsing.
			Document dpDocument = DeployUtil.parseXMLFile(dpFile, !hasSwitch("x"));
			DocType docType = dpDocument.getDocType();

			if (docType != null)
			{
				String SID = docType.getSystemID();
				// Plans bound to the 1.2 DTDs are rejected before any extraction takes place.
				if("deploy-ear_1_2.dtd".equals(SID) || "deploy-ear.dtd".equals(SID))
				{
					System.out.println("EAR 1.2 deployment plan is not supported.");
					System.out.println("Please rewrite it according to deploy-ear_1_3.dtd.\n");
					throw new AgoUsageException(m_ic.buildMessage(
											EARValidatorResources.ERR_DP_NOT_FOUND, 
											null));
				}
			}
		}
		//	By default, EAR validation is passed.
		boolean ifPass = true;
		
		try
		{
			//	Proceed to set up EAR validator
			AgoEARValidator earValidator = new AgoEARValidator(	m_display,
																earFile,
																dpFile,
																m_verboseLevel  );
			// validate the binaries
			earValidator.startValidate();

			// then wait for result, 
			ifPass = earValidator.finishValidate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Setup or extraction failures return -1; a validation failure still returns 0 and
			// prints "failed".
			return -1;
		}
		//	Validation finished, display pass/fail information
		if(ifPass)
		{
			System.out.println("EAR validation passed.");
		}
		else
		{
			System.out.println("EAR validation failed.");
		}
		return 0;
   }
		
	
	public void printUsage(PrintStream out)
	{
		out.println(m_ic.buildMessage(
					EARValidatorResources.USAGE,
					AgoValidateEARCommand.VALIDATE_EAR,
					null));
	}
	
	public String getCommandDescription()
	{
		return m_ic.getString(EARValidatorResources.EAR_VALIDATOR_DESCRIPTION);
	}
}
