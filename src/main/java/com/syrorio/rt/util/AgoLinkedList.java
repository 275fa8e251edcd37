package com.syrorio.rt.util;

/**
 * A doubly linked list of ListNodes.
 */
public class AgoLinkedList
{
	private ListNode m_head;
	private ListNode m_tail;

	/** @return the first node, or null */
	public ListNode getHead()
	{
		return m_head;
	}

	/** Adds the node at the end, taking it out of the list it was in. */
	public void appendTail(ListNode node)
	{
		// A node is in one list at a time. Taking it out first keeps the old list's head and tail
		// right, and a node already in this list moves to the end.
		if (null != node.m_list)
			node.m_list.remove(node);
		node.m_list = this;
		node.m_prev = m_tail;
		node.m_next = null;
		if (null == m_tail)
			m_head = node;
		else
			m_tail.m_next = node;
		m_tail = node;
	}

	/** Takes the last node out of the list and returns it, or null if the list is empty. */
	public ListNode removeTail()
	{
		ListNode node = m_tail;
		if (null != node)
			remove(node);
		return node;
	}

	/**
	 * The node must be in this list; its links alone decide how head and tail change.
	 */
	void remove(ListNode node)
	{
		if (null == node.m_prev)
			m_head = node.m_next;
		else
			node.m_prev.m_next = node.m_next;
		if (null == node.m_next)
			m_tail = node.m_prev;
		else
			node.m_next.m_prev = node.m_prev;
		// With links and owner cleared, appendTail sees the node as free.
		node.m_next = node.m_prev = null;
		node.m_list = null;
	}
}
