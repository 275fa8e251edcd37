package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.StringMisc;

import java.net.URL;
import java.util.Hashtable;

/**
 * AgpScriptHelper provides a set of helper methods for generating scripting
 * logic for common navigation functions. 
 */
public class AgpScriptHelper {

    /**
     * Every script and URL goes through this page; it must be non-null before any method is
     * called.
     */
    protected AgpPage m_Page;

    /**
     * Constructor for the script helper given the page to work on.
     */
    public AgpScriptHelper(AgpPage page) {
        m_Page = page;
    }

    /**
     * This method will generate script logic to move current
     * window to the location.  That is,
     *
     *   window.location.href = '&lt;url&gt;'
     *
     * @param   pagedesc    Name of the page to set location to.
     */
    public void setFrameLocation(String pagedesc) {
        setFrameLocation(pagedesc, null, null);
    }

    /**
     * This method will generate script logic to move the specified
     * frame to the location.  That is,
     *
     *   parent.frames['&lt;frame&gt;'].location.href = '&lt;url&gt;'
     *
     * @param   pagedesc    Name of the page to set location to.
     * @param   frame       Name of the frame where content should be
     *      inserted.
     */
    public void setFrameLocation(String pagedesc, String frame) {
        setFrameLocation(pagedesc, frame, null);
    }

    /**
     * This method will generate script logic to move the specified
     * frame to the location.  The location will also have query / sort order
     * specified.
     *
     *   parent.frames['&lt;frame&gt;'].location.href =
     *       '&lt;url&gt;?query=&lt;query&gt;&amp;orderby=&lt;orderby&gt;'
     *
     * @param   pagedesc    Name of the page to set location to.
     * @param   frame       Name of the frame where content should be
     *      inserted.
     * @param   query       Query string.
     * @param   orderby     Orderby string.
     */
    public void setFrameLocation(String pagedesc, String frame, String query, String orderby) {
        // Only non-null query and orderby values become parameters, so passing both null yields a
        // URL with no query string.
        Hashtable params = new Hashtable();

        if (query != null) {
            params.put("query", query);
        }

        if (orderby != null) {
            params.put("orderby", orderby);
        }

        setFrameLocation(pagedesc, frame, params);
    }

    /**
     * This method will generate script logic to move the given
     * frame to the given pagedesc.
     *
     * @param   pagedesc    Pagedesc of the page to set location to.
     * @param   frame       Name of the frame where content should be
     *      inserted.  If null, use current window.
     * @param   params      A set of parameters to include with the pagedesc.
     *      This can contain query / orderby parameters.
     */
    public void setFrameLocation(String pagedesc, String frame, Hashtable params) {
        // Form a command string to move the frame to the location.
        //
        // window.location.href = '<url>'
        // parent.frames['<frame>'].location.href = '<url>'

        String url = getRelativeURL(pagedesc, params);
        String script = null;

        // A null frame targets the current window; any other name picks one of the two forms
        // below.
        if (frame == null) {
            script = "window.location.href='" + url + "';";
        } else {
            // Note: If we have a '.' in the frame name, then assume it is a JS
            // reference to the frame.  Else, use the parent frame target.
            if (frame.indexOf('.') != -1) {
                // Frame names and URLs are inserted between single quotes without escaping, so
                // callers must not pass values that contain a quote.
                script = frame + ".location.href='" + url + "';";
            } else {
                script = "parent.frames['" + frame + "'].location.href='" + url + "';";
            }
        }

        writeScript(script);
    }

    /**
     * This method will generate script logic to open a new window
     * on the client.  The window can have specific features as specified in
     * the 'features' arg.
     *
     *   window.open('&lt;url&gt;','&lt;window&gt;','&lt;features&gt;')
     *
     * @param   pagedesc    Name of the page to display.
     * @param   window      Name of the window.
     * @param   features    Features of the window.
     */
    public void openWindow(String pagedesc, String window, String features) {
        openWindow(pagedesc, window, features, null);
    }

    /**
     * This method will generate script logic to open a new window
     * given a page.  The new window will show the given query / sort order
     * specified.
     *
     *   window.open('&lt;url&gt;?query=&lt;query&gt;&amp;orderby=&lt;orderby&gt;')
     *
     * @param   pagedesc    Name of the page to display.
     * @param   window      Name of the window.
     * @param   features    Features of the window.
     * @param   query       Query string.
     * @param   orderby     Orderby string.
     */
    public void openWindow(
        String pagedesc,
        String window,
        String features,
        String query,
        String orderby) {
        Hashtable params = new Hashtable();

        if (query != null) {
            params.put("query", query);
        }

        if (orderby != null) {
            params.put("orderby", orderby);
        }

        openWindow(pagedesc, window, features, params);
    }

    /**
     * This method will generate script logic to open a new window
     * given a page.  The new window can have specific parameters.
     *
     *   window.open('&lt;url&gt;')
     *
     * @param   pagedesc    Name of the page to display.
     * @param   window      Name of the window.
     * @param   features    Features of the window.
     * @param   params      A set of parameters to include with the pagedesc.
     */
    public void openWindow(String pagedesc, String window, String features, Hashtable params) {
        // Unlike setFrameLocation, this uses the full page URL rather than one made relative to
        // the current page.
        String url = m_Page.getPageURL(pagedesc, null, null, params).toString();
        String script = null;

        // With no window name and no features, only the URL is passed; features always follow a
        // name argument, which is empty when no name was given.
        if (window == null && features == null) {
            script = "window.open('" + url + "'";
        } else {
            script = "window.open('" + url + "','" + (window == null ? "" : window) + "'";
        }

        if (features != null) {
            // Features are appended only when present, so a null features value produces
            // window.open(url) or window.open(url, name).
            script += ",'" + features + "'";
        }

        script += ");";

        writeScript(script);
    }

    /**
     * Closes the current window.
     *
     *   window.close()
     */
    public void closeWindow() {
        // Form a command string to close a window.
        //
        // window.close()

        String script = "window.close();";

        writeScript(script);
    }

    /**
     * This method will generate script logic to reload the content of
     * the given frame.
     *
     *  window.top.frames['&lt;frame&gt;'].location.reload()
     *
     * @param   frame       The name of the frame to reload.
     */
    public void reloadFrame(String frame) {
        // Form a command string to reload a frame.
        //
        // window.top.frames['<frame>'].location.reload()

        String script = "window.top.frames['" + frame + "'].location.reload();";

        writeScript(script);
    }

    /**
     * This method will generate script logic to reload the top window.
     *
     *  window.top.location.reload()
     */
    public void reloadTopFrame() {
        // Form a command string to reload a window.
        //
        // window.top.location.reload()

        String script = "window.top.location.reload();";

        writeScript(script);
    }

    /**
     * Pops up the given message in a dialog box.
     *
     *   window.alert('&lt;msg&gt;')
     *
     * @param   msg         The message to display.
     */
    public void alert(String msg) {
        // Make sure quotes are escaped.
        // And be sure to handle strings that might already have a \ in them
        // and we don't want to get 4.
        msg = StringMisc.escape(msg, "'");
        // Escaping also doubles backslashes, so a "\n" already in the message becomes "\\n"; this
        // turns it back into a single escaped newline. It is run twice so that no doubled sequence
        // is left behind.
        msg = StringMisc.replaceString(msg, "\\\\n", "\\n");
        msg = StringMisc.replaceString(msg, "\\\\n", "\\n");

        // Form a command string to pop up a message
        //
        // window.alert(...)

        String script = "window.alert('" + msg + "');";

        writeScript(script);
    }

    /**
     * Writes the given script to the current page.
     */
    protected void writeScript(String script) {
        // Output order follows call order, because each call hands one statement straight to the
        // page.
        m_Page.writeScript(script);
    }

    /**
     * Returns a pagedesc as a relative URL based on the current URL.
     */
    private String getRelativeURL(String pagedesc, Hashtable params) {
        // Target and current URLs are resolved by the same page, so the result is a path relative
        // to the current page within the web base.
        URL curPageURL = m_Page.getPageURL();
        URL targetPageURL = m_Page.getPageURL(pagedesc, null, null, params);

        return AgoURLHelper.getWebbaseRelativeURL(targetPageURL, curPageURL).toString();
    }

}
