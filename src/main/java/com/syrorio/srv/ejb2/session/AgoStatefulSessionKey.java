/*
 * Identifies a stateful session bean by a byte array, either generated from a fresh UUID or
 * rebuilt from stored bytes. Equality and hashing follow the byte content, and a string form is
 * built from the same bytes.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.rt.util.UUID;

import java.io.Serializable;

public final class AgoStatefulSessionKey implements Serializable
{
    private byte[] m_objKey;
    /**
     * Cached string form of the key; it stays null until toString first builds it.
     */
    private String m_objKeyString;

    // Create a new unique key.
    public AgoStatefulSessionKey()
    {
        UUID uuid = UUID.generate();
        m_objKey = uuid.toByteArray();
        m_objKeyString = null;
    }

    // Reconstruct key from its byte form.
    public AgoStatefulSessionKey(byte[] objKey)
    {
        m_objKey = objKey;
    }

    public byte[] toByteArray()
    {
        return m_objKey;
    }

    public String toString() {
        // Built lazily on first use.
        if(m_objKeyString == null) {
            // Decodes the bytes with the platform default charset, so the text depends on that
            // charset.
            m_objKeyString = new String(m_objKey);
        }
        return m_objKeyString;
    }

    public boolean equals(Object key)
    {
        boolean result = false;

        if(key instanceof AgoStatefulSessionKey)
        {
            AgoStatefulSessionKey k = (AgoStatefulSessionKey)key;

            // Arrays of different lengths are never equal; equal lengths are compared byte by
            // byte.
            if(k.m_objKey.length == this.m_objKey.length)
            {
                boolean keysEqual = true;

                for(int i = 0; i < this.m_objKey.length; i++)
                {
                    if(k.m_objKey[i] != this.m_objKey[i])
                    {
                        keysEqual = false;
                        break;
                    }
                }

                result = keysEqual;
            }
        }

        return result;
    }

    public int hashCode()
    {
        int result = 0;

        // Sums the signed byte values, so bytes {1, -1} hash to 0, just as an empty key does.
        for(int i = 0; i < this.m_objKey.length; i++)
            result += (int)m_objKey[i];

        return result;
    }
}
