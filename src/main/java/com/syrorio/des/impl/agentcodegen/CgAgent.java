package com.syrorio.des.impl.agentcodegen;

import com.syrorio.des.impl.codegen.AgoCodeGen;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

/**
 * The code generation object of a business object (agent): the root of its design. Its
 * description data (events, methods, properties, and the template of each trigger) is read from
 * the desc file Agent.meta in the code generation resources folder (setting
 * "CodeGen.Resources").
 */
public class CgAgent extends AgoCodeGen
{
	/** The ID of the agent's own description data. */
	public static final int AGENT_DESC_ID = 27;

	protected int getDescInfoID()
	{
		return AGENT_DESC_ID;
	}

	protected String getDescFileDirectory()
	{
		return AGC.getStringFromIni("CodeGen.Resources");
	}

	protected String getDescFileName()
	{
		return "Agent.meta";
	}

	/**
	 * A business object is not a component placed in a container: it has no property
	 * initialization to write.
	 */
	public void outputPropertyInit(String pad, String varName, String propName, java.io.PrintStream out)
	{
	}

	/**
	 * A business object refers to the jars it uses (its "UsesJars").
	 *
	 * @return the number of files added
	 */
	public int getReferencedFiles(java.util.Vector files, int currentcount) throws Exception
	{
		// Returns only what this call added, by the size before and after.
		int before = files.size();
		com.syrorio.des.impl.codegen.AgoCodeGenerator.addUsesJars(files, m_meta, m_webbaseURL);
		return files.size() - before;
	}

	/**
	 * @return the description data with the given ID (a trigger's template: 28 + trigger index)
	 */
	public AgMetaData getMetaData(int id) throws AgoException
	{
		// A missing ID becomes an exception naming it: trigger index 2 asks for 30.
		AgMetaData meta = findMetaData(id);
		if (meta == null)
			throw new AgoException("No description data " + id + " in " + getDescFileName());
		return meta;
	}
}
