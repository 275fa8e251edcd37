package com.syrorio.des.impl.build;

import com.syrorio.rt.util.AgiMessageDisplay;

/**
 * Receives status, warning and error messages from Builder, then buildDone on a normal finish;
 * buildDone is not called on cancel or when an exception escapes.
 */
public interface BuilderListener extends AgiMessageDisplay
{
		/**
		 * Called when the build is complete.
		 */
		public void buildDone();
}
