/*
 * Wraps an output stream so that printed text keeps each character that is ASCII or survives a
 * round trip through the default charset, and writes any other character as six chars: a
 * backslash, the letter u and four hex digits. print(String) passes its characters to
 * print(char[]), which asks checkConversion for the first character needing an escape and prints
 * the array unchanged if there is none. Otherwise the text goes out in 50-char chunks:
 * doConversion fills m_outputBuffer and reports back through m_outputLength and m_newStartIdx.
 * unicodeEscape splits an escape that would cross a chunk end and parks the rest in m_overflow for
 * the next chunk.
 */
package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public class UnicodePrintStream extends PrintStream
{
    /**
     * Six chars hold any escape, which is why the overflow and reconversion buffers share this
     * length.
     */
    private static final int m_conversionBufLen = 6;
    private static final int m_outputBufSize = 50;
  	private static final int UNIESC_LEN = 6;
	/**
	 * 50 - 6 = 44 is the last output index at which a whole escape still fits, filling indices 44
	 * to 49.
	 */
	private static final int m_trimBufSize = m_outputBufSize - UNIESC_LEN;
    
    private char []m_inputBuffer;
    /**
     * Indices 0 and 1 keep the backslash and u set in the constructor. Only the digits at indices
     * 2 to 5 are rewritten for each escape.
     */
    private char [] m_overflow = new char[m_conversionBufLen];
    private char [] m_outputBuffer = new char[m_outputBufSize];
    private char []m_reconvertedChar = new char[m_conversionBufLen];
    /**
     * m_overflowIdx counts the chars of a split escape already written. A value of zero means no
     * escape is pending.
     */
    private int m_newStartIdx, m_overflowIdx;
    /**
     * m_convertedChar is the byte buffer shared by the writer and reader below. Encoding one char
     * into it and decoding it back is how isDefaultChar tests the default charset.
     */
    private AgByteBuffer m_convertedChar = new AgByteBuffer( m_conversionBufLen );
    private OutputStreamWriter m_osWriter;
    private InputStreamReader m_isReader;
    private ByteBufferInputStream m_bbiStream;
    private ByteBufferOutputStream m_bboStream;
    private int m_outputLength;
    
    public UnicodePrintStream( OutputStream out )
    { 
        super( out );
        m_bboStream = new ByteBufferOutputStream( m_convertedChar );
        m_bbiStream = new ByteBufferInputStream( m_convertedChar );
        m_osWriter = new OutputStreamWriter( m_bboStream );
        m_isReader = new InputStreamReader( m_bbiStream );
        m_overflow[0] = '\\';
        m_overflow[1] = 'u';
    }
    
    
    public void print( char[] chars )
    {
        // A null array throws NullPointerException here. An empty array finds nothing to escape
        // and prints nothing.
        int strlen = chars.length;
        
        m_inputBuffer = chars;
        int startidx = 0;
        int outbufidx = 0;
        int endOfStr = strlen;
        
        try {
            startidx = checkConversion( strlen );

            if ( startidx == -1 ) { // nothing needs escaping
                super.print( m_inputBuffer );
                return;
            }
        } catch ( Exception e ) {
            System.out.println( "UnicodePrintStream got exception" );
            e.printStackTrace();
            return;
        }

        // Characters before the first escape are copied unchanged, and the buffer is flushed
        // whenever it reaches 50 chars.
        for ( int i=0;i < startidx; i++ ) {
            if ( outbufidx == m_outputBufSize ) {
                super.print( m_outputBuffer );
                outbufidx = 0;
            }
            m_outputBuffer[outbufidx++] = m_inputBuffer[i];
        }
        // The loop also runs while an escape tail is pending, since an escape split at the very
        // end of the input still needs its rest emitted.
        while ( startidx < endOfStr || m_overflowIdx > 0 ) {
            try {
                doConversion( startidx, outbufidx, strlen );
            } catch ( Exception e ) {
                System.out.println( "UnicodePrintStream got exception" );
                e.printStackTrace();
                return;
            }

            if ( m_outputLength == 0 ) {
                break;
            } else {
                // fill to end
                for ( int i = m_outputLength; i < m_outputBufSize; i++ ) {
                    m_outputBuffer[i] = ' ';
                }
                super.print( m_outputBuffer );
                outbufidx = 0;
            }
            startidx = m_newStartIdx;
        }
    }
    
    /**
     * A null string prints as "null", as PrintStream does.
     */
    public void print( String str )
    {
        if ( str == null ) {
            str = "null";
        }
        int len = str.length();
        char [] chars = new char[len];
        str.getChars( 0, len, chars, 0 );
        this.print( chars );
    }

    
    /**
     * Returns the index of the first char that needs an escape, or -1 if no char does.
     */
    private int checkConversion( int len ) throws Exception
    {
        for ( int i = 0; i < len; i++ ) {
            try {
                boolean val = isDefaultChar( i );
            
                if ( !val ) {
                    return i;
                }
            } catch ( Exception e ) {
                System.out.println( "got exception" );
                e.printStackTrace();
            }
        }
        return -1;
    }
    
    private void doConversion( int startidx, int outbufidx, int inputlen ) throws Exception
    {
        boolean val = true;
        int idx;
        int len = inputlen;
        
      
        if ( m_overflowIdx > 0 ) { // emit the rest of an escape split off by the previous chunk
            for ( int i = m_overflowIdx; i < m_conversionBufLen; i++ ) {
                m_outputBuffer[outbufidx++] = m_overflow[i];
            }
            m_overflowIdx = 0;
        }

        // Scans from startidx to the end of the input and stops as soon as the buffer holds 50
        // chars.
        idx = startidx;
        len = startidx + inputlen;
        while ( idx < inputlen ) {
            if ( outbufidx == m_outputBufSize )
                break;
            try {
                val = isDefaultChar( idx );
            
                if ( val ) {
                    m_outputBuffer[outbufidx++] = m_inputBuffer[idx];
                } else {
                    outbufidx += unicodeEscape( m_inputBuffer[idx], outbufidx );
                }
              } catch ( Exception e ) {
                System.out.println( "got exception" );
                e.printStackTrace();
            }
            idx++;
        }
    
        m_newStartIdx = idx;
        m_outputLength = outbufidx;
    }
    
    /**
     * Writes the escape for ch at outputIndex and returns the slots used. Example: char 0xe9 gives
     * hex "e9", so utfoffset = 6 - 2 = 4; the digits land at indices 4 and 5, zeros at 3 and 2,
     * giving backslash, u, 0, 0, e, 9. At index 47 only the first three chars fit, so
     * m_overflowIdx ends at 3 and "0e9" opens the next chunk.
     */
    private int unicodeEscape( char ch, int outputIndex )
    {
        String escString = Integer.toHexString( (int) ch );
        int esclen = escString.length();
        int utfoffset = UNIESC_LEN - esclen;
        m_overflowIdx = 0;
        
  
        // 44 is the last start index that leaves room for all six chars.
        if ( outputIndex <= m_trimBufSize ) {
          escString.getChars( 0, esclen, m_outputBuffer, outputIndex+utfoffset );
          
          for ( int i = utfoffset - 1; i >= 2; i-- ) {
              m_outputBuffer[i+outputIndex] = '0';
          }
          m_outputBuffer[outputIndex] = '\\';
          m_outputBuffer[outputIndex+1] = 'u';
        } else {
            // escape does not fit; keep it in m_overflow and emit what fits
            escString.getChars( 0, esclen, m_overflow, utfoffset );
            
            for ( int i = utfoffset - 1; i >= 2; i-- ) {
                m_overflow[i] = '0';
            }
            
            for ( int i = outputIndex; i < m_outputBufSize; i++ ) {
                m_outputBuffer[i] = m_overflow[m_overflowIdx++];
            }
        }
        
        // Returns 6 for a whole escape, or else the number of chars written. In the split case
        // those chars fill the buffer to 50 and end the doConversion loop.
        return ( m_overflowIdx == 0 ? UNIESC_LEN : m_overflowIdx );
    }
    
    /**
     * ASCII passes at once. Any other char counts as default only if encoding and decoding it with
     * the default charset gives the same char back.
     */
    private boolean isDefaultChar( int idx ) throws Exception
    {
        if ( m_inputBuffer[idx] <= '\u007f' ) {
            return true;
        }
        
        // round-trip through the default encoding
        toBytes( idx );
        toChars();

        if ( m_inputBuffer[idx] == m_reconvertedChar[0] ) 
            return true;
        else
            return false;
        }
    
    /**
     * Encodes the single char at idx through m_osWriter. The flush pushes the encoded bytes into
     * m_convertedChar before toChars reads them.
     */
    private void toBytes( int idx ) throws Exception
    {
        m_bboStream.reset();
        m_osWriter.write( m_inputBuffer, idx, 1 );
        m_osWriter.flush();
    }
    
    /**
     * Decodes one char from those bytes into m_reconvertedChar[0], which isDefaultChar then
     * compares with the original char.
     */
    private void toChars() throws Exception
    {
        m_bbiStream.reset();
        m_isReader.read( m_reconvertedChar, 0, 1 );
    }
}
