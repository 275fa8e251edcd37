/*
 * Keeps a schema tree as one AgMetaData root and runs edits and lookups on it under a single
 * private lock. Entries are children of the root, found by type and their "Name" property. insert
 * can detach a matching entry before appending the new one, and remove detaches a match and hands
 * it back. Table and column lookups go through DBDatabase while the lock is held. getSchema
 * returns the current root without taking the lock.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.MetaDataParser;

import java.io.InputStream;

/**
   This class represents a cache of a db schema
*/

public class AmbryDBSchema {

    /**
     * Every method locks on m_lock, so replacing the object held here in setSchema does not
     * change the monitor.
     */
    AgMetaData m_schema;
    private final Object m_lock = new Object();
    
    public AmbryDBSchema(InputStream in) {
        // The root comes from whatever MetaDataParser.fromStreamNE builds from the stream.
        m_schema = MetaDataParser.fromStreamNE(in);
    }

    public AmbryDBSchema(AgMetaData schema) {
        m_schema = schema;
    }

    /**
     * With a null filter the caller's object becomes the cache itself, so later edits here change
     * it. Otherwise what newSchema.clone(filter) returns is stored instead.
     */
    public void setSchema(AgMetaData newSchema, AgiMetaStreamFilter filter) {
        synchronized(m_lock) {
            if (filter == null) {
                m_schema = newSchema;
            }
            else {
                m_schema = newSchema.clone(filter);
            }
        }
    }


    /**
     * Replaces any matching entry and discards the replaced node.
     */
    public void insert(AgMetaData meta) {
        insert(meta, true);
    }

    /**
     * The new node is appended at the tail whether or not a match was found, so with overWrite
     * false a second entry of the same type and name can exist. Returns the detached node, or null
     * when overWrite is false or nothing matched.
     */
    public AgMetaData insert(AgMetaData meta, boolean overWrite) {
        AgMetaData m = null;
        synchronized(m_lock) {
            if (overWrite) {
                m = m_schema.findChildIgnoreCase(meta.getType(), "Name", meta.getNameProperty());
                if (null != m) {
                    m.remove();
                }
            }
            m_schema.appendTail(meta);
        }
        return m;
    }

    /**
     * Returns the detached node so the caller can still use it, or null when no child of that type
     * has that name.
     */
    public AgMetaData remove(String type, String name) {
        AgMetaData victim = null;
        synchronized(m_lock) {
            victim = m_schema.findChildIgnoreCase(type, "Name", name);
            if (null != victim) {
                victim.remove();
            }
        }
        return victim;
    }
                      
    /**
     * Tables are the root's children of type "TABLE".
     */
    public AgMetaData removeTable(String name) {
        return remove("TABLE", name);
    }


    public final AgMetaData getSchema() {
        return m_schema;
    }
    
    public AgMetaData getColumn(String table, String column) {
        AgMetaData meta = null;
        synchronized(m_lock) {
            meta = DBDatabase.getColumn(m_schema, table, column);
        }
        return meta;
    }

    public AgMetaData getMeta(String type, String name) {
        AgMetaData meta = null;
        synchronized(m_lock) {
            meta = m_schema.findChildIgnoreCase(type, "Name", name);
        }
        return meta;
    }


    public AgMetaData getTable(String table) {
        AgMetaData meta = null;
        synchronized(m_lock) {
            meta = DBDatabase.getTable(m_schema, table);
        }
        return meta;
    }

}
