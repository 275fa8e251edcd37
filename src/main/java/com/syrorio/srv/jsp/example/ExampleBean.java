package com.syrorio.srv.jsp.example;

/**
 * The bean of the example page; its setters say what they are given, so that
 * AgoJspHelper's main shows the property it sets.
 */
public class ExampleBean
{
	private String m_name;
	private int m_count;

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		// Printed to standard output, not to the page, so each property set can be seen.
		System.out.println("ExampleBean.setName(" + name + ")");
		m_name = name;
	}

	public int getCount()
	{
		return m_count;
	}

	public void setCount(int count)
	{
		System.out.println("ExampleBean.setCount(" + count + ")");
		m_count = count;
	}
}
