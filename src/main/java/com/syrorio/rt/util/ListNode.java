package com.syrorio.rt.util;

/**
 * A node of an AgoLinkedList; a node is in one list at a time.
 */
public class ListNode
{
	ListNode m_next;
	ListNode m_prev;
	AgoLinkedList m_list;

	/** @return the next node of the list, or null */
	public ListNode getNext()
	{
		return m_next;
	}

	/** Takes the node out of the list, if it is in it. */
	public void remove(AgoLinkedList list)
	{
		// Does nothing when the node is in another list or in none.
		if (m_list == list)
			list.remove(this);
	}
}
