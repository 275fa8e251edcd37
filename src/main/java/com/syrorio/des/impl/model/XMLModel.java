/*
 * Keeps XML text in an edit buffer together with a tree of metadata nodes, each recording the
 * character span of one node, and exposes that tree through one movable cursor. The constructor
 * parses the text into the tree. Navigation methods move the cursor field and return the model
 * itself, so every AgiMetaData they return shares one position. Edits either rewrite the current
 * node's text through a cached AgElement or go through replace, which reparses only the smallest
 * enclosing element. After an edit, the reposition helpers shift the spans of later siblings and
 * descendants and grow ancestors by the net size change, and most edits then notify observers with
 * a change event.
 */
package com.syrorio.des.impl.model;

import com.syrorio.des.impl.dom.AgElement;
import com.syrorio.des.impl.dom.BufPos;
import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.QSortCompare;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The model doubles as an AgiMetaData whose every query and update applies to the node under the
 * cursor.
 */
public class XMLModel extends TextModel implements AgiMetaData {
	protected XMLModel m_model = null;
	
	public static final String META_XMLNODE = "Node";
	/**
	 * Property key under which a node's parsed AgElement is cached, so later edits can rewrite the
	 * node's text without reparsing it.
	 */
	public static final String META_XML_ELEMENT = "AgXMLElement";
	public static final String META_XMLDOMNODE = "DomNode";
	/**
	 * Property key caching a node's ModelPosition; getPosition creates it lazily and obsoleteModel
	 * marks it when the node's text is replaced.
	 */
	private static final String META_MODELPOS = "AgModelPosition";
	
	//Number of leading private properties whose names may not be changed.
	private static final int PRIVATE_ELM_COUNT = 4;
	/**
	 * Marker property set on the node built when replace fails to reparse; isParsed checks for it,
	 * and the edit methods then refuse to change that node.
	 */
	private static final String META_ELM_NOPARSE = "AgMeta: This element was unparseable"; 
	/**
	 * Holds the parse error message, or the exception class name when the message is empty; edit
	 * methods use it as their exception message.
	 */
	private static final String META_ELM_NOPARSE_REASON = "AgMeta: This element was unparseable for the following reason"; 


	/**
	* AgMetaData - use this to deal with meta-data
	*
	* Containes the meta-data
	*/
	private AgMetaData m_meta = new AgMetaData();

	/**
	* Org.w3c.dom.Document
	*/
	protected Document m_document = null;

	/**
	 * Keeps the raw text in the edit buffer and parses it into the node tree; the cursor starts at
	 * the node returned by the parser.
	 */
	public XMLModel (String buffer) throws Exception {
		super();
		debugPrint("\n\nHere we go... Let's parse some XML!\n\n");
		m_mainBuf = new AgoEditBuffer(buffer);
		
		debugPrint("m_mainBuf.length(): "+m_mainBuf.length());
		m_meta = XMLToMetaDataParser.parse(buffer,true);
		// When the parser yields nothing usable, a bare document node with a zero-length span at
		// offset 0 is created so cursor lookups and later replaces have a root to work from.
		if (m_meta == null || m_meta.getProperty("AgDomType") == null){//Handle empty buffer case.
			m_meta = new AgMetaData();
			m_meta.setProperty("AgXMLName","#document");
			m_meta.setProperty("AgDomType", new Short(Node.DOCUMENT_NODE));
			m_meta.setProperty("Buffer_Position",new BufPos(0,0));
		}
	}
	
	/**
	 * Parses and caches the AgElement of the node found at offset 0, then moves the cursor back to
	 * where it was through the saved ModelPosition.
	 */
	public void parseAll() throws Exception{
		ModelPosition pos = getPosition();
		elementAtCursor(0);
		parseElement(m_meta);
		position(pos);
	}
	
	/**
	 * Replaces the current node's text with elm and rebuilds its name, value and type from a fresh
	 * parse, while the node keeps its place in the tree. Example: a span 10..20 replaced by 14
	 * characters becomes 10..24.
	 */
	public void setElement(String elm){

		// The old span must be read here, before clear removes it; obsoleteModel also runs before
		// clear so the cached ModelPosition is still reachable.
		BufPos orig = (BufPos)m_meta.getProperty("Buffer_Position");
		obsoleteModel(m_meta);
		
		m_meta.clear();
		AgElement el = new AgElement(elm);
		m_meta.setProperty("AgXMLName", el.getNodeName());
		m_meta.setProperty("AgXMLValue", el.getNodeValue());
		m_meta.setProperty("AgDomType", new Short(Node.ELEMENT_NODE));
		m_mainBuf.replace(orig.getStart(),orig.getEnd(),elm);
		m_meta.setProperty("Buffer_Position",new BufPos(orig.getStart(),orig.getStart()+elm.length()));
	
		// Later nodes shift by new length minus old length.
		reposition(m_meta,elm.length()-orig.length());
		
	}
	
	/**
	 * Creates the ModelPosition from the current span only on the first call; later calls return
	 * the same cached object until the property is cleared.
	 */
	public ModelPosition getPosition(){
		
		if (m_meta.getProperty(META_MODELPOS) == null){
			m_meta.setProperty(META_MODELPOS,new ModelPosition((BufPos)m_meta.getProperty("Buffer_Position")));
		}
		return (ModelPosition)m_meta.getProperty(META_MODELPOS);
		
	}
	
	/**
	 * Marks the current node's cached ModelPosition obsolete, if getPosition ever created one.
	 */
	private void obsoleteModel(AgMetaData meta){

		ModelPosition pos = (ModelPosition)m_meta.getProperty(META_MODELPOS);
			
		if (pos != null){
			pos.obsolete();
		}
	
	}
	
	/**
	 * Moves the cursor to the element containing the offset just after the saved start. It returns
	 * false without moving when the span is null or when no element contains that offset.
	 */
	public boolean position(ModelPosition mpos){
		
		BufPos pos = mpos.getPos();
		if (pos == null) return false;
		
		try{
			elementAtCursor(pos.getStart()+1);
			return true;
		}catch(NotInElementException e){
			return false;
		}
	}

	/**
	 * A failed lookup leaves the cursor where it was, because the node is saved first and restored
	 * before the exception is rethrown.
	 */
	public AgiMetaData elementAtCursor(int position)
		throws NotInElementException{
		debugPrint("elementAtCursor( "+position+")");
		AgMetaData save = m_meta;
		try{
			return elementAtCursorAfterSave(position);
		}catch(NotInElementException e){
			m_meta=save;
			throw e;
		}

	}
	/**
	 * A node with no span is skipped by moving the cursor to its first child and retrying, so this
	 * test can move the cursor.
	 */
	public boolean inCurrentElement(int position){
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		if (pos == null){
			m_meta = m_meta.getFirstChild();
			return inCurrentElement(position);
		}
		return (pos.inside(position));		
	}
	
	/**
	 * Finds the deepest node holding position and leaves the cursor there. A span-less node is
	 * passed by descending to its first child and restarting through elementAtCursor.
	 */
	private AgiMetaData elementAtCursorAfterSave(int position)
		throws NotInElementException{
		
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		
		if (pos == null){
			m_meta = m_meta.getFirstChild();
			return elementAtCursor(position);
		}
		
		debugPrint("pos.inside("+position+"): "+pos.inside(position));
		debugPrint(position+" > "+pos.getEnd()+" = "+(position > pos.getEnd()));
		// If the position is outside the current node the cursor climbs to ancestors before
		// searching downward; the climb stops at the first ancestor whose span holds the position.
		if (!pos.inside(position) || position > pos.getEnd()){
			AgMetaData temp;
			temp = m_meta;

			// If no ancestor holds the position, the cursor ends at the root and the downward
			// search starts from there.
			while ((temp = (AgMetaData)temp.getParent()) != null){
				m_meta = temp;
				pos = (BufPos)temp.getProperty("Buffer_Position");
				if (pos != null && pos.inside(position)){
					break;
				}
			}
			
		}
		
		// elmAtCursor gives null when the search ends on a node with no next sibling and no
		// parent; that becomes NotInElementException, and the caller restores the cursor.
		m_meta = elmAtCursor(m_meta,position);
		if (m_meta == null){
			throw new NotInElementException();
		}
		return this;
	}

	/**
	 * Same search as elementAtCursorAfterSave, but it walks a local variable and returns the node,
	 * so replace can look up both ends without moving the cursor. Only passing a span-less node
	 * moves the cursor to its first child.
	 */
	private AgMetaData elementAtCursorNoShift(int position){
		DEBUGDump(m_meta);
		
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		
		if (pos == null){
			m_meta = m_meta.getFirstChild();
			return elementAtCursorNoShift(position);
		}
		
		debugPrint(pos+".inside("+position+"): "+pos.inside(position));
		debugPrint(position+" > "+pos.getEnd()+" = "+(position > pos.getEnd()));
		
		
		AgMetaData shift = m_meta;
		if (!pos.inside(position) || position > pos.getEnd()){
			AgMetaData temp;
			debugPrint(""+shift.getProperty("AgXMLName"));
			temp = shift;
			
			
			while ((temp = temp.getParentMetaData()) != null){
				shift = temp;
				pos = (BufPos)temp.getProperty("Buffer_Position");
				debugPrint(pos+".inside("+position+"): "+pos.inside(position));
				if (pos != null && pos.inside(position)){
					break;
				}
			}
			
		}
		
		// The climb's end point is kept so the root can be reached from it if the downward search
		// fails.
		AgMetaData parent = shift;
		
		
		shift = elmAtCursor(shift,position);
		if (shift == null){
			//Fall back to the root of the tree.
			shift = parent;
			while ((parent = parent.getParentMetaData()) != null){
				shift = parent;
			
			}
		}
		
		return shift;
	}
	
	/**
	 * A node holding position answers for itself when it has no children, or when position lies
	 * before its first child or after its last child. Otherwise the search moves into the
	 * children. A node not holding position passes the search to its next sibling, and the last
	 * sibling hands back its parent. Example: parent 0..30 with children 5..10 and 15..20,
	 * position 12: both children miss, so the parent is returned.
	 */
	private AgMetaData elmAtCursor(AgMetaData meta, int position){
		debugPrint("meta: "+meta.getProperty("AgXMLName"));
		BufPos pos = (BufPos)meta.getProperty("Buffer_Position");

		if (pos.inside(position)){

			AgMetaData temp = meta.getFirstChild();
			if (temp == null){
				return meta;
			}
			BufPos firstPos = (BufPos)temp.getProperty("Buffer_Position");
			
			if (position < firstPos.getStart()){
				return meta;
			}
			
			//Walk through the siblings and note the last one.
			AgMetaData lastChild = temp;
			
			AgMetaData temp2=null;
			
			debugPrint("temp: "+temp.getProperty("AgXMLName"));
			
			// Stops when the next node is the one just seen, so a node linked to itself cannot
			// loop forever; temp2 ends as the last sibling, or null when the first child has no
			// siblings.
			while ((lastChild = lastChild.getNextMetaData()) != null){
				debugPrint("Inside while");
				debugPrint("lastChild: "+lastChild.getProperty("AgXMLName"));
				if (temp2 == lastChild){
					break;
				}
				temp2 = lastChild;
			}

			if (temp2 != null){
				BufPos lastPos= (BufPos)temp2.getProperty("Buffer_Position");
			
				if (position > lastPos.getEnd()){
					return meta;
				}
			}else{
				if (position > firstPos.getEnd()){
					return meta;
				}
			}

			debugPrint("About to dive into the child.");
			// The search starts from the first child; siblings that miss are stepped over by the
			// not-inside branch below.
			temp = elmAtCursor(temp,position);

			return temp;
		}
		
		AgMetaData temp = meta.getNextMetaData();
		if (temp != null){
			return elmAtCursor(temp,position);
		}
		return meta.getParentMetaData();
		
	}
	
	/**
	 * Moves the cursor to the parent and returns the model; at the root it returns null and leaves
	 * the cursor alone. The other navigation methods below follow the same pattern.
	 */
	public AgiMetaData getParentAgiMeta(){
		AgMetaData meta;
		meta = m_meta.getParentMetaData();
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}
	
	public AgiMetaData getAgiMetaChild(int index){
		AgMetaData meta;
		meta=m_meta.getChild(index);
		
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}
	
	/**
	 * Deletes the current node's text and its node, leaving the cursor on the parent. The parsed
	 * element's length gives the shift: following siblings move back and ancestors shrink by it.
	 * The removed node's children are not shifted, since they leave with it.
	 */
	public AgiMetaData removeMeta(){
		AgElement el = parseElement(m_meta);
		AgMetaData temp = m_meta;

		m_meta = m_meta.getParentMetaData();
		
		BufPos pos = (BufPos)temp.getProperty("Buffer_Position");

		// The second argument is passed as the span's length, end minus start.
		m_mainBuf.delete(pos.getStart(),pos.getEnd()-pos.getStart());
		
		repositionNoChildren(temp,0-el.length());
		
		obsoleteModel(temp);
		
		temp.remove();
		setChanged();
   		notifyObservers(new AgoModelChangeEvent(this,EVT_DELETE,0));
		
		return this;
	}
	
	/**
	* insertSibling - inserts a sibling 
	*/  
	public void insertSibling(String type, boolean before) 
	{
               // Rejects null or blank names; the sibling is an empty self-closing tag with that
               // name.
               if (type == null || type.trim().length() == 0)
                    throw new RuntimeException("Type must be a string of greater then 0 length.");
		insertElement("<"+type + " />", before);
	}
	
	/**
	* insertChild - inserts a child
	*/
	public synchronized void insertChild(String type)
		throws Exception
	{
		debugPrint("======>insertChild("+type+") at "+m_meta.getProperty("AgXMLName"));
               if (type == null || type.trim().length() == 0)
                    throw new RuntimeException("Type must be a string of greater then 0 length.");
	       // A node left unparseable by a failed replace cannot take children, and its stored
	       // reason becomes the exception message.
	       if (!isParsed(m_meta)){
		    throw new RuntimeException((String)m_meta.getProperty(META_ELM_NOPARSE_REASON));
	       }
		
		AgElement el = parseElement(m_meta);
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		
		// When the element's text had to change to make room for children, the new text is written
		// over the old span, the span is reset to the new length, and other nodes shift by the
		// size change.
		if (el.splitIfNeeded() == true){
			debugPrint("!!!!!!!!!!!!!We have to split");
			debugPrint("m_mainBuf.substring(pos.getStart(),pos.getEnd()): "+m_mainBuf.substring(pos.getStart(),pos.getEnd()));
			
			m_mainBuf.replace(pos.getStart(),pos.getEnd(),el.toString());
			
			m_meta.setProperty("Buffer_Position",new BufPos(pos.getStart(),pos.getStart()+el.length()));
			
			reposition(m_meta,el.lastChangeInSize());
			DEBUGDumpAll();
			
		}
		
		// The span is read again because the split may have replaced it.
		pos = (BufPos)m_meta.getProperty("Buffer_Position");
		
		debugPrint("pos.getStart(): "+pos.getStart());
		debugPrint("el.childInsertPoint(): "+el.childInsertPoint());
		
		// childInsertPoint is relative to the element's start, so an element at 100 with insert
		// point 7 gets the tag at offset 107. insertString then reparses the enclosing element,
		// which is what creates the child node.
		insertString("<"+type + " />",el.childInsertPoint()+pos.getStart());
		debugPrint("||||||||||||||Done inserting child");
		DEBUGDumpAll();	
	}
	/**
	 * Deletes the current span's text through replace, which reparses the enclosing element so the
	 * node drops out of the tree.
	 */
	public void removeElement() throws Exception{
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		deleteString(pos.getStart(),pos.getEnd());
	
		
	}
	
	/**
	insertElement - inserts an element before or after the current one
	*/
	public void insertElement(String element, boolean before)
	{
		// The new node is built directly rather than by reparsing, and its parsed AgElement is
		// cached on it so later property edits reuse it.
		AgElement elm = new AgElement(element);
		AgMetaData meta = new AgMetaData(elm.getNodeName());
		meta.setProperty("AgXMLName", elm.getNodeName());
		meta.setProperty("AgDomType", new Short(Node.ELEMENT_NODE));

 
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		
		// The new node's span starts at the current node's start when it goes before it, else at
		// its end, and its text is placed in the buffer there.
		int at = before ? pos.getStart() : pos.getEnd();
		meta.setProperty("Buffer_Position",new BufPos(at,at+element.length()));
	
		meta.setProperty("AgXMLValue",elm.getNodeValue());
		if (DEBUG){
			meta.setProperty("XML_STRING",element);
		}
		meta.setProperty(META_XML_ELEMENT,elm);
		
		if (before == true){
			m_meta.insertBefore(meta);
		}else{
			m_meta.insertAfter(meta);
		}
		// The cursor moves to the new node before its text goes in and before reposition runs from
		// it.
		m_meta = meta;
		m_mainBuf.insert(at,element);
		debugPrint("m_mainBuf: "+m_mainBuf);
 	
		// Shifts the siblings after the new node and grows each ancestor other than the document
		// node by the inserted length; the new node's own span was already set at its final place.
		reposition(m_meta,element.length());
		setChanged();
	   	notifyObservers(new AgoModelChangeEvent(this,EVT_INSERT,at+1));
	}
	/**
	 * Equal start and end make replace a pure insertion.
	 */
	public void insertString(String s, int location)
		throws Exception
	{
		replace(s,location,location);
	}
	
	public void replace(String s,int start)
		throws Exception
	{
			// The third argument is an end offset, so the end is start plus the text length.
			replace(s,start,start+s.length());
	}

	/**
	 * Removes start..end by replacing it with nothing.
	 */
	public void deleteString(int start, int end)
		throws Exception
	{
		replace("",start,end);
	}
	/**
	 * Deletes only when the buffer holds exactly s at offset, and otherwise returns false with
	 * nothing changed.
	 */
	public boolean deleteString(String s, int offset)
		throws Exception
	{
	        // The substring's second argument is an end offset, so it is offset plus the text length.
	        if (m_mainBuf.substring(offset,offset+s.length()).equals(s)){
			replace("", offset,offset+s.length());
			return true;
		}
		return false;
	}	
	/**
	 * Writes s over start..end, then reparses only the element enclosing both ends and splices the
	 * result into the tree in that element's place. A parse failure still updates the buffer and
	 * the tree, leaving a marked node, before the error is thrown.
	 */
	public void replace(String s, int start,int end)
		throws Exception
	{
		
		Exception shouldThrow = null;
		
		debugPrint("\n\nXMLModel.replace("+s+", "+start+", "+end+")");
		
		if (s == null) {
			s="";
		}
		// Both ends are looked up without moving the cursor, because the cursor is set later to
		// the enclosing node.
		AgMetaData smeta = elementAtCursorNoShift(start);
		
		debugPrint("Starting tag: "+smeta.getProperty("AgXMLName"));
		AgMetaData emeta = elementAtCursorNoShift(end);
		debugPrint("Ending tag: "+emeta.getProperty("AgXMLName"));
		
		BufPos pstart = (BufPos)smeta.getProperty("Buffer_Position");
		BufPos pend = (BufPos)emeta.getProperty("Buffer_Position");
		
		if (pstart.getStart() == pend.getStart()){
			debugPrint("\n"+
			   "=============\n"+
			   " We were already at the LCM\n"+
			   "==========\n\n");
		}else{
			//Climb until both ends share the same containing element.
			while (pstart.getStart() != pend.getStart()){
				// The node that starts later is the one climbed, since an ancestor never starts
				// after its descendant. Example: start node 10..20 and end node 30..40 under a
				// parent at 5: the end node climbs to 5, then the start node climbs to 5, and the
				// loop ends.
				if (pstart.getStart() < pend.getStart()){
					emeta = emeta.getParentMetaData();
					
					pend = (BufPos)emeta.getProperty("Buffer_Position");
					debugPrint("emeta bump: "+emeta.getProperty("AgXMLName"));
				}else{
					smeta = smeta.getParentMetaData();
					pstart = (BufPos)smeta.getProperty("Buffer_Position");
					debugPrint("smeta bump: "+smeta.getProperty("AgXMLName"));
				}
			}
		}
		
		// When both ends fall in one node, its parent is used instead so the reparsed text holds
		// the edited node as a complete child, unless that node is the root.
		if (smeta == emeta && 
	           smeta.getParentMetaData() != null){
			smeta = emeta = smeta.getParentMetaData();
			pstart = (BufPos)smeta.getProperty("Buffer_Position");
			pend = (BufPos)emeta.getProperty("Buffer_Position");
		}
		
		
		debugPrint("The containing element is: "+smeta.getProperty("AgXMLName"));
		debugPrint("The end element is: "+emeta.getProperty("AgXMLName"));
	   
	   	debugPrint("smeta.getProperty(XMLToMetaDataParser.META_DOM_TYPE): "+smeta.getProperty("AgDomType"));
	   	debugPrint("emeta.getProperty(XMLToMetaDataParser.META_DOM_TYPE): "+emeta.getProperty("AgDomType"));
	   
	   	// By operator precedence this reads: neither end is the document node, or start is not 0,
	   	// or s fits in the current buffer length. Only an edit at offset 0 touching the document
	   	// node with text longer than the buffer takes the full reparse below. Example: typing <a/>
	   	// into an empty buffer.
	   	if (((Short)smeta.getProperty("AgDomType")).shortValue() != Node.DOCUMENT_NODE
	   	&& ((Short)emeta.getProperty("AgDomType")).shortValue() != Node.DOCUMENT_NODE
		|| (start != 0
		|| s.length() <= m_mainBuf.length())){
			debugPrint("m_mainBuf.replace( "+start+", "+end+", "+s+" )");
			debugPrint("m_mainBuf.length(): "+m_mainBuf.length());
		   	m_mainBuf.replace(start,end,s);
		   	debugPrint("m_mainBuf: "+m_mainBuf);
		   
		   	// Every branch works out to s.length() minus (end - start), the net size change.
		   	// Example: 3 characters replaced by 5 gives 2; deleting 4 gives -4.
		   	int padding=0;
			if (s.length() == 0){
				padding = 0-(end-start);
			}else if (s.length() < end-start){
				padding = 0-(end-start)+s.length();
			}else if (s.length() >= end-start){
				padding = s.length()-(end-start);
			}
			
		   	debugPrint("s.length(): "+s.length());
		   	debugPrint("pstart.getStart(): "+pstart.getStart());
		   	debugPrint("pstart.getEnd(): "+pstart.getEnd());
		   	debugPrint("padding: "+padding);
		   	debugPrint(m_mainBuf.substring(pstart.getStart(),pstart.getEnd()+padding));
		   	AgMetaData newElm = null;
		   
			try{
				// The enclosing node's new text runs from its old start to its old end plus
				// padding.
				String toParse = m_mainBuf.substring(pstart.getStart(),pstart.getEnd()+padding);
				newElm = XMLToMetaDataParser.parse(toParse,true,false);
				debugPrint("==================newElm is================");
				DEBUGDump(newElm);
				
				// A document node from the parser, and a doctype after it, are skipped to reach
				// the element itself. With nothing left, only the root's end is refreshed and the
				// method returns without an event.
				Short domType = (Short)newElm.getProperty("AgDomType");
				if (domType != null && domType.shortValue() == Node.DOCUMENT_NODE){
					newElm = newElm.getFirstChild();
					
					debugPrint("We were at a document node type so we are going to child");
					DEBUGDump(newElm);
				}
				
				debugPrint("newElm.getProperty(XMLToMetaDataParser.META_XML_NAME): "+(newElm == null ? null : newElm.getProperty("AgXMLName")));
				debugPrint("newElm.getParentMetaData(): "+(newElm == null ? null : newElm.getParentMetaData()));
				if (newElm != null && newElm.getParentMetaData() != null) {
					debugPrint("newElm.getParentMetaData().getProperty(XMLToMetaDataParser.META_XML_NAME): "+newElm.getParentMetaData().getProperty("AgXMLName"));
				}
				if (newElm != null && ((Short)newElm.getProperty("AgDomType")).shortValue() == Node.DOCUMENT_TYPE_NODE){
					debugPrint("We were at the document type node so we are going to next");
					newElm = newElm.getNextMetaData();
					DEBUGDump(newElm);
					
				}
				if (newElm == null){
					growDocumentNode();
					return;
				}

				debugPrint("newElm.getProperty(XMLToMetaDataParser.META_XML_NAME): "+newElm.getProperty("AgXMLName"));
				
			}catch(Exception e){
				debugPrint("\n\n\n!!!!XMLModel.replace got exception\n\n\n");
				debugPrint("Trying to replace "+s+", "+start+", "+end+")");
				debugPrint(e.getMessage());
				debugTrace(e);

				// On a parse error the new text is still kept: a marked node takes the container's
				// name, a type of -1 and the container's span, and the error is held so it can be
				// thrown later.
				newElm = new AgMetaData();
				newElm.setProperty(META_ELM_NOPARSE,new Integer(1));
				if (e.getMessage() != null && e.getMessage().length() > 0){
					newElm.setProperty(META_ELM_NOPARSE_REASON,e.getMessage());
				} else {
					newElm.setProperty(META_ELM_NOPARSE_REASON,e.getClass().getName());
				}
				newElm.setProperty("AgXMLName",smeta.getProperty("AgXMLName"));
				newElm.setProperty("AgDomType",new Short((short)-1));
				newElm.setProperty("Buffer_Position",pstart);	
				shouldThrow = e;
			}
		   	
		   	debugPrint("m_mainBuf.substring("+pstart.getStart()+","+(pstart.getEnd()+padding)+": "+
		   			m_mainBuf.substring(pstart.getStart(),pstart.getEnd()+padding));
		   	debugPrint("-------------Debug Dump of newElm----------");
		   	DEBUGDump(newElm);
		   	BufPos pos = null;
		   
		   	// When the container is the document node, the cursor moves to its first child, and
		   	// past a doctype to the node after it, so that node receives the new content.
		   	if (((Short)smeta.getProperty("AgDomType")).shortValue() == Node.DOCUMENT_NODE){
		   		debugPrint("-----------We're at the document node so we're going to child");
		   		smeta = m_meta = smeta.getFirstChild();
		   	}

			DEBUGDump(smeta);
					   	
		   	if (((Short)smeta.getProperty("AgDomType")).shortValue() == Node.DOCUMENT_TYPE_NODE){
		   		debugPrint("-----------We're at the document type node so we're going to child");
		   		smeta = m_meta = smeta.getNextMetaData();
				pstart = (BufPos)smeta.getProperty("Buffer_Position");
		   		debugPrint("pstart: "+pstart);
			    pos = (BufPos)newElm.getProperty("Buffer_Position");
				int change = pstart.getStart()-pos.getStart();
		   		pos.setStart(pstart.getStart());
		   		pos.setEnd(pstart.getEnd()+padding);
		   		debugPrint("Position of replaced element: "+pos);
		   		
		   		debugPrint("m_mainBuf.substring(pos.getStart(),pos.getEnd(): "+
		   		m_mainBuf.substring(pos.getStart(),pos.getEnd()));
				repositionNoChildren(newElm,padding);
		   	}else{
		   		// Usual case: the cursor becomes the container, and its cached ModelPosition is
		   		// marked obsolete.
		   		m_meta = smeta;
		   		obsoleteModel(m_meta);
				pstart = (BufPos)smeta.getProperty("Buffer_Position");
				debugPrint("pstart: "+pstart);
				pos = (BufPos)newElm.getProperty("Buffer_Position");
				int change = pstart.getStart()-pos.getStart();
		   		pos.setStart(pstart.getStart());
		   		pos.setEnd(pstart.getEnd()+padding);
		   		debugPrint("Position of replaced element: "+pos);
		   		
		   		debugPrint("m_mainBuf.substring(pos.getStart(),pos.getEnd(): "+
		   		m_mainBuf.substring(pos.getStart(),pos.getEnd()));
	   			// Adds the container's start to the reparsed subtree, turning offsets within the
	   			// parsed substring into buffer offsets. Example: with the container at 40, a child
	   			// parsed at 3..9 ends up at 43..49.
	   			reposition(newElm,pstart.getStart());
		   	}
		   	newElm.setProperty("Buffer_Position",pos);
		   	// The container's properties are cleared and the reparsed node is copied into it, so
		   	// it keeps its place among its parent and siblings.
		   	m_meta.clear();
		   	
		   	
		   	debugPrint("newElm.getProperty(XMLToMetaDataParser.META_XML_NAME): "+newElm.getProperty("AgXMLName"));
		   	if (newElm.getFirstChild() != null){
		   		debugPrint("newElm.getFirstChild().getProperty(XMLToMetaDataParser.META_XML_NAME): "+newElm.getFirstChild().getProperty("AgXMLName"));
		   	}
		   	
		   	newElm.copyInto(m_meta);
		   	m_meta.setType(newElm.getType());

		   	debugPrint("++++++++m_meta: "+m_meta);
		   	DEBUGDump(m_meta);
		   
		          DEBUGDumpAll();
		          // Later siblings and ancestors move by the net change, and the root's end is
		          // then set to the buffer length.
		          repositionNoChildren(m_meta,padding);
		          growDocumentNode();
	   		
		   
		   	notifyObservers(new AgoModelChangeEvent(this,EVT_REPLACE,pstart.getStart()));
		   	if (shouldThrow != null){	//Throw the parse failure only after the model is updated
		   		throw (shouldThrow);
		   	}
		}else{
			debugPrint("\n\n\nReplacing entire Buffer!!!  Hope you meant it.\n\n\n");
			m_mainBuf.replace(start,end,s);
			// The edit spans the document node, so the tree is rebuilt from the whole buffer and
			// m_meta becomes the new root.
			m_meta = XMLToMetaDataParser.parse(m_mainBuf.toString(),true,false);
		   	notifyObservers(new AgoModelChangeEvent(this,EVT_REPLACE,0));
		}
	}


	/**
	 * Fixed up after replace so the root always spans the whole buffer, ending at its length.
	 */
	private void growDocumentNode() 
	throws Exception {
	    /* 
	       The end position of the document node is computed from the
	       buffer length rather than from the node's buffer position.
	    */
	   AgMetaData current = m_meta;
	   while (current.getParentMetaData() != null){
	        current = current.getParentMetaData();
	   }
	   BufPos bp = (BufPos)current.getProperty("Buffer_Position");
	   bp.setEnd(m_mainBuf.length());
	}
	/**
	 * A node counts as parsed unless replace marked it after a failed parse.
	 */
	private boolean isParsed(AgMetaData meta)
	{
	   if (meta.getProperty(META_ELM_NOPARSE) == null){
	       return true;
	   }
	   return false;
	}
	public String getType(){
		return m_meta.getType();
	}

	/**
	 * Renames the element's tag in the text and in the node. After the first rewrite, setProperty
	 * records the name as a property and rewrites the span again, then the node's type is set to
	 * match.
	 */
	public synchronized void setType(String type){
	       if (!isParsed(m_meta)) throw new RuntimeException((String)m_meta.getProperty(META_ELM_NOPARSE_REASON));
		AgElement el = parseElement(m_meta);
		el.setNodeName(type);
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		m_mainBuf.replace(pos.getStart(),pos.getEnd(),el.toString());
		m_meta.setProperty("Buffer_Position",new BufPos(pos.getStart(),pos.getStart()+el.length()));
	
		reposition(m_meta,el.lastChangeInSize());
	
		setProperty("AgXMLName",type);
		m_meta.setType(type);

	   	notifyObservers(new AgoModelChangeEvent(this,EVT_REPLACE,0));
		
	}
	
	
	/**
	 * Enumerates from the current node, so the result depends on where the cursor stands.
	 */
	public Enumeration depthFirstElements(){
		return m_meta.depthFirstElements();
	}
	
	/**
	 * The name and span entries cannot be deleted. Deleting AgXMLValue empties the element's
	 * value, and any other name drops that attribute. The text is rewritten and other nodes shift
	 * before the property leaves the node, and whatever the node's own deleteProperty gives back
	 * is returned.
	 */
	public synchronized Object deleteProperty(String name) {
		if (name.equalsIgnoreCase("AgXMLName")){
			throw new RuntimeException("Having a name without a name is invalid");
		}
		if (name.equalsIgnoreCase("Buffer_Position")){
			throw new RuntimeException("Deleting this property is illegal");
		}
		
		AgElement elm = parseElement(m_meta);
		if (name.equalsIgnoreCase("AgXMLValue")){
			elm.setNodeValue("");
		}else{
			elm.removeAttribute(name);
		}
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
		m_mainBuf.replace(pos.getStart(),pos.getEnd(),elm.toString());
		m_meta.setProperty("Buffer_Position",new BufPos(pos.getStart(),pos.getStart()+elm.length()));
	
		reposition(m_meta,elm.lastChangeInSize());

	   	notifyObservers(new AgoModelChangeEvent(this,EVT_DELETE,0));

		return m_meta.deleteProperty(name);
	}
	/**
	 * Always reports true; refusals surface as exceptions from setName.
	 */
	public boolean renameProperty(String existingName, String newName){
		setName(getIndex(existingName),newName);
		return true;
	}
	public String getStringValue(String name){
		return m_meta.getStringValue(name);
	}
	public String 	getStringValue(String name,String defaultValue){
		return m_meta.getStringValue(name,defaultValue);
	}
	public String[] getStringArrayValue(String name){
		return m_meta.getStringArrayValue(name);
	}
	public int 	getIntValue(String name,int defaultValue){
		return m_meta.getIntValue(name,defaultValue);
	}
	public double 	getDoubleValue(String name,int defaultValue){
		return m_meta.getDoubleValue(name,defaultValue);
	}
	public boolean	getBooleanValue(String name,boolean defaultValue){
		return m_meta.getBooleanValue(name,defaultValue);
	}
	public int[] getIntArrayValue(String name){
		return m_meta.getIntArrayValue(name);
	}
	public int getValueCount(){
		return m_meta.getValueCount();
	
	}
	public int getIndex(String name){
		return m_meta.getIndex(name);
	}
	public String getName(int index){
		return m_meta.getName(index);
	}
	/**
	 * Renames one property, which is also an attribute in the text: the value moves to the new
	 * attribute name, the old attribute is removed, and the slot at index is renamed. Indexes
	 * below PRIVATE_ELM_COUNT are refused, and a name equal to the old one ignoring case does
	 * nothing.
	 */
	public synchronized void setName(int index, String name){
	       if (!isParsed(m_meta)) throw new RuntimeException((String)m_meta.getProperty(META_ELM_NOPARSE_REASON));
		if (index < PRIVATE_ELM_COUNT){
			throw new RuntimeException("Not allowed to change a name under "+PRIVATE_ELM_COUNT);
		}

		if (name.equalsIgnoreCase(getName(index))){
			return;
		}

		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
				
		AgElement elm = parseElement(m_meta);
		
		String oldName = getName(index);
		elm.setAttribute(name,m_meta.getStringValue(oldName,""));
		elm.removeAttribute(oldName);
		m_meta.setName(index,name);
		m_mainBuf.replace(pos.getStart(),pos.getEnd(),elm.toString());
		m_meta.setProperty("Buffer_Position",new BufPos(pos.getStart(),pos.getStart()+elm.length()));
		
		// The shift is the new text length minus the old span length. Example: renaming id to key
		// on a 20-character span gives 21 characters and a shift of 1.
		reposition(m_meta,elm.length()-(pos.getEnd()-pos.getStart()));

   		notifyObservers(new AgoModelChangeEvent(this,EVT_REPLACE,0));
				
	}
	public Object getProperty(int index){
		return getProperty(getName(index));
	}
	public void setValue(int index,Object o){
		setProperty(getName(index),o);
	}
	/**
	 * Always true; failures come as exceptions.
	 */
	public boolean	deleteProperty(int index){
		deleteProperty(getName(index));
		return true;
	}
	
	/**
	 * Removes the whole current node and its text, not just its properties, and moves the cursor
	 * to the parent.
	 */
	public void		clear(){
		removeMeta();	
	}
	public AgiMetaData	getFirstAgiMetaChild(){
		AgMetaData meta;
		meta=m_meta.getFirstChild();
		
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}
	public AgiMetaData 	getNextAgiMetaData(){
		AgMetaData meta;
		meta=m_meta.getNextMetaData();
		
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}
	public AgiMetaData 	getPrevAgiMetaData(){
		AgMetaData meta;
		meta = m_meta.getPrevMetaData();
		
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}

	/**
	 * Compares the current node, so the result changes as the cursor moves.
	 */
	public boolean equals(Object obj){
		return m_meta.equals(obj);
	}
	
	/**
	 * Creation is refused; a lookup moves the cursor to the found node, or returns null and leaves
	 * the cursor unchanged.
	 */
	public AgiMetaData getTypedAgiMetaData(String type, boolean create){
		if (create) throw new RuntimeException("Operation not yet supported");
		AgMetaData meta;
		meta = m_meta.getTypedMetaData(type,false);
		
		if (meta == null){
			return null;
		}else{
			m_meta = meta;
			return this;
		}
	}
	public int compare(QSortCompare o2, Object userdata){
		return m_meta.compare(o2,userdata);
	}
	
	/**
	 * Spans are internal: reading Buffer_Position in any letter case throws.
	 */
	public Object getProperty(String name){
		if (name.equalsIgnoreCase("Buffer_Position")){
			throw new RuntimeException("Buffer_Position is not an allowed property name.");
		}

		return m_meta.getProperty(name);
	}
 
 	public String getNodeName(){
 		return (String)m_meta.getProperty("AgXMLName");
 	}
	
	/**
	 * Edits one property and the element text together: AgXMLName renames the tag, AgXMLValue sets
	 * the node value, and any other name sets an attribute. Non-element nodes and null values
	 * return false with nothing changed; unparsed nodes and the span key throw.
	 */
	public synchronized boolean setProperty(String name, Object value){
       if (!isParsed(m_meta)) throw new RuntimeException((String)m_meta.getProperty(META_ELM_NOPARSE_REASON));
			debugPrint("setProperty( "+name+", "+value+")");
	    if (((Short)m_meta.getProperty("AgDomType")).shortValue() != Node.ELEMENT_NODE){
	    	return false;
	    }
	    
		if (value == null) {
			return false;
		}
		debugPrint("setProperty("+name+", "+value+")");
		DEBUGDump(m_meta);
		debugPrint("setProperty on node type: "+m_meta.getProperty("AgDomType"));
		if (((Short)m_meta.getProperty("AgDomType")).shortValue() != Node.ELEMENT_NODE){
			throw new RuntimeException("Unable to set properties in non-element nodes.");
		}
		
		if (name.equalsIgnoreCase("Buffer_Position")){
			throw new RuntimeException("Buffer_Position is not an allowed property name.");
		}
			
		AgElement el = parseElement(m_meta);
		debugPrint("Finished parsing element");
	    	
		
		if (name.equalsIgnoreCase("AgXMLName")){
			el.setNodeName(value.toString());
			
		}else if (name.equalsIgnoreCase("AgXMLValue")){
			el.setNodeValue(value.toString());
		}else{
			el.setAttribute(name,value.toString());
		}
		
		m_meta.setProperty(name,value);
		debugPrint("el.toString(): "+el.toString());
		BufPos pos = (BufPos)m_meta.getProperty("Buffer_Position");
      	debugPrint("m_mainBuf.replace("+
      		   pos.getStart()+","+pos.getEnd()+","+el.toString()+")");

		// The cached AgElement's new text replaces the old span, which is reset to start plus the
		// new length; lastChangeInSize gives the shift for the other nodes.
		m_mainBuf.replace(pos.getStart(),pos.getEnd(),el.toString());
		m_meta.setProperty("Buffer_Position",new BufPos(pos.getStart(),pos.getStart()+el.length()));
		reposition(m_meta,el.lastChangeInSize());
   	setChanged();
   	debugPrint("hasChanged(): "+hasChanged());
   	notifyObservers(new AgoModelChangeEvent(this,EVT_REPLACE,0));
   	
   	return true;
	}
	
	/**
	 * Applies a size change of dif at changed: its descendants and following siblings shift, and
	 * ancestors grow. A zero change returns at once.
	 */
	private void reposition(AgMetaData changed, int dif){
		debugPrint("==============reposition "+dif);
		if (dif == 0) return;
		repositionChildren(changed,dif);
		repositionSiblings(changed,dif);
		repositionParents(changed,dif);


	}
	
	/*Like reposition, but leaves the children of the changed node alone.*/
	private void repositionNoChildren(AgMetaData changed, int dif){
		debugPrint("==============repositionNoChildren "+dif);
		if (dif == 0) return;
		repositionSiblings(changed,dif);
		repositionParents(changed,dif);
	}
	


	/**
	 * Shifts each following sibling of changed, with its subtree, by dif; earlier siblings lie
	 * before the edit and stay put.
	 */
	private void repositionSiblings(AgMetaData changed,int dif){
		
		AgMetaData sibling = changed;
				
		while ((sibling = sibling.getNextMetaData()) != null){
		    debugPrint("Repositioning sibling: "+sibling.getProperty("AgXMLName")+
		    		   ": "+dif);
		    BufPos pos = (BufPos)sibling.getProperty("Buffer_Position");

		    pos.reposition(dif);
		    debugPrint("m_mainBuf.substring("+pos.getStart()+", "+pos.getEnd()+"): "+
		    	m_mainBuf.substring(pos.getStart(),pos.getEnd()));
		    repositionChildren(sibling,dif);
		}
		
	}
	/**
	 * Shifts every node below changed exactly once: the loop follows first children downward, and
	 * at each level repositionSiblings handles the remaining siblings with their subtrees.
	 */
	private void repositionChildren(AgMetaData changed,int dif){
		
		AgMetaData child = changed.getFirstChild();
		if (child == null) return;
		
		do{
			debugPrint("Repositioning child: "+child.getProperty("AgXMLName")+
			   ": "+dif);
			BufPos pos = (BufPos)child.getProperty("Buffer_Position");
			debugPrint("dif: "+dif);
			debugPrint("pos.getStart(): "+pos.getStart());
			debugPrint("pos.getEnd(): "+pos.getEnd());
			pos.reposition(dif);
			debugPrint("pos.getStart(): "+pos.getStart());
			debugPrint("pos.getEnd(): "+pos.getEnd());
			debugPrint("m_mainBuf: |"+m_mainBuf+"|");
			debugPrint("m_mainBuf.length(): "+m_mainBuf.length());
			
			debugPrint("m_mainBuf.substring("+pos.getStart()+", "+pos.getEnd()+"): '"+
				m_mainBuf.substring(pos.getStart(),pos.getEnd())+"'");
			repositionSiblings(child,dif);
		}while ((child = child.getFirstChild()) != null);
	
    	}
	/**
	 * Walks every ancestor; each one's span grows by dif, and the nodes after it at its level
	 * shift.
	 */
	private void repositionParents(AgMetaData changed,int dif){
    	    	
		AgMetaData parent = changed;
		while ((parent = (AgMetaData)parent.getParent()) != null){
			//The document node itself is not grown here.
			if (((Short)parent.getProperty("AgDomType")).shortValue() != Node.DOCUMENT_NODE){
				debugPrint("Repositioning parent "+parent.getProperty("AgXMLName")+
					   ": "+dif);
				BufPos pos = (BufPos)parent.getProperty("Buffer_Position");
				pos.grow(dif);
				debugPrint("m_mainBuf.length(): "+m_mainBuf.length());
				debugPrint(""+
				m_mainBuf.substring(pos.getStart(),pos.getEnd()));
			}
			repositionSiblings(parent,dif);
		}

	}
	


	/**
	 * Returns the cached AgElement, or parses the node's current span text and caches the result.
	 * Edit methods keep it in step by writing its toString back into the span.
	 */
	private AgElement parseElement(AgMetaData currentElm){
		
		if (currentElm.getProperty(META_XML_ELEMENT) != null){
			return (AgElement)currentElm.getProperty(META_XML_ELEMENT);
		}
		
		BufPos pos = (BufPos)currentElm.getProperty("Buffer_Position");
		
		String elementText = m_mainBuf.substring(pos.getStart(),pos.getEnd());
		debugPrint("Parsing "+elementText);
		AgElement elm = new AgElement(elementText);

		currentElm.setProperty(META_XML_ELEMENT,elm);
		
		return elm;		
	}

	/**
	 * Read once from the mvc.debug system property; debugging is off unless that property is set
	 * to true.
	 */
	private static boolean DEBUG = new Boolean(System.getProperty("mvc.debug","false")).booleanValue();
	private static void debugPrint(String s){
		if (DEBUG){
			System.err.println("XMLModel..." + s);
		}
	}
	private static void debugTrace(Throwable e){
		if (DEBUG){
			e.printStackTrace();
		}
	}

	public String toString(){
		return m_mainBuf.toString();
	}
	
	private static void DEBUGDump(AgiMetaData meta){
		if (DEBUG){
			if (meta != null){	
				meta.DEBUGDump();
			}else{
				debugPrint("DEBUGDump: "+meta);
			}
		}
	}
	
	public void DEBUGDump(){
		debugPrint(toString());
		m_meta.DEBUGDump();
	}
	/**
	 * Prints the text to standard output and dumps the tree from the root, whatever the cursor
	 * position; does nothing unless debugging is on.
	 */
	public void DEBUGDumpAll(){
		if (DEBUG == false){
			return;
		}
		AgMetaData temp = m_meta;
		AgMetaData toDump = temp;
		while ((temp = temp.getParentMetaData()) != null){
			toDump = temp;
		}
		System.out.println(toString());
		toDump.DEBUGDump();
	}

	/**
	 * Builds a new buffer from the current text, so edits to that buffer leave the model alone.
	 */
	public AgoEditBuffer toBuffer(){
		return new AgoEditBuffer(m_mainBuf.toString());
	}
	
	public int length(){
		return m_mainBuf.length();
	}

	
	/**
	 * Moves the cursor to the matching node on success; otherwise returns null with the cursor
	 * unchanged.
	 */
	public AgiMetaData findAgiMetaChild(String targetType, String targetProp, Object target,
				       boolean recursive, boolean ignorecase){
				       	AgMetaData meta;
				       	meta = m_meta.findChild(targetType,targetProp,target,recursive,ignorecase);
				       	if (meta == null){
				       		return null;
				       	}else{
				       		m_meta = meta;
				       		return this;
				       	}
	
	}


}
