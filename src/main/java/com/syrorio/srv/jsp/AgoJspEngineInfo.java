package com.syrorio.srv.jsp;

import javax.servlet.jsp.JspEngineInfo;

/**
 * Both getters return fixed constants, so every instance reports the same versions.
 */
public class AgoJspEngineInfo extends JspEngineInfo
{
    public static final String g_jspEngineVersion = "2.0";
    public static final String g_jspSpecificationVersion = "1.1";

    public AgoJspEngineInfo()
    {
    }

    /**
     * Tells the version of the JSP that the jspEngine implements, similar to
     * getSpecificationVersion in other APIs.
     *
     * @return the version of this JSP engine
     */

    public String getImplementationVersion()
    {
        return g_jspEngineVersion;
    }

    /**
     * Tells the version of the JSP Specification that the engine supports.
     *
     * @return the version of the JSP Specification that the engine supports
     */

    public String getSpecificationVersion()
    {
        return g_jspSpecificationVersion;
    }
}
