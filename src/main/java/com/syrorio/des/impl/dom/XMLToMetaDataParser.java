package com.syrorio.des.impl.dom;

import com.syrorio.des.impl.dom.gui.TreeViewer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.xml.DTDCatalog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLToMetaDataParser implements ErrorHandler {
    public final static short ELEMENT_NODE                 = (short) 1;
    public final static short ATTRIBUTE_NODE               = (short) 2;
    public final static short TEXT_NODE                    = (short) 3;
    public final static short CDATA_SECTION_NODE           = (short) 4;
    public final static short ENTITY_REFERENCE_NODE        = (short) 5;
    public final static short ENTITY_NODE                  = (short) 6;
    public final static short PROCESSING_INSTRUCTION_NODE  = (short) 7;
    public final static short COMMENT_NODE                 = (short) 8;
    public final static short DOCUMENT_NODE                = (short) 9;
    public final static short DOCUMENT_TYPE_NODE           = (short) 10;
    public final static short DOCUMENT_FRAGMENT_NODE       = (short) 11;
    public final static short NOTATION_NODE                = (short) 12;
    
    public static final String META_DOM_TYPE = "AgDomType";
    public static final String META_XML_NAME = "AgXMLName";
    public static final String META_XML_VALUE = "AgXMLValue";
    public static final String META_BUFPOS = "Buffer_Position";
    public static final String META_XML_STRING = "XML_STRING";

    private AgoEditBuffer m_mainBuf = new AgoEditBuffer();
    private SaxExceptionCollection exceptions = new SaxExceptionCollection();
        
    /**
     * Delegates with validate set to true. parseDOM turns validation off regardless.
     */
    public static AgMetaData parse(InputStream in, boolean includePositionalInfo) throws Exception {
        // DEFAULT IS VALIDATE always
        return parse(in, includePositionalInfo, true);
    }
    public static AgMetaData parse(InputStream in) throws Exception
    {
        return parse(in,false);
    }
    
    public String toString() {
        return m_mainBuf.toString();
    }
    
    /**
     * In debug mode the parsed tree is dumped to stderr before it is returned.
     */
    public static AgMetaData parse(String xmlBuffer, boolean includePositionalInfo, boolean validate) throws Exception {
        InputStream temp = new ByteArrayInputStream(xmlBuffer.getBytes(encodingOf(xmlBuffer)));
        AgMetaData meta = parse(temp, includePositionalInfo, validate);
        dp("\n\n=========Here is the first round of parsed XML\n\n");
        DEBUGDump(meta);
        return meta;
    }
    
    public static AgMetaData parse(InputStream in,
    boolean includePositionalInfo,
    boolean validate)
    throws Exception
    {
        XMLToMetaDataParser parser = new XMLToMetaDataParser();
        parser.readStream(in);
        // The DOM is parsed from the bytes of the buffered text, not from the original stream. They
        // are in the encoding the DOM parser reads them in, so any BufPos offsets, which are
        // character indexes into m_mainBuf, stay consistent with the text that was parsed.
        ByteArrayInputStream sbin= new ByteArrayInputStream(parser.toString().getBytes(encodingOf(parser.toString())));
        
        
        // An empty buffer returns an empty AgMetaData without ever reaching the DOM parser.
        if(parser.toString().length() < 1)
            return new AgMetaData();
        
        dp("parser.toString(): "+parser.toString());
        Document doc = parseDOM(sbin, validate);
        return parser.parseParsedXML(doc, new AgMetaData(), includePositionalInfo);
    }
    /**
     * Reads the whole stream into m_mainBuf in the encoding its XML declaration names, or UTF-8.
     */
    private void readStream(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), encodingOf(new String(bytes, "ISO-8859-1")));
        m_mainBuf.insertFromReader(reader, 0);
    }
    /**
     * The encoding named by the XML declaration that starts text, or UTF-8, the XML default.
     */
    private static String encodingOf(String text) {
        Matcher m = Pattern.compile("^<\\?xml\\s[^>]*encoding\\s*=\\s*[\"']([^\"']+)").matcher(text);
        return m.find() ? m.group(1) : "UTF-8";
    }
    private XMLToMetaDataParser() {
    }
    /**
     * Parse the xml buffer into the meta document
     */
    public static AgMetaData parse(String xmlBuffer) throws Exception
    {
        return parse(xmlBuffer, false);
    }
    public static AgMetaData parse(String xmlBuffer, boolean includePositionalInfo) throws Exception
    {
        return parse(xmlBuffer, includePositionalInfo, true);
    }
    
    /**
    * Parses the stream into a DOM document
    */
    public static Document parseDOM(InputStream in, boolean validation)
    throws Exception {
        DOMParser parser = new DOMParser();
        parser.setEntityResolver(new DTDCatalog());
        
        Document document = null;
        XMLToMetaDataParser errHandler =
        new XMLToMetaDataParser();
        

        // Node expansion is not deferred, so the whole DOM exists before it is walked.
        parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion",
        false);
        // Parsing stops at the first fatal error. That error is still recorded by fatalError.
        parser.setFeature(
        "http://apache.org/xml/features/continue-after-fatal-error", false);
        parser.setFeature("http://apache.org/xml/features/allow-java-encodings",
        true);
        // A separate handler instance collects errors, so they can be thrown together after
        // parsing.
        parser.setErrorHandler(errHandler);

        // Validation is always switched off here, whatever validation says.
        parser.setFeature("http://xml.org/sax/features/validation", false);
        try {
            parser.parse(new InputSource(in));
        } catch (SAXException saxEx) {
            // A failure while printing the trace falls back to a fixed message, so the original
            // exception is still rethrown.
            try {saxEx.printStackTrace();}catch(Throwable t)
            {System.err.println(Resources.getString(Resources.ERR_PARSER_OFFLINE));}

            throw saxEx;
        }
        // Recoverable errors do not stop the parser. They are thrown as one collection once
        // parsing ends, and no document is returned.
        if (errHandler.getExceptions().size() > 0) {
            throw errHandler.getExceptions();
        }
        
        return parser.getDocument();
        
    }
    
    /**
     * Parse the xml document into the meta document
     */
    private AgMetaData parseParsedXML(Node node, AgMetaData meta, boolean includePositionalInfo)
    throws Exception {
        
        if(
            node.getNodeType() == ELEMENT_NODE ||
            node.getNodeType() == DOCUMENT_TYPE_NODE ||
            node.getNodeType() == PROCESSING_INSTRUCTION_NODE ||
            node.getNodeType() == CDATA_SECTION_NODE
        )
        {
            int posInBuffer = 0;
            
            dp("posInBuffer: "+posInBuffer);
            if(includePositionalInfo)
            {
                AgMetaData sibling = meta.getPrevMetaData();
                BufPos sibPos = null;
                if(sibling != null)
                    sibPos = (BufPos)sibling.getProperty(META_BUFPOS);
                if(sibPos != null )
                {
                    posInBuffer = sibPos.getEnd();
                    
                    dp("sibPos.getEnd(): "+sibPos.getEnd());
                    
                    dp("m_mainBuf.substring(posInBuffer -1,posInBuffer + 1): "+m_mainBuf.substring(posInBuffer -1,posInBuffer + 1));
                    
                    // While the character pair ending at the previous sibling's end reads "/>",
                    // the start is moved to the first '>' after that sibling's start.
                    while( m_mainBuf.substring(posInBuffer -1,posInBuffer + 1).equals("/>") )
                    {
                        dp("m_mainBuf.substring(posInBuffer -1,posInBuffer + 1): "+m_mainBuf.substring(posInBuffer -1,posInBuffer + 1));
                        posInBuffer++ ;
                        posInBuffer = m_mainBuf.indexOf( ">", sibPos.getStart() );
                    }
                }
                
                dp("posInBuffer: "+posInBuffer);
            
                AgMetaData parent = meta.getParentMetaData();
                BufPos parentPos = null;
                if(parent != null) {
                    dp("parent "+parent.getProperty(META_XML_NAME));
                    parentPos = (BufPos)parent.getProperty(META_BUFPOS);
                    dp("parentPos: "+parentPos);
                }
                // A first child with no positioned sibling starts its search at the '>' closing
                // the parent's start tag. This way the parent's own name is not matched again. The
                // document node, which has no parent, has no start tag.
                if(posInBuffer == 0 && parentPos != null && parent.getParentMetaData() != null) {
                    posInBuffer = m_mainBuf.indexOf(">", parentPos.getStart());
                    dp("parentPos.getStart(): "+parentPos.getStart());
                    dp("m_mainBuf.substring(posInBuffer -1,posInBuffer + 1): "+m_mainBuf.substring(posInBuffer -1,posInBuffer + 1));
                    
                    while( m_mainBuf.substring(posInBuffer -1,posInBuffer + 1).equals("/>") )
                    {
                        dp("m_mainBuf.substring(posInBuffer -1,posInBuffer + 1): "+m_mainBuf.substring(posInBuffer -1,posInBuffer + 1));
                        posInBuffer++ ;
                        posInBuffer = m_mainBuf.indexOf(">", sibPos.getStart());
                    }
                }
                
                dp("posInBuffer: "+posInBuffer);
                
                
            }
            
            meta.setType(node.getNodeName());
            meta.setProperty(META_XML_NAME, node.getNodeName());
            meta.setProperty(META_XML_VALUE, node.getNodeValue());
            meta.setProperty(META_DOM_TYPE, new Short(node.getNodeType()));
            
            
            if(includePositionalInfo)
            {
                dp("posInBuffer last: "+posInBuffer);
                BufPos pos = getPosition(posInBuffer, node.getNodeName(), new Short(node.getNodeType()));
                dp("pos: "+pos);
                
                meta.setProperty(META_BUFPOS, pos);
                if(DEBUG)
                {
                    meta.setProperty(META_XML_STRING, m_mainBuf.substring(pos.getStart(), pos.getEnd()));
                }
            }
           
            NamedNodeMap n = node.getAttributes();
            if(n != null) {
                for(int i = 0; i < n.getLength(); i++) {
                    meta.setProperty(n.item(i).getNodeName(), n.item(i).getNodeValue());
                }
            }
        } else if(node.getNodeType() == TEXT_NODE) {
            dp("node.getNodeType(): "+node.getNodeType());
            ((AgMetaData)meta.getParent()).setProperty(META_XML_VALUE, node.getNodeValue());
            meta.remove();
            return null;
        } else if(node.getNodeType() == COMMENT_NODE) {
            dp("node.getNodeType(): "+node.getNodeType());
            // Comments leave no trace in the meta tree.
            meta.remove();
            return null;
        } else {
            dp("node.getNodeType(): "+node.getNodeType());
            meta.setType(node.getNodeName());
            meta.setProperty(META_XML_NAME, node.getNodeName());
            meta.setProperty(META_XML_VALUE, node.getNodeValue());
            meta.setProperty(META_DOM_TYPE, new Short(node.getNodeType()));

            if(includePositionalInfo) {
                // Non-element nodes such as the document itself span the whole buffer.
                meta.setProperty(META_BUFPOS, new BufPos(0, m_mainBuf.length()));
            }
        }
        
        // Each DOM child gets its own child meta before recursion. Text and comment children
        // remove theirs again. getPrevMetaData then sees the earlier, already positioned sibling.
        if(node.hasChildNodes()) {
            NodeList nl = node.getChildNodes();
            for(int k = 0; k < nl.getLength(); k++) {
                parseParsedXML(nl.item(k), meta.addChild(), includePositionalInfo);
            }
        }
        return meta;
    }
    
    /**
     * Finds the buffer range of the element named element, searching from startAt. The start is
     * the '<' of the start tag. The end is one past the '>' of the matching end tag, or of the
     * start tag when it self-closes. Example: in "<a><b/></a>" with element "a" and startAt 0, the
     * start tag "<a" is found at 0. The first '>' is at 2. "</a>" is at 7, and the next "a" after
     * 2 is the one in it, at 9, so none is nested. The end is 7 + 1 + 3 = 11, the buffer length.
     */
    private BufPos getPosition(int startAt, String element,short domtype) throws Exception {
        dp(m_mainBuf.toString());
        dp("getPosition("+startAt+", "+element+")");
        BufPos pos = new BufPos();
        // An element is looked for by its start tag, so its name in a comment or text before it is
        // passed over.
        int elStart = m_mainBuf.indexOf(domtype == CDATA_SECTION_NODE ? "<![CDATA[" : domtype == ELEMENT_NODE ? "<"+element : element, startAt, false);
        dp("m_mainBuf.indexOf("+element+","+startAt+""+",false): "+elStart);
        
        char brace = m_mainBuf.charAt(elStart);
        boolean inChars = false;
        // Steps back from the name to the opening '<' of its tag.
        while((brace = m_mainBuf.charAt(elStart)) != '<' && ! inChars) {
            if(inChars) inChars = false;
            if(brace == '>') inChars = true;
            elStart--;
        }
        
        dp("elStart: "+elStart);
        pos.setStart(elStart);
        // A start tag's end is initially its first '>', which is correct for self-closing tags. A
        // CDATA section ends at the '>' of its "]]>".
        int elEnd = m_mainBuf.indexOf(">", domtype == CDATA_SECTION_NODE ? m_mainBuf.indexOf("]]>", elStart, false) : elStart, false);
        pos.setEnd(elEnd+1);
        char ebrace = m_mainBuf.charAt(elEnd);
        boolean selfEndingTag = false;
        int elEnd2 = elEnd - 1;
        // Spaces and tabs before the '>' are skipped, so "<b />" is still recognised as
        // self-closing.
        while((ebrace = m_mainBuf.charAt(elEnd2)) == ' ' ||
        (ebrace = m_mainBuf.charAt(elEnd2)) == '\t')
        {
            elEnd2--;
        }
        ebrace = m_mainBuf.charAt(elEnd2);
        selfEndingTag = (ebrace == '/');
        
        dp("domtype: "+domtype);

        // A DOCTYPE, processing instruction or CDATA section has no end tag, so only its own markup
        // is taken.
        if(domtype != ELEMENT_NODE)
        {
            selfEndingTag = true;
        }
        
        dp("selfEndingTag: "+selfEndingTag);
        dp("pos: "+pos);

        // handle self ending tags
        if(selfEndingTag) {
            return pos;
        }
        int possibleEnd = m_mainBuf.indexOf("</"+element+">", elStart, false);
        // This shortcut applies when the next occurrence of the name after the start tag is the
        // one in the first "</name>", so no element of the same name is nested. It then ends the
        // range just after that end tag.
        if(m_mainBuf.indexOf(element, elEnd, false) - 2 == possibleEnd) {
            pos.setEnd(possibleEnd + element.length() + 3);

            return pos;
        }
        int elCount = 0;
        // Each same-named start tag before the end tag at possibleEnd that does not close itself
        // opens a nested element: it is counted, and possibleEnd moves on to the next end tag.
        // The count then decides how many end tags to skip.
        while(possibleEnd == -1 || ((elEnd = m_mainBuf.indexOf("<"+element, elEnd, false)) != -1 && elEnd < possibleEnd)) {
            dp("<"+element+" at "+elEnd+", end tag at "+possibleEnd);
            if(possibleEnd == -1)
            {
                int lincount = 0, linpos = 0, colpos = 0;
                // Converts startAt into a line count and column for the error message. It counts
                // newlines up to startAt and measures the column from the last one.
                while( (linpos = m_mainBuf.indexOf("\n", linpos)) <= startAt && linpos != -1 ){
                    lincount++;
                    if(m_mainBuf.indexOf("\n", linpos) >= startAt)
                        colpos = startAt - linpos;
                    linpos++;
                }
                throw new XMLEndTagNotFoundException(element, lincount, colpos);
            }
                
            elEnd += element.length() + 1;
            if((m_mainBuf.charAt(elEnd) == '>' || Character.isWhitespace(m_mainBuf.charAt(elEnd)))
                && m_mainBuf.charAt(m_mainBuf.indexOf(">", elEnd, false) - 1) != '/') {
                elCount++;
                possibleEnd = m_mainBuf.indexOf("</"+element+">", possibleEnd + 1, false);
            }
        }
        elEnd = m_mainBuf.indexOf("</"+element+">", elStart, false);
        int i = 0;
        while(i != elCount) {
            elEnd = m_mainBuf.indexOf("</"+element+">", elEnd + 1, false);
            elCount--;
        }
        pos.setEnd(elEnd + element.length() + 3);
        dp("element: "+element+": "+ "pos : "+pos);
        
        return pos;
    }
    private SaxExceptionCollection getExceptions() {
        return exceptions;
    }
    /**
     * ignore warnings..
     */
    public void warning (SAXParseException exception)
    throws SAXException
    {
    }
    
    
    /**
     * Handles a recoverable error.
     */
    public void error (SAXParseException exception)
    throws SAXException {
        exceptions.addException(exception);
    }
    
    public void fatalError (SAXParseException exception)
    throws SAXException {
        exceptions.addException(exception);
    }

    
    
    /**
     * Debug output is enabled with the system property mvc.debug=true and is read once when the
     * class loads.
     */
    private static boolean DEBUG = (new Boolean(System.getProperty("mvc.debug","false"))).booleanValue();

    private static void dp(String s)
    {
        if(DEBUG)
        {
            System.err.println(s);
        }
    }
    private static void DEBUGDump(AgiMetaData meta)
    {
        if(DEBUG)
        {
            meta.DEBUGDump();
        }
    }

    private static void printUsage()
    {
        System.out.println(
        "com.syrorio.des.impl.dom.XMLToMetaDataParser: \n"+
        "This will parse your XML into AgMetaData and then print the AgMetaData.\n"+
        "This parser is validating.\n"+
        "\n"+
        "For a GUI version please use the -g switch.\n"+
        "\n"+
        "P.S. Don't forget to specify -ss_root."
        );
    }
    public static void main(String[] args)
    {
        if(args.length == 0)
        {
            printUsage();
            return;
        }
        try
        {
            boolean validate = true;
            for(int i = 0; i < args.length; i++)
            {
                if(args[i].equals("-validate=false"))
                {
                   validate = false;
                }
                // "-g" initialises the runtime and passes every other argument to TreeViewer.
                // Arguments after "-g" are not examined here.
                if(args[i].equals("-g"))
                {
                   // init the runtime
                   AgRuntime.init(null, args, null);
                   String[] newargs = new String[args.length-1];
                   // remove the -g from the arg list
                   LinkedList nargs = new LinkedList();
                   for(int j = 0; j < args.length; j++)
                   {
                       if(j != i)
                       {
                           nargs.add(args[j]);
                       }
                   }
                   nargs.toArray(newargs);
                   TreeViewer.main(newargs);
                   return;
                }
            }
            // Without -g, the first argument is taken as the file to parse. Flags must therefore
            // not come first.
            FileInputStream fis = new FileInputStream(args[0]);

            AgMetaData meta = parse(fis,false,validate);
            meta.DEBUGDump();
            return;
        }catch(Exception e)
        {
            // Any failure is only reported, never rethrown.
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
