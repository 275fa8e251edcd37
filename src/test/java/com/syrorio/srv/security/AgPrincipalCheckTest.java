package com.syrorio.srv.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;

import java.security.Principal;

import org.junit.Test;

/**
 * The check of a caller against the principals of a role: the caller itself, or a group it
 * belongs to.
 */
public class AgPrincipalCheckTest
{
	@Test
	public void callerMatchesItselfAndTheGroupsItIsIn()
	{
		AgUser carol = new AgUser(new AgoPrincipalName("checkCarol"), UUID.generate(), 0);
		AgUser dave = new AgUser(new AgoPrincipalName("checkDave"), UUID.generate(), 0);
		AgGroup staff = new AgGroup(new AgoPrincipalName("checkStaff"), UUID.generate());
		staff.addUser(carol);
		// carol is not dave, but is in staff, and a group match is enough.
		assertTrue(AgPrincipal.checkPrincipal(carol, new Principal[] { dave, staff }));
		assertTrue(AgPrincipal.checkPrincipal(dave, new Principal[] { dave }));
		// dave is not in staff, so the group does not match him.
		assertFalse(AgPrincipal.checkPrincipal(dave, new Principal[] { staff }));
		// A null principal list matches no caller.
		assertFalse(AgPrincipal.checkPrincipal(dave, (Principal[])null));
	}
}
