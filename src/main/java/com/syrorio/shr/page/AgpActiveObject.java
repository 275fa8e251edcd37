package com.syrorio.shr.page;

/**
 * "Active object" implementation of AgpObject.
 * 
 */
public class AgpActiveObject extends AgpObject
{
	static final long serialVersionUID =  463516979307000217L;


	/**
	 * The prefix "Object" marks this control type on the page.
	 */
	public String getPrefix() { return "Object"; }
}
