package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 * Contract between an AgpPage and each control it holds. notifyPageLoaded returns a bit mask built
 * from the flags below. Each flag is a distinct power of two, so they combine with |. For example,
 * NOTIFY_REQUEST_BEGIN | NOTIFY_REQUEST_END gives 3, which AgpButtonCheck adds to whatever its
 * superclass returned. A null processor from notifyPostValue means no submit notification is
 * wanted for that value.
 */
public interface AgiPageControl
{
	/**
	 * Bitflag returned by notifyPageLoaded to get notified that the page is
	 * about to be generated.
	 */
	public static final int NOTIFY_REQUEST_BEGIN = 1;
	/**
	 * Bitflag returned by notifyPageLoaded to get notified that the page has
	 * been generated.
	 */
	public static final int NOTIFY_REQUEST_END = 2;
	/**
	 * Bitflag returned by notifyPageLoaded to require post values.
	 */
	public static final int NOTIFY_POST_VALUE_ALWAYS = 4;
	/**
	 * Bitflag returned by notifyPageLoaded to require HTML generation.
	 */
	public static final int GENERATE_HTML = 8;
	
	/**
	 * Returns the prefix used by the control, e.g. "Button".
	 */
	public String getPrefix();
	/**
	 * Called when the control has been loaded into the page. The return
	 * value tells the page which of the following notifications the
	 * control wishes to have.
	 * @see #notifyPageRequestBegin
	 * @see #notifyPageRequestEnd
	 * @see #notifyPostValue
	 */
	public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException;
	/**
	 * Called when the request is about to be generated.
	 * Only called if the return value from notifyPageLoaded had
	 * the NOTIFY_REQUEST_BEGIN bit set.
	 */
	public void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException;
	/**
	 * Called when the request has been generated.
	 * Only called if the return value from notifyPageLoaded had
	 * the NOTIFY_REQUEST_END bit set.
	 */
	public void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException;
	/**
	 * Called to request generation of HTML.
	 * Only called if the return value from notifyPageLoaded had
	 * the GENERATE_HTML bit set.
	 */
	public void generateHTML(String namespace, PrintWriter page) throws IOException, ServletException;
	/**
	 * Called when a single post value is detected for this control.
	 * The return value specifies a processor that is to be notified
	 * when the user submits the form.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String namespace, String value) throws IOException, ServletException;
	/**
	 * Called when multiple post values are detected for this control.
	 * The return value specifies a processor that is to be notified
	 * when the user submits the form.
	 */
	public AgiPageSubmitProcessor notifyPostValues(String namespace, String [] values) throws IOException, ServletException;
}
