/*
 * Scans a text stream line by line for error reports shaped by a printf-like format. The
 * constructor splits the format into constant/flag pairs and builds one wildcard matcher per pair.
 * findNextError hands each non-empty line to parseLine, which applies the matchers left to right
 * and collects file, line and message into an ErrorDesc. Repeated calls resume where the reader
 * stopped.
 */
package com.syrorio.des.impl.ejbpc;

import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.ErrorDesc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class PCErrorParser
{
  /**
   * Instantiate an object for finding errors in stream
   * by applying the rules of errorFormat.
   *
   * @param errorFormat - A printf-like error string.
   *			Format-flags allowed are:<p>
   *
   * <p><table border><tr><th>Format</th><th>meaning</th></tr>
   *  <tr><td>%f</td><td>A file name.</td></tr>
   *
   *  <tr><td>%l</td><td>A line number</td></tr>
   *
   *  <tr><td>%m</td><td>A message</td></tr>
   *	</table>
   *
   * @param stream - The stream to search for errors.
   */
  public PCErrorParser(String errorFormat, InputStream stream)
  {
    m_stream = new BufferedReader(new InputStreamReader(stream));
    parsePatterns(errorFormat);
  }


  /**
   * Returns null at end of stream, and also when any exception such as a read failure occurs.
   */
  public ErrorDesc findNextError()
  {
    try
    {
      String line;

      do
      {
        line = m_stream.readLine(); m_lineCount++;

        // continue jumps to the while test, which ends the loop once readLine has returned null.
        if (StringMisc.isEmpty(line))
          continue;

        ErrorDesc error = parseLine(line);
        if (error != null) {
          return error;
        }
      } while (line != null);
    }
    catch (Exception e) {}

    return null;
  }

  /**
   * Parse the patterns in the errorformat.  The
   * even indices in the pattern vector will contain
   * constant pattern strings.  The odd indices
   * will be the strings exactly following the '%'
   * char, which indicates what to look for.
   */
  private void parsePatterns(String errorFormat)
  {
    m_patternMatchers.removeAllElements();
    m_patterns.removeAllElements();
    int          percentNdx = -1;
    int          len        = errorFormat.length();
    StringBuffer buf        = new StringBuffer();
    int          offset     = 0;

    // offset restarts just past the previous flag, so each substring before a '%' belongs to the
    // current constant.
    while ((percentNdx = errorFormat.indexOf('%', offset = percentNdx + 1)) >= 0)
    {
      buf.append(errorFormat.substring(offset,percentNdx));

      String percentArg = null;

      if (percentNdx < len-1)
      {
        int ch = errorFormat.charAt(++percentNdx);

        switch (ch)
        {
          case 'f':			// drop thru
          case 'l':			// drop thru
          case 'm':
            percentArg = "" + (char)ch;

            // Any '*' directly after a flag is consumed, so "%m*" reads as "%m".
            while (percentNdx < len -1 &&
                   (ch = errorFormat.charAt(percentNdx+1)) == '*')
            {
              // skip
              percentNdx++;
            }
            break;

          // "%%" adds one literal '%' and keeps the current constant open.
          case '%':
            buf.append('%');
            continue;
        }
      }
      else
      {
        // A trailing '%' has no flag after it, so it stays literal.
        buf.append('%');
        continue;
      }

      // An unrecognised letter after '%' still closes a pair, with a null flag.
      m_patterns.addElement(buf.toString());
      m_patterns.addElement(percentArg);
      buf.delete(0,buf.length());
    }

    if (offset < len)
    {
      m_patterns.addElement(errorFormat.substring(offset));
      m_patterns.addElement(null);
    }

    String pat;
    int    count = m_patterns.size();

    // For "%f:%l: %m" the pairs are ("","f"), (":","l"), (": ","m"), giving the matchers "*:",
    // ":*: " and ": *".
    for (int ndx=0; ndx<count; ndx+=2)
    {
      pat = (String)m_patterns.elementAt(ndx);

      if (ndx+2 < count)
        pat += "*" + (String)m_patterns.elementAt(ndx+2);
      else
        pat += "*";

      m_patternMatchers.addElement(new PatternMatcher(pat, true));
    }
  }


  private ErrorDesc parseLine(String line)
  {
    String fileStr   = null;
    String lineStr   = null;
    String msgStr    = null;
    int    offenderCount = 0;
    int    matchLen  = 0;
    int    offset    = 0;
    int    count     = m_patternMatchers.size();

    for (int ndx=0; ndx<count; ndx++)
    {
      PatternMatcher matcher = (PatternMatcher)m_patternMatchers.elementAt(ndx);

      // Every matcher must match at the current offset, or the whole line is rejected.
      matchLen = matcher.match(line, offset);
      if (matchLen == -1) return null;
      // The match includes the next pair's constant, so its length is removed to leave that
      // constant for the next matcher.
      if (ndx < count-1) matchLen -= ((String)m_patterns.elementAt((ndx+1)*2)).length();

      // For "a.c:7: x", if "*:" matches "a.c:" (length 4), matchLen drops to 3 and str is "a.c".
      String str     = line.substring(offset + ((String)m_patterns.elementAt(ndx*2)).length(),offset+matchLen);
      String flagStr = (String)m_patterns.elementAt(ndx*2+1);

      if (flagStr != null)
      {
        char flagChar = flagStr.charAt(0);

        switch (flagStr.charAt(0))
        {
           case 'f':
             fileStr = str;
             ++offenderCount;
             break;

           case 'l':
             lineStr = str;
             ++offenderCount;
             break;

           case 'm':
             msgStr = str;
             break;
        }
      }

      offset += matchLen;
    }

    // Sized to the fields actually found, with the file before the line.
    String offender[] = new String[offenderCount];
    offenderCount = 0;

    if (fileStr != null)
      offender[offenderCount++] = fileStr;
    if (lineStr != null)
      offender[offenderCount++] = lineStr;

    return new ErrorDesc(4, msgStr, offender);
  }

  private BufferedReader 	m_stream;
  private int			m_lineCount;
  private Vector		m_patternMatchers = new Vector();
  private Vector		m_patterns        = new Vector();


  /**
   * Takes the format as the first argument and prints a summary of each error read from standard
   * input.
   */
  public static void main(String[] args)
  {
    try
    {
      PCErrorParser parser = new PCErrorParser(args[0], System.in);
      ErrorDesc      desc;

      while ((desc = parser.findNextError()) != null)
      {
        System.out.println(desc.getSummaryString());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
