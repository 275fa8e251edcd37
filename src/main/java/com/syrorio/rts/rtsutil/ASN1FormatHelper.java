package com.syrorio.rts.rtsutil;

import java.util.Base64;

/**
 * Conversions of certificates between their text (Base64, PEM) and binary (DER) forms.
 */
public class ASN1FormatHelper
{
	/**
	 * Returns the DER bytes of a certificate given in Base64, with or without the PEM lines
	 * "-----BEGIN CERTIFICATE-----" and "-----END CERTIFICATE-----"; line breaks are allowed.
	 *
	 * @exception IllegalArgumentException when the text is not Base64.
	 */
	public static byte[] decodeBase64Cert(String text)
	{
		StringBuffer sb = new StringBuffer();
		// Lines may end with CRLF, LF or CR.
		String[] lines = text.split("\r?\n|\r");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			// Any line starting with five dashes is dropped, which includes both PEM markers.
			if (line.startsWith("-----"))
				continue;
			sb.append(line);
		}
		// The MIME decoder skips characters outside the Base64 alphabet, so stray spaces inside a
		// line do no harm.
		return Base64.getMimeDecoder().decode(sb.toString());
	}
}
