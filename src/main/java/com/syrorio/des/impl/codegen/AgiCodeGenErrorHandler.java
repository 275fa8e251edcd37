package com.syrorio.des.impl.codegen;

/**
 * Interface which can be instantiated by the client to report compiler
 * errors to the IDE.
 *
 *
 */
public interface AgiCodeGenErrorHandler
{


    /**
     * Reports one compiler error to the IDE; errorType and ObjectReference are passed through for
     * the handler to interpret.
     */
    public boolean displayCompilerError(AgoCompilerError error
                                                 , int errorType
                                                 , Object ObjectReference);

}


/* end file */
