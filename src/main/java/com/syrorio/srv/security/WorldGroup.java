package com.syrorio.srv.security;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;

/**
 * The group that every user belongs to.
 */
public class WorldGroup extends AgGroup
{
	/** The qualified name of the world group. */
	public static final String NAME = "World";

	/**
	 * A fixed UUID, so the world group has the same UUID each time the server starts.
	 */
	private static final UUID g_uuid = UUID.generateUUIDFromString("00000000-0000-0000-0000-000000000001");

	public WorldGroup()
	{
		super(new AgoPrincipalName(NAME), g_uuid);
	}
}
