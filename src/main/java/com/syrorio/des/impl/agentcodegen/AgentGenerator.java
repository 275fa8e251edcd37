package com.syrorio.des.impl.agentcodegen;

import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.rt.util.AgMetaData;

/**
 * Generates the class of a business object (agent) from its metadata.
 */
public class AgentGenerator extends AgoCodeGenerator
{
	public AgentGenerator()
	{
	}

	protected String getBaseClassName()
	{
		return "Object";
	}

	protected String getObjectTypeName()
	{
		return "object";
	}

	/**
	 * A business object's class is all its own code (its WHOLECODE): no generated code goes
	 * into it.
	 */
	public void addGeneratedCode() throws Exception
	{
	}

	/**
	 * The design of a business object whose metadata names no code generation class is a
	 * CgAgent.
	 */
	public com.syrorio.des.impl.codegen.AgiCodeGen instantiateCodeGen(AgMetaData meta,
		com.syrorio.des.impl.codegen.AgiCodeGenContainer parent, java.net.URL webbaseURL) throws Exception
	{
		// A nested design, or one naming its own CodeGenClass, is made the base class's way.
		if (parent != null || meta.getStringValue("CodeGenClass", "").length() > 0)
			return super.instantiateCodeGen(meta, parent, webbaseURL);
		CgAgent cg = new CgAgent();
		cg.setWebbaseURL(webbaseURL);
		cg.setup(meta, this, null);
		return cg;
	}

	/**
	 * A business object has no bound values (no controls, fields or columns) for an expression
	 * to read.
	 */
	public String getValueSyntax(String name, int colID, String type, Object entry)
	{
		// Always throws: no expression in a business object reads a bound value.
		throw new IllegalStateException("A business object has no value " + colID + " of " + name);
	}

	/**
	 * Adds to a business object's metadata the "TRIGGER" node of trigger 'index' (named after
	 * its interface, PvAgentConstants.m_interfaceNames), made from the trigger's template; a
	 * node already there is kept.
	 */
	public static void createTriggerMetaData(AgMetaData meta, AgMetaData template, int index)
	{
		// The index must be 0 to 7, the length of m_interfaceNames, or this throws.
		String name = PvAgentConstants.m_interfaceNames[index];
		// Calling again for the same trigger adds nothing.
		if (meta.findChild("TRIGGER", "Name", name) != null)
			return;
		// The type, name and ID are set on the clone, not on the template.
		AgMetaData trigger = (template == null) ? new AgMetaData() : (AgMetaData)template.clone();
		trigger.setType("TRIGGER");
		trigger.setValue("Name", name);
		trigger.setValue("ID", index);
		meta.addChild(trigger);
	}
}
