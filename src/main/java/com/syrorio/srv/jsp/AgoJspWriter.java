package com.syrorio.srv.jsp;

import com.syrorio.rt.util.CharBuffer;
import com.syrorio.srv.busobj.AgoHttpReplyEvent;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * JspWriter that collects page output in a CharBuffer and writes it to the response writer when
 * the buffer overflows with autoFlush on, on flush and on close.
 */
public class AgoJspWriter extends JspWriter {
    //--------------------------------------------------------------------------
    // Members
    /**
     * The servlet response.
     */
    private ServletResponse m_response;
    /**
     * The servlet reply event.
     */
    private AgoHttpReplyEvent m_replyEvent = null;
    /**
     * The boolean flag for flush().
     */
    private boolean m_flushed = false;
    /**
     * The boolean flag for close().
     */
    private boolean m_closed = false;
    /**
     * The writer for calling servlet reponse.
     */
    private Writer m_writer;
    /**
     * An array for single char output.
     */
    private char[] m_charArrayOne = new char[1];
    /**
     * The char buffer to store characters prior to flush.
     */
    private CharBuffer m_buf;

    /**
     * This records what kind of buffer this JspWriter has.
     */
    private int m_bufferKind;

    /**
     * Line seperator System property.
     */
    private static String g_linesep = System.getProperty("line.separator");

    /**
     * Default buffer size.
     */
    private static final int g_defaultBufferSize = 8192;

    /**
     * Buffer kind for a buffer of fixed size.
     */
    private static final int FINITE_BUFFER = 1;
    //--------------------------------------------------------------------------
    //
    /**
     * Constructor with parameters.
     */
    public AgoJspWriter(ServletResponse res, int bufferSize, boolean autoFlush)
        throws IOException {
        //---
        // translate the requested buffer size for the superclass
        super(getInitBufferSize(bufferSize), autoFlush);
        m_response = res;
        // The response writer is opened right away, so constructing this writer fixes the response
        // to character output.
        m_writer = m_response.getWriter();
        m_replyEvent = AgoHttpReplyEvent.getReplyEvent(m_response);
        //---
        m_bufferKind = getBufferKind(bufferSize);

        //---
        if (NO_BUFFER != m_bufferKind) {
            // The buffer is sized from the value the superclass stored, so DEFAULT_BUFFER and
            // negative sizes get 8192 characters.
            m_buf = new CharBuffer(this.bufferSize);
        }

    }

    /**
     * Convert the user requested buffer size to the one initialize the base class
     * with.
     * @param userSize a <code>int</code> value for the user requested buffer size
     * @return a <code>int</code> value the initial buffer size
     */
    private static int getInitBufferSize(int userSize) {

        //   1) DEFAULT_BUFFER, UNBOUNDED_BUFFER and negative sizes map to the default buffer size
        //   2) NO_BUFFER maps to a 0 buffer for the superclass
        //   3) any other size is passed through
        
        if (DEFAULT_BUFFER == userSize || UNBOUNDED_BUFFER == userSize || 0 > userSize)

        	return g_defaultBufferSize;
        else if (0 == userSize)
            //special
            return 0;
        else 
            return userSize;
    }
    
    /**
     * Convert the user requested buffer size to the flag that reflects what
     * kind of buffer this is. The flag will be one of 
     * {NO_BUFFER|FINITE_BUFFER|UNBOUNDED_BUFFER}
     * @param userSize a <code>int</code> value set by the user
     * @return a <code>int</code> value for the buffer type indicator
     */
    private int getBufferKind(int userSize) {
		// all other sizes, including DEFAULT_BUFFER, are treated as a finite buffer
		switch (userSize) {
			// Only the UNBOUNDED_BUFFER and NO_BUFFER constants are mapped to their own kinds. A
			// requested 0 lands in the default branch, so it is treated as a finite buffer of size
			// 0.
			case UNBOUNDED_BUFFER:
				return UNBOUNDED_BUFFER;
			case NO_BUFFER:
				return NO_BUFFER;
			default:
				return FINITE_BUFFER;
		}
	}

    /**
     * Write a portion of an array of characters.
     *
     * @param buf The buffer for write
     * @param start The offset to start write from
     * @param length The length to be write
     */
    public void write(char[] buf, int start, int length) throws IOException {
        if (m_replyEvent.agentDebug(5)) {
            m_replyEvent.dp(
                "AgoJspWriter.write(\""
                    + new String(buf, start, length)
                    + "\")");
        }
        // bypass the buffer if this writer was set up for UNBUFFERED output
        if (0 == m_bufferKind)
      		m_writer.write(buf, start, length);
		else {
			m_buf.write(buf, start, length);
	        checkBufferOverflow(); 
        }          
    }
    /**
     * Check whether a finite buffer has grown past its size. If so, perform
     * the flush (when autoFlush is true) or report an error (when autoFlush
     * is false).
     */
    private void checkBufferOverflow() throws IOException {

        // The check runs after the write, so the buffer can go past bufferSize before it is
        // flushed or the error is raised. Unbounded buffers never overflow.
        if (FINITE_BUFFER == m_bufferKind
            && m_buf.size() > bufferSize) {
			// Without autoFlush an overflow throws IOException, as JSP requires; the buffered text
			// stays in the buffer.
			if (!autoFlush)
            throw new IOException(
                JspResources.getIC().buildMessage(
                    JspResources.JSPWRITER_BUFFER_OVERFLOW,
                    Integer.toString(bufferSize),
                    null));
				
            else
                flush();
        }
    }

	protected CharBuffer getCharBuffer() {
	   	  return m_buf;	
	}


    /**
     * Clear the contents of the buffer.
     */
    public void clearBuffer() throws IOException {
        if (m_replyEvent.agentDebug(2))
            m_replyEvent.dp("AgoJspWriter.clearBuffer called");
        if (0 != m_bufferKind)
            m_buf.reset(); //make empty
    }

    /**
     * Clear the contents of the buffer. If the buffer has been already
     * flushed then the clear operation throws an IOException to signal
     * the fact that some data has already been irrevocably written to
     * the client response stream.
     */
    public void clear() throws IOException {

        // Once anything has been flushed the output is committed, so clear() refuses, while
        // clearBuffer() still empties the buffer.
        if (m_flushed)
            throw new IOException(JspResources.getString(JspResources.WRITER_ALREADY_FLUSHED));
        else
            clearBuffer();
    }

    /**
     * let's the jsp page know how much room is left in the buffer.
     */

    public int getRemaining() {

        switch (m_bufferKind) {
            case NO_BUFFER :
                return 0;
            case UNBOUNDED_BUFFER :
                return Integer.MAX_VALUE;
            default :
                // This can go negative after an oversized write, because overflow is checked only
                // after writing.
                return bufferSize - m_buf.size();
        }
    }

    /**
     * Internal use only. Write the contents of the buffer to the server
     * response stream.<p>
     * <b>Note: </b> this routine is called from AgoJspPageContext.release()
     * to flush the contents of an included page.
     */
    protected void flushBuffer() throws IOException {
        // Writing the buffer does not flush the underlying writer or set m_flushed, so an included
        // page can hand its output on without committing the response.
        if (0 != m_bufferKind && m_buf.size() > 0) { // has buffering and has content - so write it...
            m_buf.writeTo(m_writer);
            m_buf.reset();
        }
    }

    /**
     * Flush the internal buffer, then flush the underlying Writer.
     <br> Note that if the buffer is already flushed then this routine
     will still perform flush on the underlying Writer. */
    public void flush() throws IOException {
        if (m_replyEvent.agentDebug(2))
            m_replyEvent.dp("AgoJspWriter.flush called");
        //---
        flushBuffer();
        m_writer.flush();
        // m_flushed is set even when nothing was buffered, so clear() fails after any flush call.
        m_flushed = true;
    }

    /** Close the stream, flushing it first.
      @exception IOException if an error occurs*/
    public void close() throws IOException {
        if (m_replyEvent.agentDebug(2))
            m_replyEvent.dp(
                "AgoJspWriter.close called m_closed=" + m_closed);
        if (m_closed == true)
            return;

        // close() flushes only once; later calls return early because of m_closed.
        flush();

        // While the reply event is locked the response writer is left open, so other output can
        // still be written to it.
        if (!m_replyEvent.getLocked()) {

            m_writer.close();
        }
        m_closed = true;
    }

    /**
     * Print a boolean value.
     * @param b The boolean to be printed
     */

    public void print(boolean b) throws IOException {
        write(b ? "true" : "false");
    }
    /**
     * Print a character.
     * @param c The char to be printed
     */

    public void print(char c) throws IOException {
        //---
        m_charArrayOne[0] = c;
        // The shared one-character array avoids allocating on every call, so an instance must not
        // be used by two threads at once.
        write(m_charArrayOne, 0, 1);
    }

    /**
     * Print an array of characters.
     *
     * @param      s   The array of chars to be printed.
     *
     * @exception  NullPointerException  If <code>s</code> is <code>null</code>.
     */
    public void print(char s[]) throws IOException {
        write(s, 0, s.length);
    }
    /**
     * Print a double. The string produced by
     * <code>String.valueOf(double)</code> is written.
     * @param d The double to be printed
     */

    public void print(double d) throws IOException {
        write(String.valueOf(d));
    }
    /**
     * Print a float. The string produced by
     * <code>String.valueOf(float)</code> is written.
     * @param f The float to be printed
     */

    public void print(float f) throws IOException {
        write(String.valueOf(f));
    }
    /**
     * Print an int. The string produced by
     * <code>String.valueOf(int)</code> is written.
     * @param i The int to be printed
     */

    public void print(int i) throws IOException {
        write(String.valueOf(i));
    }
    /**
     * Print a long. The string produced by
     * <code>String.valueOf(long)</code> is written.
     * @param l The long to be printed
     */

    public void print(long l) throws IOException {
        write(String.valueOf(l));
    }
    /**
     * Print an Object. Its <code>toString()</code> value, or "null",
     * is written.
     * @param obj The Object to be printed
     */

    public void print(Object obj) throws IOException {
        //---
        if (obj == null) {
            // A null object prints as the text "null", in the way PrintWriter does.
            obj = "null";
        }
        //---
        write(obj.toString());
    }
    /**
     * Print a String, or "null".
     * @param s The String to be printed
     */

    public void print(String s) throws IOException {
        //---
        if (s == null) {
            s = "null";
        }
        //---
        write(s);
    }

    /**
     * Terminate the current line by writing the line separator string.
     */
    public void newLine() throws IOException {
        //---
        write(g_linesep);
    }

    /**
     * Terminate the current line by writing the line separator string.
     */

    public void println() throws IOException {
        //---
        write(g_linesep);
    }
    /**
     * Print a boolean value, then a line separator string.
     * @param x The boolean value to be printed
     */

    public void println(boolean x) throws IOException {
        //---
        write(x ? "true" : "false");
        write(g_linesep);
    }
    /**
     * Print a character, then a line separator string.
     * @param x The character to be printed
     */
    public void println(char x) throws IOException {
        //---
        m_charArrayOne[0] = x;
        write(m_charArrayOne, 0, 1);
        write(g_linesep);
    }
    /**
     * Print an array of characters, then a line separator string.
     *
     * @param      x   The array of chars to be printed.
     *
     * @exception  NullPointerException  If <code>x</code> is <code>null</code>.
     */
    public void println(char x[]) throws IOException {
        //---
        write(x, 0, x.length);
        write(g_linesep);
    }
    /**
     * Print a double, then a line separator string.
     * @param x The double to be printed
     */

    public void println(double x) throws IOException {
        //---
        write(String.valueOf(x));
        write(g_linesep);
    }
    /**
     * Print a float, then a line separator string.
     * @param x The float to be printed
     */
    public void println(float x) throws IOException {
        //---
        write(String.valueOf(x));
        write(g_linesep);
    }
    /**
     * Print an int, then a line separator string.
     * @param x The int to be printed
     */

    public void println(int x) throws IOException {
        //---
        write(String.valueOf(x));
        write(g_linesep);
    }
    /**
     * Print a long, then a line separator string.
     * @param x The long to be printed
     */

    public void println(long x) throws IOException {
        //---
        write(String.valueOf(x));
        write(g_linesep);
    }
    /**
     * Print an Object, or "null", then a line separator string.
     * @param x The Object to be printed
     */

    public void println(Object x) throws IOException {
        //---
        if (x == null) {
            x = "null";
        }
        //---
        write(x.toString());
        write(g_linesep);
    }
    /**
     * Print a String, or "null", then a line separator string.
     * @param x The String to be printed
     */

    public void println(String x) throws IOException {
        //---
        if (x == null) {
            x = "null";
        }
        //---
        write(x);
        write(g_linesep);
    }
}
