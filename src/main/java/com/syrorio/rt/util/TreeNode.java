package com.syrorio.rt.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of an ordered tree. Each node knows its parent, its first and last child and its
 * previous and next sibling, so children are kept as a doubly linked list. Nodes without a
 * parent may still be linked as siblings (a list of top-level nodes).
 */
public class TreeNode implements Serializable
{
	/**
	 * The five links below must stay consistent: a node's m_prev and m_next, its parent's m_head
	 * and m_tail, and its siblings' links to it are always changed together.
	 */
	private TreeNode m_parent;
	private TreeNode m_head;
	private TreeNode m_tail;
	private TreeNode m_next;
	private TreeNode m_prev;

	public TreeNode()
	{
	}

	/** Returns the parent node, or null for a top-level node. */
	public TreeNode getParent()
	{
		return m_parent;
	}

	/** Returns the first child, or null. */
	public TreeNode getHead()
	{
		return m_head;
	}

	/** Returns the last child, or null. */
	public TreeNode getTail()
	{
		return m_tail;
	}

	/** Returns the next sibling, or null. */
	public TreeNode getNext()
	{
		return m_next;
	}

	/** Returns the previous sibling, or null. */
	public TreeNode getPrev()
	{
		return m_prev;
	}

	/**
	 * Makes node the first child of this node; node is first removed from where it was.
	 */
	public void appendHead(TreeNode node)
	{
		// Unlinking first relinks the node's old parent and siblings before its links are
		// overwritten. A node that is already a child of this is therefore moved to the front.
		node.unlink();
		node.m_parent = this;
		node.m_next = m_head;
		if (m_head != null)
			m_head.m_prev = node;
		else
			m_tail = node;
		m_head = node;
	}

	/**
	 * Makes node the last child of this node; node is first removed from where it was.
	 */
	public void appendTail(TreeNode node)
	{
		node.unlink();
		node.m_parent = this;
		node.m_prev = m_tail;
		if (m_tail != null)
			m_tail.m_next = node;
		else
			m_head = node;
		m_tail = node;
	}

	/**
	 * Puts node just before this node, as a sibling under the same parent.
	 */
	public void insertBefore(TreeNode node)
	{
		// Without this guard, this would be unlinked and then linked as its own neighbour.
		if (node == this)
			return;
		node.unlink();
		node.m_parent = m_parent;
		node.m_next = this;
		node.m_prev = m_prev;
		// A top-level node has no parent whose head could be updated, so the caller must keep its
		// own reference to the first node of the list.
		if (m_prev != null)
			m_prev.m_next = node;
		else if (m_parent != null)
			m_parent.m_head = node;
		m_prev = node;
	}

	/**
	 * Puts node just after this node, as a sibling under the same parent.
	 */
	public void insertAfter(TreeNode node)
	{
		if (node == this)
			return;
		node.unlink();
		node.m_parent = m_parent;
		node.m_prev = this;
		node.m_next = m_next;
		if (m_next != null)
			m_next.m_prev = node;
		else if (m_parent != null)
			m_parent.m_tail = node;
		m_next = node;
	}

	/**
	 * Unlinks this node (with its subtree) from its parent and siblings.
	 *
	 * @return this
	 */
	public TreeNode remove()
	{
		unlink();
		return this;
	}

	/**
	 * Unlinks this node from its parent and siblings. The append and insert methods move a node
	 * with this, not with remove(), which subclasses override to drop what the node stands for.
	 */
	private void unlink()
	{
		// Only this node's own links are cleared. Its children stay attached, so the whole subtree
		// moves with it.
		if (m_prev != null)
			m_prev.m_next = m_next;
		else if (m_parent != null)
			m_parent.m_head = m_next;
		if (m_next != null)
			m_next.m_prev = m_prev;
		else if (m_parent != null)
			m_parent.m_tail = m_prev;
		m_parent = null;
		m_next = null;
		m_prev = null;
	}

	/**
	 * Enumerates this node and all its descendants in depth-first (pre-)order. The nodes are
	 * collected when the enumeration is made, so the tree may be changed while it runs.
	 */
	public Enumeration depthFirstElements()
	{
		// The nodes are gathered before the enumeration is returned, so removals during the walk
		// do not change what it yields.
		Vector v = new Vector();
		collect(this, v);
		return v.elements();
	}

	private static void collect(TreeNode node, Vector v)
	{
		v.addElement(node);
		// The recursion goes as deep as the tree does.
		for (TreeNode c = node.m_head; c != null; c = c.m_next)
			collect(c, v);
	}
}
