/*
 * Wraps one parsed method or constructor declaration and exposes its parts, plus the buffer
 * positions where missing parts could be inserted, for tools that read or rewrite the source. The
 * constructor calls handleMethod, which walks the parser item and appends child infos in a fixed
 * order: modifiers if present, the return type for methods only, the name, the parameter list if
 * present, the throws list if present, then the body if present. Accessors later find those
 * children by class, and getMethodName relies on that order to step past the return type. The
 * parameter and exception insert positions are computed once at construction, cached, and shifted
 * by offset when the buffer is edited. toMetaData, getFullSignature and toString rebuild the
 * declaration from these children.
 */
package com.syrorio.des.impl.jp;

import java.lang.reflect.Modifier;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MethodMDHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PviPatternMatchObject;
import com.syrorio.rt.util.StringMisc;

public class JavaMethodInfo extends JavaBaseInfo implements PviPatternMatchObject
{

    public JavaMethodInfo(ParserItem thisItem)
    {
        super(thisItem);
        handleMethod(thisItem);
    }

    public JavaModifiersInfo getModifiers()
    {
        // The Class object is loaded by name on the first call and kept in a static field, so
        // later calls skip the lookup. The result is null when the declaration had no modifiers,
        // since handleMethod appends a modifiers child only when one is present.
        return (JavaModifiersInfo)findChild(modifiersInfoClass == null ? modifiersInfoClass = loadClass("com.syrorio.des.impl.jp.JavaModifiersInfo") : modifiersInfoClass, false);
    }

    public boolean isAbstract()
    {
        JavaModifiersInfo mdInfo = getModifiers();
        // With no modifiers child there are no flags at all, so false is returned rather than
        // testing an empty mask; isNative below follows the same rule.
        if (mdInfo == null)
            return false;
        int mods = mdInfo.getModifiers();
        return (mods & Modifier.ABSTRACT) != 0;
    }

    public boolean isNative()
    {
        JavaModifiersInfo mdInfo = getModifiers();
        if (mdInfo == null)
            return false;
        int mods = mdInfo.getModifiers();
        return (mods & Modifier.NATIVE) != 0;
    }

    /**
    * Returns the position in the file where the 'modifiers' string
    * would be inserted.
    */
    public int getModifiersInsertPos()
    {
        JavaModifiersInfo mdi = getModifiers();
        // An existing modifiers list is replaced from its own start. Without one, text goes in
        // front of the first token of the declaration.
        if (mdi != null)
            return mdi.getStartPos();
        else
        {
            if (isConstructor())
                return getMethodName().getStartPos(); // Constructor, no return type
            else
            {
                // If there is no 'modifiers', then put it before returnType
                return getReturnType().getStartPos();
            }
        }
    }

    /**
    * Returns the line at which the 'modifiers' string
    * would be inserted.
    *
    * @see #getModifiersInsertPos
    */
    public int getModifiersInsertLine()
    {
        JavaModifiersInfo mdi = getModifiers();
        // Mirrors getModifiersInsertPos branch for branch, so the line and the position always
        // describe the same point.
        if (mdi != null)
            return mdi.getStartLine();
        else
        {
            if (m_isConstructor)
                return getMethodName().getStartLine(); // Constructor, no return type
            else
            {
                // If there is no 'modifiers', then put it before returnType
                return getReturnType().getStartLine();
            }
        }
    }

    /**
     * Returns the location of this method in the original document: the insertion
     * points and the end points. That is - the logical start and end positions
     * in the original document of this method, its metadata and its code.
     *
     * @return An int array containing these positions:<dl>
     *         <dt> [0] <dd> logical start position of the method
     *         <dt> [1] <dd> logical end position of the method
     *         <dt> [2] <dd> logical start line of the method
     *         <dt> [3] <dd> logical end line of the method
     *         </dl>
     */
    public int[] getMethodLoc()
    {
        JavaCodeInfo codeInfo = getCode();
        int [] nfo = new int[4];
        nfo[0] = getModifiersInsertPos();
        // A method without a body ends where the declaration itself ends, instead of where a body
        // would end.
        int endPos = codeInfo == null ? getEndPos() : codeInfo.getEndPos();
        int bufLen = m_thisItem.m_buf.length();
        // Move past the end of the line the method ends on
        while (endPos < bufLen && m_thisItem.m_buf.charAt(endPos++) != '\n')
            ;
        // The post-increment in the loop leaves endPos just after the first '\n' at or past the
        // end, so the range takes in the rest of that line and its line break; with no newline it
        // stops at the buffer length. For example, with the end at index 40 and the next '\n' at
        // 43, the loop reads 40 to 43 and nfo[1] becomes 44.
        nfo[1] = endPos;
        nfo[2] = getModifiersInsertLine();
        // The end line is one past the last line, matching the line break that the position loop
        // swallowed.
        nfo[3] = codeInfo == null ? getEndLine() + 1 : codeInfo.getEndLine() + 1;
        return nfo;
    }

    /**
     * Returns the location of this method's code in the original document.
     *
     * @return An int array containing these positions:<dl>
     *         <dt> [0] <dd> logical start position of the method's code
     *         <dt> [1] <dd> logical end position of the method's code
     *         <dt> [2] <dd> logical start line of the method's code
     *         <dt> [3] <dd> logical end line of the method's code
     *         </dl>
     */
    public int [] getCodeLoc()
    {
        JavaCodeInfo codeInfo = getCode();
        int [] nfo = new int[4];
        if (codeInfo == null)
        {
            // With no body, the start position and line come from getMethodLoc, but the end is
            // reset to the declaration's own end, without the trailing line break and without the
            // +1 line.
            nfo = getMethodLoc();
            nfo[1] = getEndPos();
            nfo[3] = getEndLine();
        }
        else
        {
            nfo[0] = codeInfo.getStartPos();
            nfo[1] = codeInfo.getEndPos();
            nfo[2] = codeInfo.getStartLine();
            nfo[3] = codeInfo.getEndLine();
        }
        return nfo;
    }

    /**
     * Sets the body text, then makes the preceding comment match prevText. A non-null prevText
     * becomes the comment, with a new comment created if needed, while null removes any existing
     * comment.
     */
    public void replaceCode(String prevText, String codeToInsertText)
    {
        // code
        getCode().setString(codeToInsertText);

        // preceding comment
        JavaCommentInfo commentInfo = getPrecedingComment();
        if (prevText != null)
        {
            // A new comment starts as an empty range at the method's start position and line, so
            // it sits directly in front of the declaration before its text is set.
            if (commentInfo == null)
            {
                 /* This method has no comment; create a new comment */
                commentInfo = new JavaCommentInfo(
                    m_thisItem.m_buf, getStartPos(), getStartPos(),
                    getStartLine(), getStartLine());
            }

            // This call is made for an existing comment too, so new and reused comment objects
            // take the same path.
            setPrecedingComment(commentInfo);
            commentInfo.setString(prevText);
        }
        else
            setPrecedingComment(null);
    }

    /**
     * Returns the method name.
     *
     * @see #getMethodName
     */
    public String getName()
    {
        return getMethodName().toString();
    }

    /**
     * Returns the method name.
     */
    public JavaStrInfo getMethodName()
    {
        // The first JavaStrInfo child is the name for a constructor but the return type for a
        // method, because handleMethod appends the return type before the name; getNext then steps
        // on to the name.
        JavaStrInfo si = (JavaStrInfo)findChild(strInfoClass == null ? strInfoClass = loadClass("com.syrorio.des.impl.jp.JavaStrInfo") : strInfoClass, false);
        return m_isConstructor ? si : (JavaStrInfo)si.getNext();
    }

    /**
     * Returns a readable name for this method.
     */
    public String getDisplayName()
    {
        return ParseTreeHelper.toPrettyString(this);
    }

    /**
     * For a method, the return type is the first JavaStrInfo child, because handleMethod appends
     * it before the name.
     */
    public JavaStrInfo getReturnType()
    {
        // Constructors don't have return types
        if (m_isConstructor)
            return null;
        else
            return (JavaStrInfo)findChild(strInfoClass == null ? strInfoClass = loadClass("com.syrorio.des.impl.jp.JavaStrInfo") : strInfoClass, false);
    }

    public boolean isConstructor()
    {
        return m_isConstructor;
    }

    public JavaParamListInfo getParameters()
    {
        return (JavaParamListInfo)findChild(paramListInfoClass == null ? paramListInfoClass = loadClass("com.syrorio.des.impl.jp.JavaParamListInfo") : paramListInfoClass, false);
    }

    /**
     * Returns the position in the file where the parameters string
     * would be inserted.
     */
    public int getParametersInsertPos()
    {
        // The cached value is -1 only until handleMethod stores the result at the end of
        // construction. Until then the position is computed from the start of the parameter list,
        // or from the ')' of the declaration when there is no list.
        if (m_parametersInsertPos == -1)
        {
            JavaParamListInfo plInfo = getParameters();
            if (plInfo != null)
                return plInfo.getStartPos();
            else
            {
                // No parameters: insert at the closing parenthesis
                ParserItem item1 = m_thisItem.findChild(")", true);
                return item1.m_start;
            }
        }
        else
            return m_parametersInsertPos;
    }

    public JavaExceptionListInfo getExceptions()
    {
        return (JavaExceptionListInfo)findChild(exceptionListInfoClass == null ? exceptionListInfoClass = loadClass("com.syrorio.des.impl.jp.JavaExceptionListInfo") : exceptionListInfoClass, false);
    }

    public int getExceptionsInsertPos()
    {
        // Uses the same caching as getParametersInsertPos. Without a throws clause, exceptions go
        // just before the body; with no body, the position is one character before the end of the
        // declaration.
        if (m_exceptionsInsertPos == -1)
        {
            JavaExceptionListInfo excInfo = getExceptions();
            if (excInfo != null)
                return excInfo.getStartPos();
            else
            {
                JavaCodeInfo codeInfo = getCode();
                return codeInfo == null ? getEndPos() - 1 : codeInfo.getStartPos();
            }
        }
        else
            return m_exceptionsInsertPos;
    }


    public JavaCodeInfo getCode()
    {
        return (JavaCodeInfo)findChild(codeInfoClass == null ? codeInfoClass = loadClass("com.syrorio.des.impl.jp.JavaCodeInfo") : codeInfoClass, false);
    }

    /**
     * Keeps the cached insert positions in step with buffer edits: any cached position at or after
     * from is shifted by offsetItem, and the base class then adjusts everything else. With from
     * 100 and an offset of 5, a cached 120 becomes 125 while a cached 80 is left alone.
     */
    protected void offset(int from, int which, int offsetItem)
    {
        if (from <= m_parametersInsertPos)
            m_parametersInsertPos += offsetItem;
        if (from <= m_exceptionsInsertPos)
            m_exceptionsInsertPos += offsetItem;
        super.offset(from, which, offsetItem);
    }

    // ----------   Implementation   --------------
    /*
      method -> [modifiers] type ident formalParams [throws names] block | [modifiers] ident formalParams [throws names] block
      */
    private void handleMethod(ParserItem thisItem)
    {
        m_isConstructor = (thisItem.getType() == JPNames.ConstructorDeclaration);

        // 1. in case of ctor we want Modifier if any, followed by declarator
        // 2. else we want modifiersinfo (if any), type, name, parameters
        ParserItem item1;
        // A constructor keeps its modifiers and declarator directly under the item, while a method
        // keeps them under a MethodHeader child, so item1 is whichever node holds the header
        // parts.
        if (! m_isConstructor)
        {
            item1 = m_thisItem.findChild(JPNames.MethodHeader, false);
        }
        else
            item1 = thisItem;
        ParserItem childItem = item1.findNthChild(0);
        // A leading Modifiers node is optional. When present it is consumed, so that childItem
        // moves on to the next header part.
        if (childItem.getType() == JPNames.Modifiers)
        {
            appendTail(new JavaModifiersInfo(childItem));
            childItem = (ParserItem)childItem.getNext();
        }

        ParserItem declItem;
        if (! m_isConstructor)
        {
            // childItem = type
            appendTail(new JavaStrInfo(childItem));
            declItem = item1.findChild(JPNames.MethodDeclarator, false);
        }
        else
            declItem = item1.findChild(JPNames.ConstructorDeclarator, false);

        // head of the declarator = name
        childItem = (ParserItem)declItem.getHead();
        appendTail(new JavaStrInfo(childItem));

        // Parameters are read from the declarator, but the throws clause is looked up on the
        // header node item1.
        handleFormalParameters(declItem);
        handleExceptionTypes(item1);

        // block of code
        childItem = m_thisItem.findChild(m_isConstructor ? JPNames.ConstructorBody : JPNames.Block, false);
        // A declaration without a Block or ConstructorBody gets no JavaCodeInfo, and getCode later
        // returns null for it.
        if (childItem != null)
            appendTail(new JavaCodeInfo(childItem));

        // These calls come only after every child is appended, because both getters read the
        // children. While the fields are still -1 the getters compute the positions, and the
        // results become the cached values that offset keeps up to date.
        m_parametersInsertPos = getParametersInsertPos();
        m_exceptionsInsertPos = getExceptionsInsertPos();
    }

    /*
    formalParams -> (formalParamList)
    formalParamList->[formalParam # ,]
    */
    private void handleFormalParameters(ParserItem thisItem)
    {
        // A declaration with no FormalParameterList node gets no JavaParamListInfo, so
        // getParameters returns null for it.
        ParserItem fplItem = thisItem.findChild(JPNames.FormalParameterList, false);
        if (fplItem != null)
            appendTail(new JavaParamListInfo(fplItem));
    }

    /*
    [throws exception_name #,]
    */
    private void handleExceptionTypes(ParserItem thisItem)
    {
        // Likewise, with no Throws node there is no exception list child and getExceptions returns
        // null.
        ParserItem ex = thisItem.findChild(JPNames.Throws, false);
        if (ex != null)
            appendTail(new JavaExceptionListInfo(ex));
    }

    public AgMetaData toMetaData()
    {
        JavaStrInfo mods = getModifiers();
        String tMods = null;
        if (mods != null)
            tMods = mods.toString();

        JavaStrInfo rt = getReturnType();
        String tRt = null;
        if (rt != null)
            tRt = rt.toString();

        final String name = getName();

        String[] parms = null;
        JavaParamListInfo plInfo = getParameters();
        if (plInfo != null)
        {
            JavaParamInfo[] params = plInfo.getParameters();
            if (params != null)
            {
                final int len = params.length;
                // Parameters are flattened into type and name pairs, so (int a, String b) gives
                // {"int", "a", "String", "b"}. parms stays null when there is no list.
                parms = new String[len * 2]; // type, name
                for (int i=0; i<len; ++i)
                {
                    parms[(i*2)  ] = params[i].getParameterType().toString();
                    parms[(i*2)+1] = params[i].getParameterName().toString();
                }
            }
        }

        String excps = null;
        JavaExceptionListInfo excListInfo = getExceptions();
        if (excListInfo != null)
        {
            JavaStrInfo[] items = excListInfo.getExceptions();
            if (items != null)
            {
                final int len = items.length;
                if (len != 0)
                {
                    // Exception names are joined with a bare comma, as in
                    // "IOException,SQLException". An empty array leaves excps null.
                    StringBuffer sb = new StringBuffer();
                    sb.append(items[0].toString());
                    for (int i=1; i<len; ++i)
                    {
                        sb.append(",");
                        sb.append(items[i].toString());
                    }
                    excps = sb.toString();
                }
            }
        }

        String code = null;
        if (getCode() != null)
            code = getCode().toString();

        return MethodMDHelper.newMethod(tMods, tRt, name, parms, excps, code, true);
    }

    /**
     * Builds the declaration header as text. For a method public int f() throws E, F, the result
     * is "public int f() throws E, F" with newLines false, and "\n\tpublic int f()\n\t\tthrows
     * E,\n\t\tF\n\t" with newLines true.
     */
    public String getFullSignature(boolean newLines)
    {
        StringBuffer sb = new StringBuffer();

        String mods = null;
        JavaStrInfo mi = getModifiers();
        if (mi != null)
            mods = mi.toString();

        if (newLines)
            sb.append("\n\t");
        if (mods != null)
        {
            sb.append(mods);
            sb.append(' ');
        }

        String rt = null;
        JavaStrInfo rtInfo = getReturnType();
        if (rtInfo != null)
            rt = rtInfo.toString();

        // The isEmpty check also drops an empty return-type string, so no stray space is added.
        if (!StringMisc.isEmpty(rt))
        {
            sb.append(rt);
            sb.append(" ");
        }

        sb.append(getName() + "(");

        JavaParamListInfo plInfo = getParameters();
        if (plInfo != null)
        {
            JavaParamInfo[] parms = plInfo.getParameters();
            if (parms != null)
            {
                int len = parms.length;
                MethodMDHelper.appendParamString(sb, parms[0].getParameterType().toString(), parms[0].getParameterName().toString());
                for (int i=1; i<len; ++i)
                {
                    sb.append(", ");
                    MethodMDHelper.appendParamString(sb, parms[i].getParameterType().toString(), parms[i].getParameterName().toString());
                }
            }
        }

        if (newLines)
            sb.append(")\n\t");
        else
            sb.append(")");

        JavaExceptionListInfo excListInfo = getExceptions();
        if (excListInfo != null)
        {
            JavaStrInfo[] items = excListInfo.getExceptions();
            if (items != null)
            {
                int len = items.length;
                if (len != 0)
                {
                    if (newLines)
                        sb.append("\t");
                    else
                        sb.append(" ");
                    sb.append("throws " + items[0].toString());
                    for (int i=1; i<len; ++i)
                    {
                        if (newLines)
                            sb.append(",\n\t\t");
                        else
                            sb.append(", ");
                        sb.append(items[i]);
                    }
                    if (newLines)
                        sb.append("\n\t");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Appends the body after the multi-line signature. A declaration without a body gets ";",
     * which prints as "\n\t;\n" after the header, and a body whose text is null prints as an empty
     * pair of braces.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getFullSignature(true));
        JavaCodeInfo codeInfo = getCode();
        String code;
        if (codeInfo == null)
            code = ";";
        else
            code = codeInfo.toString();
        if (code == null)
            sb.append("{\n\t}");
        else
            sb.append("\n\t" + code + "\n");
        return sb.toString();
    }

    /**
     * Dumps the parsed parts to standard output for debugging; for each missing part it prints
     * that part's insert position instead.
     */
    void print(int depth)
    {
        System.out.println(Misc.getIndent(depth) + "JavaMethodInfo:");
        if (getModifiers() != null)
        {
            System.out.println(Misc.getIndent(depth+1) + "Modifiers: ");
            System.out.println(Misc.getIndent(depth+2) + getModifiers().toString());
        }
        else
            System.out.println(Misc.getIndent(depth+1) + "Modifiers insert position: " + getModifiersInsertPos());

        if (! isConstructor())
        {
            System.out.println(Misc.getIndent(depth+1) + "Return type: " + getReturnType().toString());
        }

        System.out.println(Misc.getIndent(depth+1) + "Name: " + getName());

        if (getParameters() != null)
        {
            getParameters().print(depth+1);
        }
        else
            System.out.println(Misc.getIndent(depth+1) + "Parameters insert position: " + getParametersInsertPos());

        if (getExceptions() != null)
        {
            getExceptions().print(depth+1);
        }
        else
            System.out.println(Misc.getIndent(depth+1) + "Exceptions insert position: " + getExceptionsInsertPos());

        if (getCode() != null)
        {
            System.out.println(getCode().getString());
            int flLine = getCode().getFirstCodeLine();
            // A first code line of 0 is reported as "No code." even though a body child exists.
            if (flLine != 0)
                System.out.println(Misc.getIndent(depth+1) + "First line of code: " + flLine);
            else
                System.out.println(Misc.getIndent(depth+1) + "No code.");
            System.out.println(Misc.getIndent(depth+1) + "hasContent(): " + getCode().hasContent());
        }
        else
            System.out.println(Misc.getIndent(depth+1) + "No code.");
        super.print(depth+1);
    }

    public void setIsEventMethod(boolean isEventMethod)
    {
        m_isEvent = isEventMethod;
    }

    public boolean getIsEventMethod()
    {
        return m_isEvent;
    }

    // --------------------------  instance members -------------------------
    private int m_parametersInsertPos = -1;
    /**
     * Like the parameters position above, -1 marks a position not yet computed; handleMethod fills
     * in both and offset shifts them.
     */
    private int m_exceptionsInsertPos = -1;
    /**
     * Written only by setIsEventMethod; handleMethod never sets it, so it stays false until a
     * caller does.
     */
    private boolean m_isEvent;
    /**
     * Set once in handleMethod from the parser item type. It decides whether the first JavaStrInfo
     * child is a return type or the name.
     */
    private boolean m_isConstructor;

    // --------------------------    static members  -------------------------
    static Class loadClass(String className)
    {
        // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the getters
        // that call this need no throws clause.
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches of the child info classes, shared by all instances; each one is set by
     * the first getter call that needs it.
     */
    static Class modifiersInfoClass;
    static Class strInfoClass;
    static Class paramListInfoClass;
    static Class exceptionListInfoClass;
    static Class codeInfoClass;

}
