package com.syrorio.shr.page.example;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.page.AgpLabel;
import com.syrorio.shr.page.AgpPage;

/**
 * The page the form page forwards to (other.html): it shows the name the form page kept in
 * the session.
 */
public class OtherPage extends AgpPage
{
	AgpLabel who = new AgpLabel();

	public OtherPage()
	{
		setControl("who", who);
	}

	protected void pageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp)
	{
		// Shows "nobody" until a Save on the form page in this session has stored a name.
		Object name = getSessionValue("name");
		who.setText(name == null ? "nobody" : name.toString());
	}
}
