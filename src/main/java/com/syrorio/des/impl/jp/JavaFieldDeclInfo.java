/*
 * Models one field declaration as a list of children: an optional modifiers node, then the type
 * string, then one string node for each declared name. handleField builds this list from a parser
 * subtree. The range constructor instead makes an inserted declaration that has only a buffer span
 * and no children; m_insertedDecl then makes getName and getFieldNames return null and sends
 * toString to the base class. getName and getFieldNames find the names as the siblings that follow
 * the type node. The location helpers report where modifiers go and the full-line extent of the
 * declaration.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PviPatternMatchObject;

public class JavaFieldDeclInfo extends JavaBaseInfo implements PviPatternMatchObject
{
    /**
     * Set only by the range constructor. It guards every accessor that walks the type and name
     * children, because that constructor never creates them.
     */
    private boolean m_insertedDecl; // true if field created via insert, false otherwise

    public JavaFieldDeclInfo(ParserItem  top)
    {
        super(top);

        handleField(top);
    }

    public JavaFieldDeclInfo(AgoEditBuffer buf, int start, int end, int startLine, int endLine)
    {
        // The parser item is built straight from the buffer rather than by a parse, so its offsets
        // and lines are set here by hand.
        super(new ParserItem(buf));
        m_thisItem.m_startline = startLine;
        m_thisItem.m_endline   = endLine;
        m_thisItem.m_start     = start;
        m_thisItem.m_end       = end;

        m_insertedDecl         = true;
    }

    public JavaModifiersInfo getModifiers()
    {
        return (JavaModifiersInfo)findChild(JavaModifiersInfo.class, false);
    }


    //--------------------------------------------------------------------------
    //  @directions Returns the character offset at which modifiers
    //              can be inserted.
    //
    //  @returns    Returns the character offset for insert point
    //--------------------------------------------------------------------------
    public int getModifiersInsertPos()
    {
        // Modifiers go at the very start of the declaration, so when modifiers exist this is also
        // where they begin.
        return getStartPos();
    }


    //--------------------------------------------------------------------------
    //  @directions Returns the line at which modifiers can be inserted.
    //
    //  @returns    Returns the line number for insert point
    //--------------------------------------------------------------------------
    public int getModifiersInsertLine()
    {
        return getStartLine();
    }


    //--------------------------------------------------------------------------
    //  @directions Returns an array describing the location of the declaration
    //              for this field.
    //
    //  @returns    Returns an array of 4 int's
    //                  [0]     <- begin position
    //                  [1]     <- position after the end of the last line
    //                  [2]     <- begin line
    //                  [3]     <- line after the end line
    //--------------------------------------------------------------------------
    public int[] getDeclarationsLoc()
    {
        int locs[] = new int[4];

        //  find points in line
        int endpos = getEndPos();
        while(m_thisItem.m_buf.charAt(endpos++) != '\n');


        locs[0]    = getModifiersInsertPos();
        locs[1]    = endpos;
        locs[2]    = getModifiersInsertLine();
        locs[3]    = getEndLine()+1;

        return locs;
    }

    public JavaStrInfo getType()
    {
        return (JavaStrInfo)findChild(JavaStrInfo.class, false);
    }

    public String getName()
    {
        if(m_insertedDecl)
            return null;

        // getType returns the first string child, which handleField appended right after the
        // optional modifiers, so its next sibling is the first declared name.
        JavaStrInfo si = (JavaStrInfo)getType().getNext();
        JavaStrInfo last = (JavaStrInfo)getTail();

        // With several declarators the text runs from the start of the first name to the end of
        // the last, with everything between them; e.g. int a = 1, b gives "a = 1, b".
        return getSubstring(si.getStartPos(), last.getEndPos());
    }

    public JavaStrInfo[] getFieldNames()
    {
        if(m_insertedDecl)
            return null;

        JavaStrInfo node = getType();
        int numFields = 0;

        // The first pass counts the siblings after the type, which are only name nodes, to size
        // the array; the second pass fills it in the same order.
        while((node = (JavaStrInfo)node.getNext()) != null)
            numFields++;

        JavaStrInfo[] fields = new JavaStrInfo[numFields];

        int i = 0;
        node = getType();
        while((node = (JavaStrInfo)node.getNext()) != null)
            fields[i++] = node;

        return fields;
    }

    public String toString()
    {
        if(m_insertedDecl)
            return super.toString();
        else
            return getSubstring(getStartPos(), getEndPos());
    }

    /**
     * Appends children in the order the accessors expect: modifiers only if the first child is a
     * modifiers node, then the type, then one name per declarator.
     */
    private void handleField(ParserItem t)
    {
        //  t : field declaration

        ParserItem node = t.findNthChild(0);

        //  22 : modifiers node
        if(node.getType() == JPNames.Modifiers)
        {
            appendTail(new JavaModifiersInfo(node));
            node = (ParserItem)node.getNext();
        }

        // After the optional modifiers step, node is the type child.
        appendTail(new JavaStrInfo(node));

        //  34 : one declarator per declared field name
        ParserItemEnumeration enumeration = new ParserItemEnumeration(t, JPNames.VariableDeclarator, true);

        while(enumeration.hasMoreElements())
        {
            node = (ParserItem)enumeration.nextElement();
            // The first child of a declarator is its name, so an initializer after it is not
            // added.
            node = node.findNthChild(0);

            appendTail(new JavaStrInfo(node));

        }
    }


    //***************************************************************************
    //  Debugging methods
    //***************************************************************************
    void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "JavaFieldDeclInfo:");

        if(getModifiers() != null)
        {
            System.out.println(Misc.getIndent(indent+1) + "Modifiers: ");
            System.out.println(Misc.getIndent(indent+2) + getModifiers().toString());
        }
        else
        {
            System.out.println(Misc.getIndent(indent+1) + "Modifiers insert position: "
                                                        + getModifiersInsertPos());
        }

        // Inserted declarations have no type or name children, so only parsed ones print them.
        if(!m_insertedDecl)
        {
            System.out.println(Misc.getIndent(indent+1) + "Type: " + getType().toString());

            System.out.println(Misc.getIndent(indent+1) + "Names:");

            JavaStrInfo nodes[] = getFieldNames();
            for (int i = 0; i < nodes.length; i++)
                nodes[i].print(indent+2);
        }
        else
        {
            System.out.println(Misc.getIndent(indent+1) + "Inserted field!");
        }

        super.print(indent+1);
    }

}
