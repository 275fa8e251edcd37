// Stand-in for com.sun.cts.porting.CTSHttpsURLConnectionInterface of the J2EE compatibility test
// harness (not served by any registry): the porting interface through which the harness opens
// HTTPS connections.
package com.sun.cts.porting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public interface CTSHttpsURLConnectionInterface {
	void init(URL url) throws IOException;

	void setDoInput(boolean doInput);

	void setDoOutput(boolean doOutput);

	void setUseCaches(boolean usecaches);

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
}
