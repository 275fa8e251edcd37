package com.syrorio.des.impl.codegen;

/**
 * A very simple class used to remember a constant. 
 *
 */
public class AgoRememberedConstant
{
	private int m_id;
	private Object m_value;
	private String m_comment;
	
	public AgoRememberedConstant( int id, Object value, String comment )
	{
		m_id = id;
		m_value = value;
		m_comment = comment;
	}
	
	public int getID() { return m_id; }
	public Object getValue() { return m_value; }
	public String getComment() { return m_comment; }
	
}
