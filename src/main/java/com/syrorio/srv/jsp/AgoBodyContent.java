package com.syrorio.srv.jsp;

import com.syrorio.rt.util.CharBuffer;
import com.syrorio.rt.util.CharBufferReader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/** 
 * A BodyContent object is a representation of the evaluation of the body of
 * an action as a String.  This subclass of javax.servlet.jsp.JspWriter 
 * adds the ability to acquire the evaluated content as already 
 * unEscaped characters.
 */

public class AgoBodyContent extends BodyContent
{
    /**
     * Constructor given an external JspWriter (normally the JspWriter on
     * the parent tag).
     */

    public AgoBodyContent(ServletResponse response, JspWriter eout)
        throws IOException
    {
        super(eout);
        // All output of this body goes to this unbounded writer, not to eout.
        m_writer = new AgoJspWriter(response, JspWriter.UNBOUNDED_BUFFER, false);
    }

    /**
     * Return a Reader over the body content, or null if there is none.
     */

    public Reader getReader()
    {
        Reader rdr = null;
        // A null buffer yields a null Reader, not an empty one.
        CharBuffer cb = m_writer.getCharBuffer();
        
        if (null != cb)
        {
            char[] cha = cb.toCharArray();
            rdr = new CharBufferReader(cha);
        }
            
        return rdr; 
    }

    /**
     * Return the unEscaped String representation of the body content.
     */

    public String getString()
    {
        // With no buffer this returns null, not an empty string.
        CharBuffer cb = m_writer.getCharBuffer();
        
        if (null != cb)
            return cb.toString();
        else
            return null;
    }

    /**
     * Write the contents of this BodyContent into a Writer.
     */
    
    public void writeOut(Writer out)
        throws IOException
    {
        // The buffer is written out but not cleared, so calling this again writes the same text
        // again.
        CharBuffer cb = m_writer.getCharBuffer();
        
        if (null != cb) 
        {
            cb.writeTo(out);
        }   
    }
    
    /**
     * Write a portion of a character array.
     */

    public void write(char[] buf, int start, int length)
        throws IOException
    {
        // Every write, print and println call here is forwarded unchanged to m_writer, so its
        // formatting rules apply.
        m_writer.write(buf, start, length);
    }

    /** 
     * Clears the current contents of the buffer.
     */

    public void clearBuffer()
        throws IOException
    {
        m_writer.clearBuffer();
    }

    /** 
     * Clears the contents of the buffer.
     */

    public void clear()
        throws IOException
    {
        m_writer.clear();
    }

    /** 
     * Returns the number of unused bytes in the buffer.
     */

    public int getRemaining()
    {
        return m_writer.getRemaining();
    }

    /**
     * Closes the underlying writer.
     */

    public void close()
        throws IOException
    {
        m_writer.close();
    }

    /**    
     * Print a boolean value.
     */

    public void print(boolean value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print a character.
     */

    public void print(char value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print an array of characters.
     */

    public void print(char[] value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print a double precision floating-point number.
     */

    public void print(double value)
        throws IOException
    {
        m_writer.print(value);
    }
    
    /**    
     * Print a floating-point number.
     */

    public void print(float value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print an integer.
     */

    public void print(int value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print a long integer.
     */

    public void print(long value)
        throws IOException
    {
        m_writer.print(value);
    }
    
    /**    
     * Print an object.
     */

    public void print(Object value)
        throws IOException
    {
        m_writer.print(value);
    }

    /**    
     * Print a string.
     */

    public void print(String value)
        throws IOException
    {
        m_writer.print(value);
    }

    public void newLine()
        throws IOException
    {
        m_writer.newLine();
    }

    public void println()
        throws IOException
    {
        m_writer.println();
    }

    /**
     * Print a boolean value, followed by a line separator.
     */

    public void println(boolean value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print a character, followed by a line separator.
     */

    public void println(char value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print an array of characters, followed by a line separator.
     */

    public void println(char[] value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print a double precision floating-point number, followed by a line
     * separator.
     */

    public void println(double value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print a floating-point number, followed by a line separator.
     */

    public void println(float value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print an integer, followed by a line separator.
     */

    public void println(int value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print a long integer, followed by a line separator
     */

    public void println(long value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print an Object, followed by a line separator.
     */

    public void println(Object value)
        throws IOException
    {
        m_writer.println(value);
    }

    /**
     * Print a String, followed by a line separator
     */

    public void println(String value)
        throws IOException
    {
        m_writer.println(value);
    }
    
    /**
     * Owned by this object. close() closes it.
     */
    private AgoJspWriter m_writer;      // Where the jsp output is going.
}
