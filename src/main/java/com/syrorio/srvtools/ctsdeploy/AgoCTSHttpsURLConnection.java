/*
 * Adapts a URL connection to the CTS HTTPS connection interface. init opens the connection and
 * stores it, and the other five methods forward to that stored connection. init must run first,
 * because the forwarding methods use the field it sets.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.phaos.https.HttpsURLConnection;
import com.sun.cts.porting.CTSHttpsURLConnectionInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AgoCTSHttpsURLConnection implements CTSHttpsURLConnectionInterface {

  /**
   * Holds null until init runs.
   */
  private HttpsURLConnection m_httpsURLConnection = null;
  private URL m_url = null;
  
  public void init(URL url) throws IOException {
    // Every init call writes a trace line to standard output.
    System.out.println("%% AgoCTSHttpsURLConnection.init() called with " + url);
    m_url=url;
    // The cast works only when the URL's handler returns that HTTPS connection class; any other
    // connection type throws ClassCastException.
    m_httpsURLConnection = (HttpsURLConnection)url.openConnection();
    
  }

  public void setDoInput(boolean doInput) {
    m_httpsURLConnection.setDoInput(doInput);
  }

  public void setDoOutput(boolean doOutput) {
    m_httpsURLConnection.setDoOutput(doOutput);
  }

  public void setUseCaches(boolean usecaches) {
    m_httpsURLConnection.setUseCaches(usecaches);
  }

  public InputStream getInputStream() throws IOException {
    return m_httpsURLConnection.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return m_httpsURLConnection.getOutputStream();
  }

}
