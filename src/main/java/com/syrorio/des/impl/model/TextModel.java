package com.syrorio.des.impl.model;

import com.syrorio.rt.util.AgoEditBuffer;

import java.util.Observable;

/**
 * TextModel is used to model a string of text for an jified
 * component. Observers that register with this model will be notified
 * when one of the insertString, deleteString, replace
 * methods is called.
 *
 * @see java.util.Observer
 */
public class
	TextModel
	extends Observable
{

	/**
	 * Event ids are distinct bit values (1, 2, 4), so they could be combined as flags.
	 */
	public static int EVT_DELETE = 1;
	public static int EVT_REPLACE  = 2;
	public static int EVT_INSERT = 4;
	
	protected AgoEditBuffer m_mainBuf;
	
	public TextModel() {
		m_mainBuf = new AgoEditBuffer();
		
	}

	public TextModel(String str) {
		m_mainBuf = new AgoEditBuffer(str);
		
	}

	public int length() {
		return m_mainBuf.length();
	}
	/**
	 * Insert a string into the model
	 * 
	 * @param str the str to be insert  into the model
	 * @param loc location for start of insertion
	 * @exception Exception
	 */
	public void insertString(String str, int loc) throws Exception {
	
		m_mainBuf.insert(loc, str);
		
		// Observers are notified only after the buffer has changed, so they see the new text.
		notifyObservers(new AgoModelChangeEvent(this, EVT_INSERT, loc));

	}
	/**
	 * Return a piece of the string in this textModel.
	 * 
	 * @param fromoffset
	 * @param endoffset
	 * @return
	 */
	public String substring(int fromoffset, int endoffset) {
		
		return m_mainBuf.substring(fromoffset, endoffset); 
	}
	
	/**
	 * Delete a range of text in the TextModel.  Notify the views immediately after deleting txt.
	 * 
	 * @param start start of deletion
	 * @param end   end of deletion
	 * @exception Exception
	 */
	public void deleteString(int start, int end) throws Exception {

		m_mainBuf.delete(start, end );

		notifyObservers(new AgoModelChangeEvent(this, EVT_DELETE, start));

	}

	/**
	 * 
	 * @param str
	 * @param offset
	 * @return true if the delete succeeded
	 * @exception Exception
	 */
	public boolean deleteString(String str, int offset) throws Exception {
		int pos = 0;

		// Searches from offset; pos keeps the match start used for the delete.
		if ((pos = m_mainBuf.indexOf(str, offset)) != -1 ) {
			
			m_mainBuf.delete(pos, str.length());

			notifyObservers(new AgoModelChangeEvent(this, EVT_DELETE, offset));
			return true;
			
		}
		
		// Observers are notified even when nothing matched, with the search offset as location,
		// and false tells the caller no text was removed.
		notifyObservers(new AgoModelChangeEvent(this, EVT_DELETE, offset));
		return false;
	}

	/**
	 * Replace the entire substring from location with str.  Replace the substring
	 * with the given parm
	 * 
	 * @param str
	 * @param start
	 * @exception Exception
	 */
	public void replace(String str, int start) throws Exception {

		// Observers are told of the replace here and again inside the three-argument replace, so
		// each call of this form produces two EVT_REPLACE events.
		notifyObservers(new AgoModelChangeEvent(this, EVT_REPLACE, start));	
		
		// The end argument is start plus str.length(), as an absolute offset.
		replace(str, start, start + str.length() );
	}
	/**
	 * Replace a substring given at start and end with str
	 * 
	 * @param str
	 * @param start
	 * @param end
	 * @exception Exception
	 */
	public void replace(String str, int start, int end) throws Exception {

		// As with insert and delete, observers are notified after the buffer changes, so they
		// see the new text.
		m_mainBuf.replace(start, end, str );
		notifyObservers(new AgoModelChangeEvent(this, EVT_REPLACE, start));	
		
	}
	
	public String toString() {
		return m_mainBuf.toString();
	}

	/**
	 * Mark this object as changed, then notify all of its observers.
	 * <p>
	 * Each observer has its update method called with two arguments:
	 * this observerable object and the <code>arg</code> argument.
	 *
	 * @param     arg   any object.
	 * @see       java.util.Observable#setChanged()
	 * @see       java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void notifyObservers(Object arg) {
		// setChanged is required first; without it Observable.notifyObservers returns without
		// calling any observer.
		setChanged();    	
	    super.notifyObservers(arg);
	}

	/**
	 * Mark this object as changed, then notify all of its observers.
	 */
	public void notifyObservers() {
		setChanged();    	
	    super.notifyObservers();
	}
}
