/*
 * Registers the ValidateEJB command: getCommandName gives its name, createCommandProcessor returns
 * a new PvEJBValidator on each call, and main runs one with the command-line arguments.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoCommandProcessorFactory;

/**
 * Validate EJB command
 */
public class AgoValidateEJBCommand extends AgoCommandProcessorFactory
{
    protected static final String VALIDATE_EJB = "ValidateEJB";

    public String getCommandName()
    {
        return VALIDATE_EJB;
    }

    public AgiProcessor createCommandProcessor()
    {
        return new PvEJBValidator();
    }

    public static final void main(String[] cmdlineArgs)
    {
          AgoCommandLineProcessor.main(new PvEJBValidator(), cmdlineArgs);
    }
}
