package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told when a value given to a control fails its validation; the event carries the property, the
 * value that was refused and the value kept.
 */
public interface AgiValidationFailureListener extends EventListener
{
	/**
	 * The message is the text validateAll-style checks show for the failure.
	 */
	public void validationFailed(AgoPropertyChangeEvent evt, String message);
}
