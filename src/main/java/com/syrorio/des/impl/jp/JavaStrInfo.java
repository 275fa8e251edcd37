/*
 * Wraps a ParserItem as a JavaBaseInfo; the buffer constructor builds a new ParserItem over the
 * buffer and sets its offsets and its start and end lines directly.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;

public class JavaStrInfo extends JavaBaseInfo {
    public JavaStrInfo(ParserItem item) {
        super(item);
    }
    
    public JavaStrInfo(AgoEditBuffer buf, int start, int end, int startLine, int endLine) {
        this(new ParserItem(buf));
       
        m_thisItem.m_startline = startLine;
        m_thisItem.m_endline = endLine;
        m_thisItem.m_start = start;
        m_thisItem.m_end = end;
       
    }
}
