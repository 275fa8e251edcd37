package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;

import java.util.Enumeration;

/**
 * Interface to manage Security Expressions. This interface
 * provides a set of utility routines to deal with security expressions: it
 * allows client to verify an expression as well as extracting lists of
 * users and groups from an expression.
 *
 */
public interface AgiAdmExpressionMgr  
{
	/**
	 * Verifies a security expression against an
	 * element on the engine.
	 *
	 * @param element the element to test against.
	 * @param runTimeExpr the security expression to be tested.
	 * @return true = success, false = failed.
	 * @exception AgoUnrecoverableSystemException can be thrown under the
	 *                        usual circumstances.
	 *
	 */			
	public boolean verifySecurityExpression(
		AgiAdmElement element, String runTimeExpr) 
		throws AgoUnrecoverableSystemException, 
		AgoSecurityException;
	
	/** 
	 * Takes a list of users and a list of groups and builds a security 
	 * expression that can be used to protect objects.
	 *
	 * @param users Enumeration of user names.
	 * @param groups Enumeration of group names.
	 * @return The security expression built using the lists of users and
	 *	 groups.	 
	 */
	public String getExpressionFromUsersAndGroups(
		Enumeration users, Enumeration groups) 
		throws AgoUnrecoverableSystemException,
		AgoSecurityException;
	
	/** 
	 * Takes a security expression and returns the users and groups the
	 * expression refers to.
	 *
	 * @param element the element to use as a reference to decipher 
	 *	expressions.
	 * @param expr the expression to decipher.
	 * @return an enumeration of the users and groups the expression refers to.
	 */
	public Enumeration getUsersAndGroupsFromExpression(
		AgiAdmElement element, String expr) 		
		throws AgoUnrecoverableSystemException,
		AgoSecurityException;
}
