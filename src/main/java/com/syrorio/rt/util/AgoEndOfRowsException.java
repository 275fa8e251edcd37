package com.syrorio.rt.util;

/**
 * A data source has no more rows to hand out.
 */
public class AgoEndOfRowsException extends AgoApiException
{
	/**
	 * There is no constructor taking a parent exception or a message id.
	 */
	public AgoEndOfRowsException()
	{
		super();
	}

	public AgoEndOfRowsException(String message)
	{
		super(message);
	}
}
