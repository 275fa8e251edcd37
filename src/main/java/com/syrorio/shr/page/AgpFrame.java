/*
 * Frame control whose non-empty SRC attribute is passed through the current response's encodeURL,
 * and stored back, each time properties are updated. This lets the servlet container add session
 * information to the frame URL; a missing or empty SRC is left alone.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletResponse;

public class AgpFrame
        extends AgpControlBase
{
    static final long serialVersionUID = 815325359707482693L;

    public String getPrefix()
    {
        return "HTMLControl";
    }

    public void updateProperties(String namespace)
    {
        super.updateProperties(namespace);

        String  src;
	    src = (String) getProperty("SRC");
	    if  (src != null  &&  src.length() > 0)
        {
            AgiHttpServletResponse resp = getPage().
                    getCurrentResponse();
            setProperty("SRC", resp.encodeURL(src));
        }
    }
}
