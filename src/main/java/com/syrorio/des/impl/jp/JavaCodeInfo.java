package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.Misc;

/**
 * Code object returned when there is a compound Java statement (block,
 * relational test, or block for an expression).  In addition to the
 * JavaStrInfo text it tracks the first line that holds code.
 */
public class JavaCodeInfo extends JavaStrInfo
{
    private int m_firstCodeLine;
    
    public JavaCodeInfo(ParserItem parseItem)
    {
    	super(parseItem);

    	// Handle the nodes in the parse tree
    	handleCodeBlock(parseItem);
    }
    
  	/**
    	* Returns true if this block has content.
    	*/
    public boolean hasContent()
    {
	    String str = getString();
	    int len = str.length();
	    // The text includes its delimiters. For example, "{ }" has length 3, and its inner " " is
	    // empty, so the result is false.
	    return (len > 2) && (Misc.emptyString(str.substring(1, len-1)) == false);
	}
    
  	/**
   	* Returns true if this block has code.
   	*/
  	public boolean hasCode()
  	{
    	// 0 means no code; line numbers from the parser are taken to be positive.
    	return getFirstCodeLine() > 0;
  	}
     
    /**
    * Returns the number of the first line with code, or 0 if there is no 
    * code in this object.
    */
    public int getFirstCodeLine()
    {
        return m_firstCodeLine;
    }

    /**
    * Finds the line of the first token that follows the block's opening token.
    */ 
    private void handleCodeBlock(ParserItem parseItem)
    {    
        // 4061 is the opening token of the block and 4062 is its closing token. If there is no
        // opening token, the first code line stays 0.
        ParserItem pi = parseItem.findChildToken(JPConst.SP_LBRACE);
       
        if( pi != null )
        {
            pi = (ParserItem)pi.getNext();
       
            if( pi != null && pi.getTokenId() != JPConst.SP_RBRACE ) // the next token is not the closing token, so it starts code
                m_firstCodeLine = pi.m_startline;
        }
    }
}
