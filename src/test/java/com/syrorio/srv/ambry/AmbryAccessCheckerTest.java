package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.dbutil.ResourceAccessRights;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgUser;

import org.junit.Test;

public class AmbryAccessCheckerTest
{
	/** Read access (bit 1) is given only to the users its expression names, directly or by group. */
	@Test
	public void readAccessFollowsTheExpression() throws Exception
	{
		AgUser ann = new AgUser(new AgoPrincipalName("checker_ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("checker_bob"), UUID.generate(), 0);
		AgUser eve = new AgUser(new AgoPrincipalName("checker_eve"), UUID.generate(), 0);
		AgGroup editors = new AgGroup(new AgoPrincipalName("checker_editors"), UUID.generate());
		editors.addUser(bob);

		ResourceAccessRights rar = new ResourceAccessRights();
		rar.setExpression("userID() in (userID('checker_ann')) or userID() userin (groupID('checker_editors'))",
						  null, new AmbryAccessChecker(null, ann), 0);

		assertEquals(1, new AmbryAccessChecker(null, ann).accessPermitted(null, rar, 1));
		assertEquals(1, new AmbryAccessChecker(null, bob).accessPermitted(null, rar, 1));
		assertEquals(0, new AmbryAccessChecker(null, eve).accessPermitted(null, rar, 1));
	}
}
