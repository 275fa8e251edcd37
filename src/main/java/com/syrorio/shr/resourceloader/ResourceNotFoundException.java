package com.syrorio.shr.resourceloader;

import java.io.IOException;

/**
 * A resource asked of a retriever is not there.
 */
public class ResourceNotFoundException extends IOException
{
	/**
	 * The message is the missing name. Callers catching IOException catch this too.
	 */
	public ResourceNotFoundException(String name)
	{
		super(name);
	}
}
