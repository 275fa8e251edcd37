// Stand-in for com.phaos.utils.Utils of the Phaos crypto toolkit (a commercial library that no
// registry serves). Only the members the project calls; the work is done by java.util.Base64.
package com.phaos.utils;

import java.util.Base64;

public class Utils {
	/**
	 * Decodes Base64 text; line breaks and other characters outside the Base64 alphabet are
	 * passed over.
	 *
	 * @throws IllegalArgumentException when the text is no valid Base64.
	 */
	public static byte[] fromBase64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
