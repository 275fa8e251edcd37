/*
 * Turns error descriptions into single display lines, and records a jar-name list in UI metadata
 * before handing both metadata objects to the deployment helper; both list-display overloads route
 * every element through displayErrorDescription.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.impl.deploy.DeplHelper;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.shr.util.ErrorDesc;

import java.net.URL;
import java.util.Enumeration;
import java.util.List;

public class CmdHelper
{
    public static void displayErrorDescriptions(List errors, AgiMessageDisplay display)
    {
        int count = errors.size();
        for(int ndx = 0; ndx < count; ndx++)
        {
            // Each element must be an ErrorDesc, or the cast throws ClassCastException partway
            // through the list.
            displayErrorDescription((ErrorDesc)errors.get(ndx), display);
        }   
    }

    public static void displayErrorDescriptions(Enumeration errors, AgiMessageDisplay display)
    {
        while(errors.hasMoreElements())
        {
            displayErrorDescription((ErrorDesc)errors.nextElement(), display);
        }   
    }

    public static void displayErrorDescription(ErrorDesc error, AgiMessageDisplay display)
    {
        String offender[] = error.getOffender();
        StringBuffer buf = new StringBuffer();
        // Each offender part is followed by a colon, then the message: offender {"A","B"} with
        // message "bad" gives "A:B:bad". A null offender yields the message alone.
        if (offender != null)
        {
            for (int ndx = 0; ndx < offender.length; ndx++)
            {
                buf.append(offender[ndx]);
                buf.append(':');
            }
        }
        buf.append(error.getMessage());
        display.displayError(buf.toString());
    }
    
    public static void setUsesJars(URL webbaseURL, String[] jarNames, AgMetaData uiMeta, AgMetaData runtimeMeta) throws Exception
    {
        // A null array leaves both metadata objects untouched and skips the deployment update; an
        // empty array still proceeds.
        if (jarNames == null)
        {
            return;
        }
        
        //set the properties in the ui metadata
        uiMeta.setProperty("AdditionalJars", jarNames);
        
        DeplHelper.updateUsesJars(uiMeta, runtimeMeta, null, webbaseURL, null, null, null);
    }
}
