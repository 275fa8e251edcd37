package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.TreeNode;

import java.util.Enumeration;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance pairs a node in the TreeNode hierarchy with one deployment-descriptor Element; the
 * setters and removers below edit that Element in place and then mark the owning descriptor dirty
 * so the change is saved.
 */
abstract public class EJBBase
extends TreeNode
implements Cloneable
{
	EJBClassCache	m_cache;
	Element			m_element;

	EJBBase( EJBClassCache cache, Element descElem )
	{
		m_cache = cache;
		m_element = descElem;
	}

	/**
	 * Leaves m_cache and m_element null, so element-based accessors and getTagName fail until they
	 * are set; getJar returns null.
	 */
	EJBBase()
	{
	}

	public String getDescription()
	{
		return EJBDeploymentDesc.getDescription( m_element );
	}
	public void setDescription( String desc )
	{
		EJBDeploymentDesc.setDescription( m_element, desc );
		setDescriptorDirty();
		
	}

	public int getIntValue( String childTag, int defValue )
	{
		return EJBDeploymentDesc.getIntValue( m_element, childTag, defValue );
	}
	
	public boolean getBooleanValue( String childTag, boolean defValue )
	{
		return EJBDeploymentDesc.getBooleanValue( m_element, childTag, defValue );
	}

	/**
	 * Unlike the other getters, the result is trimmed, so "  Foo " comes back as "Foo"; a null
	 * result (missing child with a null default) passes through untouched.
	 */
	public String getStringValue( String childTag, String defValue )
	{
		String retn = EJBDeploymentDesc.getStringValue( m_element, childTag, defValue );
		if ( retn != null )
		{
			retn = retn.trim();
		}
		return retn;
	}

	public String[] getStringArrayValue( String childTag, String[] defValue )
	{
		return EJBDeploymentDesc.getStringArrayValue( m_element, childTag, defValue );
	}
	

	/**
	 * Returns the previous value as an Integer, reading 0 when the child is absent, so a caller
	 * cannot tell an absent child from a stored 0.
	 */
	public Object setValue( String childTag, int value )
	{
		int prevInt = getIntValue( childTag, 0 );
		Integer prev = new Integer( prevInt );
		EJBDeploymentDesc.setValue( m_element, childTag, value );
		setDescriptorDirty();
		return prev;
	}

	public void addValue( String childTag, int value )
	{
		EJBDeploymentDesc.addValue( m_element, childTag, value );
		setDescriptorDirty();
	}
	
	public Object setValue( String childTag, boolean value )
	{
		// An absent child reads as false, so the returned previous value is Boolean false in that
		// case.
		boolean prevBool = getBooleanValue( childTag, false );
		Object prev = new Boolean( prevBool );
		EJBDeploymentDesc.setValue( m_element, childTag, value );
		setDescriptorDirty();
		return prev;
	}

	public void addValue( String childTag, boolean value )
	{
		EJBDeploymentDesc.addValue( m_element, childTag, value );
		setDescriptorDirty();
	}
	
	public Object setValue( String childTag, String value )
	{
		Object prev = getStringValue( childTag, null );
		EJBDeploymentDesc.setValue( m_element, childTag, value );
		setDescriptorDirty();
		return prev;
	}

	public void addValue( String childTag, String value )
	{
		EJBDeploymentDesc.addValue( m_element, childTag, value );
		setDescriptorDirty();
	}

	public Object setValue( String childTag, String[] value )
	{
		Object prev = getStringArrayValue( childTag, null );
		EJBDeploymentDesc.setValue( m_element, childTag, value );
		setDescriptorDirty();
		return prev;
	}

	public void addValue( String childTag, String[] value )
	{
		EJBDeploymentDesc.addValue( m_element, childTag, value );
		setDescriptorDirty();
	}

	public void removeValue( String childTag )
	{
		EJBDeploymentDesc.removeValue( m_element, childTag );
		setDescriptorDirty();
	}

	public void removeValue( String childTag, String value )
	{
		EJBDeploymentDesc.removeValue( m_element, childTag, value );
		setDescriptorDirty();
	}

	/**
	 * Adds the value only when this element has no value for childTag yet; an existing value
	 * always wins, and a null value is ignored.
	 */
	public void mergeValue( String childTag, String value )
	{
		if ( value != null )
		{
			String thisValue = getStringValue( childTag, null );
			if ( thisValue == null )
			{
				addValue( childTag, value );
			}
		}
	}
	
	/**
	* Appends a new child for childTag to this object.
	* The base implementation adds nothing and returns null.
	* childTag is one of:
	*	session
	*	entity
	*	env-entry
	*	ejb-ref
	*	security-role-ref
	*	resource-ref
	*/
	public EJBBase addChild( String childTag )
	{
		return null;
	}

	/**
	* Removes this node from the XML tree.
	* <p>
	* @return this 
	*/
	public TreeNode remove()
	{
		return remove( false );
	}

	/**
	* Removes this node from the XML tree.  If this node was the only
	* child of a given parent, then remove the parent
	* node too.
	* <p>
	* @return this 
	*/
	public TreeNode remove( boolean removeParentIfEmpty )
	{
		// Parent and sibling state are captured before super.remove() detaches this node, because
		// afterwards they no longer describe its old position.
		EJBBase parent = (EJBBase)getParent();
		boolean onlyChild = ( getPrev() == null )  &&  ( getNext() == null );

		EJBDeploymentDesc.remove( m_element );
		super.remove();

		// Recurses upward, so a chain of parents that each had a single child is removed all the
		// way up until a parent with other children or no parent is reached.
		if ( removeParentIfEmpty  &&  onlyChild  &&  ( parent != null ) )
		{
			parent.remove( true );
		}
		// Marking happens after detaching; if m_cache is null there is no jar and nothing is
		// marked.
		setDescriptorDirty();
		return this;
	}

	/**
	* Invokes remove on each child.
	*/
	public void removeAllChildren()
	{
		// Each removal unlinks the child from this list while the enumeration is walking it; this
		// works because the enumeration has already fetched the following child before handing out
		// the current one.
		Enumeration e = getChildren();
		while ( e.hasMoreElements() )
		{
			EJBBase child = (EJBBase)e.nextElement();
			child.remove();
		}
	}

	/**
	* Returns an Enumeration of the children of this object.
	*/
	protected Enumeration getChildren()
	{
		return new EJBBaseEnumeration( this );
	}

	/**
	* Returns an Enumeration of the children of this object
	* whose tag name matches tagName.
	*/
	protected Enumeration getChildren( String tagName )
	{
		return new EJBBaseEnumeration( this, tagName );
	}

	/**
	* Returns an Enumeration of the children of this object.
	* Returns the children whose object type match the specified class.
	*/
	protected Enumeration getChildren( Class type )
	{
		return new EJBBaseEnumeration( this, type );
	}

	/**
	* Returns Element node's tag name.
	*/
	protected String getTagName()
	{
		return m_element.getTagName();
	}

	/**
	* Returns Element node's type.
	*/
	protected int getType()
	{
		return m_element.getNodeType();
	}

	/**
	* Returns the first child of this node of the specified type.
	* Null is returned if no such child is found.
	*/
	protected EJBBase getChild( Class type )
	{
		EJBBase obj = (EJBBase)getHead();

		// When no child matches, the loop runs off the end and obj is null, which is the
		// documented not-found result.
		childLoop: while ( obj != null )
		{
			if ( type.isAssignableFrom( obj.getClass() ) )
			{
				break childLoop;
			}

			obj = (EJBBase)obj.getNext();
		}

		return obj;
	}

	/**
	* Copies the contents of the specified object into this object.
	* In particular, object's m_element is cloned and appended
	* to this object's m_element.  Returns the new Element.
	*/
	protected Element copyInto( EJBBase object )
	{
		// The clone is built with this element's owner document so it can be appended here even
		// when the source comes from another document.
		Element newElem = (Element)cloneNode( m_element.getOwnerDocument(), object.m_element );
		EJBDeploymentDesc.appendChild( m_element, newElem );
		return newElem;
	}

	/**
	* Appends newChild as a child of this object.
	*/
	protected EJBBase addChild( EJBBase child )
	{
		appendTail( child );
		setDescriptorDirty();
		return child;
	}

	public Jar getJar()
	{
		return m_cache == null  ?  null  :  m_cache.getJar();
	}

	/**
	 * Any missing link (no cache, no jar, or no deployment descriptor) makes this a no-op.
	 */
	protected void setDescriptorDirty()
	{
		Jar jar = getJar();
		if ( jar != null )
		{
			EJBDeploymentDesc desc = jar.getDeploymentDesc();
			if ( desc != null )
			{
				desc.setDirty( true );	
			}
			
		}
	}

	/**
	 * Only elements, text, CDATA and comments are copied; attributes are not copied, and any other
	 * node type is reported to stdout and yields null.
	 */
	private static Node cloneNode(Document document, Node node) {
		Node newNode = null;
		boolean hasChildren = false;
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE: {
        	newNode = document.createElement(
        		((Element)node).getTagName());
            hasChildren = true;
            break;
        }
		case Node.TEXT_NODE: {
            newNode =
                document.createTextNode(node.getNodeValue());
            break;
        }
		case Node.CDATA_SECTION_NODE: {
            newNode =
                document.createCDATASection(node.getNodeValue());
            break;
        }
        case Node.COMMENT_NODE: {
            newNode =
                document.createComment(node.getNodeValue());
            break;
        }
        default: {
			System.out.println(
				"EJBBase.cloneNode node type " + EJBDeploymentDesc.getNodeTypeStr(node.getNodeType()) +
				" not supported."
				);
        	return null;
        }
    	}

		// Only element nodes recurse into children, so the clone is a deep copy of the supported
		// node types.
		if (hasChildren) {
			NodeList children = node.getChildNodes();
			if ( children != null )
			{
				int count = children.getLength();
				for ( int ndx = 0;  ndx < count;  ++ndx )
				{
					Node child = children.item( ndx );
					// A child of an unsupported type yields null here, which is handed to
					// appendChild as it is.
					newNode.appendChild(cloneNode(document, child));
				}
			}
		}
		return newNode;
	}

	String DOMExceptionCodeToString( int code )
	{
		switch ( code )
		{
		case DOMException.INDEX_SIZE_ERR:
			return "INDEX_SIZE_ERR";
		case DOMException.DOMSTRING_SIZE_ERR:
			return "DOMSTRING_SIZE_ERR";
		case DOMException.HIERARCHY_REQUEST_ERR:
			return "HIERARCHY_REQUEST_ERR";
		case DOMException.WRONG_DOCUMENT_ERR:
			return "WRONG_DOCUMENT_ERR";
		case DOMException.INVALID_CHARACTER_ERR:
			return "INVALID_CHARACTER_ERR";
		case DOMException.NO_DATA_ALLOWED_ERR:
			return "NO_DATA_ALLOWED_ERR";
		case DOMException.NO_MODIFICATION_ALLOWED_ERR:
			return "NO_MODIFICATION_ALLOWED_ERR";
		case DOMException.NOT_FOUND_ERR:
			return "NOT_FOUND_ERR";
		case DOMException.NOT_SUPPORTED_ERR:
			return "NOT_SUPPORTED_ERR";
		case DOMException.INUSE_ATTRIBUTE_ERR:
			return "INUSE_ATTRIBUTE_ERR";
		default:
			// Unknown codes are shown as the number followed by " ?", e.g. 99 becomes "99 ?".
			return code + " ?";
		}
	}

	public void print( int indent )
	{
	}

	/**
	* Prints the contents of the XML node belonging
	* to this object to stdout.
	*/
	public void printNode( int indent )
	{
		printNode( m_element, indent );
	}

	public static void printNode( Node node,  int indent  )
	{
		if ( node == null )
		{
			return;
		}

		System.out.println( Misc.getIndent( indent ) + node );
		NodeList list = node.getChildNodes();
		// Recurses one indent level deeper per XML nesting level, printing every DOM node
		// including whitespace text.
		for ( int ndx = 0;  ndx < list.getLength();  ++ndx )
		{
			printNode( list.item( ndx ), indent + 1 );
		}
	}
}
