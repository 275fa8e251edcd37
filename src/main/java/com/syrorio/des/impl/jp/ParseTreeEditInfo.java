/*
 * Carries editing state for one method or code section: code body, signature, read-only and
 * breakpoint lines, position data, insert modes and method info. It is filled either from a
 * positional Object array or from explicit arguments, while m_type and m_selector record what it
 * stands for. refresh asks a ParseTreeHelper to rebuild the matching section and copies the result
 * into this same object, so holders keep their reference. getOffset reports how far the section's
 * last line moved.
 */
package com.syrorio.des.impl.jp;

public class ParseTreeEditInfo {

	private boolean 			m_singleMethodMode;
	private boolean[]			m_insertModes;
	private int 				m_classIndex;
	private int 				m_editableBlockCount;
	private int[] 		   		m_posInfo;
	private int[] 		  		m_readonlyLines;
	private int[]               m_breakpointLines;
	private String 		  		m_fullSignature;
	private String 		  		m_codeBody;
	private JavaMethodInfo		m_methInfo;
	
	/**
	 * Reads fixed slots: 0 read-only lines, 1 position data, 2 signature, 3 code body, 4 method
	 * info, 5 insert modes, 6 editable block count, 7 class index. The array needs at least 8
	 * entries. A null in slot 6 or 7 leaves that count at 0, and breakpoint lines stay null.
	 */
	public ParseTreeEditInfo(boolean singleMethodMode, Object[] info) {
		
		m_singleMethodMode = singleMethodMode;
		m_insertModes = (boolean[]) info[5];
		
		if (info[7] != null) {
			m_classIndex = ((Integer) info[7]).intValue();
		}
		if (info[6] != null) {
			m_editableBlockCount = ((Integer) info[6]).intValue();
		}
		m_posInfo = (int[]) info[1];
		m_readonlyLines = (int[]) info[0];
		m_fullSignature = (String) info[2];
		m_codeBody = (String) info[3];
		m_methInfo = (JavaMethodInfo) info[4];		
	}
	
	public ParseTreeEditInfo(JavaMethodInfo meth, 
							 String code, 
							 String signature,
							 int[] breakpointLines,
							 int[] readOnlyLines, 
						   	 int[] posInfo,
							 int editableBlockCount, 
							 int classIndex, 
							 boolean[] insertModes, 
							 boolean singleMethodMode) {

		m_singleMethodMode = singleMethodMode;
		m_insertModes = insertModes;
		
		m_classIndex = classIndex;
		m_editableBlockCount = editableBlockCount;
		m_posInfo = posInfo;
		m_readonlyLines = readOnlyLines;
		m_breakpointLines = breakpointLines;
		m_fullSignature = signature;
		m_codeBody = code;
		m_methInfo = meth;		
	}

	public void setSingleMethodMode(boolean singleMethodMode) {
		m_singleMethodMode = singleMethodMode;
	}
	
	public boolean getSingleMethodMode() {
		return m_singleMethodMode;
	}
	
	public void setInsertModes(boolean[] insertModes) {
 		m_insertModes = insertModes;	
	}
	
	public boolean[] getInsertModes() {
		return m_insertModes;
	}
	
	public void setClassIndex(int classIndex) {
		m_classIndex = classIndex;
	}
	
	public int getClassIndex() {
		return m_classIndex;
	}
	
	public void setEditableBlockCount(int editableBlockCount) {
		m_editableBlockCount = editableBlockCount;
	}
	
	public int getEditableBlockCount() {
		return m_editableBlockCount;
	}
	
	public void setPosInfo(int[] posInfo) {
		m_posInfo = posInfo;
	}
	
	public int[] getPosInfo() {
		return m_posInfo;
	}
	
	public void setReadonlyLines(int[] readonlyLines) {
		m_readonlyLines = readonlyLines;	
	}
	
	public int[] getReadonlyLines() {
		return m_readonlyLines;
	}

	public void setBreakpointLines(int[] breakpointLines) {
		m_breakpointLines = breakpointLines;	
	}
	
	public int[] getBreakpointLines() {
		return m_breakpointLines;
	}
	
	public void setFullSignature(String fullSignature) {
		m_fullSignature = fullSignature;
	}
	
	public String getFullSignature() {
		return m_fullSignature;
	}
	
	public void setCodeBody(String codeBody) {
		m_codeBody = codeBody;
	}
	
	public String getCodeBody() {
		return m_codeBody;
	}
	
	public void setMethInfo(JavaMethodInfo methInfo) {
		m_methInfo = methInfo;
	}
	
	public JavaMethodInfo getMethInfo() {
		return m_methInfo;
	}
	
	public void setLastLineNumber(int lastLineNumber) {
		m_lastLineNumber = lastLineNumber;
	}
	
	public int getLastLineNumber() {
		return m_lastLineNumber;
	}
	
	public void setNewLastLineNumber(int newLastLineNumber) {
		m_newLastLineNumber = newLastLineNumber;
	}
		
	public int getNewLastLineNumber() {
		return m_newLastLineNumber;
	}
		
	public int getOffset() {
		if (m_newLastLineNumber != -1 && m_lastLineNumber != -1) {
			return m_newLastLineNumber - m_lastLineNumber;
		} else {
			return 0;
		}
	}
	
	/**
	 * A non-null position or read-only array must have at least two entries, since the first two
	 * of each are printed.
	 */
	public String toString() {
		return 	
		"PTEditInfo:\n" + 
		" SMM: " 		+ m_singleMethodMode +
		", PosInfo: "   + (m_posInfo == null ? 
						   "null"
						  : m_posInfo[0] + "," + m_posInfo[1])   + 
		" RO: "  		+ (m_readonlyLines == null ? 
						  "null"
						  : m_readonlyLines[0] + "," + m_readonlyLines[1]);
	}

	/**
	 * IMPORTS and DECLARATIONS overwrite the selector with a fixed name, while other types keep
	 * it; a selector set before setType is therefore lost for those two types.
	 */
	void setType(int type) {
		m_type = type;
		if (m_type == IMPORTS) {
			m_selector = "Imports";
		} else if (m_type == DECLARATIONS) {
			m_selector = "Declarations";
		}
	}
	
	int getType() {
		return m_type;
	}
	
	void setSelector(String selector) {
		m_selector = selector;
	}
	
	String getSelector() {
		return m_selector;
	}
	
	/**
	 * Returns this unchanged if the parse failed. A METHOD entry reloads by selector, and the
	 * other two types rebuild their combined section. An unknown type, including the default 0, or
	 * a null result leaves the state as it is.
	 */
	public ParseTreeEditInfo refresh(ParseTreeHelper pth) {
		
		if (pth.didParseFail()) {
			return this;
		} 
		
		ParseTreeEditInfo updated = null;
		
		switch (m_type) {
			case METHOD:
				updated = pth.loadMethodFromBuffer(m_selector);
				break;
			case IMPORTS:
				updated = pth.combineImports();
				break;
			case DECLARATIONS:
				updated = pth.combineAllDeclarations();
				break;
			default: 
				// do nothing
		}
		
		if (updated != null) {
			copyStateFrom(updated);
		}
		
        return this;                
	}
	
	/**
	 * Copies every field except the insert modes, breakpoint lines and the two last-line numbers,
	 * which keep their current values.
	 */
	private void copyStateFrom(ParseTreeEditInfo updated) {
		
		m_singleMethodMode   = updated.getSingleMethodMode();
		m_classIndex         = updated.getClassIndex();
		m_editableBlockCount = updated.getEditableBlockCount();
		m_posInfo            = updated.getPosInfo();
		m_readonlyLines      = updated.getReadonlyLines();
		m_fullSignature      = updated.getFullSignature();
		m_codeBody           = updated.getCodeBody();
		m_methInfo           = updated.getMethInfo();		
		m_type               = updated.getType();
		m_selector           = updated.getSelector();
		
	}
	
	/**
	 * Uses the helper only when both it and the method info exist; otherwise the selector serves
	 * as the name.
	 */
	public String getMethodOverloadName(ParseTreeHelper pth ) {
		
		String retval = null;
		
		if (m_methInfo != null && pth != null) {
			retval = pth.getMethodOverloadName(m_methInfo.getName().toString(), m_methInfo.getDisplayName());
		} else {
			retval = m_selector;
		}
		
        return retval;
	}	 
	 		
	/**
	 * -1 means not set; getOffset returns 0 while either value is -1.
	 */
	private int m_lastLineNumber = -1;
	private int m_newLastLineNumber = -1;
						
	/**
	 * Starts at 0, which matches none of the constants below, so refresh reloads nothing until a
	 * type is set.
	 */
	private int m_type;
	private String m_selector;
	
	public final static int METHOD       = 1;
	public final static int IMPORTS      = 2;
	public final static int DECLARATIONS = 3;
	
	
}
