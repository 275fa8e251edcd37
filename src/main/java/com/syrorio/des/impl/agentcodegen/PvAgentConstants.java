package com.syrorio.des.impl.agentcodegen;

/**
 * Names and codes shared by the business-object (agent) tools.
 */
public class PvAgentConstants
{
	/**
	 * The trigger interfaces of a business object (in com.syrorio.srv.busobj), by trigger
	 * index: bit i of an object's "TriggersUsed" stands for m_interfaceNames[i].
	 */
	public static final String[] m_interfaceNames =
	{
		"AgiScheduledListener",
		"AgiMailListener",
		"AgiTableListener",
		"AgiServerListener",
		"AgiInvokedListener",
		"AgiDataSourceListener",
		"AgiHttpListener",
		"AgiClusterListener",
	};

	/**
	 * The datatype codes (AgConvert) a data source column may have: String, Long, Double,
	 * BigDecimal, Date, Time, Timestamp, Boolean, Integer, bytes.
	 */
	public static final String DATATYPE_STRING = "SldNDtTBib";
}
