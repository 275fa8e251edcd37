/*
 * Holds the text of a comment as a JavaStrInfo, built either from a parse item or from a buffer
 * range.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;

public class JavaCommentInfo extends JavaStrInfo
{
	public JavaCommentInfo(ParserItem parseItem)
	{
		super(parseItem);
	}
	
	public JavaCommentInfo(AgoEditBuffer buf, int startpos, int endpos, int line, int endline)
	{
		super(buf,startpos,endpos,line,endline);
	}
}
