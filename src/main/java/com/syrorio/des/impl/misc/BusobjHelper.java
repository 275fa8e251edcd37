/*
 * Builds and edits the metadata tree for a business object stored under a webbase. The tree
 * records the object's name and package, the trigger kinds it uses, and per-trigger data such as
 * servlet URLs, data-source columns, event code and data sets. All instance setters write into one
 * AgMetaData held by the helper. Trigger bits must be set before the trigger-specific setters,
 * because those look up the matching TRIGGER child and either do nothing or throw when it is
 * absent. The helper also checks by URL whether a class file or invoked object exists, and it
 * builds parse-tree helpers.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.impl.agentcodegen.AgentGenerator;
import com.syrorio.des.impl.agentcodegen.CgAgent;
import com.syrorio.des.impl.agentcodegen.PvAgentConstants;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.des.impl.jp.ParseTreeHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.WebBase;

import java.net.URL;
import java.util.Vector;

public class BusobjHelper
{	
	/**
	 * These are bit flags. exists takes them OR-ed in its "which" argument and returns the sum of
	 * the flags whose check passed.
	 */
	public static int CLASS_EXISTS  = 0x1;
	public static int OBJECT_EXISTS = 0x2;
	
	/**
	 * Supplies trigger template metadata by id to setTriggers, and receives the webbase URL in the
	 * constructor.
	 */
	private CgAgent   m_codegen;
	private URL       m_webbaseURL;
	private AgMetaData m_meta;
	private ParseTreeHelper m_ptHelp;
	private boolean  m_isInterface;

	public BusobjHelper (URL webbaseURL)
	{
		this(null, webbaseURL, null);
	}
	
	/**
	 * A null cg or meta is replaced with a new instance, so every setter can use m_meta and
	 * m_codegen without null checks.
	 */
	public BusobjHelper (CgAgent cg, URL webbaseURL, AgMetaData meta)
	{
		m_webbaseURL = webbaseURL;
		
		if (meta == null)
	        meta = new AgMetaData();
        m_meta = meta;
        
        if (cg == null)
	        cg = new CgAgent();
	        
        m_codegen = cg;
        m_codegen.setWebbaseURL(webbaseURL);
	}
	
	public AgMetaData createObject (String name, String pkg) throws Exception
	{
		// createPackageHierarchy returns at once for an empty or null package, so only named
		// packages create folders.
		createPackageHierarchy(pkg, DesURLHelper.getDirectoryURL(3, m_webbaseURL));

		if (m_meta == null)
			m_meta = new AgMetaData();

		if(StringMisc.isEmpty(name))
		{
			throw new IllegalArgumentException("Business object's name must be specified.");
		}

		// A null package is stored as "", so PackageName is never null in the metadata.
		if (pkg == null)
			pkg = "";

		m_meta.setValue("Name", name);
		String fullyQualName = null;
		// Example: name "X" with package "a.b" gives ClassName "a.b.X", and with package "" gives
		// "X".
		if (null != pkg && !"".equals(pkg))
			fullyQualName = (new StringBuffer()).append(pkg).append(".").append(name).toString();
		else
			fullyQualName = name;
		m_meta.setValue("ClassName", fullyQualName);
		m_meta.setValue("PackageName", pkg);
		m_meta.setValue("MajorVersion", 1);
		m_meta.setValue("MinorVersion", 3);
		m_meta.setValue("Visibility", "public");

		return m_meta;
	}
	
	public void setActive (boolean state)
	{
		m_meta.setValue("Active",  state);
	}
	
	public void setPersistent(boolean state)
	{
		m_meta.setValue("Persistent", state);
	}
	
	public void setRunOnly(boolean state)
	{
		m_meta.setValue("RunOnly", state);
	}

	public void setIsInterface (boolean state)
	{
		m_meta.setValue("IsInterface",  state);
	}
	
	/**
	 * Set one or more triggers in the object being developed
	 */
	public void setTriggers (int[] trigs) throws Exception
	{
		//==============================================================
		// convert an int containing multiple items into a bitmask
		//==============================================================
		int triggers = 0;
		// Each array entry is a bit index. Example: {0, 6} gives 1 | 64 = 65. A null array gives
		// 0.
		int count = 0;
		
		if(trigs != null)
		{
			count = trigs.length;
			for (int i = 0; i < count; i++)
			{
				triggers |= 1 << trigs[i];
			}
		}	
		
		setTriggers(triggers);
	}
	
	/**
	 * Set the triggers in the object being developed
	 */
	public void setTriggers (int trigs) throws AgoException
	{
		// The whole mask is stored, but only the low 8 bits are walked. Each set bit i adds
		// trigger metadata built from codegen metadata id i + 28. Example: 65 adds entries from
		// ids 28 and 34. Cleared bits add nothing, and existing TRIGGER children are left as they
		// are.
		m_meta.setValue("TriggersUsed", trigs);
		
		for (int i = 0; i < 8; i++)
		{
			boolean used = (trigs & 1) == 1;
			trigs >>= 1;
			
			if (used)
			{
				int id = i + 28;
				AgentGenerator.createTriggerMetaData(m_meta, m_codegen.getMetaData(id), i);
			}
		}
	}
	
	public int getTriggers()
	{
		// Returns 0 when no mask has been stored.
		return m_meta.getIntValue("TriggersUsed", 0);
	}
	
	/**
	 * Set the URLs for a servlet
	 */
	public void setServletURLs (String[] urls)
	{
		AgMetaData triggerMeta;
		
		// Index 6 is the servlet bit, the same one setTriggers(Class) sets for
		// javax.servlet.Servlet. The URLs are written only when that trigger exists.
		if ((triggerMeta = getTriggerFromMetaData(6)) != null)
		{
			triggerMeta.setValue("URL", urls);
		}
	}
	
	public AgMetaData getTriggerFromMetaData (int idx)
	{
		// idx is the same bit index setTriggers uses; it selects the trigger's Name from
		// PvAgentConstants.m_interfaceNames.
		return m_meta.findChild("TRIGGER", "Name", PvAgentConstants.m_interfaceNames[idx]);
	}
	
	/**
	 * Set the required JAR files for the busobj
	 */
	public void setRequiredJars (String[] jars) throws Exception
	{
		// The same metadata node is passed as both metadata arguments.
		CmdHelper.setUsesJars(m_webbaseURL, jars, m_meta, m_meta);
	}
	
	public void setDataSourceColumns (AgMetaData meta, String[] columns, char[] columnTypes) throws Exception
	{
		Vector colspec = null;
		
		// Null or empty input leaves colspec null, which writeColumnsToMeta treats as removing any
		// existing column spec.
		if (columns == null || columnTypes == null || columns.length == 0 || columnTypes.length == 0)
		{
			// No columns specified
		}
		else
		{
			if (columns.length != columnTypes.length)
			{
				throw new Exception("Column names and types must have the same number of elements");
			}
			
			colspec = new Vector();
			
			int count = columns.length;
			for (int i = 0; i < count; i++)
			{
				// Each type character is checked against the known datatype codes. colspec
				// alternates name and type: name0, type0, name1, type1.
				String colType = mapColumnType(columnTypes[i]);
				if (colType == null)
				{
					throw new Exception ("Invalid column type '" + columnTypes[i] + "' at index " + i + ": must be a DatatypeCodes item");
				}
				
				colspec.addElement(columns[i]);
				colspec.addElement(colType);
			}
		}
		
		AgMetaData triggerMeta = null;
		
		// Index 5 is the data-source trigger. Without it the call does nothing, whereas
		// writeColumnsToMeta called directly throws.
		if ((triggerMeta = getTriggerFromMetaData(5)) != null)
		{
			writeColumnsToMeta(colspec);
		}
	}
	
	public void addCodeToEvent (int trigger, String eventName, String code) throws Exception
	{
		AgMetaData triggerMeta = null;
		// A null code or a missing trigger makes this a no-op. Otherwise it walks TRIGGER, then
		// CODE, then the child whose Name is eventName, then its child holding a Code value, and
		// replaces that value.
		if (code != null && (triggerMeta = getTriggerFromMetaData(trigger)) != null)
		{
			AgMetaData codeMeta = triggerMeta.findChild("CODE", null, null, false);
			AgMetaData eventMeta = codeMeta.findChild(null, "Name", eventName, false);
			AgMetaData eventCodeMeta = eventMeta.findChild(null, "Code", null, false);

			eventCodeMeta.setValue("Code", code);
		}
	}
	
	public void writeColumnsToMeta (Vector colSpec) throws Exception
	{
		AgMetaData triggerMeta;
		if ((triggerMeta = getTriggerFromMetaData(5)) == null)
		{
			throw new Exception ("You can't add columns unless there is a data source trigger");
		}
		
		// Any old ColumnSpec is removed first, so each call replaces the columns rather than
		// appending to them.
		AgMetaData colMeta = triggerMeta.findChild("ColumnSpec", null, null, false);
		if (colMeta != null)
			colMeta.remove();
		
		if (colSpec == null || colSpec.size() == 0)
		{
			return;
		}
		
		colMeta = triggerMeta.addChild();
		colMeta.setType("ColumnSpec");
		
		// Entries are read in pairs. Example: size 4 gives count 2, written as Name0/Type0 and
		// Name1/Type1. An odd trailing element is dropped by the integer division.
		int count = colSpec.size() / 2;
		
		for (int i=0; i<count; i++)
		{
			String idxString = new Integer(i).toString();
			String nameString = "Name" + idxString;
			String typeString = "Type" + idxString;
		
			colMeta.setValue(nameString, (String) colSpec.elementAt(i*2));
			colMeta.setValue(typeString, (String) colSpec.elementAt(i*2+1));
		}
	}
		
	public static String mapColumnType (char type)
	{
		// The type is valid only if it occurs in DATATYPE_STRING. The result is that same
		// character as a one-character string, or null when it is not found.
		int pos = PvAgentConstants.DATATYPE_STRING.indexOf(type);
		if (pos < 0)
			return null;
		
		return PvAgentConstants.DATATYPE_STRING.substring(pos, pos + 1);
	}
	
	public String getUniqueName (String name, String pkg)
	{
		String newname = null;
		
		if (name == null)
			name = "Untitled";

		if (pkg == null)
			pkg = "";

		try
		{
			WebBase webbase = WebBase.fromURL(m_webbaseURL);
			String path = pkg.replace('.', '/');
			
			if (path.length() != 0)
				path = path + "/";
			
			// The unique name is sought under the invoked-agents path plus the package folder.
			// Example: package "a.b" gives the folder "a/b/".
			newname = DesURLHelper.getUniqueURLName(webbase,
					AGC.getInvokedAgentsPath()+path,
					name, "", new Vector());
		}
		catch (Exception ex)
		{
			// Any failure while looking up the name, including a bad webbase URL, yields plain
			// "Untitled".
			newname = "Untitled";
		}
		
		return newname;
	}
	
	public void addDataSet (String name, boolean fromTable, String sourceName)
	{
		// One top-level DATASET node with an empty Name is created on first use. Each later call
		// appends a child DATASET node under it.
		AgMetaData topDsMeta = m_meta.findChild("DATASET", null, null, false);
		if (topDsMeta == null)
		{
			topDsMeta = m_meta.addChild();
			topDsMeta.setType("DATASET");
			topDsMeta.setValue("Name", "");
		}

		AgMetaData dsMeta = topDsMeta.addChild();
		dsMeta.setType("DATASET");
		dsMeta.setValue("Name", name);
		dsMeta.setValue("_Table", sourceName);
	}

	public static void createPackageHierarchy (String packageName, URL parentURL) throws Exception
	{
		if(Misc.emptyString(packageName))
			return;

		// Validation runs before any folders are created.
		DesHelper.validatePackage(packageName, parentURL);
 		DesHelper.createPackage(packageName, parentURL);
	}

	public int exists (String name, String pkg, int which) throws Exception
	{
		if (name == null)
			name = "Untitled";

		if (pkg == null)
			pkg = "";

		int retn = 0;

		// Example: which = 3 runs both checks and returns 3 if both exist, or 1 if only the class
		// file exists. A null name is checked as "Untitled".
		if ((which & CLASS_EXISTS) != 0)
		{
			if(classExists(name, pkg))
				retn += CLASS_EXISTS;
		}

		if ((which & OBJECT_EXISTS) != 0)
		{
			if(objectExists(name, pkg))
				retn += OBJECT_EXISTS;
		}
		
		return retn;
	}

	public boolean classExists (String name, String pkg) throws Exception
	{
		// pkg must not be null here. exists passes "" in its place.
		String path = pkg.replace('.', '/');
		
		if (path.length() != 0)
			path = path + "/";
		
		// Example: package "a.b" and name "X" resolve to webbase + class path + "/a/b/X.class".
		URL url = new URL(m_webbaseURL + AGC.getClassPath() + "/" + path + name + ".class");

		return AgoURLHelper.exists(url);
	}

	public boolean objectExists (String name, String pkg) throws Exception
	{
		String path = pkg.replace('.', '/');
		
		if (path.length() != 0)
			path = path + "/";

		// Example: package "a.b" and name "X" resolve to webbase + invoked-agents path + "a/b/X".
		URL url = new URL(m_webbaseURL + AGC.getInvokedAgentsPath() + path + name);

		return AgoURLHelper.exists(url);
	}

	public static ParseTreeHelper createParseTreeHelper (AgoEditBuffer wholeFileBuf, Vector controls)
	{
		ParseTreeHelper ptHelp = null;
		
		try
		{
			// On any failure the exception is printed and not rethrown, so callers receive null
			// and must check for it.
			ptHelp = ParseTreeHelper.createParseTreeHelper(wholeFileBuf);
			if (ptHelp == null)
				throw new AgoException("Unable to create parse tree");

			ptHelp.createEventToControlList(controls);
			ptHelp.createControlToEventData(controls);
		}
		catch (Exception ex)
		{
			System.out.println("!!!!!!!!!!!!AgsDesigner.doparse exception during parse");
			
			ex.printStackTrace();
		}
		
		return ptHelp;
	}	
		
	/**
	 * Set the triggers in the object being developed
	 */
	public void setTriggers (Class tclass) throws AgoException
	{
		//==============================================================
		// build a bitmask from the listener interfaces the class implements
		//==============================================================
		int triggers = 0;

		// alarm

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiScheduledListener", 0);

		// mail

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiMailListener", 1);

		// table

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiTableListener", 2);
		
		// server

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiServerListener", 3);		
		
		// invoked

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiInvokedListener", 4);		
	
		// data source

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiDataSourceListener", 5);		
		
		// servlet

		triggers = setTrigger(triggers, tclass, "javax.servlet.Servlet", 6);		
		
		// clustered

		triggers = setTrigger(triggers, tclass, "com.syrorio.srv.busobj.AgiClusterListener", 7);			
			

		// Bits 0 to 7 follow the listener order above. Example: a class implementing
		// AgiMailListener and Servlet gives 2 | 64 = 66.
		setTriggers(triggers);
	}
	
	private int setTrigger (int triggers, Class tclass,
								String classname, int triggerBit) throws AgoException
	{
		// An interface name that cannot be loaded counts as not implemented, because
		// isAssignableFrom returns false on any exception.
		if (isAssignableFrom(tclass, classname))
			triggers |= (1 << triggerBit);

		return triggers;
	}	

	private boolean isAssignableFrom (Class c, String classname)
	{
		try
		{
			Class c2 = null;
			// The interface is loaded through this class's loader. Class.forName is used only when
			// that loader is null.
			ClassLoader cl = getClass().getClassLoader();
			if (cl != null)
			{
				c2 = cl.loadClass(classname);
			}
			else
			{
				c2 = Class.forName(classname);
			}
			return c2.isAssignableFrom(c);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
