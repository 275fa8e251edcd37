/*
 * Turns a page's HTML into a flat Vector of elements supplied by the caller. HTMLScanner reports
 * each character and tag through onChar and onTag, and runs of characters and unclaimed tags are
 * merged into AgpText elements. processTag turns recognised tags into tags, controls, containers
 * and blocks. Open containers and blocks sit on a stack whose top is the scope for the next
 * element, and each one records the element indexes where it begins and ends. Head and body tags
 * are remembered for the getters, and parseHTML clears this state before each scan.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.html.HTMLScanner;
import com.syrorio.rt.html.HTMLScannerListener;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.CharBuffer;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class AgpPageLoader implements HTMLScannerListener {
	// ------------ HTMLScannerListener implementation.
	public boolean parseHTML(AgpPage page, CharBuffer src, Vector elements)
		throws AgoApiException {
		m_Page = page;
		m_Elements = elements;

		m_CurrentText = null;
		// A fresh scanner is made for each parse. processTag reads the current tag's name and
		// properties from it, so it only makes sense during a scan callback.
		m_Scanner = new HTMLScanner();
		m_BodyTag = null;
		m_BodyEndTag = null;
		m_ObjectTag = null;
		m_currentAnchor = null;
		m_BlockStack.removeAllElements();
		m_PlainTables.clear();
		m_HeadTag = null;
		m_HeadEndTag = null;
		m_CurrentImageMap = null;

		return m_Scanner.scanHTML(src, this);
	}

	public void onChar(HTMLScanner scanner, int beginpos, int endpos, char c) {
		// While buffering, characters go into m_TextBuffer and never become elements.
		if (m_BufferingText) {
			m_TextBuffer.write(c);
			return;
		}

		// Consecutive characters extend one AgpText by their entity range. A handled tag clears
		// m_CurrentText, so the next character starts a new run.
		if (m_CurrentText == null) {
			m_CurrentText = new AgpText();
			m_CurrentText.setPage(m_Page);
			m_Elements.addElement(m_CurrentText);
		}
		m_CurrentText.addEntity(beginpos, endpos);
	}

	public void onTag(HTMLScanner scanner, int beginpos, int endpos, int tagcode)
		throws AgoApiException {
		// Special case handling of the AG pagescript.
		if (tagcode == 7005) {
			CharBuffer prop = scanner.getProperty("$AG");
			if (prop != null) {
				m_Page.setUserScript(
					scanner.getEntityBeginPos(),
					scanner.getEntityEndPos());
				m_CurrentText = null;
				return;
			}
		}

		if (processTag(tagcode)) {
			m_CurrentText = null;
			return;
		}

		// A tag that processTag does not claim is kept verbatim as part of the surrounding text
		// run.
		if (m_CurrentText == null) {
			m_CurrentText = new AgpText();
			m_CurrentText.setPage(m_Page);
			m_Elements.addElement(m_CurrentText);
		}
		m_CurrentText.addEntity(beginpos, endpos);
	}

	/**
	 * Returns true when the tag became an element of its own or was consumed, and false to keep it
	 * as text. $PROGRAMMABLE counts only by its presence, $NAME names a page control, $CLASS
	 * enables class handling and _NAME names a custom tag.
	 */
	public boolean processTag(int tagcode) throws AgoApiException {
		boolean programmable = false;
		String control_name = null;
		String class_name = null;
		String custom_tag_name = null;

		CharBuffer buf = m_Scanner.getProperty("$PROGRAMMABLE");
		if (buf != null) {
			programmable = true;
		}

		buf = m_Scanner.getProperty("$NAME");
		if (buf != null) {
			control_name = buf.toString();
		}

		buf = m_Scanner.getProperty("$CLASS");
		if (buf != null) {
			class_name = buf.toString();
		}

		buf = m_Scanner.getProperty("_NAME");
		if (buf != null) {
			custom_tag_name = buf.toString();
		}

		AgpBlock scope = null;
		if (m_BlockStack.size() > 0) {
			scope = (AgpBlock) m_BlockStack.lastElement();
		}

		// The rows, cells and end tag of a programmable table need no $CLASS of their own: inside
		// its scope they take the table's, unless they belong to a plain table opened in a cell.
		if (class_name == null && scope != null) {
			// Example: in a block scope, a 6009 without $CLASS raises the count to 1, so a
			// following 6014 gets no class and closes nothing. The matching 6010 brings the count
			// back to 0, and only after that does a 6014 close the block.
			int plain = m_PlainTables.containsKey(scope) ? ((Integer) m_PlainTables.get(scope)).intValue() : 0;
			if (tagcode == 6009 || (tagcode == 6010 && plain > 0)) {
				m_PlainTables.put(scope, Integer.valueOf(tagcode == 6009 ? plain + 1 : plain - 1));
			}
			else if (plain == 0 && (scope instanceof AgpContainer
					? (tagcode == 6010 || tagcode == 6013 || tagcode == 6017 || tagcode == 6021 || tagcode == 6022)
					: (tagcode == 6014 || tagcode == 6018))) {
				// An empty class still enters the class switch, where these codes never look at
				// the class value.
				class_name = "";
			}
		}

		if (class_name != null) {
			switch (tagcode) {
				case 6009 :
					{
						AgpContainer container;

						// A named programmable container that already exists on the page is
						// reused, and the scanned tag overwrites its properties. Otherwise the
						// class, compared ignoring case, picks a new container, with AgpTable for
						// any other class.
						if (programmable && control_name != null) {
							container =
								(AgpContainer) m_Page.getControl(control_name);
						}
						else {
							container = null;
						}

						if (container == null) {
							if (class_name.equalsIgnoreCase("VIEW")) {
								container = new AgpViewPanel();
							}
							else if (class_name.equalsIgnoreCase("TABPANEL")) {
								container = new AgpTabPanel();
							}
							else if (class_name.equalsIgnoreCase("LAYOUT")) {
								container = new AgpLayoutPanel();
							}
							else {
								container = new AgpTable();
							}
						}

						copyCurrentTag(container);

						// m_BeginIndex is the container's own index in the elements, and
						// m_EndIndex, set at the closing tag, is the index its end tag receives.
						container.m_BeginIndex = m_Elements.size();
						m_Elements.addElement(container);
						m_BlockStack.addElement(container);

						return true;
					}
				case 6010 :
					{
						// Returning false inside this switch leaves processTag at once, so the tag
						// stays text.
						if (scope == null) {
							return false;
						}

						AgpContainer container = (AgpContainer) scope;
						container.m_EndIndex = m_Elements.size();
						m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

						AgpTag tag = new AgpTag();
						copyCurrentTag(tag);
						m_Elements.addElement(tag);

						return true;
					}
				case 6013 :
				case 6017 :
					{
						if (scope == null) {
							return false;
						}

						AgpBlock block;

						if (programmable && control_name != null) {
							block = (AgpBlock) m_Page.getControl(control_name);
						}
						else {
							block = null;
						}

						if (block == null) {
							block = new AgpBlock();
						}

						copyCurrentTag(block);

						block.m_BeginIndex = m_Elements.size();
						m_Elements.addElement(block);
						m_BlockStack.addElement(block);

						// Blocks join the enclosing container's list and are also pushed, so
						// controls inside them register with the block through addControlToScope.
						AgpContainer container = (AgpContainer) scope;
						container.addBlock(block);

						return true;
					}
				case 6014 :
				case 6018 :
					{
						if (scope == null) {
							return false;
						}
						// A closing block tag while a container is on top finds no open block, so
						// it stays text.
						if (scope instanceof AgpContainer) {
							// Missing end tag
							return false;
						}

						AgpBlock block = scope;
						block.m_EndIndex = m_Elements.size();
						m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

						AgpTag tag = new AgpTag();
						copyCurrentTag(tag);
						m_Elements.addElement(tag);

						return true;
					}
				case 6021 :
					{
						// The tag itself is not stored among the elements; it only starts a new
						// group in the container.
						AgpContainer container = (AgpContainer) scope;
						container.addGroup();

						return true;
					}
				// Consumed, with nothing stored.
				case 6022 :
					return true;
				case 7015 :
					{
						if (class_name == null) {
							return false;
						}

						if (class_name.equalsIgnoreCase("SUBPAGE")) {
							buf = m_Scanner.getProperty("SRC");
							if (buf == null) {
								return false;
							}
							String src = buf.toString();

							try {
								if (src.length() == 0) {
									return false;
								}

								String subpage_path;

								// Example: SRC home.html has no slash, so it becomes /, the page's
								// database, /, the pages path and home.html. A SRC starting with /
								// is used as is, and anything else must parse as a URL whose split
								// parts 1 and 2 form the path.
								if (src.indexOf('/') == -1) {
									subpage_path =
										new StringBuffer()
											.append('/')
											.append(m_Page.getDatabase())
											.append('/')
											.append(AGC.getPagesPath())
											.append(src)
											.toString();
								}
								else if (src.charAt(0) == '/') {
									subpage_path = src;
								}
								else {
									// A relative SRC such as pages/x.html throws here; the
									// exception is swallowed and the tag stays text.
									URL url = new URL(src);
									String[] parts =
										AgoURLHelper.splitWebbaseURL(url);
									subpage_path =
										new StringBuffer()
											.append('/')
											.append(parts[1])
											.append('/')
											.append(parts[2])
											.toString();
								}

								AgpPage subpage = m_Page.getPageManager().newSubPage(subpage_path);
								if (subpage != null) {
									m_Elements.addElement(subpage);
								}

								subpage.m_Name = control_name;

								// $EMBEDINTABLE and $HIDDEN count only by presence; a hidden
								// subpage stays in the elements with HTML generation disabled.
								subpage.setEmbedHTMLInTable(
									m_Scanner.getProperty("$EMBEDINTABLE")
										!= null);

								subpage.setEnableHTMLGeneration(
									m_Scanner.getProperty("$HIDDEN") == null);

								m_Page.setControl(control_name, subpage);
								return true;
							}
							catch (AgoApiException apie) {
								throw apie;
							}
							catch (Exception e) {
							}
						}
						else if (
							class_name.equalsIgnoreCase("PRESENTATION")) {
							AgpPresentation presentation =
								new AgpPresentation();
							copyCurrentTag(presentation);
							addControlToScope(presentation);

							if (control_name != null) {
								m_Page.setControl(control_name, presentation);
							}

							return true;
						}

						return false;
					}

				case 4005 :
					if (class_name.equalsIgnoreCase("IMAGESET")) {
						AgpButtonImage imgbutton = new AgpButtonImage();
						copyCurrentTag(imgbutton);
						addControlToScope(imgbutton);
						return true;
					}
					// Any other 4005 tag falls through to the general handling below.
					break;
			}
		}

		switch (tagcode) {
			case 5 :
				{
					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					m_Elements.addElement(tag);
					// The head and body start and end tags are kept both as elements and in fields
					// for the getters; a later one replaces the earlier one in the field.
					m_BodyTag = tag;
					return true;
				}
			case 6 :
				{
					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					m_Elements.addElement(tag);
					m_BodyEndTag = tag;
					return true;
				}
			case 7 :
				{
					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					m_Elements.addElement(tag);
					m_HeadTag = tag;
					return true;
				}
			case 8 :
				{
					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					m_Elements.addElement(tag);
					m_HeadEndTag = tag;
					return true;
				}
			case 1003 :
				{
					// The open anchor is kept so that an image with $MOUSEOVERSRC inside it can be
					// linked to it.
					m_currentAnchor = new AgpLabel();
					copyCurrentTag(m_currentAnchor);
					addControlToScope(m_currentAnchor);
					return true;
				}
			case 1004 :
				{
					if (m_currentAnchor != null) {
						// The anchor reads its properties only once its end tag arrives.
						m_currentAnchor.initFromProperties();
					}
					m_currentAnchor = null;

					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					// The end tag goes through addControlToScope, so a block in scope records it
					// like a control.
					addControlToScope(tag);
					return true;
				}
			case 3019 :
				{
					// Start of a summary list.
					AgpSummaryList parent_list = null;
					// A new list first closes an open list item, marking that item's end with an
					// AgpTag that has nothing copied from the scanner, and then nests inside that
					// item's list. A list opened directly inside a list nests in it too.
					if (m_BlockStack.size() > 0) {
						scope = (AgpBlock) m_BlockStack.lastElement();
						if (scope instanceof AgpSummaryListItem) {
							scope.m_EndIndex = m_Elements.size();
							m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

							AgpTag tag = new AgpTag();
							m_Elements.addElement(tag);

							parent_list = (AgpSummaryList) m_BlockStack.lastElement();
						}
						else if (scope instanceof AgpSummaryList) {
							parent_list = (AgpSummaryList) scope;
						}
					}

					AgpContainer container = new AgpSummaryList();
					copyCurrentTag(container);

					container.m_BeginIndex = m_Elements.size();
					m_Elements.addElement(container);
					m_BlockStack.addElement(container);

					if (parent_list != null) {
						parent_list.addBlock(container);
					}

					return true;
				}
			case 3020 :
				{
					// An open item is closed first, so one list end tag can close both the item
					// and the list.
					if (m_BlockStack.size() > 0) {
						scope = (AgpBlock) m_BlockStack.lastElement();
						if (scope instanceof AgpSummaryListItem) {
							scope.m_EndIndex = m_Elements.size();
							m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

							AgpTag tag = new AgpTag();
							m_Elements.addElement(tag);
						}
					}
					// A closing tag with no summary list open is not handled, so it stays as text.
					if (m_BlockStack.size() == 0
						|| !(m_BlockStack.lastElement() instanceof AgpSummaryList)) {
						return false;
					}
					AgpContainer container =
						(AgpContainer) m_BlockStack.lastElement();
					container.m_EndIndex = m_Elements.size();
					m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

					AgpTag tag = new AgpTag();
					m_Elements.addElement(tag);

					return true;
				}
			case 3021 :
				{
					// for AgpSummaryListItem.
					if (m_BlockStack.size() > 0) {
						scope = (AgpBlock) m_BlockStack.lastElement();
						if (scope instanceof AgpSummaryListItem) {
							scope.m_EndIndex = m_Elements.size();
							m_BlockStack.removeElementAt(m_BlockStack.size() - 1);

							// Add the end tag for the previous list item.
							AgpTag tag = new AgpTag();
							m_Elements.addElement(tag);
						}
					}
					// Without a list on top, the item tag stays text.
					if (m_BlockStack.size() == 0
						|| !(m_BlockStack.lastElement() instanceof AgpSummaryList)) {
						return false;
					}
					AgpContainer container =
						(AgpContainer) m_BlockStack.lastElement();

					AgpBlock block = new AgpSummaryListItem();
					copyCurrentTag(block);

					block.m_BeginIndex = m_Elements.size();
					m_Elements.addElement(block);
					m_BlockStack.addElement(block);

					container.addBlock(block);

					return true;
				}
			case 4003 :
				{
					// An area needs a name and an open image map, and its control is looked up on
					// the page, not created.
					if (control_name == null || m_CurrentImageMap == null) {
						return false;
					}

					AgiPageControl control = m_Page.getControl(control_name);
					if (control == null) {
						return false;
					}

					copyCurrentTag((AgpTag) control);
					addControlToScope(control);
					// The cast requires the named control to be an AgpImageHotSpot.
					m_CurrentImageMap.addArea((AgpImageHotSpot) control);
					return true;
				}
			case 5005 :
				{
					AgpFrame frame = new AgpFrame();
					copyCurrentTag(frame);
					addControlToScope(frame);

					// The frame is registered under its NAME property, which is read from the tag
					// just copied.
					String frame_name = frame.getStringProperty("NAME");
					if (frame_name != null) {
						m_Page.setControl(frame_name, frame);
					}
					return true;
				}
			case 5019 :
			case 5025 :
				{
					boolean useplugin =
						m_Scanner.getProperty("$USEPLUGIN") != null;
					// Example: without $USEPLUGIN, a tag needs both $PROGRAMMABLE and $NAME; with
					// $USEPLUGIN but no programmable name, a new AgpApplet is made.
					if (!useplugin && (!programmable || control_name == null)) {
						return false;
					}

					AgiPageControl control;
					if (programmable && control_name != null) {
						control = m_Page.getControl(control_name);
					}
					else {
						control = new AgpApplet();
					}

					if (control == null) {
						return false; // missing control.
					}

					copyCurrentTag((AgpTag) control);
					addControlToScope(control);
					// The object is remembered until its end tag, so later parameter and end tags
					// attach to it instead of the elements, and AgpObject writes them after its
					// start tag.
					m_ObjectTag = (AgpObject) control;
					return true;
				}
			case 5020 :
			case 5026 :
				{
					if (m_ObjectTag != null) {
						AgpTag tag = new AgpTag();
						copyCurrentTag(tag);
						m_ObjectTag.addEndTag(tag);
						m_ObjectTag = null;

						return true;
					}
				}
				return false;

			case 5021 :
				{
					if (m_ObjectTag != null) {
						AgpTag tag = new AgpTag();
						copyCurrentTag(tag);
						m_ObjectTag.addParameter(tag);
						return true;
					}
				}
				return false;

			case 4005 :
				{
					// Precedence: an existing named page control first, then a new image for a
					// programmable name, then an image linked to the open anchor for
					// $MOUSEOVERSRC, then an image for USEMAP; a plain image stays text.
					if (control_name != null) {
						AgiPageControl control =
							m_Page.getControl(control_name);
						if (control != null
							&& control instanceof AgpTag == true) {
							copyCurrentTag((AgpTag) control);
							addControlToScope(control);
							return true;
						}
					}

					if (programmable && control_name != null) {
						AgpImage newImage = new AgpImage();
						copyCurrentTag(newImage);
						addControlToScope(newImage);
						return true;
					}

					if (m_Scanner.getProperty("$MOUSEOVERSRC") != null) {
						AgpImage newImage = new AgpImage();
						copyCurrentTag(newImage);
						addControlToScope(newImage);
						newImage.setMouseOverAnchor(m_currentAnchor);
						return true;
					}
					if (m_Scanner.getProperty("USEMAP") != null) {
						// Image tags that reach this point close the current image map, so later
						// area tags no longer attach to it.
						m_CurrentImageMap = null;
						AgpImage newImage = new AgpImage();
						copyCurrentTag(newImage);
						addControlToScope(newImage);
						return true;
					}

					m_CurrentImageMap = null;
				}

				return false;

			case 4007 :
				// Opening a map replaces any open one, and later area and end tags attach to the
				// newest map.
				m_CurrentImageMap = new AgpImageMap();
				copyCurrentTag(m_CurrentImageMap);
				addControlToScope(m_CurrentImageMap);
				return true;
			case 4008 :
				{
					if (m_CurrentImageMap == null) {
						return false;
					}

					AgpTag tag = new AgpTag();
					copyCurrentTag(tag);
					addControlToScope(tag);
					m_CurrentImageMap.addEndTag(tag);
					return true;
				}
			case 7013 :
				{
					// Existing control placed as is, without copying the tag.
					AgiPageControl control = m_Page.getControl(control_name);
					// The tag stays text when no control has this name.
					if (control == null) {
						return false;
					}

					addControlToScope(control);
					return true;
				}
			default :
				{
					// A programmable tag whose named control is missing stays text.
					if (programmable && control_name != null) {
						AgiPageControl control =
							m_Page.getControl(control_name);
						if (control == null) {
							return false; // missing control.
						}

						copyCurrentTag((AgpTag) control);
						addControlToScope(control);
						return true;
					}

					if (custom_tag_name != null) {
						// custom tag, registered under its _NAME.
						AgpTag custom_tag = new AgpTag();
						copyCurrentTag(custom_tag);
						addControlToScope(custom_tag);
						m_Page.setControl(custom_tag_name, custom_tag);
						return true;
					}
				}
		}

		return false;
	}

	private void addControlToScope(AgiPageControl control) {
		// Every control goes into the elements. It is also added to the innermost block, but not
		// to a container, so a control placed between a container's cells is recorded only in the
		// elements.
		m_Elements.addElement(control);

		if (m_BlockStack.size() > 0) {
			AgpBlock scope = (AgpBlock) m_BlockStack.lastElement();
			if (!(scope instanceof AgpContainer)) {
				scope.addControl(control);
			}
		}
	}

	/**
	 * The getters return null when the last parse met no such tag.
	 */
	public AgpTag getHeadTag() {
		return m_HeadTag;
	}

	public AgpTag getHeadEndTag() {
		return m_HeadEndTag;
	}

	public AgpTag getBodyTag() {
		return m_BodyTag;
	}

	public AgpTag getBodyEndTag() {
		return m_BodyEndTag;
	}

	private void copyCurrentTag(AgpTag tag) {
		// The name and each property are copied as strings, overwriting same-named properties on a
		// reused control, before loadProperties reads them.
		tag.setTagName(m_Scanner.getTagName().toString());
		int n = m_Scanner.getPropertyCount();
		for (int i = 0; i < n; i++) {
			String prop = m_Scanner.getPropertyName(i).toString();
			String value = m_Scanner.getPropertyValue(i).toString();
			tag.setProperty(prop, value);
		}
		tag.loadProperties();
	}

	// ------------ Internals.
	private Vector m_BlockStack = new Vector();
	// The plain tables open in each block or container of the stack.
	private Hashtable m_PlainTables = new Hashtable();
	private HTMLScanner m_Scanner;
	private AgpPage m_Page;
	private Vector m_Elements;
	/**
	 * Text run that characters and unclaimed tags are appended to; null when the next one must
	 * start a new AgpText.
	 */
	private AgpText m_CurrentText;
	private boolean m_BufferingText = false;
	private CharBuffer m_TextBuffer = new CharBuffer();
	private AgpTag m_HeadTag;
	private AgpTag m_HeadEndTag;
	private AgpTag m_BodyTag;
	private AgpTag m_BodyEndTag;
	/**
	 * Object whose parameter and end tags are still expected; null outside one.
	 */
	private AgpObject m_ObjectTag = null;
	/**
	 * Image map that area tags attach to; null when none is open.
	 */
	private AgpImageMap m_CurrentImageMap = null;
    /**
     * Anchor currently open, linked to mouse-over images inside it.
     */
    private AgpLabel m_currentAnchor = null;
}
