/*
 * Wraps one parsed Java source element (a ParserItem) as a node in a TreeNode tree. It reports the
 * element's character and line span, with or without its neighbouring comments, and edits that
 * text in place. Comment nodes are looked up lazily through JavaParser the first time a commented
 * span or a comment is requested, then attached as the first or last child. Text edits run through
 * deleteText and insertText, which change the item's buffer and then shift every live element of
 * the whole tree. Deleted elements stay in the tree but are flagged, so accessors return empty
 * values and JavaInfoEnum skips them.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TreeNode;

import java.util.Enumeration;

public class JavaBaseInfo extends TreeNode
{
  /**
   * Parser item that supplies this element's positions, line numbers and text buffer; every span
   * accessor reads it.
   */
  protected ParserItem m_thisItem;
  /**
   * Guards expandToComments so the parser is asked for neighbouring comments at most once.
   */
  private   boolean m_expandedToComments;
  protected JavaCommentInfo m_precedingComment;
  protected JavaCommentInfo m_followingComment;
  /**
   * Set by offset each time this element is shifted by an edit anywhere in the tree, even one that
   * ends before it.
   */
  protected boolean m_modified;
  /**
   * Deleted elements keep their tree place; most accessors and traversals check this flag first.
   */
  protected boolean m_deleted;

  JavaBaseInfo(ParserItem item)
  {
    m_expandedToComments = false;

    m_thisItem = item;
  }

  public final int getStartLine()
  {
    return m_thisItem.m_startline;
  }

  public final int getEndLine()
  {
    return m_thisItem.m_endline;
  }

  /**
   * Falls back to the bare start line when no preceding comment exists; the first call may attach
   * comment nodes as a side effect.
   */
  public int getCommentedStartLine()
  {
    expandToComments();

    if (m_precedingComment != null)
      return m_precedingComment.getStartLine();
    
    return getStartLine();
  }

  public int getCommentedEndLine()
  {
    expandToComments();

    if (m_followingComment != null)
      return m_followingComment.getEndLine();

    return getEndLine();
  }

  public final int getStartPos()
  {
    return m_thisItem.m_start;
  }

  public final int getEndPos()
  {
    return m_thisItem.m_end;
  }

  public int getCommentedStartPos()
  {
    expandToComments();

    if (m_precedingComment != null)
      return m_precedingComment.getStartPos();

    return getStartPos();
  }

  public int getCommentedEndPos()
  {
    expandToComments();

    if (m_followingComment != null)
      return m_followingComment.getEndPos();

    return getEndPos();
  }

  public void delete()
  {
    // Uses the commented span, so attached comments are removed with the element; deleteText
    // restores this element's flag, which is why it is set afterwards.
    deleteText(getCommentedStartPos(), getCommentedEndPos());
    m_deleted = true;

    // The comment nodes were inside the deleted range, so they are dropped rather than kept as
    // stale references.
    m_followingComment = null;
    m_precedingComment = null;
  }

  public void setString(String str)
  {
    // The whole commented span is replaced, so a new string must carry any comments that should
    // survive.
    replaceText(getCommentedStartPos(), getCommentedEndPos(), str);
  }

  public final int getLength()
  {
    if (m_deleted)
      return 0;

    // Covers only the element itself, not its comments; for start 10 and end 25 the length is 15.
    return (m_thisItem.m_end - m_thisItem.m_start);
  }

  public final String getSubstring(int start, int end)
  {
    if (m_deleted)
      return "";

    // Positions are absolute offsets into the item's buffer, not relative to this element.
    return m_thisItem.m_buf.substring(start, end);
  }

  public final String getString()
  {
    if (m_deleted)
      return "";

    return m_thisItem.getString();
  }

  public String toString()
  {
    return getString();
  }

  /**
  * Returns the JavaCommentInfo preceding this element
  */
  public JavaCommentInfo getPrecedingComment()
  {
    // Asking for the comment triggers the lazy lookup; a deleted element reports none.
    if (!m_deleted)
    {
      expandToComments();
      return m_precedingComment;
    }

    return null;
  }

  /**
  * Returns the JavaCommentInfo following this element
  */
  public JavaCommentInfo getFollowingComment()
  {
    if (!m_deleted)
    {
      expandToComments();
      return m_followingComment;
    }

    return null;
  }

  /**
  * Returns a sequential set of items searching using the specified criteria
  */
  protected Enumeration traverse(Class JavaInfoType)
  {
    return traverse(JavaInfoType, true);
  }

  protected Enumeration traverse(Class JavaInfoType, boolean recurse)
  {
    return traverse(JavaInfoType, recurse, true);
  }

  protected Enumeration traverse(Class JavaInfoType, boolean recurse, boolean self)
  {
    return traverse(JavaInfoType, recurse, self, false);
  }

  /**
   * Deleted elements yield an empty enumeration rather than walking their subtree.
   */
  protected Enumeration traverse(Class JavaInfoType, boolean recurse, boolean self, boolean negateSearch)
  {
    if (m_deleted)
      return new JavaInfoEnum();

    return new JavaInfoEnum(this, JavaInfoType, recurse, self, negateSearch);
  }

  protected Enumeration traverse(Class JavaInfoTypes[])
  {
    return traverse(JavaInfoTypes, true);
  }

  protected Enumeration traverse(Class JavaInfoTypes[], boolean recurse)
  {
    return traverse(JavaInfoTypes, recurse, true);
  }

  protected Enumeration traverse(Class JavaInfoTypes[], boolean recurse, boolean self)
  {
    return traverse(JavaInfoTypes, recurse, self, false);
  }

  protected Enumeration traverse(Class JavaInfoTypes[], boolean recurse, boolean self, boolean negateSearch)
  {
    if (m_deleted)
      return new JavaInfoEnum();

    return new JavaInfoEnum(this, JavaInfoTypes, recurse, self, negateSearch);
  }

  /**
  * Finds a class with the given name in this element or its descendants
  */
  protected JavaClassInfo findClassByName(String name)
  {
    // Walks this element and all its live descendants in tree order and returns the first class
    // whose name matches; a null name throws from equals.
    for (Enumeration e = traverse(JavaClassInfo.class); e.hasMoreElements(); )
    {
      JavaClassInfo classInfo = (JavaClassInfo) e.nextElement();
      if (name.equals(classInfo.getName()))
        return classInfo;
    }

    return null;
  }

  /**
  * Replaces the preceding comment, if any
  * 
  * @param comment If null, deletes preceding comment
  */
  protected void setPrecedingComment(JavaCommentInfo comment)
  {
    // The old comment's text is erased from the buffer and its node detached before the new one is
    // attached.
    if (m_precedingComment != null)
    {
      m_precedingComment.delete();
      m_precedingComment.remove();
    }

    if (comment != null)
      appendHead((JavaBaseInfo)comment);

    m_precedingComment = comment;
  }

  /**
  * Replaces the following comment, if any
  * 
  * @param comment If null, deletes following comment
  */
  protected void setFollowingComment(JavaCommentInfo comment)
  {
    if (m_followingComment != null)
    {
      m_followingComment.delete();
      m_followingComment.remove();
    }

    if (comment != null)
      appendTail((JavaBaseInfo)comment);

    m_followingComment = comment;
  }

  protected String getIndentString()
  {
    if (m_deleted)
      return "";

    return m_thisItem.getIndentString();
  }

  protected void expandToComments()
  {
    if (m_expandedToComments || m_deleted)
      return;

    // Comments are found by the parser relative to this element's item, then wrapped as
    // JavaCommentInfo children.
    JavaParser parser = JavaParser.getParser();

    ParserItem prevComment = parser.getPrecedingComment(m_thisItem);
    ParserItem nextComment = parser.getFollowingComment(m_thisItem);

    if (prevComment != null)
      setPrecedingComment(new JavaCommentInfo(prevComment));

    if (nextComment != null)
      setFollowingComment(new JavaCommentInfo(nextComment));

    // Set only after both comments are attached, so the setters run during the first expansion.
    m_expandedToComments = true;

    return;
  }

  protected boolean isModified()
  {
    return m_modified;
  }

  protected boolean isDeleted()
  {
    return m_deleted;
  }

  protected void insertText(int start, String str)
  {
    // One less than the line count, so "x\ny\n" gives 3 lines, addLines 2 and addChars 4.
    int addLines = getLineCount(str) - 1;
    int addChars = str.length();

    m_thisItem.insertText(start, str, addLines, addChars);

    // Temporarily mark this element deleted so offsetting skips it;
    // its item has already been adjusted above
    boolean deleteStatus_SaveIt = m_deleted;
    m_deleted = true;

    offsetElements(start, addLines, addChars);

    m_deleted = deleteStatus_SaveIt;
  }

  protected void deleteText(int start, int end)
  {
    // Mark any elements that are completely inside the range deleted
    boolean deleteStatus_SaveIt = m_deleted;
    // Traverses from the root so elements anywhere in the tree whose span lies within the range
    // are flagged, including this one when it is covered.
    for (Enumeration e = getTopLevelInfo().traverse((Class)null); e.hasMoreElements(); )
    {
      JavaBaseInfo child = (JavaBaseInfo)e.nextElement();

      if (child.getStartPos() >= start && child.getEndPos() <= end)
        child.m_deleted = true;
    }

    // The text is read before deletion so its newlines can be counted.
    String deletedString = m_thisItem.m_buf.substring(start, end);
    int deleteLength = end - start;
    int deletedLineCount = getLineCount(deletedString) - 1;

    m_thisItem.deleteText(start,
                          deletedLineCount,
                          deleteLength);

    // Shifts are negative; because covered elements are flagged deleted at this point, offset
    // skips them.
    offsetElements(start,
                   -1 * deletedLineCount,
                   -1 * deleteLength);

    // Restored only after offsetting, so this element is skipped by the shift if it fell inside
    // the range.
    m_deleted = deleteStatus_SaveIt;
  }

  protected void replaceText(int start, int end, String str)
  {
    // Deletion comes first while start and end are still in the old coordinates; the insertion
    // then reuses the unchanged start.
    deleteText(start, end);
    insertText(start, str);
  }

  protected void offset(int offsetStartPos, int numberOfLines, int numberOfChars)
  {
    if (m_deleted)
      return;

    m_thisItem.offset(offsetStartPos, numberOfLines, numberOfChars);

    // Shouldn't expand these, though ...
    if (m_precedingComment != null && m_precedingComment.getParent() != this)
      m_precedingComment.offset(offsetStartPos, numberOfLines, numberOfChars);

    if (m_followingComment != null && m_followingComment.getParent() != this)
      m_followingComment.offset(offsetStartPos, numberOfLines, numberOfChars);

    m_modified = true;
  }

  protected JavaBaseInfo getTopLevelInfo()
  {
    // Climbs parent links until a node has no parent; every parent is assumed to be a
    // JavaBaseInfo.
    JavaBaseInfo child = this;
    JavaBaseInfo parent = (JavaBaseInfo)child.getParent();

    while (parent != null)
    {
      child = parent;
      parent = (JavaBaseInfo)child.getParent();
    }

    return child;
  }

  protected int getLineOfChar(int charPos)
  {
    int curLineNumber = 1;

    for (int i = 0; i < charPos; i++)
    {
      if (m_thisItem.m_buf.charAt(i) == '\n')
        curLineNumber++;
    }

    return curLineNumber;
  }

  int getStartLinePos()
  {
    return m_thisItem.getStartLinePos();
  }

  JavaBaseInfo findChild(Class type, boolean recurse)
  {
    JavaBaseInfo item;
    // First pass checks direct children only, by exact class, so subclasses of type do not match.
    for (item = (JavaBaseInfo)getHead(); item != null; item = (JavaBaseInfo)item.getNext())
    {
      if (!item.m_deleted && item.getClass() == type)
        return item;
    }

    // Second pass descends depth-first into each live child in order, returning the first hit.
    if (recurse)
    {
      for (item = (JavaBaseInfo)getHead(); item != null; item = (JavaBaseInfo)item.getNext())
      {
        if (!item.m_deleted)
        {
          JavaBaseInfo foundInfo = item.findChild(type, true);
          if (foundInfo != null)
            return foundInfo;
        }
      }
    }

    return null;
  }

  JavaBaseInfo findNthChild(int childIndex)
  {
    // Negative indexes and indexes past the last child give null.
    if (childIndex < 0)
      return null;

    JavaBaseInfo theChild = (JavaBaseInfo)getHead();
    int i=0;

    while (i < childIndex && theChild != null)
    {
      theChild = (JavaBaseInfo)theChild.getNext();

      // Deleted siblings after the head are stepped over without counting; with head A, deleted B
      // and then C, index 1 yields C.
      if (theChild != null && theChild.m_deleted)
        continue;

      i++;
    }

    return theChild;

  }


  void dump(int indent, AgoEditBuffer substBuf)
  {
    String typeName = getClass().getName();
    // 21 is the length of the "com.syrorio.des.impl.jp." prefix, so only the simple class name is
    // printed.
    if (typeName.startsWith("com.syrorio.des.impl.jp."))
      typeName = typeName.substring(21);

    // The item and its token are switched to substBuf for the print only and restored right after,
    // so the printed text comes from the substitute buffer.
    AgoEditBuffer savedBuf = null;
    if (substBuf != null)
    {
      savedBuf = m_thisItem.m_buf;
      m_thisItem.m_buf = substBuf;
      if (m_thisItem.m_token != null)
        m_thisItem.m_token.m_buf = substBuf;
    }
    
    System.out.println(Misc.getIndent(indent) + typeName + ":" + m_thisItem);

    if (substBuf != null)
    {
      m_thisItem.m_buf = savedBuf;
      if (m_thisItem.m_token != null)
        m_thisItem.m_token.m_buf = savedBuf;
    }
  }

  static void dump(JavaBaseInfo item, int indent, AgoEditBuffer substBuf)
  {
    if (item.m_deleted)
      return;

    item.dump(indent, substBuf);

    // Children only, one level at a time; recursion through dump handles deeper levels with one
    // more indent step each.
    for (Enumeration e = item.traverse((Class)null, false, false); e.hasMoreElements(); )
      dump((JavaBaseInfo)e.nextElement(), indent + 1, substBuf);
  }

  private void offsetElements(int deleteStartPos, int addLineCount, int addCharCount)
  {
    // Every live element in the tree gets the shift; offset decides which parts of each item move.
    for (Enumeration e = getTopLevelInfo().traverse((Class)null); e.hasMoreElements(); )
      ((JavaBaseInfo)e.nextElement()).offset(deleteStartPos, addLineCount, addCharCount);
  }

  private static int getLineCount(String str)
  {
    if (str == null)
      return 0;

    int strLen = str.length();
    int count = 0;

    // Returns newline count plus one, so "" gives 1 and "a\nb" gives 2; null gives 0.
    for (int i = 0; i < strLen; i++)
    {
      if (str.charAt(i) == '\n')
        count++;
    }

    // no trailing newline ...
    count++;

    return count;
  }

  void print(int indent)
  {
    System.out.println(Misc.getIndent(indent) + "JavaBaseInfo:" + m_thisItem);
    if (m_deleted)
      System.out.println(Misc.getIndent(indent+1) + "DELETED");

    // Calling the commented getters here can attach comment nodes as a side effect of printing.
    System.out.println(Misc.getIndent(indent+1) + "StartPos: " + getStartPos() + " Commented: " + getCommentedStartPos());
    System.out.println(Misc.getIndent(indent+1) + "EndPos: " + getEndPos() + " Commented: " + getCommentedEndPos());
    System.out.println(Misc.getIndent(indent+1) + "StartLine: " + getStartLine() + " Commented: " + getCommentedStartLine());
    System.out.println(Misc.getIndent(indent+1) + "EndLine: " + getEndLine() + " Commented: " + getCommentedEndLine());
    System.out.println(Misc.getIndent(indent+1) + "Text: " + getString());

    System.out.println(Misc.getIndent(indent+1) + "Preceding comment:");
    if (m_precedingComment != null)
      m_precedingComment.print(indent+2);

    System.out.println(Misc.getIndent(indent+1) + "Following comment:");
    if (m_followingComment != null)
      m_followingComment.print(indent+2);

  }

  /**
   * Pre-order enumeration that starts at m_info and never climbs above it, skipping deleted nodes
   * and nodes whose class fails typeMatch.
   */
  class JavaInfoEnum implements Enumeration
  {
    private JavaBaseInfo m_info;
    /**
     * Next node to return; it is always already a live match, or null when the walk is over.
     */
    private JavaBaseInfo m_position;
    private Class m_types[];
    private boolean m_hasMore;
    private boolean m_recurse;
    private boolean m_negateSrch;

    public JavaInfoEnum()
    {
      m_hasMore = false;
    }

    /**
     * A null type leaves the type list null, which makes every class match.
     */
    public JavaInfoEnum(JavaBaseInfo info, Class type, boolean recurse, boolean includeSelf, boolean negate)
    {
      Class[] types;

      if (type == null)
        types = null;
      else
      {
        types = new Class[1];
        types[0] = type;
      }

      init(info, types, recurse, includeSelf, negate);
    }

    public JavaInfoEnum(JavaBaseInfo info, Class types[], boolean recurse, boolean includeSelf, boolean negate)
    {
      init(info, types, recurse, includeSelf, negate);
    }

    public Object nextElement()
    {
      if (m_position == null)
        return null;

      // Returns the current node and moves ahead now, so hasMoreElements can answer from m_hasMore
      // alone.
      JavaBaseInfo retVal = m_position;

      if (!m_recurse)
      {
        do
        {
          // Without recursion only following siblings are visited, so with includeSelf set the
          // walk covers m_info and the siblings after it.
          m_position = (JavaBaseInfo)m_position.getNext();
        } while (m_position != null &&
                 (m_position.m_deleted || !typeMatch(m_position)));
      }
      else
      {
        do
        {
          // Order of preference: first child, then next sibling, then the next sibling of the
          // nearest ancestor below m_info.
          JavaBaseInfo nextNode = (JavaBaseInfo)m_position.getHead();
          // At m_info itself only its children are considered, never its siblings.
          if (nextNode == null && m_position != m_info)
            nextNode = (JavaBaseInfo)m_position.getNext();
          
          if (nextNode == null && m_position != m_info)
          {
            JavaBaseInfo node = m_position;

            while (nextNode == null)
            {
              node = (JavaBaseInfo)node.getParent();
              // Reaching m_info means the subtree is exhausted.
              if (node == m_info)
              {
                nextNode = null;
                break;
              }
              if (node != null)
                nextNode = (JavaBaseInfo)node.getNext();
            }
          }
          m_position = nextNode;

        } while (m_position != null &&
                 (m_position.m_deleted || !typeMatch(m_position)));
      }

      if (m_position == null)
        m_hasMore = false;

      return retVal;
    }

    public boolean hasMoreElements()
    {
      return m_hasMore;
    }

    private void init(JavaBaseInfo info, Class types[], boolean recurse, boolean includeSelf, boolean negate)
    {
      m_info = info;
      m_position = info;
      m_types = types;
      m_recurse = recurse;
      m_negateSrch = negate;

      // With includeSelf false the walk begins at the first child rather than at info.
      if (!includeSelf)
      {
        if (info != null)
          m_position = (JavaBaseInfo)info.getHead();
      }

      if (m_position != null &&
          (m_position.m_deleted || !typeMatch(m_position)))
      {
        // The first call moves past the non-matching start to the first match; the second returns
        // that match, and the assignment rewinds the position back onto it.
        nextElement();
        m_position = (JavaBaseInfo)nextElement();
      }

      // Recomputed here because the priming calls above may have cleared it.
      m_hasMore = (m_position != null);
    }

    private boolean typeMatch(JavaBaseInfo item)
    {
      // Acts as an exclusive-or: with negation on, only classes absent from the list match.
      return (m_types == null || Misc.contains(m_types, item.getClass()) != m_negateSrch);
    }
  }
}
