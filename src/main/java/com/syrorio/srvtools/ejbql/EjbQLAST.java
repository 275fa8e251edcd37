package com.syrorio.srvtools.ejbql;

import antlr.CommonAST;
import antlr.collections.AST;

import java.util.HashMap;
import java.util.Map;

//
// AST class heirarchy which can handle caching items associated with nodes
//

public class EjbQLAST extends CommonAST
{

	// Cached symbol
	private Symbol m_symbol = null;

	// Cached navigation chain
	private Map	m_navMap = null;

	/**
	 * Constructor.
	 *
	 */

	public EjbQLAST()										
	{
		super();
	}

	/**
	 * Get the Symbol cached in this node
	 *
	 * @return
	 *		The Symbol cached with this node
	 */

	public Symbol getSymbol()
	{
		return( m_symbol );
	}

	/**
	 * Set the cached symbol
	 *
	 * @param	s
	 *		Symbol to be associated with this node
	 */

	public void setSymbol( Symbol s )
	{
		// Setting a symbol also replaces the node text with the symbol's short name; passing null
		// keeps the existing text.
		m_symbol = s;
		// While we're here set the text to the short name of the field
		if( s != null )
			setText( s.getName() );
	}

	/**
	 * Get the navigation map cache
	 *
	 * @return	navigationMap
	 */

	public Map getNavigationMap()
	{
		// The map is created the first time it is read, so this getter never returns null unless
		// setNavigationMap(null) is called afterwards.
		if( m_navMap == null )
		{
			m_navMap = new HashMap(10);
		}
		return( m_navMap );
	}

	/**
	 * Set the cachced navigation map
	 *
	 * @param	map
	 *		The Map to be associated witht the node
	 */

	public void setNavigationMap( Map map )
	{
		m_navMap = map;
	}

	/**
	 * Initialize this AST (copy)
	 *
	 * @param	t
	 *		The node to copy
	 */

	public void initialize(AST t)
	{
		super.initialize( t );
		// This assumes every node being copied is an EjbQLAST; any other node type throws
		// ClassCastException. The navigation map is not copied.
		setSymbol( ((EjbQLAST) t).getSymbol() );
	}

	/**
	 * Object comparator
	 *
	 * @param	t
	 *		The AST to compare in value to this.
	 */

	public boolean equals(Object t)
	{
		// Equality compares whole subtrees, not just this node, and a non-EjbQLAST argument throws
		// ClassCastException.
		return equalsTree((EjbQLAST) t);
    }

	/**
	 * Hash function
	 *
	 * @return
	 *		Hash code for this node
	 */

	public int hashCode()
	{
		// The hash covers the type, the text and every child subtree, which keeps it consistent
		// with the tree-wide equals. getText() must not be null here.
		int hc = (getType() * 31) + getText().hashCode();

		AST child = getFirstChild();
		while( child != null )
		{
			hc = (hc * 31) + child.hashCode();
			child = child.getNextSibling();
		}

		return( hc );
    }

	/**
	 * Show the tree down and out of this node (debugging)
	 *
	 */

	public void printTree()
	{
		if( getFirstChild() == null )
		{
			System.out.print( this + "[" + getType() + "," + getText() + "," + getSymbol() + "] " );
		}
		else
		{
			System.out.print( "#( " + this + "[" + getType() + "," + getText() + "," + getSymbol() + "] " );
			EjbQLAST t = (EjbQLAST) getFirstChild();
			while( t != null )
			{
				t.printTree();
				t = (EjbQLAST) t.getNextSibling();
			}
			System.out.print( ") " );
		}
	}
}
