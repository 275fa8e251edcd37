package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataTypeEnumeration;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Shared cache that maps class name to ClassHelpInfo, filled by one background load of the .meta
 * file.
 */
class ClassHelpInfoCache
{
    /**
     * Metadata loaded from .meta file; set once loading has finished.
     */
    private AgMetaData m_meta;
    
    /**
     * Background thread that loads the meta file.
     */
    private Thread m_loadThread;

    /**
     * Used to pass exceptions out of loader thread.
     */
    private Throwable m_e;

    /**
     * Loads meta data as a background thread.
     */
    private static class LoadThread extends Thread
    {
        private final ClassHelpInfoCache cache; 
        
        public LoadThread(ClassHelpInfoCache cache)
        {
            this.cache = cache;
        }

        /**
         * Loads meta data and creates method list in a worker thread.
         */
        public void run()
        {
            AgMetaData meta;
            
            try
            {
                URL url = AGC.buildUrlFromFile(new File(AGC.getResourcesPath("ClassHelpInfo.meta")));
                meta = MetaDataParser.fromURL(url);
                
                buildClassList(meta);
                
                // m_meta is written only after the class map is filled, so a non-null m_meta means
                // lookups are ready.
                synchronized(this)
                {
                    cache.m_meta = meta;
                }
            }
            catch(Throwable e)
            {
                // Any Throwable, errors included, is kept so that a waiting caller can rethrow it.
                synchronized(this)
                {
                    cache.m_e = e;
                }
            }
        }
        
        /**
         * Creates a map of class name to ClassHelpInfo objects from the
         * Class entries of the ClassList.
         * @param meta Metadata loaded from .meta file.
         */
        private void buildClassList(AgMetaData meta)
        {
            String className;
            Enumeration e = null;
            
            if(meta == null)
            {
                return;
            }
            
            meta = meta.findChild("ClassList", null, null);
            
            if(meta == null)
            {
                return;
            }
                    
            e = new MetaDataTypeEnumeration(meta, "Class", false, false, true);

            while(e.hasMoreElements())
            {
                meta = (AgMetaData)e.nextElement();
                className = meta.getStringValue("Name", null);
                // Class entries without a Name are skipped. A repeated name replaces the earlier
                // entry.
                if (className != null)
                {
                    cache.m_classInfos.put(className, new ClassHelpInfo(meta));
                }
            }
        }
    }
    
    /**
     * Starts a background thread to load meta file.
     */
    public void load()
    {
        // Only the first call starts a thread. Later calls do nothing, even after that thread has
        // finished.
        if(m_loadThread == null)
        {
            m_loadThread = new LoadThread(this);
            // As a daemon, the thread does not keep the JVM running. It stays at low priority
            // until a caller waits on it.
            m_loadThread.setDaemon(true);
            m_loadThread.setPriority(Thread.MIN_PRIORITY);
            m_loadThread.start();
        }
    }
    
    /**
     * Gets an array of ClassHelpInfo objects for all classes that have any info.
     * Waits for background meta loader thread to finish.
     * @return Array of ClassHelpInfo objects.
     */
    public ClassHelpInfo[] getClassHelpInfos() throws Exception
    {
        // A null name loads and waits without looking anything up.
        getClassHelpInfo(null);          // we do this only to load the meta data
        
        ClassHelpInfo[] infos = new ClassHelpInfo[m_classInfos.size()];
        m_classInfos.values().toArray(infos);
        
        return infos;
    }

    /**
     * Gets the class help info for a class.
     * @param className The fully qualified name of the class whose information
     *                  is to be looked up.
     * @return The ClassHelpInfo object for that class, if it exists.
     */
    public ClassHelpInfo getClassHelpInfo(String className) throws Exception
    {
        if(m_meta == null)
        {
            try
            {
                load();
                if(m_loadThread.isAlive())
                {
                    // A caller is now blocked, so the thread is raised to normal priority before
                    // the join.
                    m_loadThread.setPriority(Thread.NORM_PRIORITY);
                    m_loadThread.join();
                }
            }
            catch(Throwable e)
            {
                synchronized(this)
                {
                    if(m_e == null)
                    {
                        m_e = e;
                    }
                }
            }
        }
        
        // A load failure is rethrown, wrapped, on this call and on every later one.
        if(m_e != null)
        {
            throw new AgoException(m_e, null);
        }
        
        if(className != null)
        {
            return (ClassHelpInfo)m_classInfos.get(className);
        }
        
        return null;
    }
    
    /**
     * Adds a ClassHelpInfo object to dictionary if it doesn't already 
     * exist there. 
     * @param className The fully qualified name of the class whose information
     *                  is to be added to the dictionary.
     * @param meta metadata containing the methods of a class.
     */
    public ClassHelpInfo addClassHelpInfo(String className, AgMetaData meta) throws Exception
    {
        // An existing entry wins, and meta is then ignored. This call also waits for the initial
        // load.
        ClassHelpInfo info = getClassHelpInfo(className);
        if(info == null)
        {
            info = new ClassHelpInfo(className, meta);
            m_classInfos.put(className, info);
        }
        
        return info;
    }
    
    private HashMap m_classInfos = new HashMap();
}
