package com.syrorio.srvtools.deploy;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;

/**
 * Classloader that only loads from a set list of URLs
 */
public class DeployClassLoader extends URLClassLoader
{
	/**
	 * DeployClassLoader constructor.
	 *
	 * @param urls the list of URLs to look for classes in.
	 */
    public DeployClassLoader(URL[] urls)
    {
        // The parent is the default system loader, so classes already visible there are found
        // through it first.
        super(urls);
    }

    /**
     * Adds the specified resources to list of resources to be searched for
     * classes and resources.  Malformed URLs are skipped.
     *
     * @param resources a string array of resources (URLs) to be added.
     */
    public void addResources(String resources[])
    {
        if ((resources == null) || (resources.length == 0))
        {
            return;
        }

        URL         url;

        url = null;

        int  count = resources.length;

        for (int i = 0; i < count; i++)
        {
            try
            {
                // A malformed entry is skipped without notice, and later entries are still added.
                url = new URL(resources[i]);
            }
            catch (MalformedURLException ex)
            {
                continue;
            }

            addURL(url);
        }
    }

    /**
     * Gets the current URLs for the class loader in the form of a
     * classpath-formated string.
     *
     * @param pathSeparator The string to use for a path separator.
     *
     * @return the classpath string, or null if there are no URLs.
     */
    public String getClasspath(String pathSeparator)
    {
        URL[] urls = getURLs();

        if ((urls == null) || (urls.length == 0))
        {
            // Null marks an empty loader, so callers must check for it rather than expect an empty
            // string.
            return(null);
        }

        StringBuffer sb = new StringBuffer();

        int  count = urls.length;

        for (int i = 0; i < count; i++)
        {
            if (i > 0)
            {
                sb.append(pathSeparator);
            }

            // Only the path part is used, so the protocol and host are dropped; %-escapes in the
            // path are decoded, and the path is kept as is if it cannot be decoded.
            String file = urls[i].getFile();
            try
            {
                file = URLDecoder.decode(file.replace("+", "%2B"), "UTF-8");
            }
            catch (Exception ex)
            {
            }
            sb.append(file);
        }

        return(sb.toString());
    }
}
