/*
 * Describes one lexed token as a span in an edit buffer, with its line, id, optional data type and
 * value. getIdentifier reads the text from the buffer on each call, while toString builds its
 * description once and caches it.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;

public final class Token
{
    public AgoEditBuffer m_buf;
    public int      m_line;
    public int      m_start;
    /**
     * Length in chars; getIdentifier reads from m_start to m_start plus m_length.
     */
    public int      m_length;
    public int      m_tokenid;

    public int      m_datatype;
    public Object   m_value;
    private String  m_text;


    public Token( AgoEditBuffer buf )
    {
        m_buf = buf;
        m_datatype = 0;
        m_tokenid = 0;
    }

    public String getIdentifier()
    {
        return m_buf.substring( m_start, m_start + m_length );
    }

    public String toString()
    {
        // Built on the first call only, so later field changes, such as the shifts
        // ParserItem.offset writes, do not appear.
        if( m_text == null )
        {
            StringBuffer out = new StringBuffer();
            out.append( "Line " );
            out.append( m_line );
            out.append( ", id=" );
            out.append( m_tokenid );

            if( m_datatype != 0 )
            {
                out.append( ", dt=" );
                // Only the low four bits pick the name; a zero data type is skipped above, so the
                // empty first entry is not printed.
                out.append( typestr[ m_datatype & 0xf] );
            }

            if( m_value != null )
            {
                out.append( " [" );
                out.append( m_value.toString() );
                out.append( "]" );
            }
            out.append( " '" );
            out.append( getIdentifier() );
            out.append( "'" );
            m_text= out.toString();
        }

        return m_text;
    }

    private static final String typestr[] = {
            "",
            "byte",
            "short",
            "int",
            "long",

            "char",
            "float",
            "double",
            "boolean",

            "ref"
        };
}
