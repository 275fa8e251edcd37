/*
 * Builds and holds the model of a whole Java source file. parse and parseFile run the shared
 * parser over an edit buffer, and the constructor walks the resulting root, appending package,
 * import and class nodes as children in the order they are met. The query methods read those
 * children back through traverse. The insert-position helpers fall back from package to imports to
 * the first class to a fixed offset when a part is missing. reparse swaps in a new root, clears
 * all children and rebuilds them. Status and errors come from the parser returned by
 * JavaParser.getParser, so they describe the most recent parse made on it.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Misc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

//******************************************************************************
//  <p><pre><b>Description</b>:
//      This class is the interface to the Java Parser for clients
//      wishing to use the parser.  Clients should instantiate the
//      JavaFileInfo using the 'parseFile' method:
//          JavaFileInfo.parseFile("c:/foo.java");
//
//      If the client has already read the file text into an AgoEditBuffer
//      the clients can use the 'parse()' method.
//  </p></pre>
//******************************************************************************

public class JavaFileInfo extends JavaBaseInfo
{
    //**************************************************************************
    //  Constructor
    //**************************************************************************

    public JavaFileInfo(ParserItem  top)
    {
        super(top);
        init();
        // Children are appended here, so a new instance is fully populated once the constructor
        // returns.
        handleFile();
    }

    //**************************************************************************
    //  public interface methods
    //**************************************************************************

    public JavaPackageInfo getPackage()
    {
        return (JavaPackageInfo)findChild(JavaPackageInfo.class, false);
    }

    /**
     * Returns the start of the first part that exists. For example, a file with no package but
     * with imports gives the first import's start, and a file with none of these gives 0.
     */
    public int getPackageInsertPos()
    {
        //  if we have a package, return it
        //  try to add before imports
        //  try to add before first class
        //  default to 0

        JavaPackageInfo pi = getPackage();
        JavaImportInfo[] im;
        JavaClassInfo[]  cl;

        if(pi != null)
            return pi.getStartPos();

        im = getImports();
        if(im.length > 0)
            return im[0].getStartPos();

        cl = getClasses();
        if(cl.length > 0)
            return cl[0].getStartPos();

        return 0;
    }

    public JavaImportInfo[] getImports()
    {
        // Collects matching children into a typed array. Callers in this class test the result
        // only by its length.
        Enumeration enumeration = traverse(JavaImportInfo.class, false, false);
        return (JavaImportInfo[])Misc.enumToArray(enumeration, JavaImportInfo.class);
    }

    /**
     * Unlike the package position, the last fallback here is the file's end offset, not 0.
     */
    public int getImportsInsertPos()
    {
        //  if we have imports, return first of them
        //  else try to insert before first class
        //  else return end of file pos

        JavaImportInfo im[] = getImports();
        JavaClassInfo  cl[];

        if(im.length > 0)
            return im[0].getStartPos();

        cl = getClasses();
        if(cl.length > 0)
            return cl[0].getStartPos();

        return getEndPos();
    }

    /**
     * Uses the same fallback order as getImportsInsertPos but returns lines, so the offset and
     * line of an insert point come from the same node.
     */
    public int getImportsInsertLine()
    {
        //  if we have imports, return first of them
        //  else try to insert before first class
        //  else return last line of file

        JavaImportInfo im[] = getImports();
        JavaClassInfo  cl[];

        if(im.length > 0)
            return im[0].getStartLine();

        cl = getClasses();
        if(cl.length > 0)
            return cl[0].getStartLine();

        return getEndLine();
    }

    /**
     * Returns start offset, end offset, start line and end line of the import block. With no
     * imports, both ends equal the insert point, giving an empty range there. With imports, the
     * end offset is the last import's getCommentedEndPos and the end line is its plain end line,
     * not the line after it.
     */
    public int[] getImportsLoc()
    {
        int locs[] = new int[4];

        locs[0] = getImportsInsertPos();
        JavaImportInfo imports[] = getImports();
        locs[1] = locs[0];
        if(imports.length > 0)
            locs[1] = imports[imports.length-1].getCommentedEndPos();

        locs[2] = getImportsInsertLine();
        locs[3] = locs[2];
        // The end entry here takes the end line of the last import.
        if(imports.length > 0)
            locs[3] = imports[imports.length-1].getEndLine();

        return locs;
    }


    public JavaClassInfo[] getClasses()
    {
        Enumeration enumeration = traverse(JavaClassInfo.class, false, false);
        return (JavaClassInfo[])Misc.enumToArray(enumeration, JavaClassInfo.class);
    }

    /**
     * Linear search over the list from getClasses; the first class with an equal name wins and no
     * match gives null. name must be non-null because equals is called on it.
     */
    public JavaClassInfo getClass(String name)
    {
        JavaClassInfo[] cl = getClasses();
        int len = cl.length;
        for(int i = 0; i < len; i++)
            if(name.equals(cl[i].getName()))
                return cl[i];

        return null;
    }

    public JavaClassInfo[] getAllClasses()
    {
        // Unlike getClasses, this uses the one-argument traverse; getAllClassNames and
        // getClassForLine both read this list.
        Enumeration enumeration = traverse(JavaClassInfo.class);
        return (JavaClassInfo[])Misc.enumToArray(enumeration, JavaClassInfo.class);
    }

    public String[] getAllClassNames()
    {
        JavaClassInfo[] classes = getAllClasses();
        String[] results = new String[classes.length];

        for (int i = 0; i < classes.length; i++)
            results[i] = getQualifiedClassName(classes[i]);

        return results;
    }

    /**
     * Prefixes the package name with a dot, e.g. package a.b and class C give a.b.C; with no
     * package the bare class name is returned.
     */
    public String getQualifiedClassName(JavaClassInfo classinfo)
    {
        String classname = classinfo.getName();
        JavaPackageInfo packinfo = getPackage();
        if(packinfo != null)
        {
            String packname = packinfo.getName().toString();
            classname = packname + "." + classname;
        }

        return classname;
    }

    public JavaClassInfo getClassForLine(int line)
    {
        JavaClassInfo[] classes = getAllClasses();

        int i = classes.length;
        while(--i >= 0)
        {
            JavaClassInfo info = classes[i];

            if(line >= info.getStartLine() && line <= info.getEndLine())
                return info;
        }

        return null;
    }


    //**************************************************************************
    //  Static methods -- convenience methods
    //**************************************************************************
    public static JavaFileInfo parseFile(String path) throws FileNotFoundException, IOException, JavaParserException
    {
        return parseFile(new File(path));
    }

    public static JavaFileInfo parseFile(File file)
            throws FileNotFoundException, IOException, JavaParserException
    {
        JavaFileInfo fi = null;
        FileReader libReader = new FileReader(file);
        AgoEditBuffer buf = new AgoEditBuffer();

        buf.insertFromReader(libReader, 0);
        libReader.close();
        // Parsing is left to parse, so a file the parser does not fully accept also gives null
        // here.
        fi = parse(buf);

        return fi;
    }

    public static JavaFileInfo parse(AgoEditBuffer buf) throws JavaParserException
    {
        // Line terminators across the whole buffer are fixed before parsing; reparse takes the
        // same step.
        buf.fixLineTerminators(0, buf.length());
        JavaParser jp = JavaParser.getParser();
        ParserItem top = jp.parse(buf);

        // An incomplete parse gives null rather than a partial model. The cause stays on the
        // shared parser and can be read through getStatus and getErrors.
        if(!jp.isCompletedParse())
            return null;

        return new JavaFileInfo(top);
    }

    public static String[] getJavaSourceClassNames(File file)
    {
        try {
            // Any exception ends in an empty array, including the one raised when parseFile
            // returns null, so an empty result can also mean the parse failed.
            return JavaFileInfo.parseFile(file).getAllClassNames();
        }
        catch(Exception e)
        {
            return new String[0];
        }
    }

    public static String[] getJavaSourceClassNames(AgoEditBuffer buf)
    {
        try {
            return JavaFileInfo.parse(buf).getAllClassNames();
        }
        catch(Exception e)
        {
            return new String[0];
        }
    }


    /**
     * On an incomplete parse this returns false before anything is assigned, so the current root
     * and children stay as they were.
     */
    public boolean reparse(AgoEditBuffer buf) throws JavaParserException
    {
        buf.fixLineTerminators(0, buf.length());
        JavaParser jp = JavaParser.getParser();
        ParserItem top = jp.parse(buf);

        if(!jp.isCompletedParse())
            return false;

        // The old children are removed, and the tree is rebuilt from the new root, with children
        // appended by handleFile.
        m_thisItem = top;
        init();
        // Loops until no head remains, so the new children from handleFile do not mix with the old
        // ones.
        while(getHead() != null)
            getHead().remove();
        handleFile();

        return true;
    }

    //**************************************************************************
    //  Access to Java Parser error information
    //**************************************************************************
    public static JavaParserException[] getErrors()    { return JavaParser.getParser().getErrors(); }
    public static int getStatus()                      { return JavaParser.getParser().getStatus(); }

    //**************************************************************************
    //  Init -- initialize
    //**************************************************************************
    private void init()
    {
    }

    //**************************************************************************
    //  handle members
    //**************************************************************************
    private void handleFile()
    {
        // If the root is itself a handled kind, only the root is processed. Otherwise each direct
        // child of the root is tried in turn, and kinds outside the switch are skipped.
        boolean singleNode = handleItem(m_thisItem);

        if(!singleNode)
        {
            ParserItem node = (ParserItem)m_thisItem.getHead();
            while(node != null)
            {
                handleItem(node);
                node = (ParserItem)node.getNext();
            }
        }
    }

    /**
     * Returns true when node was a handled kind and was turned into children, and false otherwise.
     */
    private boolean handleItem(ParserItem node)
    {
        switch (node.getType())
        {
            case 18:    //  package declaration
                JavaBaseInfo bi = new JavaPackageInfo(node);
                // expandToComments is applied to package and import nodes before they are added,
                // but not to class nodes.
                bi.expandToComments();
                appendTail(bi);
                break;

            case 16:    //  import declarations
                handleImportDeclarations(node);
                break;

            case 17:    //  type declarations
                handleTypeDeclarations(node);
                break;

            default:
                return false;
        }

        return true;
    }

    private void handleImportDeclarations(ParserItem initNode)
    {
        ParserItem node = (ParserItem)initNode.getHead();

        while(node != null)
        {
            //  19 : single import declaration
            if(node.getType() == JPNames.ImportDeclaration)
            {
                JavaBaseInfo bi = new JavaImportInfo(node);
                bi.expandToComments();
                appendTail(bi);
            }

            node = (ParserItem)node.getNext();
        }
    }

    private void handleTypeDeclarations(ParserItem initNode)
    {
        ParserItem node = (ParserItem)initNode.getHead();

        while(node != null)
        {
            // Type declaration nodes of any other kind fall through the switch and add nothing.
            switch (node.getType())
            {
                case 24:    //  class declaration
                case 50:    //  interface declaration
                    JavaClassInfo cli = new JavaClassInfo(node);
                    cli.setInnerClassNames();
                    appendTail(cli);
                    break;
            }

            node = (ParserItem)node.getNext();
        }
    }


    //***************************************************************************
    //  Debugging methods
    //***************************************************************************
    void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "JavaFileInfo: ");

        if(getPackage() != null)
        {
            JavaPackageInfo packinfo = getPackage();
            System.out.println(Misc.getIndent(indent+1) + "Package: ");
            packinfo.print(indent+2);
        }
        else
        {
            System.out.println(Misc.getIndent(indent+1) + "Package insert position: "
                                                        + getPackageInsertPos());
        }

        if(getImports().length > 0)
        {
            System.out.println(Misc.getIndent(indent+1) + "Imports: ");
            JavaImportInfo imports[] = getImports();
            for (int i = 0; i < imports.length; i++)
                imports[i].print(indent+2);
        }
        else
        {
            System.out.println(Misc.getIndent(indent+1) + "Imports insert position: "
                                                        + getImportsInsertPos());
        }

        if(getClasses() != null)
        {
            System.out.println(Misc.getIndent(indent+1) + "Classes: ");
            JavaClassInfo classes[] = getClasses();
            for (int i = 0; i < classes.length; i++)
                classes[i].print(indent+2);
        }

        super.print(indent+1);
    }

    /**
     * Reads the file named by the first argument into a buffer, parses it, and prints either the
     * model or the parser status. Each path then exits with status 0.
     */
    public final static void main(String args[])
    {
        try
        {
            File inputFile = new File(args[0]);
            FileReader reader = new FileReader(inputFile);
            int len = (int)inputFile.length();
            char buf[] = new char[len];
            reader.read(buf, 0, len);
            reader.close();
            String s = new String(buf);
            AgoEditBuffer apBuf = new AgoEditBuffer(s);

            JavaParser jp = JavaParser.getParser();

            JavaFileInfo jfi = JavaFileInfo.parse(apBuf);

                // Status and errors are printed only when the status is below -2; either the model
                // or the failure message is printed in every case.
                if(jp.getStatus() < -2)
                {
                    System.out.println("Parser status: " + jp.getStatusString());

                    JavaParserException[] errors = jp.getErrors();
                    if(errors.length > 0)
                    {
                        for (int i = 0; i < errors.length; i++)
                        {
                            System.out.println("JavaParserException(" + errors[i].getLineNum() + "): " +
                                                               errors[i].getMessage());
                        }
                    }
                }

                // jfi is null when parse found the parse incomplete.
                if(jfi != null)
                    jfi.print(0);

                else
                {
                    System.out.println("Unable to parse input!  Parser status: "
                                       + jp.getStatusString());
                }
        }
        catch (JavaParserException jpex)
        {
            System.out.println("JavaParserException(" + jpex.getLineNum() + "): " +
                                jpex.getMessage());

            JavaParser jp = JavaParser.getParser();
            System.out.println("Parser status: " + jp.getStatusString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        System.exit(0);
    }

}
