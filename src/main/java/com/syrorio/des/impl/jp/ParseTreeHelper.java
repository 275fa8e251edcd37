/*
 * Keeps the parse tree of one Java source file and the edit buffer it was parsed from in step,
 * working on the first class the parser returns. Most setters and add, remove and replace calls
 * leave the text alone. They record a row in m_order holding the item kind, position range, edit
 * form and payload, set a bit in m_dirty, and keep the new text or the queued names in fields.
 * commit applies the rows from the highest start offset downwards, so offsets still waiting to be
 * used stay valid, and then reParse swaps in a fresh tree and rebuilds the method tables in init.
 * Between startCodeGen and the next commit it also tracks what code generation asked for, so items
 * generated last time but not requested again are removed, and it logs line shifts for callers.
 * The last part builds maps between controls, events and handler methods from event metadata.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.des.impl.codegen.AgiEventInfo;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MethodMDHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.VectorMisc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* ParseTreeHelper is the class that provides delegate assistance to Edit Tab
* classes that need to manipulate a parse tree.  the information maintained in
* the parse tree (used to support Design View) and the EditBuffer (used by
* Edit View) must be kept in sync.  usual case is to edit via this class which
* in turn replaces text in the EditBuffer, in which case all is updated because
* the parse tree objects share the EditBuffer.
*
* <p> in some cases it is necessary to manually insert text into the EditBuffer,
* then reparse the buffer (ParseTreeHelper::reParse), and update the parse tree
* to reference the newly auto-generated parse tree (ParseTreeHelper::getParseTree).
*/
public class ParseTreeHelper {
	static final int DIM = 4;
	private final static int COL_COUNT = 4;		// number of columns in order vector

	/**
	 * Pending edits, four slots per row: Integer item kind, int[] position range, Integer edit
	 * form (ADD, REMOVE or REPLACE) and the payload object. commit marks a row done by nulling its
	 * range slot.
	 */
	private Vector m_order = new Vector();
	private int[] m_packagePos, m_importsPos, m_modifiersPos;
	private int[] m_namePos;
	private int[] m_baseClassPos, m_interfacesPos, m_declarationsPos;
	private int[] m_methodsPos, m_methodPos;
	private JavaFileInfo m_parseTree;
	private JavaClassInfo m_ourClass;
	private AgoEditBuffer m_buffer;
	private JavaMethodInfo[] m_originalMethods;
	private int[] m_originalMethodsPos;
	/**
	 * Maps method names to their JavaMethodInfo. A name used by one method is stored under both
	 * its plain name and its display name. Overloaded methods are stored only under their display
	 * names.
	 */
	private Hashtable m_methodList;
	private String m_package;
	/**
	 * m_imports holds pairs of import name and Integer ADD or REMOVE. In codegen mode m_newImports
	 * collects every import requested in this run, including ones already in the file.
	 */
	private Vector m_imports, m_newImports;
	private String m_modifiers, m_name;
	private Vector m_baseClass, m_interfaces;
	private String m_method;
	private Vector m_newInterfaces = new Vector();
	private Vector m_declarations = new Vector();		//add 'em and sub-elts
	private Vector m_newDeclarations = new Vector();
	private Vector m_newMethods = new Vector();
	private String m_methods;
	/**
	 * Items requested by the previous code generation run. commit strips out whatever was
	 * requested again and queues the rest for removal.
	 */
	private Vector m_oldImports, m_oldInterfaces, m_oldDeclarations, m_oldMethods;
	/**
	 * Snapshots of what the file held when they were last extracted. init resets them to null so
	 * the next use after a reparse extracts them again.
	 */
	private Vector m_existingImports, m_existingInterfaces, m_existingDeclarations, m_existingMethods;
	/**
	 * Buffer offsets as start/end pairs, one pair per declaration block built by
	 * combineAllDeclarations. replaceDeclarations reads them by block index.
	 */
	private Vector m_declsPos;
	/**
	 * m_dupMethodList maps each plain method name to Boolean.FALSE when one method has it and
	 * Boolean.TRUE when it is overloaded.
	 */
	private Hashtable m_interfaceList, m_dupMethodList;
	private Hashtable m_eventToControlList, m_controlToEventData;
	private HashMap m_generatedMethods, m_generatedMethodsList;
	/**
	 * Bit set of the item kinds queued since the last reparse. Zero means commit has nothing to
	 * do.
	 */
	private int m_dirty;
	private boolean m_parseFailed;
	/**
	 * Set when the helper was built from a failed parse, or kept a failed tree. Most accessors
	 * then return empty results instead of touching the tree.
	 */
	private boolean m_initialParseFailed;
	private boolean m_inCodegen;
	/**
	 * Pairs of Integer line and Integer line delta recorded while edits are applied. It is null,
	 * and nothing is recorded, until startCodeGen.
	 */
	private ArrayList m_linesUpdateInfo;
	/**
	 * Buffer start offset of the most recent non-declaration edit applied by commit. Field
	 * removals at or past it are skipped.
	 */
	private int m_lineLastChanged;

	/**
	 * Item kinds are distinct bits so they can be combined in m_dirty.
	 */
	private static final int PACKAGE = 1;
	private static final int IMPORTS = 2;
	private static final int MODIFIERS = 4;
	private static final int NAME = 8;
	private static final int BASECLASS = 16;
	private static final int INTERFACES = 32;
	private static final int EXCEPTIONS = 64;
	private static final int DECLARATIONS = 128;
	private static final int METHODS = 256;
	private static final int METHOD = 512;
	private static final int CONSTRUCTOR = 1024;

	/**
	 * Edit forms stored in each m_order row. checkForOverlap compares them.
	 */
	private static final int ADD = 1;
	private static final int REMOVE = 2;
	private static final int REPLACE = 4;

	/**
	 * Pseudo method names that the caret and comment-line lookups resolve to the imports and
	 * declarations areas.
	 */
	public static final String DECLARATIONS_STR = "Declarations";
	public static final String IMPORTS_STR = "Imports";

	/**
	 * Reads the whole file into a new edit buffer and parses it. The reader is closed in the
	 * finally block whether or not reading succeeds.
	 */
	public static ParseTreeHelper createParseTreeHelper(File file) throws FileNotFoundException, IOException {
		ParseTreeHelper rc;
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			AgoEditBuffer buffer = new AgoEditBuffer();
			buffer.insertFromReader(reader, 0);
			rc = createParseTreeHelper(buffer);
		} finally {
			if (reader != null) { reader.close(); }
		}
		return rc;
	}

	public static ParseTreeHelper createParseTreeHelper(AgoEditBuffer buffer) {
		return(createParseTreeHelper(buffer, false));
	}

	/**
	 * A parse that throws, returns no tree or finds no class is treated as a failure. On failure
	 * the result is null unless createAbort is set; in that case a helper flagged as failed is
	 * returned.
	 */
	public static ParseTreeHelper createParseTreeHelper(AgoEditBuffer buffer, boolean createAbort) {
		JavaFileInfo fileInfo = null;
		boolean abort = false;

		try {
			fileInfo = JavaFileInfo.parse(buffer);
		}
		catch (Exception e) {
			abort = true;
			System.out.println("!!!!!!!!!!!!ParseTreeHelper.createParseTreeHelper exception during parse");
			e.printStackTrace();
		}

		if (fileInfo == null) {
			abort = true;
			System.out.println("ParseTreeHelper.createParseTreeHelper got fileInfo");
		}
		else {
			JavaClassInfo[] classes = fileInfo.getClasses();
			if (classes == null || classes.length == 0) {
				abort = true;
				System.out.println("!!!!!!!!!!!!ParseTreeHelper.createParseTreeHelper got empty classes");
			}
		}

		ParseTreeHelper addin = null;

		// An aborted helper skips init, so m_ourClass and the method tables stay null and only the
		// guarded accessors may be used.
		if ((!abort) || createAbort) {
			addin = new ParseTreeHelper(fileInfo, buffer, abort);
		}
		return addin;
	}

	public ParseTreeHelper(JavaFileInfo fileInfo, AgoEditBuffer buffer) {
		this(fileInfo, buffer, false);
	}

	/**
	 * With abort set, both failure flags are raised and init is skipped. Otherwise init builds the
	 * method tables from the first class.
	 */
	public ParseTreeHelper(JavaFileInfo fileInfo, AgoEditBuffer buffer, boolean abort) {
		m_parseTree = fileInfo;
		m_buffer = buffer;
		if (abort) {
			m_initialParseFailed = m_parseFailed = true;
		}
		else {
			init();
		}
	}
	
	/**
	 * Rebuilds every table that depends on the current tree. reParse calls it after each
	 * successful parse, so nothing cached here outlives a reparse.
	 */
	private void init() {
		m_ourClass = m_parseTree.getClasses()[0];
		m_originalMethods = m_ourClass.getMethods();

		// With no methods, slot 0 and slot 2 hold the class's method insertion offset and line,
		// and the end slots are -1. getMethodPos and getMethodAddPos then insert there instead of
		// after a last method.
		m_originalMethodsPos = new int[COL_COUNT];
		// (0)start, (1)end, (2)startLine, (3)endLine positions 

		if (m_originalMethods == null || m_originalMethods.length == 0) {
			m_originalMethodsPos[0] = m_ourClass.getMethodsInsertPos();
			m_originalMethodsPos[1] = -1;
			m_originalMethodsPos[2] = m_ourClass.getMethodsInsertLine();
			m_originalMethodsPos[3] = -1;
		} else {
			m_originalMethodsPos[0] = m_originalMethods[0].getStartPos();
			m_originalMethodsPos[1] = m_originalMethods[m_originalMethods.length - 1].getEndPos();
			m_originalMethodsPos[2] = m_originalMethods[0].getStartLine();
			m_originalMethodsPos[3] = m_originalMethods[m_originalMethods.length - 1].getEndLine();
		}

		int j=m_originalMethods.length;
		m_methodList = new Hashtable();
		m_dupMethodList = new Hashtable();
		// Example with two overloads, foo(int) as A and foo(String) as B. After A, "foo" maps to A
		// and A's display name maps to A. On B, B is stored under its display name, "foo" is moved
		// back to A's display name, and foo becomes Boolean.TRUE.
		for (int i = 0; i < j; i++) {
			JavaMethodInfo methInfo = m_originalMethods[i];
			String name = methInfo.getName().toString();
			String prettyName = methInfo.getDisplayName();
			Boolean seen = (Boolean)m_dupMethodList.get(name);
			boolean haveSeen = seen != null;

			if (!haveSeen) {
				m_methodList.put(name, methInfo);
				m_dupMethodList.put(name, Boolean.FALSE);
				m_methodList.put(prettyName, methInfo);
			} 
			else {
				m_methodList.put(prettyName, methInfo);
				if (seen.equals(Boolean.FALSE)) {
					JavaMethodInfo oldMeth = (JavaMethodInfo)m_methodList.get(name);
					m_methodList.remove(name);
					m_methodList.put(oldMeth.getDisplayName(), oldMeth);
					m_dupMethodList.put(name, Boolean.TRUE);
				}
			}
		}

		// Clears the snapshots and the edit queue, since their positions refer to the text before
		// the reparse.
		m_existingImports = null;
		m_existingInterfaces = null;
		m_existingDeclarations = null;
		m_existingMethods = null;
		m_order = new Vector();

		// In codegen mode, what this run requested becomes the "old" set for the next run, and the
		// request lists start empty again.
		if (!m_inCodegen) { return; }

		// codeGen has added what it wants, so what was just added becomes old
		// and the current lists start out empty
		m_oldImports = m_newImports;
		m_oldInterfaces = m_newInterfaces;
		m_oldDeclarations = m_newDeclarations;
		m_oldMethods = m_newMethods;
		m_newInterfaces = new Vector();
		m_newMethods = new Vector();

		m_newImports = new Vector();
		m_newDeclarations = new Vector();
	}
	
// PACKAGE

	public void setPackage(String jpackage) {
		// An empty or null request means "no package". The method returns early when the file
		// already matches, so nothing is queued.
		if(Misc.emptyString(jpackage)) {
			jpackage = "";
		}
		if (getPackage().equals(jpackage)) {
			return;
		}

		JavaPackageInfo pkgInfo = m_parseTree.getPackage();
		m_packagePos = getPos(pkgInfo);
		m_package = jpackage;
		// Removing a package leaves m_package null. replace then writes null over the whole
		// package statement range taken from pkgInfo.
		if (Misc.emptyString(jpackage)) {
			if (pkgInfo == null){
				return;	// not previously available
			} else {
				m_package = null;
			}
		}
		else if (m_packagePos[1] == -1) {
			// not previously available
			m_package = "package " + jpackage + ";\n\n";
			// getPos(null) gave an end of -1, so a full package statement is inserted at the
			// parser's package insertion point.
			m_packagePos[0] = m_parseTree.getPackageInsertPos();
		}
		else {
			// When a package exists, only its name's range is replaced, keeping the keyword and
			// semicolon.
			m_packagePos = getPos(pkgInfo.getName());		// only the package name
		}

		setDirty(PACKAGE, REPLACE);
	}

	/**
	 * Returns "" when the file has no package statement, so callers can compare without a null
	 * check.
	 */
	public String getPackage() {
		String rc;
		JavaPackageInfo pkgInfo = m_parseTree.getPackage();
		if (pkgInfo == null) {
			rc = "";
		} else {
			rc = pkgInfo.getName().toString();
		}
		return rc;
	}

// NAME

	public void setName(String cname, boolean saveNow) {
		// Commits right away only when saveNow is set and something is queued.
		setName(cname);
		if (m_dirty != 0 && saveNow) {
			commit();
		}
	}
	/**
	 * A null name is ignored. m_name and m_namePos are refreshed even when the name is unchanged,
	 * but nothing is queued then.
	 */
	public void setName(String cname) {
		if (cname == null) {
			return;
		}

		JavaStrInfo classInfo = m_ourClass.getClassName();
		String oldName = classInfo.toString();

		m_name = cname;
		m_namePos = getPos(classInfo);

		if (oldName.equals(cname)) {
			return;
		}

		// renaming the class also renames its constructors
		setDirty(NAME, REPLACE);
		setConstructors(oldName);
	}
	
	/**
	 * Queues one REPLACE row per method that carries the old class name, putting m_name over each
	 * method-name range. The rows are added to m_order directly, so setDirty's single-row and
	 * overlap checks do not apply.
	 */
	private void setConstructors(String inOldName) {
		// change any constructor names as well
		Enumeration existingConstructors = m_ourClass.getMethods(inOldName);
		if (existingConstructors == null || (!existingConstructors.hasMoreElements())) {
			return;
		}

		while (existingConstructors.hasMoreElements()) {
			JavaMethodInfo constructor = (JavaMethodInfo)existingConstructors.nextElement();
			JavaStrInfo constructorName = constructor.getMethodName();
			int[] constNamePos = getPos(constructorName);
			
			// A copy of m_name goes in the payload because replace sets m_name to null after the
			// first NAME or CONSTRUCTOR row it applies.
			m_order.addElement(new Integer(CONSTRUCTOR));
			m_order.addElement(constNamePos);
			m_order.addElement(new Integer(REPLACE));
			m_order.addElement(new String(m_name));

			// lets commit distinguish these from modifiers
			m_dirty |= CONSTRUCTOR;
		}
	}

	/**
	 * Sets the new name without queuing a NAME row, so only the methods named pOld are renamed.
	 */
	public void synchConstructors(String pOld, String pNew) {
		m_name = pNew;
		if (pOld == null) {
			return;
		}
		setConstructors(pOld);
	}

	public String getName() {
		return m_ourClass.getName().toString();
	}

	/**
	 * Commits straight away. With no modifiers, getPos(null) leaves the end at -1 and the text is
	 * inserted at the class's modifier insertion point.
	 */
	public void setVisibility(String modifiers) {
		JavaModifiersInfo modifiersInfo = m_ourClass.getModifiers();
		m_modifiersPos = getPos(modifiersInfo);
		if (modifiersInfo == null) {
			m_modifiersPos[0] = m_ourClass.getModifiersInsertPos();
		}
		else {
			// Widens the replaced range by one character past the parsed modifiers.
			m_modifiersPos[1]++;
		}
		m_modifiers = modifiers;

		setDirty(MODIFIERS, REPLACE);
		commit();
	}

	public String getVisibility() {
		String rc;
		JavaModifiersInfo modifiersInfo = m_ourClass.getModifiers();
		if (modifiersInfo == null) {
			rc = "";
		} else {
			rc = modifiersInfo.toString();
		}
		return rc;
	}
	
	public void setClassName(String className)
	{
		//placeholder
	}

	/**
	 * Prefixes the package when there is one, e.g. package "a.b" and class "C" give "a.b.C".
	 */
	public String getClassName() {
		String rc;
		String pkg = getPackage();
		String name = getName();
		if (Misc.emptyString(pkg)) {
			rc = name;
		} else {
			rc = pkg + '.' + name;
		}
		return rc;
	}

	/**
	 * Returns null when no class covers the line. Each class name gets the file's package prefix.
	 */
	public String getClassForLine(int line) {
		String rc = null;
		String pkg = getPackage();
		JavaClassInfo clsInfo = m_parseTree.getClassForLine(line);
		if (clsInfo != null) {
			String className = clsInfo.getName();
			if (Misc.emptyString(pkg)) {
				rc = className;
			} else {
				rc = pkg + "." + className;
			}
		}
		return rc;
	}

// IMPORTS

	public void setImports(String[] imports) {
		//placeholder
	}
	
	/**
	 * Also refreshes m_importsPos, which doImports and findNonMethodAtLine read. With no imports
	 * the range is the insertion point with end -1 and both line slots zero. Entries whose name is
	 * "import" are left null.
	 */
	public String[] getImports() {
		if (m_initialParseFailed) {
			return new String[0];
		}
		JavaImportInfo[] impInfo = m_parseTree.getImports();
		int j = impInfo.length;
		String[] impList = new String[j];

		m_importsPos = new int[COL_COUNT];
		// (0) start, (1)end, (2)startLine, (3)endLine positions

		if (j > 0) {
			m_importsPos[0] = impInfo[0].getStartPos();
			m_importsPos[1] = impInfo[j - 1].getEndPos();
			m_importsPos[2] = impInfo[0].getStartLine();
			m_importsPos[3] = impInfo[j - 1].getEndLine();
		}
		else {
			m_importsPos[0] = m_parseTree.getImportsInsertPos();
			m_importsPos[1] = -1;
		}

		for(int i=0; i<j; i++) {
			String baseImp=impInfo[i].getImportName().toString();
			if (!baseImp.equals("import")){
				impList[i]=baseImp;
			}
		}
		return impList;
	}
	
	/**
	 * Skips names already in the file or already queued, so repeated calls before a commit add
	 * each import once. Existing-import snapshots are taken only on first use.
	 */
	public void addImports(String[] imports) {
		if (imports == null) {
			return;
		}

		int j = imports.length;
		if (j == 0){
			return;
		}

		boolean doUpdate = false;
		if (m_existingImports == null) {
			extractImports();
		}

		if (m_imports == null) {
			m_imports = new Vector();
			m_newImports = new Vector();
		}

		for (int i = 0; i < j; i++) {
			// Codegen records every requested import, present or not, so checkRemovedItems can
			// tell it is still wanted.
			if (m_inCodegen && !m_newImports.contains(imports[i])) {
				m_newImports.addElement(imports[i]);
			}
			if ((m_existingImports == null || !m_existingImports.contains(imports[i])) && (!m_imports.contains(imports[i]))) {
				m_imports.addElement(imports[i]);
				m_imports.addElement(new Integer(ADD));
				doUpdate = true;
			}
		}
		if (doUpdate) {
			setDirty(IMPORTS, ADD);
		}
	}
	
	/**
	 * Only imports present in the file and not already queued are marked for removal.
	 */
	public void removeImports(String[] imports) {
		if (imports == null) {
			return;
		}

		int j = imports.length;
		if (j == 0){
			return;
		}

		boolean doUpdate = false;
		if (m_existingImports == null) {
			extractImports();
		}

		if (m_imports == null) {
			m_imports = new Vector();
		}

		for (int i = 0; i < j; i++) {
			if (m_existingImports.contains(imports[i]) && (!m_imports.contains(imports[i]))) {
				m_imports.addElement(imports[i]);
				m_imports.addElement(new Integer(REMOVE));
				doUpdate = true;
			}
		}
		if (doUpdate) {
			setDirty(IMPORTS, REMOVE);
		}
	}

	/**
	 * Fills slots of an eight-slot data array: slot 1 is the imports location, and slot 3 the text
	 * from the first import, or its preceding comment, to the last import, or its following
	 * comment. With no imports the type is never set.
	 */
	public ParseTreeEditInfo combineImports() {
		int entries = 8;
		Object data[] = new Object[entries];
		JavaImportInfo[] imports = m_parseTree.getImports();

		data[1] = m_parseTree.getImportsLoc();

		if (imports == null || imports.length == 0) {
			// if no import statements, return that value
			return (new ParseTreeEditInfo(true, data));
		}

		int j = imports.length;
		
		// The block widens to take in a comment right before the first import and right after the
		// last, so an editor sees and replaces them together.
		int startPos = imports[0].getStartPos();
		if (imports[0].getPrecedingComment() != null) {
			startPos = imports[0].getPrecedingComment().getStartPos();
		}			
		int endPos = imports[j-1].getEndPos();
		if (imports[j-1].getFollowingComment() != null) {
			endPos = imports[j-1].getFollowingComment().getEndPos();
		}
		
		data[3] = imports[0].getSubstring(startPos, endPos);

		ParseTreeEditInfo addin = new ParseTreeEditInfo(true, data);
		addin.setType(IMPORTS);
		return addin;
	}

	/**
	 * Only the leading run of ADD pairs becomes insertion text. Everything after the first non-ADD
	 * pair counts toward removals.
	 */
	private void doImports(int[] importsPos) {
		// inserts the leading added imports at the imports position and
		// removes the imports marked for removal

		boolean doDelete = false;

		AgoEditBuffer buff = new AgoEditBuffer();

		int end = m_imports.size();
		int additions = 0;
		while(additions<end &&
		      ((Integer)m_imports.elementAt(additions+1)).intValue() == ADD) {
			buff.append("import " + (String)m_imports.elementAt(additions) + ";\n");
			doDelete = true;
			additions += 2;

		}

		// Removals need existing imports (end not -1). The leading ADD pairs are dropped first so
		// m_imports holds just the names to delete when doRemoveImports matches against it.
		int removals = end - additions;
		if (importsPos[1] != -1 && removals > 0) {
			// remove them from add elements list
			for(int i=0; i<additions; i+=2) {
				m_imports.removeElementAt(0);
				m_imports.removeElementAt(0);
			}
			doRemoveImports(removals);
		}

		// Insertion happens after the removals. Every removed range lies at or after
		// importsPos[0], so that insertion offset is still correct.
		if (doDelete) {
			m_buffer.replace(importsPos[0], -1, buff.toString());
			updateLineInfo(importsPos[2], importsPos[0], importsPos[0],
					countLines(buff.toString()));
		}
		m_imports=null;
	}

	/**
	 * Walks the imports from last to first so each deletion leaves the offsets of the imports
	 * still to be checked unchanged.
	 */
	private void doRemoveImports(int removed) {
		JavaImportInfo[] imports = m_parseTree.getImports();
		for (int i = imports.length - 1; i >= 0; i--) {
			JavaImportInfo importLine = imports[i];
			String importName = importLine.getImportName().toString();
			if (m_imports.contains(importName)) {
				int[] importLinePos = getPos(importLine);
				
				m_buffer.replace(importLinePos[0], importLinePos[1], "");
				updateLineInfo(importLinePos[2], importLinePos[0], 
						importLinePos[1], 0);
			}
		}
	}

	/**
	 * Replaces the given range directly, without the queue, and makes sure the new block ends with
	 * a newline.
	 */
	public void replaceImports(int[] importsPos, String imports) {
		if (!imports.endsWith("\n")) {
			imports += "\n";
		}
		m_buffer.replace(importsPos[0], importsPos[1], imports);
	}
	
// BASECLASSES

	public void setBaseClasses(String[] baseClasses) {
		//placeholder
	}

	/**
	 * Returns null when there is no class or no superclass list. Otherwise returns the superclass
	 * names in source order.
	 */
	public String[] getBaseClasses() {
		String[] classes = null;

		if (m_ourClass == null) {
			return(classes);
		}
		JavaSuperclassListInfo superclasses = m_ourClass.getSuperclasses();
		if (superclasses == null) {
			return(classes);
		}
		classes = strInfoArToString(superclasses.getSuperclassNames());
		return classes;
	}

	/**
	 * Does nothing when the first existing base class already equals parent.
	 */
	public void setBaseClass(String parent) {
		if (parent == null) {
			return;
		}
		
		String bc[] = getBaseClasses();

		String oldClass = null;
		if (bc != null) {
			oldClass = bc[0];
		}

		if (parent.equals(oldClass)) {
			return;
		}

		m_baseClass = new Vector();
		// Only the start and end slots are filled in; the line slots stay zero.
		m_baseClassPos = new int[COL_COUNT];
		
		// Both cases start at the superclass insertion offset. A new clause is inserted there
		// indented with a tab; an existing one is replaced from there to the end of the superclass
		// list.
		m_baseClassPos[0] = m_ourClass.getSuperclassesInsertPos();
		String jLine = "extends " + parent + "\n";

		if (oldClass == null) {
			// not previously available
			m_baseClassPos[1] = -1;
			jLine = "\t" + jLine;
		} else {
			m_baseClassPos[1] = m_ourClass.getSuperclassesEndPos();
		}
		
		m_baseClass.addElement(jLine);
		
		setDirty(BASECLASS, REPLACE);
	}

// INTERFACES

	public void setInterfaces(String[] interfaces) {
		//placeholder
	}

	/**
	 * Refreshes m_interfacesPos, which doInterfaces and doRemoveInterfaces read. Returns null when
	 * the class has no implements clause.
	 */
	public String[] getInterfaces() {
		String[] infNames = null;

		JavaInterfaceListInfo interfaces = m_ourClass.getInterfaces();
		m_interfacesPos = getPos(interfaces);
		if (interfaces == null) {
			m_interfacesPos[0] = m_ourClass.getInterfacesInsertPos();
			return(infNames);
		}

		infNames = strInfoArToString(interfaces.getInterfaceNames());
		return infNames;
	}
	
	/**
	 * Null entries are skipped. Presence is tested through m_interfaceList, built by
	 * extractInterfaces, and names already queued are not queued twice.
	 */
	public void addInterfaces(String[] interfaces){
		
		if (interfaces == null) {
			return;
		}
		int j = interfaces.length;
		if (j == 0){
			return;
		}
		
		boolean doUpdate = false;
		if (m_existingInterfaces == null) {
			extractInterfaces();
		}
		
		if (m_interfaces == null) {
			m_interfaces = new Vector();
			m_newInterfaces = new Vector();
		}
	
		for (int i = 0; i < j; i++) {

			String baseInterface = interfaces[i];
			if(baseInterface != null) {

				// Codegen keeps every requested interface in m_newInterfaces, whether or not it is
				// already implemented.
				if (m_inCodegen && !m_newInterfaces.contains(baseInterface)) {
					m_newInterfaces.addElement(baseInterface);
				}
				if ((m_existingInterfaces == null || m_interfaceList.get(baseInterface) == null) && 
					(!m_interfaces.contains(baseInterface))) {
					m_interfaces.addElement(baseInterface);
					m_interfaces.addElement(new Integer(ADD));
					doUpdate = true;
				}
			}
		}
		if (doUpdate) {
			setDirty(INTERFACES, ADD);
		}		
	}

	/**
	 * Queues only names that are implemented now and not yet queued.
	 */
	public void removeInterfaces(String[] interfaces){
		
		if (interfaces == null) {
			return;
		}

		int j = interfaces.length;
		if (j == 0){
			return;
		}

		boolean doUpdate = false;
		if (m_existingInterfaces == null) {
			extractInterfaces();
		}

		if (m_interfaces == null) {
			m_interfaces = new Vector();
		}

		for (int i = 0; i < j; i++) {
			String baseInterface = interfaces[i];
			if(baseInterface != null) {
				if (m_existingInterfaces.contains(baseInterface) && (!m_interfaces.contains(baseInterface))) {
					m_interfaces.addElement(baseInterface);
					m_interfaces.addElement(new Integer(REMOVE));
					doUpdate = true;
				}
			}
		}
		if (doUpdate) {
			setDirty(INTERFACES, REMOVE);
		}
	}
	
	/**
	 * Builds the text for the added interfaces and inserts it in front of the first existing name,
	 * or where a new clause should go, after removing the names marked REMOVE.
	 */
	private void doInterfaces(int[] interfacesPos) {
		// adds interfaces to the implements list and removes the ones
		// marked for removal

		// these both needed to determine if full removal or merely a partial one
		int allCnt = 0;
		// allCnt is the number of interfaces implemented now. Comparing it with the number of
		// removals tells whether the clause will be emptied.
		JavaStrInfo[] interfaces = null;
		JavaInterfaceListInfo declInfos = m_ourClass.getInterfaces();
		if (declInfos != null) {
			interfaces = declInfos.getInterfaceNames();
			allCnt = interfaces.length;
		}
		int startPos, endPos, newLine;
		startPos = m_interfacesPos[0];
		endPos = m_interfacesPos[1];
		boolean addedAny = false;

		AgoEditBuffer tmpBuff = new AgoEditBuffer();
		// With no clause to extend, the insertion text starts a new indented implements clause.
		if (endPos == -1) {
			// create implements clause
			tmpBuff.append("\timplements ");
		}
		
		int end = m_interfaces.size();
		int remIndex = 0;
		String sep;
		String addition;
		int lastAdd = -1, remTotal = 0;
		// A first pass finds the last ADD pair and counts removal entries. The last added name
		// must not get a trailing comma when nothing follows it.
		for (int i = 0; i < end; i += 2) {
			if (((Integer)m_interfaces.elementAt(i+1)).intValue() == ADD) {
				lastAdd = i;
			} else {
				remTotal += 2;
			}
		}
		for (int i = 0; i < end; i += 2) {

			if( ((Integer)m_interfaces.elementAt(i+1)).intValue() != ADD) {
				// do nothing...save for below
				remIndex += 2;
				continue;
			}
			
			addedAny = true;
			sep = ",\n\t";
			// Example with "implements A, B", adding C and removing nothing: the text "C,\n\t"
			// goes in front of A. If A and B were both being removed, C would end with "\n"
			// instead.
			if (i == lastAdd && (endPos == -1 || (remTotal/2) == allCnt)) {
				// done
				sep = "\n";
			}
			addition = (String)m_interfaces.elementAt(i) + sep;
			tmpBuff.append(addition);
		}

		// Removal needs an existing clause. ADD pairs are deleted from the back so indices not yet
		// visited stay valid, leaving only REMOVE pairs for doRemoveInterfaces.
		if (interfacesPos[1] != -1 && remIndex > 0) {
			// remove them from add elements list
			for(int i=end-2; i>=0; i-=2) {
				if (((Integer)m_interfaces.elementAt(i+1)).intValue() == ADD) {
					m_interfaces.removeElementAt(i+1);
					m_interfaces.removeElementAt(i);
				}
			}
			doRemoveInterfaces(remIndex, addedAny);
		}

		// For an existing clause, the additions go at the first interface name's start. That
		// offset comes before every removed range, so the removals made above do not move it.
		if (addedAny) {
			String addText = tmpBuff.toString();
			if (endPos == -1) {
				startPos = interfacesPos[0];
				newLine = interfacesPos[2];
			}
			else {
				startPos = interfaces[0].getStartPos();
				newLine = interfaces[0].getStartLine();
			}
			m_buffer.replace(startPos, -1, addText.toString());
			updateLineInfo(newLine, startPos, startPos, countLines(addText));
		}

		m_interfaces = null;
	}
	
	/**
	 * removeCnt counts vector slots, two per name. It is compared with twice the number of
	 * implemented interfaces to detect that every one is going.
	 */
	private void doRemoveInterfaces(int removeCnt, boolean addedAny) {

		JavaStrInfo[] infoAr = null;
		JavaInterfaceListInfo declInfos = m_ourClass.getInterfaces();

		if (declInfos != null) {
			infoAr = declInfos.getInterfaceNames();
		}

		int blockStart = m_interfacesPos[0];
		int blockEnd = m_interfacesPos[1];
		
		// Reads the implemented names again, so it relies on the class still having an implements
		// clause.
		int decCnt = infoAr.length;
		
		// before iterating through removing the offending offenses, determine
		// if all or only some of these are to disappear
		if ( (!addedAny) && (removeCnt == decCnt*2) ) 	{
			// remove implements clause
			m_buffer.replace(blockStart, blockEnd, "");
			// With nothing added and every name removed, the whole implements clause range goes in
			// one edit.
			updateLineInfo(m_interfacesPos, 0);
			return;
		}

		JavaStrInfo decInfo;

		// walk the interfaces backwards, joining adjacent removals into one range
		int indPos = blockEnd + 1;
		// replaceStart/replaceEnd hold the removal range being grown. It is written out only when
		// a gap appears, or at the end.
		int replaceStart = -1;
		int replaceEnd = -1;
		int replaceStartLine = -1;
		boolean firstRun = true;

		// Walking from the last name backwards keeps the offsets of names not yet edited valid.
		for (int dec = decCnt - 1; dec >= 0; dec--) {
			decInfo = infoAr[dec];
			int startPos = decInfo.getStartPos();
			int declStartLine = decInfo.getStartLine();
			
			// While nothing has been kept or flushed, a name's range starts at the end of the
			// previous name, so the separator in front of it is deleted with it.
			if(dec > 0 && firstRun) {
				startPos = infoAr[dec - 1].getEndPos();
				declStartLine = infoAr[dec-1].getEndLine();
			}

			// Each range ends one character before the start of the range of the name after it.
			int endPos = indPos - 1;
		 
			String decLine = decInfo.toString();

			if (m_interfaces.contains(decLine)) {
				// remove

				// are we continuing the same removal block?
				if (replaceStart>0 && endPos>=replaceStart-1) {
					// The current range reaches back to the open block, so the block simply grows
					// to this name's start.
					replaceStart = startPos;
					replaceStartLine = declStartLine;
				}
				else {
					// Not adjacent: the previous block is deleted and a new block starts at this
					// name.
					if (replaceStart != -1) {
						// flush the previous removal block
						firstRun = false;
						updateLineInfo(replaceStartLine, replaceStart, replaceEnd, 0);
						m_buffer.replace(replaceStart, replaceEnd, "");
					}
					replaceStart = startPos;
					replaceStartLine = declStartLine;
					replaceEnd = endPos;
				}
			}
			else {
				// A kept name stops later names from taking in their leading separator.
				firstRun = false;
				// include
				startPos = decInfo.getStartPos();
			}
			// The last name's own start is used as the boundary for the name before it.
			if (dec == decCnt - 1) {
				startPos = decInfo.getStartPos();
				declStartLine = decInfo.getStartLine();
			}

			indPos = startPos;
		}

		// Flushes the final removal block.
		m_buffer.replace(replaceStart, replaceEnd, "");
		updateLineInfo(replaceStartLine, replaceStart, replaceEnd, 0);
	}
	
	public boolean isInterface(){
		return m_ourClass.isInterface();
	}

// DECLARATIONS
	
	public void setDeclarations(String[] declarations) {
		//placeholder
	}

	/**
	 * Also refreshes m_declarationsPos. With no fields the range is the field insertion point with
	 * end -1, and the line is counted from the buffer text.
	 */
	public String[] getDeclarations() {
		if (m_initialParseFailed) {
			return new String[0];
		}
		JavaFieldDeclInfo[] declInfos = m_ourClass.getFields();
		int j = declInfos.length;
		String[] declList = new String[j];
		m_declarationsPos = new int[COL_COUNT];
		// (0) start, (1)end, (2)startLine, (3)endLine positions

		if (j > 0) {
			m_declarationsPos[0] = declInfos[0].getStartPos();
			m_declarationsPos[1] = declInfos[j - 1].getEndPos();
			m_declarationsPos[2] = declInfos[0].getStartLine();
			m_declarationsPos[3] = declInfos[j - 1].getEndLine();
		}
		else {
			m_declarationsPos[0] = m_ourClass.getFieldsInsertPos();
			m_declarationsPos[1] = -1;
			m_declarationsPos[2] = getLineFromPos(m_declarationsPos[0]);
		}

		for (int i = 0; i < j; i++) {
			declList[i] = declInfos[i].toString();
		}
		return declList;
	}

	private int getLineFromPos(int pos) {
		int endPos = pos;
		int line = 1;

		for (int i=0; i<=endPos; i++) {
			if (m_buffer.charAt(i) == '\n') {
				line++;
			}
		}
		return line;
	}

	/**
	 * Returns a flat array of modifier, type and name triples in field order, with "" when a field
	 * has no modifiers. declExists and extractDeclarationNames index it in steps of three.
	 */
	public String[] getParsedDeclarations() {
		JavaFieldDeclInfo[] declInfos = m_ourClass.getFields();
		int dec = declInfos.length;
		
		String[] infoParts = new String[dec*3];
		for (int i = 0; i < dec; i++) {
			int a = i * 3;
			JavaFieldDeclInfo decInfo = declInfos[i];
			JavaModifiersInfo modInfo = decInfo.getModifiers();
			String modifier = "";
			if (modInfo != null) {
				modifier = declInfos[i].getModifiers().toString();
			}
			String type = decInfo.getType().toString();
			String name = decInfo.getName();
			infoParts[a] = modifier;
			infoParts[a+1] = type;
			infoParts[a+2] = name;
		}
		return infoParts;
	}

	/**
	 * A declaration counts as present when an existing field has the same name and type. The check
	 * runs against the file as it is now, not against earlier queued additions.
	 */
	public void addDeclarations(String[] declarations) {
		if (declarations == null) {
			return;
		}
		int j = declarations.length;
		if (j == 0){
			return;
		}

		boolean doUpdate = false;
		if (m_existingDeclarations == null) {
			extractDeclarations();
		}

		if (m_declarations == null) {
			m_declarations = new Vector();
			m_newDeclarations = new Vector();
		}

		String[] parsedStrs = getParsedDeclarations();
		
		for (int i = 0; i < j; i++) {
			String decLine = declarations[i];
			if (m_inCodegen && !m_newDeclarations.contains(decLine)) {
				m_newDeclarations.addElement(decLine);
			}
			if ((declExists(decLine, parsedStrs, false) == null) && (!m_declarations.contains(decLine))) {
				m_declarations.addElement(decLine);
				m_declarations.addElement(new Integer(ADD));
				doUpdate = true;
			}
		}
		if (doUpdate) {
			setDirty(DECLARATIONS, ADD);
		}
	}

	public void removeDeclarations(String[] declarations) {
		removeDeclarations(declarations, true);
	}
	/**
	 * typeIsGeneric makes the match use the name only. The existing field's own text is queued,
	 * not the caller's string, because doRemoveDeclarations compares against each field's text.
	 */
	public void removeDeclarations(String[] declarations, boolean typeIsGeneric) {
		if (declarations == null) {
			return;
		}
		int j = declarations.length;
		if (j == 0){
			return;
		}

		boolean doUpdate = false;
		if (m_existingDeclarations == null) {
			extractDeclarations();
		}

		if (m_declarations == null) {
			m_declarations = new Vector();
		}

		String foundLine;
		String[] parsedStrs = getParsedDeclarations();

		for (int i = 0; i < j; i++) {
			// Example: the request "int count;" matches the field "private int count = 0;", and
			// the queued entry is that field's full text.
			foundLine = declExists(declarations[i], parsedStrs, typeIsGeneric);
			if (foundLine != null) {
				m_declarations.addElement(foundLine);
				m_declarations.addElement(new Integer(REMOVE));
				doUpdate = true;
			}
		}
		if (doUpdate) {
			setDirty(DECLARATIONS, REMOVE);
		}
	}

	/**
	 * Each added declaration is followed by "\n\t" and inserted at declPos[0], after any removals,
	 * so the removals do not shift that offset.
	 */
	private void doDeclarations(int[] declPos) {		
		// inserts the leading added declarations at the declarations position
		// and removes the declarations marked for removal

		boolean doDelete = false;

		AgoEditBuffer buff = new AgoEditBuffer();

		int end = m_declarations.size();
		int additions = 0;
		while(additions<end &&
		      ((Integer)m_declarations.elementAt(additions+1)).intValue() == ADD) {
			buff.append((String)m_declarations.elementAt(additions) + "\n\t");
			doDelete = true;
			additions += 2;
		}

		// With no fields before, an extra "\n\t" separates the new declarations from what follows
		// the insertion point.
		if (declPos[1] == -1) {
			buff.append("\n\t");
		}
			
		// As with imports, only the leading ADD pairs are insertions. The rest are removals,
		// applied only when fields already exist.
		int removals = end - additions;
		if (declPos[1] != -1 && removals > 0) {
			// remove them from add elements list
			for(int i=0; i<additions; i+=2) {
				m_declarations.removeElementAt(0);
				m_declarations.removeElementAt(0);
			}
			doRemoveDeclarations(removals);
		}

		if (doDelete) {
			m_buffer.replace(declPos[0], -1, buff.toString());
			updateLineInfo(declPos[2], declPos[0], declPos[0], 
					countLines(buff.toString()));
		}
		m_declarations=null;
	}

	/**
	 * Walks fields from last to first so each deletion leaves the earlier fields' offsets
	 * unchanged.
	 */
	private void doRemoveDeclarations(int removed) {

		
		JavaFieldDeclInfo[] fields = m_ourClass.getFields();

		int i=fields.length;
		while(--i >= 0) {
			JavaFieldDeclInfo fld = fields[i];
			int[] pos = getPos(fld);
			// A field at or past the start of an edit already applied in this commit may no longer
			// sit at its parsed offsets, so it is left in place with a warning.
			if (pos[0] >= m_lineLastChanged) {
				System.out.println("WARNING: ignoring removal of declaration : needs to be deleted by hand");
				continue;
			}
			String fieldLine = fld.toString();
			if (m_declarations.contains(fieldLine)) {
				m_buffer.replace(pos[0], pos[1], "");
				updateLineInfo(pos[2], pos[0], pos[1], 0);
			}
		}
	}

	/**
	* combineAllDeclarations collects the field declarations of the class into
	* one text block, with marker lines separating the declarations that lie
	* between or after methods
	*/
	public ParseTreeEditInfo combineAllDeclarations() {
		// Returns an eight-slot data array. Slot 0 holds line pairs in the combined text where
		// marker lines sit, slot 3 the combined text, slot 6 the block count. m_declsPos gets the
		// matching buffer ranges for replaceDeclarations.
		int entries = 8;
		Object data[] = new Object[entries];
		Vector posList = new Vector();
		m_declsPos = new Vector();
		AgoEditBuffer buff = new AgoEditBuffer();
		// Refreshes m_declarationsPos, which the no-field case below reads.
		extractDeclarations();
		int currText = 0;
	
		int j;

		buff.append("//======== Declarations preceding all methods ===========ag=\n");
		posList.addElement(new Integer(currText));

		posList.addElement(new Integer(currText));
		// Holds the line pair of the first marker line. It is replaced later when more markers are
		// recorded.
		int[] inserterPos = { currText, currText };
		data[0] = inserterPos;

		currText++;
	
		data[6] = new Integer(1);
		
		int[] bodyPos = m_ourClass.getClassBodyLoc();
	
		JavaFieldDeclInfo[] fields = m_ourClass.getFields();
	
		if (fields == null || fields.length == 0) {
			// no declarations at all
			m_declsPos.addElement(new Integer(m_declarationsPos[0]));
			// An end of -1 makes replaceDeclarations insert at the field insertion point instead
			// of replacing a range.
			m_declsPos.addElement(new Integer(-1));
	
			data[3] = buff.toString();
	
			ParseTreeEditInfo addin = new ParseTreeEditInfo(true, data);
	
			addin.setType(3);
			return addin;
		}

		// hasMeths is derived from the end slot init sets, which is -1 when the class has no
		// methods.
		boolean hasMeths = m_originalMethodsPos[1] != -1;
		int numMeths = 0;
		if (hasMeths) {
			numMeths = m_originalMethods.length;
		}
	
		int dataFieldStart = bodyPos[0];
		int prevLine = bodyPos[2];
		int declEdge = m_ourClass.getMethodsInsertPos();
	
		j = fields.length;
	
		// The single-block case covers everything from the class body start to the last field's
		// declaration end.
		if (!hasMeths || fields[j - 1].getStartPos() < declEdge) {
			// all declarations precede the methods, return them as one block
			int endPos = fields[j - 1].getDeclarationsLoc()[1];
			buff.append(fields[0].getSubstring(dataFieldStart, endPos));
			data[3] = buff.toString();
			m_declsPos.addElement(new Integer(dataFieldStart));
			m_declsPos.addElement(new Integer(endPos));
			ParseTreeEditInfo addin = new ParseTreeEditInfo(true, data);
	
			addin.setType(3);
			return addin;
		}
	
		// From here the fields are split into blocks separated by methods. Example with field a,
		// method m1, field b: m_declsPos becomes body start, a's end, m1's end, b's end, and slot
		// 6 becomes 2.
		m_declsPos.addElement(new Integer(dataFieldStart));	
		int fieldEnd = dataFieldStart;
		int fieldEndLine = prevLine;
		int methIndex = 0;
		int lastMethIndex = 0;
		// declEdge starts as the method insertion offset. It is moved to each method start as
		// methods are passed, and set to -1 once all methods are passed.
		for (int i = 0; i < j; i++) {
			int[] fieldPos = getPos(fields[i]);
			int[] declPos = fields[i].getDeclarationsLoc();
			// A field at or past the edge closes the current block, whose text is copied into the
			// combined buffer with its line count added to currText.
			if (fieldPos[0] >= declEdge && declEdge != -1) {
				// declaration lies past the current method boundary, close the block
				m_declsPos.addElement(new Integer(fieldEnd));

				int startRegion = fieldEnd;
				
				if (startRegion > dataFieldStart) {
					buff.append(fields[i].getSubstring(dataFieldStart, fieldEnd));
					currText += fieldEndLine - prevLine;
				}

				// skip the methods preceding this declaration
				for (; methIndex < numMeths; ) {
					// Each method that starts before the field moves the next block's start to
					// that method's end. The first method that starts after the field gets a
					// marker naming it.
					JavaMethodInfo methInfo = m_originalMethods[methIndex];
					declEdge = getPos(methInfo)[0];
					int[] posInfo = methInfo.getMethodLoc();
					if (fieldPos[0] < declEdge) {
						// this declaration precedes the method
						// terminate block
						String endBlock = "\n//======== Declarations preceding method " + methInfo.getDisplayName() + " ===========ag=\n";
						buff.append(endBlock);
						posList.addElement(new Integer(currText));
						posList.addElement(new Integer(currText+1));
						currText += 2;
						lastMethIndex = methIndex;
						break;
					}
					// the next block starts after this method
					dataFieldStart = posInfo[1];
					// prevLine follows the block start so that line counts of later copied blocks
					// are measured from the right line.
					prevLine = posInfo[3];
					methIndex++;
				}
	
				// Passing every method, for the first time, adds the trailing marker. An edge of
				// -1 keeps all later fields in that last block.
				if (methIndex == numMeths && methIndex != lastMethIndex) {
					//terminate block
					lastMethIndex = methIndex;
					// With the edge at -1, the first test in the loop can no longer close a block.
					declEdge = -1;
					String endBlock = "\n//======== Declarations following all methods ===========ag=\n";
					buff.append(endBlock);
					posList.addElement(new Integer(currText));
					posList.addElement(new Integer(currText+1));
					currText += 2;					
				}

				// Opens the next block at the end of the last method passed, or at the previous
				// start when no method was passed.
				m_declsPos.addElement(new Integer(dataFieldStart));

				fieldEnd = declPos[1];
				fieldEndLine = declPos[3];
				continue;
			}

			// keep in block region
			fieldEnd = declPos[1];
			fieldEndLine = declPos[3];
		}
		
		// Closes the last block at the last field end seen and copies its text.
		m_declsPos.addElement(new Integer(fieldEnd));
		if (fieldEnd > dataFieldStart) {
			buff.append(fields[j - 1].getSubstring(dataFieldStart, fieldEnd));
			currText += fieldEndLine - prevLine;
		}

		// Every marker adds two entries to posList, so half its size is the number of blocks.
		int blocks = posList.size();
		if (blocks > 0) {
			int[] j_posList = new int[blocks];
			for (int i = 0; i < blocks; i++) {
				j_posList[i] = ((Integer)posList.elementAt(i)).intValue();
			}
			data[0] = j_posList;
		}

		data[3] = buff.toString();
		data[6] = new Integer(blocks/2);

		ParseTreeEditInfo addin = new ParseTreeEditInfo(true, data);

		addin.setType(3);
		return addin;
	}

	/**
	 * declarations[i] replaces block i of the last combineAllDeclarations call. Going from the
	 * last block to the first keeps the offsets of blocks not yet replaced valid.
	 */
	public void replaceDeclarations(ParseTreeEditInfo data, String[] declarations) {		
		// loop backwards
		int i=declarations.length;
		// A missing trailing newline is added to each non-null block text.
		while(--i >= 0) {
			String decls = declarations[i];
			if (decls != null && !decls.endsWith("\n")) {
				decls += "\n";
			}
			int blockStart = ((Integer)m_declsPos.elementAt(i*2)).intValue();
			int blockEnd = ((Integer)m_declsPos.elementAt(i*2 + 1)).intValue();
			
			m_ourClass.replaceFields(blockStart, blockEnd, decls);

			// If the block was only an insertion point right after the class's opening brace and
			// the text there does not start with a newline, a newline is inserted there.
			if (blockEnd == -1 && m_buffer.charAt(blockStart) != '\n' 
					&& m_buffer.charAt(blockStart-1) == '{') {
				m_buffer.replace(blockStart, -1, "\n");
			}
		}	
	
	}
	
	/**
	 * Appends field names, in field order, to the caller's vector.
	 */
	public void extractDeclarationNames(Vector declList){
		String[] parsedStrs = getParsedDeclarations();
		int totalDec=parsedStrs.length;
		for (int i = 0; i < totalDec; i+=3) {
			declList.addElement(parsedStrs[i+2]);
		}
	}

	/**
	 * Relies on m_existingDeclarations and parsedStrs listing the same fields in the same order.
	 * Both come from the class's field list at the time of the call.
	 */
	private String declExists(String decl, String[] parsedStrs, boolean typeIsGeneric) {

		String genericType = getDeclType(decl);
		String genericName = getDeclName(decl);

		// Field i's type and name sit at parsedStrs[3*i+1] and [3*i+2].
		int totalDec = m_existingDeclarations.size();
		
		for (int i = 0; i < totalDec; i++) {
			int a = i * 3;
			String decName = parsedStrs[a+2];
			if (genericName.equals(decName)) {
				if (typeIsGeneric) {
					return (String)m_existingDeclarations.elementAt(i);
				}
				else {
					String type = parsedStrs[a+1];
					if (genericType.equals(type)) {
						return (String)m_existingDeclarations.elementAt(i);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Splits on spaces, tabs, '=', ';' and newlines. A token counts as a modifier when it occurs
	 * anywhere in the modifier string, since indexOf tests substrings. "final String name" gives
	 * "String".
	 */
	private String getDeclType(String decl) {
		// the type is the first word that is not a modifier
		StringTokenizer tokenedDecl = new StringTokenizer(decl, " \t=;\n");
		while(tokenedDecl.hasMoreElements()){
			String token=(String)tokenedDecl.nextElement();
			if ("public private protected final static".indexOf(token)<0){
				return(token);
			}
		}
		return(null);
	}
		
	/**
	 * Returns the token right after the type, so "final String name = x;" gives "name".
	 */
	private String getDeclName(String decl){
		// the name is the word following the type
		StringTokenizer decWords = new StringTokenizer(decl, " \t=;\n");
		while(decWords.hasMoreElements()){
			String token=(String)decWords.nextElement();
			if ("public private protected final static".indexOf(token)<0){
				return((String)decWords.nextElement());
			}
		}
		return(null);
	}
	
	/**
	 * getDeclarationsLoc - get positional information about the overall
	 * declaration section
	 *
	 * @return int[4] where the entries for index 0,1,2,3 indicate the
	 * start character position, end character position, start line, and
	 * end line respectively of the variable declarations section
	 */
	private int[] getDeclarationsLoc() {
		// Extracting the declarations refreshes m_declarationsPos as a side effect.
		if (m_existingDeclarations == null) {
			// hasnt been parsed yet
			extractDeclarations();
		}
		return m_declarationsPos;
	}

	/**
	 * getDeclarationsStartLoc - get positional information about where the
	 * declaration section starts.  there may be no variables at all.
	 *
	 * @return int[4] where the entries for index 0 and 2 hold the
	 * start character position and start line of the first variable
	 * declarations area.
	 */
	private int[] getDeclarationsStartLoc() {
		// Only slots 0 and 2 are filled. The no-field case reads m_declarationsPos, so
		// getDeclarations must have run since the last reparse.
		int[] startLoc = new int[4];

		JavaFieldDeclInfo[] fields = m_ourClass.getFields();
		if (fields == null || fields.length == 0) {
			// no field info, provide the empty location as in
			// getDeclarationsLoc
			
			startLoc[0] = m_declarationsPos[0];
			startLoc[2] = m_declarationsPos[2];

		} else {
			int[] posInfo = m_ourClass.getClassBodyLoc();
			startLoc[0] = posInfo[0];	// use class body start as base
			startLoc[2] = posInfo[2];	// ditto line
		}
		return startLoc;
	}

	/**
	 * Scans backwards from the character before searchPos and returns the first newline's index.
	 */
	private int removeSeparator(String text, int searchPos) {
		// returns the position of the newline preceding searchPos
		while (true) {
			char charVal = text.charAt(--searchPos);
			if (charVal == '\n') {
				return searchPos;
			}
		}
	}
	
	
// METHODS
	
	public void setMethods(JavaMethodInfo[] m){
	//placeholder
	}

	public String[] getMethods() {
		if (m_initialParseFailed) {
			return null;
		}
		int declCnt = m_originalMethods.length;

		String methods[] = new String[declCnt];

		for (int i = 0; i < declCnt; i++) {
			// Slots for event methods are left null.
			if (m_originalMethods[i].getIsEventMethod()) {
				continue;
			}
			StringWriter classWriter = new StringWriter();
			BufferedWriter buff = new BufferedWriter(classWriter);
			methods[i] = classWriter.toString();
		}

		return methods;
	}
	
	/**
	 * Without forLib, returns the class's enumeration of the methods tied to iface. With forLib,
	 * returns a flat Vector of name, toPrettyString text and full text for each method.
	 */
	public Object getMethods(String iface, boolean forLib) {
		if (m_initialParseFailed) {
			return null;
		}
		Enumeration mlist = m_ourClass.getMethods(iface);
		if (!forLib || mlist == null) {
			return mlist;
		}

		// name, pretty name and full text of each method
		java.util.Vector entries = new java.util.Vector();
		while (mlist.hasMoreElements()) {
			JavaMethodInfo jmi = (JavaMethodInfo)mlist.nextElement();
			entries.add(jmi.getName());
			entries.add(toPrettyString(jmi));
			entries.add(jmi.toString());
		}
		return entries;
	}
	
	public Enumeration getMethods(String iface) {
		if (m_initialParseFailed) {
			return null;
		}
		return (Enumeration)getMethods(iface, false);
	}

	/**
	 * Keys are plain names for unique methods and display names for overloaded ones, as built in
	 * init.
	 */
	public JavaMethodInfo getMethod(String methodName) {
	
		JavaMethodInfo m = 
			(JavaMethodInfo)m_methodList.get(methodName);
		return m;
	}

	/**
	 * Lists the name of each parsed method, so an overloaded name appears once per overload.
	 */
	public String[] getMethodNames() {
		int mCnt = m_originalMethods.length;
		
		String names[] = new String[mCnt];
		for (int i = 0; i < mCnt; i++) {
			JavaMethodInfo mthd = m_originalMethods[i];
			
			names[i] = mthd.getName().toString();
		}

		return names;
	}

	public JavaMethodInfo[] getMethodsInfo(){
		
		return m_originalMethods;
	}

	/**
	 * An existing method is regenerated in place. A new one is prefixed with blank lines and an
	 * indent and appended after the last method.
	 */
	public JavaMethodInfo setMetaMethod(AgMetaData methodMD) {

		JavaMethodInfo existingMethod = checkExistence(methodMD);
		boolean isAbstract;

		if (existingMethod != null) {
			// An existing method with no code block is written out as abstract. For a new method
			// the metadata's IsInterface flag decides.
			isAbstract = (existingMethod.isAbstract() || existingMethod.getCode() == null);
		}
		else {
			isAbstract = methodMD.getBooleanValue("IsInterface", false);
		}

		// Replacement text carries no leading spacing, since it goes over the method's own range.
		String newMethod = "\n\n\t";
		if (existingMethod != null) {
			newMethod = "";
		}

		newMethod += MethodMDHelper.toString(methodMD, isAbstract);
		m_method = newMethod;
	
		// getMethodPos(null) points at the end of the last method, or the methods insertion point,
		// when the method is new.
		m_methodPos = getMethodPos(existingMethod);

		setDirty(METHOD, ADD);
		return existingMethod;
	}

	/**
	 * Reads the method entries under the metadata's CODE child and skips any already in the file.
	 * Does nothing when there is no CODE child.
	 */
	public void addMetaMethods(AgMetaData metaMethods, boolean addNow) {
		AgoEditBuffer buff = new AgoEditBuffer();
		AgMetaData codeMD = metaMethods.findChild("CODE", null, null);
		if (codeMD == null) {
			return;
		}

		AgMetaData methodMD = codeMD.getFirstChild();
		// Each new method is generated on its own and separated from the one before it by a blank
		// line and a tab.
		for (; methodMD != null; methodMD = methodMD.getNextMetaData()) {
			if (checkExistence(methodMD) != null) {
				continue;
			}
			String newMethod = MethodMDHelper.toString(methodMD);
			buff.append("\n\n\t" + newMethod);
		}

		// New methods go after the last existing method, or at the class's method insertion point
		// when it has none.
		int startPos = m_originalMethodsPos[1];
		if (startPos == -1) {
			startPos = m_originalMethodsPos[0];
		}

		String methods = buff.toString();
		if(methods == null){
			return;
		}

		// Text from repeated calls before a commit builds up in m_methods. replace reads it at
		// commit time, so one METHODS row covers all calls.
		if(m_methods == null){
			m_methods = methods;
		}else{
			m_methods = m_methods + methods;
		}
		m_methodsPos = getMethodPos(null);
		m_methodsPos[0] = startPos;
		setDirty(METHODS, ADD);
		if (addNow) {
			commit();
		}
	}
	
	/**
	 * data uses the slot layout getMethodObj produces: 0 text, 1 position range, 3 method info. A
	 * newline is appended to the text. A method not found in the file is inserted at the start
	 * offset from slot 1.
	 */
	public JavaMethodInfo setMethod(Object data[]) {
		m_method = (String)data[0] + "\n";
		JavaMethodInfo exists = checkExistence((JavaMethodInfo)data[3]);

		m_methodPos = getMethodPos(exists);
		if (exists == null) {
			int[] startPos = (int[])data[1];
			m_methodPos[0] = startPos[0];
		}

		setDirty(METHOD, ADD);
		return exists;
	}

	/**
	 * Replaces an existing method's text or appends a new one after the last method. In codegen
	 * mode the call is also recorded so the method survives checkRemovedItems.
	 */
	public void setMethod(String meth, String signature, String code) {
		JavaMethodInfo exists = checkExistence(meth, signature);
		
		// Name, signature and code are kept as a triple, the layout removeMethods reads.
		// Constructors are left out so they are never removed by cleanup.
		if (m_inCodegen) {
            if (exists == null || !exists.isConstructor()) {
				m_newMethods.addElement(meth);
				m_newMethods.addElement(signature);
				m_newMethods.addElement(code);
   		}
		}

		if (m_inCodegen) {
			m_generatedMethods.put(meth, signature);
		}
		
		m_method = code;

		
		// Each METHOD row carries its own text, so several setMethod calls before one commit stay
		// separate.
		m_methodPos = getMethodPos(exists);
		if (exists == null) {
			m_method = "\n\n\t" + code;
		}

		setDirty(METHOD, ADD);
	}

	/**
	 * Only missing methods are queued for insertion. In codegen mode an existing one is still
	 * recorded as wanted.
	 */
	public void addMethod(String meth, String signature, String code) {
		JavaMethodInfo exists = checkExistence(meth, signature);	
		if (m_inCodegen) {
            if (exists == null || !exists.isConstructor()) {
				m_newMethods.addElement(meth);
				m_newMethods.addElement(signature);
				m_newMethods.addElement(code);
   		}
		}
		m_method = code;
		if (exists != null) {
			return;
		}
		m_methodPos = getMethodPos(exists);
		
		setDirty(METHOD, ADD);
	}

	/**
	 * Clears, in the caller's vector, the entries whose method name already exists. metaToString
	 * skips those null slots.
	 */
	public void addMetaEventMethods(Vector events) {

		if (m_existingMethods == null) {
			extractMethods();
		}

		int total = events.size();

		// purge existing methods
		for (int i = 0; i < total; i++) {
			String methodName = ((AgMetaData)events.elementAt(i)).getStringValue("Name");
			if (m_existingMethods.contains(methodName)) {
				events.setElementAt(null, i);
			}
		}

		int startPos = m_originalMethodsPos[1];
		if (startPos == -1) {
			startPos = m_originalMethodsPos[0];
		}

		// metaToString returns null when no entry is left, so nothing is queued.
		String newMethods = metaToString(events);
		if(newMethods == null) {
			return;
		}

		if(m_methods == null){
			m_methods = newMethods;
		}else{
			m_methods = m_methods + newMethods;
		}
		m_methodsPos = getMethodPos(null);
		m_methodsPos[0] = startPos;
		setDirty(METHODS, ADD);
	}
	
	/**
	 * codeSegs holds name, signature and code triples; only the code is used. Each piece becomes
	 * its own METHOD insertion after the last method.
	 */
	public void addMethods(Vector codeSegs) {
		if(codeSegs == null || codeSegs.size() == 0){
			return;
		}
		AgoEditBuffer buff = new AgoEditBuffer();
		int total = codeSegs.size();
		for (int i = 0; i < total; i+=3) {
			String pcode = (String)codeSegs.elementAt(i+2);
			m_method = "\n\t" + pcode;
			
			m_methodPos = getMethodPos(null);
			
			setDirty(METHOD, ADD);
		}
	}

	/**
	 * meth must be the key init stored, which is the display name for an overloaded method.
	 * Returns null and queues nothing when it is not found.
	 */
	public JavaMethodInfo removeMethod(String meth) {
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(meth);
	
		if (methInfo == null) {
			return null;
		}
	
		m_method = "";
		// The deleted range starts before the method's preceding comment and the whitespace in
		// front of it, so they go with the method.
		m_methodPos = getCommentedPos(methInfo);
	
		setDirty(METHOD, REMOVE);
		return(methInfo);
	}


	/**
	 * Lookup is by signature first, then by name confirmed against toPrettyString.
	 */
	public void removeMethod(String meth, String signature) {
		JavaMethodInfo methInfo = checkExistence(meth, signature);

		if (methInfo == null) {
			return;
		} else if (methInfo.isConstructor()) {
			// cant delete constructors in this manner
			return;
		}

		m_method = "";
		m_methodPos = getCommentedPos(methInfo);

		setDirty(METHOD, REMOVE);
	}

	/**
	 * A Hashtable is treated as a container of such vectors and each value is processed the same
	 * way. A Vector holds name, signature and code triples.
	 */
	public void removeMethods(Object cleanupMethods) {
		if (cleanupMethods == null) {
			return;
		} else if (cleanupMethods instanceof Hashtable) {
			Object tmpc;
			Enumeration methodList = ((Hashtable)cleanupMethods).elements();
			while (methodList.hasMoreElements()) {
				tmpc = methodList.nextElement();
				removeMethods(tmpc);
			}
			return;
		}
		Vector cleanups = (Vector)cleanupMethods;
		if (cleanups == null || cleanups.size() == 0) {
			return;
		}
		int total = cleanups.size();
		for (int i = 0; i < total; i += 3) {
			removeMethod((String)cleanups.elementAt(i), (String)cleanups.elementAt(i+1));
		}
	}
	
	/**
	 * Rebuilds the method from its signature and edited body, using the insert modes setupMethod
	 * recorded in the edit info, and hands both to the method info to replace its code.
	 */
	public void replaceMethod(ParseTreeEditInfo data, String[] repParts) {	
		// get method being replaced, regenerate it using replacement info
		// and replace existing method code block
		JavaMethodInfo methInfo = data.getMethInfo();
		// Modes: 0 means code sat on the opening brace line, 1 means code sat on the closing brace
		// line, 2 means there was no preceding comment.
		boolean[] insertModes = data.getInsertModes();
		boolean insertLeadNl = insertModes[0];
		boolean remTrailSlashn = insertModes[1];
		boolean isNewMethod = insertModes[2];

		String pseudoParms = repParts[1];
		
		if (pseudoParms == null) {
			pseudoParms = "";
		}

		String definedSig = repParts[0];
		
		// trim leading whitespace
		int len = definedSig.length();
		// Drops leading tabs and spaces from the signature. Example: "\t  void f()" becomes "void
		// f()".
		if (len > 0) {
			int c = 0;
			char nextChar;
			do {
				nextChar = definedSig.charAt(c);
			} while ((nextChar == '\t' || nextChar == ' ') && ++c < len);
			if (c > 0) {
				definedSig = definedSig.substring(c);
			}
		}
			
		// The brace is followed by a newline here only when setupMethod did not already put one
		// into the edit text.
		String leadBrace = "{";
		if (!insertLeadNl) {
			leadBrace += "\n";
		}
		String trailBrace = "\t}";
		
		// Uses pseudoParms, so a null repParts[1] is treated as empty text.
		if (remTrailSlashn && pseudoParms.length() > 0) {
			// drop the trailing newline, the closing brace follows the code directly
			pseudoParms = pseudoParms.substring(0, pseudoParms.length() - 1);
		}

		// The body is wrapped in braces, with the closing brace indented by one tab.
		pseudoParms = leadBrace + pseudoParms + trailBrace;

		methInfo.replaceCode(definedSig, pseudoParms);	
	}

	public Hashtable getMethodList() {
		return m_methodList;
	}

	public int getMethodCount() {
		if (m_initialParseFailed) {
			return 0;
		}
		return m_originalMethods.length;
	}
	
	public String getMethodName(int index) {
		return m_originalMethods[index].getName();
	}

	public String getMethodDisplayName(int index) {
		return m_originalMethods[index].getDisplayName();
	}

	public String getMethodOverloadName(AgMetaData vmd) {
		String name = vmd.getStringValue("Name");
		String prettyName = MethodMDHelper.toPrettyString(vmd);
		return getMethodOverloadName(name, prettyName);
	}

	/**
	 * Returns the name to use as a key: the plain name when no method has it, or when its single
	 * method's display name equals prettyName; otherwise prettyName.
	 */
	public String getMethodOverloadName(String name, String prettyName) {
		Boolean seen;
		seen = (Boolean)m_dupMethodList.get(name);

		if (seen == null) {
			return name;
		}
		if (seen.equals(Boolean.TRUE)) {
			return prettyName;
		}
		
		// check to see if we match the next guy
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(name);
		// FALSE means exactly one method has this name, stored under its plain name by init.
		String mname = methInfo.getDisplayName();

		if (mname.equals(prettyName)) {
			return name;
		}
		return prettyName;
	}
	
	public boolean isMethodEmpty(int index) {
		JavaCodeInfo codeBlock = m_originalMethods[index].getCode();
		if (codeBlock == null) {
			return true;
		}
		return !codeBlock.hasContent();
	}

	public boolean isMethodNativeOrAbstract(int index) {
		return(m_originalMethods[index].isAbstract()
				|| m_originalMethods[index].isNative());
	}

	public JavaMethodInfo getMethodInfo(String methName) {
		return (JavaMethodInfo)m_methodList.get(methName);
	}
	
	/**
	 * Returns four slots: the method text, its position range, its plain name and its method info.
	 * Returns null when the key is unknown.
	 */
	public Object[] getMethodObj(String methName) {
		Object rc[] = null;
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(methName);
		if (methInfo != null) {
			rc = new Object[4];
			// prefix is (0) protoype (1) positions (2) methodName (3) methInfo object
			rc[0] = methInfo.toString();
			rc[1] = getPos(methInfo);
			rc[2] = methInfo.getName().toString();
			rc[3] = methInfo;
		}
		return rc;
	}
	
	/**
	 * Only the start slot is set, to the end of the last method or the methods insertion point,
	 * with end -1 marking an insertion.
	 */
	public int[] getMethodAddPos() {
		int[] loc = new int[COL_COUNT];
		
		if (m_originalMethodsPos[1] == -1) {
			loc[0] = m_originalMethodsPos[0];
		}
		else {
			loc[0] = m_originalMethodsPos[1];		
		}
	
		loc[1] = -1;
		return loc;
	}

	/**
	 * Returns null before init has run, and also when the key is unknown.
	 */
	public int[] getMethodPosInfo(String methName) {

		if (m_methodList == null) {
			return null;
		}

		int[] methPos = null;
		
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(methName);
		if (methInfo != null) {
			methPos = getPos(methInfo);

			JavaCodeInfo codeBlock = methInfo.getCode();
			if (codeBlock != null) {
				methPos[0] = codeBlock.getStartPos() + 4;
			}
		}
		return methPos;
	}

	/**
	 * Builds the edit info for one method. An unknown name gives an insertion at getMethodAddPos
	 * with the default decode info and no text. A known one gets its text and line markers from
	 * setupMethod.
	 */
	public ParseTreeEditInfo loadMethodFromBuffer(String methName) {
		int[] methPos = {0, 0, 0, 0};
		// Slots: 0 decode info, 1 position range, 2 full signature, 3 method text, 4 method info,
		// 5 insert modes, 6 and 7 fixed Integer values.
		Object methodInfo[] = new Object[8];

		methodInfo[7] = new Integer(0);
		
		// starts off as this info for add
		int[] decodeInfo = { 0, 1, 3, 3};
		// These defaults stay as they are when the method does not exist yet.
		boolean[] insertModes = {false, false, false};	// insertLeadingNewline, trailingNewline, isNewMethod

		JavaMethodInfo exists = (JavaMethodInfo)m_methodList.get(methName);
		if (exists == null) {
			// its an add
			methPos = getMethodAddPos();
		}
		else {
			// its a update
			methPos = getPos(exists);
			AgoEditBuffer buff = new AgoEditBuffer();

			setupMethod(exists, buff, decodeInfo, insertModes);

			methodInfo[2] = exists.getFullSignature(false);
			methodInfo[3] = buff.toString();
			methodInfo[4] = exists;
		}


		methodInfo[0] = decodeInfo;
		methodInfo[1] = methPos;
		methodInfo[5] = insertModes;
		methodInfo[6] = new Integer(2);

		ParseTreeEditInfo addin = new ParseTreeEditInfo(true, methodInfo);

		addin.setType(1);
		addin.setSelector(methName);
		return addin;		
	}
	
	/**
	 * Writes into buff the preceding comment, or a lone newline, followed by the method from its
	 * modifiers to its closing brace. decodeInfo gets line offsets in buff, insertModes whether
	 * newlines were added.
	 */
	private void setupMethod(JavaMethodInfo exists, AgoEditBuffer buff, int[] decodeInfo, boolean[] insertModes) {
		// figure out positional information
		// and leading/trailing newline information
		boolean insertLeadingNewline = false;
		boolean insertTrailingNewline = false;
		boolean isNewMethod = false;

		String outputText = "\n";
		String commentText = getCommentPrecedingMethod(exists);
		if (commentText == null) {
			isNewMethod = true;
		}
		else {
			outputText = commentText;
		}
		// countLines of the leading text gives the line in buff where the signature starts.
		int numSegs = countLines(outputText);
		buff.append(outputText);
		
		int methodStart = exists.getModifiersInsertPos();
		int methodStartLine = exists.getModifiersInsertLine();
		int theVeryStartLine = methodStartLine;
		
		JavaCodeInfo codeInfo = exists.getCode();
		// A method without a code block, abstract or native, is handed to setupAbstractMethod.
		if (codeInfo == null) {
			setupAbstractMethod(exists, buff, decodeInfo, insertModes);
			return;
		}
		int codeStart = codeInfo.getStartPos();
		int definitionEnd = codeStart;
		int codeStartLine = codeInfo.getStartLine();
		int definitionEndLine = codeStartLine + 1;

		int codeEnd = codeInfo.getEndPos() - 1;
		int definitionStart = codeInfo.getEndPos();
		int definitionStartLine = codeInfo.getEndLine();

		// is there code on the line of the opening brace?
		int nlPos = m_buffer.indexOf('\n', codeStart);
		// With no newline after the opening brace, the search runs to the end of the buffer.
		if (nlPos==-1) nlPos=m_buffer.length();
		String tmpStr = codeInfo.getSubstring(codeStart+1, nlPos);
		// If nothing follows the brace on its line, the body starts on the next line. Otherwise it
		// starts right after the brace, a newline is added to the edit text, and later line
		// numbers shift by one.
		if (Misc.emptyString(tmpStr)) {
			definitionEnd = nlPos+1;
		}
		else {
			definitionEndLine++;
			definitionStartLine++;
			insertLeadingNewline = true;
			definitionEnd = codeStart+1;
		}

		// Looks at the text between the last newline and the closing brace to see whether code
		// shares the brace's line.
		nlPos = prevIndexOf(m_buffer, '\n', codeEnd);
		tmpStr = codeInfo.getSubstring(nlPos+1, codeEnd);
		if (Misc.emptyString(tmpStr)) {
			definitionStart = nlPos+1;
		}
		else {
			// Code before the closing brace on the same line: the brace is split onto its own
			// line, indented like the method.
			definitionStartLine++;
			insertTrailingNewline = true;
			definitionStart--;
		}
		
		// time to set offset for replacing
		String indentStr = codeInfo.getIndentString();
		buff.append(indentStr + codeInfo.getSubstring(methodStart, definitionEnd));
		if (insertLeadingNewline) {
			buff.append("\n");
		}
		// Slot 0 is the signature's line in buff and slot 1 the line of the code start.
		decodeInfo[0] = numSegs;
		decodeInfo[1] = decodeInfo[0] + (codeStartLine - theVeryStartLine);
		buff.append(codeInfo.getSubstring(definitionEnd, definitionStart));
	
		if (insertTrailingNewline) {
			buff.append("\n" + indentStr);
		}

		buff.append(codeInfo.getSubstring(definitionStart, codeEnd+1));
		// Slot 2, copied to slot 3, is the closing brace's line in buff.
		decodeInfo[2] = decodeInfo[1] + (definitionStartLine - codeStartLine);

		decodeInfo[3] = decodeInfo[2];

		insertModes[0] = insertLeadingNewline;
		insertModes[1] = insertTrailingNewline;
		insertModes[2] = isNewMethod;
	}

	/**
	 * Steps back over spaces and tabs before the method's preceding comment, or also newlines when
	 * it has none, and returns the offset just after the first other character.
	 */
	private int getCommentPosPrecedingMethod(JavaBaseInfo methodInfo) {
		String victims = " \t";
		JavaStrInfo preceding = methodInfo.getPrecedingComment();
		int pos;
		if (preceding == null) {
			victims += "\n";
			pos = methodInfo.getStartPos() - 1;
		}
		else {
			pos = preceding.getStartPos() - 1;
		}
		// Scans one character at a time until a character outside the skip set is found.
		while(true) {
			if (victims.indexOf(m_buffer.charAt(pos)) < 0) {
				return pos+1;
			}
			
			pos--;
			if (pos < 0) break;
		}
		return pos;
	}
	
	/**
	 * Returns the comment text together with the indentation before it, or null when there is no
	 * comment.
	 */
	private String getCommentPrecedingMethod(JavaMethodInfo methInfo) {
		JavaStrInfo preceding  = methInfo.getPrecedingComment();
		if (preceding == null) {
			return null;
		}
		int pos = getCommentPosPrecedingMethod(methInfo);
		return methInfo.getSubstring(pos, preceding.getEndPos());
	}
	
	private void setupAbstractMethod(JavaMethodInfo exists, AgoEditBuffer buff, int[] decodeInfo, boolean[] insertModes) {
	}
	
	/**
	 * Generates each non-null event entry, separated by a blank line and a tab. Returns null for
	 * an empty vector or when every entry is null.
	 */
	private String metaToString(Vector events) {
		
		AgoEditBuffer buff = new AgoEditBuffer();

		int j, addSuccess=0;
		j = events.size();
		
		if(j==0){
			return(null);
		}
		for (int i = 0; i < j; i++) {
			if (events.elementAt(i) == null) {
				continue;
			}
			addSuccess++;
			
			String newMethod=MethodMDHelper.toString((AgMetaData)events.elementAt(i));

			buff.append("\n\n\t"+newMethod);
		}

		if(addSuccess==0){
			return(null);
		}
		return(buff.toString());
	}
	
	private void extractImports() {
		m_existingImports = StringMisc.stringArrayToVector(getImports());
	}

	private void extractDeclarations() {
		m_existingDeclarations = StringMisc.stringArrayToVector(getDeclarations());
	}
	
	/**
	 * Also builds m_interfaceList so that addInterfaces can test presence by hashing.
	 */
	private void extractInterfaces() {
		m_existingInterfaces = StringMisc.stringArrayToVector(getInterfaces());
		m_interfaceList = new Hashtable();
		int cnt = m_existingInterfaces.size();
		for(int i=0; i<cnt; i++) {
			m_interfaceList.put(m_existingInterfaces.elementAt(i), Boolean.TRUE);
		}
	}
	
	private void extractMethods() {
		m_existingMethods = StringMisc.stringArrayToVector(getMethodNames());
	}
	
	/**
	 * Queues one row per item kind until the next reparse. METHOD may queue many rows since each
	 * carries its own text. Other kinds read their payload fields when commit runs, so later calls
	 * update the text but not the first call's range.
	 */
	private void setDirty(int whichItem, int modForm) {
		// The kind's bit is set before the overlap check. A dropped row still leaves m_dirty
		// non-zero.
		if ((m_dirty & whichItem) != 0 && whichItem != METHOD) {
			return;
		}

		m_dirty |= whichItem;

		int[] pos = null;
		Object thing = null;

		switch(whichItem) {
			case PACKAGE:
				pos = m_packagePos;
				break;
			case IMPORTS:
				pos = m_importsPos;
				break;
			case MODIFIERS:
				pos = m_modifiersPos;
				break;
			case NAME:
				pos = m_namePos;
				thing = new String(m_name);
				break;
			case BASECLASS:
				pos = m_baseClassPos;
				break;
			case INTERFACES:
				pos = m_interfacesPos;
				break;
			case DECLARATIONS:
				pos = m_declarationsPos;
				thing = m_declarations;
				break;
			case METHODS:
				pos = m_methodsPos;
				break;
			case METHOD:
				pos = m_methodPos;
				thing = m_method;
				break;
		}

		// Declaration rows skip the overlap test because their range covers the whole field area,
		// which other edits fall inside.
		if (whichItem != DECLARATIONS && checkForOverlap(pos, modForm)) {
System.out.println("PTHelp.setDirty ignoring overlapped item"); 
			return;
		}
		// Row layout: kind, range, edit form, payload. commit and checkForOverlap index rows in
		// steps of COL_COUNT.
		m_order.addElement(new Integer(whichItem));
		m_order.addElement(pos);
		m_order.addElement(new Integer(modForm));
		m_order.addElement(thing);
	}

	/**
	 * Applies one queued row. List-based kinds (imports, interfaces, declarations) go through
	 * their do* methods. The others replace the range with their text and log the line change.
	 */
	private void replace(int whichItem, int[] range, int modForm, Object thing) {
		boolean doDelete = false;
		String replace = null;
	
		switch(whichItem) {
			case PACKAGE:
				replace = m_package;
				m_package = null;
				doDelete = true;
				break;
			case IMPORTS:
				doImports(range);
				break;
			case MODIFIERS:
				replace = m_modifiers;
				m_modifiers = null;
				doDelete = true;
				break;
			// Prefers the name copied into the row, falling back to m_name.
			case NAME:
				// bring in new name...
				if(thing != null) {
					replace = (String)thing;
				}else{
					replace = m_name;
				}
				m_name = null;
				doDelete = true;
				break;
			// Each constructor row carries its own copy of the new name, since m_name is nulled
			// after the first applied rename.
			case CONSTRUCTOR:
				if (thing != null) {
					replace = (String)thing;
				}
				else {
					replace = m_name;
				}
				m_name = null;
				doDelete = true;
				break;
			case BASECLASS:
				Vector v = m_baseClass;
				replace = (String)m_baseClass.elementAt(0);
				m_baseClass = null;
				doDelete = true;
				break;
			case INTERFACES:
				doInterfaces(range);
				break;
			case DECLARATIONS:
				doDeclarations(range);
				break;
			case METHODS:
				replace = m_methods;
				m_methods = null;
				doDelete = true;
				break;
			case METHOD:
				replace = (String)thing;
				m_method = null;
				doDelete = true;
				break;
		}
	
		// A null replacement counts as zero new lines when the line shift is logged.
		if (doDelete) {
			m_buffer.replace(range[0], range[1], replace);
			updateLineInfo(range, replace == null ? 0 : countLines(replace));
		}
	}
	
	public void commit() {
		commit(true);
	}

	/**
	 * In codegen mode the unwanted leftovers are queued first. Then rows are applied one at a
	 * time, the unapplied row with the highest start offset first. Finally the buffer is reparsed
	 * unless doParse is false.
	 */
	public void commit(boolean doParse) {
		if (m_dirty == 0) {
			return;
		}
		// Starts above any offset so no field removal is skipped before another edit has been
		// applied.
		m_lineLastChanged = Integer.MAX_VALUE;
		if (m_inCodegen) {
			checkRemovedItems();
		}
		int index = -1, highestPos = -1, highestLine = -1;
		int[] bestRange;
		Integer type = null, modForm = null;
		Object thing = null;

		
		// Each row takes COL_COUNT slots, so this is the number of queued edits.
		int cnt = m_order.size() / COL_COUNT;

		for (int i = 0; i < cnt; i++) {
			// scan previous requests
			// use row that occured later in file first
			highestLine = -1;
			// Rows whose range is already null have been applied and are skipped.
			highestPos = -1;
			bestRange = null;
			index = -1;
			int[] currRange; 
			// Ties on the start offset: a later row takes over while the best so far ends at -1.
			// So several insertions at one offset are applied last-queued first, which leaves them
			// in the file in queue order.
			for (int j = 0; j < cnt; j++) {
				currRange = (int[])m_order.elementAt(j*COL_COUNT+1);
				if (currRange == null) {
					continue;
				}
				// highestLine and highestPos hold the best row's start and end offsets, not line
				// numbers.
				if (currRange[0] < highestLine || (currRange[0] == highestLine && highestPos != -1)) {
					// has vector pos after, go for it later
					continue;
				}
				index = j;
				highestLine = currRange[0];
				highestPos = currRange[1];
				bestRange = currRange;
				modForm = (Integer)m_order.elementAt(j*COL_COUNT+2);
				type = (Integer)m_order.elementAt(j*COL_COUNT);
				thing = m_order.elementAt(j*COL_COUNT+3);
			}

			// Declaration edits do not move m_lineLastChanged, so doRemoveDeclarations compares
			// only against other edits.
			if (type.intValue() != DECLARATIONS && bestRange != null) {
				// remember the start of the latest change
				m_lineLastChanged = bestRange[0];

			} else if (type.intValue() != DECLARATIONS && bestRange == null) {
				System.out.println("PTHelp.commit got null itempos at i " + index + " j " + i +
						" type " + highestPos + " thing " + type);
			}

			// The chosen row is applied, then its range slot is nulled so the outer loop takes a
			// different row next time.
			replace(type.intValue(), bestRange, modForm.intValue(), thing);
			// clear entry we've enacted
			m_order.setElementAt(null, index*COL_COUNT+1);
		}

		try {
			// Without a reparse the tree and m_dirty stay as they were, so the tree's offsets no
			// longer describe the edited buffer.
			if (!doParse) {
				return;
			}

			// parse resultant text buffer.  this data structure replaces
			// the previous version
			reParse();
		}
		catch (Exception pe) {
			pe.printStackTrace();
		}
		finally {
			// Code generation tracking ends with the commit, even when parsing throws.
			if (m_inCodegen) {
				m_inCodegen = false;
			}
		}
	}

	public boolean reParse() {
		return reParse(false);
	}
	
	/**
	 * Parses the current buffer. On success the tree is replaced and init rebuilds everything. On
	 * failure the old tree is kept unless keepTreeOnFailure is set. m_dirty is cleared either way.
	 */
	public boolean reParse(boolean keepTreeOnFailure) {
		JavaFileInfo fileInfo = null;
		try {
			// Errors are read from the parser's shared error list, so they describe this parse.
			fileInfo = JavaFileInfo.parse(m_buffer);
			if (parserErrorsExist()) {
				System.out.println("!!!!!!!!!!!!ParseTreeHelper.reParse got parser errors");
				m_parseFailed = true;
			}
			else {
				JavaClassInfo[] classes = fileInfo.getClasses();
				if (classes == null || classes.length == 0) {
					System.out.println("!!!!!!!!!!!!ParseTreeHelper.reParse got empty classes");
					m_parseFailed = true;
				}
				else {
					m_initialParseFailed = false;
					m_parseFailed = false;
				}
			}
		}			
		catch (Exception pe) {
			System.out.println("!!!!!!!!!!!!ParseTreeHelper.reParse" + 
					" exception during parse\n" + m_buffer);
			pe.printStackTrace();
			m_parseFailed = true;
		}
		finally {
			// Only a successful parse clears the edit queue and tables, through init.
			if (!m_parseFailed) {
				m_parseTree = fileInfo;
				// enforce integrity after parse
				init();
			}
			else if (keepTreeOnFailure) {
				// Keeps whatever the failed parse produced and flags it, so the guarded accessors
				// return empty results.
				m_parseTree = fileInfo;
				m_initialParseFailed = true;
			}
			m_dirty = 0;
		}
		return !m_parseFailed;
	}
	
	/**
	 * Reports whether the shared parser's error list from its latest parse is non-empty.
	 */
	public static boolean parserErrorsExist() {
		boolean rc = true;		// assume ill
		JavaParserException[] excpList = getParserErrors();
		if (excpList != null && excpList.length != 0) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	public static JavaParserException[] getParserErrors() {
		JavaParser parser = JavaParser.getParser();
		return parser.getErrors();
	}
	public boolean didParseFail() {
		return m_parseFailed;
	}

	public boolean didInitialParseFail() {
		return m_initialParseFailed;
	}

	/**
	 * Returns start offset, end offset, start line and end line. A null item gives 0, -1, 0, 0,
	 * which callers read as "not present, insert".
	 */
	private int[] getPos(JavaBaseInfo info) {
		int[] lo = new int[COL_COUNT];
		if (info == null) {
			lo[1] = -1;
		} else {
			lo[0] = info.getStartPos();
			lo[1] = info.getEndPos();
			lo[2] = info.getStartLine();
			lo[3] = info.getEndLine();
		}
		return lo;
	}
	
	/**
	 * Widens a method's range back over its preceding comment and leading whitespace and forward
	 * to its commented end. Slot 3 keeps the plain end line.
	 */
	private int[] getCommentedPos(JavaBaseInfo info) {
		int[] lo = getPos(info);
		if (info != null) {
			lo[0] = getCommentPosPrecedingMethod(info);
			lo[1] = info.getCommentedEndPos();
			lo[2] = info.getCommentedStartLine();
		}
		return lo;
	}

	/**
	 * For a new method, start and line point after the last method, or at the methods insertion
	 * point when there are none. The end stays -1.
	 */
	private int[] getMethodPos(JavaMethodInfo methInfo) {
		int[] lo = getPos(methInfo);
		if (methInfo == null) {
			// special circumstance, method part for add is at end of last method
			int posPos = m_originalMethodsPos[1];

			if(posPos==-1){
				posPos=m_originalMethodsPos[0];
			}
			lo[0]= posPos;
			int linPos = m_originalMethodsPos[3];
			if(linPos==-1){
				linPos=m_originalMethodsPos[2];
			}
			lo[2]= linPos;
		}
		return lo;
	}
	
	/**
	 * Returns the name part of findItemAtLine's result.
	 */
	public String getMethodAtLine(int line) {
		Object[] rc = findItemAtLine(line, true);
		return (String)rc[0];
	}

	/**
	 * Resolves names through checkExistence with the name used as both the signature key and the
	 * plain name. The special ids resolve to the imports location or the declarations start.
	 */
	public int getCommentLineOfMethod(String name) {
		// Passing the name twice makes both plain-name keys and display-name keys resolve.
		JavaMethodInfo methInfo = checkExistence(name, name);
		if (methInfo == null) {
			// id is a special symbol
			int[] lo = null;
			if (IMPORTS_STR.equals(name)) {
				lo = m_parseTree.getImportsLoc();
			} else if (DECLARATIONS_STR.equals(name)) {
				lo = getDeclarationsStartLoc();
			}
			if (lo != null) {
				return lo[2];
			} else  {
				return -1;
			}
		}

		JavaStrInfo headerInfo = methInfo.getPrecedingComment();
		if (headerInfo == null) {
			// no javadoc
			return methInfo.getModifiersInsertLine();
		}
		return headerInfo.getStartLine();
	}
	
	/**
	 * Returns line then offset. For a method the offset is one past the code block start.
	 */
	public int[] getCaretPosForMethod(String name) {
		int[] lo = null;

		JavaMethodInfo methInfo = checkExistence(name, name);
		if (methInfo == null) {
			if (IMPORTS_STR.equals(name)) {
				lo = m_parseTree.getImportsLoc();
			} else if (DECLARATIONS_STR.equals(name)) {
				lo = getDeclarationsStartLoc();
			}
			if (lo != null) {
				return new int[] { lo[2], lo[0] };
			} else  {
				return null;
			}
		}
		// Slot 0 of the code location is its start offset and slot 2 its start line.
		int[] codPos = methInfo.getCodeLoc();
		int pos = codPos[0];
		int line = codPos[2];
		return new int[] { line, pos+1 };	
	}

// methods from here on down are used by Java Model code, they return 
// specific types and what not

	public Object[] findItemAtLine(int line, boolean forMethod) {
		// find method info at this line
		if (m_initialParseFailed) {
			return new Object[]{ IMPORTS_STR, new Integer(line), null, null};
		}

		// Returns four slots: name, location, offset from setupMethod (only when forMethod is
		// false), and display name.
		String name = null;
		Object info[] = null;
		if (m_originalMethodsPos[1] == -1) {
			// no methods
			info = findNonMethodAtLine(line);
		} else if (line >= m_originalMethods[0].getStartLine()
				&& line <= m_originalMethods[m_originalMethods.length - 1].getEndPos()) {
			info = new Object[4];
			int j = m_originalMethods.length;
			// Takes the first method whose end line is at or after the line, so a line between two
			// methods goes to the method that follows.
			for (int i=0; i<j; i++) {
				JavaMethodInfo mi = m_originalMethods[i];
				// have to locate this at correct line
				if (line > mi.getEndLine()) {
					continue;
				}
				name = mi.getName().toString();
				// A name missing from the duplicate table falls back to the non-method lookup.
				// Overloaded methods are reported by display name.
				Boolean seen = (Boolean)m_dupMethodList.get(name);
				if (seen == null) {
					return findNonMethodAtLine(line);
				} 
				if (seen.equals(Boolean.FALSE)) {
					info[0] = name;
				}
				else {
					info[0] = mi.getDisplayName();
				}
				// forMethod selects the whole method's location. Otherwise the code block location
				// and the body's line offset in setupMethod's text are returned.
				if (forMethod) {
					info[1] = mi.getMethodLoc();
				} else {
					info[1] = mi.getCodeLoc();
					info[2] = new Integer(getMethodStartOffsetForSMM(mi));
				}
				info[3]= mi.getDisplayName();
				return info;
			}

			info = findNonMethodAtLine(line);
		} else {
			info = findNonMethodAtLine(line);
		}
		return info;
	}

	/**
	 * Runs setupMethod into a scratch buffer only to read decodeInfo[1], the line in the edit text
	 * where the code starts.
	 */
	private int getMethodStartOffsetForSMM(JavaMethodInfo mi) {
		int[] decodeInfo = { 0, 1, 3, 3};
		boolean[] insertModes={false, false, false};	// insertLeadingNewline, trailingNewline, isNewMethod
		AgoEditBuffer space4scratch = new AgoEditBuffer();
		setupMethod(mi, space4scratch, decodeInfo, insertModes);
		return decodeInfo[1];
	}

	/**
	 * Returns "Imports" with its range when the line falls inside the imports. Otherwise returns
	 * "Declarations" with the field range, or a null name with the imports range when there are no
	 * fields.
	 */
	private Object[] findNonMethodAtLine(int line) {
		Object rc[] = new Object[4];
		if (m_existingImports == null) {
			extractImports();
		}
		// Extracting the imports refreshes m_importsPos, which this test reads.
		if (m_importsPos[1] != -1 && (line >= m_importsPos[2] && line <= m_importsPos[3])) {
			rc[0] = "Imports";
			rc[1] = m_importsPos;
			return rc;
		}
		if (m_existingDeclarations == null) {
			extractDeclarations();
		}
		if(m_declarationsPos[1] == -1){
			rc[0] = null;
			rc[1] = m_importsPos;
		} else {
			rc[0] = "Declarations";
			rc[1] = m_declarationsPos;
		}
		return rc;
	}

	/* method name followed by the comma separated parameter types */
	public static String toPrettyString(JavaMethodInfo methInfo) {
		// Example: setSize(int w, int h) gives "setSize(int,int)". No spaces and no parameter
		// names are included.
		StringBuffer namebuff = new StringBuffer();
		namebuff.append(methInfo.getName() + "(");

		JavaParamListInfo paramList = methInfo.getParameters();
		if (paramList != null) {
			JavaParamInfo parms[] = paramList.getParameters();
			int pCnt = 0;
			if (parms != null) {
				pCnt = parms.length;
			}
			if (pCnt > 0) {
				namebuff.append(parms[0].getParameterType().toString());
		
				for (int i = 1; i < pCnt; i++) {
					namebuff.append(",");
					namebuff.append(parms[i].getParameterType().toString());
				}
			}
		}
		namebuff.append(")");
		return namebuff.toString();
	}

	/**
	 * Tests the key table init built, so both display names and unique plain names are found.
	 */
	public boolean methodExists(String prettyName) {
		return m_methodList.get(prettyName) != null;	
	}

	/**
	 * method is already in m_methodList?
	 *	@param methodMD meta data describing method to method to check. 
	 *	@return
	 *		null if method wasn't found, else return the JavaMethodInfo
	 *		object that is currently hashed as the prettyPrint(method).
	 */
	public JavaMethodInfo checkExistence(AgMetaData methodMD) {
		// Looks the method up by its generated pretty name first. Otherwise it looks up the plain
		// name and accepts that method only if its toPrettyString text matches.
		String newPrettyName = MethodMDHelper.toPrettyString(methodMD);
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(newPrettyName);
		if (methInfo != null) {
			return methInfo;
		}
		
		String name = MethodMDHelper.getName(methodMD);
		String origStr = null;
		methInfo = (JavaMethodInfo)m_methodList.get(name);
		if (methInfo != null) {
			origStr = toPrettyString(methInfo);
		}
		if (newPrettyName.equals(origStr)) {
			return methInfo;
		}
		return null;
	}

	/**
	 * Same two-step lookup, with the pretty name built from a parsed method.
	 */
	public JavaMethodInfo checkExistence(JavaMethodInfo methInfo) {
		String newPrettyName = ParseTreeHelper.toPrettyString(methInfo);
		JavaMethodInfo retMethInfo = (JavaMethodInfo)m_methodList.get(newPrettyName);

		if (retMethInfo != null) {
			return retMethInfo;
		}
		
		String name = methInfo.getName();
		String origStr = null;

		retMethInfo = (JavaMethodInfo)m_methodList.get(name);
		if (retMethInfo != null) {
			origStr = toPrettyString(retMethInfo);
		}
		if (newPrettyName.equals(origStr)) {
			return retMethInfo;
		}
		return null;
	}

	/**
	 * Returns null after a failed initial parse. Otherwise the signature is tried as a key first,
	 * then the plain name, accepted only when its toPrettyString equals signature.
	 */
	public JavaMethodInfo checkExistence(String meth, String signature) {
		JavaMethodInfo rc = null;
		if (m_initialParseFailed) {
			return rc;
		}
		if (signature != null) {
			rc = (JavaMethodInfo)m_methodList.get(signature);
			if (rc != null) {
				return rc;
			}
		}

		if (meth != null) {
			String origStr = null;
			rc = (JavaMethodInfo)m_methodList.get(meth);
			if (rc != null) {
				origStr = toPrettyString(rc);
			}
			if (signature != null && signature.equals(origStr)) {
				return rc;
			}
		}

		return null;
	}

	private String[] strInfoArToString(JavaStrInfo[] infoAr) {
		String[] values = null;

		int cnt = infoAr.length;
		values = new String[cnt];
		for(int i=0;i<cnt;i++) {
			values[i] = infoAr[i].toString();
		}
		return values;
	}

// Codegen needs and maintenance stuff.

	/**
	* decorating codegen impl
	*/
	public void setControlToEventData(Hashtable controlToEventData) {
		m_controlToEventData = controlToEventData;
	}
	public Hashtable getControlToEventData() {
		return m_controlToEventData;
	}
	/**
	 * With incComments, a method with no code block is ignored. A method with an empty body is
	 * queued for removal and not recorded. With incComments off, any method found records the
	 * event.
	 */
	public void addEntryWithCode(String event, String methodName, Vector hostVect, boolean incComments) {
		JavaMethodInfo methInfo = (JavaMethodInfo)m_methodList.get(methodName);
		if (methInfo == null) {
			return;
		}

		JavaCodeInfo cInfo = methInfo.getCode();
		if (incComments) {
			if (cInfo == null) {
				return;
			}

			if (cInfo.hasContent()) {
				hostVect.addElement(event);
			} else{
				// empty handler, drop it
				removeMethod(methodName);
			}
		}
		else {
			hostVect.addElement(event);
		}
	}

	public void addEntryWithCode(String event, String methodName, Vector hostVect) {
		addEntryWithCode(event, methodName, hostVect, true);
	}

	/**
	* Event To Control List
	*
	* this is an inverted string hashtable of controls
	*
	*/
	public void setEventToControlList(Hashtable evToControlList) {
		m_eventToControlList = evToControlList;
	}
	public Hashtable getEventToControlList() {
		return m_eventToControlList;
	}
	/**
	 * Returns the first element stored under the method name; createEventToControlList stores the
	 * event info there. Returns null for methods that handle no event.
	 */
	public Object getScriptableFromEvent(String methodName) {
		Vector scripts = (Vector)m_eventToControlList.get(methodName);
		if (scripts == null) {
			return null;	// this method doesn't handle any event
		}
		return scripts.elementAt(0);
	}

	/** Codegen impl
	* 
	*
	* Codegen support to maintain a list of methods generated for this module
	* to determine later on if a method was removed
	*
	*/
	
	public void setGeneratedMethodsArray(String[] methodNames) {
		// Does nothing while m_generatedMethods exists. startCodeGen creates it and
		// createGeneratedMethodsList clears it.
		if (m_generatedMethods != null || methodNames == null) {
			return;
		}

		boolean doAdd = false;
		if (m_oldMethods == null) {
			doAdd = true;
			m_oldMethods = new Vector();
		}

		m_generatedMethods = new HashMap();
		int j = methodNames.length;
		for (int i = 0; i < j; i++) {
			m_generatedMethods.put(methodNames[i], Boolean.TRUE);
			// Seeds the old-method list, when absent, with name, name, "" triples that
			// removeMethods can read. Names starting with "handle_", the prefix
			// getMangledEventName produces, are left out.
			if (doAdd && methodNames[i] != null && !methodNames[i].startsWith("handle_")) {
				m_oldMethods.addElement(methodNames[i]);
				m_oldMethods.addElement(methodNames[i]);
				m_oldMethods.addElement("");
			}
		}
	}

	public HashMap createGeneratedMethodsList(String iface) {
		// The cached list is reused when nothing has been generated since it was built.
		if (m_generatedMethodsList != null && m_generatedMethods == null) {
			// no updates
			return m_generatedMethodsList;
		}

		m_generatedMethodsList = new HashMap();
		// Starts from the methods now in the file that belong to iface, then adds the names
		// generated since the last call.
		Enumeration methods = getMethods(iface);	// all the ones in the javafile
		if (methods == null) {
			// no code
			return m_generatedMethodsList;
		}
		while (methods.hasMoreElements()) {
			JavaMethodInfo methInfo = (JavaMethodInfo)methods.nextElement();
			String methodName = methInfo.getName();
			m_generatedMethodsList.put(methodName, Boolean.TRUE);
		}

		if(m_generatedMethods == null){
			// no methods were created since last codegen
			return m_generatedMethodsList;
		}

		// add items that have since been added to code
		for (String methName : (Set<String>)m_generatedMethods.keySet()) {
			if (m_generatedMethodsList.get(methName) == null) {
				m_generatedMethodsList.put(methName, Boolean.TRUE);
			}
		}
		// Clearing the generated set lets the next call return the cached list.
		m_generatedMethods = null;
		return m_generatedMethodsList;
	}

	private void checkRemovedItems() {
		// methods are kept as triples of name, signature and code
		checkRemovedItems(m_oldImports, m_newImports, 1);
		// Whatever remains in each old list was not requested again, so it is queued for removal.
		removeImports(VectorMisc.toStringArray(m_oldImports));
		checkRemovedItems(m_oldInterfaces, m_newInterfaces, 1);
		removeInterfaces(VectorMisc.toStringArray(m_oldInterfaces));
		checkRemovedItems(m_oldDeclarations, m_newDeclarations, 1);
		removeDeclarations(VectorMisc.toStringArray(m_oldDeclarations));
		checkRemovedItems(m_oldMethods, m_newMethods, 3);
		removeMethods(m_oldMethods);
	}
	
	/**
	 * Removes from oldList each group, of incr slots, whose first slot equals the first slot of
	 * some group in newList. An empty new list leaves oldList whole, so every old item is then
	 * removed.
	 */
	private void checkRemovedItems(Vector oldList, Vector newList, int incr) {
		if (oldList == null || oldList.size() == 0) {
			return;
		}

		if (newList == null || newList.size() == 0) {
			return;
		}

		int a, b, c, olastElt, nlastElt;
		olastElt = oldList.size() - incr;
		nlastElt = newList.size();
		// Walking from the last group backwards keeps indices of groups not yet checked valid.
		// Example: old A, B, C with new B leaves A, C.
		for (c = olastElt; c >= 0; c -= incr) {
			Object thisone = oldList.elementAt(c);
			if (thisone == null) {
				continue;
			}
			for (a = 0; a < nlastElt; a += incr) {
				if (thisone.equals(newList.elementAt(a))) {
					// Deletes the group's slots from the highest down so each index still points
					// at its own slot.
					for(b=incr-1; b>=0; b--) {
						oldList.removeElementAt(c+b);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * True when the vector stored under eventname contains controlname.
	 */
	public boolean eventHasCode(String eventname, String controlname) {
		Vector eventsVect = (Vector)m_controlToEventData.get(eventname);
		if (eventsVect == null) {
			return false;
		}
		if (eventsVect.contains(controlname)) {
			return true;
		}
		return false;
	}

	/**
	 * True when the control's recorded event list has at least one entry.
	 */
	public boolean controlHasCode(String controlname) {
		Vector eventsVect = (Vector)m_controlToEventData.get(controlname);
		if (eventsVect == null) {
			return false;
		}
		int count = eventsVect.size();
		if (count > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Searches backwards from startPos inclusive. Returns -1 when the character is not found.
	 */
	private int prevIndexOf(AgoEditBuffer theStuff, char victim, int startPos) {
		for (int i=startPos; i >= 0; i--) {
			if (theStuff.charAt(i) == victim) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Insertions (end -1) never overlap. For a real range, only the first queued non-declaration
	 * row it intersects is considered, and the new row is dropped only when that row has the same
	 * edit form.
	 */
	private boolean checkForOverlap(int[] itemPos, int type) {
		int start = itemPos[0];
		int end = itemPos[1];
		if (end == -1) {
			return false;
		}

		int[] otherRange;
		int posCnt = m_order.size();

		for (int i=0; i<posCnt; i+=COL_COUNT) {
			int otherType = ((Integer)m_order.elementAt(i)).intValue();
			if (otherType != DECLARATIONS) {
				otherRange = (int[])m_order.elementAt(i+1);
				int otherStart = otherRange[0];
				int otherEnd = otherRange[1];

				if (otherEnd == -1) {
					continue;
				}
				// Half-open ranges intersect when either range's first or last character falls
				// inside the other. Example: 10..20 and 19..30 overlap, 10..20 and 20..30 do not.
				boolean somethingOverlaps = (false||checkForOverlap(start, otherStart, otherEnd)||checkForOverlap((end-1), otherStart, otherEnd)||checkForOverlap(otherStart, start, end)||checkForOverlap((otherEnd-1), start, end));
				if (somethingOverlaps && otherEnd != -1) {
					System.out.println("WARNING!!!!!!!!!!!!!PTHelper: overlap " +
							start + " " + end + " " + otherStart + " " + otherEnd);
					// Reads the edit form slot of the overlapping row.
					if (((Integer)m_order.elementAt(i+COL_COUNT-2)).intValue() == type) {
						// same kind of modification within overlap region
						return true;
					}
					return false;	
				}
			}
		}
		return false;
	}

	/**
	 * True when start lies in the half-open range from scanStart to scanEnd.
	 */
	private boolean checkForOverlap(int start, int scanStart, int scanEnd) {
		if (start >= scanStart && start < scanEnd) {
			return true;
		}
		return false;
	}

	/**
	 * Counts newline characters. "a\nb\n" gives 2, and text without a newline gives 0.
	 */
	private int countLines(String theStuff) {
		int count = 0;
		int index = -1, prevIndex = -1;
		while (true) {
			index = theStuff.indexOf('\n', prevIndex + 1);
			if (index >= 0) {
				count++;
			}
			if (index < 0) break;
			prevIndex = index;
		}
		return count;
	}
	
	/**
	 * Turns on request tracking for the removal check and line-shift logging until the next
	 * commit.
	 */
	public void startCodeGen() {
		m_inCodegen = true;
		m_linesUpdateInfo = new ArrayList();
		m_generatedMethods = new HashMap();
	}

	/**
	 * Measures the replaced text's line count from the buffer as it is when called, then logs the
	 * shift.
	 */
	private void updateLineInfo(int lineNum, int start, int end,
			int numNewLines) {
		if (m_linesUpdateInfo == null) {
			return;
		}
		String changed = m_buffer.substring(start, end);
		int originalLines = countLines(changed);
		doUpdateLineInfo(lineNum, originalLines, numNewLines);
	}

	/**
	 * Uses the line slots of the range. An insertion (end -1) replaced no lines.
	 */
	private void updateLineInfo(int[] pos, int numNewLines) {
		if (m_linesUpdateInfo == null) {
			return;
		}
		int line = pos[2];
		int endLine = pos[3];
		
		int originalLines;
		// Ranges with end -1 count as zero original lines.
		if (pos[1] == -1) {
			originalLines = 0;
		} else {
			originalLines = endLine-line;
		}
		doUpdateLineInfo(line, originalLines, numNewLines);
	}

	/**
	 * Logs a line offset and a delta only when the line count changes.
	 */
	private void doUpdateLineInfo(int line, int originalLines, int newLines) {
		if (originalLines == newLines) {
			// no cleanup necessary
			return;
		}
		int diff = newLines - originalLines;
		int lineOffset;
		if (diff < 0) {
			// took away line locs
			lineOffset = line + newLines;
		}
		else {
			lineOffset = line + originalLines;
		} 

		m_linesUpdateInfo.add(new Integer(lineOffset));
		m_linesUpdateInfo.add(new Integer(diff));
	}
	
	public ArrayList getLinesUpdateInfo() {
		return m_linesUpdateInfo;
	}

	/**
	 * Stops line-shift logging until the next startCodeGen.
	 */
	public void clearLinesUpdateInfo() {
		m_linesUpdateInfo = null;
	}

	public JavaFileInfo getParseTree() {
		return m_parseTree;
	}

	public String[] getAssociatedClassNames() {
		return m_parseTree.getAllClassNames();
	}
	
	/**
	* maps each (possibly mangled) event method name to its event info
	* and event
	*/
	public Hashtable createEventToControlList(Vector events) {
		// Rebuilds the map from handler method name to a two-slot vector of event info and event
		// name, for every visible event of each control.
		m_eventToControlList = new Hashtable();
		if (events == null) {
			return m_eventToControlList;
		}

		int evCnt = events.size();
		for (int i=0; i < evCnt; i++) {
			AgiEventInfo evInfo = (AgiEventInfo)events.elementAt(i);

			Vector curEventList = getEventList(evInfo.getName(), evInfo);
			if (curEventList == null) {
				continue;
			}

			int evSpec = curEventList.size();
			String eventSet = null;
			// getEventList rows are four slots: event, message, method and metadata. COL_COUNT is
			// used as the stride.
			for(int j=0; j<evSpec; j+=COL_COUNT) {
				String event = (String)curEventList.elementAt(j);
				String eventToUse = (String)curEventList.elementAt(j+1);
				String meth = (String)curEventList.elementAt(j+2);
				String cont = evInfo.getName();
				AgMetaData entry = (AgMetaData)curEventList.elementAt(j+3);
				eventSet = entry.getStringValue("EventSet", null);
				// A name is derived only for events in a named event set other than "*" that give
				// no method of their own.
				boolean mangle = eventSet != null && !("*".equals(eventSet)) && Misc.emptyString(meth);
				if (mangle) {
					cont = checkForForm(cont, evInfo);
					if ("this".equals(cont)) {
						mangle = true;
					}
				}
				// Example: control okButton with message Click gives handle_okButton_Click. A form
				// control gives handle_Click.
				meth = mangle ? getMangledEventName(eventToUse, cont) : meth;

				Vector hostVect = new Vector(2);
				hostVect.addElement(evInfo);
				hostVect.addElement(event);
				m_eventToControlList.put(meth, hostVect);
			}
		}
		return m_eventToControlList;
	}

	public Hashtable createControlToEventData(Vector events) {
		m_controlToEventData = new Hashtable();
		if (events == null) {
			return m_controlToEventData;
		}

		int evCnt = events.size();
		for (int i=0; i < evCnt; i++) {
			AgiEventInfo evInfo = (AgiEventInfo)events.elementAt(i);
			String contName = evInfo.getName();
			Vector hostVect = new Vector();
			// Each control maps to the events whose handler has code. A form's vector is also
			// stored under "this".
			m_controlToEventData.put(contName, hostVect);

			Vector curEventList = getEventList(contName, evInfo);
			if (curEventList == null) {
				continue;
			}

			int evSpec = curEventList.size();
			String eventSet = null;
			for(int j=0; j<evSpec; j+=COL_COUNT) {
				String event = (String)curEventList.elementAt(j);
				String eventToUse = (String)curEventList.elementAt(j+1);
				String meth = (String)curEventList.elementAt(j+2);
				String cont = evInfo.getName();
				AgMetaData entry = (AgMetaData)curEventList.elementAt(j+3);
				eventSet = entry.getStringValue("EventSet", null);
				// Same derivation of the method name as in createEventToControlList.
				boolean mangle = eventSet != null && !("*".equals(eventSet)) && Misc.emptyString(meth);
				if (mangle) {
					cont = checkForForm(cont, evInfo);
					if ("this".equals(cont)) {
						m_controlToEventData.put(cont, hostVect);
						mangle = true;
					}
				}
				meth = mangle ? getMangledEventName(eventToUse, cont) : meth;
				// With comments on, an empty handler is queued for removal instead of recorded, so
				// this call can queue edits.
				addEntryWithCode(event, meth, hostVect);
			}
		}
		return m_controlToEventData;
	}

	/**
	 * getEventList
	 * used by createEventToControlList and createControlToEventData
	 * to poll an agi evInfo
	 */
	 
	private Vector getEventList(String cName, AgiEventInfo evInfo) {

		// Returns null when the control has no event metadata or reading it fails. Otherwise
		// returns a possibly empty vector of four-slot rows.
		AgMetaData info;
		try {
			info = evInfo.getEventInfo();
			if (info == null) {
				// some ctrls have no events
				return null;
			}
		}
		catch(AgoException e) {
			AGC.printStackTrace(e);
			return null;
		}
	
		Vector eventList = new Vector();
		for (AgMetaData ev = info.getFirstChild(); ev != null; ev = ev.getNextMetaData()) {
			String type = ev.getType();
			// Only children of type "Event" are taken, and those flagged Hidden are skipped.
			if (type == null || !type.equals("Event")) {
				continue;
			}

			AgMetaData cl = ev;
			String event = ev.getStringValue("Event");
			AgMetaData c2 = ev;
			String eventName = ev.getStringValue("Msg");
			AgMetaData c3 = ev;
			String meth = ev.getStringValue("Method");
		
			if (ev.getBooleanValue("Hidden", false)) {
				continue;
			}

			// Row order (event, message, method, metadata) is what both map builders read.
			eventList.addElement(event);
			eventList.addElement(eventName);
			eventList.addElement(meth);
			eventList.addElement(ev);
		}
		return eventList;
	}
	
	/**
	 * Controls whose metadata Name is the form designer class named here are addressed as "this".
	 * Any other control keeps its own name.
	 */
	private String checkForForm(String cont, AgiEventInfo evInfo) {
		AgMetaData elterInfo = evInfo.getMetaData();
		String elterType = elterInfo.getStringValue("Name");
		if ("com.syrorio.des.ui.formdesigner.DesForm".equals(elterType)) {
			return "this";
		}
		return cont;
	}

	/**
	 * A "this" control gives handle_ plus the event. Any other control also puts its name and an
	 * underscore before the event.
	 */
	public static String getMangledEventName(String eventName, String ctrlName) {
		if ("this".equals(ctrlName)) {
			return ("handle_" + eventName);	
		}
		return ("handle_" + ctrlName + "_" + eventName);
	}

}
